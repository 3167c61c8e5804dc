/*
 * Exercises the profile screens under Robolectric: more info with its area and contact pickers,
 * the detail screen with signature, mobile binding, photo and the save prompt on back, and another
 * user's page with follow, links and lists. start builds one screen at a time. A screen opened by
 * a tap or for a result is built from the captured intent, and results go back through
 * receiveResult, since Robolectric does not launch the next activity. Saved values are checked
 * against App.getCurrentUser, UserBiz.detail and UserDao.
 */
package com.talnetec.zytec.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.local.data.UserDao;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.ProvinceChooserActivity;
import com.talnetec.zytec.ui.init.BindMobileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start and resume; the intent may be null, as for
        // MoreInfoActivity.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent tap(Activity a, View v) {
        // Drains earlier started intents first, so the returned intent is the one this click
        // started, or null when it started none.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
        v.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static ListView search(ContactActivity c, String text, int found) throws Exception {
        ((EditText) c.findViewById(R.id.edt_user_search)).setText(text);
        c.findViewById(R.id.btn_user_search).performClick();
        ListView lv = c.findViewById(R.id.lv_ui_list);
        // The wait needs both a non-empty empty-text and the expected count: " " gives 0 rows with
        // 没有找到用户, and "t00" gives 2.
        TestSupport.waitFor("the search", () -> text(c, R.id.tv_ui_empty).length() > 0 && lv.getCount() == found);
        return lv;
    }

    @Test
    public void moreInfoShowsAreaAndContactsAndTheContactPickedInTheRowsEditor() throws Exception {
        User me = TestSupport.login("20160001", "123456");
        MoreInfoActivity m = start(MoreInfoActivity.class, null);
        assertEquals(me.getProvince() + " " + me.getCity() + "|" + me.getInstructorName() + "|" + me.getHeadTeacherName(),
                text(m, R.id.tv_more_user_profile_area) + "|" + text(m, R.id.tv_more_user_profile_instructor)
                        + "|" + text(m, R.id.tv_more_user_profile_head_teacher));
        ProvinceChooserActivity p = start(ProvinceChooserActivity.class, tap(m, m.findViewById(R.id.ll_more_user_profile_area)));
        ListView provinces = p.findViewById(R.id.lv_area);
        // Row 10 is drawn from the adapter and clicked; a province without cities starts no city
        // screen. The header button confirms, and the area shows the new province with the old
        // city.
        provinces.getAdapter().getView(10, null, provinces).performClick(); // 澳门, a province without cities
        assertNull(shadowOf(p).getNextStartedActivity());
        p.findViewById(R.id.tv_header_right).performClick();
        assertEquals("澳门 " + me.getCity(), text(m, R.id.tv_more_user_profile_area));

        int[] rows = {R.id.ll_more_user_profile_instructor, R.id.ll_more_user_profile_head_teacher};
        // Mode 1 is the instructor row and mode 2 the head teacher row; the item clicked is 2 -
        // mode, so position 1 and then position 0.
        for (int mode = 1; mode <= 2; mode++) {
            ContactActivity c = start(ContactActivity.class, tap(m, m.findViewById(rows[mode - 1])));
            search(c, " ", 0);
            assertEquals("没有找到用户", text(c, R.id.tv_ui_empty));
            shadowOf(search(c, "t00", 2)).performItemClick(2 - mode); // 王芳 T002 as instructor, 李明 T001 as head teacher
            assertTrue(c.isFinishing());
        }
        assertEquals("王芳|李明", text(m, R.id.tv_more_user_profile_instructor) + "|" + text(m, R.id.tv_more_user_profile_head_teacher));
        // The picked codes are stored on the cached current user as well as shown.
        assertEquals("T002|T001", App.getCurrentUser().getInstructorCode() + "|" + App.getCurrentUser().getHeadTeacherCode());
    }

    private static MyDetailInfoActivity detail(User user) {
        return start(MyDetailInfoActivity.class, new Intent().putExtra(MyDetailInfoActivity.KEY_USER_INSTANCE, user));
    }

    private static String rows(Activity a) {
        LinearLayout ll = a.findViewById(R.id.ll_info_item_container);
        String s = "";
        // Steps by two over the children and reads label and value from each even child, skipping
        // the odd ones; each pair adds "label=value|".
        for (int i = 0; i < ll.getChildCount(); i += 2) {
            s += ((TextView) ll.getChildAt(i).findViewById(R.id.tv_label)).getText() + "="
                    + ((TextView) ll.getChildAt(i).findViewById(R.id.tv_value)).getText() + "|";
        }
        return s;
    }

    private static void sign(MyDetailInfoActivity d, String text) {
        d.findViewById(R.id.id2).performClick();
        // Tapping id2 starts the signature screen for a result. Its text is saved with the header
        // button, and the result code and intent are handed back through receiveResult.
        Intent toSign = shadowOf(d).getNextStartedActivityForResult().intent;
        MySignSettingActivity s = start(MySignSettingActivity.class, toSign);
        ((EditText) s.findViewById(R.id.edt_text_setting)).setText(text);
        s.findViewById(R.id.tv_header_right).performClick();
        shadowOf(d).receiveResult(toSign, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    private static void back(MyDetailInfoActivity d, int button) {
        d.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myDetailsShowANewSignatureAndABoundMobileAndSaveThemOnBack() throws Exception {
        User me = TestSupport.login("20160001", "123456");
        MyDetailInfoActivity d = detail(me);
        assertEquals("姓名=张三|个性签名=" + me.getMood() + "|手机号=" + me.getPhoneNumber() + "|身份=学生(20160001)|院系=计算机学院|"
                + "专业=软件工程|年级=2016|班级=软件1601|所在地=东区3号宿舍楼|入学时间=2016-09-01|", rows(d));
        // nanoTime gives a signature unlike any mood saved before.
        String mood = "签名" + System.nanoTime();
        sign(d, mood);
        d.findViewById(R.id.id2).performClick(); // and back without saving
        // A second opening that returns RESULT_CANCELED must leave the new signature in place.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        BindMobileActivity b = start(BindMobileActivity.class, tap(d, d.findViewById(R.id.id3)));
        ((EditText) b.findViewById(R.id.edt_form_first)).setText("13911112222");
        for (String code : new String[]{"000000", "246810"}) {
            ((EditText) b.findViewById(R.id.edt_form_second)).setText(code);
            // The toast is reset before each submit so the last try's toast cannot end the wait.
            // The wrong code keeps the screen open and the second code closes it.
            ShadowToast.reset();
            b.findViewById(R.id.btn_form_submit).performClick();
            TestSupport.waitFor("the answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()) || b.isFinishing());
            assertEquals(code.equals("246810"), b.isFinishing());
        }
        // Both changes show in the rows before anything is saved.
        assertTrue(rows(d).contains("个性签名=" + mood + "|手机号=13911112222|"));

        back(d, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor("the save", d::isFinishing);
        User saved = UserBiz.detail().getUser();
        // After a positive save the cached mood and the server's mood both match, and the server
        // holds the new number.
        assertEquals(mood + "|" + mood + "|13911112222", App.getCurrentUser().getMood() + "|" + saved.getMood() + "|" + saved.getPhoneNumber());
    }

    @Test
    public void picksInMoreOverTheDetailsAreSavedOnBackAndShowAgain() throws Exception {
        MyDetailInfoActivity d = detail(TestSupport.login("admin", "admin123")); // as the profile tab's 更多 opens both
        MoreInfoActivity m = start(MoreInfoActivity.class, null);
        ProvinceChooserActivity p = start(ProvinceChooserActivity.class, tap(m, m.findViewById(R.id.ll_more_user_profile_area)));
        ListView provinces = p.findViewById(R.id.lv_area);
        provinces.getAdapter().getView(10, null, provinces).performClick(); // 澳门
        p.findViewById(R.id.tv_header_right).performClick();
        ContactActivity c = start(ContactActivity.class, tap(m, m.findViewById(R.id.ll_more_user_profile_instructor)));
        shadowOf(search(c, "t00", 2)).performItemClick(1); // 王芳 T002
        // More info is finished before the detail screen's back, and saving there still carries
        // its picks: the cached logged-in user holds 澳门 and T002.
        m.finish();

        back(d, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor("the save", d::isFinishing);
        User cached = UserDao.getInstance().getLoginedUser();
        assertEquals("澳门|T002", cached.getProvince() + "|" + cached.getInstructorCode());
        TestSupport.login("admin", "admin123");
        MoreInfoActivity again = start(MoreInfoActivity.class, null);
        // This user's city is empty, so the area text ends with the space between province and
        // city.
        assertEquals("澳门 |王芳", text(again, R.id.tv_more_user_profile_area) + "|" + text(again, R.id.tv_more_user_profile_instructor));
    }

    private static void photo(MyDetailInfoActivity d) throws Exception {
        // The click posts work, hence the idle before the picker intent is read. A 40x30 PNG in
        // the cache dir is returned as the picked file, and the wait ends when the current user's
        // face changes, the sign the upload finished.
        d.findViewById(R.id.my_photo_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(d).getNextStartedActivityForResult().intent;
        File png = new File(d.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String oldFace = App.getCurrentUser().getFace();
        shadowOf(d).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        TestSupport.waitFor("the upload", () -> !oldFace.equals(App.getCurrentUser().getFace()));
    }

    @Test
    public void aSelectedPhotoIsUploadedAndShownAndBackDropsOrClosesWithoutSaving() throws Exception {
        MyDetailInfoActivity d = detail(TestSupport.login("20160002", "654321"));
        assertFalse(rows(d).contains("所在地")); // 20160002 has no location
        photo(d);
        assertEquals(App.getCurrentUser().getFace(), UserBiz.detail().getUser().getFace());
        Bitmap shown = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_my_photo)).getDrawable()).getBitmap();
        assertEquals("30x30", shown.getWidth() + "x" + shown.getHeight()); // cut square
        d.onBackPressed(); // the photo is no pending change
        assertTrue(d.isFinishing());

        MyDetailInfoActivity e = detail(App.getCurrentUser());
        sign(e, "不保存");
        photo(e); // stored at once, the signature is not
        // The negative button discards: the server's mood is not the unsaved signature, and cache
        // and server agree on face and mood.
        back(e, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(e.isFinishing());
        assertNotEquals("不保存", UserBiz.detail().getUser().getMood());
        assertEquals(UserBiz.detail().getUser().getFace() + "|" + UserBiz.detail().getUser().getMood(),
                App.getCurrentUser().getFace() + "|" + App.getCurrentUser().getMood());
    }

    private static UserInfoActivity userInfo(String key, Object value) throws Exception {
        // Ints and strings go in through their own putExtra overloads, matching KEY_USER_ID with 1
        // or 2 and KEY_USER_CODE with "T001".
        Intent i = value instanceof Integer ? new Intent().putExtra(key, (int) value) : new Intent().putExtra(key, (String) value);
        UserInfoActivity u = start(UserInfoActivity.class, i);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the first pull-to-refresh
        TestSupport.waitFor("the detail", () -> text(u, R.id.tv_name).length() > 0);
        return u;
    }

    private static int icon(Activity a, int id) {
        // Gives the drawable resource the image was created from, compared with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anotherUsersPageShowsHimFollowsThroughTheIconAndListsHisPostsFollowedAndFollowers() throws Exception {
        TestSupport.login("T002", "teacher2");
        UserInfoActivity u = userInfo(UserInfoActivity.KEY_USER_CODE, "T001");
        assertEquals("李明|教书育人|5", text(u, R.id.tv_name) + "|" + text(u, R.id.tv_summary) + "|" + text(u, R.id.tv_weibo_count));
        assertEquals(R.drawable.male, icon(u, R.id.iv_sex));
        LinearLayout details = u.findViewById(R.id.ll_detail_info_container);

        assertEquals(R.drawable.icon_user_info_unfollow, icon(u, R.id.iv_follow_state));
        // Each tap toggles following; the waits watch the icon switch to followed and back.
        u.findViewById(R.id.iv_follow_state).performClick();
        TestSupport.waitFor("follow", () -> icon(u, R.id.iv_follow_state) == R.drawable.icon_user_info_has_followed);
        u.findViewById(R.id.iv_follow_state).performClick();
        TestSupport.waitFor("unfollow", () -> icon(u, R.id.iv_follow_state) == R.drawable.icon_user_info_unfollow);

        assertEquals(3, tap(u, details.getChildAt(0)).getIntExtra("key_int", 0)); // MyCloudFileActivity
        assertTrue(tap(u, u.findViewById(R.id.iv_avatar)).hasExtra("pics")); // ImageBrowserActivity
        assertEquals("T001", ((User) tap(u, u.findViewById(R.id.tv_header_right)).getSerializableExtra("user")).getCode());

        // Each pair is a row to tap and the header count it must match; every opened list has to
        // reach that count, e.g. 5 posts.
        int[][] counts = {{R.id.ll_weibo, R.id.tv_weibo_count}, {R.id.ll_followed, R.id.tv_followed_count},
                {R.id.ll_follower, R.id.tv_follower_count}};
        for (int[] c : counts) {
            Intent toList = tap(u, u.findViewById(c[0]));
            // The started screen's class is found from the intent's component name and built with
            // that intent.
            Activity list = start(Class.forName(toList.getComponent().getClassName()).asSubclass(Activity.class), toList);
            ListView lv = list.findViewById(R.id.lv_ui_list);
            TestSupport.waitFor("the list", () -> lv.getCount() == Integer.parseInt(text(u, c[1])));
            if (list instanceof UserWeiboActivity) {
                // The first row of the posts list is the newest post.
                TextView newest = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_ui_row_title);
                assertEquals("请各位同学按时提交实验报告", newest.getText().toString());
            }
        }
        // User 2 has no followers, so the list stays empty with 共0个粉丝.
        Activity none = start(FollowerActivity.class, new Intent().putExtra("user", UserBiz.detail(2).getUser()));
        TestSupport.waitFor("the empty list", () -> text(none, R.id.tv_ui_empty).equals("共0个粉丝"));
    }

    @Test
    public void aStudentsHeaderAsksForPermissionAndTheOwnPageHasNoFollowOrLetter() throws Exception {
        TestSupport.login("20160002", "654321");
        UserInfoActivity other = userInfo(UserInfoActivity.KEY_USER_ID, 1);
        // The toast is reset first so an older toast cannot satisfy the refusal wait.
        ShadowToast.reset();
        other.findViewById(R.id.ll_header).performClick();
        TestSupport.waitFor("the refusal", () -> "没有权限查看该用户资料".equals(ShadowToast.getTextOfLatestToast()));

        UserInfoActivity own = userInfo(UserInfoActivity.KEY_USER_ID, 2);
        assertEquals("这个人很懒，什么都没写", text(own, R.id.tv_summary));
        // On the user's own page the header button is INVISIBLE.
        assertEquals(View.INVISIBLE, own.findViewById(R.id.tv_header_right).getVisibility());

        TestSupport.login("T001", "teacher1"); // the instructor of 20160001
        UserInfoActivity allowed = userInfo(UserInfoActivity.KEY_USER_ID, 1);
        tap(allowed, allowed.findViewById(R.id.ll_header));
        Intent[] web = new Intent[1];
        // The web page intent comes after the tap returns, so it is polled; its url ends with the
        // detail path for 20160001.
        TestSupport.waitFor("the detail page", () -> (web[0] = shadowOf(allowed).getNextStartedActivity()) != null);
        assertTrue(web[0].getStringExtra("url").endsWith("/UserExtend/Index/index/otherCode/20160001"));
    }
}
