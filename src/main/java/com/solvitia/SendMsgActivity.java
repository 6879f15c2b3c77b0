/*
 * Lets the user pick organisation units as recipients from checkboxes built at runtime, write a
 * message and post it to a server, and keeps a local record of each successful send. The login
 * type stored in shared preferences sets the starting recipient type, and loadingAsyc then calls
 * getCheckbox, which fills both the checkbox layout and the shared list field. The select-all box,
 * each unit box and the send task all walk that same list, finding each box through its numeric
 * code, which is used as its view id. sendMessageAsyc builds a parameter map and an MD5 signature
 * over the same fields, posts them, and reports failures through onProgressUpdate codes.
 */
package com.solvitia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.solvitia.bean.SendMessage;
import com.solvitia.service.MessageService;
import com.solvitia.util.DialogUtil;
import com.solvitia.util.Md5File;
import com.solvitia.util.MyApplication;
import com.solvitia.util.ServerCon;
import com.solvitia.util.SharedFileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 发送短信处理类
 */
public class SendMsgActivity extends Activity {
	MessageService messageService = new MessageService(this);
	/**
	 * Filled by getCheckbox: each entry's "code" becomes a checkbox view id and its "name" becomes
	 * the label. It stays null until the first load finishes, and both select-all and send iterate
	 * over it.
	 */
	ArrayList<HashMap<String, Object>> list = null;// 显示checkbox组织理构集合

	SharedFileUtil sharedFileUtil = null;// 共享文件

	EditText sendName = null;// 用户名
	EditText sendText = null;// 发送内容
	CheckBox allCheckBox = null;// 全选
	/**
	 * Recipient type passed to getUserAuthority and sent as "type": 1 means students and 0 means
	 * teachers, as getCheckbox documents.
	 */
	int type = 1;

