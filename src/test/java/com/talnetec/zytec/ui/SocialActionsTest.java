/*
 * Follows social actions from a web page through to their result screens and checks what the other
 * side sees. leave() logs a receiver in and connects his IMService only until his uid topic is
 * subscribed. The sender then acts through WebActivity's JavaScript bridge or its more-actions
 * dialog, and comeBackTo() logs the receiver in again and waits until the first row of his MESSAGE
 * tab shows the conversation. A share to an organization is checked by the rise in
 * UserBiz.countNew, and topics by the list TopicWeiboActivity loads. setUp starts both the test
 * server and the broker before each test.
 */
package com.talnetec.zytec.ui;

import static com.talnetec.zytec.TestSupport.waitFor;
import static com.talnetec.zytec.ui.message.MessageFragmentTest.messageTab;
import static com.talnetec.zytec.ui.message.MessageFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.api.biz.WeiboBiz;
import com.talnetec.zytec.im.IMServiceTest;
import com.talnetec.zytec.im.service.IMService;
import com.talnetec.zytec.ui.home.OrganizationSelectActivity;
import com.talnetec.zytec.ui.home.app.topic.TopicWeiboActivity;
import com.talnetec.zytec.ui.message.pl.CreateMessageActivity;
import com.talnetec.zytec.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.zytec.util.ui.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialActionsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.broker();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen to resumed; nothing here destroys it, and only the conversation
        // screen below is torn down.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static WebActivity web() {
        // A news page with a title, used as the starting point of every bridge call and share.
        return start(WebActivity.class, new Intent().putExtra("url", AppConfig.SERVER_HOST + "web/news").putExtra("title", "新闻"));
    }

    private static WebActivity.WebAppInterface bridge(WebActivity w) {
        // Fetches the object registered on the WebView as nativePageListener, so that tests call
        // its methods the way the page's JavaScript would.
        return (WebActivity.WebAppInterface) shadowOf((WebView) w.findViewById(R.id.webview)).getJavascriptInterface("nativePageListener");
    }

    /** The screen that the web page's more-actions item opens. */
    private static Intent moreAction(WebActivity w, int item) {
        w.findViewById(R.id.tv_header_right).performClick();
        // Item 0 leads to CreateMessageActivity and item 1 to OrganizationSelectActivity, as the
        // tests below use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(w).getNextStartedActivity();
    }

    /** Connects the user's IM once, so that the broker keeps his pushes until he is back. */
    private static void leave(String code, String password, int uid) throws Exception {
        TestSupport.login(code, password);
        ServiceController<IMService> im = Robolectric.buildService(IMService.class).create();
        // The wait must finish before destroy, or the broker would have no subscription to hold
        // the push for.
        IMServiceTest.awaitSubscribed("talnetec/uid_" + uid);
        im.destroy();
    }

    /** The user is back: his MESSAGE tab shows the row. */
    private static void comeBackTo(String code, String password, String expected) throws Exception {
        TestSupport.login(code, password);
        // A fresh MainActivity with no intent, so the messages come from the pushes and not from a
        // notification action.
        MainActivity main = start(MainActivity.class, null);
        ServiceController<IMService> im = Robolectric.buildService(IMService.class).create();
        try {
            ListView groups = messageTab(main);
            // A row reads "names(unread) | last text", e.g. 张三、李四(1) | 周五一起去图书馆 for one unread
            // letter.
            waitFor(expected, () -> groups.getCount() > 0 && row(groups, 0).equals(expected));
        } finally {
            // IMService is destroyed even when the wait fails, so no connection outlives the test.
            im.destroy();
        }
    }

    @Test
    public void aLetterIsRefusedEmptyThenSentShownInItsConversationAndPushedToTheReceiver() throws Exception {
        // 20160002 has uid 2, the same id the bridge call below addresses.
        leave("20160002", "654321", 2);
        TestSupport.login("20160001", "123456");
        WebActivity w = web();
        // messageTo with id 2 and name 李四 starts a compose screen addressed to that user; its
        // intent is taken from the web screen's shadow.
        bridge(w).messageTo("2", "李四");
        CreateMessageActivity c = start(CreateMessageActivity.class, shadowOf(w).getNextStartedActivity());
        assertEquals("写给李四", ((TextView) c.findViewById(R.id.tv_header_center)).getText().toString());
        // Sending with no text is refused with a toast, and the screen stays open.
        c.findViewById(R.id.tv_header_right).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) c.findViewById(R.id.edt_text_setting)).setText("周五一起去图书馆");
        c.findViewById(R.id.tv_header_right).performClick();
        // A successful send finishes the compose screen and starts the conversation, whose last
        // row is the new letter with the sender's name.
        waitFor("the conversation", c::isFinishing);
        ActivityController<PersonalLetterListActivity> chat = Robolectric.buildActivity(PersonalLetterListActivity.class,
                shadowOf(c).getNextStartedActivity()).setup();
        ListView letters = chat.get().findViewById(R.id.lv_ui_list);
        assertEquals("周五一起去图书馆 | 张三", row(letters, letters.getCount() - 1));
        chat.pause().stop().destroy();

        comeBackTo("20160002", "654321", "张三、李四(1) | 周五一起去图书馆");
    }

    @Test
    public void aPageSharedToAFriendFoundBySearchReachesHimInANewConversation() throws Exception {
        leave("T001", "teacher1", 3);
        TestSupport.login("20160001", "123456");
        CreateMessageActivity c = start(CreateMessageActivity.class, moreAction(web(), 0));
        // The share prefills the text field; that text is read back to build the receiver's
        // expected row.
        String shared = ((EditText) c.findViewById(R.id.edt_text_setting)).getText().toString();
        ((EditText) c.findViewById(R.id.edt_user_search)).setText("李明");
        c.findViewById(R.id.btn_user_search).performClick();
        ListView found = c.findViewById(R.id.lv_ui_list);
        waitFor("the search", () -> found.getCount() == 1);
        // Clicking the one search result picks the receiver and sends, which finishes the screen.
        found.performItemClick(null, 0, 0);
        waitFor("the sending", c::isFinishing);

        comeBackTo("T001", "teacher1", "张三、李明(1) | " + shared);
    }

    @Test
    public void aPageSharedToAnOrganizationIsItsNewPost() throws Exception {
        TestSupport.login("T002", "teacher2");
        // countNew(3, 0) is read before and after, and the share must raise the total by exactly
        // one.
        int before = UserBiz.countNew(3, 0).getTotalCount();
        OrganizationSelectActivity o = start(OrganizationSelectActivity.class, moreAction(web(), 1));
        ListView orgs = o.findViewById(R.id.lv_ui_list);
        // Row 2 is 外国语学院, with an empty second column; clicking it posts the shared page there.
        assertEquals("外国语学院 | ", row(orgs, 2));
        orgs.performItemClick(null, 2, 2);
        waitFor("the post", o::isFinishing);
        assertEquals("已分享", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, UserBiz.countNew(3, 0).getTotalCount());
    }

    @Test
    public void aTopicListsThePostsHoldingItNewestFirstElseTheEmptyText() throws Exception {
        TestSupport.login("T002", "teacher2");
        // Only the first and third posts hold #运动会#; the second names it without the marks. The
        // topic therefore lists two posts, with the third, the newest, on top.
        WeiboBiz.publish(3, "#运动会#报名开始");
        WeiboBiz.publish(3, "运动会延期");
        WeiboBiz.publish(3, "参加#运动会#的同学请集合");
        WebActivity w = web();
        bridge(w).gotoTopic("运动会");
        Activity t = start(TopicWeiboActivity.class, shadowOf(w).getNextStartedActivity());
        ListView posts = t.findViewById(R.id.lv_ui_list);
        waitFor("the posts", () -> posts.getCount() == 2);
        assertTrue(row(posts, 0).startsWith("参加#运动会#的同学请集合 | "));
        assertEquals("#运动会#", ((TextView) t.findViewById(R.id.tv_header_center)).getText().toString());

        // A topic that no post holds shows the zero-count empty text instead of rows.
        bridge(w).gotoTopic("无人提及");
        Activity none = start(TopicWeiboActivity.class, shadowOf(w).getNextStartedActivity());
        waitFor("the empty text", () -> "共0条微博".equals(((TextView) none.findViewById(R.id.tv_ui_empty)).getText().toString()));
    }
}
