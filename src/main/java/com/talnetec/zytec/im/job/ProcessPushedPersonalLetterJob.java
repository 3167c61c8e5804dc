/*
 * Applies one pushed personal-letter event to the local store. A dissolved group is deleted. A new
 * letter is saved, and its group is updated locally or fetched with an adjusted unread count,
 * after which a notification may follow. A withdrawal marks the stored letter withdrawn and
 * refreshes the group's last message. Paths that complete post an
 * InsertOrUpdatePlMsgGroupAndPlMsgEvent on the default EventBus. The path depends on type and on
 * which constructor was used: the first sets pl, the second sets the withdrawal ids.
 */
package com.talnetec.zytec.im.job;

import com.talnetec.zytec.App;
import com.talnetec.zytec.api.biz.PersonalLetterBiz;
import com.talnetec.zytec.im.manager.IMRelatedActivityStatusManager;
import com.talnetec.zytec.im.manager.MessageNotificationManager;
import com.talnetec.zytec.im.model.IMRelatedActivityStatus;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.PLMsgDao;
import com.talnetec.zytec.local.data.PLMsgGroupDao;
import com.talnetec.zytec.model.PLMessage;
import com.talnetec.zytec.model.PersonalLetter;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.message.event.ExtraAction;
import com.talnetec.zytec.ui.message.event.InsertOrUpdatePlMsgGroupAndPlMsgEvent;
import com.talnetec.zytec.ui.teaching.event.ShowPushedMessageNotificationEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ProcessPushedPersonalLetterJob extends BaseProcessPushedMsgJob {

	private PersonalLetter pl;
	private long withdrawMessageId;
	private long withdrawListId;
	private static final long serialVersionUID = 1L;
	
	public ProcessPushedPersonalLetterJob(PersonalLetter pl, String type, boolean notificationEnable, boolean soundEnable){
		super("process_pushed_personalLetter_job", type, notificationEnable, soundEnable);
		this.pl = pl;
	}
	
	/**
	 * Leaves pl null, which sends onRun to the withdrawal branch unless type is
	 * message_group_dissolved.
	 */
	public ProcessPushedPersonalLetterJob(long withdrawMessageId, long withdrawListId,  String type, boolean notificationEnable, boolean soundEnable) {
		super("process_pushed_personalLetter_job", type, notificationEnable, soundEnable);
		this.withdrawMessageId = withdrawMessageId;
		this.withdrawListId = withdrawListId;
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
		PLMsgDao plDao = PLMsgDao.getInstance();
		PLMsgGroupDao plGroupDao =  PLMsgGroupDao.getInstance();
		
		// This check runs before the null test on pl and reads pl's list id, so a dissolution job
		// has to be built with the first constructor.
		if(type.equals("message_group_dissolved")){
			int listId = pl.getListId();
			
			plGroupDao.deletePlGroup(listId);
			
			// A bare PLMessage carrying only the group id tells subscribers which group was
			// dissolved.
			PLMessage plMsg = new PLMessage();
			plMsg.setGroupId(listId);
			
			EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plMsg, null).setExtraAction(ExtraAction.PL_GROUP_DISSOLVED));
			return;
		}
		
		
		ExtraAction extraAction = null;
		
		//pl消息对应的pl消息组
		PLMessage plMsg;	
			
		if(pl != null){
			IMRelatedActivityStatus personalLetterStatus = IMRelatedActivityStatusManager.getInstance().getPersonalLetterStatus();

			//将pl插入本地数据库
			plDao.insertOrUpdatePersonlLetter(pl);
			
			// A null result means the group is not stored locally, and the else branch fetches it
			// from the server.
			plMsg = plGroupDao.getPlMsgByGroupId(pl.getListId());
			
			if(plMsg != null){
				// Type 2 refetches the group from the server but keeps the local unread count, so
				// the letter does not raise it.
				if(pl.getType() == 2){
					//这个消息不影响消息组的未读数量
					//原来的数量
					int originNewMessageCount = plMsg.getNewMessageCount();
					
					//根据群号去服务器下载最新消息组信息
					plMsg = PersonalLetterBiz.getPlMessageById(pl.getListId());
					//设置改变后的未读数
					plMsg.setNewMessageCount(originNewMessageCount);
					
					extraAction = ExtraAction.PL_GROUP_CHANGE_MEMBER;
					
				}else if(pl.getType() == 3){
					
					// Type 3 removes the current user from the cached members, relying on User
					// equality; genMemberIdsByUnderline then sorts this same list in place, so the
					// stored member list ends up ordered by id.
					ArrayList<User> memberList = plMsg.getMemberList();
					memberList.remove(App.getCurrentUser());
					
					//更新成员列表
					plMsg.setMemberList(memberList);
					
					//设置成员id也变了
					plMsg.setMemberIds(genMemberIdsByUnderline(memberList));
					
					extraAction = ExtraAction.PL_GROUP_CHANGE_MEMBER;
					
				}else{
					//如果用户正处在该消息组的收信界面，直接将未读数设为0，否则未读数加1
					if(personalLetterStatus.isOpen() && personalLetterStatus.getCurGroupId().equals(String.valueOf(plMsg.getGroupId())))
						plMsg.setNewMessageCount(0);
					else
						plMsg.setNewMessageCount(plMsg.getNewMessageCount() + 1);
				}
			}else{
			
				try {
					// An unknown group starts with unread count 1 for this letter; if the fetch
					// throws, the error is logged and the job ends with no event or notification,
					// even though the letter is already saved.
					plMsg = PersonalLetterBiz.getPlMessageById(pl.getListId());
					plMsg.setNewMessageCount(1);
				} catch (Exception e) {
					App.Logger.e(group, "", e);
					return;
				}
					
			}
			
			// Every branch that reaches here makes this letter the group's last message before the
			// group is saved.
			plMsg.setLastMessage(pl);

			plGroupDao.insertOrUpdateOnePlMsgGroup(plMsg);
			
			//调用插入完成事件
			EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plMsg, pl).setExtraAction(extraAction));
		}else{
			// This local pl shadows the null field; a letter missing for withdrawMessageId ends
			// the job quietly.
			PersonalLetter pl = plDao.getPersonalLetterById(withdrawMessageId);
			
			if(pl == null) 
				return;
			
			//将该条信息设为撤消了
			pl.setWithdraw(true);
			
			plDao.insertOrUpdatePersonlLetter(pl);
			
			plMsg = plGroupDao.getPlMsgByGroupId((int) withdrawListId);
			
			if(plMsg == null){
				return;
			}
			
				
			
			//若最新消息就是被撤消的消息，用撤消后的消息更新消息组，否则换成最新消息
			PersonalLetter latestPl =  plDao.getLatestPersonalLetterByGroupId((int) withdrawListId);
			
			if(latestPl != null){
			
				// If the withdrawn letter is still the newest, the group is saved with the
				// withdrawn copy; otherwise the newest letter is set only on the object sent in
				// the event and is not saved.
				if(latestPl.equals(pl)){
					plMsg.setLastMessage(pl);
					
					plGroupDao.insertOrUpdateOnePlMsgGroup(plMsg);
				}else{
					plMsg.setLastMessage(latestPl);
				}
				
			}
			
			//调用插入完成事件
			EventBus.getDefault().post(new InsertOrUpdatePlMsgGroupAndPlMsgEvent(plMsg, pl));
			
			
			// Withdrawals return here, so they never reach the notification step.
			return;
			
		}	
		
		// A notification needs both the global switch and the per-group switch for this list id.
		if(AppLocalCache.getGlobalMessageIfNotify()){
			if(AppLocalCache.getPlMessageIfNotify(pl.getListId()))
			//调用弹出通知栏事件通知用户
				EventBus.getDefault().post(new ShowPushedMessageNotificationEvent(MessageNotificationManager.NotificationType.PL, pl, notificationEnable, soundEnable));
		}
			
	}
	
	
	/**
	 * Sorts the list in place by id and joins ids with "_", e.g. ids 7, 3 give "3_7"; an empty
	 * list gives "".
	 */
	private String genMemberIdsByUnderline(List<User> memberList) {
		
		Collections.sort(memberList, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				return Long.valueOf(lhs.getId()).compareTo(Long.valueOf(rhs.getId()));
			}
		});
		
		String memberIds = "";
		for(User user : memberList)
			memberIds += "_" + user.getId();
		
		return memberIds.isEmpty() ? memberIds : memberIds.substring(1);
	}

}
