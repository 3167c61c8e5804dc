package com.talnetec.zytec.model;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * One personal letter. Two letters are equal when their ids are.
 */
public class PersonalLetter extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Key and sort order of the PLMsgDao rows.
	 */
	private long id;

	/** the conversation (group) id */
	private int listId;

	private int fromUid;

	/** 1 = normal, 2 = the group changed, 3 = the current user was removed */
	private int type;

	/** 1 = sent from Android, 2 = sent from the PC client */
	private int terminal;

	private String content;

	private Map<String, Object> approval;

	private Map<String, Object> lightAppCard;

	private boolean withdraw;

	public PersonalLetter() {
	}

	/**
	 * Reads a pushed letter.
	 */
	public PersonalLetter(JSONObject data, boolean parseAll) {
		// Gson reads the JSON into a temporary letter whose fields are then copied over this one.
		copyFieldsOf(new Gson().fromJson(data.toString(), PersonalLetter.class));
	}

	public long getId() {
		return id;
	}

	public int getListId() {
		return listId;
	}

	public void setListId(int listId) {
		this.listId = listId;
	}

	public int getFromUid() {
		return fromUid;
	}

	public int getType() {
		return type;
	}

	public int getTerminal() {
		return terminal;
	}

	public String getContent() {
		return content;
	}

	public Map<String, Object> getApproval() {
		return approval;
	}

	public Map<String, Object> getLightAppCard() {
		return lightAppCard;
	}

	public boolean isWithdraw() {
		return withdraw;
	}

	public void setWithdraw(boolean withdraw) {
		this.withdraw = withdraw;
	}

	@Override
	public boolean equals(Object o) {
		// Only ids are compared, so two copies of one letter are equal.
		return o instanceof PersonalLetter && ((PersonalLetter) o).id == id;
	}

	@Override
	public int hashCode() {
		// Folds the long into an int; e.g. id 5 gives 5, and id 2^32+1 gives 0.
		return (int) (id ^ (id >>> 32));
	}
}
