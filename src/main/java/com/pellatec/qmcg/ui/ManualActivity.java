/*
 * Shows three fixed lists of questions and rules, each on its own page of a swipeable pager, with
 * action bar tabs over the pages, and opens WebViewActivity with the number paired with a tapped
 * title. Each title array has a parallel int array, and the title's index picks its number. A
 * collapsible SearchView filters all three title arrays by substring into mSearchResults. While
 * searching, a separate results list replaces the pager. A tap on a result finds its number again
 * by comparing strings against the arrays.
 */
package com.pellatec.qmcg.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.pellatec.qmcg.R;
import com.pellatec.widget.MyPageChangeListener;
import com.pellatec.widget.MyPagerAdapter;
import com.pellatec.widget.MyTabListener;
import com.pellatec.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManualActivity extends BaseActivity implements SearchView.OnQueryTextListener{

	/**
	 * The three list fields are filled by initPager from the pages that initViewPager inflates, in
	 * the same order as the tabs.
	 */
	RefreshListView mRefreshlsvComplain;
	RefreshListView mRefreshlsvGuide;
	RefreshListView mRefreshlsvBehavior;
	ItemAdapter mComplainAdapter;
	ItemAdapter mServiceAdapter;
	ItemAdapter mDoAdapter;
	ActionBar.Tab mTabComplain;
	ActionBar.Tab mTabService;
	ActionBar.Tab mTabBehavior;
	int mCurrentItem = 0;
	
	/**
	 * Shares mSearchResults with onQueryTextChange, which refills it in place before notifying the
	 * adapter.
	 */
	ListView mListSearchResult = null;
	ItemAdapter mAdapterSearchResults = null;
	ViewPager mViewPager = null;
	List<View> mViews =null;
	
	/**
	 * Entry i of this array pairs with entry i of mComplainNumlist, so both must keep the same
	 * order when either is edited.
	 */
	String mComplainlist[] = {"发现城市道路破损怎么办？","发现侵占盲道怎么办？","发现桥梁设施破损怎么办？",
			"发现在私自在交通护栏上开口子怎么办？","发现隧道设施缺失，破损怎么办？","发现人行天桥，地下通道设施破损怎么办？",
			"发现城市井盖出现问题怎么办？","发现障碍墩破损怎么办？","发现城市雕像破损怎么办？","发现城市道路上有绊脚桩怎么办",
			"发现树木缺桩、病害怎么办？","发现破坏、损坏绿化设施怎么办？","遇到暴露垃圾怎么办？","发现洒水车作业扰民怎么办？",
			"发现乱张贴广告、横幅怎么办？","发现垃圾容器漫溢、脏污、破损怎么办？","发现垃圾收集车存在问题怎么办？",
			"发现垃圾转运站脏乱、散发恶臭怎么办？","发现公共厕所脏乱、设施破损怎么办？","发现当街晾晒怎么办？",
			"发现室外空调机占道影响通行怎么办？","发现门牌标识错误怎么办？","发现城市生产噪声扰民怎么办?",
			"发现商业场所高音喇叭、拍掌、大声喧哗揽客扰民怎么办？","发现夜间户外公共场所音响器材和家庭室内产生噪音扰民怎么办？",
			"发现渣土车车轮带泥、车声不洁、沿路抛洒怎么办？","发现违规排放污水、烟尘污染环境怎么办？","发现燃气泄漏怎么办？",
			"发现非机动车乱停放怎么办？","发现户外广告设施破损，存在安全隐患怎么办？","发现违法建筑怎么办？",
			"发现占道堆放、占道经营怎么办？","发现市民违法饲养家禽怎么办？","发现流浪狗怎么办？","发现非法贩卖、运输、携带管制刀具怎么办？",
			"发现临街门店、单位不执行“门前三包”管理规定怎么办？",};
	int mComplainNumlist[] = {1,2,3,4,5,6,7,8,10,14,15,16,17,18,19,20,21,22,23,24,25,
			26,30,34,35,44,47,48,53,54,55,56,57,58,59,61,};
	/**
	 * Entry i pairs with entry i of mServiceGuideNumlist.
	 */
	String mServiceGuidelist[] = {"遇到紧急情况，需要救助怎么办？","遇到火灾怎么办？","身体不适。需要医疗救助怎么办？",
		"发生交通事故怎么办？","想查询天气怎么办？","想查询时间怎么办？","想知道高速路况怎么办？",
		"水上遇险怎么办？","发现商品价格有问题，如何投诉？","车辆上牌、被套牌、车牌被偷怎么办？",
		"个人和单位需要移栽、砍伐、大修剪城市树木、占用绿地怎么办？","装修房屋产生的垃圾如何处置？",
		"生活垃圾是怎样分类的？","怎样做到文明晾晒？","携带宠物外出，怎样不影响环境卫生？",
		"十堰市城管执法人员第六条禁令是怎么规定的？","城管执法人员上岗执法有什么相关规定？","城管执法人员执行公务时可以行使哪些权利？",
		"城管执法作出当场行政处罚决定有哪些规定？","市民对行政处罚不服怎么办？","外来务工经商人员如何办理居住证？",
		"外来务工经商人员如何办理社保、医保？",};
	int mServiceGuideNumlist[] = {62,63,64,65,66,67,68,69,75,89,93,94,100,102,103,104,
			105,106,107,108,109,110,};
	/**
	 * Entry i pairs with entry i of BehaviorNumlist, and the click handlers only accept an index
	 * that is valid in both arrays.
	 */
	String Behaviorlist[] = {"禁止乱扔乱吐","禁止乱倒生活垃圾","禁止乱堆建筑垃圾",
			"禁止当街焚烧垃圾","禁止乱穿马路、翻越交通护栏","禁止高空抛物","禁止占道经营及堆放物品",
			"禁止公共场所吸烟","禁止闯红灯","禁止酒后驾驶","禁止车辆违法调头",
			"禁止车辆逆向行驶","禁止车辆行驶中随意变道","禁止擅自砍伐、移栽城市树木",
			"禁止擅自挖掘城市道路","禁止阳台乱搭盖","禁止机动车辆乱鸣笛","禁止城区内饲养家禽","禁止随地便溺",
			"禁止在城市公共设施上乱涂写、乱刻画、乱张贴","禁止从机动车内向外乱抛废弃物","过马路请走斑马线",
			"请爱护公共自行车","请不要让您的宠物当街便溺","请爱护花草树木","请爱护公共设施","请不要当街晾晒","晨（晚）练请不要扰民",
			"请文明乘车",};
	int BehaviorNumlist[] = {114,115,116,117,118,119,120,121,122,123,124,125,126,127,128,129,
			130,131,132,133,134,135,136,137,138,139,141,142};
	
	ArrayList<String> mSearchResults = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_service_page);
		initViewPager();
		initPager();
		initComponents();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		View.OnClickListener listener = null;
		// The SearchView uses the action bar's themed context so that it matches the bar it sits
		// in.
		final SearchView searchView = new SearchView(getSupportActionBar()
				.getThemedContext());
		searchView.setQueryHint("输入关键词");
		searchView.setOnQueryTextListener(this);
		MenuItem searchItem = menu.add("搜索").setIcon(R.drawable.abs__ic_search)
				.setActionView(searchView);
		searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// Opening the search hides the pager and the tabs and shows the results list. The focus
		// listener below reverses this when the query field loses focus.
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setVisibility(View.GONE);
				mListSearchResult.setVisibility(View.VISIBLE);
				mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}
		};
		searchView.setOnSearchClickListener(listener);
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
				{
					mViewPager.setVisibility(View.VISIBLE);
					mListSearchResult.setVisibility(View.GONE);
					mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				}
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
	public void initComponents(){
        mListSearchResult = (ListView) findViewById(R.id.listview);
        mAdapterSearchResults = new ItemAdapter(this,mSearchResults);
        mListSearchResult.setAdapter(mAdapterSearchResults);
        mListSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				// The same string could appear in more than one array. The lookup checks
				// complaints first, then service guides, then behaviors, so the first array that
				// holds it decides the number.
				if(position<0 || position>=mSearchResults.size())
					return;
				// map the clicked title back to its page number
				String str = mSearchResults.get(position);
				int pos = -1;
				int i=0;
				for(i=0;i < mComplainlist.length;i++)
				{
					if(mComplainlist[i].equals(str)){
						pos = mComplainNumlist[i];
						break;
					}
				}
				if(pos<0){
					for(i=0;i < mServiceGuidelist.length;i++)
					{
						if(mServiceGuidelist[i].equals(str)){
							pos = mServiceGuideNumlist[i];
							break;
						}
					}
				}
				if(pos<0){
					for(i=0;i < Behaviorlist.length;i++)
					{
						if(Behaviorlist[i].equals(str)){
							// The extra length check keeps an index that is valid in Behaviorlist
							// from reading past the end of BehaviorNumlist.
							if(i < BehaviorNumlist.length)
								pos = BehaviorNumlist[i];
							break;
						}
					}
				}
				// pos is still -1 if no array holds the clicked title. In that case no activity
				// starts.
				if(pos >= 0){
            		Intent intent = new Intent(ManualActivity.this, WebViewActivity.class);
            		intent.putExtra("position", pos);
            		startActivity(intent);
            	}
			}
        });
    }
	/**
	 * Needs initViewPager to have run, because it reads pages 0, 1 and 2 of mViews. Each page gets
	 * an adapter over a fixed-size list view of its title array.
	 */
	public void initPager(){		
		mRefreshlsvComplain = (RefreshListView) mViews.get(0).findViewById(R.id.list_list);
		mRefreshlsvGuide = (RefreshListView) mViews.get(1).findViewById(R.id.list_list);
		mRefreshlsvBehavior = (RefreshListView) mViews.get(2).findViewById(R.id.list_list);
		mComplainAdapter = new ItemAdapter(this,Arrays.asList(mComplainlist));
		mRefreshlsvComplain.setAdapter(mComplainAdapter);
		mComplainAdapter.notifyDataSetChanged();
		mServiceAdapter = new ItemAdapter(this,Arrays.asList(mServiceGuidelist));
		mRefreshlsvGuide.setAdapter(mServiceAdapter);
		mServiceAdapter.notifyDataSetChanged();
		mDoAdapter = new ItemAdapter(this,Arrays.asList(Behaviorlist));
		mRefreshlsvBehavior.setAdapter(mDoAdapter);
		mDoAdapter.notifyDataSetChanged();
		mRefreshlsvComplain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				// Header rows count in the position the ListView reports, so they are subtracted
				// first. For example, with one header row, a tap on the first complaint arrives as
				// 1, becomes 0, and sends mComplainNumlist[0] = 1 as the "position" extra.
				int headerCount = ((ListView)listView).getHeaderViewsCount();
				position -= headerCount;
				// Taps on a header row give a negative index and are ignored. Indexes past the end
				// are ignored as well.
				if(position < 0 || position>= mComplainlist.length)
					return;
				int pos = mComplainNumlist[position];
				if(pos >= 0){
            		Intent intent = new Intent(ManualActivity.this, WebViewActivity.class);
            		intent.putExtra("position", pos);
            		startActivity(intent);
            	}
			}
		});
		mRefreshlsvGuide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				int headerCount = ((ListView)listView).getHeaderViewsCount();
				position -= headerCount;
				if(position < 0 || position>= mServiceGuidelist.length)
					return;
				int pos = mServiceGuideNumlist[position];
				if(pos >= 0){
            		Intent intent = new Intent(ManualActivity.this, WebViewActivity.class);
            		intent.putExtra("position", pos);
            		startActivity(intent);
            	}
			}
		});
		mRefreshlsvBehavior.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				int headerCount = ((ListView)listView).getHeaderViewsCount();
				position -= headerCount;
				if(position < 0 || position>= Behaviorlist.length || position >= BehaviorNumlist.length)
					return;
				int pos = BehaviorNumlist[position];
				if(pos >= 0){
            		Intent intent = new Intent(ManualActivity.this, WebViewActivity.class);
            		intent.putExtra("position", pos);
            		startActivity(intent);
            	}
			}
		});
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		mActionBar.setTitle("城管手册");
	}
	
	/**
	 * Uses the inherited mActionBar. It adds three tabs whose order matches the three pages in
	 * mViews. The tab listener gets the pager, and the page listener gets the action bar.
	 */
	public void initViewPager(){
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
					
		// All three pages use the same layout, so each one has its own R.id.list_list view that
		// initPager looks up.
		mViews.add(inflater.inflate(R.layout.layout_listview, null));
		mViews.add(inflater.inflate(R.layout.layout_listview,null));
		mViews.add(inflater.inflate(R.layout.layout_listview,null));	
			
		mViewPager.setAdapter(new MyPagerAdapter(mViews));
		mViewPager.setCurrentItem(mCurrentItem);
		mViewPager.setOnPageChangeListener(new MyPageChangeListener(mActionBar));
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		MyTabListener tabListener = new MyTabListener(mActionBar,mViewPager);
		
		ActionBar.Tab tab = mActionBar.newTab();
		tab.setText("市民投诉");
		tab.setTabListener(tabListener);
		mActionBar.addTab(tab);
		tab = mActionBar.newTab();
		tab.setText("服务投诉");
		tab.setTabListener(tabListener);
		mActionBar.addTab(tab);
		tab = mActionBar.newTab();
		tab.setText("文明行为");
		tab.setTabListener(tabListener);
		mActionBar.addTab(tab);
	
	}
