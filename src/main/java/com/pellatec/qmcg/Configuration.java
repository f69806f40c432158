/*
 * Seeds the default SharedPreferences from a raw properties resource named qmcg. initialize checks
 * FIRST_RUN, which defaults to true when absent, and only then calls restoreDefaults.
 * restoreDefaults wipes every preference, writes the server and web server URLs, blanks the user
 * and marks the first run as done.
 */
package com.pellatec.qmcg;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class Configuration {
	Context mContext;
	
	public Configuration(Context context){
		this.mContext = context;
	}
	
	protected Properties loadProperties(){
		Properties properties = new Properties();
		try {
			// If the resource is missing, getIdentifier returns 0 and openRawResource throws. The
			// exception is logged and empty Properties are returned, so both URLs become "".
			int resId = mContext.getResources().getIdentifier("qmcg", "raw", mContext.getPackageName()); 
        	InputStream in = mContext.getResources().openRawResource(resId);
        	properties.load(in);
        	in.close();
		} catch (Exception e) {
			Log.e("loadProperties", "无法加载系统初始化配置文件", e);
		}
		return properties;
	}
	
	public void initialize(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isFirst = pref.getBoolean(SettingKey.FIRST_RUN, true);
		if(isFirst){
			restoreDefaults();
		}
	}
	
	public void restoreDefaults(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		Properties pt = this.loadProperties();
		String urlService = pt.getProperty("server", "");
		String urlWebServer = pt.getProperty("webserver", "");
		SharedPreferences.Editor editor = pref.edit();
		// clear removes every stored key, including tokens, before the defaults are written.
		// commit writes synchronously.
		editor.clear();
		editor.putBoolean(SettingKey.FIRST_RUN, false);
		editor.putString(SettingKey.URL_SERVICE, urlService);
		editor.putString(SettingKey.URL_WEBSERVER, urlWebServer);
		editor.putString(SettingKey.USER, "");
		editor.commit();
	}
}
