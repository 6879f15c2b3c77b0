/*
 * Registration screen for a phone number and student name, plus a separate sender login dialog.
 * onCreate fills the fields from saved preferences and makes sure a device id exists. It also
 * jumps to MainTypeActivity when startButton records an earlier registration. Registration runs
 * through LoginAsyc, which saves the fields and moves on when it succeeds. The sender login posts
 * a hashed password and a signature through sendLoginAsyc, then records the login time and
 * authority data and opens SendMsgActivity; a login under five minutes old skips the dialog. Both
 * tasks open DialogUtil's progress dialog in onPreExecute and cancel it on every path through
 * onPostExecute.
 */
package com.solvitia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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


public class LoginActivity extends Activity {
	private TelephonyManager telephonyManager=null;
	EditText telPhone=null;
	EditText studentName1=null;
	private Button registerButton=null;
	private Button sendButton=null;
	SharedFileUtil sharedFileUtil=null;
	Spinner sendSpinner=null;
	AlertDialog builder=null;
	/**
	 * fmt both writes and parses sendLoginDate, so the pattern must stay the same on both sides.
	 * If it differs, the parse throws and the login dialog is shown every time.
	 */
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	private MessageService messageService=new MessageService(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setTitle("校讯通用户注册");
		MyApplication.addActivity(this);
		telPhone=(EditText)findViewById(R.id.telPhone);
		studentName1=(EditText)findViewById(R.id.studentname1);
		registerButton=(Button)findViewById(R.id.sub);
		sendButton=(Button)findViewById(R.id.sendButton);
		sharedFileUtil=new SharedFileUtil(this);
		
		// Called first so that an imei is in preferences before any request or dialog reads it;
		// the return value is not used here.
		getPhoneImei();
		String phoneNumber=getPhoneNumber();
		// A saved number takes priority over the SIM line number, which can be null or empty.
		if(!"".equals(sharedFileUtil.getData("phoneNumber", ""))){
			telPhone.setText(sharedFileUtil.getData("phoneNumber", ""));
		}else{
			telPhone.setText(phoneNumber);
		}
		studentName1.setText(sharedFileUtil.getData("stdent1", ""));
		// "2" opens the main screen directly, and "3" (set by BootReceiver after boot) also passes
		// isFrist=true. The "true" that LoginAsyc saves matches neither branch.
		String isstart=sharedFileUtil.getData("startButton", "");
		if("2".equals(isstart)){
			Intent intent=new Intent(LoginActivity.this,MainTypeActivity.class);				
			startActivity(intent);
			// finish() does not return from onCreate, so the listeners below are still attached to
			// the finishing activity.
			finish();
		}else if("3".equals(isstart)){
			Intent intent=new Intent(LoginActivity.this,MainTypeActivity.class);				
			Bundle bundle=new Bundle();
			bundle.putString("isFrist", "true");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
		
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String strphone=telPhone.getText().toString().trim();
				String strname1=studentName1.getText().toString().trim();
				// isNetworking shows its own toast when offline, so in that case the click does
				// nothing else.
				if(isNetworking()){
					// The phone format is checked first and the empty name second; only input that
					// passes both starts the request.
					if(!StringUtil.isMobileNO(strphone)){
						DialogUtil.showDialog(LoginActivity.this,"手机号码格式错误!",false);
					}else if("".equals(strname1)){
						DialogUtil.showDialog(LoginActivity.this,"学生不能为空!",false);
					}else{
						Map<String, String> params=new HashMap<String, String>();
						params.put("phoneNumber", strphone);
						params.put("name1", strname1);
						params.put("imei", getPhoneImei());
						new LoginAsyc().execute(params);
					}
				}
			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try{
					// Reuses a sender login for 300*1000 ms, which is 5 minutes. For example, with
					// a login saved at 10:00:00, a click at 10:04:59 opens SendMsgActivity
					// directly and one at 10:05:00 shows the dialog. An empty or unparsable date
					// falls through to the dialog.
					String strloginDate=sharedFileUtil.getData("sendLoginDate", "");
					Date date= new Date();
					if(!"".equals(strloginDate)){
						Date loginDate=fmt.parse(strloginDate);
						long time=date.getTime()-loginDate.getTime();
						if(time<300*1000){
							Intent intent=new Intent(LoginActivity.this,SendMsgActivity.class);
							startActivity(intent);
						return;
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
			
				LayoutInflater inflater=getLayoutInflater();
				final View layout = inflater.inflate(R.layout.sendlogin, (ViewGroup)findViewById(R.id.sendloginLayout));
				sendSpinner=(Spinner)layout.findViewById(R.id.sendSpinner);
				sendSpinner.setAdapter(getSendTypeAdapter());	
				builder=new AlertDialog.Builder(LoginActivity.this)
		        .setTitle("请输入登录信息")
		        .setView(layout)
		        .setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						String sendAccount=((EditText)layout.findViewById(R.id.sendAccount)).getText().toString().trim();
						String sendPassword=((EditText)layout.findViewById(R.id.sendPassword)).getText().toString().trim();
						// The type comes from the selected row's visible text, not its position.
						// The student label gives "1" and anything else gives "0".
						String sendSpinnerText=((TextView)sendSpinner.getSelectedView()).getText().toString();
						if("".equals(sendAccount)){
							Toast.makeText(LoginActivity.this, "请输入帐号!", Toast.LENGTH_SHORT).show();
						}else if("".equals(sendPassword)){
							Toast.makeText(LoginActivity.this, "请输入密码!", Toast.LENGTH_SHORT).show();
						}else{
							Map<String, String>  params=new HashMap<String, String>();
							params.put("sendAccount", sendAccount);
							// The password is sent as its MD5 hash, and the same hash is used
							// inside the signature below.
							params.put("sendPassword", Md5File.md5(sendPassword));
							params.put("imei", sharedFileUtil.getData("imei", ""));
							String type="0";
							if("学生".equals(sendSpinnerText)){
								type="1";
							}
							params.put("type",type);
							// The signature s is an MD5 over the fields in this fixed order,
							// ending with the key. Changing the order, separators or any field
							// value changes s.
							String md5=Md5File.md5("sendAccount="+sendAccount+"&sendPassword="+Md5File.md5(sendPassword)+"&type="+type+"&imei="+sharedFileUtil.getData("imei", "")+"&key=YOUR_SIGN_KEY");
							params.put("s",md5);
							new sendLoginAsyc().execute(params);
						}
					}
				})
		        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						builder.cancel();
						builder.dismiss();
					}
				}).show();
				
			}
		});
	
	}
	
	/**
	 * The spinner rows, teacher label then student label, must keep the exact text the positive
	 * button compares against.
	 */
	public ArrayAdapter<String>  getSendTypeAdapter(){
		List<String> list=new ArrayList<String>();
		list.add("老师");
		list.add("学生");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		return adapter;
	}
	
	/**
	 * Returns the SIM line number, which may be null. Only strings longer than 11 characters lose
	 * "+86"; for example, "+86" followed by 11 digits becomes just those 11 digits.
	 */
	public String getPhoneNumber(){
		if(telephonyManager==null){
			telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}
		String strphone=telephonyManager.getLine1Number();
		if(strphone!=null&&strphone.length()>11){
			strphone=strphone.replace("+86", "");
		}
		return strphone;
	}
	
	/**
	 * The id is not read from hardware. When none is stored, it is the current time formatted as
	 * yyMMddHHmmssSSS, a 15-digit string, and it is saved so every later call returns the same
	 * value.
	 */
	public  String getPhoneImei(){
		String imei=sharedFileUtil.getData("imei", "");
		if("".equals(imei)){
			SimpleDateFormat sim = new SimpleDateFormat("yyMMddHHmmssSSS");
			imei = sim.format(new Date());
			sharedFileUtil.saveData("imei", imei);
			System.out.println("生成号码："+imei);
		}else{
			System.out.println("imei号码："+imei);
		}
		return imei;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the whole app through MyApplication.exit() instead of only this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Returns false, with a long toast, when there is no active network or it is not available;
	 * otherwise returns true.
	 */
	public boolean isNetworking() {
		boolean flag = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() == null
				|| !connectivityManager.getActiveNetworkInfo().isAvailable()) {
			Toast.makeText(this, "您没有联网，请设置联网！", Toast.LENGTH_LONG).show();
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Only the replies "1" or "2" count as success and reach onPostExecute. Any other reply is
	 * published as progress and turned into a dialog, and doInBackground then returns null.
	 */
	class LoginAsyc extends AsyncTask<Map<String, String>, String, String>{
		@Override
		protected String doInBackground(Map<String, String>... params) {
			try {
				String result = ServerCon.sendMessage("http://www.campus-notify.example/app/app_login.jsp", "post", params[0]).trim();
				System.out.println("登陆测试:"+result);
				if("1".equals(result)||"2".equals(result)){
					return result;
				}else{
					this.publishProgress(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in the request, including an exception from trim(), is reported as
				// code "-1".
				this.publishProgress("-1");
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(LoginActivity.this,"正在登录,请稍后...");
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			// A null result means the failure was already reported through onProgressUpdate, so
			// only the progress dialog is closed.
			if(result!=null&&!"".equals(result)){
				HashMap<String, String> map=new HashMap<String, String>();
				map.put("phoneNumber", telPhone.getText()+"");
				map.put("stdent1",studentName1.getText()+"");
				// Saves startButton as "true", which onCreate's "2"/"3" checks do not match.
				map.put("startButton","true");
				sharedFileUtil.saveData(map);
				registerButton.setEnabled(false);
				Intent intent=new Intent(LoginActivity.this,MainTypeActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("isFrist", "true");
				intent.putExtras(bundle);
				startActivity(intent);
				DialogUtil.progressdialog.cancel();
				finish();
			}else{
				DialogUtil.progressdialog.cancel();
			}
			
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Codes 0, -1, 10, 11 and 12 map to fixed messages, and any other reply text is shown
			// as it is. Code 10 also clears the phone field so the user can enter a new number.
			String value=values[0];
			if("0".equals(value)){
				DialogUtil.showDialog(LoginActivity.this,"登录信息错误！",false);
			}else if("-1".equals(value)){
				DialogUtil.showDialog(LoginActivity.this,"服务器交互错误！",false);
			}else if("10".equals(value)){
				DialogUtil.showDialog(LoginActivity.this,"手机号码不存在！",false);
				telPhone.setText("");
			}else if("11".equals(value)){
				DialogUtil.showDialog(LoginActivity.this,"手机号码与姓名不匹配！",false);
			}else if("12".equals(value)){
				DialogUtil.showDialog(LoginActivity.this,"注册时间过于频繁，请稍后！",false);
			}else{
				DialogUtil.showDialog(LoginActivity.this,value,false);
			}
		}
	}
	
	/**
	 * Treats any reply containing "{" as a successful JSON answer and publishes everything else.
	 * mapparam keeps the request parameters so onPostExecute can save them.
	 */
	class sendLoginAsyc extends AsyncTask<Map<String, String>, String, String>{
		Map<String, String> mapparam=null;
		@Override
		protected String doInBackground(Map<String, String>... params) {
			try {
				mapparam=params[0];
				String result = ServerCon.sendMessage("http://www.campus-notify.example/app/app_chklogin.jsp", "post", params[0]).trim();
				if(result!=null&&result.indexOf("{")!=-1){
					return result;
				}else{
					this.publishProgress(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.publishProgress("-1");
			}
			return null;
		}
		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(LoginActivity.this,"正在登录,请稍后...");
		}
		@Override
		protected void onPostExecute(String result) {
			if(result!=null&&!"".equals(result)){
					try{
						Date date= new Date();
						// The login time is saved before the JSON is parsed. If parsing fails (for
						// example, no accountid), it is reset to empty so the five-minute shortcut
						// does not reuse a failed login.
						sharedFileUtil.saveData("sendLoginDate",fmt.format(date));
						// Saving the whole parameter map stores account, hashed password, type,
						// imei and s under those same keys.
						sharedFileUtil.saveData(mapparam);
						JSONObject  json =new JSONObject(result);
						String accountid=json.getString("accountid");
						sharedFileUtil.saveData("accountid", accountid);
						messageService.saveUserAuthority(json);
					}catch(Exception ex){
						ex.printStackTrace();
						sharedFileUtil.saveData("sendLoginDate","");
						DialogUtil.progressdialog.cancel();
						DialogUtil.showDialog(LoginActivity.this,"服务器交互错误！",false);
						return;
					}
					// Unlike LoginAsyc, this task does not finish the activity, so going back from
					// SendMsgActivity returns here.
					Intent intent=new Intent(LoginActivity.this,SendMsgActivity.class);
					startActivity(intent);
				DialogUtil.progressdialog.cancel();
			}else{
				DialogUtil.progressdialog.cancel();
			}
			
		}

		@Override
		protected void onProgressUpdate(String... values) {
			String value=values[0];
			if("-1".equals(value)){
				DialogUtil.showDialog(LoginActivity.this,"服务器交互错误！",false);
			}else{
				DialogUtil.showDialog(LoginActivity.this,value,false);
			}
		}
	}

}
