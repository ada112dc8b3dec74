/*
 * Read-only record of one nurse level: name, description and price, with a boxed id and price that
 * stay null when absent.
 */
package com.telromex.kbzs.bean;

import java.io.Serializable;

/**
 * Accompanying nurse level with its extra price.
 */
public class SvNurseAccompanyLevel implements Serializable {

	private static final long serialVersionUID = -709412375650294958L;

	private Integer id;

	private String levelName;

	private String levelDesc;

	private Float levelPrice;

	public Integer getId() {
		return id;
	}

	public String getLevelName() {
		return levelName;
	}

	public String getLevelDesc() {
		return levelDesc;
	}

	public Float getLevelPrice() {
		return levelPrice;
	}
}
