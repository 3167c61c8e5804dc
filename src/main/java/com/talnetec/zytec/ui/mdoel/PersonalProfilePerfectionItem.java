package com.talnetec.zytec.ui.mdoel;

import android.app.Activity;
import android.content.Intent;

/**
 * One row of the "complete your profile" screen. A required row's label starts with the
 * required mark, e.g. "*地区"; a tap opens the editor of the row.
 */
public class PersonalProfilePerfectionItem
{
	private final String label;
	private final String value;
	private final String desc;
	/**
	 * Nothing here adds the required mark; the label passed in carries it.
	 */
	private final boolean required;
	private final Intent target;

	/**
	 * @param desc   hint shown under the label; null or empty shows none
	 * @param target the editor screen opened on a tap
	 */
	public PersonalProfilePerfectionItem(String label, String value, String desc, boolean required, Intent target)
	{
		this.label = label;
		this.value = value;
		this.desc = desc;
		this.required = required;
		this.target = target;
	}

	public String getLabel()
	{
		return label;
	}

	public String getValue()
	{
		return value;
	}

	public String getDesc()
	{
		return desc;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void onClickItem(Activity activity)
	{
		// The same Intent object is started on every tap.
		activity.startActivity(target);
	}
}
