/*
 * Shows a paged list of nearby issues fetched from the case service around the center point and
 * radius held by the map fragment. reload() runs when the activity is created and on
 * pull-to-refresh; it asks for page 1 and replaces the list. Scrolling to rest on the last row
 * calls load(), which asks for the next page and appends it. IssueAsyncTask runs each query off
 * the UI thread and fills mIssues, the one list the adapter reads. mIsLoading and mTotal keep
 * scroll loads from overlapping and stop paging at the server's total.
 */
package com.pellatec.qmcg.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import com.pellatec.utils.Unit;
import com.pellatec.widget.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ShowListFragment extends Fragment {

	
	/**
	 * Backing list shared by the adapter, the load task and the paging maths; setmIssues swaps the
	 * reference, but an adapter built earlier keeps the old list.
	 */
	List<Issue> mIssues=new ArrayList<Issue>();
	public List<Issue> getmIssues() {
		return mIssues;
	}

	public void setmIssues(List<Issue> mIssues) {
		this.mIssues = mIssues;
	}

	/**
	 * load() reads its center and distance on every query, so it must be set before
	 * onActivityCreated starts the first reload.
	 */
	MarkMapFragment mapFragment;
	
	//RefreshListView是继承自ListView，加入了下拉更新UI后，在此显示所有的案件
	RefreshListView mListView;
	
	/**
	 * Default preferences: "url_service_base" is used both for the service client and for the
	 * image URLs of the rows.
	 */
	SharedPreferences pref;
	IssueAdapter mAdapterIssue;//放到listview中以进行显示
	
	
	
	
	
	public MarkMapFragment getMapFragment() {
		return mapFragment;
	}

	public void setMapFragment(MarkMapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}

	

	FinalBitmap mFinalBitmap;//listview的item中的图片显示框所需要的类

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// The limits are given in dp and converted to pixels, so thumbnails are capped at 80x60 dp
		// at any screen density.
		mFinalBitmap = FinalBitmap.create(getActivity());

		// item上的图片显示框宽度
		mFinalBitmap.configBitmapMaxWidth(Unit.dip2px(getActivity(), 80));

		// item上的图片显示框的高度
		mFinalBitmap.configBitmapMaxHeight(Unit.dip2px(getActivity(), 60));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout root may be the RefreshListView itself or may hold it under R.id.listview;
		// both cases are handled.
		View v = inflater.inflate(R.layout.fragment_refresh_listview, null);//一个带有下拉更新的listview最外层的父容器，里面有mListview
		if (v instanceof RefreshListView)
			mListView = (RefreshListView) v;
		else
			mListView = (RefreshListView) v.findViewById(R.id.listview);

		mAdapterIssue = new IssueAdapter(getActivity(), R.layout.item_list_issue,
				mIssues);//与mListView关联的适配器
		mListView.setAdapter(mAdapterIssue);
		mListView.setOnItemClickListener(new ItemClickListener());
		mListView.setOnScrollListener(new ListViewScrollListener());

		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reload();
			}
		});

		// Inflated once and reused: IssueAsyncTask adds it before appending a page and removes it
		// when the load ends.
		mFootView = inflater.inflate(R.layout.item_list_footview, null);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here rather than in onCreateView, after the list and adapter exist.
		reload();
	}
	
	

	IssueAsyncTask mIssueTask;

	/**
	 * Server-reported total from the last successful result; it starts at 0, so scroll paging
	 * cannot run before a first load succeeds.
	 */
	int mTotal = 0;
	/**
	 * Set by reload() and cleared only after a successful result has emptied the list, so a failed
	 * reload leaves the next load on page 1 as well.
	 */
	boolean mIsReload = false;

	/**
	 * True from onPreExecute until onPostExecute; only the scroll listener checks it.
	 */
	boolean mIsLoading = false;

	protected void load() {
		QueryIssueParameters params = new QueryIssueParameters();//专门用于在案件加载后，进行下拉或上拉更新列表所用的参数容器
		params.pageSize = 20;
		// Integer division picks the page, e.g. 40 rows loaded gives 40/20+1 = page 3, and 45 rows
		// also gives page 3.
		params.page = mIsReload?1:mIssues.size() / params.pageSize + 1;//是否是下拉更新模式，如果是就返回第一页即page=1，
		//如果是上拉模式，就按已加载的数量计算下一页
		params.distance = mapFragment.getDistance();//地图模式下的范围
		params.longitude = mapFragment.getLongitude();//地图模式下的中心点经度
		params.latitude = mapFragment.getLatitude();//地图模式下的中心点纬度
		mIssueTask = new IssueAsyncTask();
		// A new task is built for each load because an AsyncTask can be executed only once;
		// mIssueTask refers to the latest one.
		mIssueTask.execute(params);
	}

	public void reload() {
		mIsReload = true;
		// reload() does not consult mIsLoading, so pull-to-refresh starts a query even while a
		// page load is running.
		load();//有个异步任务async task
	}

	// 自定义适配器
	protected class IssueAdapter extends ArrayAdapter<Issue> {

		LayoutInflater mInflater;
		Context mContext;
		int mResId;
		List<Issue> mObjects;



		/**
		 * It keeps the same list it passes to super, so getView's mObjects.get(position) and the
		 * inherited count read one list.
		 */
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

		// 定义每个Item显示
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; a new one is inflated only when none is supplied.
			if (convertView == null)
				convertView = mInflater.inflate(mResId, null);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageview);
			TextView txtDescription = (TextView) convertView
					.findViewById(R.id.textview_description);
			TextView txtAddress = (TextView) convertView
					.findViewById(R.id.textview_address);
			TextView txtCreateTime = (TextView) convertView
					.findViewById(R.id.textview_createtime);
			TextView txtState = (TextView) convertView
					.findViewById(R.id.textview_state);

			Issue issue = mObjects.get(position);
			// imageUrl is relative and is joined to the service base URL with "/"; an empty value
			// shows the placeholder drawable instead.
			if (!TextUtils.isEmpty(issue.imageUrl)) {
				String baseUrl = pref.getString("url_service_base",
						"");
				String url = baseUrl + "/" + issue.imageUrl;
				mFinalBitmap.display(imageView, url);
			} else
				imageView.setImageResource(R.drawable.ic_nopicture);
			txtDescription.setText(issue.description);
			txtAddress.setText(issue.address);
			// Issue.get leaves createTime null when REPORTTIME is missing, so the text is blanked
			// rather than formatted.
			if (issue.createTime != null)
				txtCreateTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(issue.createTime));
			else
				txtCreateTime.setText("");
			// state defaults to -1, and any value outside Constants.IssueStates shows a blank
			// label.
			if (issue.state >= 0 && issue.state < Constants.IssueStates.length)
				txtState.setText(Constants.IssueStates[issue.state]);
			else
				txtState.setText("");

			return convertView;
		}

	}

	View mFootView;
	protected class IssueAsyncTask extends AsyncTask<QueryIssueParameters, Integer, IssueResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The header shows the loading state for every load, including scroll loads.
			mListView.changeHeaderViewByState(RefreshListView.LOADING);//切换头部视图状态，让UI中显示正在刷新
			mIsLoading = true;
			// The footer only shows when appending a page to existing rows; a first load or reload
			// on an empty list has none. It is removed when the load ends.
			if (mIssues.size() > 0)
				mListView.addFooterView(mFootView);//添加从指定xml里inflate的layout
		}

		@Override
		protected IssueResult doInBackground(QueryIssueParameters... params) {
			// A client is built per request from the current preferences, so a changed base URL or
			// token applies from the next load.
			String baseUrl = pref.getString("url_service_base", "");
			String accessToken = pref.getString("access_token", "");
			CaseServiceClient client = new CaseServiceClient(baseUrl, accessToken);
			IssueResult ret = new IssueResult();
			try {
				// Exceptions are printed and swallowed, and the default IssueResult built above is
				// returned in their place.
				ret = client.queryIssueNearby(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(IssueResult result) {
			super.onPostExecute(result);
			// The refresh header is reset whether the query succeeded or not.
			mListView.onRefreshComplete();
			mIsLoading = false;
			mListView.removeFooterView(mFootView);//移除加载中的Footview
			// On failure the rows already shown stay as they are; the toast is skipped once the
			// fragment has left its activity.
			if (!result.ret){
				if (getActivity() != null) // not when the screen has already gone
					Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			}
			else {
				mListView.setVisibility(View.GONE);//令它消失
				if (mIsReload) {//如果是下拉更新的话，之前储存的内容便可以清空
					mIssues.clear();
					mIsReload = false;
				}
				// E.g. a reload returning 20 items with total 53 leaves 20 rows and mTotal 53;
				// scrolling then loads pages 2 and 3 until 53 rows are present.
				mIssues.addAll(result.items);//增加新的内容
				mTotal = result.total;
				mAdapterIssue.notifyDataSetChanged();//通知列表数据已变化
				mListView.setVisibility(View.VISIBLE);//令它显示
			}
		}

	}

	//item点击事件，打开案件详情，并bundle需要传输的数据
	protected class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position passed in counts header views, so they are subtracted to index mIssues;
			// taps on the header or footer fall outside the range and are ignored.
			int headerCount = mListView.getHeaderViewsCount();
			int pos = position - headerCount;
			if (pos >= 0 && pos < mIssues.size()) {
				Issue issue = mIssues.get(pos);
				Intent intent = new Intent(getActivity(),
						IssueDetailActivity.class);
				// Issue is Serializable, so the whole record travels as an extra.
				intent.putExtra("issue", issue);
				intent.putExtra("showmap", true);
				startActivity(intent);
			}
		}

	}

	// 滚动停止在最后一条数据时加载下一页
	protected class ListViewScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when scrolling has stopped with the last position visible, no load is
			// running, and the list is non-empty but still short of mTotal.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& !mIsLoading && mIssues.size() < mTotal && mIssues.size() > 0) {
				//是上拉加载更新模式
				load();
			}
		}

	}
	
	
}
