/*
 * Shows the current user's area, instructor and head teacher, and opens the screens that change
 * them. onCreate takes the user from App.getCurrentUser(), binds the three rows and fills them. A
 * tap on the area row opens the province chooser, while the instructor and head teacher rows open
 * ContactActivity with a contact_mode extra. When a PersonalProfileSettingEvent arrives on the
 * main thread, its non-empty fields are copied into that same user object and the rows are
 * redrawn.
 */
package com.talnetec.zytec.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zytec.java.utils.StringUtil;

import com.talnetec.zytec.App;
import com.talnetec.zytec.R;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.BaseHeaderActivity;
import com.talnetec.zytec.ui.ProvinceChooserActivity;
import com.talnetec.zytec.ui.event.PersonalProfileSettingEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoreInfoActivity extends BaseHeaderActivity {
    private TextView tvMoreUserProfileArea;
    private TextView tvMoreUserProfileInstructor;
    private TextView tvMoreUserProfileHeadTeacher;
	private User currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_info);
		setHeaderCenterTextRes(R.string.more);
		
		// initData must run before updateUserView, which reads currentUser. setUpEvents must also
		// run before it, since that is where the three text views are looked up.
		initData();
		setUpEvents();
        updateUserView();
    }

    private void initData() {
		currentUser = App.getCurrentUser();
	}


    private void setUpEvents() {
        findViewById(R.id.ll_more_user_profile_area).setOnClickListener(this);
        tvMoreUserProfileArea = (TextView) findViewById(R.id.tv_more_user_profile_area);

        findViewById(R.id.ll_more_user_profile_instructor).setOnClickListener(this);
        tvMoreUserProfileInstructor = (TextView) findViewById(R.id.tv_more_user_profile_instructor);

        findViewById(R.id.ll_more_user_profile_head_teacher).setOnClickListener(this);
        tvMoreUserProfileHeadTeacher = (TextView) findViewById(R.id.tv_more_user_profile_head_teacher);
	}

    @Override
    public void onClick(View v) {
        // The base handler runs first, so header clicks are still handled before the row cases
        // below.
        super.onClick(v);
        // contact_mode：1 为辅导员，2 为班主任
        switch (v.getId()) {
            case R.id.ll_more_user_profile_area:
                startActivity(new Intent(this, ProvinceChooserActivity.class));
                break;
            case R.id.ll_more_user_profile_instructor: {
                Intent intent = new Intent(this, ContactActivity.class);
                intent.putExtra("contact_mode", 1);
                startActivity(intent);
                break;
            }
            case R.id.ll_more_user_profile_head_teacher: {
                Intent intent = new Intent(this, ContactActivity.class);
                intent.putExtra("contact_mode", 2);
                startActivity(intent);
                break;
            }
        }
    }
	
	
	private void updateUserView() {
        // Area shows province and city joined by one space, so province "P" and city "C" give "P
        // C".
        tvMoreUserProfileArea.setText(currentUser.getProvince() + " " + currentUser.getCity());
        tvMoreUserProfileInstructor.setText(currentUser.getInstructorName());
        tvMoreUserProfileHeadTeacher.setText(currentUser.getHeadTeacherName());
	}




    @Override
    protected boolean needRegisterEventBus() {
        // Returning true opts this screen into event bus registration, which the subscriber below
        // relies on to receive profile changes.
        return true;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPersonalProfileSettingEvent(PersonalProfileSettingEvent event) {
        // Empty fields in the event are skipped. An event that carries only province and city
        // leaves the instructor and head teacher values as they were.
        if (!StringUtil.isEmpty(event.getProvince())) {
            currentUser.setProvince(event.getProvince());
        }
        if (!StringUtil.isEmpty(event.getCity())) {
            currentUser.setCity(event.getCity());
        }
        if (!StringUtil.isEmpty(event.getInstructorCode())) {
            currentUser.setInstructorCode(event.getInstructorCode());
        }
        if (!StringUtil.isEmpty(event.getInstructorName())) {
            currentUser.setInstructorName(event.getInstructorName());
        }
        if (!StringUtil.isEmpty(event.getHeadTeacherCode())) {
            currentUser.setHeadTeacherCode(event.getHeadTeacherCode());
        }
        if (!StringUtil.isEmpty(event.getHeadTeacherName())) {
            currentUser.setHeadTeacherName(event.getHeadTeacherName());
        }
        // Redrawn once after all the copies, so all three rows reflect the event together.
        updateUserView();
    }
}
