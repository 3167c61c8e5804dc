/*
 * Merges a pushed batch of serving messages into local storage. The setters supply servingId and
 * smList before the job runs. onRun saves the messages, loads or fetches the Serving, updates its
 * last message and unread count, saves it, posts InsertOrUpdateServingAndServingMessageEvent and
 * may notify. Type update_service forces a server refetch and skips the notification.
 */
package com.talnetec.zytec.im.job;

import com.talnetec.zytec.api.biz.ServingBiz;
import com.talnetec.zytec.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.zytec.im.manager.MessageNotificationManager;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.ServingDao;
import com.talnetec.zytec.local.data.ServingMessageDao;
import com.talnetec.zytec.model.Serving;
import com.talnetec.zytec.model.ServingMessage;
import com.talnetec.zytec.ui.message.event.InsertOrUpdateServingAndServingMessageEvent;
import com.talnetec.zytec.ui.teaching.event.ShowPushedMessageNotificationEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProcessPushedServingMsgJob extends BaseProcessPushedMsgJob {

	private int servingId;
	private List<ServingMessage> smList;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * servingId and smList come from the setters rather than the constructor; left unset,
	 * servingId is 0 and smList is null.
	 */
	public ProcessPushedServingMsgJob(String type, boolean notificationEnable, boolean soundEnable) {
		super("process_pushed_servingMsg_job", type, notificationEnable, soundEnable);
	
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
		IMRelatedActivityStatus servingStatus = IMRelatedActivityStatusManager.getInstance().getServingStatus();
		
		Serving serving = null;
		
		ServingDao servingDao =  ServingDao.getInstance();
		ServingMessageDao smDao = ServingMessageDao.getInstance();
		
		if(smList != null && smList.size() > 0)
			smDao.insertOrUpdateServingMessages(smList, servingId);
		
		serving = servingDao.getServingById(servingId);
		
		// The count is read before any refetch so a server copy cannot replace it; a serving
		// missing locally starts from 0.
		int originNewMsgCount = (serving == null) ? 0 : serving.getNewMessageCount();
		
		if(type.equals("update_service"))
			serving = ServingBiz.retrieveServingById(servingId);
		else if(serving == null)
			serving = ServingBiz.retrieveServingById(servingId);
		
		if(smList != null && smList.size() > 0){
			
			// Each pushed message adds one unread, e.g. a stored count of 2 plus three messages
			// gives 5, and the list's last element becomes the last message.
			serving.setLastMessage(smList.get(smList.size() - 1));
			serving.setNewMessageCount(originNewMsgCount + smList.size());
			
		}else{
			
			// With no new messages, a serving that has no last message falls back to the newest
			// stored one.
			if(serving.getLastMessage() == null)
				serving.setLastMessage(smDao.getLastServingMessage(servingId));
			
			serving.setNewMessageCount(originNewMsgCount);
			
		}
		
		// When the screen for this serving is open, the count is cleared whatever was computed
		// above.
		if(servingStatus.isOpen() && servingStatus.getCurGroupId().equals(servingId + "")){
			serving.setNewMessageCount(0);
		}
		
		servingDao.insertOrUpdateServing(serving);
		
		EventBus.getDefault().post(new InsertOrUpdateServingAndServingMessageEvent(serving, smList).setServingParamsHasChanged(type.equals("update_service")));
		
		//id为1的服务号收到消息时振动提示
		if(serving.getId() == 1){
			// Serving id 1 vibrates on each run that gets this far, including update_service runs.
			MessageNotificationManager.getInstance().vibrate();
		}
		
		if(type.equals("update_service"))
			return;
		
		if(AppLocalCache.getGlobalMessageIfNotify()){
			if(AppLocalCache.getServingIfNotify(servingId))
				//调用弹出通知栏事件通知用户
				EventBus.getDefault().post(new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.SERVING, smList, notificationEnable, soundEnable));
		}

	}

	public void setSmList(List<ServingMessage> smList) {
		this.smList = smList;
	}
	

	public void setServingId(int servingId) {
		this.servingId = servingId;
	}

}
