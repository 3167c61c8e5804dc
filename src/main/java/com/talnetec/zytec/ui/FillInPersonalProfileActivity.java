/*
 * Collects a signed-in user's profile fields before entering the main screen. Rows come from
 * PersonalProfilePerfectionUtil and are rebuilt whenever a PersonalProfileSettingEvent, received
 * through EventBus on the main thread, changes modifiedUser, a copy of the cached user. OK blocks
 * while any required row is empty, uploads modifiedUser only if some event changed it, then opens
 * MainActivity. The left header action logs out and returns to LoginActivity.
 */
package com.talnetec.zytec.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zytec.android.utils.DensityUtil;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.local.AppLocalCache;
import com.talnetec.zytec.local.data.UserDao;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.event.PersonalProfileSettingEvent;
import com.talnetec.zytec.ui.mdoel.PersonalProfilePerfectionItem;
import com.talnetec.zytec.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.zytec.util.PersonalProfilePerfectionUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FillInPersonalProfileActivity extends BaseHeaderActivity
{
	private LinearLayout llContainer;
	
	private User rawUser;
	/**
	 * Edits from events go only into this copy. rawUser stays as loaded and is the baseline for
	 * comparison, and App's cached user is replaced only after a successful upload.
	 */
	private User modifiedUser;
	
	/**
	 * Only ever set to true, so once any field changes, OK always uploads.
	 */
	private boolean isMoreChanged = false;
	
	private List<PersonalProfilePerfectionItem> itemList = new ArrayList<PersonalProfilePerfectionItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fill_in_personal_profile);
			
		initData();
		// initData has already filled rows from rawUser. updateUserView clears them and fills them
		// again from modifiedUser, so the rows do not appear twice.
		updateUserView();
	}


	private void initData()
	{
		this.rawUser = App.getCurrentUser();
		this.modifiedUser = new User(rawUser);
		
		setHeaderCenterTextRes(R.string.please_fill_in_personal_profile);
		setHeaderRightTextRes(R.string.ok);
		setHeaderLeftTextRes(R.string.logout);
		
		llContainer = (LinearLayout)findViewById(R.id.ll_container);
		
		itemList = PersonalProfilePerfectionUtil.initList(this, rawUser);

		fillItemsView();
	}

	public void fillItemsView()
	{
		// Each item row is followed by a divider line, so the container holds twice as many views
		// as items.
		for (PersonalProfilePerfectionItem item : itemList)
		{
			llContainer.addView(genClickableInfoItemVeiw(item));
			llContainer.addView(genInfoItemLineView());
		}
	}
	
	private View genClickableInfoItemVeiw(final PersonalProfilePerfectionItem itemProfile)
	{
		RelativeLayout view = (RelativeLayout) View.inflate(
				this, R.layout.item_personal_profile_perfection, null);
		
		TextView tvRequired = (TextView)view.findViewById(R.id.tv_personal_profile_perfection_required_sign);
		TextView tvLabel = (TextView)view.findViewById(R.id.tv_personal_profile_perfection_label);
		TextView tvValue = (TextView)view.findViewById(R.id.tv_personal_profile_perfection_value);
		TextView tvDesc = (TextView)view.findViewById(R.id.tv_personal_profile_perfection_desc);
		
		// 必填项的标签首字符作为必填标记单独显示
		String label = itemProfile.getLabel();
		if(itemProfile.isRequired())
		{
			// A required item's label must have at least one character. For example, the label
			// "XName" shows "X" as the required sign and "Name" as the label.
			tvRequired.setText(label.substring(0, 1));
			tvLabel.setText(label.substring(1));
		}
		else
		{
			tvLabel.setText(label);
		}
		tvValue.setText(itemProfile.getValue());
		
		if (StringUtil.isEmpty(itemProfile.getDesc()))
		{
			tvDesc.setVisibility(View.GONE);
		}
		else
		{
			tvDesc.setVisibility(View.VISIBLE);
			tvDesc.setText(itemProfile.getDesc());
		}
		
		// 设置点击事件
		view.setOnClickListener(new View.OnClickListener()
		{ 
			@Override
			public void onClick(View view)
			{
				// Each row hands the click to its item with this activity, and any edit comes back
				// as a PersonalProfileSettingEvent.
				itemProfile.onClickItem(FillInPersonalProfileActivity.this);
			}
		});
		
		return view;
	}
	
	private View genInfoItemLineView()
	{
		View view = new View(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				DensityUtil.dip2px(this, 0.5f));
		// setMargins takes pixels, so the 15 is in px, while the 0.5 height is in dp and is
		// converted with DensityUtil.
		params.setMargins(15, 0, 15, 0);
		view.setLayoutParams(params);
		// The ARGB alpha byte is ff, so the divider is fully opaque.
		view.setBackgroundColor(0xffe6e6e6);
		
		return view;
	}

	@Override
	protected void onClickHeaderRight()
	{
		// 必须填写的必填项不能为空
		for (PersonalProfilePerfectionItem item : itemList)
		{
			// The first empty required item stops the save. Its label, minus the leading sign
			// character, goes into the prompt.
			if (item.isRequired() && StringUtil.isEmpty(item.getValue()))
			{
				App.Logger.t(this, getString(R.string.personal_profile_perfection_prompt_msg, 
						item.getLabel().substring(1)));
				
				return;
			}
		}
		
		// 设置不再提示
		AppLocalCache.setNoLongerPromptFillInPersonalProfile();
		
		// if more of something has changed
		if (isMoreChanged)
		{
			// The no-longer-prompt flag above is set before this branch, so it is stored whether
			// or not anything is uploaded.
			updatePersonalProfile();
		}
		// otherwise
		else
		{
			startActivity(new Intent(this, MainActivity.class));
			this.finish();
		}
	}

	@Override
	protected void onClickHeaderLeft()
	{
		// Clears the stored user and the login state before showing the login screen.
		UserDao.getInstance().clearUser();
		AppLocalCache.setLogout();
		// 回到登录界面
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void onClick(View view)
	{
		super.onClick(view);
	}

	
	private void updatePersonalProfile()
	{
		// getSimpleLoadingView is passed to the task. This class calls finish only from the
		// success callback, so it leaves the screen only after the update succeeds.
		new BizDataAsyncTask<Void>(getSimpleLoadingView())
		{

			@Override
			protected Void doExecute() throws ZYException, BizFailure
			{
				UserBiz.update(modifiedUser);
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result)
			{
				// The cache is updated with modifiedUser before OnCurrentUserModifiedEvent is
				// posted, so subscribers that read the cached user see the new values.
				App.updateCacheUser(modifiedUser);

				// 通知当前用户信息已修改
				EventBus.getDefault().post(new OnCurrentUserModifiedEvent());

				startActivity(new Intent(FillInPersonalProfileActivity.this, MainActivity.class));
				finish();

			}

		}.execute();

	}
	
	private void updateUserView()
	{
		// Clearing first is needed because fillItemsView only appends.
		llContainer.removeAllViews();
		itemList = PersonalProfilePerfectionUtil.initList(this, modifiedUser);

		fillItemsView();
	}
	
	
	@Override
	protected boolean needRegisterEventBus()
	{
		// Turns on the registration that BaseActivity performs in onCreate and reverses in
		// onDestroy.
		return true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPersonalProfileSettingEvent(PersonalProfileSettingEvent event)
	{
		// Each field is compared with rawUser, not modifiedUser. Choosing the original value again
		// therefore leaves modifiedUser and the flag as they were. A CityChooserActivity event
		// carries only province and city, so only the first two branches can apply.
		if (!StringUtil.isEmpty(event.getProvince())
				&& !rawUser.getProvince().equals(event.getProvince()))
		{
			modifiedUser.setProvince(event.getProvince());
			isMoreChanged = true;	
		}
		
		if (!StringUtil.isEmpty(event.getCity())
				&& !rawUser.getCity().equals(event.getCity()))
		{
			modifiedUser.setCity(event.getCity());
			isMoreChanged = true;
		}
		   
		if (!StringUtil.isEmpty(event.getInstructorCode()) 
				&& !rawUser.getInstructorCode().equals(event.getInstructorCode()))
		{
			modifiedUser.setInstructorCode(event.getInstructorCode());
			isMoreChanged = true;
		}
		
		if (!StringUtil.isEmpty(event.getInstructorName()) 
				&& !rawUser.getInstructorName().equals(event.getInstructorName()))
		{
			modifiedUser.setInstructorName(event.getInstructorName());
			isMoreChanged = true;
		}
		
		if (!StringUtil.isEmpty(event.getHeadTeacherCode())
				&& !rawUser.getHeadTeacherCode().equals(event.getHeadTeacherCode()))
		{
			modifiedUser.setHeadTeacherCode(event.getHeadTeacherCode());
			isMoreChanged = true;
		}
		
		if (!StringUtil.isEmpty(event.getHeadTeacherName())
				&& !rawUser.getHeadTeacherName().equals(event.getHeadTeacherName()))
		{
			modifiedUser.setHeadTeacherName(event.getHeadTeacherName());
			isMoreChanged = true;
		}
		
		// The phone number is not compared with rawUser, so any non-empty value counts as a
		// change.
		if (!StringUtil.isEmpty(event.getPhoneNumber()))
		{
			modifiedUser.setPhoneNumber(event.getPhoneNumber());
			isMoreChanged = true;
		}
		
		// Rows are rebuilt only once the flag is true; after that, every later event rebuilds
		// them.
		if (isMoreChanged)
		{
			updateUserView();
		}
	}
}
