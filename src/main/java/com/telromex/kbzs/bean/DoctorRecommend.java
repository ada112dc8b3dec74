/*
 * Read-only view of one recommended doctor. Its fields have no setters, so they only arrive by
 * reflection.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;

/**
 * Doctor recommended in a seek order reply; exist "1" means the doctor can be booked.
 */
public class DoctorRecommend implements Serializable {

	private static final long serialVersionUID = -4532917208766510213L;

	/**
	 * Boxed, so it is null when the reply has no id; unboxing it to int would then throw.
	 */
	private Integer doctorId;

	private String doctorName;

	private String hosName;//医院名称

	private String exist;//"1"可预约

	public Integer getDoctorId() {
		return doctorId;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public String getHosName() {
		return hosName;
	}

	public String getExist() {
		return exist;
	}
}
