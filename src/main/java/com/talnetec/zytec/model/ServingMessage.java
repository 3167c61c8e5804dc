package com.talnetec.zytec.model;

/**
 * A message of a service account. cacheId, sendStatus and jobId are kept on the device only.
 */
public class ServingMessage extends BaseModel {

	private static final long serialVersionUID = 1L;

	private int id;

	private int servingId;

	private String content;

	/** time (ms) the message was made */
	private long makeDate;

	/** negative for a message made here and not yet on the server */
	private int cacheId;

	/** 0 = sent, 1 = failed, 2 = sending */
	private int sendStatus;

	/** id of the job that sends it */
	private long jobId;

	/**
	 * id, content, makeDate and cacheId have no setters; only JSON reading fills them.
	 */
	public int getId() {
		return id;
	}

	public int getServingId() {
		return servingId;
	}

	public void setServingId(int servingId) {
		this.servingId = servingId;
	}

	public String getContent() {
		return content;
	}

	public long getMakeDate() {
		return makeDate;
	}

	public int getCacheId() {
		return cacheId;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public long getJobId() {
		return jobId;
	}
}
