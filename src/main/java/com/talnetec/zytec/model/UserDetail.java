package com.talnetec.zytec.model;

/**
 * The answer to a user detail request.
 */
public class UserDetail extends BaseModel {

	private static final long serialVersionUID = 1L;

	private User user;

	public User getUser() {
		return user;
	}
}
