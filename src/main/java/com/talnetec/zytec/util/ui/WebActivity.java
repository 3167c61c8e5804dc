/*
 * Shows a web page from the intent's "url" extra in a WebView, sending platform and access-token
 * headers, and hands links with other schemes to outside apps. Page scripts call native code
 * through two bridges that addJs registers: one for app actions (closing, user info, opening
 * screens, picking photos) and one for an image viewer, whose listener script is injected from
 * assets after each page finishes. Photo and file picks go through SelectImageUtil, and results
 * come back as EventBus events matched on requesterId. They then either fill the WebView's
 * file-chooser callback or are uploaded and reported to the page through did_upload_finish.
 * Subclasses hook in through processTargetUrl, clearWebViewCache, addCookies, needAddImageJs and
 * onPageFinished, which onCreate and the WebViewClient call in a fixed order.
 */
package com.talnetec.zytec.util.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.zytec.android.utils.NetworkDetector;
import cn.zytec.android.utils.PromptOk;
import cn.zytec.android.utils.image.select.IImage;
import cn.zytec.android.utils.image.select.SelectImageUtil;
import cn.zytec.android.utils.image.select.event.OnSelectImageCancelEvent;
import cn.zytec.android.utils.image.select.event.OnSelectImageMultipleEvent;
import cn.zytec.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.StringUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.PersonalLetterBiz;
import com.talnetec.zytec.api.biz.WorkflowBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.event.OnPostLogoutEvent;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.PLMsgGroupDao;
import com.talnetec.zytec.model.AttachPic;
import com.talnetec.zytec.model.PLMessage;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.home.OrganizationSelectActivity;
import com.talnetec.zytec.ui.home.app.live.LiveVideoRecordActivity;
import com.talnetec.zytec.ui.home.app.live.PlayVideoActivity;
import com.talnetec.zytec.ui.home.app.model.LiveVideoInfo;
import com.talnetec.zytec.ui.home.app.timetable.OtherTimeTableActivity;
import com.talnetec.zytec.ui.home.app.topic.TopicWeiboActivity;
import com.talnetec.zytec.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.zytec.ui.message.pl.CreateMessageActivity;
import com.talnetec.zytec.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.zytec.ui.my.UserInfoActivity;
import com.talnetec.zytec.util.CommonOperation;
import com.talnetec.zytec.util.gson.config.GsonExclusion;
import com.talnetec.zytec.widget.NumberProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseHeaderActivity {
    /**
     * 是否是webapp页面，为true时不显示右上角的更多操作按钮
     */
    protected boolean isWebApp = false;
    /**
     * Visible only when the WebView has history to go back to (set in onPageFinished); tapping it
     * finishes the activity.
     */
    protected ImageView ivClose;
    /**
     * The URL actually loaded: the "url" extra or "", possibly rewritten by processTargetUrl and
     * by the http-to-https upgrade in onCreate.
     */
    protected String targetUrl;
    /**
     * The extra as received, before any rewrite; the more-action menu shares, copies and opens
     * this value, not the page currently shown.
     */
    protected String originalUrl;
    protected WebView webView;
    protected String title;

    /**
     * Pending callback from the older openFileChooser overloads; it takes one Uri and is cleared
     * after a single-select or cancel event.
     */
    private ValueCallback<Uri> mFilePathCallback4;
    /**
     * Pending callback from onShowFileChooser; it takes a Uri array and is cleared together with
     * mFilePathCallback4.
     */
    private ValueCallback<Uri[]> mFilePathCallback5;

    protected NumberProgressBar npb;
    /**
     * Built with GsonExclusion; used to parse selectPhotos requests and to serialize upload
     * results, while the bridge's getUserInfo and recordLiveVideo build their own plain Gson.
     */
    protected Gson gson;
    /**
     * The last request parsed by selectPhotos; its itemId is echoed back in every result, and if
     * parsing throws, the earlier value stays and its itemId is reported.
     */
    private SelectImageCondition curSelectImageCondition;
    /**
     * Extra headers for the first load; a subclass hook running earlier in onCreate may have
     * filled it, otherwise onCreate creates it.
     */
    protected HashMap<String, String> header;
    /**
     * Id returned by the latest SelectImageUtil call, shared by single and multiple picks; events
     * carrying any other id are ignored, so only the newest request gets an answer.
     */
    private long requesterId;
    /**
     * From the "show_serving_detail" extra; when true, init does not set the header's right button
     * image.
     */
    protected boolean showServingDetail;
    /**
     * Set by selectPhotos; while true, onPause leaves the WebView running so the page can still
     * receive the result after the picker closes.
     */
    private boolean isSelectingImage;
    /** The page the web view shows, kept for the bridge, which runs off the UI thread */
    private volatile String pageUrl;

    @Override
    protected int getHeaderViewRes() {
        return R.layout.base_webview_header;
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    /**
     * Order matters here: init reads the extras and creates webView and npb, which every later
     * step uses, and processTargetUrl runs before the https upgrade so a rewritten URL is upgraded
     * too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        gson = new GsonBuilder()
                .setExclusionStrategies(GsonExclusion.instance)
                .create();

        NetworkDetector.getLocalMacAddress(this);

        init();

        processTargetUrl();

        if (StringUtil.isUrl(targetUrl)
                && targetUrl.contains(AppConfig.NEWSFEED_SERVER_HOST) && targetUrl.startsWith("http://")) {
            targetUrl = targetUrl.replace("http://", "https://");
        }

        App.Logger.e("WebActivity", "FINAL_URL=" + targetUrl);

        clearWebViewCache();

        addCookies();

        // A subclass may already have created the map with its own headers, so it is only filled
        // in, never replaced.
        if (header == null) {
            header = new HashMap<>();
        }
        header.put("client-platform", "android");

        // The token header is sent only when a user is logged in; a page opened while logged out
        // gets just the platform header.
        if (App.getCurrentUser() != null) {
            header.put("access-token", AppLocalCache.getToken());
        }

        // A string that StringUtil.isUrl rejects but that holds "://" is sent to another app
        // through ACTION_VIEW, and the progress bar is hidden because nothing loads here; a string
        // without "://", such as "", goes to the else branch and is loaded.
        if (!StringUtil.isUrl(targetUrl)
                && targetUrl.contains("://")) { // 交给对应的app处理
            try {
                npb.setVisibility(View.GONE);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        App.Logger.t(WebActivity.this,
                                R.string.not_install_the_app);
                    }
                });
            }
        } else {
            // Set before loading so a bridge call made before the first history update already
            // sees the requested page.
            pageUrl = targetUrl;
            webView.loadUrl(targetUrl, header);
        }
        addJs();

        // Runs after addJs and removes interfaces only by these three names, so the two bridges
        // registered above stay in place.
        removeDangerousJs();
    }

    /**
     * Reads the extras and sets up the WebView: settings, navigation client, chrome client and
     * download handling. It must run before anything touches webView, npb or ivClose.
     */
    private void init() {
        ivClose = (ImageView) findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });


        Intent intent = getIntent();

        // A missing extra becomes "" so the later contains and startsWith calls on targetUrl
        // cannot hit null.
        targetUrl = intent.getStringExtra("url");
        if (targetUrl == null) {
            targetUrl = "";
        }
        originalUrl = targetUrl;
        App.Logger.e("WebActivity", "INITIAL_URL=" + targetUrl);

        title = intent.getStringExtra("title");
        if (title == null) {
            title = "";
        }

        showServingDetail = intent.getBooleanExtra("show_serving_detail", false);

        // isWebApp is false here unless a subclass set it before onCreate, so by default the
        // button appears whenever the extra is false.
        if (!isWebApp && !showServingDetail) {
            this.setHeaderRightBgRes(R.drawable.icon_show_serving_detail_selector);
        }

        webView = (WebView) this.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();

        // 表示支持js
        webSettings.setJavaScriptEnabled(true);
        // 设置是否下载image,在load网页之前就得设置.
        webSettings.setBlockNetworkImage(false);
        // 允许js自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // WebView是否支持访问文件（比如加载file://类型的资源）。注意，为了数据安全除了file:///android_asset
        // 和 file:///android_res方案，如果想要禁用其他的访问文件，调用这个方法传入一个false值会有作用.
        webSettings.setAllowFileAccess(true);
        // 设置是否支持使用屏幕控制缩放机制
        webSettings.setSupportZoom(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        // 支持Dom Storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(this.getCacheDir().getAbsolutePath());
        // 开启Databasestorage API权限
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(this.getCacheDir().getAbsolutePath());

        // 隐藏，显示缩放的按钮
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            webSettings.setDisplayZoomControls(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Example: densityDpi 120 (low) gives CLOSE, 160 gives MEDIUM, 240 (high) gives FAR, and
        // any other value, such as 320 or 480, keeps the MEDIUM default.
        int density = getResources().getDisplayMetrics().densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        webSettings.setDefaultZoom(zoomDensity);

        webView.requestFocus();
        webView.requestFocusFromTouch();

        // The title may be "" here; onPageFinished then fills the header from the page's own
        // title.
        tvHeaderCenter.setText(title);

        npb = (NumberProgressBar) findViewById(R.id.npb_progress);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {

                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                App.Logger.e("WebActivity", "shouldOverrideUrl=" + url);

                // shouldOverrideUrlLoading处理返回true，其他返回false
                if (!StringUtil.isUrl(url)
                        && url.contains("://")) { // 交给对应的app处理
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } catch (Exception e) {
                        // If no app can handle the link, a toast is shown, but true is still
                        // returned so the WebView does not try to load it.
                        e.printStackTrace();
                        App.Logger.t(WebActivity.this,
                                R.string.not_install_the_app);
                    }
                    return true;
                } else if (url.startsWith("tel:") || url.startsWith("mailto:")) { // mailto:  tel: 协议
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        App.Logger.t(WebActivity.this,
                                R.string.not_install_the_app);
                    }
                    return true;
                } else {
                    // do nothing
                    return false;
                }
            }

            @Override
            @SuppressLint("NewApi")
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (webView.canGoBack()) {
                    ivClose.setVisibility(View.VISIBLE);
                } else {
                    ivClose.setVisibility(View.GONE);
                }

                if (needAddImageJs()) {
                    // 监听页面中的点击事件
                    addOnPageEventListener(view);
                }

                // Only when the intent gave no title; evaluateJavascript returns a JSON-encoded
                // string, so a page titled Home yields "\"Home\"", which becomes Home after the
                // quotes are removed, while no title or several title tags yield "" and the header
                // is left alone.
                if (StringUtil.isEmpty(WebActivity.this.title)) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        webView
                                .evaluateJavascript(
                                        "(function() { "
                                                + "var titles = document.getElementsByTagName(\"title\");"
                                                + "if (titles == null || titles.length != 1) return \"\";"
                                                + "return titles[0].textContent; "
                                                + "})();",
                                        new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {
                                                // replace removes every double quote, including any
                                                // inside the title text.
                                                String title = value.replace("\"", "");
                                                if (title != null && title.length() > 0) {
                                                    WebActivity.this.tvHeaderCenter.setText(title);
                                                    App.Logger.e("PageTitle", title + "");
                                                }
                                            }
                                        });
                    } else {
                        // Before KitKat, evaluateJavascript is not available, so the WebView's own
                        // title is used.
                        String title = view.getTitle();
                        if (title != null && title.length() > 0) {
                            WebActivity.this.tvHeaderCenter.setText(title);
                            App.Logger.e("PageTitle", title + "");
                        }
                    }
                }

                WebActivity.this.onPageFinished(view, url);
            }

            // Keeps pageUrl in step with every navigation, back and forward included, so
            // getUserInfo checks the page actually shown.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                pageUrl = url;
            }
        });
        // The three openFileChooser overloads carry no @Override because they are not public API;
        // older WebView releases call them by signature, while Lollipop and later call
        // onShowFileChooser. Each one stores its callback and starts a single-image pick, whose
        // result arrives in OnSelectImageSingleEvent.
        webView.setWebChromeClient(new WebChromeClient() {
            // The undocumented magic method override
            // Eclipse will swear at you if you try to put @Override here
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                App.Logger.e("----------------------", "openFileChooser(1)");
                // 只允许选择本地已有图片
                mFilePathCallback4 = uploadMsg;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                App.Logger.e("----------------------", "openFileChooser(2)");
                // 只允许选择本地已有图片
                mFilePathCallback4 = uploadMsg;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                App.Logger.e("----------------------", "openFileChooser(3)");
                // 只允许选择本地已有图片
                mFilePathCallback4 = uploadMsg;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                App.Logger.e("----------------------", "openFileChooser(4)");
                // 只允许选择本地已有图片
                mFilePathCallback5 = filePathCallback;
                requesterId = SelectImageUtil.selectImageSingle(WebActivity.this);
                // Returning true tells the WebView that the callback will be answered later,
                // either by the single-select event or by the cancel event.
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Example: progress 5 is shown as 20, 50 stays 50, and 95 is set and then hidden,
                // so the bar only shows between 20 and 89.
                npb.setVisibility(View.VISIBLE);
                if (newProgress <= 20)
                    newProgress = 20;
                npb.setProgress(newProgress);
                if (newProgress >= 90)
                    npb.setVisibility(View.GONE);
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message,
                                     final JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }
        });

        // Downloads are not handled in the WebView; the URL is passed to whatever app handles
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is not paused during a selectPhotos pick, as noted for isSelectingImage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isSelectingImage) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.loadData("about:blank", "text/html", "utf-8");
    }

    /**
     * Subclasses return false to skip both the image bridge in addJs and the script injection in
     * onPageFinished.
     */
    protected boolean needAddImageJs() {
        return true;
    }

    /**
     * Loads the eembed.js asset, uses its text as a String.format pattern with the server root
     * passed as both arguments, and runs the result as a javascript: URL in the current page. A
     * read failure is only logged, and the page works without the listener.
     */
    private void addOnPageEventListener(WebView view) {
        // 向页面注入assets中的事件脚本
        try {
            InputStream ins = getAssets().open("eembed.js");
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);
            ins.close();

            String jsString = new String(buffer);
            String root = AppConfig.SERVER_HOST + AppConfig.SERVER_PATH;
            view.loadUrl("javascript:" + String.format(jsString, root, root));
        } catch (IOException e) {
            App.Logger.e("AddJS", "AddJsError", e);
        }
    }

    /**
     * Registered by addJs under the name "onPageEventListener"; the injected asset script calls
     * displayImage on it.
     */
    public class ImageJavascriptInterface {

        private Context context;

        public ImageJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void displayImage(String src, String[] picSrcList, String[] desc) {
            Intent intent = new Intent(context, ImageBrowserActivity.class);
            // 第一次打开第几张图片
            int index = 0;
            for (int i = 0; i < picSrcList.length; i++) {
                String img = picSrcList[i];
                if (src.equals(img)) {
                    index = i;
                    break;
                }
            }

            // 将src集合转换成AttachPic集合
            ArrayList<AttachPic> attachPics = new ArrayList<AttachPic>();
            for (int i = 0; i < picSrcList.length; i++) {
                AttachPic attachPic = new AttachPic(picSrcList[i]);

                if (!StringUtil.isEmpty(desc[i])) {
                    attachPic.setDesc(desc[i]);
                }

                attachPics.add(attachPic);
            }

            intent.putExtra("index", index);
            intent.putExtra("pics", attachPics);
            WebActivity.this.startActivity(intent);
        }
    }

    /**
     * Posts OnPostLogoutEvent for other subscribers to act on, then closes this screen.
     */
    private void doLogout() {
        EventBus.getDefault().post(new OnPostLogoutEvent());
        finish();
    }

    /**
     * Called by the bridge's close(); subclasses can override it to do more than finish.
     */
    protected void close() {
        finish();
    }

    /**
     * Hook that runs after init has set targetUrl and before the https upgrade, headers and first
     * load; a subclass may rewrite targetUrl or prefill header here.
     */
    protected void processTargetUrl() {
    }

    /**
     * Page scripts reach native code through the names "nativePageListener" and
     * "onPageEventListener"; renaming either breaks the pages that call them.
     */
    protected void addJs() {
        webView.addJavascriptInterface(new WebAppInterface(), "nativePageListener");

        if (needAddImageJs()) {
            webView.addJavascriptInterface(new ImageJavascriptInterface(this), "onPageEventListener");
        }
    }

    protected void removeDangerousJs() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Its methods are called from a WebView background thread, not the UI thread, which is why
     * openConversation and the selectPhotos error path post their work to webView.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void close() {
            WebActivity.this.close();
        }

        @JavascriptInterface
        public String getUserInfo() {
            // only the pages of the app's own server get the user and his token
            User user = StringUtil.isUrl(pageUrl) && Uri.parse(pageUrl).getAuthority()
                    .equalsIgnoreCase(Uri.parse(AppConfig.SERVER_HOST).getAuthority()) ? App.getCurrentUser() : null;
            if (user != null) {
                user.setToken(AppLocalCache.getToken());
            }
            Gson gson = new GsonBuilder().create();
            return gson.toJson(user);
        }

        @JavascriptInterface
        public void logout() {
            WebActivity.this.doLogout();
        }

        /**
         * type 1 passes code as a staff code; any other value passes it as a student code.
         */
        @JavascriptInterface
        public void openTimetable(String code, int type) {
            Intent intent = new Intent(WebActivity.this, OtherTimeTableActivity.class);
            if (type == 1) {
                intent.putExtra("staff_code", code);
            } else {
                intent.putExtra("student_code", code);
            }
            WebActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void finish(String result) {
            Intent intent = new Intent();
            intent.putExtra("key_string", result);
            WebActivity.this.setResult(RESULT_OK, intent);
            WebActivity.this.finish();
        }

        @JavascriptInterface
        public void playVideo(String url) {
            Intent intent = new Intent(WebActivity.this, PlayVideoActivity.class);
            intent.putExtra("url", url);
            WebActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void recordLiveVideo(String json) {
            App.Logger.e("WebAactivity", json + "");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                PromptOk po = new PromptOk(WebActivity.this);
                po.show(R.string.prompt, R.string.sdk_verson_too_low_can_not_live_record);
                return;
            }
            Gson gson = new GsonBuilder().create();
            LiveVideoInfo lvInfo = gson.fromJson(json, LiveVideoInfo.class);

            Intent intent = new Intent(WebActivity.this, LiveVideoRecordActivity.class);
            intent.putExtra("live_video_info", lvInfo);
            WebActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void profile(String uid) {
            Intent intent = new Intent(WebActivity.this, UserInfoActivity.class);
            try {
                intent.putExtra("key_user_id", Integer.valueOf(uid));
                WebActivity.this.startActivity(intent);
            } catch (Exception e) {
                App.Logger.e("WebActivity", "JS profile()方法，uid转换成int出错  UID = " + uid);
            }
        }

        @JavascriptInterface
        public void gotoTopic(String topic) {
            Intent intent = new Intent(WebActivity.this, TopicWeiboActivity.class);
            intent.putExtra("topic", "#" + topic + "#");
            WebActivity.this.startActivity(intent);
        }

        @JavascriptInterface
        public void messageTo(String sUid, String name) {
            try {
                int uid = Integer.parseInt(sUid);
                if (uid == App.getCurrentUser().getId()) {
                    App.Logger.t(WebActivity.this, R.string.can_not_send_msg_to_yourself);
                } else {
                    User user = new User();
                    user.setId(Integer.parseInt(sUid));
                    user.setUserName(name);
                    CommonOperation.sendPersonalLetter(WebActivity.this, user);
                }
            } catch (Exception e) {
                App.Logger.t(WebActivity.this, R.string.create_plmsg_failure);
            }
        }

        @JavascriptInterface
        public void openDocument(String path, String name) {
            if ("".equals(name)) {
                name = path.substring(path.lastIndexOf("/") + 1);
            }
            CommonOperation.openDocument(WebActivity.this, path, name);
        }

        @JavascriptInterface
        public void selectPhotos(String data) {
            isSelectingImage = true;

            try {
                curSelectImageCondition = gson.fromJson(data, SelectImageCondition.class);
                requesterId = SelectImageUtil.selectImageMultiple(WebActivity.this, null, curSelectImageCondition.currentMaxSelectCount);
            } catch (Exception e) {
                App.Logger.e("WebActivity", "解析网页请求上传图片的约束时发生错误 \n data = " + data, e);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        sendSelectImageResultToBrowser(false, null);
                    }
                });
            }
        }

        @JavascriptInterface
        public void openConversation(final String id) {
            App.Logger.e("OpenConversation", "openConversion   id = " + id);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebActivity.this.openConversation(Integer.valueOf(id));
                    } catch (NumberFormatException e) {
                        App.Logger.t(WebActivity.this, "会话打开失败");
                    }
                }
            });
        }
    }

    /**
     * Looks up the conversation group in the local store, falling back to the server, resets its
     * unread count, saves it and posts an update event. On success it opens the letter list and
     * finishes this activity. Any exception during the lookup becomes null and shows a failure
     * toast.
     */
    protected void openConversation(final int id) {

        new BizDataAsyncTask<PLMessage>(true, getSimpleLoadingView()) {
            @Override
            protected PLMessage doExecute() throws ZYException, BizFailure {
                try {
                    PLMsgGroupDao dao = PLMsgGroupDao.getInstance();
                    PLMessage message = dao.getPlMsgByGroupId(id);
                    if (message == null) {
                        message = PersonalLetterBiz.getPlMessageById(id);
                    }

                    if (message != null) {
                        message.setNewMessageCount(0);
                        dao.insertOrUpdateOnePlMsgGroup(message);
                        EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(message, null));
                    }
                    return message;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onExecuteSucceeded(PLMessage message) {
                if (message == null) {
                    App.Logger.t(WebActivity.this, "会话打开失败");
                    return;
                }

                Intent intent = new Intent(WebActivity.this, PersonalLetterListActivity.class);
                intent.putExtra("pl_group", message);
                startActivity(intent);

                WebActivity.this.finish();
            }

        }.execute();
    }

    /**
     * Parsed from the JSON passed to selectPhotos; the SerializedName values are the keys the page
     * must send.
     */
    private class SelectImageCondition {
        @SerializedName("item_id")
        String itemId;
        @SerializedName("remaining_photo_number")
        int currentMaxSelectCount;
        @SerializedName("max_photo_number")
        int maxSelectCount;
        @SerializedName("from_camera")
        int from;
    }

    /**
     * Serialized as the argument to did_upload_finish; upload_status is 1 on success and 0 on
     * failure, and img_data is set only on success.
     */
    private class SelectImageResult {
        @SerializedName("item_id")
        String itemId;
        @SerializedName("img_data")
        List<String> imageList;
        @SerializedName("upload_status")
        int uploadStatus;
    }

    @Override
    protected void onClickHeaderRight() {
        showMoreAction();
    }

    /**
     * The order of the items must match the switch cases 0 to 4 below; the shared text is the
     * share string, then "//", then originalUrl.
     */
    private void showMoreAction() {
        List<String> params = new ArrayList<>();
        params.add(getString(R.string.web_action_share_to_friends));
        params.add(getString(R.string.web_action_share_to_weibo));
        params.add(getString(R.string.web_action_copy_url));
        params.add(getString(R.string.web_action_open_url_by_browser));
        params.add(getString(R.string.web_action_close));
        String[] items = new String[params.size()];
        for (int i = 0; i < params.size(); i++) {
            items[i] = params.get(i);
        }

        final String shareContent = App.getAppContext().getString(R.string.share) + "//" + originalUrl;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.operation);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://@给好友
                        Intent intent = new Intent(WebActivity.this, CreateMessageActivity.class);
                        intent.putExtra(AppConfig.ActionCode.ACTION_KEY, 59);
                        intent.putExtra("key_string", shareContent);
                        WebActivity.this.startActivity(intent);
                        break;
                    case 1://分享到微博
                        Intent intent2 = new Intent(WebActivity.this, OrganizationSelectActivity.class);
                        intent2.putExtra("share_action_key", 14);
                        intent2.putExtra("key_string", shareContent);
                        WebActivity.this.startActivity(intent2);
                        break;
                    case 2://拷贝到剪切板
                        // The android.text ClipboardManager type is used; the system clipboard
                        // service can be cast to it, and it copies only originalUrl, not the share
                        // text.
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        cmb.setText(originalUrl);
                        App.Logger.t(WebActivity.this, R.string.copy_success);
                        break;
                    case 3://打开浏览器
                        Uri uri = Uri.parse(originalUrl);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            App.Logger.t(WebActivity.this, R.string.no_browser);
                        }
                        break;
                    case 4:// 关闭
                        WebActivity.this.finish();
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Hook that runs in onCreate before addCookies and before the first load; empty by default.
     */
    @SuppressLint("NewApi")
    public void clearWebViewCache() {
    }

    /**
     * Hook that runs just before the headers are built and the page loads; empty by default.
     */
    protected void addCookies() {
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageMultipleResultEvent(OnSelectImageMultipleEvent event) {
        // Only answers the request that selectPhotos started; the picked images are then uploaded
        // and the result is sent to the page.
        if (requesterId == event.getRequesterId()) {
            List<IImage> imageList = event.getImageList();
            uploadImage(imageList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSelectImageSingleEvent(OnSelectImageSingleEvent event) {
        if (requesterId == event.getRequesterId()) {
            // The picked file's real path is wrapped as a file Uri and given to whichever callback
            // is pending; both are then cleared so a later event cannot deliver twice.
            Uri uri = Uri.fromFile(new File(event.getImage().getRealPath()));
            if (mFilePathCallback4 != null) {
                mFilePathCallback4.onReceiveValue(uri);
            }
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(new Uri[]{uri});
            }
            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSelectImageCancelEvent(OnSelectImageCancelEvent event) {
        // Passing null tells the WebView the pick was cancelled, so the page's file input stops
        // waiting and can be used again.
        if (requesterId == event.getRequesterId()) {
            if (mFilePathCallback4 != null) {
                mFilePathCallback4.onReceiveValue(null);
            }
            if (mFilePathCallback5 != null) {
                mFilePathCallback5.onReceiveValue(null);
            }
            mFilePathCallback4 = null;
            mFilePathCallback5 = null;
        }
    }

    /**
     * Uploads the images one by one, in order, off the UI thread, so the paths reach the page in
     * the order they were picked. onPostExecute reports status 0 when the task fails, and
     * onExecuteSucceeded reports the server paths.
     */
    private void uploadImage(final List<IImage> imageList) {
        new BizDataAsyncTask<List<String>>(getSimpleLoadingView()) {
            @Override
            protected List<String> doExecute() throws ZYException, BizFailure {
                List<String> imagePathList = new ArrayList<>();
                for (IImage image : imageList) {
                    imagePathList.add(WorkflowBiz.uploadPic(new File(image.getRealPath())));
                }

                return imagePathList;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if (!success) {
                    sendSelectImageResultToBrowser(false, null);
                }
            }

            @Override
            protected void onExecuteSucceeded(List<String> imagePathList) {
                // 上传图片成功，将图片在服务器的路径传递给js
                sendSelectImageResultToBrowser(true, imagePathList);
            }
        }.execute();

    }

    /**
     * Calls the page's global did_upload_finish function with the result as a JSON object literal;
     * it runs on the UI thread in every call shown here.
     */
    protected void sendSelectImageResultToBrowser(boolean isSuccess, List<String> imagePathList) {
        SelectImageResult sir = new SelectImageResult();
        sir.itemId = curSelectImageCondition == null ? null : curSelectImageCondition.itemId;
        sir.uploadStatus = isSuccess ? 1 : 0;
        if (isSuccess) {
            sir.imageList = imagePathList;
        }

        webView.loadUrl("javascript:did_upload_finish(" + gson.toJson(sir) + ")");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's history and leaves the activity only when there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void doBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Hook that the WebViewClient calls after its own handling of each finished page; empty by
     * default.
     */
    protected void onPageFinished(WebView view, String url) {

    }

    @Override
    protected void onClickHeaderLeft() {
        // Same as doBack: go back one page if possible, otherwise close.
        if (webView.canGoBack()) {
            doBack();
        } else {
            finish();
        }
    }
}
