/*
 * Startup screen that routes the user once. On the first launch, detected by a missing
 * first_run_v1.0 flag, it stores the flag as false and opens GuideActivity; on later launches it
 * opens NewMainActivity. Either way it finishes itself so Back does not return to the splash.
 */
package com.pellatec.qmcg.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.pellatec.qmcg.R;

public class SplashActivity extends BaseActivity {
	
	 //声明SharedPreferences
    SharedPreferences mSettings;
    SharedPreferences.Editor mEditor;
    boolean flag ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
  
		//用于保存一些简单的数据类型，以键值对的方式，存储到xml文件中
        mSettings =  PreferenceManager.getDefaultSharedPreferences(this);
        
		//如果是第一次运行程序，那么该字段值为true
        flag = mSettings.getBoolean("first_run_v1.0",true);
		
        if(flag){	           
        	//如果是第一次运行
			Intent intent = new Intent(SplashActivity.this,GuideActivity.class);
			
			//因为是第一次进入了，所以修改SharedPreferences中的值，下次进入就不是第一次了
			SharedPreferences.Editor editor = mSettings.edit();
            // The flag is written before the guide starts, so even if the guide is left early, the
            // next launch goes straight to the main screen.
            editor.putBoolean("first_run_v1.0", false);  
            editor.commit();  
            startActivity(intent);  
            finish();   
          }else{		
        	//如果不是第一次运行
			Intent intent = new Intent(SplashActivity.this,NewMainActivity.class);
			startActivity(intent);
			finish();
		} 
	}
}
