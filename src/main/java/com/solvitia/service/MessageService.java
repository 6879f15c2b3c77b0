/*
 * Wraps one MessageDao built from the caller's Context and passes each call through to it. Only
 * saveMessage and saveUserAuthority do work of their own, turning server JSON into stored rows.
 * Callers create a new MessageService whenever they need one, as the tests do.
 */
package com.solvitia.service;

import android.content.Context;

import com.solvitia.bean.MessageBean;
import com.solvitia.bean.SendMessage;
import com.solvitia.dao.MessageDao;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screens' and services' access to the stored messages, outbox and recipients.
 */
public class MessageService {
	private MessageDao messageDao = null;

	public MessageService(Context context) {
		messageDao = new MessageDao(context);
	}

	/**
	 * Stores each message of app_list.jsp's JSON array for this imei.
	 */
	public void saveMessage(String imei, String result) throws Exception {
		// Throws JSONException unless result is a JSON array, and an empty array stores nothing.
		// Messages are saved one at a time, so if a later element lacks content or redate,
		// getString throws and the earlier messages stay stored.
		JSONArray array = new JSONArray(result);
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			MessageBean bean = new MessageBean();
			bean.setContent(obj.getString("content"));
			bean.setRedate(obj.getString("redate"));
			// optString returns an empty string when phone or sendOwner is missing, so those two
			// keys may be absent without stopping the loop.
			bean.setPhone(obj.optString("phone"));
			bean.setSendOwner(obj.optString("sendOwner"));
			bean.setImei(imei);
			messageDao.saveMessage(bean);
		}
	}

	/**
	 * Replaces the stored recipients with the login reply's students (type 1) and teachers (type 0).
	 */
	public void saveUserAuthority(JSONObject json) {
		// Deleting first means a reply with neither array leaves no recipients stored, and a
		// repeated login never adds duplicates to the old list.
		messageDao.delUserAuthority();
		JSONArray students = json.optJSONArray("student");
		if (students != null) {
			messageDao.saveUserAuthority(students, 1);
		}
		JSONArray teachers = json.optJSONArray("teacher");
		if (teachers != null) {
			messageDao.saveUserAuthority(teachers, 0);
		}
	}

	public ArrayList<HashMap<String, Object>> getMessageAll(String imei) {
		return messageDao.getMessageAll(imei);
	}

	public int getMessageCount(String imei) {
		return messageDao.getMessageCount(imei);
	}

	public MessageBean getMessage(int id) {
		return messageDao.getMessage(id);
	}

	public void updateState(int state, int id) {
		messageDao.updateState(state, id);
	}

	public void delState(String ids) {
		messageDao.delState(ids);
	}

	public ArrayList<HashMap<String, Object>> getsendMessageAll(int id) {
		return messageDao.getsendMessageAll(id);
	}

	public void saveSendMessage(MessageBean bean) {
		messageDao.saveSendMessage(bean);
	}

	public void saveSendMessage(SendMessage sendMessage) {
		messageDao.saveSendMessage(sendMessage);
	}

	public ArrayList<HashMap<String, Object>> getOutBoxMessageAll() {
		return messageDao.getOutBoxMessageAll();
	}

	public SendMessage getOutBoxMessage(int id) {
		return messageDao.getOutBoxMessage(id);
	}

	public void delOutBoxMessage(String ids) {
		messageDao.delOutBoxMessage(ids);
	}

	public ArrayList<HashMap<String, Object>> getUserAuthority(int type) throws Exception {
		return messageDao.getUserAuthority(type);
	}
}
