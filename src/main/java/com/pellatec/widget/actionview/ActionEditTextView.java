/*
 * A form row wrapping one EditText, to which text, hint, gravity, selection and input settings are
 * all forwarded. A TextWatcher added at setup reports each change to the base item's data-changed
 * listener. setEnabled also recolours the text and hint so that a disabled field looks different.
 */
package com.pellatec.widget.actionview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.pellatec.R;
import com.pellatec.widget.ActionView;
import com.pellatec.widget.ActionViewItem;

public class ActionEditTextView extends ActionViewItem {

	EditText mEdtText;
	
	public ActionEditTextView(Context context)
	{
		super(context);
		mViewType = ActionView.ActionViewType.EditText;
		
		initComponments(context);
	}
	
	public ActionEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mViewType = ActionView.ActionViewType.EditText;
		
		initComponments(context);
	}

	@Override
	protected void initComponments(Context context) {
		LayoutInflater.from(context).inflate(R.layout.geo_actionview_edittext, this, true);	
		
		super.initComponments(context);
		
		mEdtText = (EditText)findViewById(R.id.edittext);
		// Added once per setup, it fires for typed text and for setText calls alike.
		mEdtText.addTextChangedListener(new ActionEditTextWatcher(this));	
	}
	
	@Override
	public EditText getEditText() {
		return mEdtText;
	}

	@Override
	public void setEnabled(boolean enabled){
		mEdtText.setEnabled(enabled);
		
		if (enabled == true){
			// When enabled the hint is grey; when disabled the hint is hidden by making it
			// transparent, and the text switches to a different colour.
			mEdtText.setHintTextColor(getResources().getColor(android.R.color.darker_gray));
			mEdtText.setTextColor(getResources().getColor(R.color.geo_black_blue));
		}
		else{
			mEdtText.setHintTextColor(getResources().getColor(android.R.color.transparent));
			mEdtText.setTextColor(getResources().getColor(R.color.geo_dark_blue));
		}
	}

	@Override
	public boolean isEnabled(){
		return mEdtText.isEnabled();
	}
	
	@Override
	public void setKeyListener(KeyListener input){
		mEdtText.setKeyListener(input);
	}

	@Override
	public void removeKeyListener(){
		// Resetting the input type to plain text also replaces the key listener, undoing a filter
		// installed with setKeyListener.
		mEdtText.setInputType(InputType.TYPE_CLASS_TEXT);
	}
	
	@Override
	public void setInputType(int type){
		mEdtText.setInputType(type);
	}
	
	@Override
	public void setRawInputType(int type){
		mEdtText.setRawInputType(type);
	}
	
	@Override
	public void setMaxLength(int len) {
		// Replaces every filter with a single length limit, so any filter set before is dropped;
		// for example, setMaxLength(18) stops input at 18 characters.
		mEdtText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(len)});
	}
	
	@Override
	public void removeMaxLength() {
		// An empty array removes all filters, not just the length limit.
		mEdtText.setFilters(new InputFilter[0]);
	}
	
	protected boolean getDefaultEditable() {
		return true;
	}

	@Override
	public Editable getText() {
		return mEdtText.getText();
	}

	@Override
	public void setText(CharSequence text) {
		mEdtText.setText(text);
	}

	@Override
	public void setText(int resid) {
		mEdtText.setText(resid);
	}

	@Override
	public void setHint(CharSequence text) {
		mEdtText.setHint(text);
	}

	@Override
	public void setHint(int resid) {
		mEdtText.setHint(resid);
	}

	public CharSequence getHint() {
		return mEdtText.getHint();
	}

	@Override
	public void setGravity(int gravity) {
		mEdtText.setGravity(gravity);
	}
	
	public void setSelection(int start, int stop) {
		// Works on the live Editable, so the indices must lie within the current text length.
		Selection.setSelection(getText(), start, stop);
	}
	
	public void setSelection(int index) {
		Selection.setSelection(getText(), index);
	}

	public void selectAll() {
		Selection.selectAll(getText());
	}

	protected class ActionEditTextWatcher implements TextWatcher{

		/**
		 * The item passed to the listener as the source of each change.
		 */
		ActionViewItem mView;
		
		public ActionEditTextWatcher(ActionViewItem view){
			mView = view;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
	}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			// Reads the outer item's listener at each change, so a listener set after setup is
			// still used. The full new text is passed, not just the changed range.
			if (mOnItemDataChangedListener != null)
				mOnItemDataChangedListener.OnDataChanged(mView, text);
		}

	}
	
}
