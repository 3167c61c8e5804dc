package com.talnetec.zytec.ui.event;

import com.talnetec.zytec.App;
import com.talnetec.zytec.model.User;

/**
 * A change picked on one of the profile editors. A field not changed by this pick (given as null)
 * carries the current user's value, as the detail editor takes every field as picked; a null
 * phone number stays null.
 */
public class PersonalProfileSettingEvent
{
	private final String province;
	private final String city;
	private final String instructorCode;
	private final String instructorName;
	private final String headTeacherCode;
	private final String headTeacherName;
	private final String phoneNumber;

	public PersonalProfileSettingEvent(String province, String city, String instructorCode, String instructorName,
			String headTeacherCode, String headTeacherName, String phoneNumber)
	{
		// The current user is read only for null arguments. For example, null province with city
		// "X" keeps the user's province and takes "X".
		User user = App.getCurrentUser();
		this.province = province != null ? province : user.getProvince();
		this.city = city != null ? city : user.getCity();
		this.instructorCode = instructorCode != null ? instructorCode : user.getInstructorCode();
		this.instructorName = instructorName != null ? instructorName : user.getInstructorName();
		this.headTeacherCode = headTeacherCode != null ? headTeacherCode : user.getHeadTeacherCode();
		this.headTeacherName = headTeacherName != null ? headTeacherName : user.getHeadTeacherName();
		// Not filled from the user, so a null here means no phone number was picked.
		this.phoneNumber = phoneNumber;
	}

	public String getProvince()
	{
		return province;
	}

	public String getCity()
	{
		return city;
	}

	public String getInstructorCode()
	{
		return instructorCode;
	}

	public String getInstructorName()
	{
		return instructorName;
	}

	public String getHeadTeacherCode()
	{
		return headTeacherCode;
	}

	public String getHeadTeacherName()
	{
		return headTeacherName;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}
}
