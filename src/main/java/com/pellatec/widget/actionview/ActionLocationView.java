/*
 * A location field that keeps a longitude, a latitude and an address, and shows the address as its
 * text. Clicking it starts the map action for a result under MANUAL_LOCATE and marks this view as
 * the active item on a parent ActionView. setValue parses a JSON object with the keys longitude,
 * latitude and address into the fields, and getValue writes the same keys back out. setValue and
 * setLocation both end in updateText, which chooses what the inner TextView shows.
 */
package com.pellatec.widget.actionview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import com.pellatec.utils.ActivityRequestCode;
import com.pellatec.widget.ActionView;
import com.pellatec.widget.ActionViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置选择控件</br>
 */
public class ActionLocationView extends ActionTextView {

	/**
	 * Kept equal to the shown text, because setText also writes here; the 已定位 label shown for
	 * a location without an address is not an address and is not kept.
	 */
	protected CharSequence mAddress = "";
	/**
	 * When both are exactly 0 they count as "no location": for example, 0,0 with an empty address
	 * serializes to "" and shows no text.
	 */
	protected double mLatitude, mLongitude;
	
	public ActionLocationView(Context context) {
		super(context);
		mViewType = ActionView.ActionViewType.Location;
		initListener();
	}

	protected void initListener() {
		final ActionLocationView locationView = this;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.intent.action.geostar.MAP");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				Context context = getContext();
				// If ActionViewUtil.isIntentCallable reports false, only a toast is shown: nothing
				// is launched and the parent is not touched.
				boolean callable = ActionViewUtil.isIntentCallable(context, intent);
				if (!callable) {
					Toast.makeText(getContext(), "地图不可用", Toast.LENGTH_SHORT).show();
				} else {
					// startActivityForResult needs an Activity context; with any other context
					// nothing is launched, but the parent below is still marked active.
					if (context instanceof Activity) {
						Activity activity = (Activity)context;
						activity.startActivityForResult(intent, ActivityRequestCode.MANUAL_LOCATE);
					}
					ViewParent pView = locationView.getParent();
					if (pView instanceof ActionView) {
						ActionView actionView = (ActionView)pView;
						actionView.setActiveActionViewItem(locationView);
					}
				}
			}
		});
	}

	public CharSequence getmAddress() {
		return mAddress;
	}

	/**
	 * Only the field changes; the shown text stays as it was until setText or updateText runs.
	 */
	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	public double getLongitude() {
		return this.mLongitude;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public double getLatitude() {
		return this.mLatitude;
	}
	
	/**
	 * Writing mAddress here keeps the field equal to what is shown, so an address set through
	 * setText is also what toJson writes.
	 */
	@Override
	public void setText(CharSequence text) {
		mAddress = text;
		mTxtView.setText(text);
	}
	
	@Override
	public Object getValue() {
		return toJson();
	}
	
	/**
	 * Parsing can fail partway: the keys are read in the order longitude, latitude, address, so
	 * JSON that lacks "address" still updates both coordinates but keeps the old address, and
	 * updateText then shows that.
	 */
	@Override
	public void setValue(String value) {
		this.mObject = value;
		fromJson(value);
		updateText();
	}
	
	/**
	 * Longitude comes before latitude here, the reverse of the field declaration; a null address
	 * is stored as "".
	 */
	public void setLocation(double longitude, double latitude, String address) {
		mLongitude = longitude;
		mLatitude = latitude;
		mAddress = address;
		if (mAddress == null) {
			mAddress = "";
		}
		updateText();
	}
	
	/**
	 * getDouble and getString throw when a key is missing or of the wrong type; the exception is
	 * only printed, so every field read before that point keeps its new value.
	 */
	public void fromJson(String jsonValue) {
		try {
			JSONObject json = new JSONObject(jsonValue);
			mLongitude = json.getDouble("longitude");
			mLatitude = json.getDouble("latitude");
			mAddress = json.getString("address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "" rather than JSON when nothing is set, so an empty field reports an empty value.
	 */
	public String toJson() {
		if (mLongitude == 0 && mLatitude == 0 && TextUtils.isEmpty(mAddress)) {
			return "";
		}
		JSONObject json = new JSONObject();
		try {
			json.put("longitude", mLongitude);
			json.put("latitude", mLatitude);
			json.put("address", mAddress);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	
	/**
	 * Worked cases: address "A" shows "A"; no address at 0,0 shows ""; no address at 10.5,3.2
	 * shows the 已定位 label.
	 */
	private void updateText() {
		if (!TextUtils.isEmpty(mAddress)) {
			setText(mAddress);
		} else if (mLongitude == 0 && mLatitude == 0){
			setText("");
		} else {
			mTxtView.setText("已定位"); // a label only: mAddress stays empty
		}
	}
	
}
