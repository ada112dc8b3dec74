/*
 * Links a picture file on the device to its server record. localId is the table key, id and
 * urlPath come from the server, and localUrl points at the file.
 */
package com.telromex.kbzs.bean;

import com.telromex.kbzs.annotation.AutoIncrement;
import com.telromex.kbzs.annotation.Native;
import com.telromex.kbzs.annotation.Primary;
import com.telromex.kbzs.annotation.Table;

import java.io.Serializable;

/**
 * One attached picture, cached in the user_upload table. id is the server id (-1 for a picture
 * not uploaded yet); localUrl is the file on the device.
 */
@Table(name = "user_upload")
public class UserUpload implements Serializable {

	private static final long serialVersionUID = 7705325406941365870L;

	@Primary
	@Native
	@AutoIncrement
	private Integer localId;//本地数据库主键

	private Integer id;

	private String localUrl;//本地文件路径

	private String urlPath;//服务器相对路径

	public Integer getLocalId() {
		return localId;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Replaces the -1 of a picture not uploaded yet with the server id.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getUrlPath() {
		return urlPath;
	}
}
