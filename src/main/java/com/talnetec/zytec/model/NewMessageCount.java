package com.talnetec.zytec.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Counts of new weibo per organization, the answer to a polling request.
 */
public class NewMessageCount extends BaseModel {

	private static final long serialVersionUID = 1L;

	private List<OrgWeiboCount> orgWeiboCounts;

	/**
	 * @return the number of new weibo over all organizations
	 */
	public int getTotalCount() {
		// A null list counts as zero; e.g. counts 2 and 3 give 5.
		int total = 0;
		if (orgWeiboCounts != null) {
			for (OrgWeiboCount c : orgWeiboCounts) {
				total += c.count;
			}
		}
		return total;
	}

	/**
	 * One organization: the newest weibo id known here (sent) and the number of newer ones
	 * (answered).
	 */
	public static class OrgWeiboCount extends BaseModel {

		private static final long serialVersionUID = 1L;

		@Expose
		private int orgId;

		@Expose
		private int maxWeiboId;

		private int count;

		public OrgWeiboCount(int orgId, int sinceWeiboId) {
			this.orgId = orgId;
			this.maxWeiboId = sinceWeiboId;
		}
	}
}
