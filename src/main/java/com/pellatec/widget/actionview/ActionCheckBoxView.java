/*
 * A form row holding a single check box whose checked state is its value, exposed as 1 or 0.
 * Tapping anywhere on the row toggles the box and reports the new state to both listeners set on
 * the base item, and setValue and setChecked change it from code and report it too. Text, hint and
 * gravity calls are ignored, and the enabled state is kept on the inner CheckBox.
 */
package com.pellatec.widget.actionview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.pellatec.R;
import com.pellatec.widget.ActionView;
import com.pellatec.widget.ActionViewItem;

public class ActionCheckBoxView extends ActionViewItem {

	protected CheckBox mChkBox;
	
	public ActionCheckBoxView(Context context)
	{
		super(context);
		mViewType = ActionView.ActionViewType.CheckBox;
		
		initComponments(context);
	}

	
	public ActionCheckBoxView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mViewType = ActionView.ActionViewType.CheckBox;
		
		initComponments(context);
	}


	@Override
	protected void initComponments(Context context) {
		LayoutInflater.from(context).inflate(R.layout.geo_actionview_checkbox, this, true);
		super.initComponments(context);
		
		mChkBox = (CheckBox)findViewById(R.id.checkbox);
		
		final ActionCheckBoxView checkBoxView = this;
		// The click listener sits on the whole row, not only on the box, so tapping the label also
		// toggles.
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setEnabled only touches the inner box, so this check is what stops a disabled
				// row from toggling.
				if (!isEnabled())
					return ;
				boolean isChecked = mChkBox.isChecked();
				isChecked = !isChecked;
				mChkBox.setChecked(isChecked);
				
				// The toggle updates the box directly instead of going through setChecked, so each
				// listener hears about the change once.
				checkBoxView.setData(isChecked ? 1 : 0);
				if (mOnCheckedChangeListener != null)
					mOnCheckedChangeListener.onCheckedChanged(checkBoxView.getCheckBox(), isChecked);
				if (mOnItemDataChangedListener != null)
					mOnItemDataChangedListener.OnDataChanged(checkBoxView, isChecked ? 1 : 0);
			}

		});
	}


	@Override
	public void setText(CharSequence text) {
	}


	@Override
	public void setText(int resid) {
	}


	@Override
	public CharSequence getText() {
		return "";
	}


	// accepts "1"/"0" or a boolean string; other numbers are ignored
	@Override
	public void setValue(String value) {
		boolean isChecked = this.isChecked();
		if (TextUtils.isDigitsOnly(value) == true){
			try
			{
				int intvalue = Integer.parseInt(value);
				if (intvalue == 1)
				{
					setChecked(true);
				}
				else if (intvalue == 0)
				{
					setChecked(false);
				}
				return;
			}
			catch(Exception ex)
			{}
		}
		try
		{
			// Non-digit text falls through to parseBoolean, which gives true only for "true" in
			// any letter case and false for anything else, so an unknown word unchecks the box.
			boolean boolValue = Boolean.parseBoolean(value);
			setChecked(boolValue);
		}
		catch(Exception ex)
		{
			
		}
	}


	@Override
	public Object getValue() {
		// Returns an Integer, the same 1 or 0 that the click handler stores with setData.
		return this.isChecked() ? 1 : 0;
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
	public void setEnabled(boolean enabled){
		mChkBox.setEnabled(enabled);
	}
	
	@Override
	public boolean isEnabled(){
		return mChkBox.isEnabled();
	}
	
	 @Override
	 public CheckBox getCheckBox() {
	    return mChkBox;
	 }
	 
	 @Override
	 public boolean isChecked() {
		 return this.mChkBox.isChecked();
	 }
	 
	 @Override
	 public void setChecked(boolean isChecked) {
		 // Both listeners fire on every call, even when the state does not change.
		 this.mChkBox.setChecked(isChecked);
		 
			if (mOnCheckedChangeListener != null)
				mOnCheckedChangeListener.onCheckedChanged(mChkBox, isChecked);
			if (mOnItemDataChangedListener != null)
				mOnItemDataChangedListener.OnDataChanged(this, isChecked ? 1 : 0);
	 }
	
}
