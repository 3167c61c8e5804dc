package com.talnetec.zytec.ui.teaching.event;

import com.talnetec.zytec.im.model.IMRelatedActivityStatus;

/**
 * Carries the open/foreground state of an IM screen to IMService.
 */
public class UpdateIMRelatedActivityStatusEvent {
	/**
	 * Posted on resume, pause and destroy of an IM screen such as the course chat.
	 */
	private IMRelatedActivityStatus status;

	public UpdateIMRelatedActivityStatusEvent(IMRelatedActivityStatus status) {
		this.status = status;
	}

	public IMRelatedActivityStatus getStatus() {
		return status;
	}
}
