/*
 * Plain holder that MessageService.saveMessage fills from the server's JSON and hands to
 * MessageDao. It checks nothing, so every String starts null and pid starts at 0 until set.
 */
package com.solvitia.bean;

/**
 * One received message, or (with pid set) a reply stored under it.
 */
public class MessageBean {
	private String content;
	private String redate;
	/**
	 * Not part of the server's JSON: saveMessage copies in the imei it was called with.
	 */
	private String imei;
	private String phone;
	private String sendOwner;
	private int pid;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRedate() {
		return redate;
	}

	public void setRedate(String redate) {
		this.redate = redate;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSendOwner() {
		return sendOwner;
	}

	public void setSendOwner(String sendOwner) {
		this.sendOwner = sendOwner;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
}
