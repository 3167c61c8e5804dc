/*
 * Shows a user's detail profile passed in by the caller and lets the user change the signature,
 * rebind the mobile number and replace the avatar. Edits go into modifiedUser, a copy of the
 * passed rawUser, while flags record which parts changed. Rows for the name, signature, mobile and
 * each non-empty profile field are built at runtime into one container. The avatar is picked
 * through SelectImageUtil, whose result arrives as a bus event, and is uploaded at once. Leaving
 * through back or the header asks whether to save when a flag is set; saving sends modifiedUser to
 * the server, refreshes the cached user and posts OnCurrentUserModifiedEvent.
 */
package com.talnetec.zytec.ui.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zytec.android.utils.Compress;
import cn.zytec.android.utils.DensityUtil;
import cn.zytec.android.utils.PromptOkCancel;
import cn.zytec.android.utils.image.load.LoadImageUtil;
import cn.zytec.android.utils.image.select.SelectImageUtil;
import cn.zytec.android.utils.image.select.event.OnSelectImageSingleEvent;
import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;
import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.api.biz.UserBiz;
import com.talnetec.zytec.api.biz.task.BizDataAsyncTask;
import com.talnetec.zytec.api.biz.task.FileTransferProgressTask;
import com.talnetec.zytec.event.OnPostBindMobileEvent;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.ExtraConfig;
import com.talnetec.zytec.ui.event.PersonalProfileSettingEvent;
import com.talnetec.zytec.ui.init.BindMobileActivity;
import com.talnetec.zytec.ui.message.event.OnCurrentUserModifiedEvent;
import com.talnetec.zytec.util.ui.image.ImageZoomUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint({"SimpleDateFormat", "CutPasteId"})
public class MyDetailInfoActivity extends BaseHeaderActivity {
	// Intent extra under which the caller must put a Serializable User. onCreate reads it and init
	// dereferences it right away, so it must be present.
	public final static String KEY_USER_INSTANCE = "key_user_instance";

	// Kept as a field so onDestroy can cancel a save that is still in progress.
	private BizDataAsyncTask<Void> saveTask;
	// 由父Activity传入的User对象
	private User rawUser;
	// 修改过的User对象
	private User modifiedUser;
	// 用户的头像
	private ImageView ivAvatar;
	// 用户的个性签名
	private TextView tvSignature;
	// 用户的名字
	private TextView tvName;
	// 用户的手机号
	private TextView tvMobile;

	// 记录个性签名是否被修改
	private boolean isSignatureChanged = false;
	// 记录姓名是否被修改
	private boolean isNameChanged = false;

    // 记录“更多”中的地区和联系人是否被修改
    private boolean isMoreChanged = false;

