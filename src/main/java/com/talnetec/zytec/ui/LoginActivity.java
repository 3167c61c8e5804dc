/*
 * Collects an account and password, checks them locally, then in a background task exchanges them
 * for an OAuth2 token and fetches the user's profile with that token. On success the auth data is
 * cached, crash-report user fields, the password and the login flag are stored, WebView cookies
 * are cleared, and the main screen opens unless the disclaimer check says one is needed. Other
 * links open web pages or the register screen. The account field is refilled from a reused
 * intent's User extra, from a registration result under request code 33, or from a password-change
 * event. A device-verification event opens a web page built from the typed account and the
 * installation id.
 */
package com.talnetec.zytec.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zytec.android.utils.Installation;
import cn.zytec.android.utils.SoftInputUtil;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.AppConfig;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.Oauth2Biz;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.event.OnPostModifyPasswordEvent;
import com.talnetec.zytec.event.VerifyDeviceEvent;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.model.Auth;
import com.talnetec.zytec.model.Token;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.init.RegisterActivity;
import com.talnetec.zytec.util.CommonOperation;
import com.talnetec.zytec.util.ui.WebActivity;
import com.talnetec.zytec.util.ui.WebAppActivity;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

    /**
     * Set once in init and then read by onClick, login and the event handlers, so init must run
     * before any of them.
     */
    private EditText edtAccount;
    private EditText edtPassword;
    /**
     * These two act as a toggle for the login mode: onClick keeps exactly one selected and swaps
     * the account hint to match.
     */
    private TextView tvLoginOne, tvLoginTwo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Records the soft-keyboard height on every layout pass so other screens can read it from
        // AppLocalCache; a zero reading, taken while the keyboard is hidden, is skipped so the
        // last real height is kept.
        measureKeyboardheight();
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, a serialized User extra fills in both fields; with no such
        // extra, whatever was typed stays.
        if (intent != null) {
            User user = (User) intent.getSerializableExtra("user");
            if (user != null) {
                edtAccount.setText(user.getCode());
                edtPassword.setText(user.getPassword());
            }
        }
    }

    private void measureKeyboardheight() {
        FrameLayout flRootView = (FrameLayout) findViewById(R.id.fl_root);
        flRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int keyboardHeight = SoftInputUtil.measureSoftKeyboard(LoginActivity.this);
                        if (keyboardHeight != 0) {
                            AppLocalCache.saveLastKeyboardHeight(keyboardHeight);
                        }
                    }
                });
    }

    private void init() {
        ImageView ivIcon = (ImageView) findViewById(R.id.iv_icon_login);
        ivIcon.setImageResource(R.drawable.icon);

        edtAccount = (EditText) findViewById(R.id.edt_account);
        edtPassword = (EditText) findViewById(R.id.edt_password);

        tvLoginOne = (TextView) findViewById(R.id.tv_login_one);
        tvLoginTwo = (TextView) findViewById(R.id.tv_login_two);
        // The first mode starts selected, which matches the default account hint.
        tvLoginOne.setSelected(true);

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

        // 立即注册
        TextView tvRegist = (TextView) findViewById(R.id.tv_regist);
        tvRegist.setOnClickListener(this);

        // 忘记密码
        TextView tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        tvForgetPassword.setOnClickListener(this);

        tvLoginOne.setOnClickListener(this);
        tvLoginTwo.setOnClickListener(this);

        // 校友注册
        findViewById(R.id.tv_xiaoyou).setOnClickListener(this);
        // 新生注册
        findViewById(R.id.tv_freshman_register).setOnClickListener(this);
        // 使用帮助
        findViewById(R.id.tv_help).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Intent intent;

        int id = v.getId();
        switch (id) {
            case R.id.btn_login: // 登录
                login();
                break;
            case R.id.tv_forget_password: // 忘记密码
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", AppConfig.SERVER_ROOT_URL + "home/ForgotPwd/verificationTel");
                intent.putExtra("title", "忘记密码");
                startActivity(intent);
                break;
            case R.id.tv_regist: // 注册
                intent = new Intent(this, RegisterActivity.class);
                // Only non-empty values are passed on, so the register screen gets no extra for a
                // blank field.
                if (!StringUtil.isEmpty(edtAccount.getText().toString())) {
                    intent.putExtra("account", edtAccount.getText().toString());
                }
                if (!StringUtil.isEmpty(edtPassword.getText().toString())) {
                    intent.putExtra("password", edtPassword.getText().toString());
                }
                startActivity(intent);
                break;
            case R.id.tv_freshman_register: // 新生注册
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", AppConfig.SERVER_HOST + "immu_apps/index.php/YingXin/StudentRegister/yxStart");
                intent.putExtra("title", getString(R.string.freshman_register));
                // Request code 33 is matched in onActivityResult, which fills in the account that
                // the registration page returns.
                startActivityForResult(intent, 33);
                break;
            case R.id.tv_help: // 使用帮助
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", AppConfig.SERVER_HOST + "immu_apps/index.php/YingXin/info/userGuide");
                intent.putExtra("title", getString(R.string.help));
                startActivity(intent);
                break;
            case R.id.tv_xiaoyou: // 校友注册
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", AppConfig.SERVER_ROOT_URL + "index/index.php/Alumnae/register");
                intent.putExtra("title", getString(R.string.xiaoyouzhuche));
                // This uses the same request code 33, so both registration pages return their
                // account through the same onActivityResult branch.
                startActivityForResult(intent, 33);
                break;
            case R.id.tv_login_one: // 第一种登录方式
                // Tapping the mode that is already selected returns early and leaves the hint
                // unchanged.
                if (tvLoginOne.isSelected()) {
                    return;
                }
                tvLoginOne.setSelected(true);
                tvLoginTwo.setSelected(false);
                edtAccount.setHint(R.string.login_hint_account);
                break;
            case R.id.tv_login_two: // 第二种登录方式
                if (tvLoginTwo.isSelected()) {
                    return;
                }
                tvLoginOne.setSelected(false);
                tvLoginTwo.setSelected(true);
                edtAccount.setHint(R.string.login_hint_account_1);

                break;
            default:
                break;
        }
    }

    /**
     * Checks the trimmed input in order: empty account, then empty password, then a password
     * shorter than 6 characters. The first failure shows a toast, focuses that field and stops, so
     * "12345" is rejected while "123456" goes on to doLogin.
     */
    private void login() {
        String account = edtAccount.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        if (StringUtil.isEmpty(account)) {
            App.Logger.t(App.getAppContext(), R.string.msg_account_empty);
            edtAccount.requestFocus();
            return;
        }

        if (StringUtil.isEmpty(password)) {
            App.Logger.t(App.getAppContext(), R.string.msg_password_empty);
            edtPassword.requestFocus();
            return;
        }
        if (password.length() < 6) {
            App.Logger.t(App.getAppContext(), R.string.msg_password_less_than_six);
            edtPassword.requestFocus();
            return;
        }

        SoftInputUtil.hideSoftKeyboard(edtAccount);
        doLogin(account, password);
    }

    /**
     * Held so that onDestroy can cancel a login that is still running.
     */
    private BizDataAsyncTask<Auth> loginTask;

    private void doLogin(final String account, final String password) {

        // The two calls in doExecute must run in this order, because the profile request needs the
        // access token from the first call; a ZYException or BizFailure from either one ends the
        // task before onExecuteSucceeded.
        loginTask = new BizDataAsyncTask<Auth>(getSimpleLoadingView()) {

            @Override
            protected Auth doExecute() throws ZYException, BizFailure {

                Token token = Oauth2Biz.accessToken(new User(account, password)); // 获取OAuth2 token
                User user = UserBiz.getUserInfo(token.getAccessToken()); // 获取当前已经登录用户信息
                return new Auth(token.getAccessToken(), user);
            }

            @Override
            protected void onExecuteSucceeded(Auth result) {
                // Passing true tells App.cacheAuthInfo that this is a fresh login.
                cacheAuthInfo(result, true);
                // 更新bugly的用户信息
                CrashReport.setUserId(result.getUser().getCode());
                CrashReport.putUserData(App.getAppContext(), "username", result.getUser().getUserName());
                // 记住最近登录的密码
                AppLocalCache.savePassword(password);
                // 标记为已登录
                AppLocalCache.setLogin();
                // 清空WebView的Cookie
                clearWebViewCache();

                // 检查是否需要展示免责声明
                if(!CommonOperation.checkNeedDisclaimer(result.getUser(), LoginActivity.this)){
                    // 不需要则直接进主界面
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // This runs only when checkNeedDisclaimer returns false; otherwise this screen
                    // is left open.
                    finish();
                }

            }
        };
        loginTask.execute();

    }

    @SuppressLint("NewApi")
    public void clearWebViewCache(){
        // CookieSyncManager.createInstance must exist before CookieManager is used on older
        // platform versions; removing all cookies keeps web pages from reusing an earlier session.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * 缓存登录信息
     */
    private void cacheAuthInfo(Auth auth, boolean isNewLogin) {
        App.cacheAuthInfo(auth, isNewLogin);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginTask != null) {
            // Stops a login still in progress when the screen is destroyed.
            loginTask.cancel(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 33 with RESULT_OK is handled, and the returned account is read from
        // the "key_string" extra.
        if (requestCode == 33 && resultCode == RESULT_OK) {
            // 成功注册返回的账号
            String account = data.getStringExtra("key_string");
            edtAccount.setText(account);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyPasswordEvent(OnPostModifyPasswordEvent event) {
        // Puts in the account from a completed password change and moves focus to the password
        // field so the user can type it again.
        edtAccount.setText(event.getAccount());
        edtPassword.requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerifyDeviceEvent(VerifyDeviceEvent event) {
        App.Logger.e("------------------------", "onVerifyDeviceEvent");
        // 打开网页验证设备
        Intent intent = new Intent(this, WebAppActivity.class);
        // The account is read from the field when the event arrives and is trimmed, then sent with
        // the device installation id as the code and device_id query parameters.
        intent.putExtra("url", AppConfig.VERIFY_DEVICE_INFO_URL + "?code=" + edtAccount.getText().toString().trim() + "&device_id="
                + Installation.id(App.getAppContext()));
        startActivity(intent);
    }

    @Override
    protected boolean needRegisterEventBus() {
        // Returning true opts this activity into event-bus registration, which the @Subscribe
        // handlers above rely on.
        return true;
    }
}
