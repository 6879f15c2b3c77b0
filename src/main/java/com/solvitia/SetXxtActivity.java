/*
 * Edits the timer interval in minutes and the vibration and ring flags, showing saved values from
 * shared preferences or falling back to the Constants defaults. Saving happens only on the back
 * key. The input is validated, written back, and then MainTypeActivity is started with
 * "messageBack" and, if the interval changed, a "reset" flag.
 */
package com.solvitia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solvitia.util.Constants;
import com.solvitia.util.DialogUtil;
import com.solvitia.util.MyApplication;
import com.solvitia.util.SharedFileUtil;
import com.solvitia.util.StringUtil;

import java.util.HashMap;

public class SetXxtActivity extends Activity {
	// 设置时间参数
	SharedFileUtil sharedFileUtil=null;
	EditText setDate=null;
	CheckBox isvibration = null;
	CheckBox isring = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shezhi);
		MyApplication.addActivity(this);
		setTitle("校讯通基本设置");
		sharedFileUtil=new SharedFileUtil(this);
		setDate = (EditText)findViewById(R.id.timingdate);
		isring=(CheckBox)findViewById(R.id.isring);
		isvibration=(CheckBox)findViewById(R.id.isvibration);
		if(!"".equals(sharedFileUtil.getData("setDate", ""))){
			// A saved interval overwrites the global Constants.timing, so the comparison in
			// onKeyDown is made against the saved value.
			Constants.timing=Integer.parseInt(sharedFileUtil.getData("setDate", ""));
		}
		setDate.setText(Constants.timing+"");
		//判断是否保存过设置，有则显示保存的值，没有显示默认
		if (!"".equals(sharedFileUtil.getData("isvibration", ""))) {
			// Saved as "true" or "false" by the isChecked()+"" values written in onKeyDown.
			isvibration.setChecked(Boolean.parseBoolean(sharedFileUtil.getData("isvibration", "")));
		} else {
			isvibration.setChecked(Constants.isvibration);

		}
		//判断是否保存过设置，有则显示保存的值，没有显示默认
		if (!"".equals(sharedFileUtil.getData("isvibration", ""))) {
			isring.setChecked(Boolean.parseBoolean(sharedFileUtil.getData("isring", "")));
		} else {
			isring.setChecked(Constants.isring);

		}	
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK ){
			String datetime=setDate.getText().toString().trim();
			
			// Empty or non-numeric input, or a value below 1, shows a dialog and returns false, so
			// the screen stays open and nothing is saved.
			if("".equals(datetime)||!StringUtil.isNumber(datetime)){
				DialogUtil.showDialog(SetXxtActivity.this, "定时格式错误必须为数字!", false);
				return false;				

			}			
			
			if(Integer.parseInt(datetime)<1){
				DialogUtil.showDialog(SetXxtActivity.this, "定时时间不能小于1分钟!", false);
				return false;
			}
			
			Intent intent1 = new Intent(SetXxtActivity.this,MainTypeActivity.class);
			// The comparison is on strings against the loaded interval. With 5 saved, typing 10
			// adds reset "true" and typing 5 adds nothing; "05" would count as a change.
			if(!datetime.equals(Constants.timing+"")){
				Bundle bundle=new Bundle();
				bundle.putString("reset", "true");
				intent1.putExtras(bundle);
			}

			//将设置存入文件中（定时时间，震动，铃声）
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("setDate",datetime+"" );
			
			map.put("isvibration", isvibration.isChecked()+"");
			map.put("isring", isring.isChecked()+"");
			sharedFileUtil.saveData(map);

			intent1.putExtra("messageBack", "1");
			startActivity(intent1);
			// super.onKeyDown is not called, so the back key does not finish this screen by
			// default; leaving happens only through the started intent.
			return false;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
