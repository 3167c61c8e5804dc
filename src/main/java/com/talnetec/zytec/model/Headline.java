package com.talnetec.zytec.model;

/**
 * A news headline of the home page; nothing reads its fields yet.
 */
public class Headline extends BaseModel {

	/**
	 * No fields, so toJsonString writes an empty JSON object.
	 */
	private static final long serialVersionUID = 1L;
}
