/*
 * Settings screen with three tappable rows that share one Listener class, which dispatches on the
 * clicked view's id: open the personal center, log out after a confirmation dialog, or change the
 * password.
 */
package com.pellatec.qmcg.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import com.pellatec.qmcg.R;

public class PersonalSetttingActivity extends BaseActivity {

	
	/**
	 * Default shared preferences, read in onCreate; only the logout branch edits them.
	 */
	SharedPreferences mSettings;
	
	LinearLayout mLayoutSettingOne;
	LinearLayout mLayoutSettingTwo;
	LinearLayout mLayoutSettingThree;
	
	LinearLayout mLayoutBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layouyt_personal_setting);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
	}
	@Override
	public void initActionBar() {
		mActionBar.setTitle("个人设置");
	}
	
	public void initView(){
		mLayoutSettingOne = (LinearLayout)findViewById(R.id.layout_setting_one);
		mLayoutSettingTwo = (LinearLayout)findViewById(R.id.layout_setting_two);
		mLayoutSettingThree = (LinearLayout)findViewById(R.id.layout_setting_three);
		
		// Each row gets its own Listener instance, which is harmless because Listener holds no
		// state and routes by view id alone.
		mLayoutSettingOne.setOnClickListener(new Listener());
		mLayoutSettingTwo.setOnClickListener(new Listener());
		mLayoutSettingThree.setOnClickListener(new Listener());
	}
	
	public class Listener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			
			int id =view.getId();
			switch(id){

			case R.id.layout_setting_one:{
				Intent intent = new Intent(PersonalSetttingActivity.this,PersonalCenterActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.layout_setting_two:{
				
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonalSetttingActivity.this);
				builder.setTitle("账号注销");
				builder.setMessage("确认要注销账号吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout here removes the user and token keys outright, commits
						// synchronously and closes only this screen. The cancel button has a null
						// listener, so it just dismisses the dialog.
						SharedPreferences.Editor editor = mSettings.edit();  
						editor.remove("user");
						editor.remove("access_token");
						editor.commit();
						
						PersonalSetttingActivity.this.finish();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
				break;
			}
			case R.id.layout_setting_three:{
				Intent intent = new Intent(PersonalSetttingActivity.this,ModifyPasswordActivity.class);
				startActivity(intent);
			}
				break;
			default:break;
			}
		}
	}
}
