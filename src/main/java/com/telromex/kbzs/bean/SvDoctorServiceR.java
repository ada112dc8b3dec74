/*
 * Serializable record pairing a service with a doctor, with a price, price unit, status and
 * remark. It is either built empty and filled through setters, or built in one step through the
 * eight-argument constructor, whose parameters follow the field order. Every instance field is a
 * reference type, so each reads null until assigned.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;

public class SvDoctorServiceR implements Serializable {

	/**
	 * 服务与专家的价格关系
	 */
	private static final long serialVersionUID = -2461967625313777863L;

	private Integer id; // 'ID'
	
	private Integer serviceID; // '服务ID'

	private Integer doctorID; // '专家ID'

	private Float price; // '价格'

	private Integer priceUnitID; // '价格单位ID'

	/**
	 * Per its comment, 1 means usable and 2 means not; nothing in this class enforces those
	 * values.
	 */
	private Integer nStatus; // '状态 1可以 2不可以'

	private String remark; // '备注'

	/**
	 * Display name of the price unit; nothing here keeps it in step with priceUnitID, since the
	 * two are set independently.
	 */
	private String priceUnitName;// '价格单位名称'

	public SvDoctorServiceR() {

	}

	/**
	 * Copies each argument straight into its field with no checks, so nulls are stored as given.
	 */
	public SvDoctorServiceR(Integer id, Integer serviceID, Integer doctorID,
			Float price, Integer priceUnitID, Integer nStatus, String remark,
			String priceUnitName) {
		super();
		this.id = id;
		this.serviceID = serviceID;
		this.doctorID = doctorID;
		this.price = price;
		this.priceUnitID = priceUnitID;
		this.nStatus = nStatus;
		this.remark = remark;
		this.priceUnitName = priceUnitName;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getServiceID() {
		return serviceID;
	}

	public void setServiceID(Integer serviceID) {
		this.serviceID = serviceID;
	}

	public Integer getDoctorID() {
		return doctorID;
	}

	public void setDoctorID(Integer doctorID) {
		this.doctorID = doctorID;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public Integer getPriceUnitID() {
		return priceUnitID;
	}

	public void setPriceUnitID(Integer priceUnitID) {
		this.priceUnitID = priceUnitID;
	}

	public Integer getnStatus() {
		return nStatus;
	}

	public void setnStatus(Integer nStatus) {
		this.nStatus = nStatus;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPriceUnitName() {
		return priceUnitName;
	}

	public void setPriceUnitName(String priceUnitName) {
		this.priceUnitName = priceUnitName;
	}

}
