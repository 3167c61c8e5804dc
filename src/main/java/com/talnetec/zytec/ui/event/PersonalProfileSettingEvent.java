package com.talnetec.zytec.ui.event;

/**
 * A change picked on one of the profile editors. A null field means "not changed by this pick".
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
		this.province = province;
		this.city = city;
		this.instructorCode = instructorCode;
		this.instructorName = instructorName;
		this.headTeacherCode = headTeacherCode;
		this.headTeacherName = headTeacherName;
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
