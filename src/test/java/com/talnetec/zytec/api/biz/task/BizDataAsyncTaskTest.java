/*
 * Checks which EventBus event BizDataAsyncTask's default failure handling posts, chosen by the
 * failure message. The auth-expired and auth-failure strings post a logout event, the
 * device-mismatch string posts a device-check event, and any other text posts neither. The test
 * registers itself as subscriber, its handlers record event names, and failWith joins them after
 * each run.
 */
package com.talnetec.zytec.api.biz.task;

import static org.junit.Assert.assertEquals;

import cn.zytec.exceptions.BizFailure;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.event.OnPostLogoutEvent;
import com.talnetec.zytec.event.VerifyDeviceEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BizDataAsyncTaskTest {

    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onLogout(OnPostLogoutEvent event) {
        posted.add("logout");
    }

    @Subscribe
    public void onVerifyDevice(VerifyDeviceEvent event) {
        posted.add("verify device");
    }

    /** Runs a task that fails with the message and returns the events it posted. */
    private String failWith(String message) throws Exception {
        posted.clear();
        // A one-element array lets the anonymous task set a flag that the waitFor lambda can read,
        // because captured locals must be effectively final.
        final boolean[] done = {false};
        new BizDataAsyncTask<Void>() {
            @Override
            protected Void doExecute() throws BizFailure {
                throw new BizFailure(message);
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
            }

            @Override
            protected void onExecuteFailure(BizFailure failure) {
                // Calling super keeps the handling under test. done is set only after super
                // returns, so the events are already in posted when waitFor sees it.
                super.onExecuteFailure(failure);
                done[0] = true;
            }
        }.execute();
        TestSupport.waitFor("failure", () -> done[0]);
        return String.join(",", posted);
    }

    @Test
    public void theFailureTextDecidesLogoutOrDeviceCheck() throws Exception {
        // One registration covers all four runs. The finally block unregisters so the default bus
        // keeps no test instance after a failure.
        EventBus.getDefault().register(this);
        try {
            assertEquals("logout", failWith(App.getAppContext().getString(R.string.auth_expire)));
            assertEquals("logout", failWith(App.getAppContext().getString(R.string.auth_failure)));
            assertEquals("verify device", failWith(App.getAppContext().getString(R.string.msg_device_not_match)));
            assertEquals("", failWith("用户名或密码错误"));
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
