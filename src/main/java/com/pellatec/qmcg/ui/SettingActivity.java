/*
 * Settings screen built from a preference XML that shows the service URL, login or logout,
 * password change, cache clearing, update check and app version. It reads the stored user and
 * access token once in onCreate to decide which actions apply. The update check runs
 * CheckUpdatable on a worker thread, which posts START_CHECK and END_CHECK messages to UIHandler
 * on the main thread. UIHandler owns the progress dialog and turns the result into a toast or an
 * update prompt, and accepting the prompt calls downloadApp to enqueue the APK with the system
 * DownloadManager. Launching the activity with the download extra goes to downloadApp directly and
 * closes without showing the screen.
 */
package com.pellatec.qmcg.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.Startup;
import com.pellatec.qmcg.client.UserServiceClient;
import com.pellatec.qmcg.data.VersionInfo;

import java.io.File;

public class SettingActivity extends SherlockPreferenceActivity {

	/**
	 * Preference handles looked up by key in initComponents; a handle stays null if the XML has no
	 * such key, and only mPfeUrlService is checked for that.
	 */
	Preference mPfeUrlService;
	Preference mPfeLogin;
	Preference mPfeResetPassword;
	Preference mPfeClearCache;
	Preference mPfeUpdate;
	Preference mPfeAbout;
	
	SharedPreferences pref;
	private ProgressDialog mDialog;  
	private UIHandler mUI;
	
	/**
	 * Snapshot of the stored login taken in onCreate and not refreshed while the screen is open,
	 * which is why logout restarts the activity.
	 */
	String mUser;
	String mAccessToken;
	boolean mIsDownload= false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        addPreferencesFromResource(R.xml.setting); 
                
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        mUser = pref.getString("user", "");
        mAccessToken = pref.getString("access_token", "");
        
        // initComponents reads pref, mUser and mAccessToken, so they must be loaded before this
        // call.
        initComponents();
        
        // Created here, the handler binds to the main thread's Looper. Update clicks cannot arrive
        // until onCreate returns, so mUI is set before any CheckUpdatable runs.
        mUI = new UIHandler();
        
