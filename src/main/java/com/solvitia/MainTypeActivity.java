/*
 * Main screen of a messaging client: it shows a one-row summary of the messages stored for the
 * device id kept in shared preferences, and keeps background polling running through two repeating
 * AlarmManager jobs that start CheckService and NetworkService. On create it asks the version
 * endpoint for the latest release and may offer an update. It then runs loadingAsyc, whose
 * background step registers the broadcast receiver and whose UI step fills the list. The grid and
 * the options menu trigger the same five actions: exit, re-register, settings, version check and
 * about. Every path that leaves the screen goes through the overridden unregisterReceiver, which
 * tolerates repeated calls, and the "startButton" preference records how the user left ("2" back
 * key, "3" exit, "false" re-register).
 */
package com.solvitia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitia.bean.GridAdapter;
import com.solvitia.service.MessageService;
import com.solvitia.util.Constants;
import com.solvitia.util.DialogUtil;
import com.solvitia.util.Md5File;
import com.solvitia.util.MyApplication;
import com.solvitia.util.ServerCon;
import com.solvitia.util.SharedFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainTypeActivity extends Activity {
	/**
	 * Set by startReceiver and cleared to null by the overridden unregisterReceiver, so a null
	 * value means no receiver is currently registered.
	 */
	MyReceiver receiver;
	ListView resultListView = null;
	GridView grid = null;
	SharedFileUtil sharedFileUtil = null;
	private MessageService messageService = new MessageService(this);
	/**
	 * Every stored message for the device, reloaded by MyReceiver; its size forms the row title
	 * that the list click handler compares against.
	 */
	ArrayList<HashMap<String, Object>> listItem1 = null;
	private Handler handler = new Handler();

	/**
	 * Stays 0 until getVersionip parses a reply, so on a fresh activity a failed query does not
	 * raise the update dialog.
	 */
	private double newVerCode = 0;// 服务器上的最新版本
	/**
	 * Alarm mode passed to getInfo, where 2 selects inexact repeating and any other value exact
	 * repeating; overwritten from the third field of the version reply.
	 */
	private int shengdian = 1;
	/**
	 * Overwritten from the fourth field of the version reply and checked by getServerVerCode and
	 * onCreate.
	 */
	private int update = 1;// 是否要检测更新，1表示检测
	/**
	 * Holds the about dialog so its close button can reach it; reassigned each time the dialog is
	 * opened.
	 */
	AlertDialog builder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintype);

		resultListView = (ListView) findViewById(R.id.resListView);
		sharedFileUtil = new SharedFileUtil(this);
		// An empty string is the default when no device id is stored; setListView, MyReceiver and
		// getVersionip read the same key.
		String imei = sharedFileUtil.getData("imei", "");

		listItem1 = messageService.getMessageAll(imei);
		System.out.println("初始化方法");
		// 列表点击监听
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				TextView title = (TextView) view.findViewById(R.id.titleText);
				System.out.println("选择了:" + title.getText());
				// Rebuilds the row title from the current listItem1 size; with 7 messages both
				// this string and the row built by setListView use 7, so the click navigates.
				// MyReceiver reloads listItem1 and the row together, which keeps the two equal.
				String str = "信息(" + listItem1.size() + ")";
				if (str.equals(title.getText())) {
					// 跳转
					Intent itemIntent = new Intent(MainTypeActivity.this,
							XiaoxuntongActivity.class);
					startActivity(itemIntent);
				}

			}
		});
		// 检测版本
		String isstart = sharedFileUtil.getData("startButton", "");
		System.out.println("是否返回键" + isstart);

		// The back-key handler saves "2", so the startup version check is skipped when the screen
		// reopens after a back press; any other value, including the empty default, runs it.
		if (!"2".equals(isstart)) {
			try {
				System.out.println("进入检测版本" + update);
				// The success flag is ignored here; on a fresh activity a failed request leaves
				// newVerCode at 0 and update at 1, so no dialog is shown.
				getVersionip("s", "android");
				if (update == 1) {
					if (newVerCode > Constants.getVerCode(this))
						doNewVersionUpdate();// 更新版本
				}
			} catch (Exception e) {
				Log.e("error", e.getMessage());
			}
		}
		// Shows the loading dialog, runs loading() off the UI thread, then fills the list; the
		// receiver registered there is the one later unregister calls release.
		new loadingAsyc().execute((Map<String, String>) null);

		grid = (GridView) findViewById(R.id.my_grid);
		ListAdapter adapter = new GridAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Grid positions 0 to 4 mirror menu ids 1 to 5 in onOptionsItemSelected, so a
				// change to one action needs the same change in the other.
				switch (position) {
				case 0:
					new AlertDialog.Builder(MainTypeActivity.this)
							.setTitle("您确认退出吗,退出就收不到信息了？")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// 停止服务
											cancelInfo();
											cancelWork();
											// 删除通知栏消息
											closeNotification();
											// Marks a full exit with "3" and clears the stored
											// login date; both are written before
											// MyApplication.exit is called.
											sharedFileUtil.saveData(
													"startButton", "3");
											sharedFileUtil.saveData(
													"sendLoginDate", "");
											// 注销广播
											unregisterReceiver(receiver);
											MyApplication.exit();

										}
									})
							.setNegativeButton("返回",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).show();
					break;
				case 1:
					// 停止服务
					cancelInfo();
					cancelWork();
					// 删除通知栏消息
					closeNotification();
					// 注销广播
					unregisterReceiver(receiver);
					// Unlike exit, this path records "false" and opens the login screen without
					// calling MyApplication.exit.
					sharedFileUtil.saveData("startButton", "false");
					sharedFileUtil.saveData("sendLoginDate", "");

					// 跳转注册
					Intent intent1 = new Intent(MainTypeActivity.this,
							LoginActivity.class);
					startActivity(intent1);
					break;
				case 2:
					// 跳转
					Intent intent = new Intent(MainTypeActivity.this,
							SetXxtActivity.class);
					startActivity(intent);
					// 注销广播
					unregisterReceiver(receiver);
					finish();
					break;
				case 3:
					// getServerVerCode is false when the request fails or the server's update flag
					// is not 1, and in that case neither dialog is shown.
					if (getServerVerCode()) {
						int vercode = Constants.getVerCode(MainTypeActivity.this);
						if (newVerCode > vercode) {
							doNewVersionUpdate();// 更新
						} else {
							notNewVersionShow();
						}
					}
					break;
				case 4:
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.about,(ViewGroup) findViewById(R.id.aboutLayout));
					StringBuffer buff = new StringBuffer();
					buff.append("版本信息："+Constants.getVerName(MainTypeActivity.this)+"\n");
					buff.append("版权信息：示例公司");
					TextView contentText = (TextView) layout.findViewById(R.id.contentText);
					TextView webText = (TextView) layout.findViewById(R.id.webText);
					contentText.setText(buff.toString());
					// The anchor text is only for display; taps are handled by the listener below,
					// which opens the site in a browser through ACTION_VIEW.
					webText.setText(Html.fromHtml("详情访问官网:<a href='#'>http://www.campus-notice.example/</a>"));
					webText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Uri uri = Uri.parse("http://www.campus-notice.example/");  
							Intent it = new Intent(Intent.ACTION_VIEW, uri);  
							startActivity(it);	
						}
					});
					builder= new AlertDialog.Builder(MainTypeActivity.this)
							.setTitle("关于校讯通").setView(layout)
							.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// builder is reassigned on every open, so this closes
											// the most recently shown about dialog.
											builder.cancel();
											builder.dismiss();// 关闭对话框
										}
									}).show();
					break;
				}
			}
		});

	}

	// 启动广播监听
	public void startReceiver() {
		// Each call creates a new receiver; the field keeps only the newest, and only that one can
		// be released by the overridden unregisterReceiver.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.test");
		registerReceiver(receiver, filter);
	}

	// 加载
	public void loading() {
		// 增加退出监听
		MyApplication.addActivity(this);
		//删除通知栏消息
		closeNotification();
		// 启动广播监听
		startReceiver();
		// 初始化程序监听
		if (!"".equals(sharedFileUtil.getData("setDate", "")))
			Constants.timing = Integer.parseInt(sharedFileUtil.getData(
					"setDate", ""));// 设置状态监听间隔时间
		// Runs on the loadingAsyc worker thread. Just above, a non-empty "setDate" preference
		// replaces Constants.timing, the multiplier getInfo uses for the check interval; a
		// non-numeric value throws, and doInBackground catches it.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String isFrist = bundle.getString("isFrist");
			String reset = bundle.getString("reset");
			// Either extra set to "true" arms both alarms here; onResume arms them again whatever
			// these extras hold.
			if ("true".equals(isFrist)) {
				// 数据监听
				getInfo(shengdian);
				// 工作线程监听，发送和接受数据操作
				getWork();

			}
			if ("true".equals(reset)) {
				// 数据监听
				getInfo(shengdian);
				// 工作线程监听，发送和接受数据操作
				getWork();

			}
		}
	}
	public void closeNotification() {
		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);//删除通知栏
		// Removes only the status-bar notification posted with id 1.
		notificationManager.cancel(1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回键
		boolean bool = false;
		// On back, startButton becomes "2" so the next onCreate skips the version check, the
		// receiver is released and the work alarm is cancelled; the check alarm from getInfo stays
		// armed, and false is returned without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			sharedFileUtil.saveData("startButton", "2");
			Log.i("test", "点击返回键");
			// 注销广播
			unregisterReceiver(receiver);
			MyApplication.exit();
			// 停止线程
			cancelWork();
			return bool;
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 1 to 5 are the values onOptionsItemSelected branches on, and the order argument
		// keeps the items in that sequence.
		menu.add(0, 1, 1, "注销").setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);// 为菜单添加退出项
		menu.add(0, 2, 2, "重新注册").setIcon(android.R.drawable.ic_menu_add);// 为菜单添加切换到注册项
		menu.add(0, 3, 3, "设置").setIcon(android.R.drawable.ic_menu_manage);// 为菜单添加设置项
		menu.add(0, 4, 4, "检查版本").setIcon(android.R.drawable.ic_menu_upload);// 为菜单添加检查版本项
		menu.add(0, 5, 5, "关于我们").setIcon(android.R.drawable.ic_menu_help);// 为菜单添加关于项
		return true;
	}

	/**
	 * 菜单项实现
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true except for re-register, so that branch returns false and the others return
		// whatever super returns.
		boolean bool = true;

		if (item.getItemId() == 2) {
			// 停止服务
			cancelInfo();
			cancelWork();
			// 删除通知栏消息
			closeNotification();
			// 注销广播
			unregisterReceiver(receiver);
			sharedFileUtil.saveData("startButton", "false");
			sharedFileUtil.saveData("sendLoginDate", "");

			// 跳转注册
			Intent intent1 = new Intent(MainTypeActivity.this,
					LoginActivity.class);
			startActivity(intent1);
			bool = false;
		} else if (item.getItemId() == 1) {
			// Same confirmation and exit steps as grid position 0.
			new AlertDialog.Builder(this)
					.setTitle("您确认退出吗,退出就收不到信息了？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 停止服务
									cancelInfo();
									cancelWork();
									// 删除通知栏消息
									closeNotification();
									sharedFileUtil.saveData("startButton", "3");
									sharedFileUtil.saveData("sendLoginDate", "");
									// 注销广播
									unregisterReceiver(receiver);
									MyApplication.exit();

								}
							})
					.setNegativeButton("返回",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();

		} else if (item.getItemId() == 3) {
			// 跳转
			Intent intent1 = new Intent(MainTypeActivity.this,
					SetXxtActivity.class);
			startActivity(intent1);
			// 注销广播
			unregisterReceiver(receiver);
			finish();
		} else if (item.getItemId() == 4) {
			if (getServerVerCode()) {
				int vercode = Constants.getVerCode(this);
				if (newVerCode > vercode) {
					doNewVersionUpdate();// 更新
				} else {
					notNewVersionShow();
				}
			}
		}else if (item.getItemId() == 5) {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.about,(ViewGroup) findViewById(R.id.aboutLayout));
			StringBuffer buff = new StringBuffer();
			buff.append("版本信息："+Constants.getVerName(this)+"\n");
			buff.append("版权信息：示例公司");
			TextView contentText = (TextView) layout.findViewById(R.id.contentText);
			TextView webText = (TextView) layout.findViewById(R.id.webText);
			contentText.setText(buff.toString());
			webText.setText(Html.fromHtml("详情访问官网:<a href='#'>http://www.campus-notice.example/</a>"));
			webText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse("http://www.campus-notice.example/");  
					Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					startActivity(it);	
				}
			});
			builder= new AlertDialog.Builder(this)
					.setTitle("关于校讯通").setView(layout)
					.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									 builder.cancel();
									 builder.dismiss();// 关闭对话框
								}
							}).show();
		}
		return bool && super.onOptionsItemSelected(item);
	}

	/**
	 * True only if the request succeeded and the reply's fourth field was 1; update is read after
	 * getVersionip has rewritten it, because && evaluates left to right.
	 */
	private boolean getServerVerCode() {
		return getVersionip("c", "android") && 1 == update;
	}

	private void notNewVersionShow() {
		String verName = Constants.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(",\n已是最新版,无需更新!");
		Dialog dialog = new AlertDialog.Builder(MainTypeActivity.this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("确定",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * newVerCode is appended as a double, so a reply version of 3 is shown as 3.0. The update
	 * button uses DialogUtil's shared progress dialog, which down or downFailed cancels later.
	 */
	private void doNewVersionUpdate() {
		String verName = Constants.getVerName(this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(", 发现新版本:");
		sb.append(newVerCode);
		sb.append(", 是否更新?");
		Dialog dialog = new AlertDialog.Builder(MainTypeActivity.this)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				// 设置内容
				.setPositiveButton("更新",// 设置确定按钮
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DialogUtil.showProgressDialog(
										MainTypeActivity.this, "正在下载请稍候...");
								downFile(Constants.UPDATE_SERVER);
							}
						})
				.setNegativeButton("暂不更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 点击"取消"按钮之后取消dialog
								dialog.cancel();
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	// 下载
	private void downFile(final String url) {
		// Network and file work run on a new thread so they do not block the UI thread; the result
		// comes back through down or downFailed.
		new Thread() {
			public void run() {
				System.out.println("下载地址：" + url);
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"hunheban.apk");
						// append=false truncates any earlier download at this fixed path, so bytes
						// from an old file never mix with the new one.
						fileOutputStream = new FileOutputStream(file, false);
						byte[] b = new byte[1024];
						int charb = -1;

						// read returns -1 at end of stream; each pass writes only the charb bytes
						// actually read, which may be fewer than 1024.
						while ((charb = is.read(b)) != -1) {
							fileOutputStream.write(b, 0, charb);
						}
					}
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					// Also reached when the entity has no content stream; update() then checks
					// whatever file already sits at that path.
					MainTypeActivity.this.down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					MainTypeActivity.this.downFailed();
				} catch (IOException e) {
					e.printStackTrace();
					MainTypeActivity.this.downFailed();
				}
			}
		}.start();
	}

	void down() {
		// handler was created on the UI thread together with the activity, so posting moves the
		// dialog and install work onto that thread.
		handler.post(new Runnable() {
			public void run() {
				DialogUtil.progressdialog.cancel();
				update();
			}
		});
	}

	void downFailed() {
		handler.post(new Runnable() {
			public void run() {
				DialogUtil.progressdialog.cancel();
				DialogUtil.showDialog(MainTypeActivity.this, "下载失败！", false);
			}
		});
	}

	void update() {
		File apk = new File(Environment.getExternalStorageDirectory(),
				"hunheban.apk");
		// An APK whose signing certificates differ from the installed app's is deleted instead of
		// being passed to the installer.
		if (!hasSameSignature(apk)) {
			Log.e("error", "安装包签名不一致");
			apk.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type makes the system route the file to the package installer.
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		// Reads the downloaded archive's signing certificates without installing it; null means
		// the file could not be parsed, for example when it is missing.
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			Signature[] own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			// Arrays.equals needs the same length and equal certificates at each index, so a
			// different number or order of signers gives false.
			return own != null && Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setListView() {
		// 查询信息总数
		String imei = sharedFileUtil.getData("imei", "");

		// As the row text below shows, count is the unread number, while listItem1.size() is the
		// total.
		int count = messageService.getMessageCount(imei);
		String messageBack = this.getIntent().getStringExtra("messageBack");//是否已点击了消息列表
		System.out.println("打印看看:"+messageBack);
		// Only an extra of exactly "1" suppresses the jump: 3 unread with no extra opens the
		// message list, while 0 unread always builds the row.
		if (count > 0 &&!"1".equals(messageBack)) {
			// 调转到消息列表
			Intent itemIntent = new Intent(this, XiaoxuntongActivity.class);
			startActivity(itemIntent);
		} else {
			// Always a single row; for example 7 stored messages with 2 unread and messageBack "1"
			// give a title built from 7 and an unread text built from 2.
			ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", "信息(" + listItem1.size() + ")");// 信息总条数，不管有没有阅读
			map.put("number", "未读(" + count + ")");// 未读条数
			listItem.add(map);
			MessageAdapter messageAdapter = new MessageAdapter(listItem);
			resultListView.setAdapter(messageAdapter);
		}
	}

	/**
	 * Adapter over a list of maps with "title" and "number" entries; getItem returns the position
	 * itself rather than the map.
	 */
	class MessageAdapter extends BaseAdapter {

		ArrayList<HashMap<String, Object>> map = null;
		int position = 0;

		public MessageAdapter(ArrayList<HashMap<String, Object>> map) {
			this.map = map;
		}

		public void setposition(int position) {
			this.position = position;
		}

		@Override
		public int getCount() {

			return map.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				// Inflates only when no recycled view is offered, and keeps the holder in the tag
				// so later calls skip the findViewById lookups.
				convertView = LayoutInflater.from(getApplication()).inflate(
						R.layout.maintypeitem, null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.titleText);
				holder.number = (TextView) convertView
						.findViewById(R.id.numberText);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> mapItem = map.get(position);
			System.out.println("看看执行几次:" + mapItem.get("title"));
			// Concatenating with "" turns a missing key into the text "null" instead of throwing.
			holder.title.setText("" + mapItem.get("title"));
			holder.number.setText("" + mapItem.get("number"));

			return convertView;
		}

	}

	/**
	 * Static, so a holder keeps no reference to the activity; its fields are filled once per
	 * inflated row.
	 */
	static class ViewHolder {

		TextView title;

		TextView number;
	}

	/**
	 * AsyncTask whose background step runs loading() and whose UI steps show and then cancel the
	 * shared progress dialog.
	 */
	class loadingAsyc extends
			AsyncTask<Map<String, String>, String, String> {

		@Override
		protected String doInBackground(Map<String, String>... params) {
			try {// 开启同步任务,更新状态;
				loading();
			} catch (Exception e) {
				e.printStackTrace();
				// On failure it publishes "-1" and returns null; onProgressUpdate ignores the
				// value and onPostExecute still fills the list.
				this.publishProgress("-1");
				return null;
			}
			return "1";
		}

		@Override
		protected void onPreExecute() {
			DialogUtil.showProgressDialog(MainTypeActivity.this, "正在加载,请稍后...");
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after loading() has returned, whether or not it succeeded.
			// DialogUtil.progressdialog is one shared field, so this cancels the most recently
			// shown progress dialog.
			setListView();
			DialogUtil.progressdialog.cancel();
		}

		@Override
		// 在UI线程执行;
		// 当在doInBackground方法中调用publishProgress方法时,这里就可以得到传递的参数
		protected void onProgressUpdate(String... values) {
		}
	}

	public void onStart() {// 当Activity在显示在屏幕上时调用此方法
		super.onStart();
	}

	public void onResume() {// 当Activity从后台重新回到前台时被调用(包含第一次创建Activity时被创建)；
		super.onResume();
		Log.i("test", "返回主界面");

		// Every return to the foreground cancels and re-arms the check alarm and re-arms the work
		// alarm, so new values of Constants.timing and shengdian take effect from here; the first
		// check fires 5 s later.
		cancelInfo();

		getInfo(shengdian);
		getWork();
	}

	public void onStop() {// 当Activity停止可见时，会调用此方法；
		super.onStop();

	}

	public void onDestroy() {// 当Activity销毁时，注销广播
		// Goes through the override below, so nothing happens if an exit path has already released
		// the receiver.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// 注销广播，已注销的不再注销
	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		// Only the receiver held in the field is released, and the field is then cleared, so later
		// calls with it or with null are skipped instead of reaching the framework, which throws
		// for a receiver that is not registered.
		if (receiver != null && receiver == this.receiver) {
			super.unregisterReceiver(receiver);
			this.receiver = null;
		}
	}

	// 设置数据监听
	public void getInfo(int shengdian) {
		AlarmManager aml = (AlarmManager) this
				.getSystemService(ALARM_SERVICE);
		Intent intent1 = new Intent(this, CheckService.class);
		long now = System.currentTimeMillis();
		// Request code 0 with this intent is what cancelInfo rebuilds to cancel the alarm;
		// FLAG_CANCEL_CURRENT cancels any earlier matching pending intent before this one is
		// created.
		PendingIntent pi1 = PendingIntent.getService(this, 0, intent1,
				PendingIntent.FLAG_CANCEL_CURRENT);
		if (shengdian == 1) {
			// The first run is 5000 ms from now, then every Constants.timing * Constants.unit ms;
			// shengdian 2 uses the inexact variant, which lets the system batch wakeups.
			aml.setRepeating(AlarmManager.RTC_WAKEUP, now + 5000, Constants.timing
					* Constants.unit, pi1);// 循环执行此任务
		} else if (shengdian == 2) {
			aml.setInexactRepeating(AlarmManager.RTC_WAKEUP, now + 5000,
					Constants.timing * Constants.unit, pi1);// 循环执行此任务
		} else {
			aml.setRepeating(AlarmManager.RTC_WAKEUP, now + 5000, Constants.timing
					* Constants.unit, pi1);// 循环执行此任务
		}
	}

	// 注销数据监听
	public void cancelInfo() {

		// 注销服务
		Intent intent = new Intent(this, CheckService.class);
		// Matches getInfo's request code 0 and target service, so the alarm manager finds and
		// cancels that alarm.
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pi);
		// Also stops an instance that an earlier alarm may have left running.
		stopService(intent);

	}

	// 设置工作线程监听
	public void getWork() {

		AlarmManager aml_work = (AlarmManager) this
				.getSystemService(ALARM_SERVICE);
		Intent intent_work = new Intent(this, NetworkService.class);
		long now_work = System.currentTimeMillis();

		// Request code 1 is the one cancelWork rebuilds to cancel this alarm.
		PendingIntent pi_work = PendingIntent.getService(this, 1, intent_work,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Starts immediately and repeats every Constants.worktiming seconds; for example 30 gives
		// 30000 ms.
		aml_work.setRepeating(AlarmManager.RTC_WAKEUP, now_work, Constants.worktiming
				* 1000, pi_work);// 循环执行此任务
	}

	// 注销工作线程监听
	public void cancelWork() {
		// 注销工作服务
		Intent intent_work = new Intent(this, NetworkService.class);
		PendingIntent pi_work = PendingIntent.getService(this, 1, intent_work,
				0);
		AlarmManager am_work = (AlarmManager) getSystemService(ALARM_SERVICE);
		am_work.cancel(pi_work);
		stopService(intent_work);// 停止服务
	}

	/**
	 * 
	 * 向服务器查询最新版本信息
	 * 
	 * @param a
	 *            请求标识
	 * @param type
	 *            客户端类型
	 * 
	 * @return 是否查询成功
	 */
	private boolean getVersionip(String a, String type) {
		boolean flag = false;

		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", sharedFileUtil.getData("imei", ""));
		map.put("v", Constants.getVerCode(this) + "");
		map.put("a", a);
		map.put("type", type);
		// The signed string lists type, a, v and imei in this fixed order, then the key; its MD5
		// is sent as "s" alongside the plain values.
		String md5 = "type=" + map.get("type") + "&a=" + map.get("a") + "&v="
				+ map.get("v") + "&imei=" + map.get("imei") + "&key="
				+ "YOUR_APP_KEY";
		md5 = Md5File.md5(md5);
		map.put("s", md5);
		try {

			String result = ServerCon.sendMessage(
					"http://www.campus-notice.example/app/app_version.jsp", "post", map)
					.trim();
			if (result != null && !"".equals(result)) {
				// Reply fields by index: 0 version code, 1 download URL, 2 alarm mode, 3 update
				// flag; "5,<url>,2,1" gives newVerCode 5.0, the new UPDATE_SERVER, shengdian 2 and
				// update 1.
				String[] strRes = result.split(",");// 参数用个数组来接收
				if (strRes.length > 1)
					Constants.UPDATE_SERVER = strRes[1];
				// Fields are assigned in this order, so a two-field reply sets UPDATE_SERVER and
				// then throws at index 2; the catch returns false, but the URL stays changed.
				shengdian = Integer.parseInt(strRes[2]);
				newVerCode = Double.parseDouble(strRes[0]);
				update = Integer.parseInt(strRes[3]);
				flag = true;
				System.out.println("版本：" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * Handles the action registered in startReceiver; onReceive runs on the main thread, so it may
	 * rebuild the list directly.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads every message before setListView, so the row total and the click handler's
			// title check use the same new size.
			listItem1 = messageService.getMessageAll(sharedFileUtil.getData("imei", ""));
			setListView();

		}

	}

}
