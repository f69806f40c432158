/*
 * Shows one news article. onCreate reads an id or a News object from the launching intent, finds
 * the views, then starts LoadNewsAsyncTask with the id. The task reads the article from an XML
 * cache file under the external cache directory, or else fetches it with NewsServiceClient and
 * writes it back. It then fills the title bar, date line and WebView on the main thread. A
 * progress dialog covers the load; cancelling the dialog cancels the task, and a cancelled task
 * closes the activity.
 */
package com.pellatec.qmcg.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.NewsServiceClient;
import com.pellatec.qmcg.data.NewsInfo;
import com.pellatec.qmcg.model.News;
import com.pellatec.qmcg.serializer.ObjectSerializer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewsDetailActivity extends BaseActivity
{
	
	TextView mLabelTitle;
	
	TextView mNewsAuthor;
	
	TextView mSourceName;
	
	TextView mLabelDate;

	WebView mNewsContent;
	
	ProgressDialog mDlgWaiting;
	
	LoadNewsAsyncTask mAsyncTask;

	ProgressDialog mProgressDialog;

	SharedPreferences mSettings;

	UIHandler UI;

	String url = "";

	int mNewsId = -1;

	News mNews;

	ArrayList<NewsInfo> mDetailList = new ArrayList<NewsInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_news_detail);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// getData must run first because the task loads mNewsId. If getData calls finish(),
		// nothing is loaded.
		getData();
		if (isFinishing())
			return;
		initView();
		
		mAsyncTask = new LoadNewsAsyncTask();
		mAsyncTask.execute(mNewsId);
	}
	
	@Override
	public void initActionBar()
	{
		mActionBar.setTitle("新闻内容");
	}

	public void getData()
	{
		Bundle bundle = getIntent().getExtras();
		// With no extras, nothing is checked: mNewsId stays -1 and mNews null, so the task returns
		// null and the load-failed toast appears.
		if (bundle != null)
		{
			try
			{
				mNewsId = bundle.getInt("id", -1);
				mNews = (News)bundle.get("news");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			if (mNewsId < 0 && mNews == null)
			{
				Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			}
		}
		
	}

	public void initView()
	{
		
		UI = new UIHandler();
		
		url = mSettings.getString("url_service_base", null);
		
		mLabelTitle   = (TextView) this.findViewById(R.id.news_detail_title);
		
		mLabelDate    = (TextView) this.findViewById(R.id.news_detail_date);
	
		mNewsContent  = (WebView) this.findViewById(R.id.news_detail_content);
	}

	public class LoadNewsAsyncTask extends AsyncTask<Integer, Integer, News>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is built once and then only shown again, so the cancel listener is
			// attached a single time.
			if(mDlgWaiting == null)
			{
				mDlgWaiting = ProgressDialog.show(NewsDetailActivity.this, "", "正在加载...");
				mDlgWaiting.setCanceledOnTouchOutside(false);
				mDlgWaiting.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// cancel(true) may interrupt the background thread; onCancelled then runs
						// instead of onPostExecute.
						if(mAsyncTask != null) mAsyncTask.cancel(true);
					}
					
				});
			}
			mDlgWaiting.show();
		}

		@Override
		protected News doInBackground(Integer... params)
		{
			// News passed without an id is shown as it is.
			if (mNewsId < 0)
				return mNews;
			// 先读本地缓存，没有则从服务端获取并缓存
			File folder = new File(NewsDetailActivity.this.getExternalCacheDir() + "/News");
			if (!folder.exists()) folder.mkdirs();
			
			// One file per article id, for example id 42 maps to News/42.xml under the cache
			// directory.
			File file = new File(folder + "/" + mNewsId + ".xml");

			News ret = ObjectSerializer.fromFile(file, News.class);
			// A cache miss goes to the service whose base address comes from the url_service_base
			// preference.
			if (ret == null)
			{
				String baseUrl = pref.getString("url_service_base", "");
				NewsServiceClient client = new NewsServiceClient(baseUrl);

				try
				{
					ret = client.getNews(mNewsId);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				ObjectSerializer.toFile(ret, file);
			}

			return ret;
		}
		
		@Override
		protected void onPostExecute(News result)
		{
			super.onPostExecute(result);
			
			if(mDlgWaiting != null) mDlgWaiting.dismiss();
			
			if(result == null)
			{
				Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
			}
			else
			{
				mActionBar.setTitle(result.title);
				// The label receives only the formatted send time, for example "发布时间:" followed by
				// a yyyy-MM-dd HH:mm timestamp; the article title goes to the action bar.
				mLabelTitle.setText("发布时间:" +new SimpleDateFormat("yyyy-MM-dd HH:mm").format(result.sendTime));

				String baseUrl = pref.getString("url_webserver", "");
				
				// Relative links and images in the HTML body resolve against the url_webserver
				// preference.
				mNewsContent.loadDataWithBaseURL(baseUrl, result.content, "text/html", "utf-8", null);
			}
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// Closing on cancel means backing out of the dialog also leaves the screen.
			NewsDetailActivity.this.finish();
		}
	}

	/**
	 * Runs posted work on the main thread.
	 */
	public class UIHandler extends Handler
	{
	}

}
