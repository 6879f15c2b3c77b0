/*
 * Shows one stored message chosen by the "id" string extra, marks it with state 1, lists the
 * replies already saved for it, and lets the user copy part of the text, recolour its background
 * from a context menu, or send a reply. Sending builds a parameter map plus an MD5 signature, and
 * SendAsyc posts it off the UI thread. Only a "1" answer leads onPostExecute to save the reply
 * locally and rebuild the list through setListView. The bean and id fields are set in onCreate and
 * read later by the listeners and the task.
 */
package com.solvitia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvitia.bean.MessageBean;
import com.solvitia.service.MessageService;
import com.solvitia.util.AdapterForLinearLayout;
import com.solvitia.util.DialogUtil;
import com.solvitia.util.Md5File;
import com.solvitia.util.MyApplication;
import com.solvitia.util.MyLinearLayoutForListAdapter;
import com.solvitia.util.ServerCon;
import com.solvitia.util.SharedFileUtil;
import com.solvitia.util.StringUtil;
import com.solvitia.util.ZoomTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class XiaoxtItemActivity extends Activity{
	private MyLinearLayoutForListAdapter mLinearLayout;
	/**
	 * Reply rows for this message id, replaced on every setListView call.
	 */
	ArrayList<HashMap<String, Object>> listItem=null;
	private TextView contentText;
	private ImageButton copyBut;
	private Button sendBut;
	private EditText sendText;
	private AdapterForLinearLayout adapter;
	/**
	 * Loaded once in onCreate; copy reads its content, send reads its phone and owner.
	 */
	MessageBean bean=null;
	SharedFileUtil sharedFileUtil=null;
	private MessageService messageService = new MessageService(this);
	/**
	 * Key for loading the message, updating its state, looking up replies, and the pid of each
	 * saved reply.
	 */
	int id;
//===============增加一个长按更改背景色的菜单项===========================

	final int MENU1 = 273;
	/**
	 * These are the item ids given to menu.add and matched in onContextItemSelected.
	 */
	final int MENU2 = 274;
	final int MENU3 = 275;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content);
		MyApplication.addActivity(this);

		contentText = (TextView)findViewById(R.id.contentText);
		copyBut = (ImageButton)findViewById(R.id.copyBut);
		sendBut = (Button)findViewById(R.id.sendBut);
		sendText= (EditText)findViewById(R.id.sendText);

		//回复框
		mLinearLayout=(MyLinearLayoutForListAdapter)findViewById(R.id.mylinear_way1);

		sharedFileUtil=new SharedFileUtil(this);



		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The extra must exist and be a decimal integer string, otherwise parseInt throws and
		// onCreate fails.
		id = Integer.parseInt(bundle.getString("id"));

		bean = messageService.getMessage(id);
		String contents=bean.getContent();

		System.out.println("ok="+contents);

		contentText.setText(contents);
        float scaleSize =0.5f;
		new ZoomTextView(contentText,scaleSize);
 		//=======Textview的复制功能==========
		contentText.setEnabled(true);
		registerForContextMenu(contentText);
		// Runs on every open, before the reply list is loaded.
		messageService.updateState(1,id);
		setListView();

		copyBut.setOnClickListener(new  Button.OnClickListener(){
			@Override
			public void onClick(View v) {

				String content = bean.getContent();
				// Copy keeps only the text between the first "：" and "[校讯通]" when the colon comes
				// first; e.g. "班主任：明天放假[校讯通]" gives index_h=3, index_w=8, so info is "明天放假". If
				// the tag is missing (index_w=-1), the whole content is copied.
				int index_h = content.indexOf("：");
				int index_w = content.indexOf("[校讯通]");
				String info=content;

				if(index_h<index_w){
				  info = content.substring(index_h+1,index_w);
				}

				StringUtil.copy(info, XiaoxtItemActivity.this);

			}});

		sendBut.setOnClickListener(new  Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input shows a dialog; otherwise the untrimmed text is
				// what is sent and signed.
				if(!"".equals(sendText.getText().toString().trim())){
					String imei= sharedFileUtil.getData("imei","");
					String phone=bean.getPhone();
					String tech=bean.getSendOwner();
					Map<String, String> params = new HashMap<String, String>();
					params.put("phone",phone);
					params.put("owner", tech);
					params.put("imei", imei);
					params.put("content", sendText.getText().toString());

					/* 与服务器约定的签名串 */
					String tempstr = "phone="+phone+"&owner="+tech+"&imei="+imei+"&content="+params.get("content")+"&key=YOUR_SIGN_KEY";
					// The signed string lists phone, owner, imei and content in this fixed order
					// plus the key, so the server can rebuild it; changing the order or the values
					// breaks the match.
					tempstr = Md5File.md5(tempstr);
					params.put("s",tempstr);

					new SendAsyc().execute(params);

				}else{
					DialogUtil.showDialog(XiaoxtItemActivity.this, "请输入回复内容!", false);
				}
			}});

    }

	/* 创建一个菜单 */
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo)
	{
		/* add()方法 四个参数，依次是 组别，id，显示次序，标题*/
		menu.add(0, MENU1, 0, "红色");
		menu.add(0, MENU2, 0, "绿色");
		menu.add(0, MENU3, 0, "蓝色");
		/* setGroupCheckable()三个参数，依次是 组别，是否显示选项前的单选按钮，是否只能选择一项*/
		menu.setGroupCheckable(0, true, true);
		/* setHeaderTitle()和setHeaderIcon()设置Context Menu的头显示*/
		menu.setHeaderTitle("选择背景色");
//===============================测试上述开发

		System.out.println("ok");

		System.out.println(contentText.getText().toString());
		// The extracted numbers are only printed.
		ArrayList<String> list=StringUtil.extract_number(contentText.getText().toString());
		System.out.println(list);

	}

	/* 选择完菜单后的动作。 */
	public boolean onContextItemSelected(MenuItem item)
	{
		/* item.getItemId 是每个建 创建时，用的ID */
		switch (item.getItemId())
		{
			case MENU1:
				contentText.setBackgroundColor(Color.RED);
				break;
			case MENU2:
				contentText.setBackgroundColor(Color.GREEN);
				break;
			case MENU3:
				contentText.setBackgroundColor(Color.BLUE);
				break;
		}
		// Returns true for every item, including ids not in the switch.
		return true;
	}

	//设置我的回复
	public void setListView(){
		listItem = messageService.getsendMessageAll(id);
		// On a null or empty result the adapter is left as it was, so rows already shown stay.
		if(listItem!=null&&listItem.size()>0){

			adapter=new AdapterForLinearLayout(this,R.layout.senditem,listItem,
					new String[]{"redate","contents"},new int[]{R.id.messageDate,R.id.messageContent});
			mLinearLayout.setAdapter(adapter);
		}
	}

	/**
	 * 列表适配器
	 *
	 */
	public  class MessageAdapter extends BaseAdapter {
		ArrayList<HashMap<String, Object>> map =null;
		int position=0;
		public MessageAdapter(ArrayList<HashMap<String, Object>> map){
			this.map = map;
		}

		// ---------------设置选中项的内容----------------
		public void setposition(int position) {
			this.position = position;
		}

		@Override
		public int getCount() {
			return map.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the index itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				// A view is inflated only when none is recycled; the holder kept in the tag saves
				// repeated findViewById calls on reuse.
				convertView = LayoutInflater.from(XiaoxtItemActivity.this.getApplication()).inflate(R.layout.senditem, null);
				holder = new ViewHolder();
				holder.redate=(TextView)convertView.findViewById(R.id.messageDate);
				holder.contents=(TextView)convertView.findViewById(R.id.messageContent);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HashMap<String, Object> item = map.get(position);
			holder.redate.setText(item.get("redate")+"");
			// Every row is prefixed with "我：" to mark it as the user's own reply.
			holder.contents.setText("我："+item.get("contents"));

			return convertView;
		}

	}static class ViewHolder {

		TextView redate;
		TextView contents;
	}

	/**
	 *发送异步类
	 *
	 */
	class SendAsyc extends AsyncTask<Map<String,String>,String,String>{

		@Override
		protected String doInBackground(Map<String, String>... params) {
			String result;
			try {
				String url="http://sms-server.example/app/app_mo.jsp";
				// The trim lets a reply with surrounding whitespace still equal "1".
				result=ServerCon.sendMessage(url,"post",params[0]).trim();

				//验证服务器返回数据
				if("1".equals(result)){
					return result;
				}else{
					publishProgress(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				publishProgress("-1");
			}

			return null;
		}
		@Override
		protected void onPreExecute() {
           //进度条
			DialogUtil.showProgressDialog(XiaoxtItemActivity.this, "正在发送,请稍后...");
		}

		@Override
		protected void onPostExecute(String result) {
			//返回结果是1则认为正确，否则就是错误
			if(result!=null&&!"".equals(result)){
				MessageBean messageBean=new MessageBean();
				// The saved content is whatever the reply box holds when the task finishes.
				messageBean.setContent(sendText.getText().toString());
				  SimpleDateFormat fmt =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				  messageBean.setRedate(fmt.format(new Date()));
				  messageBean.setPid(id);
				//存放数据
				messageService.saveSendMessage(messageBean);

				// This is the dialog opened by showProgressDialog in onPreExecute, and it is
				// closed on both branches.
				DialogUtil.progressdialog.cancel();
				//  更新lv
				setListView();
				//清空回复框
				sendText.setText("");
				DialogUtil.showDialog(XiaoxtItemActivity.this,"发送成功！",false);
			}else{
				//取消进度条
				DialogUtil.progressdialog.cancel();
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// "0" and "-1" get fixed messages; any other value is shown verbatim.
			String value=values[0];
			if("0".equals(value))
				DialogUtil.showDialog(XiaoxtItemActivity.this,"发送信息错误！",false);
			else if("-1".equals(value))
				DialogUtil.showDialog(XiaoxtItemActivity.this,"服务器交互错误！",false);
			else
				DialogUtil.showDialog(XiaoxtItemActivity.this,value,false);
		}

	}
}