	/**
	 * 获得组织结构名称
	 */
	String orgionName = "";
	/**
	 * 选中组织结构用户ID
	 */
	String codes = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hairnews);

		TextView view = (TextView) findViewById(R.id.disText);

		MyApplication.addActivity(this);

		sharedFileUtil = new SharedFileUtil(this);

		RadioGroup radioGroupType = (RadioGroup) findViewById(R.id.radioGroupType);
		RadioButton radioStudent = (RadioButton) findViewById(R.id.radioStudent);
		RadioButton radioTech = (RadioButton) findViewById(R.id.radioTech);
		LinearLayout sendDisplayLayout = (LinearLayout) findViewById(R.id.sendDisplayLayout);
		allCheckBox = (CheckBox) findViewById(R.id.checkAll);
		Button sendBut = (Button) findViewById(R.id.sendBut);
		sendName = (EditText) findViewById(R.id.sendName);
		sendText = (EditText) findViewById(R.id.sendText);
		Button receiptButton = (Button) findViewById(R.id.receiptButton);

		// Login type "0" starts on the student list with both radios visible. Login type "1"
		// forces the teacher list (type 0) and hides the radios, so the user cannot switch. Any
		// other value loads no list at all.
		String loginType = sharedFileUtil.getData("type", "");
		if (loginType.equals("0")) {
			type = 1;
			new loadingAsyc().execute();
			radioStudent.setChecked(true);
		} else if (loginType.equals("1")) {
			type = 0;
			new loadingAsyc().execute();
			radioTech.setVisibility(View.GONE);
			radioStudent.setVisibility(View.GONE);
		}

		allCheckBox.setChecked(false);
		allCheckBox.setText("全选");
		sendDisplayLayout.setVisibility(View.VISIBLE);
		// 设置监听事件
		radioGroupType
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each switch reloads the list. type is assigned after execute(), but
						// onPostExecute reads it later on the UI thread, so it sees the new value.
						// The params map is ignored by doInBackground.
						if (checkedId == radioStudent.getId()) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("type", "1");
							new loadingAsyc().execute(params);
							type = 1;
						} else if (checkedId == radioTech.getId()) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("type", "0");
							new loadingAsyc().execute(params);
							type = 0;
						}

						// The old boxes are replaced by the reload, so select-all is reset to
						// match the new, unchecked list.
						allCheckBox.setChecked(false);
						allCheckBox.setText("全选");
						sendDisplayLayout.setVisibility(View.VISIBLE);
					}
				});

		// 全选
		allCheckBox.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;

				boolean booolvalue = false;
				if (checkBox.isChecked()) {
					checkBox.setText("取消全选");
					booolvalue = true;
				} else {
					checkBox.setText("全选");
					booolvalue = false;

				}

				// Copies the select-all state to every unit box, finding each one by the id taken
				// from its code.
				for (int i = 0; i < list.size(); i++) {
					int id = Integer.parseInt(list.get(i).get("code")
							.toString());
					// 获得动态checkbox
					CheckBox userCheckbox = (CheckBox) findViewById(id);
					userCheckbox.setChecked(booolvalue);
				}
			}
		});

		// 发送信息
		sendBut.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String content = sendText.getText().toString().trim();
				if ("".equals(content)) {
					DialogUtil.showDialog(SendMsgActivity.this, "请输入发送内容!",
							false);
				} else {
					// The map starts empty; sendMessageAsyc fills in every request field itself.
					HashMap<String, String> params = new HashMap<String, String>();
					new sendMessageAsyc().execute(params);
				}
			}
		});

		// 发件箱
		receiptButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent itemIntent = new Intent(SendMsgActivity.this,
						OutBoxActivity.class);
				startActivity(itemIntent);
			}
		});

	}

	/**
	 * 动态查询组织结构
	 * 
	 * @param type
	 *            1学生 && 0老师
	 */
	private void getCheckbox(int type) {
		// 动态组织结构集合
		try {
			list = messageService.getUserAuthority(type);

			// 往布局里加入组件
			LinearLayout aLayout = (LinearLayout) findViewById(R.id.checkboxLayout);
			// Removes the boxes from the previous load so that switching type doesn't stack two
			// lists.
			aLayout.removeAllViews();
			final int length = list.size();

			for (int i = 0; i < length; i++) {
				HashMap<String, Object> usermap = list.get(i);
				// The code must parse as an int. A non-numeric code throws, the catch below
				// handles it, and only the boxes added before it stay on screen.
				int id = Integer.parseInt(usermap.get("code").toString());
				CheckBox checkBox = new CheckBox(SendMsgActivity.this);
				checkBox.setId(id);
				checkBox.setTextColor(Color.parseColor("#000000"));
				checkBox.setText(usermap.get("name").toString());

				checkBox.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						CheckBox tt = (CheckBox) v;
						CheckBox allCheckBox = (CheckBox) findViewById(R.id.checkAll);
						// 控制单个checkbox改变
						if (tt.isChecked()) {

							// Checking one box re-tests every box, and select-all is checked only
							// when none is left unchecked. For example, with three units and two
							// already checked, checking the third leaves bo true. Unchecking any
							// box always clears select-all.
							boolean bo = true;
							for (int i = 0; i < list.size(); i++) {
								int id = Integer.parseInt(list.get(i)
										.get("code").toString());
								// 获得动态checkbox
								CheckBox userCheckbox = (CheckBox) findViewById(id);
								if (!userCheckbox.isChecked()) {
									bo = false;
									// Once bo is false it cannot become true again, so the
									// remaining iterations do not change the result.
									continue;// 结束本次循环
								}
							}
							if (bo) {
								allCheckBox.setChecked(true);
							}
							return;
						}
						allCheckBox.setChecked(false);
					}
				});

				aLayout.addView(checkBox);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 获取组织集合 AsyncTask 异步线程类
	 * 
	 */
	class loadingAsyc extends AsyncTask<Map<String, String>, String, String> {
		// onPreExecute方法用于在执行后台任务前做一些UI操作
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(SendMsgActivity.this, "正在加载,请稍后...");
		}

		protected String doInBackground(Map<String, String>... params) {
			// Does no background work and its return value is not used. The query runs in
			// onPostExecute, on the UI thread, through getCheckbox.
			return "1";
		}

		// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		protected void onPostExecute(String result) {
			// 获取checkbox
			getCheckbox(type);

			// Closes the dialog opened in onPreExecute, through DialogUtil's shared progressdialog
			// field.
			DialogUtil.progressdialog.cancel();
		}

		// onProgressUpdate方法用于更新进度信息
		protected void onProgressUpdate(String... values) {
		}
	}

	/**
	 * 发送信息 AsyncTask 异步线程类
	 * 
	 */
	class sendMessageAsyc extends
			AsyncTask<HashMap<String, String>, String, String> {

		// onPreExecute方法用于在执行后台任务前做一些UI操作
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(SendMsgActivity.this, "正在发送,请稍后...");
		}

		// doInBackground方法内部执行后台任务,不可在此方法内修改UI
		protected String doInBackground(HashMap<String, String>... params) {
			boolean bo = false;// 判定是否选择了组织结构

			// 查询组织结构
			try {
				// Cleared so that a previous send's selection does not carry over into this
				// request.
				codes = "";
				orgionName = "";

				for (int i = 0; i < list.size(); i++) {
					int id = Integer.parseInt(list.get(i).get("code")
							.toString());
					// 获得动态checkbox
					CheckBox userCheckbox = (CheckBox) findViewById(id);

					if (userCheckbox.isChecked()) {

						bo = true;

						// Builds comma-separated ids and names. For example, units 12 and 15 give
						// "12,15,", which is trimmed below to "12,15".
						codes += (userCheckbox.getId() + ",");

						orgionName += (userCheckbox.getText() + ",");
					}

				}

				// "-3" makes onProgressUpdate ask the user to choose units. Returning null then
				// makes onPostExecute only close the progress dialog.
				if (!bo) {
					publishProgress("-3");
					return null;
				} else {
					// 去掉后面的,号
					codes = codes.substring(0, codes.length() - 1);

					orgionName = orgionName.substring(0,
							orgionName.length() - 1);
				}

				String sendAccount = sharedFileUtil.getData("accountid", "");
				String sendPassword = sharedFileUtil
						.getData("sendPassword", "");

				params[0].put("sendName", sendName.getText().toString());
				params[0].put("content", sendText.getText().toString());
				params[0].put("sendAccount", sendAccount);
				params[0].put("sendPassword", sendPassword);
				params[0].put("userAuthtyCode", codes);
				params[0].put("imei", sharedFileUtil.getData("imei", ""));
				params[0].put("startSendtime", "");

				// With select-all checked, "all" replaces the explicit id list in the request, but
				// orgionName still holds every name for the local record.
				if (allCheckBox.isChecked()) {
					params[0].put("userAuthtyCode", "all");
				}

				params[0].put("type", type + "");

				// Lists the same fields, in the same order, as the request map, ending with the
				// key. Its MD5 is sent as "s", so changing a field value or the order here changes
				// the signature.
				String md5 = "sendName="
						+ sendName.getText().toString()
						+ "&content="
						+ sendText.getText().toString()
						+ "&sendAccount="
						+ sendAccount
						+ "&sendPassword="
						+ sendPassword
						+ "&userAuthtyCode="
						+ params[0].get("userAuthtyCode")
						+ "&imei="
						+ sharedFileUtil.getData("imei", "")
						+ "&startSendtime="
						+ ""
						+ "&type="
						+ type + "&key=YOUR_SIGN_KEY";

				md5 = Md5File.md5(md5);
				params[0].put("s", md5);

				// The response is trimmed and "1" means success. Any other text goes to
				// onProgressUpdate unchanged, where "0" becomes the failure message.
				String result = ServerCon.sendMessage(
						"http://www.school-sms.example/app/app_sendsms.jsp", "post",
						params[0]).trim();

				// 信息发送成功
				if ("1".equals(result)) {

					// Only successful sends reach the local outbox through messageService, stamped
					// with the current time in yyyy-MM-dd HH:mm:ss form.
					SendMessage sendMessage = new SendMessage();
					sendMessage.setContent(params[0].get("content"));
					sendMessage.setSendName(params[0].get("sendName"));
					sendMessage.setSendAccount(params[0].get("sendAccount"));
					sendMessage.setType(Integer.parseInt(params[0].get("type")));
					sendMessage.setUserAuthtyCode(params[0]
							.get("userAuthtyCode"));
					SimpleDateFormat fmt = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					sendMessage.setRedate(fmt.format(new Date()));
					sendMessage.setUserAuthtyName(orgionName);

					messageService.saveSendMessage(sendMessage);

					return result;
				}
				publishProgress(result);

				return null;

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception in the loop, the signing or the post is reported as "-1".
				publishProgress("-1");
				return null;
			}
		}

		// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		protected void onPostExecute(String result) {

			// A null result means the outcome was already shown through publishProgress, so the
			// dialog is closed and the inputs are kept. On success the inputs are cleared.
			if (result == null || "".equals(result)) {
				DialogUtil.progressdialog.cancel();
				return;
			}

			DialogUtil.progressdialog.cancel();
			DialogUtil.showDialog(SendMsgActivity.this, "发送信息成功！", false);

			sendName.setText("");
			sendText.setText("");

			return;
		}

		// onProgressUpdate方法用于更新进度信息
		protected void onProgressUpdate(String... values) {
			String value = values[0];

			// 信息发送失败
			if ("0".equals(value)) {
				DialogUtil.showDialog(SendMsgActivity.this, "发送信息失败！", false);
			} else if ("-1".equals(value)) {
				DialogUtil.showDialog(SendMsgActivity.this, "服务器交互错误！", false);
			} else if ("-3".equals(value)) {
				DialogUtil.showDialog(SendMsgActivity.this, "请选择组织架构!", false);
			} else {
				// Response text that matches no known code is shown to the user as it is.
				DialogUtil.showDialog(SendMsgActivity.this, value, false);
			}
		}
	}
}
