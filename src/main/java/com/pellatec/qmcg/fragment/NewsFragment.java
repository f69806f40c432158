/*
 * Shows a news screen: a swipeable gallery of picture news above a pull-to-refresh list of news
 * items. onCreateView first fills both parts from XML files that earlier successful requests saved
 * under the external cache directory. onActivityCreated and each pull-to-refresh then start
 * ImageNewsAsyncTask and NewsAsyncTask. Each task fetches in the background, writes a successful
 * result back to its cache file, and rebuilds its part of the screen on the main thread.
 * mImageNews and mViews are kept in step, one pager view per picture news item, so a pager
 * position indexes both lists, while mNews backs NewsAdapter.
 */
package com.pellatec.qmcg.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.NewsServiceClient;
import com.pellatec.qmcg.model.News;
import com.pellatec.qmcg.model.NewsResult;
import com.pellatec.qmcg.model.QueryNewsParameters;
import com.pellatec.qmcg.serializer.ObjectSerializer;
import com.pellatec.qmcg.ui.NewsDetailActivity;
import com.pellatec.widget.MyPagerAdapter;
import com.pellatec.widget.RefreshListView;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class NewsFragment extends Fragment {

	SharedPreferences pref;
	File mCacheDir; // the tasks write their cache files here, also after the fragment has left
	FinalBitmap mFinalBitmap; // 图片新闻网络图片缓存
	FinalBitmap mFinalBitmapNews; // 新闻列表网络图片缓存

	RefreshListView mListView;

	ViewPager mViewPager;
	TextView mTxtGalleryTitle;
	CirclePageIndicator mPagerIndicator;
	MyPagerAdapter mAdapterImages;
	List<View> mViews = new ArrayList<View>();
	List<News> mImageNews = new ArrayList<News>(); // 图片新闻
	List<News> mNews = new ArrayList<News>(); // 新闻
	NewsAdapter mAdapterNews;
	int mTotalNews = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mCacheDir = getActivity().getExternalCacheDir();

		int widthScreen = getResources().getDisplayMetrics().widthPixels;
		int heightScreen = getResources().getDisplayMetrics().heightPixels;

		// 图片新闻
		mFinalBitmap = FinalBitmap.create(getActivity());
		mFinalBitmap.configBitmapMaxWidth(widthScreen);
		mFinalBitmap.configBitmapMaxHeight(heightScreen);

		// 新闻
		mFinalBitmapNews = mFinalBitmap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating against container with attachToRoot false gives the root the container's
		// layout params without adding it to the container.
		View v = inflater.inflate(R.layout.fragment_refresh_listview, container, false);
		if (v instanceof RefreshListView) {
			mListView = (RefreshListView) v;
		} else {
			mListView = (RefreshListView) v.findViewById(R.id.listview);
		}

		// 图片新闻项
		View viewHeader = inflater.inflate(R.layout.fragment_gallery_header,
				null);
		// The gallery header is added before setAdapter, which ListView on older platform versions
		// requires for header views.
		mListView.addHeaderView(viewHeader);
		mViewPager = (ViewPager) viewHeader.findViewById(R.id.viewpager);
		mTxtGalleryTitle = (TextView) viewHeader
				.findViewById(R.id.textview_title);
		mAdapterImages = new MyPagerAdapter(mViews);
		mViewPager.setAdapter(mAdapterImages);
		mPagerIndicator = (CirclePageIndicator) viewHeader
				.findViewById(R.id.indicator);
		mPagerIndicator.setViewPager(mViewPager);
		mPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pager positions with no matching picture news item leave the title unchanged.
				if (position < 0 || position >= mImageNews.size())
					return;

				News news = mImageNews.get(position);
				mTxtGalleryTitle.setText(news.title);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mAdapterNews = new NewsAdapter(getActivity(),
				R.layout.item_list_news, mNews);
		mListView.setAdapter(mAdapterNews);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header count includes the gallery header, so news rows start at position
				// headers; if headers is 2, position 2 maps to mNews index 0.
				int headers = mListView.getHeaderViewsCount();
				int index = position - headers;
				if (index < 0 || index >= mNews.size())
					return;

				News news = mNews.get(index);
				Intent intent = new Intent(getActivity(),
						NewsDetailActivity.class);
				intent.putExtra("id", news.id);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {	
				// A pull refresh reruns both requests, and each task calls onRefreshComplete when
				// it ends.
				reloadImageNews();
				reloadNews();
			}
		});

		File foldImageNews = new File(getActivity().getExternalCacheDir()
				+ "/ImageNews"), fileImageNews = new File(
				foldImageNews + "/News.xml");
		NewsResult rsImageNews = null;
		// Any failure is printed and leaves rsImageNews null, so the gallery stays empty until a
		// network result arrives.
		try {
			rsImageNews = ObjectSerializer.fromFile(fileImageNews,
					NewsResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rsImageNews != null) {
			loadImageNewsViews(rsImageNews.items);
		}

		File foldNews = new File(getActivity().getExternalCacheDir() + "/News"), fileNews = new File(
				foldNews + "/News.xml");
		NewsResult rsNews = null;
		try {
			rsNews = ObjectSerializer.fromFile(fileNews, NewsResult.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rsNews != null) {
			// Cached items are shown at once, before onActivityCreated starts the network
			// requests.
			mListView.setVisibility(View.GONE);
			for (News news : rsNews.items) {
				mNews.add(news);
			}
			mAdapterNews.notifyDataSetChanged();
			mListView.setVisibility(View.VISIBLE);
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		reloadImageNews();
		reloadNews();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	// 加载图片新闻
	protected void reloadImageNews() {
		ImageNewsAsyncTask task = new ImageNewsAsyncTask();
		// 3 is handed to ImageNewsAsyncTask, which passes it unchanged to queryImageNews.
		task.execute(3);
	}

	// 加载新闻
	protected void loadNews() {
		QueryNewsParameters parameters = new QueryNewsParameters();
		parameters.typeId = 0;
		int pageSize = 20;
		parameters.pageSize = pageSize;
		// The next page is worked out from the items held, so 40 items give 40/20+1 = 3.
		// NewsAsyncTask.onPostExecute clears mNews before adding items, so the fetched page
		// replaces the list instead of extending it.
		int page = (mNews.size() / pageSize + 1);
		parameters.page = page;
		NewsAsyncTask task = new NewsAsyncTask();
		task.execute(parameters);
	}

	protected void reloadNews() {
		QueryNewsParameters parameters = new QueryNewsParameters();
		parameters.typeId = 0;
		int pageSize = 20;
		parameters.pageSize = pageSize;
		// Always the first page, which the refresh listener and onActivityCreated both rely on.
		int page = 1;
		parameters.page = page;
		NewsAsyncTask task = new NewsAsyncTask();
		task.execute(parameters);
	}

	// 加载图片新闻项目
	protected void loadImageNewsViews(List<News> items) {
		// Both lists are cleared and refilled together so that mViews at index i shows mImageNews
		// at index i. The pager stays hidden until its adapter is notified.
		mViewPager.setVisibility(View.GONE);
		mImageNews.clear();
		mViews.clear();
		for (final News news : items) {
			mImageNews.add(news);
			ImageView iv = (ImageView) LayoutInflater.from(getActivity())
					.inflate(R.layout.item_gallery_header, null);
			mViews.add(iv);

			String baseUrl = pref.getString("url_service_base", "");
			String url = baseUrl + "/" + news.imageUrl;
			// Absolute http or https paths, matched case-insensitively, are used as they are; any
			// other path is joined to the stored base URL with a slash.
			if (news.imageUrl != null
					&& (news.imageUrl.toLowerCase().startsWith("http://")
					|| news.imageUrl.toLowerCase().startsWith("https://"))) {
				url = news.imageUrl;
			}
			mFinalBitmap.display(iv, url);

			// news is final, so each page's click listener opens the detail screen for its own
			// item by id.
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							NewsDetailActivity.class);
					intent.putExtra("id", news.id);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			});
		}
		
		mAdapterImages.notifyDataSetChanged();
		mViewPager.setVisibility(View.VISIBLE);
	}

	protected class NewsAdapter extends ArrayAdapter<News> {
		Context mContext;
		int mResId;
		List<News> mObjects;
		LayoutInflater mInflater;

		public NewsAdapter(Context context, int textViewResourceId,
				List<News> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			mResId = textViewResourceId;
			mObjects = objects;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				// Rows are inflated from item_list_news whatever resource id was passed to the
				// constructor.
				v = mInflater.inflate(R.layout.item_list_news, null);
			} else {
				v = convertView;
			}

			News news = mObjects.get(position);

			// 图标
			ImageView imageView = (ImageView) v.findViewById(R.id.imageview);
			// 标题
			TextView txtTitle = (TextView) v.findViewById(R.id.textview_title);
			// 时间
			TextView textTime = (TextView) v.findViewById(R.id.textview_time);

			// Items without an image show the app icon centred inside the view, while others load
			// from the service and are cropped to fill it. The scale type is set in both branches
			// because a recycled view keeps the previous row's setting.
			if (TextUtils.isEmpty(news.imageUrl) == true) {
				imageView.setImageResource(R.drawable.ic_app);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				String baseUrl = pref.getString("url_service_base",
						"");
				String url = baseUrl + "/" + news.imageUrl;
				mFinalBitmapNews.display(imageView, url);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			imageView.setVisibility(View.VISIBLE);

			SimpleDateFormat formatTime = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			String time = formatTime.format(news.sendTime);
			txtTitle.setText(news.title + "");
			textTime.setText(time + "");
			return v;
		}
	}

	// 加载新闻
	protected class NewsAsyncTask extends
			AsyncTask<QueryNewsParameters, Integer, NewsResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mListView.changeHeaderViewByState(RefreshListView.LOADING);
		}

		@Override
		protected NewsResult doInBackground(QueryNewsParameters... params) {
			NewsResult ret = new NewsResult();
			// A call with no parameters returns a freshly constructed result without making a
			// request.
			if (params == null || params.length == 0) {
				return ret;
			}

			String baseUrl = pref.getString("url_service_base", "");
			NewsServiceClient client = new NewsServiceClient(baseUrl);

			try {
				ret = client.queryNews(params[0]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Only successful results are written, overwriting News/News.xml, which onCreateView
			// reads the next time the view is built; the folder is created on the first write.
			if (ret.ret) {
				File fold = new File(mCacheDir + "/News");
				if (fold.exists() == false) {
					fold.mkdirs();
				}
				File file = new File(fold + "/News.xml");
				ObjectSerializer.toFile(ret, file);
			}
			return ret;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Returns the refresh header to its normal state when the task is cancelled instead of
			// finishing, since onPreExecute set it to LOADING.
			mListView.onRefreshComplete(); // 完成刷新
		}

		@Override
		protected void onPostExecute(NewsResult result) {
			super.onPostExecute(result);

			mListView.onRefreshComplete(); // 完成刷新
			if (getActivity() == null) // the user has left the screen
				return;
			if (result.ret) {
				mTotalNews = result.total;
				mListView.setVisibility(View.GONE);
				mNews.clear();
				for (News news : result.items) {
					mNews.add(news);
				}
				mAdapterNews.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(getActivity(), "新闻加载失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	// 加载图片新闻
	protected class ImageNewsAsyncTask extends
			AsyncTask<Integer, Integer, NewsResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mListView.changeHeaderViewByState(RefreshListView.LOADING);
		}

		@Override
		protected NewsResult doInBackground(Integer... params) {
			String baseUrl = pref.getString("url_service_base", "");
			NewsServiceClient client = new NewsServiceClient(baseUrl);
			NewsResult ret = new NewsResult();
			try {
				// params[0] is the count that reloadImageNews passes in.
				ret = client.queryImageNews(params[0]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// As in NewsAsyncTask, only a successful result replaces the cached
			// ImageNews/News.xml.
			if (ret.ret) {
				File fold = new File(mCacheDir + "/ImageNews");
				if (fold.exists() == false) {
					fold.mkdirs();
				}
				File file = new File(fold + "/News.xml");
				ObjectSerializer.toFile(ret, file);
			}

			return ret;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			mListView.onRefreshComplete(); // 完成刷新
		}

		@Override
		protected void onPostExecute(NewsResult result) {
			super.onPostExecute(result);

			mListView.onRefreshComplete(); // 完成刷新
			if (getActivity() == null) // the user has left the screen
				return;
			if (result.ret == false) // 加载失败
			{
				Toast.makeText(getActivity(), "图片新闻加载失败",
						Toast.LENGTH_SHORT).show();
			} else // 成功
			{
				loadImageNewsViews(result.items);

				// 图片新闻标题
				if (mImageNews != null && mImageNews.size() > 0) {
					// loadImageNewsViews leaves the title alone, so the title for the pager's
					// current page is set here after the rebuild.
					int position = mViewPager.getCurrentItem();
					if (position >= 0 && position < mImageNews.size()) {
						mTxtGalleryTitle.setText(mImageNews.get(position).title
								+ "");
					}
				}
			}
		}
	}
}
