package com.talnetec.zytec.im.job;

import com.talnetec.zytec.global.BaseJob;

/**
 * Common state of the jobs that handle one pushed IM message: its type and whether the
 * notification and its sound are allowed.
 */
public abstract class BaseProcessPushedMsgJob extends BaseJob {

	private static final long serialVersionUID = 1L;

	protected String type;
	protected boolean notificationEnable;
	protected boolean soundEnable;

	public BaseProcessPushedMsgJob(String group, String type, boolean notificationEnable, boolean soundEnable) {
		super(group);
		this.type = type;
		this.notificationEnable = notificationEnable;
		this.soundEnable = soundEnable;
	}
}
