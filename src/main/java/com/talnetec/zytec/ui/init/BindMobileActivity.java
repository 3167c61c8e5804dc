/*
 * Collects a mobile number and a verify code and sends them with UserBiz.bindMobile. On success it
 * writes the number into the current cached user and posts two events before closing.
 */
package com.talnetec.zytec.ui.init;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.event.OnPostBindMobileEvent;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.event.PersonalProfileSettingEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds a mobile number with its verify code, then tells the profile screens.
 */
public class BindMobileActivity extends BaseHeaderActivity
{
	private EditText edtMobile;
	private EditText edtVerifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form);
		setHeaderCenterTextRes(R.string.ui_bind_mobile);

		edtMobile = (EditText) findViewById(R.id.edt_form_first);
		edtMobile.setHint(R.string.ui_mobile_hint);
		// The phone and number input types bring up the matching keyboards.
		edtMobile.setInputType(InputType.TYPE_CLASS_PHONE);
		edtVerifyCode = (EditText) findViewById(R.id.edt_form_second);
		edtVerifyCode.setHint(R.string.ui_verify_code_hint);
		edtVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button btnBind = (Button) findViewById(R.id.btn_form_submit);
		btnBind.setText(R.string.ui_bind);
		btnBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Both fields are trimmed and captured as finals for the task.
		final String mobile = edtMobile.getText().toString().trim();
		final String verifyCode = edtVerifyCode.getText().toString().trim();

		new BizDataAsyncTask<Void>(getSimpleLoadingView())
		{
			@Override
			protected Void doExecute() throws ZYException, BizFailure
			{
				// Empty fields are not checked here and are sent as they are.
				UserBiz.bindMobile(mobile, verifyCode);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result)
			{
				// The user from App.getCurrentUser is changed in place and stored again with
				// App.updateCacheUser, so the cached copy carries the new number.
				User user = App.getCurrentUser();
				user.setPhoneNumber(mobile);
				App.updateCacheUser(user);
				// Posted only after the cached user holds the new number.
				EventBus.getDefault().post(new OnPostBindMobileEvent());
				// The other fields carry the user's current values rather than null: the
				// detail screen, which opens this one, takes every field of the event as a
				// change, so nulls would wipe them there.
				EventBus.getDefault().post(new PersonalProfileSettingEvent(user.getProvince(), user.getCity(),
						user.getInstructorCode(), user.getInstructorName(),
						user.getHeadTeacherCode(), user.getHeadTeacherName(), mobile));
				// The screen closes only on success; a failed request leaves the form filled for
				// another try.
				finish();
			}
		}.execute();
	}
}
