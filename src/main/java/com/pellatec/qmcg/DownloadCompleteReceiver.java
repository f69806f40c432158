/*
 * Handles DownloadManager completion broadcasts by matching the finished download ID against IDs
 * saved in default preferences under "downloadid" and "symbols_downloadid". When the APK download
 * completes and the file at the saved "downloadpath" exists, it opens that file for package
 * installation. copyFile, separately, copies a cached file within external storage on a background
 * thread.
 */
package com.pellatec.qmcg;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadCompleteReceiver extends BroadcastReceiver {  
	  
    @Override
    public void onReceive(Context context, Intent intent) { 
    	final String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// A default of -1 means no stored download. The extra defaults to 0, so an intent
			// without an ID matches only if an ID of 0 was stored.
			long downloadApkId = pref.getLong("downloadid", -1);
			long downloadSymbolsId = pref.getLong("symbols_downloadid", -1);
			long completeId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			
			if(downloadApkId == completeId || downloadSymbolsId == completeId){
				if(downloadApkId == completeId){
					String downloadPath = pref.getString("downloadpath", "");
					if(!TextUtils.isEmpty(downloadPath)){
						// 处理 apk 文件下载完成事件
						File file = new File(downloadPath);
						if(file.exists()){
							Intent i = new Intent(Intent.ACTION_VIEW);
							// The flag is required because the activity starts from a receiver
							// context rather than an Activity.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The package-archive MIME type routes the file to the system
							// installer.
							i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							context.startActivity(i);
						}
					}
				}
			}
		}
	} 
    
    /**
	 * 在后台线程中复制符号文件至 SDCard
	 */
	public void copyFile() {  
		new Thread(new Runnable(){
			@Override
			public void run() {
				// All paths are built under a GeoMap folder in the external storage root.
				String Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/GeoMap";
				  
				InputStream inStream = null; 
				FileOutputStream fs = null; 
				try {  
					int bytesum = 0;  
					int byteread = 0;
					File oldfile = new File(Path + "/Cache/dian.fcs");  
					File newFile = new File(Path + "/dian.fcs");   
					// The copy runs only when the source exists and is non-empty. Otherwise
					// nothing is written and any existing target stays.
					if (oldfile.exists() && oldfile.length() > 0) {  //文件存在时  
						if(newFile.exists()){
							try{
								// Delete failures are ignored, since the output stream opened
								// below overwrites the file anyway.
								newFile.delete();
							} catch (Exception e){
							}
						}
						
						inStream = new FileInputStream(oldfile); //读入原文件  
						fs = new FileOutputStream(newFile);  
						byte[] buffer = new byte[1024];
						
						// Copies in 1024-byte chunks and prints a running total per chunk; a
						// 2500-byte file prints 1024, 2048 and 2500.
						while ( (byteread = inStream.read(buffer)) != -1) {  
							bytesum += byteread; //字节数 文件大小  
							System.out.println(bytesum);  
							fs.write(buffer, 0, byteread);
						}  
						inStream.close();  
					}  
				} catch (Exception e) {  
					e.printStackTrace();  
				} finally {  
					// Both streams are closed here on every path. Closing inStream again after the
					// loop's close has no effect.
					try {
						if (fs != null) {
							fs.close();
						}
						if (inStream != null) {
							inStream.close();
						}
					} catch (IOException e) {  
						e.printStackTrace();  
					}  
				}
			}
		}).start();
	} 
}
