/*
 * Records the state of one activity kind: whether it is open, whether it is in the foreground, and
 * the group id it shows, which is stored as a string. The activity kind is set only by a
 * constructor. update copies the other three fields from another snapshot.
 */
package com.talnetec.zytec.im.model;

public class IMRelatedActivityStatus {
	public enum IMRelatedActivity {
		T_COURSE, PL, SERVING, MEETING, CLASSROOM ,ONE_STEP_RELATION
	}

	protected IMRelatedActivity imRelatedActivity;
	protected boolean isOpen;
	protected boolean isInForeground;
	protected String curGroupId;

	/**
	 * Starts closed, in the background, with an empty group id.
	 */
	public IMRelatedActivityStatus(IMRelatedActivity imRelatedActivity) {
		this.imRelatedActivity = imRelatedActivity;
		isOpen = false;
		isInForeground = false;
		curGroupId = "";
	}
	
	public IMRelatedActivityStatus(IMRelatedActivity imRelatedActivity,
			boolean isOpen, boolean isInForeground, long curGroupId) {
		this.imRelatedActivity = imRelatedActivity;
		this.isOpen = isOpen;
		this.isInForeground = isInForeground;
		// Numeric ids are stored as their decimal text, so 42 becomes "42". This lets long and
		// String ids be compared in the same form.
		this.curGroupId = "" + curGroupId;
	}

	public IMRelatedActivityStatus(IMRelatedActivity imRelatedActivity,
			boolean isOpen, boolean isInForeground, String curGroupId) {
		this.imRelatedActivity = imRelatedActivity;
		this.isOpen = isOpen;
		this.isInForeground = isInForeground;
		this.curGroupId = curGroupId;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public boolean isInForeground() {
		return isInForeground;
	}

	public void setInForeground(boolean isInForeground) {
		this.isInForeground = isInForeground;
	}

	public String getCurGroupId() {
		return curGroupId;
	}

	public void setCurGroupId(long curGroupId) {
		this.curGroupId = "" + curGroupId;
	}
	public void setCurGroupId(String curGroupId) {
		this.curGroupId = curGroupId;
	}


	public IMRelatedActivity getImRelatedActivity() {
		return imRelatedActivity;
	}

	/**
	 * The activity kind is not copied, so a held object keeps its kind when it takes a snapshot of
	 * another kind.
	 */
	public void update(IMRelatedActivityStatus status) {
		this.isOpen = status.isOpen;
		this.isInForeground = status.isInForeground;
		this.curGroupId = status.curGroupId;
	}
}
