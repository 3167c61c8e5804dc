package com.talnetec.zytec.model;

/**
 * A service account that sends messages to the user.
 */
public class Serving extends MessageGroup {

	private static final long serialVersionUID = 1L;

	/**
	 * id and name have no setters; they are filled by JSON reading.
	 */
	private int id;

	private String name;

	/** time (ms) of the last message */
	private long modifyTime;

	private ServingMessage lastMessage;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public ServingMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(ServingMessage lastMessage) {
		this.lastMessage = lastMessage;
	}
}
