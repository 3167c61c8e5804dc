/*
 * Hosts the tabbed main screen after login; it sends the user to the welcome screen when the login
 * flag is unset, and otherwise builds the tabs, starts the IM service and polling, and checks for
 * a new version. A shake opens the pay-code screen, going through the unlock screen first when a
 * gesture password is on and its stored time is zero or older than five minutes. The shake
 * listener is registered in onResume and removed in onPause, and both steps happen only while the
 * global shake option is on. Notification intent actions pick the tab, exiting takes two back
 * presses within two seconds, and event-bus handlers refresh tabs, show toasts, or stop the IM
 * service on forced close or logout.
 */
package com.talnetec.zytec.ui;

import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;

import cn.zytec.android.utils.version.util.LatestVersionHelper;

import com.talnetec.zytec.App;
import com.talnetec.zytec.JobManagerHolder;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.BaseBiz;
import com.talnetec.zytec.event.OnPostLogoutEvent;
import com.talnetec.zytec.im.service.IMService;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.UserDao;
import com.talnetec.zytec.service.version.ForcibleCloseAppEvent;
import com.talnetec.zytec.ui.contacts.ContactFragment;
import com.talnetec.zytec.ui.home.event.ToastEvent;
import com.talnetec.zytec.ui.main.BaseMainTabFragment;
import com.talnetec.zytec.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.zytec.ui.main.manager.MainTabManager;
import com.talnetec.zytec.ui.main.model.MainTabItemTag;
import com.talnetec.zytec.ui.my.wallet.PayCodeActivity;
import com.talnetec.zytec.ui.my.wallet.UnlockActivity;
import com.talnetec.zytec.util.ShakeHelper;
import com.talnetec.zytec.util.poll.PollHelper;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面窗口
 */
public class MainActivity extends BaseActivity {

    /**
     * 主界面窗口是否存活
     */
    public static boolean isAlive = false;
    private ShakeHelper shakeHelper;
    private MainTabManager tabManager;
    /**
     * Time of the last back press that showed the exit hint; 0 means no press yet.
     */
    long lastBackKeyDownTime = 0;

    ShakeHelper.OnShakeLinstener onShakeListener = new ShakeHelper.OnShakeLinstener() {

        @Override
        public void onShake() {
            // 手势密码已打开，进行手势密码缓存是否过期的判断

            if (AppLocalCache.isGestureInput()) {
                long timeOutFlag = AppLocalCache.getGesturePasswordTimeOut();
                long currentFlag = System.currentTimeMillis();
                Intent intent = null;

                // 300000 ms is five minutes. A time set 4 minutes ago gives 240000 and opens the
                // pay code directly, while 6 minutes gives 360000 and goes through unlock first.
                if (timeOutFlag == 0 || currentFlag - timeOutFlag > 300000) {
                    // 手势密码无效，先解锁
                    intent = new Intent(MainActivity.this, UnlockActivity.class);
                    intent.putExtra("next_action", 2);
                } else {
                    intent = new Intent(MainActivity.this, PayCodeActivity.class);
                }

                startActivity(intent);
            } else {

                Intent intent = new Intent(MainActivity.this, PayCodeActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is checked before setContentView so a logged-out user never sees the main layout.
        // The early return leaves shakeHelper and tabManager null.
        if (!AppLocalCache.isLogin()) {
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }

        shakeHelper = new ShakeHelper(this);
        shakeHelper.setOnShakeListener(onShakeListener);

        // 检查新版本
        LatestVersionHelper.checkNewVersion(this, true);

        setContentView(R.layout.activity_main);

        //构建底部菜单，包含tabs和fragment
        tabManager = new MainTabManager(this);
        // The tabs must be set up before init, because init switches between them.
        tabManager.setupTabs();

        // 初始化各种数据
        init();

        // 启动IM服务
        startService(new Intent(MainActivity.this, IMService.class));

        // 启动轮询
        PollHelper.getInstance().startPoll();
    }

    private void init() {

        initScreenSize();

        // Switching to MESSAGE and then to APP leaves APP as the visible tab.
        tabManager.switchTab(MainTabItemTag.MESSAGE);
        tabManager.switchTab(MainTabItemTag.APP);

        // The launch intent goes through the same action handling that onNewIntent uses for later
        // intents.
        processIntentAction(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        App.Logger.e("MainAct", "onNewIntent");
        processIntentAction(intent);
        super.onNewIntent(intent);
    }

    /**
     * A null intent or action is ignored. The message-notification action selects MESSAGE, the
     * system-notification action selects PROFILE, and any other action leaves the current tab.
     */
    private void processIntentAction(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if (action == null) {
            return;
        }

        if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_MESSAGE_NOTIFICATION)) {
            tabManager.switchTab(MainTabItemTag.MESSAGE);
        } else if (action.equals(ExtraConfig.BaseReceiverAction.ACTION_COME_FROM_SYSTEM_NOTIFICATION)) {
            tabManager.switchTab(MainTabItemTag.PROFILE);
        }
    }

    @Override
    protected void onResume() {
        isAlive = true;
        super.onResume();

        App.Logger.e("HomeFragment", "OnResume");

        // Clears the current app id each time the main screen comes back to the front.
        BaseBiz.CURRENT_APP_ID = null;

        if (AppLocalCache.isGlobalShakeOpen()) {
            shakeHelper.register();
        }
    }

    private void initScreenSize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();

        // Display.getSize exists only from HONEYCOMB_MR2, so older devices fall back to the width
        // and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // instead of display.getWidth() and display.getHeight()
            Point size = new Point();
            display.getSize(size);

            App.setScreenWidth(size.x);
            App.setScreenHeight(size.y);
        } else {
            App.setScreenWidth(display.getWidth());
            App.setScreenHeight(display.getHeight());
        }
    }

