/*
 * Builds, in display order, the rows of the profile-completion screen from a User. Each row has a
 * label, the current value, a required flag and the intent of the screen that edits it.
 * CommonOperation.checkNeedDisclaimer walks this same list and stops a login at the first required
 * row with an empty value.
 */
package com.talnetec.zytec.util;

import android.app.Activity;
import android.content.Intent;

import com.talnetec.zytec.R;
import com.talnetec.zytec.model.User;
import com.talnetec.zytec.ui.ProvinceChooserActivity;
import com.talnetec.zytec.ui.init.BindMobileActivity;
import com.talnetec.zytec.ui.mdoel.PersonalProfilePerfectionItem;
import com.talnetec.zytec.ui.my.ContactActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the "complete your profile" screen for a user: the area, for a student the
 * instructor and the head teacher (all required), and the mobile number.
 */
public class PersonalProfilePerfectionUtil {

	public static List<PersonalProfilePerfectionItem> initList(Activity activity, User user) {
		List<PersonalProfilePerfectionItem> list = new ArrayList<PersonalProfilePerfectionItem>();

		// Province and city are joined with a space and trimmed. So province "Hebei" with an empty
		// city gives "Hebei", and both empty give an empty value.
		list.add(new PersonalProfilePerfectionItem(activity.getString(R.string.profile_item_area),
				(user.getProvince() + " " + user.getCity()).trim(), null, true,
				new Intent(activity, ProvinceChooserActivity.class)));

		if (user.isStudent()) {
			// contact_mode：1 为辅导员，2 为班主任
			list.add(new PersonalProfilePerfectionItem(activity.getString(R.string.profile_item_instructor),
					user.getInstructorName(), null, true,
					new Intent(activity, ContactActivity.class).putExtra("contact_mode", 1)));
			list.add(new PersonalProfilePerfectionItem(activity.getString(R.string.profile_item_head_teacher),
					user.getHeadTeacherName(), null, true,
					new Intent(activity, ContactActivity.class).putExtra("contact_mode", 2)));
		}

		// Passed false, so a missing mobile number alone does not send a login to the profile
		// screen.
		list.add(new PersonalProfilePerfectionItem(activity.getString(R.string.my_mobile),
				user.getPhoneNumber(), null, false,
				new Intent(activity, BindMobileActivity.class)));

		return list;
	}
}
