/*
 * Read-only news record whose publish date is parsed into a Date, unlike CampaignInfo, which keeps
 * its date as text.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * News item; publishDate arrives as "yyyy-MM-dd" (Gson date format of the list call).
 */
public class NewsflashInfo implements Serializable {

	private static final long serialVersionUID = -6021478735209453812L;

	private Integer id;

	private String title;

	private Date publishDate;

	/**
	 * Boxed, so an item without a count gives null, not 0.
	 */
	private Integer readNumber;//阅读数

	private String contentText;

	private String homePageImgPath;//首页图片相对路径

	private String webUrl;//相对路径, 接在host后

	private String userTypeId;//发布者类型, UserTypeEnum key

	public String getTitle() {
		return title;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public Integer getReadNumber() {
		return readNumber;
	}

	public String getContentText() {
		return contentText;
	}

	public String getHomePageImgPath() {
		return homePageImgPath;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getUserTypeId() {
		return userTypeId;
	}
}
