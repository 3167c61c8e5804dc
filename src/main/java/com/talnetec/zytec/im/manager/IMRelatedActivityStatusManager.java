/*
 * Keeps one shared set of six activity status objects, one per IMRelatedActivity value, so other
 * code can ask whether a given activity is open, in the foreground, and which group it shows.
 * Callers either read a held object through its getter or push a new snapshot through update,
 * which copies its fields into the held object of the same kind. reset drops the shared instance,
 * so the next getInstance call builds six fresh, closed statuses.
 */
package com.talnetec.zytec.im.manager;

import com.talnetec.zytec.im.model.IMRelatedActivityStatus;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus.IMRelatedActivity;

public class IMRelatedActivityStatusManager {
	/**
	 * Created on the first getInstance call and set back to null by reset.
	 */
	private static IMRelatedActivityStatusManager instance;

	private IMRelatedActivityStatus tcourseStatus;
	private IMRelatedActivityStatus personalLetterStatus;
	private IMRelatedActivityStatus servingStatus;
	private IMRelatedActivityStatus meetingStatus;
	private IMRelatedActivityStatus classroomStatus;
	private IMRelatedActivityStatus oneStepRelationStatus;

	/**
	 * Each held status starts closed, not in the foreground, with an empty group id.
	 */
	private IMRelatedActivityStatusManager() {
		tcourseStatus = new IMRelatedActivityStatus(IMRelatedActivity.T_COURSE);
		personalLetterStatus = new IMRelatedActivityStatus(IMRelatedActivity.PL);
		servingStatus = new IMRelatedActivityStatus(IMRelatedActivity.SERVING);
		meetingStatus = new IMRelatedActivityStatus(IMRelatedActivity.MEETING);
		classroomStatus = new IMRelatedActivityStatus(
				IMRelatedActivity.CLASSROOM);
		oneStepRelationStatus = new IMRelatedActivityStatus(
				IMRelatedActivity.ONE_STEP_RELATION);
	}

	public static IMRelatedActivityStatusManager getInstance() {
		// Builds the instance lazily. After reset this makes new status objects, and references
		// callers fetched earlier still point at the old ones.
		if (instance == null) {
			instance = new IMRelatedActivityStatusManager();
		}

		return instance;
	}

	public void reset() {
		instance = null;
	}

	public IMRelatedActivityStatus getTcourseStatus() {
		return tcourseStatus;
	}

	public IMRelatedActivityStatus getPersonalLetterStatus() {
		return personalLetterStatus;
	}

	public IMRelatedActivityStatus getServingStatus() {
		return servingStatus;
	}

	public IMRelatedActivityStatus getMeetingStatus() {
		return meetingStatus;
	}

	public IMRelatedActivityStatus getClassroomStatus() {
		return classroomStatus;
	}
	
	public IMRelatedActivityStatus getOneStepRelationStatus() {
		return oneStepRelationStatus;
	}

	/**
	 * Copies the open flag, foreground flag and group id from the given snapshot into the held
	 * object of the same kind, so references taken earlier see the change. Every enum value has a
	 * case. A null status, or a null activity kind, throws when the switch runs.
	 */
	public void update(IMRelatedActivityStatus status) {
		switch (status.getImRelatedActivity()) {
		case T_COURSE:
			tcourseStatus.update(status);
			break;
		case CLASSROOM:
			classroomStatus.update(status);
			break;
		case MEETING:
			meetingStatus.update(status);
			break;
		case PL:
			personalLetterStatus.update(status);
			break;
		case SERVING:
			servingStatus.update(status);
			break;
		case ONE_STEP_RELATION:
			oneStepRelationStatus.update(status);
		}
	}
}
