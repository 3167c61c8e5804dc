/*
 * Carries the search form's values from screen to screen as a Serializable extra. It stores
 * strings only and applies no defaults, so a field that was never set stays null, which is not the
 * same as the "" set by the scan path. Readers such as AssetCreateActivity compare these strings
 * against display resources themselves.
 */
package com.talnetec.zytec.ui.home.app.asset_manage.model;

import java.io.Serializable;

/**
 * Filters of an asset search, held as the display strings the search form shows: "全部", "有<=>无"
 * and "" (from the scan path) mean no filter; the yes/no marks mean true/false.
 */
public class AssetSearchOption implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the extra readable across field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * AssetCreateActivity copies this value into its department field unless it equals the "all"
	 * string.
	 */
	private String dept;
	private String integrator;
	private String area;
	private String building;
	private String location;
	private String model;
	private String sn;
	private String aliasRemark;
	/**
	 * The marks are strings rather than booleans, so a third "no filter" value fits beside yes and
	 * no.
	 */
	private String haveImageMark;
	private String inServiceMark;

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getIntegrator() {
		return integrator;
	}

	public void setIntegrator(String integrator) {
		this.integrator = integrator;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getAliasRemark() {
		return aliasRemark;
	}

	public void setAliasRemark(String aliasRemark) {
		this.aliasRemark = aliasRemark;
	}

	public String getHaveImageMark() {
		return haveImageMark;
	}

	public void setHaveImageMark(String haveImageMark) {
		this.haveImageMark = haveImageMark;
	}

	public String getInServiceMark() {
		return inServiceMark;
	}

	public void setInServiceMark(String inServiceMark) {
		this.inServiceMark = inServiceMark;
	}
}
