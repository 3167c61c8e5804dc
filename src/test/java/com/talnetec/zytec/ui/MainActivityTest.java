/*
 * Tests the main screen's tabs, intents, back handling, events and shake gesture under
 * Robolectric, after logging a test account in through TestSupport. start() builds MainActivity
 * with an optional intent and waits until the APP tab's list has entries, so later steps see a
 * loaded screen. tab() finds a tab label by its enum ordinal among the children of ll_main_tabs,
 * and page() and list() find a tab's fragment under the enum name. Results are read from the
 * shadows' queues of started and stopped activities and services and from ShadowToast. Several
 * tests sleep just over two seconds because both the back press and the shake keep a two-second
 * window.
 */
package com.talnetec.zytec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.api.biz.Oauth2Biz;
import com.talnetec.zytec.im.service.IMService;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.UserDao;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.service.version.ForcibleCloseAppEvent;
import com.talnetec.zytec.ui.home.event.ToastEvent;
import com.talnetec.zytec.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.zytec.ui.main.model.MainTabItemTag;
import com.talnetec.zytec.ui.my.MyDetailInfoActivity;
import com.talnetec.zytec.ui.my.UserInfoActivity;
import com.talnetec.zytec.ui.my.wallet.UnlockActivity;
import com.talnetec.zytec.util.poll.PollHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Null until start() runs or a test builds its own controller; tearDown checks for that.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    @After
    public void tearDown() {
        // loggedOutGoesToTheWelcomeScreen destroys its controller itself and nulls it, and a test
        // that fails before start() leaves it null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Logs in, opens the main screen (with the intent, if any) and waits for the APP tab's list. */
    private void start(String code, String password, Intent intent) throws Exception {
        TestSupport.login(code, password);
        // intent may be null for a plain start; the notification test passes an action instead.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        // The list fills only after its data loads, so this wait lets every test begin from a
        // populated APP tab.
        TestSupport.waitFor("apps", () -> list(MainTabItemTag.APP).getCount() > 0);
    }

    private TextView tab(MainTabItemTag tag) {
        // Relies on the tab children of ll_main_tabs following the order of
        // MainTabItemTag.values(); the labels test checks exactly that order.
        return (TextView) ((ViewGroup) main.findViewById(R.id.ll_main_tabs)).getChildAt(tag.ordinal());
    }

    private View page(MainTabItemTag tag) throws InterruptedException {
        tab(tag).performClick();
        // Clicking a tab is followed by a wait until the fragment found under the tag's name has a
        // view, before that view is returned.
        TestSupport.waitFor(tag + " page", () -> main.getSupportFragmentManager().findFragmentByTag(tag.name()).getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag.name()).getView();
    }

    private ListView list(MainTabItemTag tag) {
        return (ListView) main.getSupportFragmentManager().findFragmentByTag(tag.name()).getView().findViewById(R.id.lv_ui_list);
    }

    private String next() {
        // Takes the next started activity off the shadow's queue, so consecutive calls walk
        // through started activities in start order.
        return shadowOf(main).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void startShowsTheAppTabAndStartsMessagingAndPolling() throws Exception {
        start("T001", "teacher1", null);
        // The poller fills its count asynchronously. The APP label then shows that total in
        // parentheses, e.g. 应用(3) for three new posts, which is why the label is built from the
        // polled value.
        TestSupport.waitFor("a poll", () -> PollHelper.getInstance().getNewMessageCount() != null);
        String polled = "应用(" + PollHelper.getInstance().getNewMessageCount().getTotalCount() + ")"; // new posts
        TestSupport.waitFor("the polled count", () -> tab(MainTabItemTag.APP).getText().toString().equals(polled));

        String[] labels = {"消息", polled, "教学", "通讯录", "我的"};
        for (MainTabItemTag tag : MainTabItemTag.values()) {
            assertEquals(labels[tag.ordinal()], tab(tag).getText().toString());
            // Only APP is selected on a plain start; every other tab label is plain text.
            assertEquals(tag == MainTabItemTag.APP, tab(tag).isSelected());
        }
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("APP").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MESSAGE").isHidden());
        // Starting the main screen also starts IMService, which is the first service started.
        assertEquals(IMService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loggedOutGoesToTheWelcomeScreen() {
        // Only create() is run: with no one logged in, that alone finishes the activity, opens
        // WelcomeActivity and starts no IM service.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(controller.get().isFinishing());
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(controller.get()).getNextStartedService());
        // Destroyed here and nulled so that tearDown does not pause and stop an activity that
        // never resumed.
        controller.destroy();
        controller = null;
    }

    @Test
    public void notificationsSwitchTheTab() throws Exception {
        // A message-notification action opens on MESSAGE; a system-notification action arriving
        // later through newIntent moves the selection to PROFILE.
        start("T001", "teacher1", new Intent(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION));
        assertTrue(tab(MainTabItemTag.MESSAGE).isSelected());

        controller.newIntent(new Intent(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_SYSTEM_NOTIFICATION));
        assertTrue(tab(MainTabItemTag.PROFILE).isSelected());
        assertFalse(tab(MainTabItemTag.MESSAGE).isSelected());
    }

    @Test
    public void backAsksOnceThenCloses() throws Exception {
        start("20160001", "123456", null);
        EditText search = page(MainTabItemTag.CONTACT).findViewById(R.id.edt_user_search);
        search.setText("李");
        // The search text must be set on the fragment's own EditText so that the back press has
        // something to clear.
        main.onBackPressed(); // the contact tab first leaves its search
        assertEquals("", search.getText().toString());
        assertNull(ShadowToast.getLatestToast());

        main.onBackPressed();
        // The first real back press only toasts.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Waits past the two-second window, so the next press counts as a first press again.
        Thread.sleep(2100);
        main.onBackPressed(); // more than 2 s later: asks again
        assertFalse(main.isFinishing());
        // This press comes right after the one above, inside the window, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void eventsReachTheMainScreen() throws Exception {
        start("20160001", "123456", null);
        // The label is blanked first so that the event's redraw can be seen; only the prefix is
        // checked because the count in parentheses depends on the poll.
        tab(MainTabItemTag.APP).setText("");
        EventBus.getDefault().post(new UpdateOneMainTabViewEvent(MainTabItemTag.APP));
        assertTrue(tab(MainTabItemTag.APP).getText().toString().startsWith("应用"));

        // ToastEvent accepts both a plain string and a string resource id.
        EventBus.getDefault().post(new ToastEvent("已保存"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new ToastEvent(R.string.load_failed));
        assertEquals("加载失败，点击重试", ShadowToast.getTextOfLatestToast());

        // A forced close stops IMService and finishes the main screen.
        EventBus.getDefault().post(new ForcibleCloseAppEvent());
        assertEquals(IMService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLoginElsewhereEndsTheSession() throws Exception {
        start("T002", "teacher2", null);
        Oauth2Biz.accessToken(new User("T002", "teacher2")); // replaces the app's token
        View contact = page(MainTabItemTag.CONTACT);
        ((EditText) contact.findViewById(R.id.edt_user_search)).setText("王");
        // The search request goes out with the app's replaced token and is refused. That refusal
        // logs the user out: LoginActivity on a new, cleared task, a toast, an empty cache and
        // DAO, and IMService stopped.
        contact.findViewById(R.id.btn_user_search).performClick();
        TestSupport.waitFor("logout", () -> shadowOf(main).peekNextStartedActivity() != null);

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("身份验证失败，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(AppLocalCache.isLogin());
        assertNull(UserDao.getInstance().getLoginedUser());
        assertEquals(IMService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void shakeOpensThePayCodeBehindTheUnlock() throws Exception {
        // The accelerometer is added to the shadow SensorManager before start(), so it already
        // exists when the main screen is built.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        start("20160001", "123456", null);
        // One accelerometer reading that the screen treats as a shake.
        Runnable shake = () -> shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{3, 2, 25}).build());

        shake.run();
        // With no gesture lock set, a shake goes straight to the pay code.
        assertEquals(".ui.my.wallet.PayCodeActivity", next());

        // Writes gesture_input straight into the app_local_cache preferences, so the next shake is
        // routed through UnlockActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_local_cache", Context.MODE_PRIVATE).edit()
                .putBoolean("gesture_input", true).commit();
        Thread.sleep(2100); // one shake within 2 s counts once
        shake.run();
        Intent unlock = shadowOf(main).getNextStartedActivity();
        // The unlock intent carries next_action 2. After the wallet password 123456 is accepted,
        // the unlock screen goes on to PayCodeActivity.
        assertEquals(2, unlock.getIntExtra("next_action", 0));
        UnlockActivity screen = Robolectric.buildActivity(UnlockActivity.class, unlock).setup().get();
        ((EditText) screen.findViewById(R.id.edt_wallet_password)).setText("123456");
        screen.findViewById(R.id.btn_wallet_action).performClick();
        assertEquals(".ui.my.wallet.PayCodeActivity", shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName());

        Thread.sleep(2100);
        shake.run(); // unlocked a moment ago
        assertEquals(".ui.my.wallet.PayCodeActivity", next());
        // Sets the unlock time to 301 s ago, one second past five minutes, so the next shake asks
        // for the unlock again.
        AppLocalCache.saveGesturePasswordTimeOut(System.currentTimeMillis() - 301000);
        Thread.sleep(2100);
        shake.run(); // unlocked more than 5 minutes ago
        assertEquals(".ui.my.wallet.UnlockActivity", next());
    }

    @Test
    public void appTabOpensEachApp() throws Exception {
        start("T001", "teacher1", null); // a teacher also gets the asset app
        ListView apps = list(MainTabItemTag.APP);
        String[] targets = {".ui.home.app.timetable.TimeTableActivity", ".ui.home.app.cloud_disk.MyCloudFileActivity",
                ".ui.scan.ScanActivity", ".ui.home.app.asset_manage.AssetSearchActivity", ".util.ui.WebActivity"};
        // Five entries for this teacher. The loop leaves the last opened intent, the campus news
        // page, for the title and url check below.
        assertEquals(targets.length, apps.getCount());
        Intent opened = null;
        for (int i = 0; i < targets.length; i++) {
            shadowOf(apps).performItemClick(i);
            opened = shadowOf(main).getNextStartedActivity();
            assertEquals(targets[i], opened.getComponent().getShortClassName());
        }
        assertEquals("校园新闻 " + AppConfig.SERVER_HOST + "web/news", opened.getStringExtra("title") + " " + opened.getStringExtra("url"));
    }

    @Test
    public void profileTabShowsTheUserAndLogsOut() throws Exception {
        start("20160001", "123456", null);
        View profile = page(MainTabItemTag.PROFILE);
        assertEquals("张三", ((TextView) profile.findViewById(R.id.tv_profile_name)).getText().toString());
        // The card shows the logged-in user's name and code as the server returned them.
        assertEquals("20160001", ((TextView) profile.findViewById(R.id.tv_profile_code)).getText().toString());

        profile.findViewById(R.id.ll_profile_card).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(MyDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20160001", ((User) detail.getSerializableExtra(MyDetailInfoActivity.KEY_USER_INSTANCE)).getCode());
        profile.findViewById(R.id.tv_profile_home).performClick();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(App.getCurrentUser().getId(), home.getIntExtra(UserInfoActivity.KEY_USER_ID, 0));
        // One click on 更多 starts two activities, and they come off the shadow's queue in start
        // order.
        profile.findViewById(R.id.tv_profile_more).performClick();
        assertEquals(".ui.my.MoreInfoActivity", next());
        assertEquals(".ui.my.MyDetailInfoActivity", next()); // under 更多, saves its picks on back

        profile.findViewById(R.id.tv_profile_logout).performClick();
        // Logging out opens the login screen and clears the cached login.
        assertEquals(".ui.LoginActivity", next());
        assertFalse(AppLocalCache.isLogin());
    }

    @Test
    public void contactTabFindsUsers() throws Exception {
        start("20160001", "123456", null);
        View contact = page(MainTabItemTag.CONTACT);
        EditText search = contact.findViewById(R.id.edt_user_search);
        TextView empty = contact.findViewById(R.id.tv_ui_empty);
        // An empty query shows 没有找到用户 in the empty view instead of a list.
        contact.findViewById(R.id.btn_user_search).performClick();
        TestSupport.waitFor("empty search", () -> empty.getText().length() > 0);
        assertEquals("没有找到用户", empty.getText().toString());

        search.setText("李");
        contact.findViewById(R.id.btn_user_search).performClick();
        ListView users = contact.findViewById(R.id.lv_ui_list);
        // Two users match 李; the second row is clicked, and its user id travels as the KEY_USER_ID
        // extra.
        TestSupport.waitFor("users", () -> users.getCount() == 2);
        shadowOf(users).performItemClick(1);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(3, info.getIntExtra(UserInfoActivity.KEY_USER_ID, 0)); // 李明, T001
    }
}
