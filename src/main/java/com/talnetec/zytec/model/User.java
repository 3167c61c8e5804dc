/*
 * Models an app user as a Gson-mapped bean: the JSON keys are the field names, so a User written
 * by toJsonString, local-only fields included, reads back whole through the JSONObject
 * constructor, which parses with Gson and copies every field over. Several string getters turn
 * null into an empty string, equals and hashCode look at the id alone, and setDefaultOrganization
 * keeps defaultOrgId pointing at one of the organizations.
 */
package com.talnetec.zytec.model;

import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * A user of the app. The JSON keys are the field names. password, token and defaultOrgId are kept
 * on the device only. Two users are equal when their ids are.
 */
public class User extends BaseModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The only value equals and hashCode compare; it stays 0 until set, so users built from code
	 * and password all compare equal.
	 */
	private int id;
	private String code;
	private String userName;
	/** 1 = teacher, 2 = student */
	private int userType;
	/** 1 = male, 0 = female */
	private int sex;
	private String email;
	private String mood;
	private String birthday;
	private String province;
	private String city;
	private String phoneNumber;
	private String face;
	private String identity;
	private String userIdentityParam;
	private String college;
	private String specialty;
	private String grade;
	private String clazz;
	private String location;
	private String enrollmentTime;
	private String instructorCode;
	private String instructorName;
	private String headTeacherCode;
	private String headTeacherName;
	private int weiboCount;
	private int followingCount;
	private int followerCount;
	/** "unfollow", "havefollow" or "eachfollow" */
	private String isFollowed;
	private List<Organization> organizations;

	private String password;
	private String token;
	private int defaultOrgId;

	public User() {
	}

	/**
	 * Leaves id 0 and every other field at its default; only code and password are set.
	 */
	public User(String code, String password) {
		this.code = code;
		this.password = password;
	}

	public User(User other) {
		// Shallow copy through copyFieldsOf: every non-static field is assigned, so the copy
		// shares the organizations list and its Organization objects with other.
		copyFieldsOf(other);
	}

	/**
	 * Reads a user from its JSON form (as written by toJsonString).
	 */
	public User(JSONObject json, boolean parseAll) {
		// parseAll is not read; Gson fills a temporary User from the JSON text and its fields are
		// copied in, e.g. {"id":7,"mood":"hi"} gives id 7, mood "hi" and defaults elsewhere.
		copyFieldsOf(new Gson().fromJson(json.toString(), User.class));
	}

	/**
	 * Backs the getters that must never return null; the field itself still holds null.
	 */
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUserType() {
		return userType;
	}

	/**
	 * userType 1 and an unset 0 both count as not a student.
	 */
	public boolean isStudent() {
		return userType == 2;
	}

	public int getSex() {
		return sex;
	}

	public String getEmail() {
		return email;
	}

	public String getMood() {
		return nonNull(mood);
	}

	public void setMood(String mood) {
		this.mood = mood;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getProvince() {
		return nonNull(province);
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return nonNull(city);
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getIdentity() {
		return identity;
	}

	public String getUserIdentityParam() {
		return userIdentityParam;
	}

	public String getCollege() {
		return college;
	}

	public String getSpecialty() {
		return specialty;
	}

	public String getGrade() {
		return grade;
	}

	public String getClazz() {
		return clazz;
	}

	public String getLocation() {
		return location;
	}

	public String getEnrollmentTime() {
		return enrollmentTime;
	}

	public String getInstructorCode() {
		return nonNull(instructorCode);
	}

	public void setInstructorCode(String instructorCode) {
		this.instructorCode = instructorCode;
	}

	public String getInstructorName() {
		return nonNull(instructorName);
	}

	public void setInstructorName(String instructorName) {
		this.instructorName = instructorName;
	}

	public String getHeadTeacherCode() {
		return nonNull(headTeacherCode);
	}

	public void setHeadTeacherCode(String headTeacherCode) {
		this.headTeacherCode = headTeacherCode;
	}

	public String getHeadTeacherName() {
		return nonNull(headTeacherName);
	}

	public void setHeadTeacherName(String headTeacherName) {
		this.headTeacherName = headTeacherName;
	}

	public int getWeiboCount() {
		return weiboCount;
	}

	public int getFollowingCount() {
		return followingCount;
	}

	public int getFollowerCount() {
		return followerCount;
	}

	public String getIsFollowed() {
		return isFollowed == null ? "unfollow" : isFollowed;
	}

	public void setIsFollowed(String isFollowed) {
		this.isFollowed = isFollowed;
	}

	/**
	 * Returns the list itself, so a caller's changes to it change this user.
	 */
	public List<Organization> getOrganizations() {
		return organizations;
	}

	public void setOrganizations(List<Organization> organizations) {
		this.organizations = organizations;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getDefaultOrgId() {
		return defaultOrgId;
	}

	public void setDefaultOrgId(int defaultOrgId) {
		this.defaultOrgId = defaultOrgId;
	}

	/**
	 * Makes the organization with the default id the default one, or the first organization if
	 * none has that id.
	 */
	public void setDefaultOrganization() {
		// With no organizations, defaultOrgId is left as it is, even when it names none.
		if (organizations == null || organizations.isEmpty()) {
			return;
		}
		for (Organization org : organizations) {
			if (org.getId() == defaultOrgId) {
				return;
			}
		}
		// Reached only when no organization has the default id; e.g. ids [4, 9] with default 0
		// give 4, while default 9 is kept by the loop above.
		defaultOrgId = organizations.get(0).getId();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof User && ((User) o).id == id;
	}

	@Override
	public int hashCode() {
		// Agrees with equals because both use only the id.
		return id;
	}
}
