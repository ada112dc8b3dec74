/*
 * Serializable service-order entity with plain getters and setters and no explicit constructor. It
 * carries the ordering user and the chosen doctor and service, status and review, appointment
 * text, payment amounts and modes, and external payment references. Every instance field is a
 * boxed number or a String, so each reads null until its setter is called. No field is derived
 * from another here: status codes, flags and amounts are stored exactly as set.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;

public class SvUserDingdfOrder implements Serializable {

	/**
	 * 服务 订单实体
	 */
	private static final long serialVersionUID = 4563671640217303140L;

	private Integer id; // 'ID',

	private Integer userId; // '用户ID',

	private Integer doctorServiceId; // '专家服务ID',

	private Integer doctorId; // '专家ID',

	/**
	 * Kept as text; no date parsing or checking happens in this class.
	 */
	private String operateTime; // '操作时间',

	/**
	 * Per its comment: 1 the user placed it, 2 the doctor confirmed it, 3 done, 4 cancelled; any
	 * Integer is accepted.
	 */
	private Integer nStatus; // '订单状态,1用户下订单,2专家确认做 3 交易完成 , 4取消',

	private Integer score; // '评分',

	private String comment; // '评价/备注',

	private Float consumeMoney; // '消耗金额',

	/**
	 * A single string holding the unscheduled sections; this class does not split it.
	 */
	private String undefinedApptSections; // '非明确时间课程列表',

	private String assignedApptSection; // '专家约定的预约时间段',

	private Integer paymentMode; // '支付方式',

	private String refreshTime; // '订单刷新时间',

	private String descpt; // '诊疗说明',

	private String doctorName; // '专家名称',

	private String hospitalName; // '所属医院',

	private String departmentName;// '所属科室',

	private Integer isPeiZheng; // 是否能够*服务支付

	private String platform;// '安卓或者苹果',

	/**
	 * Per its comment, 1 means read and deletable and 2 means unread and not deletable.
	 */
	private Integer haveRead;// '是否已读 1已读可删除订单 ,2未读 不可删除订单',

	private String erWeiMaUrl;// '二维码',

	private Integer nurseId;// '后台护士id',

	private Integer accompanyId;// '主治医生进入病房陪护订单号',

	/**
	 * The amount fields are independent values: payAmt and balanceAmt are Floats, while pointAmt
	 * and pointNum are Integers, and nothing here sums or checks them against consumeMoney.
	 */
	private Float payAmt;// '交易金额',

	private Float balanceAmt;// '余额类型的支付金额',

	private Integer pointAmt;// '积分消耗',

	private Integer pointNum;// '钱台赠送积分',

	/**
	 * Two separate external references are kept: this one and outTradeNo are stored and returned
	 * unchanged.
	 */
	private String qianTaiOutSn; // qiantai外部唯一订单编号

	private String outTradeNo;// '第三方支付流水号',

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public Integer getDoctorServiceId() {
		return doctorServiceId;
	}

	public void setDoctorServiceId(Integer doctorServiceId) {
		this.doctorServiceId = doctorServiceId;
	}

	public Integer getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Integer doctorId) {
		this.doctorId = doctorId;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public Integer getnStatus() {
		return nStatus;
	}

	public void setnStatus(Integer nStatus) {
		this.nStatus = nStatus;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Float getConsumeMoney() {
		return consumeMoney;
	}

	public void setConsumeMoney(Float consumeMoney) {
		this.consumeMoney = consumeMoney;
	}

	public String getUndefinedApptSections() {
		return undefinedApptSections;
	}

	public void setUndefinedApptSections(String undefinedApptSections) {
		this.undefinedApptSections = undefinedApptSections;
	}

	public String getAssignedApptSection() {
		return assignedApptSection;
	}

	public void setAssignedApptSection(String assignedApptSection) {
		this.assignedApptSection = assignedApptSection;
	}

	public Integer getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(Integer paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

	public String getDescpt() {
		return descpt;
	}

	public void setDescpt(String descpt) {
		this.descpt = descpt;
	}

	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public Integer getIsPeiZheng() {
		return isPeiZheng;
	}

	public void setIsPeiZheng(Integer isPeiZheng) {
		this.isPeiZheng = isPeiZheng;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public Integer getHaveRead() {
		return haveRead;
	}

	public void setHaveRead(Integer haveRead) {
		this.haveRead = haveRead;
	}

	public String getErWeiMaUrl() {
		return erWeiMaUrl;
	}

	public void setErWeiMaUrl(String erWeiMaUrl) {
		this.erWeiMaUrl = erWeiMaUrl;
	}

	public Integer getNurseId() {
		return nurseId;
	}

	public void setNurseId(Integer nurseId) {
		this.nurseId = nurseId;
	}

	public Integer getAccompanyId() {
		return accompanyId;
	}

	public void setAccompanyId(Integer accompanyId) {
		this.accompanyId = accompanyId;
	}

	public Float getPayAmt() {
		return payAmt;
	}

	public void setPayAmt(Float payAmt) {
		this.payAmt = payAmt;
	}

	public Float getBalanceAmt() {
		return balanceAmt;
	}

	public void setBalanceAmt(Float balanceAmt) {
		this.balanceAmt = balanceAmt;
	}

	public Integer getPointAmt() {
		return pointAmt;
	}

	public void setPointAmt(Integer pointAmt) {
		this.pointAmt = pointAmt;
	}

	public Integer getPointNum() {
		return pointNum;
	}

	public void setPointNum(Integer pointNum) {
		this.pointNum = pointNum;
	}

	public String getQianTaiOutSn() {
		return qianTaiOutSn;
	}

	public void setQianTaiOutSn(String qianTaiOutSn) {
		this.qianTaiOutSn = qianTaiOutSn;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
}
