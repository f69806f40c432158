/*
 * Sets up the process once. onCreate stores the singleton, runs Startup.Init and initializes
 * BMapManager with a key. It then installs the crash handler, which sends earlier reports, and
 * registers a DownloadCompleteReceiver for download-completion broadcasts. getInstance returns
 * null until onCreate has run.
 */
package com.pellatec.qmcg;

import android.app.Application;
import android.app.DownloadManager;
import android.content.IntentFilter;

import com.baidu.mapapi.BMapManager;

public class MyApplication extends Application {
	// 部署key
	public static final String strKey = "YOUR_STR_KEY";
	private static MyApplication mInstance = null;
	DownloadCompleteReceiver mDownloadCompleteReceiver;
	/**
	 * Starts true, and no code here ever changes it.
	 */
	public boolean m_bKeyRight = true;
	BMapManager mBMapMan = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		
		Startup.Init(this);
		mBMapMan = new BMapManager(this);
		mBMapMan.init("YOUR_BMAP_APP_KEY", null);
		
		CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
        // 发送以前没发送的报告(可选)
        crashHandler.sendPreviousReportsToServer();
        
        // 注册下载监听
        mDownloadCompleteReceiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is registered at runtime, so it gets broadcasts only while this process is
        // alive.
        registerReceiver(mDownloadCompleteReceiver, intentFilter);
	}

	public static MyApplication getInstance() {
		return mInstance;
	}
	
	@Override
	public void onTerminate() {
        try {
        	// The platform calls onTerminate only in emulated processes, so on devices the
        	// receiver stays registered until the process dies.
        	unregisterReceiver(mDownloadCompleteReceiver);
		} catch(Exception ex){
			ex.printStackTrace();
		}
        
		super.onTerminate();
	}
}
