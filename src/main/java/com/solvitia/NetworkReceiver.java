/*
 * Starts or stops the repeating alarm that runs CheckService as connectivity changes.
 * Constants.isswork records whether the alarm is scheduled, so each change is handled only once,
 * and Constants.iswork tracks the current connectivity. On reconnect it first fetches a
 * comma-separated settings reply; the third field picks the alarm mode.
 */
package com.solvitia;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.solvitia.util.Constants;
import com.solvitia.util.ServerCon;

public class NetworkReceiver  extends BroadcastReceiver {
	private int shengdian=1;
	@Override
	public void onReceive(Context context, Intent intent) {			
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connectivityManager.getActiveNetworkInfo();
		if (net == null) {		
			 System.out.println("上次网络状态=>"+Constants.isswork);
			 System.out.println("本次网络状态=>"+Constants.iswork);
			 
			Constants.iswork=false;
			 if(Constants.isswork==true){	
					Intent intent1 = new Intent(context,
							CheckService.class);
					// cancel only removes the alarm if this PendingIntent matches the one
					// scheduled, meaning the same CheckService intent and request code 0.
					PendingIntent pi = PendingIntent.getService(context, 0, intent1, 0);
					AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					am.cancel(pi);
					Constants.isswork=false;
					Toast.makeText(context, "网络连接不可用，请检查您的网络！", Toast.LENGTH_SHORT).show();
			 }
			 System.out.println("上次网络状态1=>"+Constants.isswork);
			 System.out.println("本次网络状态1=>"+Constants.iswork);
		} else {
			Constants.iswork=true;
			if(Constants.isswork==false){
				try {
					String result = ServerCon.sendMessage("http://www.campus-notify.example/app/app_info.jsp", "post", null).trim();
					if(result!=null&&!"".equals(result)){
						String str[]=result.split(",");
						// Uses the third comma-separated field: a reply "a,b,2" gives 2 and so an
						// inexact alarm. A reply with fewer than three fields or a non-number
						// throws, is logged, and leaves shengdian unchanged.
						shengdian= Integer.parseInt(str[2]);
						System.out.print("省电："+shengdian);
						}
					} catch (Exception e1) {
						Log.e("error", e1.getMessage());
					}
				AlarmManager aml = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				Intent intent1 = new Intent(context,
						CheckService.class);		
				long now=System.currentTimeMillis();
				// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for CheckService before
				// the alarm is set.
				PendingIntent pi = PendingIntent.getService(context, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
				
				// Mode 1 and any unknown value use an exact repeating alarm; 2 lets the system
				// batch alarms to save power. The first run is 5000 ms from now, and the interval
				// is Constants.timing*Constants.unit milliseconds.
				if(shengdian==1){
					aml.setRepeating(AlarmManager.RTC_WAKEUP,now+5000L,Constants.timing*Constants.unit,pi); 
			}else if(shengdian==2){ 
					aml.setInexactRepeating(AlarmManager.RTC_WAKEUP,now+5000L,Constants.timing*Constants.unit,pi); 
				}else{
					aml.setRepeating(AlarmManager.RTC_WAKEUP,now+5000L,Constants.timing*Constants.unit,pi); 
				} 
				// Set only after scheduling, so later connected broadcasts skip the fetch and the
				// rescheduling until a disconnect clears it.
				Constants.isswork=true;
			}
		}
	
	}
}
