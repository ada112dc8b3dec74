/*
 * Holds one campaign from the server. All fields are private and there are no setters, so values
 * only arrive by reflection, such as from a JSON parser.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;

/**
 * Campaign item; createDate is text "yyyy-MM-dd HH:mm:ss".
 */
public class CampaignInfo implements Serializable {

	private static final long serialVersionUID = 2711452843790215671L;

	private Integer id;

	private String title;

	private String createDate;

	/**
	 * Boxed, so a missing price stays null rather than 0.
	 */
	private Float price;

	private String activityContentText;

	private String homePageImageUrl;//首页图片相对路径

	private String webUrl;//相对路径, 接在host后

	private String userType;//发布者类型, UserTypeEnum key

	public String getTitle() {
		return title;
	}

	public String getCreateDate() {
		return createDate;
	}

	public Float getPrice() {
		return price;
	}

	public String getActivityContentText() {
		return activityContentText;
	}

	public String getHomePageImageUrl() {
		return homePageImageUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public String getUserType() {
		return userType;
	}
}
