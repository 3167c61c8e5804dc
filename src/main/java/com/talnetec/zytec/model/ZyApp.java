package com.talnetec.zytec.model;

/**
 * An app the user may use. A built-in app is named by its code (e.g. "timetable",
 * "assets", "cloud_disk", "scan"); any other app is a web page at url.
 */
public class ZyApp extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int id;

	private String code;

	private String name;

	private String url;

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
