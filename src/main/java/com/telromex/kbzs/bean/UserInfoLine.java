/*
 * Account of the logged-in user, stored as one row keyed by the server id. The balance can be
 * changed in place, and the password can only be written, as it has no getter.
 */
package com.telromex.kbzs.bean;

import com.telromex.kbzs.annotation.Primary;
import com.telromex.kbzs.annotation.Table;

import java.io.Serializable;

/**
 * Logged-in account, cached in the user_info_line table. id is the server's user id and the
 * primary key (not auto-increment), so the cached row is the server copy.
 */
@Table(name = "user_info_line")
public class UserInfoLine implements Serializable {

	private static final long serialVersionUID = 4286217317352150611L;

	/**
	 * Not auto-increment, so id must already be set when the row is saved.
	 */
	@Primary
	private Integer id;

	private String registerName;//注册名(手机号)

	private String password;//MD5

	private Float accountBalance;//账户余额

	public Integer getId() {
		return id;
	}

	public String getRegisterName() {
		return registerName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Float getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(Float accountBalance) {
		this.accountBalance = accountBalance;
	}
}
