package com.talnetec.zytec.model;

import java.util.ArrayList;

/**
 * A personal letter conversation (a group of one or more other users).
 */
public class PLMessage extends MessageGroup {

	private static final long serialVersionUID = 1L;

	/**
	 * The key PLMsgGroupDao stores and finds this conversation by.
	 */
	private int groupId;

	/**
	 * No setter; set by JSON reading or field copying.
	 */
	private String name;

	/** member ids in ascending order joined by "_", e.g. "3_7" */
	private String memberIds;

	private ArrayList<User> memberList;

	private PersonalLetter lastMessage;

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setMemberIds(String memberIds) {
		this.memberIds = memberIds;
	}

	public ArrayList<User> getMemberList() {
		return memberList;
	}

	public void setMemberList(ArrayList<User> memberList) {
		this.memberList = memberList;
	}

	public PersonalLetter getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(PersonalLetter lastMessage) {
		this.lastMessage = lastMessage;
	}
}
