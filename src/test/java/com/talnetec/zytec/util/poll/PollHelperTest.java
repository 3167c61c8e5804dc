package com.talnetec.zytec.util.poll;

import static org.junit.Assert.assertEquals;

import com.talnetec.zytec.TestSupport;
import com.talnetec.zytec.job.MessagePollingJob;
import com.talnetec.zytec.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.zytec.ui.main.model.MainTabItemTag;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PollHelperTest {

    private final List<MainTabItemTag> redrawn = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onRedraw(UpdateOneMainTabViewEvent event) {
        redrawn.add(event.getTag());
    }

    /** One round of the polling job (MainActivity starts it through PollHelper; it waits 120 s between rounds). */
    @Test
    public void pollingCountsNewWeiboOfTheUsersOrganizations() throws Exception {
        TestSupport.login("20160001", "123456"); // organizations 1 and 2, no weibo stored here yet
        EventBus.getDefault().register(this);
        Thread poller = new Thread(() -> {
            try {
                new MessagePollingJob().onRun();
            } catch (Throwable ended) {
                // interrupted in its wait
            }
        });
        poller.start();
        try {
            TestSupport.waitFor("a poll", () -> !redrawn.isEmpty());
        } finally {
            poller.interrupt();
            EventBus.getDefault().unregister(this);
        }
        assertEquals(MainTabItemTag.APP, redrawn.get(0));
        assertEquals(10, PollHelper.getInstance().getNewMessageCount().getTotalCount());
    }
}
