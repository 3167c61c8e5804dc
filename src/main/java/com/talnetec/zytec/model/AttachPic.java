package com.talnetec.zytec.model;

/**
 * A picture in three sizes, with an optional description.
 */
public class AttachPic extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String thumbnailUrl;

	private String middleUrl;

	private String originalUrl;

	/**
	 * Null until setDesc; neither constructor sets it.
	 */
	private String desc;

	/** One address for every size. */
	public AttachPic(String url) {
		this(url, url, url);
	}

	/**
	 * The addresses are stored as given; null is not checked.
	 */
	public AttachPic(String thumbnailUrl, String middleUrl, String originalUrl) {
		this.thumbnailUrl = thumbnailUrl;
		this.middleUrl = middleUrl;
		this.originalUrl = originalUrl;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
