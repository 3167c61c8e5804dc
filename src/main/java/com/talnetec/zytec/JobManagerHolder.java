package com.talnetec.zytec;

import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

/**
 * The job queues of the app, one per kind of work, each built on first use. A queue runs as soon
 * as it is built.
 */
public class JobManagerHolder {

	private static final JobManagerHolder instance = new JobManagerHolder();

	private JobManager publishServingMessageJobManager;

	private JobManager processPushedPersonalLetterJobManager;

	private JobManager processPushedServingMsgJobManager;

	/** Polling has its own queue, because its job never returns. */
	private JobManager messagePollingJobManager;

	private JobManagerHolder() {
	}

	public static JobManagerHolder getInstance() {
		return instance;
	}

	private static JobManager create(String id) {
		return new JobManager(App.getAppContext(),
				new Configuration.Builder(App.getAppContext()).id(id).build());
	}

	public synchronized JobManager getPublishServingMessageJobManager() {
		if (publishServingMessageJobManager == null) {
			publishServingMessageJobManager = create("publish_serving_message");
		}
		return publishServingMessageJobManager;
	}

	public synchronized JobManager getProcessPushedPersonalLetterJobManager() {
		if (processPushedPersonalLetterJobManager == null) {
			processPushedPersonalLetterJobManager = create("process_pushed_personal_letter");
		}
		return processPushedPersonalLetterJobManager;
	}

	public synchronized JobManager getProcessPushedServingMsgJobManager() {
		if (processPushedServingMsgJobManager == null) {
			processPushedServingMsgJobManager = create("process_pushed_serving_msg");
		}
		return processPushedServingMsgJobManager;
	}

	public synchronized JobManager getMessagePollingJobManager() {
		if (messagePollingJobManager == null) {
			messagePollingJobManager = create("message_polling");
		}
		return messagePollingJobManager;
	}
}