/**
 * Shows a list of strings as rows of layout_manual_lst_item. The list is read on every call, so
 * changes to it show after notifyDataSetChanged.
 */
public class ItemAdapter extends BaseAdapter {
		
		Context context;
		List<String> mObjects;

		public ItemAdapter(){}
		public ItemAdapter(Context context,List<String> objects){
			this.context = context;
			mObjects = objects;
		}
		@Override
		public int getCount() {
			// Delegates to the backing list, so the adapter cannot be used before the two-argument
			// constructor has set mObjects.
			return mObjects.size();
		}

		@Override
		public Object getItem(int position) {
			 return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and puts the string at this position into
			// R.id.manual_txt.
			LinearLayout mLinerItem = (LinearLayout) 
	                LayoutInflater.from(context).inflate(R.layout.layout_manual_lst_item, null);
			TextView manualtxt = (TextView)mLinerItem.findViewById(R.id.manual_txt);
			manualtxt.setText(mObjects.get(position));
	        return mLinerItem;
		}		
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves the submit to the SearchView's default handling. Results are
		// already kept current by onQueryTextChange.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// The match is a case-sensitive substring test done in order over complaints, then service
		// guides, then behaviors. A title that contains the text is added once per array that
		// holds it. An empty or null query gives an empty list.
		List<String> results = new ArrayList<String>();
		if(!TextUtils.isEmpty(newText)){
			for(String str:mComplainlist)
			{
				if(str.indexOf(newText)>=0){
					results.add(str);
				}
			}
			for(String str:mServiceGuidelist)
			{
				if(str.indexOf(newText)>=0){
					results.add(str);
				}
			}
			for(String str:Behaviorlist)
			{
				if(str.indexOf(newText)>=0){
					results.add(str);
				}
			}
		}		
		// The shared list is changed in place because mAdapterSearchResults keeps a reference to
		// this same ArrayList.
		mSearchResults.clear();
		mListSearchResult.setVisibility(View.GONE);
		mSearchResults.addAll(results);
		mAdapterSearchResults.notifyDataSetChanged();
		mListSearchResult.setVisibility(View.VISIBLE);
		return false;
	}
}
