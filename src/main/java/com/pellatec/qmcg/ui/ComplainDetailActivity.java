/*
 * Shows one complaint, taken from the list that the "flag" extra selects, and lets the user open
 * its location on a map. onCreate reads the extras first, then binds the views, then fills them,
 * because setData needs both the flag and the text views. The pending, to-handle, done and
 * not-passed lists are NewsStatActivity's static lists, read when this activity is created. The
 * nearby list starts empty here. The locate button passes the selected item's GRIDX and GRIDY as
 * lon and lat to DetailMapActivity.
 */
package com.pellatec.qmcg.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatec.qmcg.R;
import com.pellatec.qmcg.data.ComplainItem;

import java.util.ArrayList;

public class ComplainDetailActivity extends BaseActivity{
	SharedPreferences mSettings;
	TextView mCreateTime,mClassfyTxt,mAddressTxt,mContentTxt,mStatTxt;
	ImageButton mBtnLocate;
	/**
	 * Zero-based index into whichever list flag selects; it stays -1 until initData runs.
	 */
	int position=-1;
	String flag="";
	ArrayList<ComplainItem> mWaitListViewlist=NewsStatActivity.mWaitListViewlist;
	ArrayList<ComplainItem> mToDoListViewlist=NewsStatActivity.mToDoListViewlist;
	ArrayList<ComplainItem> mDoneListViewlist=NewsStatActivity.mDoneListViewlist;
	ArrayList<ComplainItem> mNotPassListViewlist=NewsStatActivity.mNotPassListViewlist;
	ArrayList<ComplainItem> mNearByList=new ArrayList<ComplainItem>();
	/**
	 * Indexed by an item's TYPEID, and entry 0 is the prompt text. Valid TYPEID values are
	 * therefore 0 to 6, and anything larger throws.
	 */
	String[] mTypeNameList={"请选择投诉分类","园林绿化","市容环境","道路交通设施","房屋建筑","市政公用设施","其他"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_complain_detail);
		mSettings=PreferenceManager.getDefaultSharedPreferences(this);
		initData();
		initView();
		setData();
		initAciontBar();
	}
	
	public void initAciontBar(){
		mActionBar.setTitle("投诉详情");
	}
	
	public void initView() {
		mCreateTime=(TextView)findViewById(R.id.pass_date);
		mClassfyTxt=(TextView)findViewById(R.id.classfy_txt);
		mAddressTxt=(TextView)findViewById(R.id.address_value);
		mContentTxt=(TextView)findViewById(R.id.content_value);
		mStatTxt=(TextView)findViewById(R.id.stat_value);
		mBtnLocate=(ImageButton)findViewById(R.id.detail_locate);
		mBtnLocate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(ComplainDetailActivity.this, DetailMapActivity.class);
				// Extras are put before the check, but the early return means no map opens when
				// either coordinate is zero. At most one flag branch runs. With an unknown flag
				// the map starts with no extras, and DetailMapActivity then reads lon and lat as
				// 0.
				if(flag.equals("waitcheck")){
					 intent.putExtra("lon", mWaitListViewlist.get(position).GRIDX);
					 intent.putExtra("lat", mWaitListViewlist.get(position).GRIDY);
					if(mWaitListViewlist.get(position).GRIDX==0||mWaitListViewlist.get(position).GRIDY==0){
						Toast.makeText(ComplainDetailActivity.this, "此案件无坐标信息", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if(flag.equals("map")){
					 intent.putExtra("lon", mNearByList.get(position).GRIDX);
					 intent.putExtra("lat", mNearByList.get(position).GRIDY);
					if(mNearByList.get(position).GRIDX==0||mNearByList.get(position).GRIDY==0){
						Toast.makeText(ComplainDetailActivity.this, "此案件无坐标信息", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if(flag.equals("handle")){
					 intent.putExtra("lon", mToDoListViewlist.get(position).GRIDX);
					 intent.putExtra("lat", mToDoListViewlist.get(position).GRIDY);
					if(mToDoListViewlist.get(position).GRIDX==0||mToDoListViewlist.get(position).GRIDY==0){
						Toast.makeText(ComplainDetailActivity.this, "此案件无坐标信息", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if(flag.equals("done")){
					 intent.putExtra("lon", mDoneListViewlist.get(position).GRIDX);
					 intent.putExtra("lat", mDoneListViewlist.get(position).GRIDY);
					if(mDoneListViewlist.get(position).GRIDX==0||mDoneListViewlist.get(position).GRIDY==0){
						Toast.makeText(ComplainDetailActivity.this, "此案件无坐标信息", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if(flag.equals("notpass")){
					 intent.putExtra("lon", mNotPassListViewlist.get(position).GRIDX);
					 intent.putExtra("lat", mNotPassListViewlist.get(position).GRIDY);
					if(mNotPassListViewlist.get(position).GRIDX==0||mNotPassListViewlist.get(position).GRIDY==0){
						Toast.makeText(ComplainDetailActivity.this, "此案件无坐标信息", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				startActivity(intent);
			}
		});
	}

	public void initData() {
		Bundle bundle=getIntent().getExtras();
		flag=bundle.getString("flag");
		// The extra is one-based: position 3 selects list index 2.
		position=bundle.getInt("position")-1;
	}

	public void setData() {
		// Each branch fills the same views from a different list. For "map", ISAUDITED 0, 1 or 2
		// picks the status text, and any other value leaves the status view unchanged.
		if(flag.equals("map")){
		mClassfyTxt.setText(mTypeNameList[mNearByList.get(position).TYPEID]);
		mAddressTxt.setText(mNearByList.get(position).CASEADDRESS);
		mContentTxt.setText(mNearByList.get(position).CASEDESC);
			if(mNearByList.get(position).ISAUDITED==0){
				mStatTxt.setText("待审核");
			}else if(mNearByList.get(position).ISAUDITED==1){
				mStatTxt.setText("已审核,待处理");
			}else if(mNearByList.get(position).ISAUDITED==2){
				mStatTxt.setText("审核不通过");
			}
		}
		if(flag.equals("waitcheck")){
			mClassfyTxt.setText(mTypeNameList[mWaitListViewlist.get(position).TYPEID]);
			mAddressTxt.setText(mWaitListViewlist.get(position).CASEADDRESS);
			mContentTxt.setText(mWaitListViewlist.get(position).CASEDESC);
			// Keeps the first ten characters of the date string; a shorter string throws
			// StringIndexOutOfBoundsException.
			mCreateTime.setText("投诉时间："+mWaitListViewlist.get(position).CREATEDATE.substring(0, 10));
			mStatTxt.setText("待审核");
		}
		if(flag.equals("handle")){
			mClassfyTxt.setText(mTypeNameList[mToDoListViewlist.get(position).TYPEID]);
			mAddressTxt.setText(mToDoListViewlist.get(position).CASEADDRESS);
			mContentTxt.setText(mToDoListViewlist.get(position).CASEDESC);
			mCreateTime.setText("审核时间："+mToDoListViewlist.get(position).AUDITTIME.substring(0, 10));
			mStatTxt.setText("已审核,待处理");
		}
		if(flag.equals("done")){
			mClassfyTxt.setText(mTypeNameList[mDoneListViewlist.get(position).TYPEID]);
			mAddressTxt.setText(mDoneListViewlist.get(position).CASEADDRESS);
			mContentTxt.setText(mDoneListViewlist.get(position).CASEDESC);
			// For done and not-passed cases, the time view holds a status label and the status
			// view holds the result or the reason.
			mCreateTime.setText("已处理");
			mStatTxt.setText("处理结果："+mDoneListViewlist.get(position).CASERESULT);
		}
		if(flag.equals("notpass")){
			mClassfyTxt.setText(mTypeNameList[mNotPassListViewlist.get(position).TYPEID]);
			mAddressTxt.setText(mNotPassListViewlist.get(position).CASEADDRESS);
			mContentTxt.setText(mNotPassListViewlist.get(position).CASEDESC);
			mCreateTime.setText("审核未通过");
			mStatTxt.setText("审核未通过原因："+mNotPassListViewlist.get(position).NOTPASSEDREASON);
		}
	}
}
