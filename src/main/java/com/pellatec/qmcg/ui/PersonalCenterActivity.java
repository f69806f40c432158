/*
 * Shows a signed-in user's case counts in four sections plus their sum, and offers logout and
 * password change from the menu. onCreate creates the UIHandler and binds the views in initView,
 * then startloadUI starts five background threads. Four of them each fetch one flag's count
 * through getCount; the fifth fetches all four again and sums them. Each thread passes its string
 * result to UIHandler in a Message whose what code picks the TextView, so views are only touched
 * on the thread that created the handler. The threads run independently, so the sections and the
 * total can fill in any order.
 */
package com.pellatec.qmcg.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pellatec.qmcg.R;
import com.pellatec.utils.Xml;

import java.io.InputStream;
import java.net.URL;

public class PersonalCenterActivity extends  BaseActivity {

	//界面更新处理
	UIHandler UI;
	//个人中心标题
	TextView mCenterTitle;
	
	//四个部分的总数
	TextView mWaitCount;
	TextView mWaitHanle;
	TextView mDoneCount;
	TextView mNotPassCount;
	
	//总数
	TextView mTotalCount;
	
	//四个部分的布局
	LinearLayout mLayoutWaitCheck;
	LinearLayout mLayoutWaitHandle;
	LinearLayout mLayoutDone;
	LinearLayout mLayoutNotPass;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_personal_center);
		// UI must exist before startloadUI runs, because every load thread posts through it;
		// created here on the main thread, it delivers to that thread's Looper.
		UI = new UIHandler();
		initView();
		startloadUI();
	}
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id==R.id.logout){
			// Logging out blanks the stored user and token with empty strings through the
			// inherited pref, and commit writes them synchronously before the next screen starts.
			SharedPreferences.Editor editor = pref.edit();  
			editor.putString("user","");
			editor.putString("access_token", "");
			editor.commit();
			
			Intent intent = new Intent(this,NewMainActivity.class);
			// NEW_TASK together with CLEAR_TASK drops every activity in the current task, so Back
			// cannot return to this screen after logout.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}else if(id==R.id.reset_password){
			Intent intent = new Intent(this,ModifyPasswordActivity.class);
			startActivity(intent);
		}
			
        // Both handled items still fall through to the base implementation, and its return value
        // is passed on.
        return super.onOptionsItemSelected(item);
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items reuse R.id.logout and R.id.reset_password so that onOptionsItemSelected can
		// match them; the order argument puts logout first.
		menu.add(0, R.id.logout, 0, "注销").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, R.id.reset_password, 1, "修改密码").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void initActionBar() {
		mActionBar.setTitle("个人中心");
	}
	
	/**
	 * Runs on the setTotal thread and makes its own four requests instead of reading the section
	 * results, so the total can reflect a slightly different moment than the sections. An empty
	 * string from a failed fetch counts as 0: counts "3", "", "5" and "0" give a total of 8.
	 */
	public void setTotalCount(){
		String wait_check_count = getCount("1");
		String wait_handle_count = getCount("2");
		String done_count = getCount("3");
		String not_pass_count = getCount("4");
		
		int	wait_check = wait_check_count.equals("")?0:Integer.valueOf(wait_check_count);
		int	wait_handle = wait_handle_count.equals("")?0:Integer.valueOf(wait_handle_count);
		int	done = done_count.equals("")?0:Integer.valueOf(done_count);
		int	not_pass = not_pass_count.equals("")?0:Integer.valueOf(not_pass_count);
		int total = wait_check+wait_handle+done+not_pass;
		
		String total_count = String.valueOf(total);
		
		// obtainMessage binds the message to UI, so sendToTarget delivers it to handleMessage on
		// the handler's thread.
		Message msg = UI.obtainMessage();
		msg.what = UIHandler.END_LOAD_TOTAL;
		msg.obj = total_count;
		msg.sendToTarget();
		
	}
	
	public void initView() {
		mLayoutWaitCheck = (LinearLayout) findViewById(R.id.center_count);
		mLayoutWaitHandle = (LinearLayout)findViewById(R.id.center_waithandle_count);
		mLayoutDone = (LinearLayout)findViewById(R.id.center_done_count);
		mLayoutNotPass = (LinearLayout)findViewById(R.id.center_notpass_count);
		
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		
		mTotalCount = (TextView)findViewById(R.id.sum_total);
		mWaitCount = (TextView)findViewById(R.id.waitcheck_total);
		mWaitHanle = (TextView)findViewById(R.id.waithanle_total);
		mDoneCount = (TextView)findViewById(R.id.done_total);
		mNotPassCount = (TextView)findViewById(R.id.notpass_total);
		
		// The greeting appends the stored user name; with no stored user it shows only the
		// greeting.
		mCenterTitle.setText("欢迎您"+pref.getString("user", ""));
		mLayoutWaitCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this,NewsStatActivity.class);
				// Each section opens NewsStatActivity on the tab given by currentitem, numbered 0
				// to 3 in the same order as flags 1 to 4.
				intent.putExtra("currentitem", 0);
				startActivity(intent);
			}
		});
		mLayoutWaitHandle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this,NewsStatActivity.class);
				intent.putExtra("currentitem", 1);
				startActivity(intent);
			}
		});
		mLayoutDone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this,NewsStatActivity.class);
				intent.putExtra("currentitem", 2);
				startActivity(intent);
			}
		});
		mLayoutNotPass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterActivity.this,NewsStatActivity.class);
				intent.putExtra("currentitem", 3);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Makes a blocking network call, so it has to run off the main thread. It builds the service
	 * URL from the stored base and the URL-encoded user, parses the XML reply and returns its
	 * total field. Any failure, including a missing total, is caught and leaves an empty string.
	 */
	public String getCount(String flag){
		
		// With flag "2" the query ends in /caseservice.asmx/getcaselist?user=<encoded
		// user>&flag=2.
		String query = pref.getString("url_service_base","")+"/caseservice.asmx/getcaselist?user="+Uri.encode(pref.getString("user",""))+"&flag="+flag;
		String total = "";
		try {
			URL url = new URL(query);
			InputStream input = url.openStream();
			Xml xml = new Xml(input);
			// The stream is closed as soon as Xml has read it; if opening or parsing throws,
			// control jumps to the catch without reaching close.
			input.close();
			ContentValues result = xml.getAsContentValues();
			total = result.getAsString("total").toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return total;
	}
	
	/**
	 * Each call returns as soon as its thread has started, so the order of these calls does not
	 * decide the order of the results.
	 */
	public void startloadUI(){
		loadwaitcheckbackground();
		loadwaithanlebackground();
		loaddonebackground();
		loadnotpassbackground();
		setTotalCountbackground();
	}
	public void setTotalCountbackground(){
		Thread t5 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				setTotalCount();
				
			}
		});
		t5.setName("setTotal");
		t5.start();
	}
	public void loadwaitcheckbackground(){
		Thread t1 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadwaitcheck();
				
			}
		});
		t1.setName("loadwaitcheck");
		t1.start();
	}
	public void loadwaithanlebackground(){
		Thread t2 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadwaithanle();
			}
		});
		t2.setName("loadwaithanle");
		t2.start();
	}
	public void loaddonebackground(){
		Thread t3 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				loaddone();
			}
		});
		t3.setName("loaddone");
		t3.start();
	}
	public void loadnotpassbackground(){
		Thread t4 = new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadnotpass();
			}
		});
		t4.setName("loadnotpass");
		t4.start();
	}
	
	/**
	 * Fetches flag "1" and posts the result as END_LOAD_WAITCHECK; the other three load methods
	 * follow the same pattern for flags 2 to 4.
	 */
	public void loadwaitcheck(){
		String flag = "1";
		String count1 = getCount(flag);
		
		Message msg1 = UI.obtainMessage();
		msg1.what = UIHandler.END_LOAD_WAITCHECK;
		msg1.obj = count1;
		msg1.sendToTarget();
	}
	public void loadwaithanle(){
		String flag = "2";
		String count2 = getCount(flag);
		
		Message msg = UI.obtainMessage();
		msg.what = UIHandler.END_LOAD_WAITHANLE;
		msg.obj = count2;
		msg.sendToTarget();
	}
	public void loaddone(){
		String flag = "3";
		String count2 =getCount(flag);
		
		Message msg = UI.obtainMessage();
		msg.what = UIHandler.END_LOAD_DONE;
		msg.obj = count2;
		msg.sendToTarget();
	}
	public void loadnotpass(){
		String flag = "4";
		String count2 = getCount(flag);
		
		Message msg = UI.obtainMessage();
		msg.what = UIHandler.END_LOAD_NOTPASS;
		msg.obj = count2;
		msg.sendToTarget();
	}
	/**
	 * Bound to the thread that constructs it, which is the main thread in onCreate, so
	 * handleMessage can update views. What codes 1 to 4 match the section flags, and 0 is the
	 * total.
	 */
	public class UIHandler extends Handler
	{
		public static final int END_LOAD_TOTAL = 0;
		public static final int END_LOAD_WAITCHECK = 1;
		public static final int END_LOAD_WAITHANLE = 2;
		public static final int END_LOAD_DONE = 3;
		public static final int END_LOAD_NOTPASS = 4;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what)
			{
			case END_LOAD_WAITCHECK:
			{
				String count1 = (String) msg.obj;
				// A count of "0" leaves the view as it is, keeping the text and visibility the
				// layout gave it; any other string, including an empty one from a failed fetch, is
				// set as the text and made visible.
				if(!count1.equals("0")){
					mWaitCount.setText(count1);
					mWaitCount.setVisibility(View.VISIBLE);
				}
				break;
			}
			case END_LOAD_WAITHANLE:
			{
				String count2 = (String) msg.obj;
				if(!count2.equals("0")){
					mWaitHanle.setText(count2);
					mWaitHanle.setVisibility(View.VISIBLE);
				}
				break;
			}
			case END_LOAD_DONE:
			{
				String count1 = (String) msg.obj;
				if(!count1.equals("0")){
					mDoneCount.setText(count1);
					mDoneCount.setVisibility(View.VISIBLE);
				}
				
				break;
			}
			case END_LOAD_NOTPASS:
			{
				String count2 = (String) msg.obj;
				if(!count2.equals("0")){
					mNotPassCount.setText(count2);
					mNotPassCount.setVisibility(View.VISIBLE);
				}
				break;
			}
			case END_LOAD_TOTAL:
			{
				String count = (String) msg.obj;
				if(!count.equals("0")){
					mTotalCount.setText(count);
					mTotalCount.setVisibility(View.VISIBLE);
				}
				break;
			}
			
			}
		}
	}
	
}
