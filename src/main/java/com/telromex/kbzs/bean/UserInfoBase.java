/*
 * Real-name record kept both on the server and in a local table. The table key localId and the
 * local photo file carry @Native, like the device-only fields of UserVisitRecord, while
 * userInfoBaseId links the row to the server copy.
 */
package com.telromex.kbzs.bean;

import com.telromex.kbzs.annotation.AutoIncrement;
import com.telromex.kbzs.annotation.Native;
import com.telromex.kbzs.annotation.Primary;
import com.telromex.kbzs.annotation.Table;

import java.io.Serializable;

/**
 * Real-name record of a user, cached in the user_info_base table. localId is the local key;
 * userInfoBaseId is the server id.
 */
@Table(name = "user_info_base")
public class UserInfoBase implements Serializable {

	private static final long serialVersionUID = -3962412786519187705L;

	@Primary
	@Native
	@AutoIncrement
	private Integer localId;//本地数据库主键

	private Integer userInfoBaseId;//实名制数据id

	private Integer userId;

	private String realName;

	private String sex;//SexEnum key: "0"男 "1"女

	private String bornDay;//yyyy-MM-dd

	private String photoUrl;//服务器相对路径

	@Native
	private String localPhotoUrl;//本地头像文件

	/**
	 * Only written through setnDelete; this class has no getter for it.
	 */
	private Integer nDelete;

	public Integer getUserInfoBaseId() {
		return userInfoBaseId;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBornDay() {
		return bornDay;
	}

	public void setBornDay(String bornDay) {
		this.bornDay = bornDay;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getLocalPhotoUrl() {
		return localPhotoUrl;
	}

	/**
	 * Set apart from photoUrl, so the local file and the server path can change independently.
	 */
	public void setLocalPhotoUrl(String localPhotoUrl) {
		this.localPhotoUrl = localPhotoUrl;
	}

	public void setnDelete(Integer nDelete) {
		this.nDelete = nDelete;
	}
}
