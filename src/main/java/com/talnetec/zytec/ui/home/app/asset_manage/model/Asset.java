/*
 * A Serializable value object handed between the asset screens as an Intent extra. Every field has
 * a getter and a setter except haveImage, which only has a getter. An Asset filled through these
 * setters therefore keeps haveImage at false.
 */
package com.talnetec.zytec.ui.home.app.asset_manage.model;

import java.io.Serializable;

/**
 * One asset as the server sends it; the fields mirror the search filters of AssetSearchOption.
 */
public class Asset implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized extras readable even after the field list changes.
	 */
	private static final long serialVersionUID = 1L;

	private String sn;
	private String name;
	private String model;
	private String dept;
	private String integrator;
	private String area;
	private String building;
	private String location;
	private String aliasRemark;
	/**
	 * Primitive booleans default to false when the server leaves them out.
	 */
	private boolean inService;
	private boolean haveImage;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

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

	public String getAliasRemark() {
		return aliasRemark;
	}

	public void setAliasRemark(String aliasRemark) {
		this.aliasRemark = aliasRemark;
	}

	public boolean isInService() {
		return inService;
	}

	public void setInService(boolean inService) {
		this.inService = inService;
	}

	public boolean isHaveImage() {
		return haveImage;
	}
}
