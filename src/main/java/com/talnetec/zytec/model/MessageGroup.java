package com.talnetec.zytec.model;

/**
 * A conversation shown in the message list, with its number of unread messages.
 */
public abstract class MessageGroup extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Also written into the JSON; PLMsgGroupDao replaces it on read from its own column.
	 */
	private int newMessageCount;

	public int getNewMessageCount() {
		return newMessageCount;
	}

	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
	}
}
