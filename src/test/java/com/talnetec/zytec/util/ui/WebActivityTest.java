/*
 * Robolectric tests for WebActivity, WebAppActivity and ImageBrowserActivity that never load a
 * real page: they work through the shadow WebView, which records URLs, headers, clients and
 * JavaScript interfaces. Each test starts an activity with "url" and "title" extras and then plays
 * the page's part by calling the WebViewClient, WebChromeClient or the registered bridge objects
 * directly. It then reads the effects from started intents, toasts, the clipboard and the header
 * views. setUp logs in first, so the bridge's user info and the access-token header have a session
 * to compare against. Upload tests feed picker results back with receiveResult and wait for the
 * page callback.
 */
package com.talnetec.zytec.util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.event.OnPostLogoutEvent;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.model.PLMessage;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.home.app.model.LiveVideoInfo;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Page on the app's own server host: most tests open it, and loaded() reports it as the
     * finished URL.
     */
    private static final String PAGE = AppConfig.SERVER_HOST + "web/news";

    private User me;

    @Before
    public void setUp() throws Exception {
        // The user from TestSupport.login for this account; tests compare its id with what the
        // bridge hands to the page.
        me = TestSupport.login("admin", "admin123");
    }

    /**
     * setup() runs the activity through create, start and resume, so the WebView has its clients,
     * interfaces and first load in place before any assertion.
     */
    private static <T extends Activity> T open(Class<T> type, String url, String title) {
        return Robolectric.buildActivity(type, new Intent().putExtra("url", url).putExtra("title", title)).setup().get();
    }

    /**
     * The shadow records what was asked of the WebView (last URL, headers, history, evaluated
     * scripts) rather than loading anything.
     */
    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    /**
     * Robolectric's WebView never finishes a page by itself, so the test calls the activity's own
     * onPageFinished to trigger the after-load work.
     */
    private static void loaded(Activity a) {
        web(a).getWebViewClient().onPageFinished((WebView) a.findViewById(R.id.webview), PAGE);
    }

    /**
     * The object the activity registered for page scripts under "nativePageListener"; tests call
     * its methods as the page would.
     */
    private static WebActivity.WebAppInterface bridge(Activity a) {
        return (WebActivity.WebAppInterface) web(a).getJavascriptInterface("nativePageListener");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String title(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.tv_header_center);
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so each call consumes one and
     * returns null once none are left.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void loadsThePageWithHeadersTitleAndHistory() {
        // An http link to the newsfeed host is expected to be loaded as https, with
        // client-platform and access-token headers and mixed content never allowed.
        WebActivity a = open(WebActivity.class, "http://" + AppConfig.NEWSFEED_SERVER_HOST + "7", "新闻");
        ShadowWebView w = web(a);
        assertEquals("https://" + AppConfig.NEWSFEED_SERVER_HOST + "7", w.getLastLoadedUrl());
        assertEquals("android", w.getLastAdditionalHttpHeaders().get("client-platform"));
        assertEquals(AppLocalCache.getToken(), w.getLastAdditionalHttpHeaders().get("access-token"));
        assertEquals("新闻", title(a));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) a.findViewById(R.id.webview)).getSettings().getMixedContentMode());

        // With a null title the header takes the title from the page: the script evaluated after
        // load gets back a JSON string literal, and the header shows it without the quotes.
        WebActivity b = open(WebActivity.class, PAGE, null);
        w = web(b);
        assertEquals(PAGE, w.getLastLoadedUrl());
        // Two history entries make canGoBack true, so the first tap on the left header goes back
        // once and keeps the activity, and the second tap finishes it.
        w.pushEntryToHistory(PAGE);
        w.pushEntryToHistory(PAGE + "/2");
        loaded(b);
        w.getLastEvaluatedJavascriptCallback().onReceiveValue("\"校园新闻\"");
        assertEquals("校园新闻", title(b));
        assertEquals(View.VISIBLE, b.findViewById(R.id.iv_close).getVisibility());
        b.findViewById(R.id.tv_header_left).performClick();
        assertEquals(1, w.getGoBackInvocations());
        assertFalse(b.isFinishing());
        b.findViewById(R.id.tv_header_left).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void linksOfOtherSchemesGoToOtherApps() {
        // A start URL with a scheme other than http(s) is not loaded in the WebView; an intent
        // carrying that URI is started instead.
        WebActivity a = open(WebActivity.class, "weixin://dl/scan", "x");
        assertNull(web(a).getLastLoadedUrl());
        assertEquals("weixin://dl/scan", next(a).getDataString());

        WebView v = a.findViewById(R.id.webview);
        WebViewClient c = web(a).getWebViewClient();
        // tel: and mailto: links are taken over (true), and each one starts an intent whose data
        // is the link itself.
        for (String link : new String[]{"tel:10086", "mailto:a@zytec.cn"}) {
            assertTrue(c.shouldOverrideUrlLoading(v, link));
            assertEquals(link, next(a).getDataString());
        }
        // An ordinary page link stays in the WebView: not overridden and no intent started.
        assertFalse(c.shouldOverrideUrlLoading(v, PAGE));
        assertNull(next(a));

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // alipays link reaches the "app not installed" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(c.shouldOverrideUrlLoading(v, "alipays://pay"));
        assertEquals(a.getString(R.string.not_install_the_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreActionsShareCopyOpenAndClose() {
        WebActivity a = open(WebActivity.class, PAGE, "新闻");
        String[] shareTo = {"CreateMessageActivity", "OrganizationSelectActivity"};
        // Each pass opens the more-actions dialog again and taps item 0 to 4. Only the two share
        // items are checked inside the loop. The copy, open-elsewhere and finish effects of the
        // last three are checked together afterwards.
        for (int item = 0; item < 5; item++) {
            a.findViewById(R.id.tv_header_right).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            if (item < 2) {
                Intent i = next(a);
                assertTrue(i.getComponent().getClassName().endsWith(shareTo[item]));
                // The shared text is the share string, "//" and the page URL, under key_string.
                assertEquals(a.getString(R.string.share) + "//" + PAGE, i.getStringExtra("key_string"));
            }
        }
        assertEquals(PAGE, ((ClipboardManager) a.getSystemService(Activity.CLIPBOARD_SERVICE)).getText().toString());
        // Items 0 and 1 already consumed their intents, so this is the one started by the later
        // items.
        assertEquals(PAGE, next(a).getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageBridgeOpensTheAppScreens() {
        WebActivity a = open(WebActivity.class, PAGE, "新闻");
        WebActivity.WebAppInterface js = bridge(a);
        // getUserInfo returns the logged-in user as JSON with the current token.
        User u = new Gson().fromJson(js.getUserInfo(), User.class);
        assertEquals(me.getId(), u.getId());
        assertEquals(AppLocalCache.getToken(), u.getToken());
        WebView v = a.findViewById(R.id.webview);
        // After a visit to an outside host, the bridge answers the string "null" instead of the
        // user. Back on the newsfeed host it answers the user again.
        web(a).getWebViewClient().doUpdateVisitedHistory(v, "https://example.com/news", false);
        assertEquals("null", js.getUserInfo());
        web(a).getWebViewClient().doUpdateVisitedHistory(v, "https://" + AppConfig.NEWSFEED_SERVER_HOST + "7", false);
        assertEquals(me.getId(), new Gson().fromJson(js.getUserInfo(), User.class).getId());
        // Type 1 treats the code as a staff code and type 2 as a student code; each goes into its
        // own extra.
        js.openTimetable("T001", 1);
        assertEquals("T001", next(a).getStringExtra("staff_code"));
        js.openTimetable("20160001", 2);
        assertEquals("20160001", next(a).getStringExtra("student_code"));
        js.playVideo("rtmp://live/1");
        assertTrue(next(a).getComponent().getClassName().endsWith("PlayVideoActivity"));
        // The JSON argument becomes a LiveVideoInfo passed as a serializable extra.
        js.recordLiveVideo("{\"title\":\"开学直播\",\"url\":\"rtmp://live/2\"}");
        assertEquals("开学直播", ((LiveVideoInfo) next(a).getSerializableExtra("live_video_info")).getTitle());
        // The id string is expected to be parsed into an int extra, so "2" arrives as 2.
        js.profile("2");
        assertEquals(2, next(a).getIntExtra("key_user_id", -1));
        // The topic is wrapped in '#' on both sides.
        js.gotoTopic("开学");
        assertEquals("#开学#", next(a).getStringExtra("topic"));
        js.messageTo("2", "李四");
        assertEquals("李四", ((User) next(a).getSerializableExtra("user")).getUserName());
        js.openDocument(AppConfig.SERVER_HOST + "files/plan.pdf", "plan.pdf");
        assertEquals("application/pdf", next(a).getType());

        // After load, a javascript: URL is expected to hook the page's images up to
        // onPageEventListener.displayImage.
        loaded(a);
        assertTrue(web(a).getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(web(a).getLastLoadedUrl().contains("onPageEventListener.displayImage"));

        // finish(code) returns RESULT_OK with the code under key_string and closes the activity.
        js.finish("20169999");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("20169999", shadowOf(a).getResultIntent().getStringExtra("key_string"));
        assertTrue(a.isFinishing());
    }

    public static class LogoutCatcher {
        int count;
        @Subscribe public void on(OnPostLogoutEvent e) { count++; }
    }

    @Test
    public void bridgeChecksItsInputAndOpensConversations() throws Exception {
        WebActivity a = open(WebActivity.class, PAGE, "新闻");
        // "abc" is not a number and messaging yourself is refused, so neither call may start an
        // activity; the null check below covers both.
        bridge(a).profile("abc");
        bridge(a).messageTo(String.valueOf(me.getId()), me.getUserName());
        assertNull(next(a));
        assertEquals(a.getString(R.string.can_not_send_msg_to_yourself), ShadowToast.getTextOfLatestToast());
        // A server-relative path with an empty file name still yields a pdf-typed intent.
        bridge(a).openDocument("/uploads/1/plan.pdf", "");
        assertEquals("application/pdf", next(a).getType());
        bridge(a).openConversation("");
        // The failure toast for an empty id shows only after queued main-thread work runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("会话打开失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        bridge(a).close();
        assertTrue(a.isFinishing());

        LogoutCatcher c = new LogoutCatcher();
        // The catcher is registered before the activity is opened and unregistered in finally, so
        // it does not stay on the shared default bus for later tests.
        EventBus.getDefault().register(c);
        try {
            WebActivity b = open(WebActivity.class, PAGE, "新闻");
            bridge(b).logout();
            assertEquals(1, c.count);
            assertTrue(b.isFinishing());
        } finally {
            EventBus.getDefault().unregister(c);
        }

        // Under a second account, conversation ids are checked with waited-for conditions.
        // peekNextStartedActivity leaves the intent in the queue, so next() can still read it
        // afterwards.
        TestSupport.login("T002", "teacher2");
        WebActivity d = open(WebActivity.class, PAGE, "新闻");
        bridge(d).openConversation("999");
        TestSupport.waitFor("failure toast", () -> "会话打开失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.isFinishing());
        bridge(d).openConversation("102");
        TestSupport.waitFor("conversation", () -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals(102, ((PLMessage) next(d).getSerializableExtra("pl_group")).getGroupId());
        assertTrue(d.isFinishing());

        AppLocalCache.setLogout();
        // After logout and a fresh application onCreate, a server page that is opened without a
        // session gets "null" as user info.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("null", bridge(open(WebActivity.class, AppConfig.SERVER_HOST + "home/ForgotPwd/verificationTel", "忘记密码")).getUserInfo());
    }

    @Test
    public void webAppAndImageBrowserShowTheTappedPicture() {
        WebAppActivity app = open(WebAppActivity.class, PAGE, "应用");
        assertEquals(PAGE, web(app).getLastLoadedUrl());
        // WebAppActivity hides the more-actions button but loads the URL in the same way.
        assertEquals(View.GONE, app.findViewById(R.id.tv_header_right).getVisibility());
        loaded(app);
        ((WebActivity.ImageJavascriptInterface) web(app).getJavascriptInterface("onPageEventListener"))
                .displayImage("b.png", new String[]{"a.png", "b.png", "c.png"}, new String[]{"", "图二", ""});
        Activity browser = Robolectric.buildActivity(ImageBrowserActivity.class, next(app)).setup().get();
        ViewPager vp = browser.findViewById(R.id.vp_image_browser);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        assertEquals("2/3  图二", text(vp.getChildAt(vp.getCurrentItem()), R.id.tv_image_browser_desc));
    }

    /**
     * A real 40x30 PNG written with ImageIO into the cache dir, so uploads and the chooser have
     * bytes to read.
     */
    private static Uri picture(Activity a, String name) throws Exception {
        File f = new File(a.getCacheDir(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return Uri.fromFile(f);
    }

    private static Intent pick(Activity a) {
        // Idling first lets any posted picker start run. The request is returned so the test can
        // feed a result back for that same request.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        return request;
    }

    private static JsonObject answer(Activity a) {
        String js = web(a).getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:did_upload_finish("));
        // The page callback is a javascript:did_upload_finish(...) URL. For example,
        // "javascript:did_upload_finish({\"upload_status\":1})" gives the JSON between the first
        // '(' and the last ')': {"upload_status":1}.
        return JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getAsJsonObject();
    }

    @Test
    public void selectedPhotosAreUploadedAndHandedToThePage() throws Exception {
        WebActivity a = open(WebActivity.class, PAGE, "报修");
        // The page asks for up to 3 photos for item q1; the picker returns two, sent as ClipData
        // items.
        bridge(a).selectPhotos("{\"item_id\":\"q1\",\"remaining_photo_number\":3}");
        Intent request = pick(a);
        ClipData clip = ClipData.newRawUri("", picture(a, "p1.png"));
        clip.addItem(new ClipData.Item(picture(a, "p2.png")));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        // The upload runs off the test thread; the answer is ready once the last loaded URL names
        // item q1.
        TestSupport.waitFor("upload", () -> web(a).getLastLoadedUrl().contains("q1"));
        JsonObject answer = answer(a);
        assertEquals(1, answer.get("upload_status").getAsInt());
        assertEquals(2, answer.getAsJsonArray("img_data").size());
        // The second picture's stored path is expected to end in "_1.png" under a numbered
        // /uploads/ folder.
        assertTrue(answer.getAsJsonArray("img_data").get(1).getAsString().matches("/uploads/\\d+/.*_1\\.png"));
    }

    @Test
    public void failedPicturesAndTheFileChooser() throws Exception {
        WebActivity a = open(WebActivity.class, PAGE, "报修");
        WebActivity.WebAppInterface js = bridge(a);
        // Called from another thread, as page scripts call the bridge. Bad input loads nothing at
        // once (the last URL is still PAGE); a failure answer with status 0 appears after the main
        // looper runs.
        Thread page = new Thread(() -> js.selectPhotos(""));
        page.start();
        page.join();
        assertEquals(PAGE, web(a).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answer(a).get("upload_status").getAsInt());

        bridge(a).selectPhotos("{\"item_id\":\"q2\",\"remaining_photo_number\":1}");
        Intent request = pick(a);
        String token = AppLocalCache.getToken();
        // An unknown token makes the upload fail, so the page is told status 0 for q2.
        AppLocalCache.saveToken("expired");
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture(a, "p3.png")));
        TestSupport.waitFor("failure", () -> web(a).getLastLoadedUrl().contains("q2"));
        AppLocalCache.saveToken(token);
        assertEquals(0, answer(a).get("upload_status").getAsInt());

        // got[0] starts null and is set by the first chooser. got[1] starts as a non-null empty
        // array, so the last wait can tell when the cancel sets it to null.
        final Uri[][] got = {null, {}};
        WebView v = a.findViewById(R.id.webview);
        web(a).getWebChromeClient().onShowFileChooser(v, u -> got[0] = u, null);
        // A picked file reaches the callback as a Uri of a non-empty file; a canceled pick hands
        // the callback null.
        shadowOf(a).receiveResult(pick(a), Activity.RESULT_OK, new Intent().setData(picture(a, "p4.png")));
        TestSupport.waitFor("chosen file", () -> got[0] != null);
        assertTrue(new File(got[0][0].getPath()).length() > 0);
        web(a).getWebChromeClient().onShowFileChooser(v, u -> got[1] = u, null);
        shadowOf(a).receiveResult(pick(a), Activity.RESULT_CANCELED, null);
        TestSupport.waitFor("cancel", () -> got[1] == null);
    }
}
