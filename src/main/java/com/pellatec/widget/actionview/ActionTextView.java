/*
 * A base field that inflates a layout holding one TextView and sends the text, hint, gravity and
 * enabled calls to that TextView instead of to this container. The TextView's right compound
 * drawable is captured once, so disabling can hide it and enabling can put it back. Subclasses
 * reuse mTxtView, override setText or getValue, and attach their own click handling.
 */
package com.pellatec.widget.actionview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pellatec.R;
import com.pellatec.widget.ActionView;
import com.pellatec.widget.ActionViewItem;

public class ActionTextView extends ActionViewItem {

	/**
	 * All text state lives in this view, and the subclasses write to it directly.
	 */
	TextView mTxtView;
	/**
	 * The right-hand drawable from the layout, which may be null if the layout sets none.
	 */
	Drawable mDrawable;
	
	public ActionTextView(Context context) {
		super(context);
		mViewType = ActionView.ActionViewType.TextView;
		initComponments(context);
	}
	
	public ActionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewType = ActionView.ActionViewType.TextView;
		initComponments(context);
	}
	
	@Override
	protected void initComponments(Context context) {
		/**
		 * geo_actionview_textview</br>
		 */
		LayoutInflater.from(context).inflate(R.layout.geo_actionview_textview, this, true);
		/**
		 * textview_value</br>
		 */
		mTxtView = (TextView)findViewById(R.id.textview_value);
		// It must be read before setDrawableEnabled(false) runs, since that removes it from the
		// TextView and this field is then its only copy.
		mDrawable = mTxtView.getCompoundDrawables()[2];
		// Inflation and the lookup come first, so mTxtView is already set when the superclass
		// method runs.
		super.initComponments(context);
	}
	
	@Override
	public TextView getTextView() {
		return mTxtView;
	}
	
	@Override
	public void setText(CharSequence text) {
		mTxtView.setText(text);
	}
	
	@Override
	public void setText(int resid) {
		mTxtView.setText(resid);
	}
	
	@Override
	public CharSequence getText() {
		return mTxtView.getText();
	}
	
	@Override
	public void setHint(CharSequence text) {
		mTxtView.setHint(text);
	}
	
	@Override
	public void setHint(int resid) {
		mTxtView.setHint(resid);
	}
	
	public CharSequence getHint() {
		return mTxtView.getHint();
	}
	
	@Override
	public void setGravity(int gravity) {
		mTxtView.setGravity(gravity);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// The container's own enabled state is not changed, which is why isEnabled below reads the
		// TextView.
		mTxtView.setEnabled(enabled);
	    setDrawableEnabled(enabled);
		if (enabled) {
			mTxtView.setTextColor(getResources().getColor(R.color.geo_black_blue));
			mTxtView.setHintTextColor(getResources().getColor(android.R.color.darker_gray));
		} else {
			mTxtView.setTextColor(getResources().getColor(R.color.geo_dark_blue));
			// A transparent hint color hides the hint while disabled, while any entered text stays
			// visible in the darker color.
			mTxtView.setHintTextColor(getResources().getColor(android.R.color.transparent));
		}
	}
	
    public final void setDrawableEnabled(boolean enabled) {
		if (enabled) {
		    // setCompoundDrawables uses the drawable's current bounds, which it already has
		    // because it came from getCompoundDrawables.
		    mTxtView.setCompoundDrawables(null,  null, mDrawable, null);
		} else {
		    mTxtView.setCompoundDrawables(null,  null, null, null);
		}
    }
	
	@Override
	public boolean isEnabled() {
		return mTxtView.isEnabled();
	}
	
}
