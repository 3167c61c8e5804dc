/*
 * Checks the main screen's message tab as IM pushes arrive: letter and serving-account groups with
 * unread counts, opening a group's screen, and the notifications shown for each sender. setUp
 * starts the server and broker through TestSupport, logs in as 20160002, builds MainActivity and
 * creates IMService. It waits for the subscription for ME before any push, and tearDown destroys
 * the service. Pushes go through IMServiceTest.push, and row draws a fresh row from the adapter
 * for each check.
 */
package com.talnetec.zytec.ui.message;

import static com.talnetec.zytec.im.IMServiceTest.ME;
import static com.talnetec.zytec.im.IMServiceTest.letter;
import static com.talnetec.zytec.im.IMServiceTest.push;
import static com.talnetec.zytec.im.IMServiceTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.im.IMServiceTest;
import com.talnetec.zytec.im.service.IMService;
import com.talnetec.zytec.ui.MainActivity;
import com.talnetec.zytec.ui.message.pl.PersonalLetterListActivity;
import com.talnetec.zytec.ui.message.serving.ServingMessageListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private MainActivity main;
    /**
     * Kept so tearDown can destroy the service created in setUp.
     */
    private ServiceController<IMService> im;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        TestSupport.broker();
        TestSupport.login("20160002", "654321");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        im = Robolectric.buildService(IMService.class).create();
        // Waiting here means every push in a test is sent after the subscription for ME exists.
        IMServiceTest.awaitSubscribed(ME);
    }

    @After
    public void tearDown() {
        im.destroy();
    }

    /** Opens the MESSAGE tab of the main screen and answers its list. */
    public static ListView messageTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(0).performClick();
        // Child 0 of the tab bar is clicked first, and only then is the fragment found by its tag
        // "MESSAGE".
        return (ListView) main.getSupportFragmentManager().findFragmentByTag("MESSAGE").getView().findViewById(R.id.lv_ui_list);
    }

    @Test
    public void pushedMessagesAppearInTheTabAndALetterGroupOpensItsLetters() throws Exception {
        push(ME, letter(7401, 101, 1, 1, 1));
        push(ME, letter(7402, 101, 1, 1, 1));
        push(ME, "{\"type\":\"service_message\",\"data\":{\"service_id\":2,\"service_message\":{\"id\":8401,\"content\":\"考试安排\"}}}");
        ListView groups = messageTab(main);
        // The letter group shows a count of 2 and the newest letter. The wait also needs a
        // notification for sender 101 from PersonalLetterNotificationProcessor.
        TestSupport.waitFor("both groups", () -> groups.getCount() == 2 && row(groups, 0).equals("张三、李四(2) | letter 7402")
                && shown("PersonalLetterNotificationProcessor", 101) != null);
        assertEquals("教务通知(1) | 考试安排", row(groups, 1));

        // Opening the group starts the letter screen, built from the captured intent; once it is
        // open the notification for sender 101 is gone.
        groups.performItemClick(null, 0, 0);
        ActivityController<PersonalLetterListActivity> chat = Robolectric.buildActivity(PersonalLetterListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView letters = chat.get().findViewById(R.id.lv_ui_list);
        assertEquals("letter 7401 | 张三", row(letters, 0));
        assertEquals("letter 7402 | 张三", row(letters, 1));
        assertNull(shown("PersonalLetterNotificationProcessor", 101));

        push(ME, letter(7403, 101, 1, 1, 1));
        // A letter pushed while the chat is open lands in its list, and the group row loses its
        // count.
        TestSupport.waitFor("the letter in the open chat", () -> letters.getCount() == 3);
        TestSupport.waitFor("the group read", () -> row(groups, 0).equals("张三、李四 | letter 7403"));
        chat.pause().stop().destroy();
    }

    @Test
    public void aServingRowOpensItsMessagesReadAndKeepsThemReadWhileOpen() throws Exception {
        push(ME, servingMessage(2, 8501, "考试安排"));
        push(ME, servingMessage(3, 8502, "还书提醒"));
        push(ME, servingMessage(2, 8503, "成绩发布"));
        ListView groups = messageTab(main);
        // Two pushes for account 2 give a count of 2 on row 1 with the newest text; account 3 has
        // its own row and notification.
        TestSupport.waitFor("both accounts", () -> groups.getCount() == 2 && row(groups, 1).equals("教务通知(2) | 成绩发布")
                && shown(SERVING, 2) != null && shown(SERVING, 3) != null);

        // Opening row 1 clears account 2's count and notification and leaves account 3's
        // notification.
        groups.performItemClick(null, 1, 1);
        ActivityController<ServingMessageListActivity> screen = Robolectric.buildActivity(ServingMessageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView messages = screen.get().findViewById(R.id.lv_ui_list);
        assertEquals("考试安排 | ", row(messages, 0));
        assertEquals("成绩发布 | ", row(messages, 1));
        assertEquals("教务通知 | 成绩发布", row(groups, 1));
        assertNull(shown(SERVING, 2));
        assertNotNull(shown(SERVING, 3));

        push(ME, servingMessage(2, 8504, "选课通知"));
        // While the screen is open, new messages for account 2 arrive already read and raise no
        // notification.
        TestSupport.waitFor("the message in the open screen", () -> messages.getCount() == 3 && row(groups, 1).equals("教务通知 | 选课通知"));
        assertNull(shown(SERVING, 2));
        screen.pause().stop().destroy();
        // Once the screen is destroyed, the next push counts as unread again.
        push(ME, servingMessage(2, 8505, "停课通知"));
        TestSupport.waitFor("unread once closed", () -> row(groups, 1).equals("教务通知(1) | 停课通知"));
    }

    private static final String SERVING = "ServingNotificationProcessor";

    /**
     * Builds the same JSON shape as the inline push in the first test, with the account in
     * service_id.
     */
    private static String servingMessage(int servingId, int id, String content) {
        return "{\"type\":\"service_message\",\"data\":{\"service_id\":" + servingId + ",\"service_message\":{\"id\":" + id
                + ",\"content\":\"" + content + "\"}}}";
    }

    public static String row(ListView list, int position) {
        // A new row view is drawn with a null convertView, and title and extra are joined with " |
        // ", e.g. "教务通知(1) | 考试安排".
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_ui_row_title)).getText() + " | "
                + ((TextView) row.findViewById(R.id.tv_ui_row_extra)).getText();
    }
}
