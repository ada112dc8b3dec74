/*
 * Serializable service entity with name, title, status, intro, terms, price units, remark and its
 * doctor price links. The eight-argument constructor fills the scalar fields in declaration order;
 * the SvDoctorServiceR list is attached only through its setter. Every instance field is a
 * reference type, so unset ones read null.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;
import java.util.List;

public class SvSystemService implements Serializable {

	/**
	 * 服务实体
	 */
	private static final long serialVersionUID = 3483646224622074016L;
	private Integer id; // 'ID'

	private String serviceName;// '服务名称'

	private String serviceTitle;// '服务申明'

	/**
	 * Per its comment, 1 means usable and 2 means not; the class stores any Integer.
	 */
	private Integer nStatus; // '状态，1可用，2不可用',

	private String serviceIntro;// '服务说明',

	private String serviceClause;// '服务条款'

	/**
	 * Kept as a single string; this class does not parse it into separate units.
	 */
	private String priceUnitList;// '价格单位'

	private String remark;// 备注

	/**
	 * Price links between this service and doctors, each an SvDoctorServiceR; the constructor does
	 * not set it, so it stays null until setSvDoctorServiceRList is called.
	 */
	private List<SvDoctorServiceR> svDoctorServiceRList;// 服务与专家的价格关系

	public SvSystemService() {

	}

	/**
	 * Leaves svDoctorServiceRList untouched, so an object built this way has no doctor price
	 * links.
	 */
	public SvSystemService(Integer id, String serviceName,
			String serviceTitle, Integer nStatus, String serviceIntro,
			String serviceClause, String priceUnitList, String remark) {
		super();
		this.id = id;
		this.serviceName = serviceName;
		this.serviceTitle = serviceTitle;
		this.nStatus = nStatus;
		this.serviceIntro = serviceIntro;
		this.serviceClause = serviceClause;
		this.priceUnitList = priceUnitList;
		this.remark = remark;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceTitle() {
		return serviceTitle;
	}

	public void setServiceTitle(String serviceTitle) {
		this.serviceTitle = serviceTitle;
	}

	public Integer getnStatus() {
		return nStatus;
	}

	public void setnStatus(Integer nStatus) {
		this.nStatus = nStatus;
	}

	public String getServiceIntro() {
		return serviceIntro;
	}

	public void setServiceIntro(String serviceIntro) {
		this.serviceIntro = serviceIntro;
	}

	public String getServiceClause() {
		return serviceClause;
	}

	public void setServiceClause(String serviceClause) {
		this.serviceClause = serviceClause;
	}

	public String getPriceUnitList() {
		return priceUnitList;
	}

	public void setPriceUnitList(String priceUnitList) {
		this.priceUnitList = priceUnitList;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<SvDoctorServiceR> getSvDoctorServiceRList() {
		return svDoctorServiceRList;
	}

	public void setSvDoctorServiceRList(
			List<SvDoctorServiceR> svDoctorServiceRList) {
		// Stores the given list reference as is, without copying it.
		this.svDoctorServiceRList = svDoctorServiceRList;
	}

}
