/*
 * Visit record that pairs each server reference with a device-only one: medicalFolderId with
 * localMedicalFolderId, and filePackage with localFilePackage. This lets a record point at a
 * folder and at attachments before they have server ids. userUploads holds the attachment objects
 * themselves in memory.
 */
package com.telromex.kbzs.bean;

import com.telromex.kbzs.annotation.AutoIncrement;
import com.telromex.kbzs.annotation.Native;
import com.telromex.kbzs.annotation.Primary;
import com.telromex.kbzs.annotation.Table;
import com.telromex.kbzs.annotation.Transient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One visit of a medical folder, cached in the user_visit_record table. The local* fields are
 * device-only (@Native keeps them out of the upload JSON); the getters of the other fields are
 * what BeanToJsonUtil sends.
 */
@Table(name = "user_visit_record")
public class UserVisitRecord implements Serializable {

	private static final long serialVersionUID = -1405626180373245627L;

	@Primary
	@Native
	@AutoIncrement
	private Integer localId;//本地数据库主键

	private Integer id;

	private Integer medicalFolderId;

	@Native
	private Integer localMedicalFolderId;

	private String userTypeId;

	private String description;

	private String visitTime;//yyyy-MM-dd HH:mm:ss

	private String filePackage;//服务器附件id, 逗号分隔

	@Native
	private String localFilePackage;//本地附件localId, 逗号分隔

	/**
	 * Has no getter or setter here, so it keeps whatever reflection puts there.
	 */
	private Integer nDelete;

	/** Not a column; kept by its name for Gson. */
	@Transient
	@Native
	private List<UserUpload> userUploads = new ArrayList<UserUpload>();

	public Integer getLocalId() {
		return localId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getMedicalFolderId() {
		return medicalFolderId;
	}

	public void setMedicalFolderId(Integer medicalFolderId) {
		this.medicalFolderId = medicalFolderId;
	}

	public Integer getLocalMedicalFolderId() {
		return localMedicalFolderId;
	}

	public void setLocalMedicalFolderId(Integer localMedicalFolderId) {
		this.localMedicalFolderId = localMedicalFolderId;
	}

	public String getUserTypeId() {
		return userTypeId;
	}

	public void setUserTypeId(String userTypeId) {
		this.userTypeId = userTypeId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVisitTime() {
		return visitTime;
	}

	public void setVisitTime(String visitTime) {
		this.visitTime = visitTime;
	}

	public String getFilePackage() {
		return filePackage;
	}

	/**
	 * Comma-separated server ids, for example "12,15" for two attachments.
	 */
	public void setFilePackage(String filePackage) {
		this.filePackage = filePackage;
	}

	public String getLocalFilePackage() {
		return localFilePackage;
	}

	/**
	 * Same format with local ids, for example "3,4"; the two lists are set separately, so nothing
	 * here keeps them the same length.
	 */
	public void setLocalFilePackage(String localFilePackage) {
		this.localFilePackage = localFilePackage;
	}

	public List<UserUpload> getUserUploads() {
		return userUploads;
	}

	public void setUserUploads(List<UserUpload> userUploads) {
		this.userUploads = userUploads;
	}
}
