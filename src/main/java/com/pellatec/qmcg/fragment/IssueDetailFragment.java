/*
 * Shows one complaint record, taken from the host activity's intent, as a read-only detail screen.
 * onCreate pulls the Issue and the map-button flag from the intent extras, and closes the activity
 * with a toast when no Issue is found. onCreateView then fills each label from the Issue's fields,
 * using fallback text for missing or out-of-range values. The photo is loaded through FinalBitmap
 * from a URL built on the service base stored in shared preferences. The map button opens
 * LocalActivity at the issue's coordinates.
 */
package com.pellatec.qmcg.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellatec.qmcg.Constants;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.model.Issue;
import com.pellatec.qmcg.ui.LocalActivity;

import java.text.SimpleDateFormat;

import net.tsz.afinal.FinalBitmap;

public class IssueDetailFragment extends Fragment {
	SharedPreferences pref;
	
	FinalBitmap mFinalBitmap;
	/**
	 * Overwritten in onCreate, where both become the screen width, e.g. 1080 and 1080 on a
	 * 1080-pixel-wide screen; the pair caps decoded bitmaps and sets the photo's height.
	 */
	int mImageWidth = 480;
	int mImageHeight = 320;
	
	Issue mIssue;
	/**
	 * Read from the "showmap" extra; when false, the map button stays hidden even for an issue
	 * that has coordinates.
	 */
	boolean mShowMapButton = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mFinalBitmap = FinalBitmap.create(getActivity());
		mImageWidth = this.getResources().getDisplayMetrics().widthPixels;
		mImageHeight = mImageWidth;
		mFinalBitmap.configBitmapMaxWidth(mImageWidth);
		mFinalBitmap.configBitmapMaxHeight(mImageHeight);
		Bundle bundle = getActivity().getIntent().getExtras();
		// Both the key and the Issue type are checked before the cast, so a wrong or absent extra
		// falls to the toast-and-finish branch instead of throwing.
		if(bundle!=null && bundle.containsKey("issue") && bundle.get("issue") instanceof Issue){
			mIssue = (Issue)bundle.get("issue");
			mShowMapButton = bundle.getBoolean("showmap", true);
		}
		else
		{
			Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) { 
		// Without an issue the activity is already finishing; there is nothing to show.
		if (mIssue == null)
			return new View(getActivity());
		View v = inflater.inflate(R.layout.fragment_issue_detail, null);
		TextView txtType = (TextView)v.findViewById(R.id.textview_type);
		TextView txtAddress = (TextView)v.findViewById(R.id.textview_address);
		final ImageView btnMap = (ImageView)v.findViewById(R.id.button_map);
		ImageView imageView = (ImageView)v.findViewById(R.id.imageview);
		TextView txtDescription = (TextView)v.findViewById(R.id.textview_description);
		TextView txtCreateTime = (TextView)v.findViewById(R.id.textview_createtime);
		TextView txtState = (TextView)v.findViewById(R.id.textview_state);
		TextView txtProcessTime = (TextView)v.findViewById(R.id.textview_processtime);
		TextView txtResult = (TextView)v.findViewById(R.id.textview_result);
		
		// A negative type id, or one past the end of Constants.IssueTypes, gets a fixed fallback
		// label instead of indexing out of bounds.
		if(mIssue.typeId>=0 && mIssue.typeId < Constants.IssueTypes.length){
			txtType.setText(Constants.IssueTypes[mIssue.typeId]);
		}else
		{
			txtType.setText("未分类");
		}
		if(!TextUtils.isEmpty(mIssue.address)){
			txtAddress.setText(mIssue.address);
		}
		else
		{
			txtAddress.setText("无");
		}
		
		// A coordinate of exactly 0.0 on either axis counts as no location, so the button is
		// hidden; mShowMapButton can still hide it further down.
		if(mIssue.longitude==0.0 || mIssue.latitude==0.0){
			btnMap.setVisibility(View.GONE);
		}else
		{
			btnMap.setVisibility(View.VISIBLE);
		}
		btnMap.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LocalActivity.class);				
				intent.putExtra("longitude", mIssue.longitude);
				intent.putExtra("latitude", mIssue.latitude);
				startActivity(intent);	
			}});
		
		// The image path is joined to the preference base with a slash; the view is set to full
		// width and mImageHeight and center-cropped, so photos of any shape fill the square.
		if(!TextUtils.isEmpty(mIssue.imageUrl)){
			String baseUrl = pref.getString("url_service_base", "");
			String url = baseUrl+"/"+mIssue.imageUrl;
			mFinalBitmap.display(imageView, url);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = mImageHeight;
			imageView.setLayoutParams(params);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		else{
			imageView.setImageResource(R.drawable.ic_nopicture);
		}
		
		txtDescription.setText(mIssue.description);
		
		if(mIssue.createTime!=null){
			txtCreateTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(mIssue.createTime));
		}else
		{
			txtCreateTime.setText("无");
		}
		
		if(mIssue.state>=0 && mIssue.state < Constants.IssueStates.length){
			txtState.setText(Constants.IssueStates[mIssue.state]);
		}else
		{
			txtState.setText("无");
		}
		
		// Processing time and result are filled only when state is 3; if processTime is null
		// there, its label keeps the layout's own text.
		if(mIssue.state==3){
			if(mIssue.processTime!=null){
				txtProcessTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm")
						.format(mIssue.processTime));
			}
			txtResult.setText(mIssue.result);
		}
		else
		{
			txtProcessTime.setText("无");
			txtResult.setText("无");
		}
		
		// Applied last so that it overrides the coordinate check above.
		if(!mShowMapButton){
			btnMap.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
