/*
 * A media attachment field that keeps three lists of path strings: images, videos and audios.
 * Clicking it passes the current lists as extras to the media action, started for a result under
 * SELECT_MULTI_MEDIA_FILES, and marks this view as active on a parent ActionView. setValue and
 * setMediaFiles refill the lists and then call updateText, which shows per-kind counts. getValue
 * serializes the lists as a JSON object with three arrays.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多媒体选择控件</br>
 */
public class ActionMediaView extends ActionTextView {

	/**
	 * This class only ever clears and refills these lists, never replaces them. That keeps them
	 * ArrayLists, so the casts in the click handler hold. The getters return these same lists, so
	 * a caller's edits show up in the next toJson and the next click.
	 */
	protected List<String> mImages = new ArrayList<String>();
	protected List<String> mVideos = new ArrayList<String>();
	protected List<String> mAudios = new ArrayList<String>();
	
	public ActionMediaView(Context context) {
		super(context);
		mViewType = ActionView.ActionViewType.Media;
		initListener();
	}

	protected void initListener() {
		final ActionMediaView mediaView = this;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.intent.action.geostar.MEDIA");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The casts are needed because putExtra takes an ArrayList for a string list.
				intent.putExtra("images", (ArrayList<String>)mImages);
				intent.putExtra("videos", (ArrayList<String>)mVideos);
				intent.putExtra("audios", (ArrayList<String>)mAudios);
				Context context = getContext();
				boolean callable = ActionViewUtil.isIntentCallable(context, intent);
				if (!callable) {
					Toast.makeText(getContext(), "选择文件不可用", Toast.LENGTH_SHORT).show();
				} else {
					// With a non-Activity context nothing is launched, but the parent is still
					// marked active below.
					if (context instanceof Activity) {
						Activity activity = (Activity)context;
						activity.startActivityForResult(intent, ActivityRequestCode.SELECT_MULTI_MEDIA_FILES);
					}
					ViewParent pView = mediaView.getParent();
					if (pView instanceof ActionView) {
						ActionView actionView = (ActionView)pView;
						actionView.setActiveActionViewItem(mediaView);
					}
				}
			}
		});
	}

	
	public List<String> getImages() {
		return mImages;
	}

	public List<String> getVideos() {
		return mVideos;
	}

	public List<String> getAudios() {
		return mAudios;
	}
	
	/**
	 * Only the view text changes; the lists, which hold the value, are left as they are.
	 */
	@Override
	public void setText(CharSequence text) {
		mTxtView.setText(text);
	}
	
	@Override
	public CharSequence getText() {
		return mTxtView.getText();
	}

	/**
	 * Unlike the location view, the raw string is not kept; the value lives only in the three
	 * lists.
	 */
	@Override
	public void setValue(String value) {
		fromJson(value);
		updateText();
	}
	
	@Override
	public Object getValue() {
		return toJson();
	}

	/**
	 * Each list is cleared first, so a null argument leaves that kind empty. The items are copied,
	 * so later changes to the caller's lists do not reach this view.
	 */
	public void setMediaFiles(List<String> images, List<String> videos,
			List<String> audios) {
		mImages.clear();
		mVideos.clear();
		mAudios.clear();
		if (images != null) {
			mImages.addAll(images);
		}
		if (videos != null) {
			mVideos.addAll(videos);
		}
		if (audios != null) {
			mAudios.addAll(audios);
		}
		updateText();
	}
	
	/**
	 * Clearing happens before parsing, so input that is not a JSON object leaves all three lists
	 * empty. A missing key leaves that kind empty, and empty strings inside an array are skipped.
	 */
	public void fromJson(String jsonValue) {
		mImages.clear();
		mVideos.clear();
		mAudios.clear();
		try {
			JSONObject json = new JSONObject(jsonValue);
			JSONArray jArray = json.optJSONArray("images");
			if (jArray != null) {
				int length = jArray.length();
				for (int i = 0; i < length; i++) {
					String v = jArray.optString(i);
					if (!TextUtils.isEmpty(v)) {
						mImages.add(v);
					}
				}
			}
			jArray = json.optJSONArray("videos");
			if (jArray != null) {
				int length = jArray.length();
				for (int i = 0; i < length; i++) {
					String v = jArray.optString(i);
					if (!TextUtils.isEmpty(v)) {
						mVideos.add(v);
					}
				}
			}
			jArray = json.optJSONArray("audios");
			if (jArray != null) {
				int length = jArray.length();
				for (int i = 0; i < length; i++) {
					String v = jArray.optString(i);
					if (!TextUtils.isEmpty(v)) {
						mAudios.add(v);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When any list has items, all three keys are written, even as empty arrays. For example, one
	 * image "a" gives {"images":["a"],"videos":[],"audios":[]}.
	 */
	public String toJson() {
		if (mImages.size() == 0 && mVideos.size() == 0 && mAudios.size() == 0) {
			return "";
		}
		JSONObject json = new JSONObject();
		JSONArray jArray = new JSONArray();
		try {
			for (String image : mImages) {
				jArray.put(image);
			}
			json.put("images", jArray);
			// A new array for each key, since json.put stores the array object itself and
			// refilling the old one would change the key already written.
			jArray = new JSONArray();
			for (String video : mVideos) {
				jArray.put(video);
			}
			json.put("videos", jArray);
			jArray = new JSONArray();
			for (String audio : mAudios) {
				jArray.put(audio);
			}
			json.put("audios", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	
	/**
	 * Kinds with no items are left out. For example, 2 images, 0 videos and 1 audio give
	 * "2图片;1音频;", and all-empty lists give "".
	 */
	private void updateText() {
		StringBuilder sb = new StringBuilder();
		if (mImages.size() > 0) {
			sb.append(mImages.size());
			sb.append("图片;");
		}
		if (mVideos.size() > 0) {
			sb.append(mVideos.size());
			sb.append("视频;");
		}
		if (mAudios.size() > 0) {
			sb.append(mAudios.size());
			sb.append("音频;");
		}
		setText(sb.toString());
	}
	
}
