/*
 * Holds one user's order record as a serializable bean: ids linking the user, a doctor service and
 * a case, a status, reply text and time, a score and comment, an amount, visit images and
 * description, and a list of DoctorRecommend entries. Every member below the fields is a plain
 * getter or setter that reads or replaces one field, with no checks or conversion, so whatever a
 * caller stores, including null, comes back unchanged.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;
import java.util.List;

public class SvUserSeekOrder implements Serializable {

	/**
	 * Java serialization compares this value when reading a stream back, so changing it makes
	 * instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 871555427051643824L;
	
	/**
	 * Object wrappers rather than primitives let every numeric field stay null when unset; code
	 * that unboxes a null one gets a NullPointerException.
	 */
	private Integer id;


	private Integer  userId;

	private Integer  doctorServiceId;

	private Integer  caseId;

	/**
	 * Times are kept as plain strings with no parsing here, so their format is whatever the caller
	 * supplies.
	 */
	private String operateTime;

	private Integer nStatus;

	private String replyContent;

	private String replyTime;

	private String resRemark;//回复描述

	private String docRecommends;//医生推荐内容

	private   Integer   score;

	private   String comment;

	private   Float consumeMoney;

	private   String refreshTime;

	private   String conditionAnalysis;

	/**
	 * The image count and visitImageUrl are stored independently; nothing here keeps them
	 * consistent.
	 */
	private   Integer  visitImageCount;

	private   String visitDescpt;

	private   String visitImageUrl;

	/**
	 * The setter stores the given list reference and the getter returns that same list, so changes
	 * made through either are shared with the caller; serializing this object also needs every
	 * element to be serializable.
	 */
	private List<DoctorRecommend> doctorRecommendList;
	private String platform;
	private Integer haveRead;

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



	public Integer getCaseId() {
		return caseId;
	}

	public void setCaseId(Integer caseId) {
		this.caseId = caseId;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	/**
	 * The accessor names keep the field's lowercase n right after get/set, so tools that derive
	 * property names from accessors see nStatus; renaming them changes that property name.
	 */
	public Integer getnStatus() {
		return nStatus;
	}

	public void setnStatus(Integer nStatus) {
		this.nStatus = nStatus;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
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

	public String getRefreshTime() {
		return refreshTime;
	}

	public void setRefreshTime(String refreshTime) {
		this.refreshTime = refreshTime;
	}

	public String getConditionAnalysis() {
		return conditionAnalysis;
	}

	public void setConditionAnalysis(String conditionAnalysis) {
		this.conditionAnalysis = conditionAnalysis;
	}

	public String getDocRecommends() {
		return docRecommends;
	}

	public void setDocRecommends(String docRecommends) {
		this.docRecommends = docRecommends;
	}



	public String getResRemark() {
		return resRemark;
	}

	public void setResRemark(String resRemark) {
		this.resRemark = resRemark;
	}

	public String getVisitDescpt() {
		return visitDescpt;
	}

	public void setVisitDescpt(String visitDescpt) {
		this.visitDescpt = visitDescpt;
	}

	public String getVisitImageUrl() {
		return visitImageUrl;
	}

	public void setVisitImageUrl(String visitImageUrl) {
		this.visitImageUrl = visitImageUrl;
	}

	public Integer getVisitImageCount() {
		return visitImageCount;
	}

	public void setVisitImageCount(Integer visitImageCount) {
		this.visitImageCount = visitImageCount;
	}

	public List<DoctorRecommend> getDoctorRecommendList() {
		return doctorRecommendList;
	}

	public void setDoctorRecommendList(List<DoctorRecommend> doctorRecommendList) {
		this.doctorRecommendList = doctorRecommendList;
	}

	public Integer getHaveRead() {
		return haveRead;
	}

	public void setHaveRead(Integer haveRead) {
		this.haveRead = haveRead;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