	// 选择图片的请求码
	private long requesterId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_detail_info);
        rawUser = (User) getIntent().getSerializableExtra(KEY_USER_INSTANCE);
        // Edits are written to this copy only, so rawUser stays the baseline that onActivityResult
        // and onPersonalProfileSettingEvent compare against.
        modifiedUser = new User(rawUser);
        // init must follow setContentView, because it looks up views in the inflated layout.
        init();
		setHeaderCenterTextRes(R.string.detail_info);
	}

	/**
	 * 初始化各视图
	 */
	@SuppressLint("CutPasteId")
	private void init() {
		findViewById(R.id.my_photo_ll).setOnClickListener(this);
		ivAvatar = (ImageView) findViewById(R.id.iv_my_photo);
		if (!StringUtil.isEmpty(rawUser.getFace())) {
			LoadImageUtil.loadImage(this, rawUser.getFace(),
					R.drawable.default_avatar, R.drawable.default_avatar,
					ivAvatar);
		}

		LinearLayout llMyDetailInfoItemContainer = (LinearLayout) findViewById(R.id.ll_info_item_container);

		// -----------------------姓名的添加------------------------------
		View nameView = genInfoItemView(R.string.my_name, rawUser.getUserName());
        tvName = (TextView) nameView.findViewById(R.id.tv_value);
        llMyDetailInfoItemContainer.addView(nameView);
        llMyDetailInfoItemContainer.addView(genInfoItemLineView());

		// ------------------------签名的添加-----------------------------
        View signView = genClickableInfoItemVeiw(R.string.my_signature,
                StringUtil.isEmpty(rawUser.getMood().trim()) ? getString(R.string.user_info_null_hint)
                        : rawUser.getMood());
		// This id is what onClick switches on to open the signature editor for a result.
		signView.setId(R.id.id2);
		signView.setOnClickListener(this);
        tvSignature = (TextView) signView.findViewById(R.id.tv_value);
        llMyDetailInfoItemContainer.addView(signView);
        llMyDetailInfoItemContainer.addView(genInfoItemLineView());

		// ------------------------手机号的添加-----------------------------
		String mobile = rawUser.getPhoneNumber();
        View mobileView = genClickableInfoItemVeiw(R.string.my_mobile, StringUtil.isEmpty(mobile) ? getString(R.string.not_bind_mobile) : mobile);
		// This id makes onClick open BindMobileActivity. The new number comes back through
		// onPostBindMobileEvent rather than through an activity result.
		mobileView.setId(R.id.id3);
		mobileView.setOnClickListener(this);
        tvMobile = (TextView) mobileView.findViewById(R.id.tv_value);
        llMyDetailInfoItemContainer.addView(mobileView);
        llMyDetailInfoItemContainer.addView(genInfoItemLineView());

		// ------------------------身份的添加-----------------------------
		String identity = rawUser.getIdentity() + "(" + rawUser.getCode() + ")";
		if (!StringUtil.isEmpty(identity)) {
            llMyDetailInfoItemContainer.addView(genInfoItemView(R.string.identity, identity));
            llMyDetailInfoItemContainer.addView(genInfoItemLineView());
        }

		// ------------------------院系的添加-----------------------------
		String college = rawUser.getCollege();
		if (!StringUtil.isEmpty(college)) {
            llMyDetailInfoItemContainer.addView(genInfoItemView(R.string.college, college));
            llMyDetailInfoItemContainer.addView(genInfoItemLineView());
        }

		// ------------------------专业的添加-----------------------------
		String specialty = rawUser.getSpecialty();
		if (!StringUtil.isEmpty(specialty)) {
            llMyDetailInfoItemContainer.addView(genInfoItemView(R.string.specialty, specialty));
            llMyDetailInfoItemContainer.addView(genInfoItemLineView());
        }

		// ------------------------年级的添加-----------------------------
		String grade = rawUser.getGrade();
		if (!StringUtil.isEmpty(grade)) {
            llMyDetailInfoItemContainer.addView(genInfoItemView(R.string.grade, grade));
            llMyDetailInfoItemContainer.addView(genInfoItemLineView());
        }

		// ------------------------班级的添加-----------------------------
		String clazz = rawUser.getClazz();
		if (!StringUtil.isEmpty(clazz)) {
            llMyDetailInfoItemContainer.addView(genInfoItemView(R.string.clazz, clazz));
            llMyDetailInfoItemContainer.addView(genInfoItemLineView());
        }

		// ------------------------所在地的添加-----------------------------
		String location = rawUser.getLocation();
		if (!StringUtil.isEmpty(location)) {
            llMyDetailInfoItemContainer.addView(genInfoItemView(R.string.my_location, location));
            llMyDetailInfoItemContainer.addView(genInfoItemLineView());
        }

		// ------------------------入学时间的添加-----------------------------
		String enrollmentTime = rawUser.getEnrollmentTime();
		if (!StringUtil.isEmpty(enrollmentTime)) {
            llMyDetailInfoItemContainer.addView(genInfoItemView(
					R.string.enrollment_time, enrollmentTime));
            llMyDetailInfoItemContainer.addView(genInfoItemLineView());
        }
        // Each row is followed by a divider, so the last child is always a divider, and removing
        // it keeps the list from ending with a line. For example, name, line, signature, line,
        // mobile, line ends with a line that is dropped here.
        llMyDetailInfoItemContainer.removeViewAt(llMyDetailInfoItemContainer.getChildCount() - 1);
    }

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			back();
			break;
		case R.id.my_photo_ll:
			setAvatar();
			break;
		case R.id.id1:
			// 布局为-----姓名
			Intent intent = new Intent(MyDetailInfoActivity.this,
					MyNameSettingActivity.class);
			intent.putExtra("key_string",
					modifiedUser.getUserName());
			startActivityForResult(intent, ExtraConfig.MyInfoRequestCode.EDIT_NAME);
			break;
		case R.id.id2:
			// 布局为-----编辑签名
			Intent intent2 = new Intent(MyDetailInfoActivity.this,
					MySignSettingActivity.class);
			intent2.putExtra("key_user_signature",
					modifiedUser.getMood());
			startActivityForResult(intent2, ExtraConfig.MyInfoRequestCode.EDIT_SIGNATURE);
			break;
		case R.id.id3:
			// 布局为-----手机
			startActivity(new Intent(this, BindMobileActivity.class));
			break;

		}
	}

	/**
	 * 设置头像
	 */
	private void setAvatar() {
		// The id returned here is kept so onSelectImageSingleEvent can tell this request's result
		// from other selections posted on the bus.
		requesterId = SelectImageUtil.selectImageSingle(this, true);
	}
	

	/**
	 *  进行上传头像
     */
    private void uploadAvatar(final File file) {
        new FileTransferProgressTask<String>(this, R.string.uploading, R.string.upload) {
            @Override
            protected String doExecute() throws ZYException {
                // 上传头像图片
                return UserBiz.updateFace(file);
            }

            @Override
            protected void onExecuteSucceeded(String face) {
                modifiedUser.setFace(face);
                // The avatar is stored at once, apart from the save prompt, and it does not set
                // any change flag, so it never triggers the "info has changed" dialog. Only the
                // face goes into the cached user; the other edits wait for the save.
                App.getCurrentUser().setFace(face);
                App.updateCacheUser(App.getCurrentUser());
                // The view is filled from the local file, compressed and clipped, rather than from
                // the returned face URL. This must happen before the file is deleted on the next
                // line.
                ivAvatar.setImageBitmap(ImageZoomUtil.clipImage(Compress.compressPictureToBitmap(App.getAppContext(), file)));
                file.delete();
    			// Posted after the cache update, so subscribers that read the current user get the
    			// new face.
    			EventBus.getDefault().post(new OnCurrentUserModifiedEvent());
            }
        }.execute();
	}

	/**
	 * 个性签名与姓名设置的返回处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving an editor without saving changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case ExtraConfig.MyInfoRequestCode.EDIT_SIGNATURE:
			String newSign = data
					.getStringExtra("key_user_signature");
			// Compared with the value the screen opened with, not the last edit. A signature equal
			// to that value sets no flag and leaves the row as it is.
			if (!newSign.equals(rawUser.getMood())) {
				isSignatureChanged = true;
				tvSignature.setText(newSign);
				modifiedUser.setMood(newSign);
			}
			break;

		case ExtraConfig.MyInfoRequestCode.EDIT_NAME:
			String newName = data
					.getStringExtra("key_string");
			// An empty name is dropped, so the row and modifiedUser keep the previous name.
			if (StringUtil.isEmpty(newName)) {
				return;
			}
			if (!newName.equals(rawUser.getUserName())) {
				isNameChanged = true;
				tvName.setText(newName);
				modifiedUser.setUserName(newName);
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Hardware back and the header's left button both go through back, so both exits run the
		// unsaved-change check.
		back();
	}

	@Override
	protected void onClickHeaderLeft() {
		back();
	}
	
	// Builds a label and value row from the plain item layout, with no click handling of its own.
	private View genInfoItemView(int labelRsId, String value) {
		LinearLayout ll = (LinearLayout) View.inflate(this,
				R.layout.user_detail_info_item, null);
        TextView labelView = (TextView) ll.findViewById(R.id.tv_label);
        TextView valueView = (TextView) ll.findViewById(R.id.tv_value);
        labelView.setText(labelRsId);
        valueView.setText(value);
		return ll;
	}

    // Same as genInfoItemView but inflates the clickable item layout. Callers set the id and the
    // listener themselves.
    private View genClickableInfoItemVeiw(int labelRsId, String value) {
        LinearLayout ll = (LinearLayout) View.inflate(this,
                R.layout.user_detail_info_clickable_item, null);
        TextView labelView = (TextView) ll.findViewById(R.id.tv_label);
        TextView valueView = (TextView) ll.findViewById(R.id.tv_value);
        labelView.setText(labelRsId);
        valueView.setText(value);
        return ll;
    }
	
	// A full-width divider half a density-independent pixel tall, converted to pixels for the
	// current screen.
	private View genInfoItemLineView() {
		View v = new View(this);
        v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 0.5f)));
		v.setBackgroundColor(0xffe6e6e6);
		return v;
	}
	
	private boolean isInfoChanged() {
		// The avatar and mobile number set no flag, so they never cause the save prompt.
		return isSignatureChanged || isNameChanged|| isMoreChanged;
	}
	
	private void back() {
		// 如果修改了信息就请求是否提交
		if (isInfoChanged()) {
			// A changed profile with an empty name cannot be left: a message is shown and the
			// activity stays open.
			if (StringUtil.isEmpty(modifiedUser.getUserName())) {
				App.Logger.t(this, R.string.msg_user_name_empty);
				return;
			}
			// Save sends modifiedUser and closes only after success. Cancel closes at once and
			// drops every unsaved edit.
			new PromptOkCancel(this) {
				@Override
				protected void onOk() {
					saveMyInfo();
				}
				@Override
				protected void onCancel() {
					finish();
				}
			}.show(R.string.prompt, R.string.user_info_has_changed,
					R.string.save, R.string.cancel);
		} else {
			finish();
		}
	}
	
	private void saveMyInfo() {
        saveTask = new BizDataAsyncTask<Void>(getSimpleLoadingView()) {
            @Override
            protected Void doExecute() throws ZYException, BizFailure {
                // The whole modifiedUser is sent, including fields that did not change.
                UserBiz.update(modifiedUser);
                return null;
            }

            @Override
            protected void onExecuteSucceeded(Void result) {
				// The cache takes modifiedUser before the event is posted, so subscribers see the
				// saved values. finish is reached only on success.
				App.updateCacheUser(modifiedUser);
				EventBus.getDefault().post(new OnCurrentUserModifiedEvent());
				finish();
            }
        };
        saveTask.execute();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a save still running when the screen goes away.
        if (saveTask != null)
            saveTask.cancel(true);
    }

    @Override
    protected boolean needRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectImageSingleEvent(OnSelectImageSingleEvent event) {
        // Ignores selections whose requester id differs from the one stored by setAvatar.
        if (requesterId == event.getRequesterId()) {
            // Builds the file from the real path of the selected image and uploads it right away,
            // with no confirmation step.
            File  imageFile = new File(event.getImage().getRealPath());
            uploadAvatar(imageFile);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onPostBindMobileEvent(OnPostBindMobileEvent event) {
		// The number is read from App.getCurrentUser() rather than from the event. It is written
		// to both rawUser and modifiedUser, so the new number never counts as an unsaved change.
		String phone = App.getCurrentUser().getPhoneNumber();
        rawUser.setPhoneNumber(phone);
        modifiedUser.setPhoneNumber(phone);
        tvMobile.setText(phone);
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonalProfileSettingEvent(PersonalProfileSettingEvent event) {
        // Each field that differs from rawUser is taken into modifiedUser and marks the More
        // section changed, so leaving asks to save, although no row on this screen shows these
        // fields. rawUser's fields are dereferenced here, so its province, city and contact values
        // must be non-null.
        if (!rawUser.getProvince().equals(event.getProvince())) {
            modifiedUser.setProvince(event.getProvince());
            isMoreChanged = true;
        }
        if (!rawUser.getCity().equals(event.getCity())) {
            modifiedUser.setCity(event.getCity());
            isMoreChanged = true;
        }
        if (!rawUser.getInstructorCode().equals(event.getInstructorCode())) {
            modifiedUser.setInstructorCode(event.getInstructorCode());
            isMoreChanged = true;
        }
        if (!rawUser.getInstructorName().equals(event.getInstructorName())) {
            modifiedUser.setInstructorName(event.getInstructorName());
            isMoreChanged = true;
        }
        if (!rawUser.getHeadTeacherCode().equals(event.getHeadTeacherCode())) {
            modifiedUser.setHeadTeacherCode(event.getHeadTeacherCode());
            isMoreChanged = true;
        }
        if (!rawUser.getHeadTeacherName().equals(event.getHeadTeacherName())) {
            modifiedUser.setHeadTeacherName(event.getHeadTeacherName());
            isMoreChanged = true;
        }

    }
}
