/*
 * Holds one hot search keyword; with no setter, searchKey is only filled by reflection.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;

/**
 * Hot search keyword for the doctor search screen.
 */
public class DoctorHotSearch implements Serializable {

	private static final long serialVersionUID = 1830925740071536934L;

	private String searchKey;

	public String getSearchKey() {
		return searchKey;
	}
}
