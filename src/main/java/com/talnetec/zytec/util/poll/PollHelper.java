package com.talnetec.zytec.util.poll;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.JobStatus;
import com.talnetec.zytec.JobManagerHolder;
import com.talnetec.zytec.job.MessagePollingJob;
import com.talnetec.zytec.model.NewMessageCount;
import com.talnetec.zytec.ui.main.UpdateOneMainTabViewEvent;
import com.talnetec.zytec.ui.main.model.MainTabItemTag;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs the polling for new messages and keeps its latest result.
 */
public class PollHelper {

	private static final PollHelper instance = new PollHelper();

	private long pollingJobId;

	private NewMessageCount newMessageCount;

	private PollHelper() {
	}

	public static PollHelper getInstance() {
		return instance;
	}

	/**
	 * Resumes the polling queue and adds the polling job unless one is already queued or running.
	 */
	public synchronized void startPoll() {
		JobManager jobManager = JobManagerHolder.getInstance().getMessagePollingJobManager();
		jobManager.start();
		// UNKNOWN means no job with this id is queued or running, so a new one is added. The lock
		// stops two callers from adding two.
		if (jobManager.getJobStatus(pollingJobId, false) == JobStatus.UNKNOWN) {
			pollingJobId = jobManager.addJob(new MessagePollingJob());
		}
	}

	/**
	 * Keeps the latest counts and has the tab showing new weibo redrawn.
	 */
	public void update(NewMessageCount count) {
		// Only the assignment is locked. The event is posted outside the lock, so subscribers on
		// other threads can read the count without waiting.
		synchronized (this) {
			newMessageCount = count;
		}
		EventBus.getDefault().post(new UpdateOneMainTabViewEvent(MainTabItemTag.APP));
	}

	/**
	 * @return the latest counts, null before the first poll
	 */
	public synchronized NewMessageCount getNewMessageCount() {
		return newMessageCount;
	}
}
