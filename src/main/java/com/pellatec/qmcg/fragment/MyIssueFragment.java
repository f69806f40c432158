/*
 * Shows the signed-in user's issues as a pull-to-refresh list paged 20 items at a time. load()
 * works out the page from how many issues are already held, and IssueAsyncTask fetches that page
 * off the main thread using the stored base URL and access token. Its onPostExecute adds the items
 * to mIssues, the list that backs IssueAdapter. reload() sets mIsReload so that the next
 * successful result replaces the list instead of extending it. mIsLoading and mTotal, set around
 * each task, let the scroll listener request the next page only when the user reaches the bottom
 * and more issues remain.
 */
package com.pellatec.qmcg.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatec.qmcg.Constants;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.CaseServiceClient;
import com.pellatec.qmcg.model.Issue;
import com.pellatec.qmcg.model.IssueResult;
import com.pellatec.qmcg.model.QueryIssueParameters;
import com.pellatec.qmcg.ui.IssueDetailActivity;
import com.pellatec.qmcg.ui.LoginActivity;
import com.pellatec.widget.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyIssueFragment extends Fragment {

	SharedPreferences pref;
	FinalBitmap mFinalBitmap;

	RefreshListView mListView;
	IssueAdapter mAdapterIssue;
	List<Issue> mIssues = new ArrayList<Issue>();
	IssueAsyncTask mIssueTask;
	/**
	 * Total count reported by the last successful result; the scroll listener stops paging once
	 * mIssues holds this many.
	 */
	int mTotal = 0;
	/**
	 * Set by reload() and cleared only after a successful result has emptied mIssues, so after a
	 * failed reload the next load also requests page 1.
	 */
	boolean mIsReload = false;
	boolean mIsLoading = false;

	View mFootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mFinalBitmap = FinalBitmap.create(getActivity());

		int widthScreen = getResources().getDisplayMetrics().widthPixels;
		int heightScreen = getResources().getDisplayMetrics().heightPixels;
		// Limits decoded row images to the screen size, which bounds the memory each bitmap takes.
		mFinalBitmap.configBitmapMaxWidth(widthScreen);
		mFinalBitmap.configBitmapMaxHeight(heightScreen);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_refresh_listview, null);
		// The layout root may be the RefreshListView itself or a container holding it under
		// R.id.listview, and both shapes are accepted.
		if (v instanceof RefreshListView) {
			mListView = (RefreshListView) v;
		} else {
			mListView = (RefreshListView) v.findViewById(R.id.listview);
		}

		mAdapterIssue = new IssueAdapter(getActivity(),
				R.layout.item_list_issue, mIssues);
		mListView.setAdapter(mAdapterIssue);
		mListView.setOnItemClickListener(new ItemClickListener());
		mListView.setOnScrollListener(new ListViewScrollListener());
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reload();
			}
		});

		// Inflated once and reused, so the task's addFooterView and removeFooterView calls always
		// act on the same view.
		mFootView = inflater.inflate(R.layout.item_list_footview, null);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 未登录
		String accessToken = pref.getString("access_token", "");
		// Without a stored token the user is sent to LoginActivity with CLEAR_TOP and the host
		// activity is finished.
		if (TextUtils.isEmpty(accessToken)) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}

		reload();
	}

	protected void load() {
		int pageSize = 20, page = 1;

		QueryIssueParameters parameters = new QueryIssueParameters();
		parameters.pageSize = pageSize;
		// Integer division gives the next page from the items already held: 40 issues give 40/20+1
		// = 3, and 45 issues also give page 3. A reload always asks for page 1.
		page = (mIsReload ? 1 : (mIssues.size() / pageSize + 1));
		parameters.page = page;
		mIssueTask = new IssueAsyncTask();
		mIssueTask.execute(parameters);
	}

	protected void reload() {
		mIsReload = true;
		load();
	}

	protected class IssueAsyncTask extends
			AsyncTask<QueryIssueParameters, Integer, IssueResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mListView.changeHeaderViewByState(RefreshListView.LOADING);
			mIsLoading = true;
			// The footer shows only while appending to a non-empty list, and it is removed again
			// when the load ends.
			if (mIssues.size() > 0) {
				mListView.addFooterView(mFootView);
			}
		}

		@Override
		protected IssueResult doInBackground(QueryIssueParameters... params) {
			// Preferences are read on the worker thread for each request, so a changed base URL or
			// token takes effect on the next load.
			String baseUrl = pref.getString("url_service_base", "");
			String accessToken = pref.getString("access_token", "");
			CaseServiceClient client = new CaseServiceClient(baseUrl,
					accessToken);
			IssueResult ret = new IssueResult();
			try {
				ret = client.queryIssue(params[0]);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(IssueResult result) {
			super.onPostExecute(result);

			mListView.onRefreshComplete(); // 完成刷新
			mIsLoading = false;
			// The footer is removed whether or not onPreExecute added it, and this happens before
			// the result is examined.
			mListView.removeFooterView(mFootView);
			if (result.ret) {
				// The list is hidden while its backing list changes and shown again after
				// notifyDataSetChanged.
				mListView.setVisibility(View.GONE);
				// On a reload the old items are dropped so that page 1 replaces them; otherwise
				// the new page is appended after the items already shown.
				if (mIsReload) {
					mIssues.clear();
					mIsReload = false;
				}
				mTotal = result.total;

				for (Issue issue : result.items) {
					mIssues.add(issue);
				}
				mAdapterIssue.notifyDataSetChanged();
				mListView.setVisibility(View.VISIBLE);
			} else if (getActivity() != null) { // not when the activity has already gone
				Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	protected class IssueAdapter extends ArrayAdapter<Issue> {
		Context mContext;
		int mResId;
		List<Issue> mObjects;
		LayoutInflater mInflater;

		public IssueAdapter(Context context, int textViewResourceId,
				List<Issue> objects) {
			super(context, textViewResourceId, objects);
			mContext = context;
			mResId = textViewResourceId;
			mObjects = objects;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			if (convertView == null) {
				v = mInflater.inflate(mResId, null);
			} else
				v = convertView;

			ImageView imageView = (ImageView) v.findViewById(R.id.imageview);
			TextView txtDescription = (TextView) v
					.findViewById(R.id.textview_description);
			TextView txtAddress = (TextView) v
					.findViewById(R.id.textview_address);
			TextView txtCreateTime = (TextView) v
					.findViewById(R.id.textview_createtime);
			TextView txtState = (TextView) v.findViewById(R.id.textview_state);

			Issue issue = mObjects.get(position);

			// The image path is joined to the stored base URL with a slash, and FinalBitmap loads
			// it into the possibly recycled ImageView.
			String baseUrl = pref.getString("url_service_base", "");
			String url = baseUrl + "/" + issue.imageUrl;
			mFinalBitmap.display(imageView, url);

			txtDescription.setText(issue.description);
			txtAddress.setText(issue.address);
			if (issue.createTime != null) {
				SimpleDateFormat formatTime = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				String time = formatTime.format(issue.createTime);
				txtCreateTime.setText(time);
			} else {
				txtCreateTime.setText("");
			}
			// state indexes Constants.IssueStates; a negative or too-large value shows an empty
			// label instead of throwing.
			if (issue.state >= 0 && issue.state < Constants.IssueStates.length) {
				txtState.setText(Constants.IssueStates[issue.state]);
			} else {
				txtState.setText("");
			}

			return v;
		}
	}

	protected class ListViewScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page is fetched only when scrolling stops with the last position visible
			// (getCount includes header and footer rows), no task is running and fewer issues are
			// held than mTotal. For example, 20 held of 45 requests page 2. The size > 0 test
			// keeps an empty list from paging before the first load.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == (view.getCount() - 1)
					&& !mIsLoading && mIssues.size() < mTotal
					&& mIssues.size() > 0) {
				load();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}

	protected class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int headers = mListView.getHeaderViewsCount();
			// position counts header views, so it is shifted to an mIssues index; with one header,
			// position 1 becomes index 0. Taps on a header or the footer fall outside the range
			// and are ignored.
			int index = position - headers;
			if (index < 0 || index >= mIssues.size())
				return;

			Issue issue = mIssues.get(index);

			Intent intent = new Intent(getActivity(), IssueDetailActivity.class);
			// The whole Issue is passed as an extra, so it has to be Serializable or Parcelable
			// for putExtra to accept it.
			intent.putExtra("issue", issue);
			startActivity(intent);
		}
	}
}
