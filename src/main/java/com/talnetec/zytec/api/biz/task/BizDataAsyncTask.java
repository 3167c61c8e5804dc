/*
 * Routes task failures by their message text. A device-mismatch message posts a VerifyDeviceEvent
 * on the default EventBus and skips the base failure handling. Any other failure goes through the
 * base handler, and an auth-expire or auth-failure message also posts an OnPostLogoutEvent.
 */
package com.talnetec.zytec.api.biz.task;

import cn.zytec.android.task.BaseDataAsyncTask;
import cn.zytec.android.view.loadingview.impl.SimpleLoadingView;
import cn.zytec.exceptions.BizFailure;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.event.OnPostLogoutEvent;
import com.talnetec.zytec.event.VerifyDeviceEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 主要实现被踢下线机制和设备不匹配机制
 */
public abstract class BizDataAsyncTask<Result> extends BaseDataAsyncTask<Result> {

	public BizDataAsyncTask(){}
	public BizDataAsyncTask(boolean showLoadingView){
		super(showLoadingView);
	}

	public BizDataAsyncTask(SimpleLoadingView saveLoadingView) {
		super(saveLoadingView);
	}
	
	public BizDataAsyncTask(boolean showLoadingView, SimpleLoadingView saveLoadingView) {
		super(showLoadingView, saveLoadingView);
	}
	
	
	@Override
	protected void onExecuteFailure(BizFailure failure) {

		// The check reads the inherited mFailure field, not the failure argument, and matches
		// string resources exactly, so any difference in the text falls through to the base
		// handler.
		if (App.getAppContext().getString(R.string.msg_device_not_match)
				.equals(super.mFailure.getMessage())) {
			App.Logger.e("++++++++++++++++++", "onExecuteFailure");
			EventBus.getDefault().post(new VerifyDeviceEvent());
		} else {
			super.onExecuteFailure(failure);
			// Base handling runs before the logout event is posted; building OnPostLogoutEvent
			// records the logout in the local cache.
			if (App.getAppContext().getString(R.string.auth_expire)
					.equals(super.mFailure.getMessage())
					|| App.getAppContext().getString(R.string.auth_failure)
							.equals(super.mFailure.getMessage())) {
				EventBus.getDefault().post(new OnPostLogoutEvent());
			}
		}

	}
}
