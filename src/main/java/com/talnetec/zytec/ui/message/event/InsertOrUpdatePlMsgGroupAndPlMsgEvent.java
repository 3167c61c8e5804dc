package com.talnetec.zytec.ui.message.event;

import com.talnetec.zytec.model.PLMessage;
import com.talnetec.zytec.model.PersonalLetter;

/**
 * Posted after a personal-letter group and/or one of its letters was stored or changed.
 */
public class InsertOrUpdatePlMsgGroupAndPlMsgEvent {
	private PLMessage plMsgGroup;
	/**
	 * Null when only the group changed, as when a conversation is opened and its count reset.
	 */
	private PersonalLetter pl;
	private ExtraAction extraAction;

	public InsertOrUpdatePlMsgGroupAndPlMsgEvent(PLMessage plMsgGroup, PersonalLetter pl) {
		this.plMsgGroup = plMsgGroup;
		this.pl = pl;
	}

	/**
	 * Returns this so it can be chained onto the constructor.
	 */
	public InsertOrUpdatePlMsgGroupAndPlMsgEvent setExtraAction(ExtraAction extraAction) {
		this.extraAction = extraAction;
		return this;
	}
}
