/*
 * Plain holder for an outbox entry, passed to MessageDao.saveSendMessage and returned by
 * getOutBoxMessage. It checks nothing, so every String starts null and type starts at 0 until set.
 * The fields are independent: setting one never changes another, and nothing ties userAuthtyCode
 * to userAuthtyName.
 */
package com.solvitia.bean;

/**
 * One message of the outbox.
 */
public class SendMessage {
	private String sendName;
	private String content;
	private String sendAccount;
	private String userAuthtyCode;
	private String redate;
	private String userAuthtyName;
	private int type;

	public String getSendName() {
		return sendName;
	}

	public void setSendName(String sendName) {
		this.sendName = sendName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendAccount() {
		return sendAccount;
	}

	public void setSendAccount(String sendAccount) {
		this.sendAccount = sendAccount;
	}

	public String getUserAuthtyCode() {
		return userAuthtyCode;
	}

	public void setUserAuthtyCode(String userAuthtyCode) {
		this.userAuthtyCode = userAuthtyCode;
	}

	public String getRedate() {
		return redate;
	}

	public void setRedate(String redate) {
		this.redate = redate;
	}

	public String getUserAuthtyName() {
		return userAuthtyName;
	}

	public void setUserAuthtyName(String userAuthtyName) {
		this.userAuthtyName = userAuthtyName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
