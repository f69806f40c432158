/*
 * A form row whose content is any view the caller supplies, held as the single child of the frame
 * from the base item. setView swaps that child and getView hands it back.
 */
package com.pellatec.widget.actionview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.pellatec.R;
import com.pellatec.widget.ActionView;
import com.pellatec.widget.ActionViewItem;

public class ActionCustomView extends ActionViewItem {

	public ActionCustomView(Context context) {
		super(context);
		mViewType = ActionView.ActionViewType.Custom;
		
		initComponments(context);
	}

	public ActionCustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mViewType = ActionView.ActionViewType.Custom;
		
		initComponments(context);
	}

	public ActionCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewType = ActionView.ActionViewType.Custom;
		
		initComponments(context);
	}

	@Override
	protected void initComponments(Context context) {
		LayoutInflater.from(context).inflate(R.layout.geo_actionview_custom, this, true);
		
		super.initComponments(context);
	}

	@Override
	public ActionViewItem setView(View view) {
		// Only a Custom item accepts a view. The frame is emptied first so it never holds more
		// than one child, and passing null just clears it.
		if (this.mViewType == ActionView.ActionViewType.Custom)
		{
			mLytFrame.removeAllViews();
			if (view != null)
				mLytFrame.addView(view);
		}
		return this;
	}
	
	@Override
	public View getView(){
		// Returns null when no view has been set or when the last setView got null.
		return mLytFrame.getChildCount() > 0 ? mLytFrame.getChildAt(0) : null;
	}
}
