/*
 * Each time this service is started (NetworkReceiver schedules it on a repeating alarm), it posts
 * the stored imei to the server. A non-empty reply is stored through MessageService, announced
 * with a custom broadcast, and shown as a notification that follows the ring and vibration
 * preferences. Any exception from the request, storage or notification is caught and only logged,
 * so a failed poll shows nothing.
 */
package com.solvitia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import com.solvitia.service.MessageService;
import com.solvitia.util.ServerCon;
import com.solvitia.util.SharedFileUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckService extends Service {
	public static PowerManager.WakeLock wakeLock=null;
	SharedFileUtil sharedFileUtil=null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate always runs before onStart, so sharedFileUtil is ready when onStart reads the
		// imei and the preferences.
		sharedFileUtil = new SharedFileUtil(getApplicationContext());
	}
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String imei = sharedFileUtil.getData("imei", "");
		try {
			Map<String, String> map=new HashMap<String, String>();
			map.put("data", imei);
			String result = ServerCon.sendMessage("http://www.campus-notify.example/app/app_list.jsp", "post", map).trim();
			// An empty reply means there is nothing new, so nothing is stored, broadcast or
			// notified.
			if(result!=null&&!"".equals(result)){
				MessageService messageService = new MessageService(getApplication());
				messageService.saveMessage(imei, result);
				Intent intent1 = new Intent();
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				intent1.putExtra("strPosiont", "1");
				intent1.setAction("android.intent.action.test");
				// Tells any receiver registered for this custom action that new messages were
				// stored.
				getApplication().sendBroadcast(intent1);
				
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);				
				CharSequence tickerText = "校讯通";

		        long when = System.currentTimeMillis();				
				Notification notification = new Notification(R.drawable.tongzhi, tickerText, when);				
				Context context = getApplicationContext();
				CharSequence contentTitle = "校讯通";
				CharSequence contentText = "您有新的消息，请点击查看！";
				Intent notificationIntent = new Intent(this, XiaoxuntongActivity.class);
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
				
				String isring = sharedFileUtil.getData("isring", "");
				// An unset preference counts as enabled, so sound and vibration are on by default.
				// Only a stored value other than "true" turns them off; the same rule applies to
				// isvibration below.
				if("".equals(isring)||"true".equals(isring)){
					notification.defaults = Notification.DEFAULT_SOUND;
				}
				String isvibration = sharedFileUtil.getData("isvibration", "");
				if("".equals(isvibration)||"true".equals(isvibration)){
					Vibrator mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
					mVibrator01.vibrate(1000);
				}
				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				// The fixed id 1 makes each new notification replace the last one instead of
				// stacking.
				mNotificationManager.notify(1, notification);
			}
			Log.i("TAG", "结果:"+result+new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
