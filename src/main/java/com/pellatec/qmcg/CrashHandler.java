package com.pellatec.qmcg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pellatec.http.KeyValueCollection;
import com.pellatec.qmcg.client.ServiceClient;
import com.pellatec.qmcg.data.ServiceResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Saves each uncaught exception as a report file, then lets the previous handler end the app.
 * Saved reports are sent to the service later; those not accepted stay for the next time.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	static final String REPORT_SUFFIX = ".cr";

	private static CrashHandler INSTANCE;

	private Context mContext;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveReport(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveReport(Thread thread, Throwable ex) {
		File file = new File(mContext.getFilesDir(), "crash-" + System.currentTimeMillis() + REPORT_SUFFIX);
		try {
			PrintStream out = new PrintStream(new FileOutputStream(file), true, "UTF-8");
			out.println("time: " + new Date());
			out.println("version: " + mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
			out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			out.println("thread: " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "无法保存错误报告", e);
		}
	}

	/**
	 * Sends the saved reports on a background thread.
	 */
	public void sendPreviousReportsToServer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendReports();
			}
		}, "CrashReports").start();
	}

	/**
	 * Posts each saved report to /Home/crashreport and deletes the ones the service accepted.
	 */
	void sendReports() {
		File[] reports = mContext.getFilesDir().listFiles();
		if (reports == null)
			return;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		String url = pref.getString(SettingKey.URL_SERVICE, "") + "/Home/crashreport";
		for (File report : reports) {
			if (!report.getName().endsWith(REPORT_SUFFIX))
				continue;
			KeyValueCollection paras = new KeyValueCollection();
			paras.add("app", "qmcg");
			paras.add("format", "xml");
			ArrayList<File> files = new ArrayList<File>();
			files.add(report);
			ServiceResult result = new ServiceResult();
			new ServiceClient().sendRequest(url, paras, files, true, result);
			if (result.ret) {
				report.delete();
			}
		}
	}
}