        getSupportActionBar().setTitle("更多");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try{
        	mIsDownload = this.getIntent().getBooleanExtra("download", false);
        	// In download mode the activity only starts downloadApp, and it finishes even when the
        	// URL is empty, so the settings screen is never shown.
        	if(mIsDownload){
        		String downloadUrl = this.getIntent().getStringExtra("downloadurl");
        		if(!TextUtils.isEmpty(downloadUrl))
        			downloadApp(downloadUrl);
        		this.finish();
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
    }  
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// The Up arrow simply closes the screen.
		case android.R.id.home:
			finish();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
    /**
     * Binds each preference to its handler and picks titles and summaries from the login state
     * captured in onCreate; it always returns true.
     */
    private Boolean initComponents(){
    	mPfeUrlService = findPreference("url_service_base");
    	mPfeLogin = findPreference("login");
    	mPfeResetPassword = findPreference("reset_password");
    	mPfeClearCache = findPreference("clear_cache");
    	mPfeUpdate = findPreference("update");
    	mPfeAbout = findPreference("about");
    	if(mPfeUrlService != null){
    		String url = pref.getString("url_service_base", "");
    		mPfeUrlService.setSummary(url);
    		// The summary is kept equal to the new value, and returning true lets the preference
    		// store it.
    		mPfeUrlService.setOnPreferenceChangeListener(
    				new Preference.OnPreferenceChangeListener(){
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							String url = String.valueOf(newValue);
							mPfeUrlService.setSummary(url);
							return true;
						}
    			
    		});
    	}
    	
    	
    	// An empty or missing token means logged out. The login entry then opens LoginActivity;
    	// otherwise it offers logout and shows the account name.
    	if(TextUtils.isEmpty(mAccessToken)){
    		mPfeLogin.setTitle("登录");
    		mPfeResetPassword.setSummary("请先登录");
    	}else{
    		mPfeLogin.setTitle("注销");
    		mPfeLogin.setSummary("当前账号:" + mUser);
    		mPfeResetPassword.setSummary("点击修改密码 ");
    	}
    	
    	// If getVersion returns null, the field access throws and the catch leaves the version
    	// summary unset.
    	try{
	    	VersionInfo versionInfo = getVersion(this);
        	mPfeAbout.setSummary("当前版本: " + versionInfo.versionName + "(" + versionInfo.versionCode+")");
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	mPfeLogin.setOnPreferenceClickListener(
    			new Preference.OnPreferenceClickListener(){
    				@Override
    				public boolean onPreferenceClick(Preference preference) {
    					
    					if(TextUtils.isEmpty(mAccessToken)){
    						Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
    						startActivity(intent);
    					}else{
    						new AlertDialog.Builder(SettingActivity.this)
    							.setTitle("消息提示")
    							.setMessage("确定要注销账号信息吗？")
    							.setPositiveButton("确定", 
    	    							new DialogInterface.OnClickListener(){
    										@Override
    										public void onClick(DialogInterface dialog,int which) {
    											// Removing both keys logs the user out, and commit
    											// writes synchronously so the restarted screen reads
    											// the cleared values.
    											SharedPreferences.Editor editor = pref.edit();
    											editor.remove("user");
    											editor.remove("access_token");
    											editor.commit();
    											//refresh
    											Intent intent = new Intent(SettingActivity.this, SettingActivity.class);
    	    									startActivity(intent);
    	    									finish();
    										}
    	    					})
    	    					.setNegativeButton("取消", null)
    	    					.show();
    					}
    					return true;
    				}
    			});
    	
    	mPfeResetPassword.setOnPreferenceClickListener(
    			new Preference.OnPreferenceClickListener(){
    				@Override
    				public boolean onPreferenceClick(Preference preference) {
    					if(TextUtils.isEmpty(mAccessToken)){
    						Toast.makeText(SettingActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
    					}else{
    						Intent intent = new Intent(SettingActivity.this, ModifyPasswordActivity.class);
    						// Changing the password needs a token. CLEAR_TOP brings an existing
    						// ModifyPasswordActivity in the task forward by removing the
    						// activities above it.
    						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
    					}
    					return false;
    				}
    			});
    	
    	mPfeClearCache.setOnPreferenceClickListener(
    			new Preference.OnPreferenceClickListener(){
    				@Override
    				public boolean onPreferenceClick(Preference preference) {
    					
    					// The same folder holds the APK written by downloadApp.
    					// getExternalCacheDir can return null when external storage is
    					// unavailable, and the resulting exception ends in the failure toast.
    					File folder = getExternalCacheDir();
    					try{
    						Startup.delFolder(folder.toString());
    						Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
    					}catch(Exception e){
    						e.printStackTrace();
    						Toast.makeText(SettingActivity.this, "清除失败", Toast.LENGTH_SHORT).show();
    					}
    					return false;
    				}
    			});
    	
    	mPfeUpdate.setOnPreferenceClickListener(
    			new Preference.OnPreferenceClickListener(){
    				@Override
    				public boolean onPreferenceClick(Preference preference) {
    					// The check blocks on network I/O, so it runs off the main thread and
    					// reports back only through mUI.
    					Thread t = new Thread(new CheckUpdatable());
    					t.setName("UpdateThread");
						t.start();
    					return false;
    				}
    			});
    	
    	
		return true;
    }
	
	/**
	 * Returns null instead of throwing when the package info cannot be read.
	 */
	public VersionInfo getVersion(Context ctx)
	{
		VersionInfo versionInfo = null;
		
		try{
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			versionInfo = new VersionInfo();
			versionInfo.versionName = packInfo.versionName;
			versionInfo.versionCode = packInfo.versionCode;
			
			return versionInfo;			
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Runs on the main thread. mDialog is only touched here, so the dialog state needs no locking.
	 */
	private class UIHandler extends Handler{

		public static final int START_CHECK = 1;
		public static final int END_CHECK = 2;
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case START_CHECK:
				// The null check keeps a second START_CHECK from stacking another dialog.
				if(mDialog == null){
		            mDialog = ProgressDialog.show(SettingActivity.this, "", "正在检查更新...", true, true);
				}
				break;
			// The dialog is closed even when the activity is finishing, but in that case no result
			// is shown.
			case END_CHECK:
				if(mDialog != null){
					mDialog.dismiss();
					mDialog = null;
				}
				// A screen the user has left shows no result.
				if (!isFinishing())
					processResult(msg);				
				break;
			}
		}
		
		private void processResult(Message msg){
							
			// arg1 carries the outcome set by CheckUpdatable. A value of 0 means failure with a
			// message string in obj, 1 means a newer version with a VersionInfo in obj, and 2
			// means already current; other values show nothing.
			if(msg.arg1 == 0){
				Toast.makeText(SettingActivity.this, "错误:" + msg.obj, Toast.LENGTH_SHORT).show();
			}else if(msg.arg1 == 1){
				final VersionInfo info = (VersionInfo)msg.obj;
				
				 	new AlertDialog.Builder(SettingActivity.this)
				 		.setTitle("版本更新")
				 		.setMessage("检测到新版本, 是否更新?")
				 		.setPositiveButton("是", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								downloadApp(info.url);
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog,int which) {
								
							}
						}).show();
			}else if(msg.arg1 == 2){
				Toast.makeText(SettingActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public class CheckUpdatable implements Runnable{		

		@Override
		public void run() {
			// START_CHECK goes out first so the progress dialog appears before the blocking
			// request.
			Message msg = new Message();
			msg.what = UIHandler.START_CHECK;
			mUI.sendMessage(msg);
			
			//同步执行
			String baseUrl = pref.getString("url_service_base", "");
			UserServiceClient client = new UserServiceClient(baseUrl);
			VersionInfo info = client.checkNewVersion();
			
			if(info == null){
				Message msg1 = new Message();
				msg1.what = UIHandler.END_CHECK;	
				msg1.arg1 = 0;
				msg1.obj = "没有可用的更新";
				mUI.sendMessage(msg1);
			}else if(info.versionCode < 0){
				Message msg1 = new Message();
				msg1.what = UIHandler.END_CHECK;	
				msg1.arg1 = 0;
				msg1.obj = "没有可用的更新";
				mUI.sendMessage(msg1);
			}else{
				// If the app's own package cannot be found, versionCode stays 0, so any positive
				// server version counts as newer.
				int versionCode = 0;
				try{
					versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				}catch(PackageManager.NameNotFoundException e){
					e.printStackTrace();
				}
				// Example: with 5 installed and 7 on the server, arg1 is 1 and the prompt appears.
				// With 5 or lower on the server, arg1 is 2.
				if(versionCode < info.versionCode){
					Message msg1 = new Message();
					msg1.what = UIHandler.END_CHECK;
					msg1.arg1 = 1;
					msg1.obj = info;
					mUI.sendMessage(msg1);
				}else{
					Message msg1 = new Message();
					msg1.what = UIHandler.END_CHECK;
					msg1.arg1 = 2;
					msg1.obj = "已经是最新版本, 不需要更新";
					mUI.sendMessage(msg1);
				}
			}
		}		
	}
	
	/**
	 * download app
	 * @param url address of the apk to download
	 */
	protected void downloadApp(String url)
	{
		try
		{
			// A fixed file name means each download replaces the previous APK, and an earlier copy
			// is removed before enqueueing.
			String filePath = getExternalCacheDir() + "/qmcg.apk";
			File file =new File(filePath); 
			try{
				File parentFolder = file.getParentFile();
				if(!parentFolder.exists())
					parentFolder.mkdirs();
				if(file.exists())
					file.delete();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			DownloadManager dm = (DownloadManager)this.getSystemService(DOWNLOAD_SERVICE);
			
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// Either Wi‑Fi or mobile data may carry the download.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setDestinationUri(Uri.fromFile(file));
			
			// enqueue returns at once, and the system service keeps downloading after this
			// activity finishes, as in the download-mode path of onCreate.
			long downloadId = dm.enqueue(request);
			Toast.makeText(this, "正在下载...", Toast.LENGTH_SHORT).show();
			// The id and path are saved in preferences so they can still be looked up after this
			// activity is gone.
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong("downloadid", downloadId);
			editor.putString("downloadpath", filePath);
			editor.commit();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
