package com.pellatec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.pellatec.qmcg.R;

public class ImageToolbarItem extends RelativeLayout{

	ImageView mImageView;
	
	public ImageToolbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}

	/**
	 * Reads the background, scale type, width and height attributes. A missing size falls back to
	 * WRAP_CONTENT.
	 */
	public void init(Context context, AttributeSet attrs)
	{
		LayoutInflater.from(context).inflate(R.layout.widget_toolbar_image, this, true);	
		mImageView = (ImageView)this.findViewById(R.id.image);
		// The image does not consume touches, so clicks reach this layout.
		mImageView.setClickable(false);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageToolbarItem);
		int res = array.getResourceId(R.styleable.ImageToolbarItem_toolbarBackground, 0);
		this.setBackgroundResource(res);
		
		ViewGroup.LayoutParams para = mImageView.getLayoutParams();
		para.width = array.getDimensionPixelSize(R.styleable.ImageToolbarItem_toolbarWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		para.height = array.getDimensionPixelSize(R.styleable.ImageToolbarItem_toolbarHeight, ViewGroup.LayoutParams.WRAP_CONTENT);
		mImageView.setLayoutParams(para);
		
		// the scale type attribute holds the ordinal of the enum value
		TypedValue value = new TypedValue();
		boolean hasScaleType = array.getValue(R.styleable.ImageToolbarItem_toolbarScaleType, value);
		ScaleType[] types = ImageView.ScaleType.values();
		// If the attribute is absent or no ordinal matches, the layout's own scale type stays. For
		// example, data 1 selects FIT_XY.
		for (ScaleType type : types)
		{
			if (hasScaleType && type.ordinal() == value.data)
			{
				mImageView.setScaleType(type);
				break;
			}
		}
		array.recycle();
	}
}
