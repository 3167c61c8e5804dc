package com.talnetec.zytec.model;

/**
 * What a login yields: the access token and the logged-in user.
 */
public class Auth {

	/**
	 * Not a BaseModel, so it has no toJsonString; both fields are final.
	 */
	private final String accessToken;

	private final User user;

	public Auth(String accessToken, User user) {
		this.accessToken = accessToken;
		this.user = user;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public User getUser() {
		return user;
	}
}
