package com.talnetec.zytec.ui.message.event;

/**
 * What else happened to a personal-letter group besides a new or changed letter.
 */
public enum ExtraAction {
	/**
	 * Set only through setExtraAction; it stays null for a plain letter change.
	 */
	PL_GROUP_DISSOLVED, PL_GROUP_CHANGE_MEMBER
}
