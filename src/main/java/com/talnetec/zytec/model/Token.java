package com.talnetec.zytec.model;

/**
 * The OAuth2 access token given at login.
 */
public class Token extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * No setter or constructor; only JSON reading fills it.
	 */
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
