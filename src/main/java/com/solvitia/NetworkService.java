/*
 * Watches connectivity on every start and starts or stops a repeating CheckService alarm to match
 * it. Two static flags in Constants carry state between starts: iswork holds the current network
 * state and isswork records whether the alarm is scheduled. With no active network and the alarm
 * scheduled, the alarm is cancelled and a toast is shown. With a network and no alarm, a
 * comma-separated server reply picks the shengdian mode, and the alarm is scheduled to fire 5 s
 * from now and then every Constants.timing * Constants.unit. Because isswork is checked first,
 * repeated starts in the same state neither reschedule nor cancel again.
 */
package com.solvitia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.solvitia.util.Constants;
import com.solvitia.util.ServerCon;

public class NetworkService extends Service {

	/**
	 * Defaults to 1 and keeps its last value when the server call fails. Only 2 selects inexact
	 * repeating; every other value gets exact repeating.
	 */
	private int shengdian=1;	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered, so the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			Context context = getApplicationContext();
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			if (net == null) {
				System.out.println("上次网络状态=>"+Constants.isswork);
				System.out.println("本次网络状态=>"+Constants.iswork);
				Constants.iswork = false;
				
				// 没有网络时，取消闹钟服务
				if(Constants.isswork){
					Intent intent1 = new Intent(context, CheckService.class);
					// This matches the PendingIntent created when scheduling (same component,
					// request code 0), so cancel removes that alarm.
					PendingIntent pi = PendingIntent.getService(context, 0, intent1, 0);
					AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
					am.cancel(pi);
					// Clearing the flag lets the next start that finds a network schedule the
					// alarm again.
					Constants.isswork = false;
					
					Toast toast = Toast.makeText(context, "网络连接不可用，请检查您的网络！", Toast.LENGTH_SHORT);
					toast.show();
				}
				
				
				System.out.println("上次网络状态1=>"+Constants.isswork);
				System.out.println("本次网络状态1=>"+Constants.iswork);
			} else {
				Constants.iswork = true;

				if (!Constants.isswork) {
					try {
			            
			            String url = "http://www.app-info.example/app/app_info.jsp";
						String text = ServerCon.sendMessage(url, "post", null).trim();
						if(text!=null&&!"".equals(text)){
							// For a reply such as "a,b,2", index 2 gives "2" and shengdian becomes
							// 2. A reply with fewer than three fields, or a non-numeric third
							// field, throws; the catch below absorbs it and shengdian is left
							// unchanged.
							shengdian=Integer.parseInt(text.split(",")[2]);//采用服务器节点控制省电
							System.out.print("省电："+shengdian);
						}
					} catch (Exception e) {
						Log.e("error", e.getMessage());
					}
					
					AlarmManager am = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					Intent intent1 = new Intent(context, CheckService.class);
					
					long ctime = System.currentTimeMillis();
					long oneTime = Constants.timing * Constants.unit;
					// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same request,
					// so only one alarm target is live.
					PendingIntent pi = PendingIntent.getService(context, 0,
							intent1, PendingIntent.FLAG_CANCEL_CURRENT);
					if(shengdian==1){
						am.setRepeating(AlarmManager.RTC_WAKEUP, ctime+ 5000, oneTime,pi);
						
					}else if(shengdian==2){
						am.setInexactRepeating(AlarmManager.RTC_WAKEUP, ctime+5000, oneTime, pi);
						
					}else{
						am.setRepeating(AlarmManager.RTC_WAKEUP, ctime + 5000, oneTime,pi);
						
					}
					
					// Marks the alarm as scheduled so later starts with a network skip this block.
					Constants.isswork = true;
					
					
				} 
					
				}

			
		} catch (Exception e) {
			// Any failure here, including one from the system services, is printed and the service
			// keeps running.
			e.printStackTrace();
		}
		
	}
}
