/*
 * A form row that shows one image. Bitmap and resource calls go to the inner ImageView, while
 * text, hint and gravity calls do nothing, and getText and getHint return null.
 */
package com.pellatec.widget.actionview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.pellatec.R;
import com.pellatec.widget.ActionView;
import com.pellatec.widget.ActionViewItem;

public class ActionImageView extends ActionViewItem {

	ImageView mImageView;
	
	public ActionImageView(Context context)
	{
		super(context);
		mViewType = ActionView.ActionViewType.ImageView;
		
		initComponments(context);
	}

	
	public ActionImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mViewType = ActionView.ActionViewType.ImageView;
		
		initComponments(context);
	}


	@Override
	public void initComponments(Context context) {
		LayoutInflater.from(context).inflate(R.layout.geo_actionview_imageview, this, true);	
		mImageView = (ImageView)findViewById(R.id.imageview);
		super.initComponments(context);
	}
	
	@Override
	public ImageView getImageView() {
		return mImageView;
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		mImageView.setImageBitmap(bm);
	}
	
	@Override
	public void setImageResource(int resId) {
		mImageView.setImageResource(resId);
	}

	@Override
	public void setText(CharSequence text) {
	}

	@Override
	public void setText(int resid) {
	}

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
		// Always reports disabled, whatever setEnabled was given, so any isEnabled check on this
		// row sees false.
		return false;
	}

	
	
}
