package com.talnetec.zytec.model;

/**
 * A post (weibo) of a user in one of the organizations' streams.
 */
public class Weibo extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private int orgId;
	private int userId;
	private String text;
	private String createTime;

	public String getText() {
		return text;
	}

	public String getCreateTime() {
		return createTime;
	}
}