    @Override
    public void onBackPressed() {
        // ContactFragment handles back itself; every other tab uses the double-press exit in
        // doBack.
        BaseMainTabFragment currentFragment = tabManager.getCurrentFragment();
        //通讯录界面的后退事件特殊处理
        if (currentFragment != null && currentFragment instanceof ContactFragment) {
            ((ContactFragment) currentFragment).doBack();
        } else {
            doBack();
        }
    }

    public void doBack() {
        // A press more than 2000 ms after the last hint shows the hint again and restarts the
        // window, while a press within 2000 ms finishes the screen. For example, presses at t=0
        // and t=1500 exit, but presses at t=0 and t=2500 only show the hint twice.
        if ((System.currentTimeMillis() - lastBackKeyDownTime) > 2000) {
            App.Logger.t(this, R.string.click_again_to_exit);
            lastBackKeyDownTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the message polling job manager when the main screen is destroyed.
        JobManagerHolder.getInstance().getMessagePollingJobManager().stop();
        App.Logger.e("MainAct", "MainAct onDestroy");
        isAlive = false;
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        // 注销摇一摇监听
        if (AppLocalCache.isGlobalShakeOpen()) {
            // Uses the same flag check as the registration in onResume.
            shakeHelper.unregister();
        }
        super.onPause();
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateOneMainTabViewEvent(UpdateOneMainTabViewEvent event) {
        // tabManager is null when onCreate returned early for a logged-out user, so tab updates
        // are dropped then.
        if (tabManager == null) {
            return;
        }
        tabManager.updateOneTabView(event.getTag());
    }

    /**
     * 被后台强制下线
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onForcibleCloseAppEvent(ForcibleCloseAppEvent event) {
        // Stops the IM service before finishing, so it does not keep running after a forced
        // logout.
        stopService(new Intent(MainActivity.this, IMService.class));
        // 退出程序
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event) {
        // A null text means the event carries a string resource instead of a message.
        if (event.getMessage() == null) {
            App.Logger.t(this, event.getMessageRes());
        } else {
            App.Logger.t(this, event.getMessage());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostLogoutEvent(OnPostLogoutEvent event) {
        // 取消IMService
        stopService(new Intent(MainActivity.this, IMService.class));
        // 清除IM类型为用户的数据
        UserDao.getInstance().clearUser();
        // 更新bugly的用户信息
        CrashReport.setUserId("user has logout!");
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing activities, this one included, so
        // the login screen is left as the only one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
