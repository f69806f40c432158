/*
 * A field for data collected by an external form screen. A click sends the current value, the form
 * name and the form title through the object action, started for a result under COLLECT_OBJECT,
 * and marks this view as active on a parent ActionView. The value goes through the inherited
 * setData and getData. The text sums it up by how many entries the value holds when it parses as a
 * JSON array.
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

import org.json.JSONArray;
import org.json.JSONException;

public class ActionObjectView extends ActionTextView {

	protected String mFormName = "";
	protected String mFormTitle = "";
	
	public ActionObjectView(Context context) {
		super(context);
		mViewType = ActionView.ActionViewType.Object;
		initListener();
	}
	
	protected void initListener() {
		final ActionObjectView objectView = this;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.intent.action.geostar.OBJECT");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// A null value is sent as "" because String.valueOf would turn null into the text
				// "null".
				Object obj = getValue();
				String data = obj == null?"":String.valueOf(obj);
				intent.putExtra("data", data);
				intent.putExtra("formName", mFormName);
				intent.putExtra("formTitle", mFormTitle);
				Context context = getContext();
				boolean callable = ActionViewUtil.isIntentCallable(context, intent);
				if (!callable) {
					Toast.makeText(getContext(), "该采集项不可用", Toast.LENGTH_SHORT).show();
				} else {
					// With a non-Activity context nothing is launched, but the parent is still
					// marked active below.
					if (context instanceof Activity) {
						Activity activity = (Activity)context;
						activity.startActivityForResult(intent, ActivityRequestCode.COLLECT_OBJECT);
					}
					ViewParent pView = objectView.getParent();
					if (pView instanceof ActionView) {
						ActionView actionView = (ActionView)pView;
						actionView.setActiveActionViewItem(objectView);
					}
				}
			}
		});
	}

	
	public void setFormName(String formName) {
		this.mFormName = formName;
	}

	public String getFormName() {
		return mFormName;
	}

	public void setFormTitle(String formTitle) {
		this.mFormTitle = formTitle;
	}

	public String getFormTitle() {
		return mFormTitle;
	}

	@Override
	public void setValue(String value) {
		setData(value);
		updateText();
	}
	
	@Override
	public Object getValue() {
		return getData();
	}
	
	/**
	 * The data's string form must be a JSON array to be counted. An object, plain text or "" gives
	 * 0, and the parse exception is printed.
	 */
	protected int getDataCount() {
		int n = 0;
		Object data = getData();
		if (data != null) {
			String v = String.valueOf(data);
			try {
				JSONArray json = new JSONArray(v);
				n = json.length();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return n;
	}
	
	/**
	 * Worked cases: "[]" counts 0 but is not empty, so it shows the 已采集 label. A one-entry array
	 * also shows the label, a three-entry array shows "3", and an empty or null value shows "".
	 */
	private void updateText() {
		int count = getDataCount();
		if (count <= 0) {
			Object obj = getValue();
			if (obj != null && !TextUtils.isEmpty(String.valueOf(obj))) {
				setText("已采集");
			} else {
				setText("");
			}
		} else if (count == 1){
			setText("已采集");
		} else {
			setText(String.valueOf(count));
		}
	}
	
}
