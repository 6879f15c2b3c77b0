/*
 * Lists outbox messages from MessageService with a checkbox on each row. Tapping a row opens
 * OutBoxItemActivity with that row's id. The options menu toggles select-all and deletes the
 * checked rows. Selection lives in isSelected, keyed by row position. It is reset to all unchecked
 * whenever setListView builds a new adapter, so every reload, including the one after a delete,
 * clears it.
 */
package com.solvitia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitia.service.MessageService;
import com.solvitia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class OutBoxActivity extends Activity {

	ListView resultListView = null;
	/**
	 * getView reads an entry for each row it binds, so every position in listItem needs an entry;
	 * initCheckBox fills them.
	 */
	HashMap<Integer, Boolean> isSelected = new HashMap();
	MessageAdapter messageAdapter = null;
	ArrayList<HashMap<String, Object>> listItem = null;
	TextView msgText = null;
	private MessageService messageService = new MessageService(this);
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.outbox);
		resultListView = (ListView) findViewById(R.id.resListView);
		msgText = (TextView) findViewById(R.id.msgText);
		setListView();
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The id comes from the row's messageId view, which getView filled from the item's
				// "id" key. It is passed as a string extra that OutBoxItemActivity parses back to
				// an int.
				TextView textId = (TextView) view.findViewById(R.id.messageId);
				Intent itemIntent = new Intent(OutBoxActivity.this,OutBoxItemActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", "" + textId.getText());
				itemIntent.putExtras(bundle);
				startActivity(itemIntent);
				
			}
		});
	}
	
	/**
	 * Builds a new map rather than updating the old one; for a null or empty list it stays empty.
	 */
	public void initCheckBox(boolean val) {
		isSelected = new HashMap();
		if(listItem==null||listItem.size()==0){
			return;
		}
		int count = listItem.size();
		for (int i = 0; i < count; i++) {
			isSelected.put(i, val);
		}
	}
	
	public void setListView() {
		listItem = messageService.getOutBoxMessageAll();
		if(listItem!=null&&listItem.size()>0){
			msgText.setVisibility(View.GONE);
		}else{
			msgText.setVisibility(View.VISIBLE);
			msgText.setText("发件箱里面没有信息！");
		}
		// A new adapter is built on each load, and its constructor resets the selection.
		messageAdapter = new MessageAdapter(listItem);
		resultListView.setAdapter(messageAdapter);
	}

	class MessageAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> map = null;
		int position = 0;
		public MessageAdapter(ArrayList<HashMap<String, Object>> map) {
			this.map = map;
			initCheckBox(false);
		}
		public void setposition(int position) {
			this.position = position;
		}
		public int getCount() {
			return map.size();
		}
		/**
		 * Returns the position, not the row's map.
		 */
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			XiaoxuntongActivity.ViewHolder holder = null;
			if (convertView == null) {
				// Inflates only when no recycled view is offered, and caches the looked-up
				// children in the tag for reuse.
				convertView = LayoutInflater.from(getApplication()).inflate(R.layout.item, null);
				holder = new XiaoxuntongActivity.ViewHolder();
				holder.redate = (TextView) convertView.findViewById(R.id.messageDate);
				holder.id = (TextView) convertView.findViewById(R.id.messageId);
				holder.contents = (TextView) convertView.findViewById(R.id.messageContent);
				holder.check = (CheckBox) convertView.findViewById(R.id.messageCheck);
				convertView.setTag(holder);
			} else {
				holder = (XiaoxuntongActivity.ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> mapItem = map.get(position);
			
			holder.redate.setText("" + mapItem.get("redate"));
			holder.id.setText("" + mapItem.get("id"));
			
			holder.contents.setText(StringUtil.subString("" + mapItem.get("content"),8,"..."));
			// A final copy, so the listener records against the position this view is bound to
			// now; a recycled view gets a new listener on each bind.
			final int pid = position;
			holder.check.setChecked(isSelected.get(position));
			// A click listener rather than a change listener, so the setChecked call above does
			// not write back into isSelected.
			holder.check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox tt = (CheckBox) v;
					isSelected.put(pid, tt.isChecked());
				}
			});
			
			return convertView;
		}
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the ones onOptionsItemSelected tests for.
		menu.add(Menu.NONE, 1, 1, "全选").setIcon(
				android.R.drawable.ic_menu_edit);
		menu.add(Menu.NONE, 2, 2, "删除").setIcon(
				android.R.drawable.ic_menu_delete);
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			// The item's current title doubles as the toggle state: the select-all title means
			// every row gets checked, after which the title switches.
			if ("全选".equals(item.getTitle())) {
				initCheckBox(true);
				item.setTitle("取消全选");
			} else {
				initCheckBox(false);
				item.setTitle("全选");
			}
			// Redraws the rows so the visible checkboxes follow the rebuilt map.
			messageAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == 2) {
			
			String did = "";
			if(isSelected!=null&&isSelected.size()!=0){
				int count = isSelected.size();
				// Map keys are list positions, so index i addresses the same row in listItem.
				for (int i = 0; i < count; i++) {
					boolean isChecked = isSelected.get(i);
					if (isChecked) {
						HashMap<String, Object> map = listItem.get(i);
						// With rows 0 and 2 checked and ids 5 and 9, did becomes "5,9," and the
						// trailing comma is dropped below, giving "5,9".
						did += map.get("id")+",";
					}
				}
				// did is still the initial literal only when no id was appended.
				if(did!=""){
					did = did.substring(0,did.length()-1);
				}else{
					did = "";
				}
				// Called even when nothing is checked, with an empty string.
				messageService.delOutBoxMessage(did);
			}
			
			setListView();
		}
		return true;
	}
}
