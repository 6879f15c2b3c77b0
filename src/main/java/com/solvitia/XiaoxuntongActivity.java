/*
 * Shows the locally stored messages for this device in a checkable list and gates sending behind a
 * server login. On start, loadingAsyc runs loading() to create sharedFileUtil and register
 * MyReceiver, then setListView() fills the list from messageService. Any later change (long-press
 * menu, menu delete, or a matching broadcast) calls setListView() again. That rebuilds
 * MessageAdapter and resets the isSelected checkbox map. The send button skips the login dialog
 * when a login was saved less than five minutes ago; otherwise sendLoginAsyc posts signed
 * credentials and, on a JSON reply, stores the login and opens SendMsgActivity.
 */
package com.solvitia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solvitia.service.MessageService;
import com.solvitia.util.DialogUtil;
import com.solvitia.util.Md5File;
import com.solvitia.util.MyApplication;
import com.solvitia.util.ServerCon;
import com.solvitia.util.SharedFileUtil;
import com.solvitia.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class XiaoxuntongActivity extends Activity {
	ListView resultListView = null;
	TextView msgText = null;
	SharedFileUtil sharedFileUtil = null;
	MessageAdapter messageAdapter = null;
	/**
	 * Rows from messageService.getMessageAll, each read through the keys id, redate, contents and
	 * state; list indexes are the keys used in isSelected.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	/**
	 * Maps a list position to its checkbox state; initCheckBox replaces it whenever a
	 * MessageAdapter is built, so selections never survive a refresh.
	 */
	HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	AlertDialog dialog = null;
	/**
	 * Id of the row last long-pressed, read later by the popup menu's click handler.
	 */
	int cid = 0;
	private MessageService messageService = new MessageService(
			XiaoxuntongActivity.this);
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Handler handler = new Handler();
	private double newVerCode = 0;
	MyReceiver receiver;
	Spinner sendSpinner = null;
	/**
	 * Kept as a field so the negative button's listener can close the dialog that show() returned.
	 */
	AlertDialog builder = null;
	public Context mcontext;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		Button sendBut = (Button) findViewById(R.id.sendButton);
		Button receiptButton = (Button) findViewById(R.id.receiptButton);

		msgText = (TextView) findViewById(R.id.msgText);

		resultListView = (ListView) findViewById(R.id.resListView);

		// The task shows a progress dialog, runs loading() on a worker thread, then builds the
		// list on the UI thread.
		new loadingAsyc().execute((Map<String, String>) null);

		sendBut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Written by sendLoginAsyc in fmt's format after a successful login and reset
					// to "" when saving the reply fails, so "" means the dialog must be shown.
					String strloginDate = sharedFileUtil.getData(
							"sendLoginDate", "");
					Date date = new Date();
					if (!"".equals(strloginDate)) {
						Date loginDate = fmt.parse(strloginDate);
						// a login within the last five minutes is reused
						long time = date.getTime() - loginDate.getTime();
						if (time < 300000) {
							Intent intent = new Intent(XiaoxuntongActivity.this,
									SendMsgActivity.class);
							startActivity(intent);
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				LayoutInflater inflater = getLayoutInflater();
				final View layout = inflater.inflate(R.layout.sendlogin,
						(ViewGroup) findViewById(R.id.sendloginLayout));
				sendSpinner = (Spinner) layout
						.findViewById(R.id.sendSpinner);
				sendSpinner.setAdapter(getSendTypeAdapter());
				 builder = new AlertDialog.Builder(XiaoxuntongActivity.this)
						.setTitle("请输入登录信息")
						.setView(layout)
						.setPositiveButton("确定",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){
						
								String sendAccount = ((EditText) layout.findViewById(R.id.sendAccount)).getText().toString()
								.trim();
						String sendPassword =((EditText) layout.findViewById(R.id.sendPassword))
								.getText().toString().trim();
				// The choice is read from the selected view's text; only the second spinner entry
				// sets type "1", anything else sends "0".
				String sendSpinnerText = ((TextView) sendSpinner.getSelectedView()).getText().toString();
				if ("".equals(sendAccount)) {
					Toast.makeText(XiaoxuntongActivity.this, "请输入帐号!", Toast.LENGTH_SHORT).show();
				} else if ("".equals(sendPassword)) {
					Toast.makeText(XiaoxuntongActivity.this, "请输入密码!", Toast.LENGTH_SHORT).show();
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("sendAccount", sendAccount);
					// Only the MD5 of the password leaves the device, and the same hashed value
					// goes into the signature below.
					params.put("sendPassword", Md5File.md5(sendPassword));
					params.put("imei", sharedFileUtil.getData("imei",""));
					String type = "0";
					if("学生".equals(sendSpinnerText)){
						type = "1";
					}
					params.put("type", type);
					// The signature hashes the fields in this fixed order with the key appended;
					// reordering or changing a field changes the hash the server receives.
					String md5 = Md5File.md5("sendAccount="+sendAccount+"&sendPassword="+Md5File.md5(sendPassword)+"&type="+
							type+"&imei="+sharedFileUtil.getData("imei","")+"&key=YOUR_SIGN_KEY");
					params.put("s", md5);
					new sendLoginAsyc().execute(params);		
				}
							}
				})
				.setNegativeButton("取消",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						// The dialog closes here without sending any request.
						builder.cancel();
						builder.dismiss();
					}
				})
				.show();
			 
			}
		});	
		
		receiptButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent itemIntent = new Intent(XiaoxuntongActivity.this,
						OutBoxActivity.class);
				startActivity(itemIntent);
			}
		});

		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The id is taken from the row's messageId text rather than from listItem and
				// passed on as the string extra "id".
				TextView textId = (TextView) view
						.findViewById(R.id.messageId);
				Intent itemIntent = new Intent(XiaoxuntongActivity.this,
						XiaoxtItemActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", textId.getText() + "");
				itemIntent.putExtras(bundle);
				startActivity(itemIntent);
			}
		});

		resultListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						TextView textId = (TextView) view
								.findViewById(R.id.messageId);
						TextView textContent = (TextView) view
								.findViewById(R.id.messageContent);
						// Integer.parseInt throws if the messageId text is not a whole number.
						cid = Integer.parseInt(textId.getText() + "");
						ListView listView = new ListView(getApplicationContext());
						listView.setBackgroundColor(Color.parseColor("#cccccc"));
						listView.setAdapter(getAdapter());
						
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
								
								// Positions follow getData's order: 0 deletes, 1 sets state 0, 2
								// sets state 1; getView greys rows whose state is "1".
								if(position == 0){
									messageService.delState(cid+"");
								}else if(position == 1){
									messageService.updateState(0,cid);
								}else if(position == 2){
									messageService.updateState(1,cid);
								}
								// dialog is assigned below before the popup is shown, so it is set
								// by the time an item can be clicked.
								dialog.cancel();
								dialog.dismiss();
								// Reloading rebuilds the adapter, which also clears every
								// checkbox.
								setListView();
							}
						});

						dialog = new AlertDialog.Builder(XiaoxuntongActivity.this)
						.setTitle(""+textContent.getText())
						.setView(listView)
						.show();
						return true;
					}
				});
	}
	
	/**
	 * Called from loadingAsyc.doInBackground, so it runs off the UI thread; sharedFileUtil stays
	 * null until it runs, and setListView and the send button's click handler read it.
	 */
	public void loading(){
		MyApplication.addActivity(this);
		sharedFileUtil = new SharedFileUtil(this);
		 closeNotification();
		 startReceiver();
	}
	public ArrayAdapter<String> getSendTypeAdapter() {
		List<String> list = new ArrayList<String>();
		list.add("老师");
		list.add("学生");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	
	/**
	 * Back opens MainTypeActivity with messageBack=1 and returns false without calling super, so
	 * the default back handling does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainTypeActivity.class);
			intent.putExtra("messageBack", "1");
			startActivity(intent);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void closeNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the notification posted with id 1.
		manager.cancel(1);
	}
	
	
	public ArrayAdapter<String> getAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, getData());
		return adapter;
	}

	/**
	 * The order of these labels fixes the position numbers handled in the long-press menu's click
	 * listener.
	 */
	public List<String> getData() {
		List<String> list = new ArrayList<String>();
		list.add("删除");
		list.add("设置未读");
		list.add("设置已读");
		return list;
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST, 1, "全选").setIcon(
				android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "删除").setIcon(
				android.R.drawable.ic_menu_delete);
		menu.add(Menu.NONE, Menu.FIRST + 2, 3, "返回").setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);		
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			// The item's title doubles as its state: it flips between the two labels, and the
			// checkboxes are redrawn from the new isSelected values.
			if ("全选".equals(item.getTitle())) {
				initCheckBox(true);
				item.setTitle("取消全选");
			} else {
				initCheckBox(false);
				item.setTitle("全选");
			}
			messageAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == Menu.FIRST + 1) {
			String did = "";
			// Builds a comma-separated id list; e.g. positions 0 and 2 checked with ids 7 and 9
			// give "7,9," and then "7,9" after the trailing comma is cut.
			if (isSelected != null && isSelected.size() != 0) {
				int count = isSelected.size();
				// The loop assumes keys 0 to count-1, as initCheckBox fills them.
				for (int i = 0; i < count; i++) {
					if (isSelected.get(i) == true) {
						HashMap<String, Object> map = listItem.get(i);
						did += map.get("id") + ",";
					}
				}
				if(did != ""){
					did = did.substring(0, did.length()-1);
				}else{
					did = "";
				}
				messageService.delState(did);
			}
			// The list reloads even when nothing was selected.
			setListView();
		} else if(item.getItemId() == Menu.FIRST + 2){
			Intent intent = new Intent(this, MainTypeActivity.class);
			intent.putExtra("messageBack", "1");
			startActivity(intent);
			// Returns false right after starting MainTypeActivity, skipping the superclass
			// handling.
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	

	protected void onDestroy() {
		// receiver is still null if loading() never reached startReceiver().
		if (receiver != null)
			unregisterReceiver(receiver);
		super.onDestroy();
	}

	public void startReceiver() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action string triggers setListView() through MyReceiver.
		filter.addAction("android.intent.action.test");
		registerReceiver(receiver, filter);
	}

	public class MyReceiver extends BroadcastReceiver {

		public void onReceive(Context arg0, Intent arg1) {
			setListView();
		}

	}

	public void initCheckBox(boolean val) {
		// A fresh map is always created; with no rows it stays empty.
		isSelected = new HashMap<Integer, Boolean>();
		if (listItem == null || listItem.size() == 0)
			return;
		int count = listItem.size();
		for (int i = 0; i < count; i++) {
			isSelected.put(i, val);
		}
	}

	/**
	 * Loads messages for the stored imei; an empty or null result shows the placeholder text
	 * instead of hiding it.
	 */
	public void setListView() {
		String imei = sharedFileUtil.getData("imei", "");
		listItem = messageService.getMessageAll(imei);
		if (listItem != null && listItem.size() > 0) {
			msgText.setVisibility(View.GONE);
		} else {
			msgText.setVisibility(View.VISIBLE);
			msgText.setText("您暂时还没有收到信息！");
		}
		messageAdapter = new MessageAdapter(listItem);
		resultListView.setAdapter(messageAdapter);
	}

	static class ViewHolder {
		CheckBox check;
		TextView redate;
		TextView id;
		TextView contents;
	}

	class MessageAdapter extends BaseAdapter {
		/**
		 * Holds the same list object as listItem, so positions match isSelected and the menu
		 * delete loop.
		 */
		ArrayList<HashMap<String, Object>> map = null;
		int position = 0;

		public MessageAdapter(ArrayList<HashMap<String, Object>> map) {
			this.map = map;
			initCheckBox(false);
		}

		public void setposition(int position) {
			this.position = position;
		}

		/**
		 * The row count is taken from map.size().
		 */
		public int getCount() {
			return this.map.size();
		}

		/**
		 * Returns the position itself rather than the row map.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Views are reused: a new row is inflated only when convertView is null, and its child
			// views are cached in a ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplication()).inflate(
						R.layout.item, null);
				holder = new ViewHolder();
				holder.redate = (TextView) convertView
						.findViewById(R.id.messageDate);
				holder.id = (TextView) convertView
						.findViewById(R.id.messageId);
				holder.contents = (TextView) convertView
						.findViewById(R.id.messageContent);
				holder.check = (CheckBox) convertView
						.findViewById(R.id.messageCheck);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> mapItem = map.get(position);
			holder.redate.setText(mapItem.get("redate") + "");
			holder.id.setText(mapItem.get("id") + "");
			// The content is shortened by StringUtil.subString with the arguments 8 and "...".
			holder.contents
					.setText(StringUtil.subString(mapItem.get("contents") + "",8,"..."));
			// Rows whose state is "1" are drawn grey and all others black; the long-press menu
			// changes this state.
			if ("1".equals(mapItem.get("state").toString())) {
				holder.redate.setTextColor(Color.parseColor("#6D5F5F"));
				holder.contents.setTextColor(Color.parseColor("#6D5F5F"));
			} else {
				holder.redate.setTextColor(Color.parseColor("#000000"));
				holder.contents.setTextColor(Color.parseColor("#000000"));
			}
			// The checkbox is set from isSelected on every bind so reused views show the right
			// state; its click listener writes back under this row's position.
			final int pid = position;
			holder.check.setChecked(isSelected.get(position));
			holder.check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox tt = (CheckBox) v;
					isSelected.put(pid, tt.isChecked());
				}
			});
			return convertView;
		}
	}
	
	
	class loadingAsyc extends
	AsyncTask<Map<String, String>, String, String> {

@Override
protected String doInBackground(Map<String, String>... params) {
	String value = null;
	try {
		loading();
		value = "1";
	} catch (Exception e) {
		e.printStackTrace();
		this.publishProgress("-1");
	}
	return value;
}

@Override
protected void onPreExecute() {
	DialogUtil.showProgressDialog(XiaoxuntongActivity.this, "正在加载,请稍后...");
}

@Override
protected void onPostExecute(String result) {
	// Runs on the UI thread after loading() returns or fails, and always fills the list.
	setListView();
	DialogUtil.progressdialog.cancel();
}

@Override
protected void onProgressUpdate(String... values) {
}

}
	
	class sendLoginAsyc extends
			AsyncTask<Map<String, String>, String, String> {
	/**
	 * Keeps the sent parameters so onPostExecute can save them with sharedFileUtil.
	 */
	Map<String,String> mapparam = null;
	@Override
	protected String doInBackground(Map<String, String>... params) {
		String value = null;
		try {
			mapparam = params[0];
			value = ServerCon.sendMessage("http://www.school-portal.example/app/app_chklogin.jsp","post",
					params[0]).trim();
			System.out.println("服务器返回内容" + value);
			// Only a reply containing "{" counts as success; any other text is published to be
			// shown as a message, and null is returned.
			if (value != null && value.indexOf("{") != -1) {
				return value;
			}
			this.publishProgress(value);
		} catch (Exception e) {
			e.printStackTrace();
			this.publishProgress("-1");
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		DialogUtil.showProgressDialog(XiaoxuntongActivity.this, "正在登录,请稍后...");
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result means onProgressUpdate has already shown the reason, so only the progress
		// dialog is closed.
		if (result == null || "".equals(result)) {
			DialogUtil.progressdialog.cancel();
		} else {
			try {
				Date date = new Date();
				// The login date is saved before the JSON is parsed; the catch block clears it
				// again, so a bad reply forces a new login next time.
				sharedFileUtil.saveData("sendLoginDate", fmt.format(date));
				sharedFileUtil.saveData(mapparam);
				JSONObject json = new JSONObject(result);
				// getString throws if accountid is missing, which takes the error path.
				String accountid = json.getString("accountid");
				sharedFileUtil.saveData("accountid", accountid);
				messageService.saveUserAuthority(json);
			} catch (Exception e) {
				e.printStackTrace();
				sharedFileUtil.saveData("sendLoginDate", "");
				DialogUtil.progressdialog.cancel();
				DialogUtil.showDialog(XiaoxuntongActivity.this, "服务器交互错误！", false);
				return;
			}
			Intent intent = new Intent(XiaoxuntongActivity.this,
					SendMsgActivity.class);
			startActivity(intent);
			DialogUtil.progressdialog.cancel();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// "-1" marks an exception in doInBackground; any other value is the server's text, shown
		// as is.
		String value = values[0];
		if ("-1".equals(value)) {
			DialogUtil.showDialog(XiaoxuntongActivity.this, "服务器交互错误！",
					false);
		} else {
			DialogUtil.showDialog(XiaoxuntongActivity.this, value, false);
		}
	}

}
}
