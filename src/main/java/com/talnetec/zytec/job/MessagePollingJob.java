package com.talnetec.zytec.job;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.App;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.global.BaseJob;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.WeiboDao;
import com.talnetec.zytec.model.NewMessageCount;
import com.talnetec.zytec.model.Organization;
import com.talnetec.zytec.util.poll.PollHelper;

import java.util.ArrayList;
import java.util.List;

public class MessagePollingJob extends BaseJob {
	
	private static final long serialVersionUID = 1L;
	
	public MessagePollingJob() {
		super("MESAGE_POLLING_JOB");
	}
	
	@Override
	public void onAdded() {
		super.onAdded();
		
	}
	
	@Override
	protected void onCancel() {
		super.onCancel();
	}
	
	@Override
	public void onRun() throws Throwable {
		while (true) {
			try {
				// Re-read on every loop, so a change of user or organizations shows up on the next
				// poll; after logout polling ends and the job finishes.
				if (!AppLocalCache.isLogin()) {
					break;
				}
				List<Organization> orgs = App.getCurrentUser().getOrganizations();
				List<NewMessageCount.OrgWeiboCount> list = new ArrayList<NewMessageCount.OrgWeiboCount>();
				WeiboDao dao = WeiboDao.getInstance();
				// With no organizations, polling ends and the job finishes.
				if (orgs == null) {
					break;
				}
				for (Organization org : orgs) {
					int maxWeiboId = dao.getMaxWeiboID(org.getId());
					list.add(new NewMessageCount.OrgWeiboCount(org.getId(), maxWeiboId));
				}
				// Only @Expose fields are sent and nulls are written out, so every exposed field
				// appears in the request.
				String listjson = (new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create())
								  .toJson(list, new TypeToken<List<NewMessageCount.OrgWeiboCount>>(){}.getType());
				
				NewMessageCount messageCount = UserBiz.countNew(listjson);
				PollHelper helper = PollHelper.getInstance();
				helper.update(messageCount);
				
			} catch (BizFailure e) {
			} catch (ZYException e) {
			}
			
			// Polls every 120 seconds, that is 120 × 1000 ms; the loop ends only on logout, null
			// organizations or a thrown exception.
			Thread.sleep(120 * 1000);
		}
		
		
	}
	

	
}
