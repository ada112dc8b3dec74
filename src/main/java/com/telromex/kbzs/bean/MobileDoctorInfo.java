/*
 * Read-only doctor record with no setters, so the fields only arrive by reflection, and any field
 * absent from the data stays null.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;

/**
 * Doctor shown in the doctor lists and the booking screen; filled by Gson by field name.
 */
public class MobileDoctorInfo implements Serializable {

	private static final long serialVersionUID = 5386126071590427113L;

	/**
	 * Boxed Integer, so an absent id is null rather than 0.
	 */
	private Integer id;

	private String realName;

	private String dutyName;//职称

	private String hospitalName;

	private String departmentName;

	private String professional;//专业

	private String keywords;

	private String photoUrl;//服务器相对路径

	private String beGoodAt;//擅长

	public Integer getId() {
		return id;
	}

	public String getRealName() {
		return realName;
	}

	public String getDutyName() {
		return dutyName;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getProfessional() {
		return professional;
	}

	public String getKeywords() {
		return keywords;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getBeGoodAt() {
		return beGoodAt;
	}
}
