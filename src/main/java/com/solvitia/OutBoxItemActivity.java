/*
 * Shows one outbox message. It reads the string "id" extra set by OutBoxActivity and parses it to
 * an int, then loads that SendMessage through MessageService. The message's content, send name and
 * userAuthtyName fill the three text views.
 */
package com.solvitia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.solvitia.bean.SendMessage;
import com.solvitia.service.MessageService;

public class OutBoxItemActivity  extends Activity {
    private MessageService messageService = new MessageService(this);
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.outboxitem);
		TextView sendName = (TextView) findViewById(R.id.sendName);
	    TextView userAuthtyName = (TextView) findViewById(R.id.userAuthtyName);
	    TextView contentText = (TextView) findViewById(R.id.contentText);
	    // Requires the extras bundle to be present; a missing or non-numeric id throws during
	    // onCreate.
	    int id = Integer.parseInt(getIntent().getExtras().getString("id"));
		SendMessage bean = messageService.getOutBoxMessage(id);
		String contents = bean.getContent();
		contentText.setText(contents);
		sendName.setText(bean.getSendName());
		userAuthtyName.setText(bean.getUserAuthtyName());
		
		
    }
	
	
}
