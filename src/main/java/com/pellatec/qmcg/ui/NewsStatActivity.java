/*
 * Shows four tabbed, pull-to-refresh lists of complaint cases (待审核, 待处理, 已处理, 审核不通过) in a
 * ViewPager, one page and one action-bar tab per list. onCreate builds the pages, wires the lists,
 * adapters and buttons, then starts all four loads at once. Each load clears its static list on
 * the main thread, fetches one page of cases through CaseServiceClient on its own worker thread,
 * and posts the reply to UIHandler. The handler runs the matching end method on the main thread,
 * which refills the list, updates the adapter and shows or hides that list's load-more button by
 * comparing the server total with the row count.
 */
package com.pellatec.qmcg.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.CaseServiceClient;
import com.pellatec.qmcg.data.ComplainItem;
import com.pellatec.qmcg.data.ComplainResult;
import com.pellatec.widget.MyPageChangeListener;
import com.pellatec.widget.MyPagerAdapter;
import com.pellatec.widget.MyTabListener;
import com.pellatec.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewsStatActivity extends BaseActivity {
	ViewPager mPages = null;
	/**
	 * Holds the four inflated page views in tab order, so index 0 is 待审核 through index 3 审核不通过;
	 * initComponents looks up each list by this index.
	 */
	List<View> mViews = null;
	/**
	 * Page size of each list's loader (待审核, 待处理, 已处理, 审核不通过), so one list's loads do not
	 * change another's size.
	 */
	int pagesize = 0, pagesize2 = 0, pagesize3 = 0, pagesize4 = 0;
	/**
	 * Index of the page to open first, read from the "currentitem" extra; 0 to 3 select a tab.
	 */
	int mItem = 0;
	/**
	 * 待审核listview
	 */
	RefreshListView mWaitListView;
	/**
	 * 待处理listview
	 */
	RefreshListView mToDoListView;
	/**
	 * 已处理 list on page 2, backed by mDoneListViewlist.
	 */
	RefreshListView mDoneListView;
	/**
	 * 审核不通过 list on page 3, backed by mNotPassListViewlist.
	 */
	RefreshListView mNotPassListView;
	
    /**
     * UI更新Handler
     */
    UIHandler UI;
    LinearLayout mLayoutBack;
	TextView mTxtTile;

    /** 加载进度框 **/
    ProgressDialog mProgressDialog;
    /**
     * Not written by the loaders: each keeps its own reply in a local variable and sends it in
     * msg.obj, since the four run on separate threads at once.
     */
    ComplainResult result;
    
    /**待审核**/
    public static ArrayList<ComplainItem> mWaitListViewlist = new ArrayList<ComplainItem>();
    
    /**待办**/
    public static ArrayList<ComplainItem> mToDoListViewlist = new ArrayList<ComplainItem>();
    
    /**已办**/
    public static ArrayList<ComplainItem> mDoneListViewlist = new ArrayList<ComplainItem>();
    
    /**未通过**/
    public static ArrayList<ComplainItem> mNotPassListViewlist = new ArrayList<ComplainItem>();
    
    /**
     * One adapter per list, each wrapping the matching static list itself, so refilling that list
     * and calling notifyDataSetChanged updates the page.
     */
    CaseAdapter mAdapter1;
    CaseAdapter mAdapter2;
    CaseAdapter mAdapter3;
    CaseAdapter mAdapter4;
    
    /**加载更多按钮**/
    TextView mAddMore;
    /**
     * Load-more buttons for pages 1 to 3, in the same order as the lists.
     */
    TextView mAddMore2;
    TextView mAddMore3;
    TextView mAddMore4;
    
    /**
     * True when the next load of list 1 comes from a pull-down refresh, which resets its page size
     * to 10; false after a load-more click, which grows it by 10. mark2 to mark4 do the same for
     * the other lists.
     */
    boolean mark = false;
    boolean mark2 = false;
    boolean mark3 = false;
    boolean mark4 = false;
    
    /** 投诉类型名称 **/
	String[] mTypeNameList = new String[] { "请选择投诉分类", "园林绿化", "市容环境", "道路交通设施", "房屋建筑",
			"市政公用设施", "其他" };
	
    /**
     * Order matters: initViewPager must fill mViews before initComponents looks up the lists in
     * it, and initComponents must create the handler before startloadUI posts to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.layout_supervise_list);
            result = new ComplainResult();
            
            initViewPager();
            initComponents();
        
            // Reads mItem before the page switch below uses it.
            getData();
            
            startloadUI();

            // Any mItem outside 0 to 3 leaves the pager on the page it opened with.
            if(this.mItem == 0){
            	mPages.setCurrentItem(0);
            }else if(this.mItem == 1){
            	mPages.setCurrentItem(1);
            }else if(this.mItem == 2){
            	mPages.setCurrentItem(2);
            }else if(this.mItem == 3){
            	mPages.setCurrentItem(3);
            }
            
            mWaitListView.setFocusable(true);
    		mWaitListView
			 .setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 public void onItemClick(AdapterView<?> arg0, View view,
						 int position, long arg3) {
					 // The flag tells which of the four lists the clicked position belongs to,
					 // since each list passes only its row position.
					 String flag = "waitcheck";
					 Log.d("test", String.valueOf(position));
					 Intent intent = new Intent(NewsStatActivity.this,
							 ComplainDetailActivity.class);
					 intent.putExtra("flag", flag);
					 intent.putExtra("position", position);
					 startActivity(intent);
				 }
    		});
    }
    
	@Override
	public void initActionBar() {
		mActionBar.setTitle("投诉统计");
	}
    
	/**
	 * 获取参数
	 */
	public void getData(){
		// Bundle.getInt returns 0 when "currentitem" is absent, so the first tab opens by default.
		this.mItem = getIntent().getExtras().getInt("currentitem");
	}
   
    /**
     * 界面初始化
     */
    public void initComponents() {
            // The handler is built here on the main thread with no Looper given, so it binds to
            // the main thread and the end methods it calls may touch views.
            UI = new UIHandler();
            mProgressDialog = new ProgressDialog(NewsStatActivity.this);
            
            // All four pages inflate the same layout, so the same id finds a different list within
            // each page's own view tree.
            mWaitListView = (RefreshListView)mViews.get(0).findViewById(R.id.list_case_list);
            mToDoListView = (RefreshListView)mViews.get(1).findViewById(R.id.list_case_list);
            mDoneListView = (RefreshListView)mViews.get(2).findViewById(R.id.list_case_list);
            mNotPassListView = (RefreshListView)mViews.get(3).findViewById(R.id.list_case_list);
            
            
            // Each page has its own add_more view, found the same way as the lists.
            mAddMore = (TextView)mViews.get(0).findViewById(R.id.add_more);
            mAddMore2 = (TextView)mViews.get(1).findViewById(R.id.add_more);
            mAddMore3 = (TextView)mViews.get(2).findViewById(R.id.add_more);
            mAddMore4 = (TextView)mViews.get(3).findViewById(R.id.add_more);
            
            
            
			// Same pattern as the 待审核 listener, with flag "handle" for the 待处理 list.
			mToDoListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View view,
								int position, long arg3) {
							String flag = "handle";
							Intent intent = new Intent(NewsStatActivity.this,
									ComplainDetailActivity.class);
							intent.putExtra("flag", flag);
							intent.putExtra("position", position);
							startActivity(intent);
						}
					});
			
			mDoneListView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					String flag = "done";
					Intent intent = new Intent(NewsStatActivity.this,
							ComplainDetailActivity.class);
					intent.putExtra("flag", flag);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			
			mNotPassListView
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					String flag = "notpass";
					Intent intent = new Intent(NewsStatActivity.this,
							ComplainDetailActivity.class);
					intent.putExtra("flag", flag);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
                    
            //下拉刷新数据
			mWaitListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Setting mark before loading makes loadWaitCheck reset pagesize to 10 rather
					// than add to it.
					mark = true;
					mWaitListViewlist.clear();
					loadWaitCheckBackground();
				}
			});
			
			//下拉刷新待办
			mToDoListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mark2 = true;
					mToDoListViewlist.clear();
					loadWaitHandleBackground();
				}
			});
			//下拉刷新已办
			mDoneListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mark3 = true;
					mDoneListViewlist.clear();
					loadDoneCaseBackground();
				}
			});
			//下拉刷新未通过
			mNotPassListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					mark4 = true;
					mNotPassListViewlist.clear();
					loadNotPassBackground();
				}
			});
			
			//点击加载更多
			mAddMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing mark makes the next loadWaitCheck add 10 to pagesize, so "load
					// more" refetches page 1 with a larger size instead of appending a second
					// page.
					mark = false;
					mWaitListViewlist.clear();
					loadWaitCheckBackground();
				}
			});
			//点击加载更多
			mAddMore2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mark2 = false;
					mToDoListViewlist.clear();
					loadWaitHandleBackground();
				}
			});
			//点击加载更多
			mAddMore3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mark3 = false;
					mDoneListViewlist.clear();
					loadDoneCaseBackground();
				}
			});
			//点击加载更多
			mAddMore4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mark4 = false;
					mNotPassListViewlist.clear();
					loadNotPassBackground();
				}
			});
       
            // The adapters are created after the click and refresh listeners are set, but before
            // any load runs, since the loaders call notifyDataSetChanged on them.
            mAdapter1 = new CaseAdapter(this, mWaitListViewlist);
            mWaitListView.setAdapter(mAdapter1);
            
            mAdapter2 = new CaseAdapter(this, mToDoListViewlist);
            mToDoListView.setAdapter(mAdapter2);
            
            mAdapter3 = new CaseAdapter(this, mDoneListViewlist);
            mDoneListView.setAdapter(mAdapter3);
            
            mAdapter4 = new CaseAdapter(this, mNotPassListViewlist);
            mNotPassListView.setAdapter(mAdapter4);
            
    }
    
    
    /**
	 * 初始化ViewPager组件
	 */
	public void initViewPager() {
		// 实例化视图切换组件
		mPages = (ViewPager) findViewById(R.id.viewpager);
		// 实例化并初始化所有的子视图列表
		mViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater(); // 获取layout文件夹中的layout
		// Four separate inflations give each page its own view objects; one shared view could not
		// sit in two pages.
		mViews.add(inflater.inflate(R.layout.layout_case_list_listview, null));
		mViews.add(inflater.inflate(R.layout.layout_case_list_listview, null));
		mViews.add(inflater.inflate(R.layout.layout_case_list_listview, null));
		mViews.add(inflater.inflate(R.layout.layout_case_list_listview, null));

		// 设置适配器，以便为所有的页面提供View
		mPages.setAdapter(new MyPagerAdapter(mViews));
		// 设置ViewPager组件页面切换监听器
		mPages.setOnPageChangeListener(new MyPageChangeListener(mActionBar));
		// Tab navigation mode must be set before tabs are added to the action bar.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		MyTabListener tabListener = new MyTabListener(mActionBar, mPages);
		// Tabs are added in the same order as the pages in mViews, so tab n and page n show the
		// same list.
		ActionBar.Tab tab = mActionBar.newTab();
		tab.setText("待审核");
		tab.setTabListener(tabListener);
		mActionBar.addTab(tab);
		
		tab = mActionBar.newTab();
		tab.setText("待处理");
		tab.setTabListener(tabListener);
		mActionBar.addTab(tab);
		
		tab = mActionBar.newTab();
		tab.setText("已处理");
		tab.setTabListener(tabListener);
		mActionBar.addTab(tab);
		
		tab = mActionBar.newTab();
		tab.setText("审核不通过");
		tab.setTabListener(tabListener);
		mActionBar.addTab(tab);
	}
    
    /**
     * 开始加载各列表数据
     */
    public void startloadUI() {
    	// UIHandler has no case for START_LODE_CASE, so this message reaches the default branch
    	// and changes nothing.
    	Message msg = UI.obtainMessage();
    	msg.what = UIHandler.START_LODE_CASE;
    	msg.sendToTarget();
    	
    	// The four loads run on separate threads at the same time, and their replies may arrive in
    	// any order; each carries its own what code, so each reaches its own end method.
    	loadWaitCheckBackground();
    	loadWaitHandleBackground();
    	loadDoneCaseBackground();
    	loadNotPassBackground();
	}

    /**
     * 加载待审核数据
     */
	public void loadWaitCheckBackground() {
		// Puts the list header in its refreshing state until the end method sets it back to DONE.
		mWaitListView.changeHeaderViewByState(RefreshListView.REFRESHING);
		// The list is emptied here on the main thread, and its adapter told, before fetching,
		// since the result replaces the whole list.
		mWaitListViewlist.clear();
		mAdapter1.notifyDataSetChanged();
		Thread loadWaitCheckThread = new Thread() {
			@Override
			public void run() {
				super.run();
				loadWaitCheck();
			}
		};
		// Thread names load1 to load4 tell the four workers apart in thread listings.
		loadWaitCheckThread.setName("load1");
		loadWaitCheckThread.start();
	}
	
	
	/**
	 * 加载待处理数据
	 */
	public void loadWaitHandleBackground() {
		mToDoListView.changeHeaderViewByState(RefreshListView.REFRESHING);
		mToDoListViewlist.clear();
		mAdapter2.notifyDataSetChanged();
		Thread loadWaitHandle = new Thread() {
			@Override
			public void run() {
				super.run();
				loadWaitHandle();
			}
		};
		loadWaitHandle.setName("load2");
		loadWaitHandle.start();
	}
	
	
	/**
	 * 加载已处理数据
	 */
	public void loadDoneCaseBackground() {
		mDoneListView.changeHeaderViewByState(RefreshListView.REFRESHING);
		mDoneListViewlist.clear();
		mAdapter3.notifyDataSetChanged();
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadDoneCase();
			}
		});
		loadThread.setName("load3");
		loadThread.start();
	}
	
	/**
	 * 加载未通过数据
	 */
	public void loadNotPassBackground() {
		mNotPassListView.changeHeaderViewByState(RefreshListView.REFRESHING);
		mNotPassListViewlist.clear();
		mAdapter4.notifyDataSetChanged();
		Thread loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadNotPass();
			}
		});
		loadThread.setName("load4");
		loadThread.start();
	}
	
	
    /**
     * 获取待审核数据
     */
    public void loadWaitCheck(){
    	 // Runs on the load1 worker thread; user, token and base URL are read afresh on each load.
    	 final String user = pref.getString("user", "");
         final String access_token = pref.getString("access_token", "");
         final String strUrl = pref.getString("url_service_base", "");
         
         //待审核：1，待办：2，已办：3，审核不通过：4
         final int flag = 1;
         // pageindex is a local that starts at 0, so every request asks for page 1; only the page
         // size changes between loads.
         int pageindex = 0;
         pageindex++;
         // Example: from a size of 20, a refresh asks for 10 rows, while "load more" asks for 30.
         if(mark){
        	 pagesize = 10;
         }else{
        	 pagesize += 10;
         }
         
         // A new client is built per load from the current base URL and token, and the service
         // call below runs on this worker thread, not the main thread.
         CaseServiceClient client = new CaseServiceClient(strUrl, access_token);
         
         ComplainResult result = client.getComplainList(user,flag,pageindex,pagesize);
 		
 		// obtainMessage and sendToTarget may be called from this worker thread; the message is
 		// delivered to UI on the main thread.
 		Message msg = UI.obtainMessage();
 		msg.what = UIHandler.END_WAIT_CHECK;
 		msg.obj = result;
 		msg.sendToTarget();
    }
    
    
    
    /**
     * 获取待办数据
     */
    public void loadWaitHandle(){
    	 final String user = pref.getString("user", "");
         final String access_token = pref.getString("access_token", "");
         final String strUrl = pref.getString("url_service_base", "");
         
         //待审核：1，待办：2，已办：3，审核不通过：4
         final int flag = 2;
         int pageindex = 0;
         pageindex++;
         // Same size rule as loadWaitCheck: a refresh resets pagesize2 to 10, otherwise it grows
         // by 10 from its previous value.
         if(mark2){
        	 pagesize2 = 10;
         }else{
        	 pagesize2 += 10;
         }
         
         CaseServiceClient client = new CaseServiceClient(strUrl, access_token);
         
         ComplainResult result = client.getComplainList(user,flag,pageindex,pagesize2);
 		
 		Message msg = UI.obtainMessage();
 		msg.what = UIHandler.END_WAIT_HANDLE;
 		msg.obj = result;
 		msg.sendToTarget();
    }
    
    
    
    /**
     * 获取已处理案件数据
     */
    public void loadDoneCase(){
    	 final String user = pref.getString("user", "");
         final String access_token = pref.getString("access_token", "");
         final String strUrl = pref.getString("url_service_base", "");
         
         //待审核：1，待办：2，已办：3，审核不通过：4
         final int flag = 3;
         int pageindex = 0;
         pageindex++;
         if(mark3){
        	 pagesize3 = 10;
         }else{
        	 pagesize3 += 10;
         }
         
         CaseServiceClient client = new CaseServiceClient(strUrl, access_token);
         
         ComplainResult result = client.getComplainList(user,flag,pageindex,pagesize3);
 		
 		Message msg = UI.obtainMessage();
 		msg.what = UIHandler.END_DONE_CASE;
 		msg.obj = result;
 		msg.sendToTarget();
    }
    
    
    
    /**
     * 获取未通过数据
     */
    public void loadNotPass(){
    	 final String user = pref.getString("user", "");
         final String access_token = pref.getString("access_token", "");
         final String strUrl = pref.getString("url_service_base", "");
         
         //待审核：1，待办：2，已办：3，审核不通过：4
         final int flag = 4;
         int pageindex = 0;
         pageindex++;
         if(mark4){
        	 pagesize4 = 10;
         }else{
        	 pagesize4 += 10;
         }
         
         CaseServiceClient client = new CaseServiceClient(strUrl, access_token);
         
         ComplainResult result = client.getComplainList(user,flag,pageindex,pagesize4);
 		
 		Message msg = UI.obtainMessage();
 		msg.what = UIHandler.END_NOT_PASS;
 		msg.obj = result;
 		msg.sendToTarget();
    }
    
    
    
    
    /**
     * 待审核更新数据
     * 
     * @param msg
     */
	public void endwaitcheck(Message msg) {
		// Runs on the main thread via UIHandler; the list is hidden while its rows are replaced,
		// then shown again.
		mWaitListView.setVisibility(ListView.GONE);
		ComplainResult result = (ComplainResult) msg.obj;
		// Cleared first, as in the other three end handlers, so two loads that overlap leave one
		// reply's rows.
		mWaitListViewlist.clear();
		// Copies the reply's items into the static list that mAdapter1 wraps.
		for(ComplainItem items : result.items){
			mWaitListViewlist.add(items);
		}
        mAdapter1.notifyDataSetChanged();
        mWaitListView.setVisibility(ListView.VISIBLE);
        //控制加载更多
        mWaitListView.changeHeaderViewByState(RefreshListView.DONE);
        // Example: total 25 with 20 rows loaded shows the button; total 20 with 20 rows hides it,
        // as does a total lower than the row count.
        if(result.total > mWaitListViewlist.size()){
			mAddMore.setVisibility(LinearLayout.VISIBLE);
		}else{
			mAddMore.setVisibility(LinearLayout.GONE);
		}
        // Ends the pull-down refresh state once the new rows are in place.
        mWaitListView.onRefreshComplete();
	}

	
	/**
	 * 待办更新数据
	 * @param msg
	 */
	public void endwaithandle(Message msg) {
		mToDoListView.setVisibility(ListView.GONE);
		ComplainResult result = (ComplainResult) msg.obj;
		mToDoListViewlist.clear();
		for(ComplainItem items : result.items){
			mToDoListViewlist.add(items);
		}
        mAdapter2.notifyDataSetChanged();
        mToDoListView.setVisibility(ListView.VISIBLE);
        //控制加载更多
        mToDoListView.changeHeaderViewByState(RefreshListView.DONE);
        if(result.total > mToDoListViewlist.size()){
			mAddMore2.setVisibility(LinearLayout.VISIBLE);
		}else{
			mAddMore2.setVisibility(LinearLayout.GONE);
		}
        mToDoListView.onRefreshComplete();
	}
	
	
	
	/**
	 * 已办更新数据
	 * @param msg
	 */
	public void enddonecase(Message msg) {
		mDoneListView.setVisibility(ListView.GONE);
		ComplainResult result = (ComplainResult) msg.obj;
		mDoneListViewlist.clear();
		for(ComplainItem items : result.items){
			mDoneListViewlist.add(items);
		}
        mAdapter3.notifyDataSetChanged();
        mDoneListView.setVisibility(ListView.VISIBLE);
        //控制加载更多
        mDoneListView.changeHeaderViewByState(RefreshListView.DONE);
        if(result.total > mDoneListViewlist.size()){
        	mAddMore3.setVisibility(LinearLayout.VISIBLE);
		}else{
			mAddMore3.setVisibility(LinearLayout.GONE);
		}
		mDoneListView.onRefreshComplete();
	}
	
	
	
	/**
	 * 未通过更新数据
	 * @param msg
	 */
	public void endnotpass(Message msg) {
		mNotPassListView.setVisibility(ListView.GONE);
		ComplainResult result = (ComplainResult) msg.obj;
		mNotPassListViewlist.clear();
		for(ComplainItem items : result.items){
			mNotPassListViewlist.add(items);
		}
        mAdapter4.notifyDataSetChanged();
        mNotPassListView.setVisibility(ListView.VISIBLE);
        //控制加载更多
        mNotPassListView.changeHeaderViewByState(RefreshListView.DONE);
        if(result.total > mNotPassListViewlist.size()){
			mAddMore4.setVisibility(LinearLayout.VISIBLE);
		}else{
			mAddMore4.setVisibility(LinearLayout.GONE);
		}
        mNotPassListView.onRefreshComplete();
	}
	
    /**
    * UI更新Handler
    * 
    */
	public class UIHandler extends Handler {
		/**
		 * The what codes of the messages UIHandler accepts; each END_ value matches the list flag
		 * used in its loader (1 to 4).
		 */
		public static final int START_LODE_CASE = 0;
		public static final int END_WAIT_CHECK = 1;
		public static final int END_WAIT_HANDLE = 2;
		public static final int END_DONE_CASE = 3;
		public static final int END_NOT_PASS = 4;

		@Override
		public void handleMessage(Message msg) {
			// The base Handler.handleMessage does nothing, so dispatch rests entirely on the
			// switch below.
			super.handleMessage(msg);

			// Each END_ code passes the message, whose obj is that loader's ComplainResult, to the
			// end method for the same list.
			switch (msg.what) {
			case END_WAIT_CHECK:
				endwaitcheck(msg);
				break;
			case END_WAIT_HANDLE:
				endwaithandle(msg);
				break;
			case END_DONE_CASE:
				enddonecase(msg);
				break;
			case END_NOT_PASS:
				endnotpass(msg);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Adapter that renders one row per ComplainItem from the list it was given, showing the type
	 * name, the first ten characters of the creation date and the description.
	 */
	public class CaseAdapter extends BaseAdapter {
		Context context;
		List<ComplainItem> mobjects;

		public CaseAdapter() {
			super();
		}
		
		/**
		 * 
		 * @param context 传参数
		 * @param objects 传数据
		 */
		public CaseAdapter(Context context, List<ComplainItem> objects) {
			super();
			this.context = context;
			// Keeps the passed list rather than a copy, so later clear and add calls on the static
			// lists change what getCount and getView see.
			this.mobjects = objects;
		}

		@Override
		public int getCount() {
			// Row count is read live from the shared list, which is why each change to it is
			// followed by notifyDataSetChanged.
			return mobjects.size();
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
			// Inflates a new row layout on every call and fills its three text views from the item
			// at position.
			LayoutInflater inflater = LayoutInflater.from(context);
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.item_list_urgency, null);
			
			TextView txt1 = (TextView) layout.findViewById(R.id.text_list_case_num);
			// TYPEID indexes mTypeNameList directly, so TYPEID 1 gives 园林绿化 and 6 gives 其他; index
			// 0 holds the 请选择投诉分类 prompt.
			txt1.setText(mTypeNameList[mobjects.get(position).TYPEID]);
			TextView txt2 = (TextView) layout.findViewById(R.id.text_list_date);
			// substring(0, 10) keeps the first ten characters of CREATEDATE and throws if the
			// string is shorter.
			txt2.setText(mobjects.get(position).CREATEDATE.substring(0, 10));
			TextView txt3 = (TextView) layout.findViewById(R.id.text_list_desc);
			txt3.setText(mobjects.get(position).CASEDESC);
			
			return layout;
		}
		
	}
}
