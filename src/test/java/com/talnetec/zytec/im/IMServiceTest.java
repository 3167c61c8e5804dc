/*
 * Drives IMService against a local MQTT broker and the app's server. A separate MQTT client
 * publishes JSON pushes, and the tests check what the app makes of them through its DAOs, the
 * shadow notification manager and the vibrator. Each start logs in, creates the service and waits
 * in awaitSubscribed until a probe push comes back as a HandlePushedMessageEvent, so later pushes
 * are not sent before the subscription exists. tearDown destroys the service so the next test does
 * not share its connection.
 */
package com.talnetec.zytec.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.talnetec.zytec.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;

import com.talnetec.zytec.App;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.im.event.OnStartManageTeachingMqttEvent;
import com.talnetec.zytec.im.manager.MessageNotificationManager;
import com.talnetec.zytec.im.manager.MessageNotificationManager.NotificationType;
import com.talnetec.zytec.im.service.IMService;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.PLMsgDao;
import com.talnetec.zytec.local.data.PLMsgGroupDao;
import com.talnetec.zytec.local.data.ServingDao;
import com.talnetec.zytec.model.PLMessage;
import com.talnetec.zytec.model.PersonalLetter;
import com.talnetec.zytec.model.Serving;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.ExtraConfig;
import com.talnetec.zytec.ui.MainActivity;
import com.talnetec.zytec.ui.teaching.event.ClearNotificationEvent;
import com.talnetec.zytec.ui.teaching.event.HandlePushedMessageEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class IMServiceTest {

    /**
     * The user topic that the service subscribes to after start logs in; letters and probes are
     * published here.
     */
    public static final String ME = "talnetec/uid_2";
    /**
     * Probe payload. awaitSubscribed matches the forwarded message against this exact text.
     */
    private static final String PROBE = "{\"type\":\"subscribe_service\",\"data\":{}}";
    /**
     * Notification tag for letters; shown(PL, groupId) finds the notification of one group.
     */
    private static final String PL = "PersonalLetterNotificationProcessor";
    /**
     * Static so that the static Probe class can add to it. It is copy-on-write because EventBus
     * may deliver on a thread other than the test's.
     */
    private static final List<String> arrived = new CopyOnWriteArrayList<>();
    /**
     * Publisher connection kept across pushes and tests; push reconnects it when it is null or has
     * dropped.
     */
    private static MqttAsyncClient server;
    private ServiceController<IMService> im;

    public static class Probe {
        @Subscribe
        public void onPush(HandlePushedMessageEvent e) {
            arrived.add(e.getMessage());
        }
    }

    /**
     * Publishes at QoS 1 without the retain flag, so the broker delivers only to clients already
     * subscribed. That is why the tests wait for the subscription first. waitForCompletion blocks
     * until the publish completes, and any exception becomes an AssertionError so the test fails
     * at once.
     */
    public static void push(String topic, String json) {
        try {
            if (server == null || !server.isConnected()) {
                server = new MqttAsyncClient(System.getProperty("zytec.broker"), "im-test-server", new MemoryPersistence());
                server.connect().waitForCompletion();
            }
            server.publish(topic, json.getBytes("UTF-8"), 1, false).waitForCompletion();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until a push on the topic reaches the app, that is until its connection is subscribed. */
    public static void awaitSubscribed(String topic) throws InterruptedException {
        Probe probe = new Probe();
        arrived.clear();
        EventBus.getDefault().register(probe);
        try {
            // The probe is published again on every poll, because a push sent before the
            // subscription exists is not delivered later. waitFor gives up after its 600 tries of
            // 50 ms.
            waitFor("a push on " + topic, () -> {
                push(topic, PROBE);
                return arrived.contains(PROBE);
            });
        } finally {
            EventBus.getDefault().unregister(probe);
        }
    }

    /**
     * Builds a message push. For example, letter(7001, 101, 1, 1, 1) gives
     * {"type":"message","data":{"id":7001,"listId":101,"fromUid":1,"type":1,"terminal":1,"content":"letter
     * 7001"}}. The tests use type 1 for plain letters and types 2 and 3 for member changes.
     */
    public static String letter(long id, int listId, int fromUid, int type, int terminal) {
        return "{\"type\":\"message\",\"data\":{\"id\":" + id + ",\"listId\":" + listId + ",\"fromUid\":" + fromUid
                + ",\"type\":" + type + ",\"terminal\":" + terminal + ",\"content\":\"letter " + id + "\"}}";
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) App.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public static Notification shown(String tag, int id) {
        return notifications().getNotification(tag, id);
    }

    private static boolean vibrating() {
        return shadowOf((Vibrator) App.getAppContext().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private static PLMessage group(int id) {
        return PLMsgGroupDao.getInstance().getPlMsgByGroupId(id);
    }

    /**
     * Returns -1 when the group has no row, so waiting for -1 waits for the group's deletion.
     */
    private static int unread(int id) {
        PLMessage group = group(id);
        return group == null ? -1 : group.getNewMessageCount();
    }

    private static Serving serving(int id) {
        return ServingDao.getInstance().getServingById(id);
    }

    private static PersonalLetter stored(long id) {
        return PLMsgDao.getInstance().getPersonalLetterById(id);
    }

    /**
     * Login must come before the service is created, because a service created with no user stops
     * itself (see the first test).
     */
    private User start() throws Exception {
        User me = TestSupport.login("20160002", "654321");
        im = Robolectric.buildService(IMService.class).create();
        awaitSubscribed(ME);
        return me;
    }

    @Before
    public void setUp() throws Exception {
        // Both calls start their process only when nothing listens on its port, so repeating them
        // in every test is cheap.
        TestSupport.server();
        TestSupport.broker();
    }

    @After
    public void tearDown() {
        // Destroying the service ends its connection, so a push in the next test reaches only that
        // test's service.
        if (im != null) {
            im.destroy();
        }
    }

    @Test
    public void serviceStopsWithoutUserElseConnectsOnScreenOnAddsTeachingAndDisconnectsOnStop() throws Exception {
        // With no user logged in, the service must stop itself during create.
        ServiceController<IMService> alone = Robolectric.buildService(IMService.class).create();
        assertTrue(shadowOf(alone.get()).isStoppedBySelf());
        alone.destroy();

        TestSupport.login("20160002", "654321");
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        var wifi = cm.getActiveNetworkInfo();
        // No network is reported while the service is created, and the network is restored
        // afterwards. The connection therefore has to come from the ACTION_SCREEN_ON broadcast.
        shadowOf(cm).setActiveNetworkInfo(null);
        im = Robolectric.buildService(IMService.class).create();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        App.getAppContext().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        awaitSubscribed(ME);
        // The connection also subscribes to talnetec.android. The teaching topic with the user's
        // code joins only after OnStartManageTeachingMqttEvent.
        awaitSubscribed("talnetec.android");
        EventBus.getDefault().post(new OnStartManageTeachingMqttEvent());
        awaitSubscribed("immu/mooc/code/20160002");

        im.destroy();
        im = null;
        Probe probe = new Probe();
        EventBus.getDefault().register(probe);
        arrived.clear();
        push(ME, PROBE);
        push("immu/mooc/code/20160002", PROBE);
        // A fixed sleep replaces waitFor here because the test asserts that nothing arrives. 500
        // ms gives any delivered push time to land.
        Thread.sleep(500);
        EventBus.getDefault().unregister(probe);
        assertTrue(arrived.isEmpty());
    }

    @Test
    public void pushedLettersAreStoredCountedNotifiedWithdrawnAndDissolved() throws Exception {
        start();
        push(ME, letter(7001, 101, 1, 1, 1));
        push(ME, letter(7002, 101, 1, 1, 1));
        // Two letters in group 101 count as two unread. The group name joins the members' names,
        // and the last message is the newer one, 7002.
        waitFor("two unread letters", () -> unread(101) == 2);
        assertEquals("张三、李四", group(101).getName());
        assertEquals(7002, group(101).getLastMessage().getId());
        waitFor("the letter notification", () -> shown(PL, 101) != null);

        // Withdrawing the group's last letter must mark both the stored letter and the group's
        // last-message copy as withdrawn.
        push(ME, "{\"type\":\"withdraw_message\",\"data\":{\"withdraw_messageId\":7002,\"withdraw_listId\":101}}");
        waitFor("the withdrawn last letter", () -> group(101).getLastMessage().isWithdraw());
        assertTrue(stored(7002).isWithdraw());

        push(ME, "{\"type\":\"message_group_dissolved\",\"data\":{\"group_id\":101}}");
        // Dissolving deletes the group row, which unread reports as -1.
        waitFor("the dissolved group", () -> unread(101) == -1);
    }

    @Test
    public void letterTypes2And3ChangeTheMembersAndKeepTheCount() throws Exception {
        User me = start();
        push(ME, letter(7101, 100, 1, 1, 1));
        // A type 3 letter takes the logged-in user out of group 100's members, and a later type 2
        // letter brings the user back. Neither adds to the unread count, so it stays at the 1 from
        // letter 7101.
        push(ME, letter(7102, 100, 3, 3, 1));
        waitFor("the removal", () -> stored(7102) != null && !group(100).getMemberList().contains(me));
        assertEquals(1, unread(100));
        push(ME, letter(7103, 100, 3, 2, 1));
        waitFor("the refetched members", () -> group(100).getMemberList().contains(me));
        assertEquals(1, unread(100));
    }

    @Test
    public void pushedServingMessagesAreStoredCountedAndNotified() throws Exception {
        start();
        // Setting the last vibrate time to 0 lifts the rate limit, so this serving message
        // vibrates even with sound_enabled 0.
        MessageNotificationManager.getInstance().setLastVibrateTime(0);
        push(ME, "{\"type\":\"service_message\",\"sound_enabled\":0,\"data\":{\"service_id\":1,\"service_message\":{\"id\":8001,\"content\":\"停水\"}}}");
        waitFor("serving 1", () -> serving(1) != null);
        assertTrue(vibrating());

        // Service 3 is unsubscribed before anything stores it. The content array of two messages
        // gives serving 2 two unread, and the notification text states that count. update_service
        // then fetches serving 3 without showing a notification for it.
        push(ME, "{\"type\":\"unsubscribe_service\",\"data\":{\"service_id\":3}}");
        push(ME, "{\"type\":\"service_message\",\"data\":{\"service_id\":2,\"content\":["
                + "{\"id\":8002,\"content\":\"考试安排\",\"makeDate\":2000},{\"id\":8003,\"content\":\"成绩发布\",\"makeDate\":3000}]}}");
        waitFor("the serving notification", () -> shown("ServingNotificationProcessor", 2) != null);
        assertEquals("你收到2条服务号消息", shown("ServingNotificationProcessor", 2).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, serving(2).getNewMessageCount());
        assertNull(serving(3));

        push(ME, "{\"type\":\"update_service\",\"data\":{\"service_id\":3}}");
        waitFor("the fetched serving 3", () -> serving(3) != null);
        assertNull(shown("ServingNotificationProcessor", 3));
    }

    @Test
    public void otherPushTypesShowTheirOwnNotifications() throws Exception {
        start();
        // Each pair is a push type and the notification tag it shows under, all with id 0.
        // system_message and remind_message share a tag, and the loop waits for matching text, so
        // the remind push must replace the system notification's text.
        String[][] types = {{"tcourse_message", "TCourseNotificationProcessor"}, {"classroom_message", "ClassroomNotificationProcessor"},
            {"meeting_message", "MeetingNotificationProcessor"}, {"one_step_relation", "OneStepRelationNotificantionProcessor"},
            {"system_message", "SystemMessageNotificationProcessor"}, {"remind_message", "SystemMessageNotificationProcessor"}};
        for (String[] t : types) {
            push(ME, "{\"type\":\"" + t[0] + "\",\"data\":{\"title\":\"标题\",\"content\":\"" + t[0] + "\"}}");
            waitFor(t[0], () -> {
                Notification n = shown(t[1], 0);
                return n != null && t[0].equals(n.extras.getString(Notification.EXTRA_TEXT));
            });
        }
        Intent tap = shadowOf(shown("SystemMessageNotificationProcessor", 0).contentIntent).getSavedIntent();
        assertEquals(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_SYSTEM_NOTIFICATION, tap.getAction());
    }

    @Test
    public void notificationsFollowThePushAndTheSettingsAndAreCleared() throws Exception {
        start();
        // Writes the per-group switch straight into the app's preference file, so group 100 is
        // muted before its letter arrives.
        App.getAppContext().getSharedPreferences("app_local_cache", Context.MODE_PRIVATE).edit().putBoolean("pl_message_notify_100", false).commit();
        MessageNotificationManager.getInstance().setLastVibrateTime(0);
        // Three pushes follow: a system message with notification_enabled 0, a letter to muted
        // group 100, and a letter to 101. The third has sound_enabled 0 spliced in by dropping the
        // letter's opening brace. Only group 101's notification may show, and nothing vibrates
        // even though the rate limit was reset.
        push(ME, "{\"notification_enabled\":0,\"type\":\"system_message\",\"data\":{\"content\":\"off\"}}");
        push(ME, letter(7201, 100, 1, 1, 1));
        push(ME, "{\"sound_enabled\":0," + letter(7202, 101, 1, 1, 1).substring(1));
        waitFor("the letter notification", () -> shown(PL, 101) != null);
        assertEquals(1, notifications().size());
        assertFalse(vibrating());
        Intent tap = shadowOf(shown(PL, 101).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION, tap.getAction());

        // The assertion follows the post with no wait, so the notification must already be gone
        // when post returns.
        EventBus.getDefault().post(new ClearNotificationEvent(NotificationType.PL, 101));
        assertNull(shown(PL, 101));
    }

    @Test
    public void vibrationAndSoundAreRateLimited() {
        MessageNotificationManager manager = MessageNotificationManager.getInstance();
        long now = System.currentTimeMillis();
        manager.setLastVibrateTime(now - 2900);
        manager.vibrate();
        assertFalse(vibrating());
        manager.setLastVibrateTime(now - 3100);
        manager.vibrate();
        assertTrue(vibrating());

        manager.setLastShowSoundNotificationTime(now - 9900);
        manager.playNotificationVoice();
        assertEquals(now - 9900, manager.getLastShowSoundNotificationTime());
        manager.setLastShowSoundNotificationTime(now - 10100);
        manager.playNotificationVoice();
        assertTrue(manager.getLastShowSoundNotificationTime() >= now);
    }

    @Test
    public void pushesAfterLogoutMalformedOrNotForThisAppAreDropped() throws Exception {
        start();
        // Letter 7301 is pushed while logged out. The probe that awaitSubscribed publishes
        // afterwards on the same topic has to come through first, and idle then runs any
        // main-thread work that was queued, so 7301 has been handled before the login.
        AppLocalCache.setLogout();
        push(ME, letter(7301, 101, 1, 1, 1));
        awaitSubscribed(ME);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.login("20160002", "654321");
        // Of the next five pushes only 7304 may count. The others are text that is not JSON, a
        // message without data, a letter with terminal 2, and a letter from uid 2 with terminal 0,
        // so group 101 ends with one unread.
        push(ME, "not json");
        push(ME, "{\"type\":\"message\"}");
        push(ME, letter(7302, 101, 1, 1, 2));
        push(ME, letter(7303, 101, 2, 1, 0));
        push(ME, letter(7304, 101, 1, 1, 1));
        waitFor("the valid letter", () -> unread(101) == 1);
        assertNull(stored(7301));
        assertNull(stored(7302));
        assertNull(stored(7303));
    }
}
