/*
 * Drives the login screen under Robolectric: each test builds a fresh LoginActivity after
 * TestSupport.server(), types into the account and password fields, clicks a button, and then
 * checks three things. These are the toast shown, the activity started, and what a login left in
 * AppLocalCache, UserDao and App's current user. Most tests go through tapLogin, which clears the
 * toast record, clicks, waits for either outcome and takes the started intent. The registration
 * test also builds RegisterActivity on its own and feeds the intent it starts back into the
 * running login screen with newIntent. The expected names, codes and messages match what the
 * accounts used here are answered with, for example 20160001/123456 as 张三 with a full profile.
 */
package com.talnetec.zytec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.zytec.android.utils.Installation;

import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.event.OnPostModifyPasswordEvent;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.UserDao;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.init.RegisterActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Kept so that tearDown pauses, stops and destroys the same activity that setUp built.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        // setup() takes the activity through create, start and resume to visible, so its views can
        // be found and clicked right away.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that left the screen finishing after a successful
        // login.
        controller.pause().stop().destroy();
    }

    /** Types account and password, taps login and waits for a toast or the next screen. */
    private Intent tapLogin(String account, String password) throws Exception {
        ((EditText) login.findViewById(R.id.edt_account)).setText(account);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        // Without this reset, a toast left over from an earlier case in the same test would end
        // the wait below at once.
        ShadowToast.reset();
        login.findViewById(R.id.btn_login).performClick();
        // peekNextStartedActivity only looks, so the intent is still queued for
        // getNextStartedActivity on the next line.
        TestSupport.waitFor("login answer", () -> ShadowToast.getLatestToast() != null
                || shadowOf(login).peekNextStartedActivity() != null);
        // Null when only a toast came; the bad-input test relies on this to show that no screen
        // was opened.
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Clicks a link and flattens the started intent to "shortClassName url title", e.g.
     * ".util.ui.WebActivity " + host + "home/ForgotPwd/verificationTel 忘记密码", so each link is
     * checked with one assertEquals; the short class name drops the app's package prefix.
     */
    private String open(int viewId) {
        login.findViewById(viewId).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("url") + " " + intent.getStringExtra("title");
    }

    @Test
    public void loginCachesTheUserAndOpensTheMainScreen() throws Exception {
        // An account with a complete profile, so a login goes straight to the main screen.
        Intent next = tapLogin("20160001", "123456");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(AppLocalCache.isLogin());
        assertEquals("123456", AppLocalCache.getPassword());
        User cached = UserDao.getInstance().getLoginedUser();
        assertEquals("张三", cached.getUserName());
        assertEquals("张三", App.getCurrentUser().getUserName());
        // the server lists the organizations 2, 1; the official one (1) comes first
        assertEquals(AppConfig.OFFICIAL_ORG_ID, App.getCurrentUser().getOrganizations().get(0).getId());
        assertEquals(2, App.getCurrentUser().getOrganizations().get(1).getId());
        // the cached token answers for the user
        assertEquals("20160001", UserBiz.detail().getUser().getCode());
    }

    @Test
    public void loginWithAnEmptyProfileOpensTheFillInScreen() throws Exception {
        // The same flow as above, but this account's profile is empty, so the login routes to the
        // fill-in screen instead of MainActivity.
        assertEquals(FillInPersonalProfileActivity.class.getName(),
                tapLogin("20160002", "654321").getComponent().getClassName());
    }

    @Test
    public void badInputKeepsTheLoginScreen() throws Exception {
        // Each row is account, password and expected toast: an empty account, an empty password, a
        // five-character password under the six-character minimum, and 20160001 with the password
        // that belongs to 20160002.
        String[][] cases = {{"", "123456", "请输入账号"}, {"20160001", "", "请输入密码"},
                {"20160001", "12345", "密码不能少于6位"}, {"20160001", "654321", "用户名或密码错误"}};
        for (String[] c : cases) {
            // Null means that no activity was started and only the toast answered.
            assertNull(tapLogin(c[0], c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // After all four refusals the screen is still open and nothing is cached as logged in.
        assertFalse(login.isFinishing());
        assertFalse(AppLocalCache.isLogin());
    }

    @Test
    public void thePhoneNumberLogsInToo() throws Exception {
        // tv_login_two switches the form to phone login (its hint becomes 请输入手机号, as
        // linksOpenTheirPages checks); the phone number then signs in the teacher T001.
        login.findViewById(R.id.tv_login_two).performClick();
        assertEquals(MainActivity.class.getName(), tapLogin("13900000003", "teacher1").getComponent().getClassName());
        assertEquals("T001", App.getCurrentUser().getCode());
    }

    /**
     * Builds RegisterActivity the way the login screen opens it, with account and password extras,
     * then submits the form. It waits until the screen either toasts or finishes, and a finished
     * screen means the account was made.
     */
    private static RegisterActivity register(String account, String password) throws Exception {
        Intent open = new Intent().putExtra("account", account).putExtra("password", password);
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        ShadowToast.reset();
        r.findViewById(R.id.btn_form_submit).performClick();
        TestSupport.waitFor("register answer", () -> ShadowToast.getLatestToast() != null || r.isFinishing());
        return r;
    }

    @Test
    public void registerMakesAnAccountThatLogsInWithAnEmptyProfile() throws Exception {
        // The intent that RegisterActivity starts on success goes to the running login screen
        // through newIntent, and the login uses whatever the fields now hold; this checks both the
        // prefill and the new account together.
        controller.newIntent(shadowOf(register("20169100", "secret9")).getNextStartedActivity());
        EditText account = login.findViewById(R.id.edt_account), password = login.findViewById(R.id.edt_password);
        assertEquals(FillInPersonalProfileActivity.class.getName(), tapLogin(account.getText().toString(),
                password.getText().toString()).getComponent().getClassName());

        // Registering the same account again and submitting an empty form are each refused with a
        // toast, and RegisterActivity stays open.
        String[][] refused = {{"20169100", "other1", "该账号已注册"}, {"", "", "账号和密码不能为空"}};
        for (String[] c : refused) {
            assertFalse(register(c[0], c[1]).isFinishing());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void anUnboundDeviceOpensTheDeviceCheck() throws Exception {
        Intent next = tapLogin("20160003", "abcdef");

        assertEquals("com.talnetec.zytec.util.ui.WebAppActivity", next.getComponent().getClassName());
        // The check page gets the account code and this install's device id as query parameters;
        // no login is cached for the account.
        assertEquals(AppConfig.VERIFY_DEVICE_INFO_URL + "?code=20160003&device_id=" + Installation.id(login),
                next.getStringExtra("url"));
        assertFalse(AppLocalCache.isLogin());
    }

    @Test
    public void linksOpenTheirPages() {
        EditText account = login.findViewById(R.id.edt_account);
        login.findViewById(R.id.tv_login_two).performClick();
        // The two login-mode links swap the account hint between phone number and student/staff
        // number.
        assertEquals("请输入手机号", account.getHint().toString());
        login.findViewById(R.id.tv_login_one).performClick();
        assertEquals("请输入学号/工号", account.getHint().toString());

        String host = AppConfig.SERVER_HOST;
        assertEquals(".util.ui.WebActivity " + host + "home/ForgotPwd/verificationTel 忘记密码", open(R.id.tv_forget_password));
        assertEquals(".util.ui.WebActivity " + host + "index/index.php/Alumnae/register 校友注册", open(R.id.tv_xiaoyou));
        assertEquals(".util.ui.WebActivity " + host + "immu_apps/index.php/YingXin/StudentRegister/yxStart 新生注册",
                open(R.id.tv_freshman_register));
        assertEquals(".util.ui.WebActivity " + host + "immu_apps/index.php/YingXin/info/userGuide 使用帮助", open(R.id.tv_help));

        // Fields typed before tapping 注册 are carried into RegisterActivity as the account and
        // password extras.
        account.setText("20169999");
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.tv_regist).performClick();
        Intent register = shadowOf(login).getNextStartedActivity();
        assertEquals("com.talnetec.zytec.ui.init.RegisterActivity", register.getComponent().getClassName());
        assertEquals("20169999", register.getStringExtra("account"));
        assertEquals("secret1", register.getStringExtra("password"));
    }

    @Test
    public void registrationOrAPasswordChangeFillsTheAccount() {
        EditText account = login.findViewById(R.id.edt_account);
        // The freshman link is opened for a result; handing back RESULT_OK with key_string through
        // receiveResult fills the account field.
        login.findViewById(R.id.tv_freshman_register).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(web, Activity.RESULT_OK, new Intent().putExtra("key_string", "20169001"));
        assertEquals("20169001", account.getText().toString());

        controller.newIntent(new Intent().putExtra("user", new User("20169002", "secret2"))); // back from register
        assertEquals("20169002", account.getText().toString());
        assertEquals("secret2", ((EditText) login.findViewById(R.id.edt_password)).getText().toString());

        // The activity is registered on the default EventBus while it runs, so a posted password
        // change puts its account into the field.
        EventBus.getDefault().post(new OnPostModifyPasswordEvent("20160002"));
        assertEquals("20160002", account.getText().toString());
    }
}
