/*
 * An on/off field that wraps a ToggleButton from an inflated layout. Every change to the checked
 * state is reported to the data-changed listener as 1 or 0. The text and enabled calls go to the
 * button, and isEnabled reads the button back. The hint and gravity calls do nothing, and getText
 * and getHint return null.
 */
package com.pellatec.widget.actionview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.pellatec.R;
import com.pellatec.widget.ActionView;
import com.pellatec.widget.ActionViewItem;

public class ActionToggleView extends ActionViewItem {

	protected View mLytToggle;
	protected ToggleButton mToggleButton;
	protected CharSequence mTextOn = "", mTextOff = "";
	
	public ActionToggleView(Context context) {
		super(context);
		mViewType = ActionView.ActionViewType.Toggle;
		initComponments(context);
	}
	
	public ActionToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewType = ActionView.ActionViewType.Toggle;
		initComponments(context);
	}
	
	@Override
	public void initComponments(Context context) {
		LayoutInflater.from(context).inflate(R.layout.geo_actionview_toggle, this, true);
		// Here the superclass method runs after inflation but before the views are looked up,
		// unlike in ActionTextView.
		super.initComponments(context);
		mLytToggle = findViewById(R.id.layout_toggle);
		mToggleButton = (ToggleButton)findViewById(R.id.toggleButton);
		mLytToggle.setOnClickListener(null);
		final ActionToggleView toggleView = this;
		// CompoundButton calls this on every change of state, including one made by setChecked
		// below. A programmatic check therefore reaches the listener too, while setting the state
		// it already has does not.
		mToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mOnItemDataChangedListener != null) {
					// The value is passed as an Integer, 1 for checked and 0 for unchecked.
					mOnItemDataChangedListener.OnDataChanged(toggleView, isChecked?1:0);
				}
			}
		});
	}
	
	/**
	 * Only the button changes, and isEnabled reads it back.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		mToggleButton.setEnabled(enabled);
	}
	
	@Override
	public void setText(CharSequence text) {
		mToggleButton.setText(text);
	}
	
	@Override
	public void setText(int resid) {
		mToggleButton.setText(resid);
	}
	
	/**
	 * Returns null, so callers must not take this view's text as its value; the checked state is
	 * the value.
	 */
	@Override
	public CharSequence getText() {
		return null;
	}
	
	@Override
	public void setHint(CharSequence text) {
	}
	
	@Override
	public void setHint(int resid) {
	}
	
	public CharSequence getHint() {
		return null;
	}
	
	@Override
	public void setGravity(int gravity) {
	}
	
	@Override
	public boolean isEnabled() {
		return mToggleButton.isEnabled();
	}
	
	public ToggleButton getToggleButton() {
		return mToggleButton;
	}
	
	@Override
	public void setChecked(boolean checked) {
		mToggleButton.setChecked(checked);
		// mTextOn and mTextOff are only read here; setTextOn and setTextOff write to the button
		// instead. The label is forced only if both fields were given non-empty values by some
		// other code.
		if (!TextUtils.isEmpty(mTextOn) && !TextUtils.isEmpty(mTextOff)) {
			mToggleButton.setText(checked?mTextOn:mTextOff);
		}
	}
	
	@Override
	public boolean isChecked() {
		return mToggleButton.isChecked();
	}
	
	@Override
	public void setTextOn(CharSequence text) {
		mToggleButton.setTextOn(text);
	}
	
	@Override
	public void setTextOff(CharSequence text) {
		mToggleButton.setTextOff(text);
	}
	
}
