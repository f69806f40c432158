/*
 * Builds a three-page news screen: a ViewPager holds three inflated layouts (a picture grid, an
 * industry page and a city page), each with its own galleries and lists, and three title TextViews
 * act as tabs above a sliding indicator image. onCreate must call initSwitchImage before
 * initTextView, because the tab listener computes its slide distances from the offset and width
 * measured there at the moment it is constructed. Tapping a title slides the indicator and moves
 * the pager. Swiping the pager calls performClick on the matching title, so both routes run
 * through the same onClick and keep mCurrentIndex in step with the visible page.
 */
package com.pellatec.qmcg.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellatec.qmcg.R;
import com.pellatec.qmcg.data.NewsItem;
import com.pellatec.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends Activity
{
	// 页卡视图
    ViewPager  mPages                   = null;
    
    ViewPager  mChildPages              = null;
    
    // Tab页面列表
    List<View> mViews                   = null;
    
    List<View> mChildViews              = null;
    
    // 页卡指示图片
    ImageView mImgSwitchBottom        = null;

    // 动画图片偏移量
    int      mImageOffset               = 0;

    // 动画图片宽度
    int      mImageWidth                = 0;

    // 当前页卡编号
    int      mCurrentIndex              = 0;

    
    // 各项布局控件定义    
    LinearLayout mLayoutBack;  

    /**
     * Caption strip on the industry page; mCityLayout is the same strip on the city page, and
     * initViewPager makes both backgrounds semi-transparent.
     */
    LinearLayout mLayout;
    
    LinearLayout mCityLayout;
    
    TextView mTitleTxt1, mTitleTxt2, mTitleTxt3;
    
    TextView mIndustryTxt;
    
    // 公告新闻列表
    GridView mGridView;
    
    NewsAdapter adapter;
 
    // 行业新闻列表
    RefreshListView mIndustryNewsList;
    
    // 区市局新闻列表
    RefreshListView mCityList;
    
    // 广告图片画廊
    Gallery mGallery,mCityGallery;
    
    /**
     * Scratch reference reused while initComponents builds newlist; afterwards it points at the
     * last item added.
     */
    NewsItem mResult;
    
    /**
     * Drawable ids for the grid page; initComponents makes one NewsItem per entry, so the grid has
     * nine cells.
     */
    Integer[] images ={R.drawable.img0001, R.drawable.img0030, R.drawable.img0100,R.drawable.img0130,
    		R.drawable.img0200, R.drawable.img0230, R.drawable.img0300,R.drawable.img0330,R.drawable.img0354
    };
    
    /**
     * IndustryAdapter uses only the length of this array, giving four rows per list; the strings
     * themselves are never shown.
     */
    String[] tempstrs = {"新闻1","新闻2","新闻3","新闻4"};

    /**
     * Two images shared by both galleries, so the industry gallery's selection listener sees only
     * positions 0 and 1.
     */
    Integer[] industryimage = {R.drawable.img0009, R.drawable.img0990};
    
    /**
     * Backing list of the grid adapter; it is empty when the adapter is attached and is filled
     * afterwards by initComponents.
     */
    ArrayList<NewsItem> newlist =new ArrayList<NewsItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_news);

        // Order matters: the tab listener created in initTextView reads mImageOffset and
        // mImageWidth in its field initialisers, so they must already be set here.
        initSwitchImage();
        initTextView();
        initViewPager(); 
        // Runs after initViewPager, so it fills the very list object that the grid adapter already
        // holds.
        initComponents();
    }

    public void initTextView()
    {
        mTitleTxt1 = (TextView) findViewById(R.id.news_label_txt1);
        mTitleTxt2 = (TextView) findViewById(R.id.news_label_txt2);
        mTitleTxt3 = (TextView) findViewById(R.id.news_label_txt3);

        SwitchTextViewClickListener listener = new SwitchTextViewClickListener();
        mTitleTxt1.setOnClickListener(listener);
        mTitleTxt2.setOnClickListener(listener);
        mTitleTxt3.setOnClickListener(listener);
    }
    
    public void initComponents()
    {
    	// 返回按钮
    	mLayoutBack = (LinearLayout) findViewById(R.id.news_layout_back);
    	// ActionListener finishes the activity only for this view's id.
    	mLayoutBack.setOnClickListener(new ActionListener());
    	
    	// Each item pairs one drawable id from images with the same fixed title text.
    	for(int i = 0;i<images.length;i++)
    	{
			mResult = new NewsItem();
			mResult.PIC_NO =images[i];
			mResult.TITLE = "新闻";
			newlist.add(mResult);
    	}
    }

    /**
     * 初始化头标
     */
    private void initSwitchImage()
    {
    	mImgSwitchBottom = (ImageView) findViewById(R.id.news_image_cursor);
    	// The bitmap is decoded only to learn its width in pixels.
    	mImageWidth = BitmapFactory.decodeResource(getResources(),R.drawable.line_switch_bottom).getWidth();// 获取图片宽度

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centers the indicator inside one third of the screen; for a 720-pixel screen and a
        // 60-pixel image, (240 - 60) / 2 = 90.
        mImageOffset = (screenW / 3 - mImageWidth) / 2;// 计算偏移量

        Matrix matrix = new Matrix();
        matrix.postTranslate(mImageOffset, 0);
        // Shifts the indicator under the first title, matching the initial mCurrentIndex of 0.
        mImgSwitchBottom.setImageMatrix(matrix);// 设置动画初始位置

    }

    /**
     * 初始化ViewPager
     */
    public void initViewPager()
    {
        // 初始化ViewPager
        mPages = (ViewPager) findViewById(R.id.news_vPager);

        mViews = new ArrayList<View>();
        mChildViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        
        // 分别绑定三个页卡布局
        mViews.add(inflater.inflate(R.layout.item_layout_news1, null));
        mViews.add(inflater.inflate(R.layout.layout_hangye_news, null));
        mViews.add(inflater.inflate(R.layout.layout_chengguan_news, null));

        // 获取每个页卡布局中的各个控件  
        mIndustryTxt          = (TextView) mViews.get(1).findViewById(R.id.industry_txt);
        mCityGallery          = (Gallery) mViews.get(2).findViewById(R.id.chengguan_gallery);
        mCityList             = (RefreshListView) mViews.get(2).findViewById(R.id.chengguan_list);
        mGridView             = (GridView) mViews.get(0).findViewById(R.id.news1_gridview);
        mGallery              = (Gallery) mViews.get(1).findViewById(R.id.hangye_gallery);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
            	// Only positions 0 and 1 change the text; any other position leaves the previous
            	// text in place.
            	switch(position)
            	{
            	  case 0:
            		  mIndustryTxt.setText ("00000");
            		  break;
            	  case 1:
            		  mIndustryTxt.setText ("111111");
            		  break;
            	}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});  
        mIndustryNewsList     = (RefreshListView) mViews.get(1).findViewById(R.id.hangye_list);

        mLayout               = (LinearLayout) mViews.get(1).findViewById(R.id.txt_bcg); 
        mCityLayout           = (LinearLayout) mViews.get(2).findViewById(R.id.chengguan_txt_bcg);
        
        // 设置文字背景为半透明
        mCityLayout.getBackground().setAlpha(100);  
        mLayout.getBackground().setAlpha(100);  

        // ListView适配器
        mIndustryNewsList.setAdapter(new IndustryAdapter(this,tempstrs));
        mCityList.setAdapter(new IndustryAdapter(this,tempstrs));
        new IndustryAdapter(this, tempstrs).notifyDataSetChanged();

             
        //初始化画廊适配器
        mCityGallery.setAdapter(new ImageAdapter(this,industryimage));
        mGallery.setAdapter(new ImageAdapter(this,industryimage));
        new ImageAdapter(this,industryimage).notifyDataSetChanged();
        
        //初始化网格适配器
        adapter         = new NewsAdapter(this,newlist);
        mGridView.setAdapter (adapter);
        adapter.notifyDataSetChanged();
        
        // 填充ViewPager的数据适配器  
        mPages.setAdapter(new com.pellatec.widget.MyPagerAdapter(mViews));
        // Swipes are routed back to the title click handler, which moves the indicator.
        mPages.setOnPageChangeListener(new MyOnPageChangeListener());
    }
    
    /**
     * 自定义文本点击事件
     * 包括3个TextView点击事件和滑动事件
     */
    private class SwitchTextViewClickListener implements View.OnClickListener
    {
        /**
         * Slide distances from the first tab's position: one tab width is offset*2 + image width;
         * for offset 90 and width 60, one = 240 and two = 480.
         */
        int one = mImageOffset * 2 + mImageWidth;
        int two = mImageOffset * 4 + mImageWidth * 2;
        @Override
        public void onClick(View v)
        {
            Animation animation = null;
            switch (v.getId())
            {
            case R.id.news_label_txt1:
                // Tapping the tab that is already current does nothing, which also stops the loop
                // described below.
                if (mCurrentIndex == 0)
                    return;
                else if (mCurrentIndex == 1)
                    animation = new TranslateAnimation(one, 0, 0, 0);
                else if (mCurrentIndex == 2)
                    animation = new TranslateAnimation(two, 0, 0, 0);
                mCurrentIndex = 0;
                break;
            case R.id.news_label_txt2:
                if (mCurrentIndex == 1)
                    return;
                else if (mCurrentIndex == 0)
                    animation = new TranslateAnimation(0, one, 0, 0);
                else if (mCurrentIndex == 2)
                    animation = new TranslateAnimation(two, one, 0, 0);
                mCurrentIndex = 1;
                break;
            case R.id.news_label_txt3:
                if (mCurrentIndex == 2)
                    return;
                else if (mCurrentIndex == 0)
                    animation = new TranslateAnimation(0, two, 0, 0);
                else if (mCurrentIndex == 1)
                    animation = new TranslateAnimation(one, two, 0, 0);
                mCurrentIndex = 2;
                break;
            }

            // animation stays null only for an id that none of the cases match.
            if (animation != null)
            {
                animation.setFillAfter(true);// true:图片停在动画结束位置
                animation.setDuration(300);
                mImgSwitchBottom.startAnimation(animation);
                // This fires onPageSelected, which clicks the same title again; because
                // mCurrentIndex was already updated, that second click returns early.
                mPages.setCurrentItem(mCurrentIndex);// 切换当前显示的界面


            }
        }
    };
    
	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageSelected(int position)
		{
            // Positions outside 0 to 2 are ignored; the pager holds exactly three views.
            if (position == 0)
            {
            	mTitleTxt1.performClick();
            }
            else if (position == 1)
            {
            	mTitleTxt2.performClick();
            }
            else if (position == 2)
            {
            	mTitleTxt3.performClick();
            }
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2){}

		@Override
		public void onPageScrollStateChanged(int arg0){}
	}
	
	/**  
	 * ViewPager适配器  
	 */  
    public class MyPagerAdapter extends PagerAdapter {    
      public List<View> mListViews;    
        
      public MyPagerAdapter(List<View> mListViews) {    
         this.mListViews = mListViews;    
      }    
    /**
     * Removes the page's view using the position to look it up in mListViews.
     */
    @Override    
      public void destroyItem(View arg0, int arg1, Object arg2) {        
         ((ViewPager) arg0).removeView(mListViews.get(arg1));    
      }    
    @Override    
      public void finishUpdate(View arg0) {}    
    @Override    
      public int getCount() {            
         return mListViews.size();    
      }    
    /**
     * Adds the page's view at child index 0 and returns the view itself as the page key, which
     * isViewFromObject compares by identity.
     */
    @Override    
      public Object instantiateItem(View arg0, int arg1) {                
         ((ViewPager) arg0).addView(mListViews.get(arg1), 0);            
         return mListViews.get(arg1);    
      }    
    @Override    
      public boolean isViewFromObject(View arg0, Object arg1) {                
         return arg0 == arg1;    
      }    
    @Override    
      public void restoreState(Parcelable arg0, ClassLoader arg1) {}    
    @Override    
      public Parcelable saveState() {        
         return null;    
      }    
    @Override    
      public void startUpdate(View arg0) {}    
    }
	
	/**
	 * 广告图片画廊适配器
	 */
    public class ImageAdapter extends BaseAdapter{
		Context context;
		Integer[] objects;
		public ImageAdapter(){
		}
		public ImageAdapter(Context context,
				Integer[]objects){
			this.context = context;
			this.objects=objects;
			
		}
		@Override
		public int getCount() {
			// One gallery item per drawable id in objects.
			return objects.length;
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
			// A new item layout is inflated on every call rather than reusing convertView, and the
			// drawable at position is placed in its image.
			LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_hangye_item1, null);		
        	ImageView iv = (ImageView) ll.findViewById(R.id.hangye_image1);        	
        	iv.setImageResource(objects[position]);
        	
        	return ll;
		}

		}
		
		/**
		 * 行业新闻列表适配
		 */
		public class IndustryAdapter extends BaseAdapter
		{
			Context context;
			String[] objects;
		
			public IndustryAdapter()
			{
			
			}

			public IndustryAdapter(Context context, String[] objects)
			{
				this.context = context;
				this.objects = objects;
			}

			@Override
			public int getCount()
			{
				return objects.length;
			}

			@Override
			public Object getItem(int arg0)
			{
				return null;
			}

			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Each row is the layout's own content; no element of objects is bound to it.
				return LayoutInflater.from(context).inflate(R.layout.layout_list_item, null);
			}

		}

		public class NewsAdapter extends BaseAdapter
		{
			Context context;
			List<NewsItem> objects;
		
			public NewsAdapter()
			{}

			public NewsAdapter(Context context, List<NewsItem> objects)
			{
				this.context = context;
				this.objects = objects;
			}

			@Override
			public int getCount()
			{
				return objects.size();
			}

			@Override
			public Object getItem(int arg0)
			{
				return null;
			}

			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_gridview_item, null);

				ImageView iv = (ImageView) ll.findViewById(R.id.gridview_news_image);

				// Reads the picture id and title of the NewsItem at position from the shared list.
				iv.setImageResource(objects.get(position).PIC_NO);
				
				TextView tv = (TextView) ll.findViewById(R.id.gridview_news_txt);
				
				tv.setText(objects.get(position).TITLE);

				return ll;
			}
		}
    
    public class ActionListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.news_layout_back:
				NewsActivity.this.finish();
				break;
			}
		}
	}
}
