/*
 * When the device finishes booting, marks an already-registered user so the login screen goes
 * straight to the main screen as a first run, then opens LoginActivity in a new task.
 */
package com.solvitia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvitia.util.SharedFileUtil;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
			 System.out.println("开机启动");
			 if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")){ 
					String action = "android.intent.action.MAIN";
					String category = "android.intent.category.LAUNCHER";
					SharedFileUtil sharedFileUtil = new SharedFileUtil(context);
					// Only a value that is already set is overwritten with "3"; an empty value
					// means the user never registered, so it stays empty and the registration form
					// appears.
					if(!"".equals(sharedFileUtil.getData("startButton", ""))){
						sharedFileUtil.saveData("startButton", "3");
					}
					Intent mIntent = new Intent(context,LoginActivity.class);
					mIntent.setAction(action);
					mIntent.addCategory(category);
					// A receiver's context has no activity task, so NEW_TASK is needed for
					// startActivity to work here.
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			        context.startActivity(mIntent);
			 }
	}
}
