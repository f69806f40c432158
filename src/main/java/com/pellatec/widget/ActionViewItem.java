/*
 * A LinearLayout base for one labeled row in an ActionView: a key TextView with an optional left
 * icon, plus a value area whose behavior depends on mViewType. Most value methods check mViewType
 * and then cast this instance to the matching Action*View class, so the runtime class must agree
 * with mViewType or the cast throws ClassCastException. Methods called for a different type do
 * nothing or return null, -1 or false. initComponments must run on an inflated layout before the
 * key, padding, background or listener methods are used, since they work on the views it finds.
 * setValue and getValue convert between strings and each type's stored form, with mObject holding
 * the raw data.
 */
package com.pellatec.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellatec.R;
import com.pellatec.utils.Unit;
import com.pellatec.widget.ActionView.ActionViewType;
import com.pellatec.widget.ActionView.OnItemSelectedListener;
import com.pellatec.widget.actionview.ActionCheckBoxView;
import com.pellatec.widget.actionview.ActionDatePickerView;
import com.pellatec.widget.actionview.ActionEditTextView;
import com.pellatec.widget.actionview.ActionImageView;
import com.pellatec.widget.actionview.ActionLocationView;
import com.pellatec.widget.actionview.ActionSelectionView;
import com.pellatec.widget.actionview.ActionTextView;
import com.pellatec.widget.actionview.ActionToggleView;
import com.pellatec.widget.field.FieldDefinition;
import com.pellatec.widget.field.FieldSelectionItem;

import java.util.Calendar;
import java.util.List;

public class ActionViewItem extends LinearLayout {
	protected LinearLayout mContainer;
	protected TextView mTxtView;
	/**
	 * Raw value of the item; setValue stores the string here, and the selection type reads it back
	 * in getValue.
	 */
	protected Object mObject;
	protected FrameLayout mLytFrame;
	protected String mTag; // 唯一标签
	protected ActionViewType mViewType;
	/**
	 * Cached left icon of the key text; besides being drawn, its being non-null is the first thing
	 * isRequired checks.
	 */
	protected Drawable mKeyTextDrawable;
	protected boolean mEnabled;
	protected FieldDefinition mFieldDefinition; // 标记字段，用于数据采集

	protected OnItemSelectedListener mOnItemSelectedListener;
	protected OnCheckedChangeListener mOnCheckedChangeListener;
	protected ActionView.OnItemDataChangedListener mOnItemDataChangedListener;// 用于数据采集
	protected OnClickListener mOnClickListener;
	protected OnLongClickListener mOnLongClickListener;

	public ActionViewItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ActionViewItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionViewItem(Context context) {
		super(context);
	}

	/**
	 * Looks up the three child views by id; any id missing from the inflated layout leaves that
	 * field null, and later calls on it throw NullPointerException.
	 */
	protected void initComponments(Context context) {
		mContainer = (LinearLayout) findViewById(R.id.container);// 容器
		mTxtView = (TextView) findViewById(R.id.textview);// 显示文本
		mLytFrame = (FrameLayout) findViewById(R.id.framelayout);// 自定义View时候有效
	}

	public void setActionTag(String tag) {
		mTag = tag;
	}

	public String getActionTag() {
		return this.mTag;
	}

	public void setFieldDefinition(FieldDefinition field) {
		mFieldDefinition = field;
	}

	public FieldDefinition getFieldDefinition() {
		return this.mFieldDefinition;
	}

	public ActionViewType getViewType() {
		return mViewType;
	}

	/**
	 * 设置ActionViewItem的高度<br>
	 * 1、如果为{@link LayoutParams#WRAP_CONTENT}(-2)或者{@link LayoutParams#FILL_PARENT}(-1)时，代表高度为包裹内容或是填充<br>
	 * 2、在其他情况则为单位DIP
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		// Example: -1 and -2 pass through as fill or wrap, while 48 becomes Unit.dip2px(48), the
		// pixel size of 48 dp.
		int viewHeight = height;
		if ((height != ViewGroup.LayoutParams.FILL_PARENT) && (height != ViewGroup.LayoutParams.WRAP_CONTENT)) {
			viewHeight = Unit.dip2px(getContext(), height);
		}
		// Layout params must already exist, for example from being added to a parent, or the next
		// line throws NullPointerException.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = viewHeight;
		setLayoutParams(params);
	}

	/** 用自定义View */
	public ActionViewItem setView(View view) {
		// Only Custom items accept a view; the old child is removed first so the frame holds at
		// most one, and null just clears it.
		if (mViewType == ActionViewType.Custom) {
			mLytFrame.removeAllViews();
			if (view != null) {
				mLytFrame.addView(view);
			}
		}
		return this;
	}

	public View getView() {
		// Returns the first frame child, which setView keeps as the only one.
		return (mLytFrame.getChildCount() > 0) ? mLytFrame.getChildAt(0) : null;
	}

	public TextView getKeyTextView() {
		return mTxtView;
	}

	/**
	 * Returns the visibility of the key TextView.
	 * 
	 * @see android.view.View#GONE
	 * @see android.view.View#INVISIBLE
	 * @see android.view.View#VISIBLE
	 */
	public int getKeyTextViewVisibility() {
		return mTxtView.getVisibility();
	}

	/**
	 * Sets the visibility of the key TextView.
	 * 
	 * @param visibility
	 *            One of {@link #VISIBLE}, {@link #INVISIBLE}, or {@link #GONE}.
	 * @see #getKeyTextViewVisibility()
	 */
	public void setKeyTextViewVisibility(int visibility) {
		mTxtView.setVisibility(visibility);
	}

	/** 设置KeyTextView的Padding，单位为DIP */
	public void setKeyTextViewPadding(int dip) {
		int px = Unit.dip2px(getContext(), dip);
		// The same pixel value goes on all four sides; the single-side setters below keep the
		// other three sides as they are.
		mTxtView.setPadding(px, px, px, px);
	}

	/** 设置KeyTextView的PaddingLeft，单位为DIP */
	public void setKeyTextViewPaddingLeft(int dip) {
		int px = Unit.dip2px(getContext(), dip);
		mTxtView.setPadding(px, mTxtView.getPaddingTop(), mTxtView.getPaddingRight(), mTxtView.getPaddingBottom());
	}

	/** 设置KeyTextView的PaddingTop，单位为DIP */
	public void setKeyTextViewPaddingTop(int dip) {
		int px = Unit.dip2px(getContext(), dip);
		mTxtView.setPadding(mTxtView.getPaddingLeft(), px, mTxtView.getPaddingRight(), mTxtView.getPaddingBottom());
	}

	/** 设置KeyTextView的PaddingRight，单位为DIP */
	public void setKeyTextViewPaddingRight(int dip) {
		int px = Unit.dip2px(getContext(), dip);
		mTxtView.setPadding(mTxtView.getPaddingLeft(), mTxtView.getPaddingTop(), px, mTxtView.getPaddingBottom());
	}

	/** 设置KeyTextView的PaddingBottom，单位为DIP */
	public void setKeyTextViewPaddingBottom(int dip) {
		int px = Unit.dip2px(getContext(), dip);
		mTxtView.setPadding(mTxtView.getPaddingLeft(), mTxtView.getPaddingTop(), mTxtView.getPaddingRight(), px);
	}

	public void setKeyText(CharSequence keyText) {
		mTxtView.setText(keyText);
		// An empty key is hidden unless the required icon is shown, so a required marker stays
		// visible even without a label.
		if (TextUtils.isEmpty(keyText) && !isRequired()) {// 如果key为空
			mTxtView.setVisibility(View.GONE);
		} else {
			mTxtView.setVisibility(View.VISIBLE);
		}
	}

	public void setKeyText(int resid) {
		// Unlike the CharSequence overload, this keeps the current visibility.
		mTxtView.setText(resid);
	}

	public CharSequence getKeyText() {
		return mTxtView.getText();
	}

	public void setKeyTextBold(boolean bold) {
		TextPaint tp = mTxtView.getPaint();
		tp.setFakeBoldText(bold);
	}

	/** 设置Key文本大小，单位：SP */
	public void setKeyTextSize(float size) {
		// TextView treats a bare size as SP, while getKeyTextSize returns pixels, so it does not
		// give back the value passed here.
		mTxtView.setTextSize(size);
	}

	/**
	 * 设置Key文本大小
	 * 
	 * @param unit
	 * @param size
	 *            ，单位由unit指定
	 */
	public void setKeyTextSize(int unit, float size) {
		mTxtView.setTextSize(unit, size);
	}

	public float getKeyTextSize() {
		return mTxtView.getTextSize();
	}

	public void setKeyTextColor(ColorStateList colors) {
		mTxtView.setTextColor(colors);
	}

	public void setKeyTextColor(int color) {
		mTxtView.setTextColor(color);
	}

	public ColorStateList getKeyTextColor() {
		return mTxtView.getTextColors();
	}

	/** 设置文本 */
	public void setText(CharSequence text) {
	}

	public void setText(int resid) {
	}

	/**
	 * Returns null in this class; setSelectedIndex calls setText, so what it displays depends on
	 * whether the runtime class overrides setText.
	 */
	public CharSequence getText() {
		return null;
	}

	public void setTextOn(CharSequence text) {
		// Only a Toggle item uses this text; for other types it is ignored.
		if (mViewType == ActionViewType.Toggle) {
			((ActionToggleView) this).setTextOn(text);
		}
	}

	public void setTextOff(CharSequence text) {
		if (mViewType == ActionViewType.Toggle) {
			((ActionToggleView) this).setTextOff(text);
		}
	}

	/** 获取EditText */
	public EditText getEditText() {
		// Null for every type other than EditText.
		return (mViewType == ActionViewType.EditText) ? ((ActionEditTextView) this).getEditText() : null;
	}

	/**
	 * 设置输入框的按键监听
	 */
	public void setKeyListener(KeyListener input) {
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).setKeyListener(input);
		}
	}
	
	public void setKeyListenerCustom(final String filter){
		// A null or empty filter leaves the current key listener in place.
		if(TextUtils.isEmpty(filter)){
			return;
		}
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).setKeyListener(new NumberKeyListener(){

				@Override
				protected char[] getAcceptedChars() {  
					// The accepted characters are exactly those in filter; for example,
					// "0123456789-" allows digits and the hyphen.
					return filter.toCharArray();
				}

				@Override
				public int getInputType() {  
					// The phone input type asks the soft keyboard for a dial pad.
					return InputType.TYPE_CLASS_PHONE;
				}});
		}
	}
	/**
	 * 设置输入框用户输入的格式<br />
	 * 只能输入：0,1,2,3,4,5,6,7,8,9和点
	 * 
	 */
	public void setKeyListenerDigits() {
		// DigitsKeyListener(false, true) allows digits and one decimal point, but no sign.
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).setKeyListener(new DigitsKeyListener(false, true));
		}
	}

	public void setKeyListenerPhone() {
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).setKeyListener(new NumberKeyListener() {

				@Override
				protected char[] getAcceptedChars() {
					// Digits only; the phone input type below selects a dial-pad keyboard.
					return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
				}

				@Override
				public int getInputType() {

					return InputType.TYPE_CLASS_PHONE;
				}
			});
		}
	}

	public void setKeyListenerId() {
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).setKeyListener(new NumberKeyListener() {

				@Override
				protected char[] getAcceptedChars() {
					// Digits plus X or x; a text input type is used so the keyboard can type the
					// letter.
					return new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X', 'x' };
				}

				@Override
				public int getInputType() {
					return InputType.TYPE_CLASS_TEXT;
				}
			});
		}
	}

	/**
	 * 去除输入框的格式<br />
	 * 
	 */
	public void removeKeyListener() {
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).removeKeyListener();
		}
	}

	/**
	 * 设置输入的类型
	 * 
	 * @param type
	 *            输入的类型<br />
	 *            {@link android.text.InputType InputType.TYPE_NULL:值为0,不区分输入类型}<br />
	 *            {@link android.text.InputType InputType.TYPE_CLASS_TEXT:文本类型}<br />
	 *            {@link android.text.InputType InputType.TYPE_TEXT_VARIATION_PASSWORD:密码文本类型}<br />
	 *            {@link android.text.InputType InputType.TYPE_CLASS_NUMBER:数值类型}<br />
	 *            {@link android.text.InputType InputType.TYPE_CLASS_PHONE:电话号码类型}<br />
	 *            {@link android.text.InputType InputType.TYPE_CLASS_DATETIME:日期类型}
	 * 
	 * 
	 * 
	 */
	public void setInputType(int type) {
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).setInputType(type);
		}
	}

	/**
	 * 设置原始输入类型
	 * 
	 * @param type
	 */
	public void setRawInputType(int type) {

		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).setRawInputType(type);
		}
	}

	/**
	 * 设置编辑框的长度
	 * 
	 * @param length
	 *            编辑框的长度,编辑数（长度）
	 * 
	 * 
	 */
	public void setMaxLength(int length) {
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).setMaxLength(length);
		}
	}

	/**
	 * 去除编辑框的长度限制
	 * 
	 */
	public void removeMaxLength() {
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).removeMaxLength();
		}
	}

	/**
	 * 获取文本的对象
	 * 
	 */
	public TextView getTextView() {
		// Only TextView and DatePicker types qualify, and both are cast to ActionTextView; other
		// types get null.
		return ((mViewType != ActionViewType.TextView) && (mViewType != ActionViewType.DatePicker)) ? null : ((ActionTextView) this).getTextView();
	}

	/** 获取值 */
	public Object getData() {
		return mObject;
	}

	/** 设置数据 */
	public void setData(Object obj) {
		mObject = obj;
	}

	public void setValue(String value) {
		// The raw string is stored first, so types without their own branch below, such as
		// ImageView or Location, only update the data.
		setData(value);
		// CheckBox values go through Boolean.parseBoolean, so only "true" in any letter case
		// checks the box.
		if (ActionViewType.TextView == mViewType) {
			((ActionTextView) this).setText(value);
		} else if (ActionViewType.CheckBox == mViewType) {
			((ActionCheckBoxView) this).setChecked(Boolean.parseBoolean(value));
		} else if (ActionViewType.DatePicker == mViewType) {
			((ActionDatePickerView) this).setText(value);
		} else if (ActionViewType.EditText == mViewType) {
			((ActionEditTextView) this).setText(value);
		} else if (ActionViewType.ImageView == mViewType) {
		} else if (ActionViewType.SelectionView == mViewType) {
			// For a selection, value is matched against the id of each FieldSelectionItem and the
			// matching name is shown; for example, an item with id "2" and name "Red" plus value
			// "2" displays Red and keeps "2" in mObject.
			ActionSelectionView view = (ActionSelectionView)this;
			List<Object> objects = view.getItems();
			Object obj=null;
			if(objects != null && objects.size()>0){
				obj = objects.get(0);
				FieldSelectionItem t = new FieldSelectionItem();
				// Only the first item's type is tested, so the list is treated as all
				// FieldSelectionItem or none; when nothing matches, the shown text is unchanged
				// while mObject still holds value from setData.
				if( obj instanceof FieldSelectionItem ){
					for( int i = 0; i < objects.size(); i++ ){
						t = (FieldSelectionItem)objects.get(i);
						// value must not be null here, since equals is called on it.
						if(value.equals(t.id)){
							 view.setText(t.name);
							 mObject = value;
							 return;
						}
					}
				}
			}
		} else if (ActionViewType.Toggle == mViewType) {
			// Example: "3" turns the toggle on, while "0" or "-1" turn it off; text that is not an
			// integer prints a stack trace and counts as 0.
			int flag = 0;// 大于0为开启，其他为关闭
			try {
				flag = Integer.parseInt(value);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The data becomes the parsed Integer, replacing the string stored above.
			setData(flag);
			((ActionToggleView) this).setChecked(flag > 0);
		}

	}

	public Object getValue() {
		if (ActionViewType.TextView == mViewType) {
			return ((ActionTextView) this).getText();
		} else if (ActionViewType.CheckBox == mViewType) {
			return ((ActionCheckBoxView) this).isChecked();
		} else if (ActionViewType.DatePicker == mViewType) {
			return ((ActionDatePickerView) this).getText();
		} else if (ActionViewType.EditText == mViewType) {
			return ((ActionEditTextView) this).getText();
		} else if (ActionViewType.ImageView == mViewType) {
			return ((ActionImageView) this).getImageView();
		} else if (ActionViewType.SelectionView == mViewType) {
			// A selection returns the stored id as a string, or "" when nothing is stored, not the
			// displayed name.
			String value = "";
			if ( mObject != null){
				value = "" + mObject;
			}
			
			return value;
		} else if (ActionViewType.Toggle == mViewType) {
			// A Toggle returns 1 or 0, which is the numeric form setValue accepts.
			return ((ActionToggleView) this).isChecked() ? 1 : 0;
		} else if (ActionViewType.Location == mViewType) {
			return ((ActionLocationView) this).getmAddress();
		}
		// Custom, Multiselection and an unset type all yield null.
		return null;
	}

	/**
	 * 设置提示文本
	 * 
	 */
	public void setHint(CharSequence hint) {
	}

	public void setHint(int resid) {
	}

	public void setImageBitmap(Bitmap bm) {
		if (ActionViewType.ImageView == mViewType) {
			((ActionImageView) this).setImageBitmap(bm);
		}
	}

	public void setImageResource(int resId) {
		if (ActionViewType.ImageView == mViewType) {
			((ActionImageView) this).setImageResource(resId);
		}
	}

	public ImageView getImageView() {
		return ((ActionViewType.ImageView != mViewType)) ? null : ((ActionImageView) this).getImageView();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	public boolean isEnabled() {
		return super.isEnabled();
	}

	@Override
	public void setGravity(int gravity) {
		super.setGravity(gravity);
	}

	public void setRequired(boolean required) {
		if (required) {
			// The required icon is loaded once and cached; its bounds are set by hand because
			// setCompoundDrawables draws each drawable with its own bounds.
			if (mKeyTextDrawable == null) {
				mKeyTextDrawable = this.getContext().getResources().getDrawable(R.drawable.geo_ic_required);
				int w = mKeyTextDrawable.getIntrinsicWidth();
				int h = mKeyTextDrawable.getIntrinsicHeight();
				mKeyTextDrawable.setBounds(0, 0, w, h);
			}
			mTxtView.setCompoundDrawables(mKeyTextDrawable, null, null, null);
		} else {
			// Turning it off removes all compound drawables but keeps the cache, so a later true
			// restores the same icon, including a custom one from setKeyImageDrawable.
			mTxtView.setCompoundDrawables(null, null, null, null);
		}
	}

	public boolean isRequired() {
		boolean result = false;
		// It needs both a cached icon and a drawable in the left slot, so any custom key image
		// also counts as required, and that keeps setKeyText from hiding an empty key.
		if (mKeyTextDrawable != null) {
			Drawable[] drawables = mTxtView.getCompoundDrawables();
			if (drawables != null && drawables.length >= 4 && drawables[0] != null) {
				result = true;
			}
		}
		return result;
	}

	public void setKeyImageBitmap(Bitmap bm) {
		BitmapDrawable drawable = new BitmapDrawable(bm);
		setKeyImageDrawable(drawable);
	}

	public void setKeyImageResource(int resId) {
		Drawable drawable = this.getContext().getResources().getDrawable(resId);
		setKeyImageDrawable(drawable);
	}

	public void setKeyImageDrawable(Drawable drawable) {
		// Null removes the left icon; otherwise the drawable replaces the cache, so a later
		// setRequired(true) shows it instead of the required icon.
		if (drawable == null) {
			setRequired(false);
		} else {
			mKeyTextDrawable = drawable;
			int w = mKeyTextDrawable.getIntrinsicWidth();
			int h = mKeyTextDrawable.getIntrinsicHeight();
			mKeyTextDrawable.setBounds(0, 0, w, h);
			mTxtView.setCompoundDrawables(mKeyTextDrawable, null, null, null);
		}
	}

	public void setKeyImageDrawableDefault() {
		// Dropping the cache makes setRequired reload the standard required icon.
		mKeyTextDrawable = null;
		setRequired(true);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);

		// A parent ActionView is told to repopulate so its layout reflects the new visibility.
		ViewParent vp = getParent();

		if (vp != null && vp instanceof ActionView) {
			((ActionView) vp).populate();
		}
	}

	// 设置背景色
	@Override
	public void setBackgroundColor(int color) {
		// Background calls go to the inner container rather than to this view.
		mContainer.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		mContainer.setBackgroundDrawable(background);
	}

	@Override
	public void setBackgroundResource(int resid) {
		mContainer.setBackgroundResource(resid);
	}

	/** 设置下拉数据 */
	public void setItems(List items) {
		// Both SelectionView and Multiselection are accepted here, but getItems below returns null
		// for Multiselection.
		if ((mViewType == ActionViewType.SelectionView) || (mViewType == ActionViewType.Multiselection)) {
			((ActionSelectionView) this).setItems(items);
		}
	}

	/** 设置日期值 */
	public void setCalendar(Calendar calendar) {
		if (mViewType == ActionViewType.DatePicker) {
			((ActionDatePickerView) this).setCalendar(calendar);
		}
	}

	/** 设置index下标值 */
	public void setSelectedIndex(int index) {
		if (mViewType == ActionViewType.SelectionView) {
			List<Object> items = getItems();
			// A missing list or an out-of-range index becomes -1 with empty text; with 3 items,
			// index 3 becomes -1. Otherwise the shown text is String.valueOf(item).
			if ((index >= 0) && (items != null) && (index < items.size())) {
				this.setText(String.valueOf(items.get(index)));
			} else {
				index = -1;
				this.setText("");
			}
			((ActionSelectionView) this).setSelectedIndex(index);
		}
	}
	/**
	 * Follows the same steps as setSelectedIndex.
	 */
	public void setSelectedIndex_son(int index) {
		if (mViewType == ActionViewType.SelectionView) {
			List<Object> items = getItems();
			if ((index >= 0) && (items != null) && (index < items.size())) {
				this.setText(String.valueOf(items.get(index)));
			} else {
				index = -1;
				this.setText("");
				
			}
			((ActionSelectionView) this).setSelectedIndex(index);
		}
	}
	/** 获取index下标值 */
	public int getSelectedIndex() {
		// Returns -1 for types other than SelectionView, the same value as no selection.
		return (mViewType == ActionViewType.SelectionView) ? ((ActionSelectionView) this).getSelectedIndex() : -1;
	}

	/** 获取items */
	public List<Object> getItems() {
		return (mViewType == ActionViewType.SelectionView) ? ((ActionSelectionView) this).getItems() : null;
	}

	/** 获取日期值 */
	public Calendar getCalendar() {
		return (mViewType == ActionViewType.DatePicker) ? ((ActionDatePickerView) this).getCalendar() : null;
	}

	public boolean isChecked() {
		// False for types that have no checked state.
		return (mViewType == ActionViewType.CheckBox) ? (((ActionCheckBoxView) this).isChecked())
				: ((mViewType == ActionViewType.Toggle) ? ((ActionToggleView) this).isChecked() : false);
	}

	public CheckBox getCheckBox() {
		return (mViewType == ActionViewType.CheckBox) ? ((ActionCheckBoxView) this).getCheckBox() : null;
	}

	public void setChecked(boolean checked) {

		if (mViewType == ActionViewType.CheckBox) {
			((ActionCheckBoxView) this).setChecked(checked);
		} else if (mViewType == ActionViewType.Toggle) {
			((ActionToggleView) this).setChecked(checked);
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Clicks are taken from the container, so the listener receives the container view, not
		// this item.
		mContainer.setOnClickListener(listener);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener) {
		mContainer.setOnLongClickListener(listener);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		// For an EditText the listener goes to the inner field, since that is the view that takes
		// focus.
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).getEditText().setOnFocusChangeListener(listener);
		} else {
			super.setOnFocusChangeListener(listener);
		}
	}

	public void setOnTextChangedListener(TextWatcher listener) {
		// addTextChangedListener adds rather than replaces, so each call attaches one more
		// watcher.
		if (mViewType == ActionViewType.EditText) {
			((ActionEditTextView) this).getEditText().addTextChangedListener(listener);
		}
	}

	/** 设置选中事件 */
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		// The listener is stored only for SelectionView; other types drop it.
		if (mViewType == ActionViewType.SelectionView) {
			mOnItemSelectedListener = listener;
		}
	}

	public OnItemSelectedListener getOnItemSelectedListener() {
		return mOnItemSelectedListener;
	}

	/** 设置是否选中事件 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		if (mViewType == ActionViewType.CheckBox) {
			// CheckBox listeners are only stored here, while Toggle listeners attach straight to
			// the button, so getOnCheckedChangeListener does not return a Toggle's listener.
			mOnCheckedChangeListener = listener;
		} else if (mViewType == ActionViewType.Toggle) {
			((ActionToggleView) this).getToggleButton().setOnCheckedChangeListener(listener);
		}
	}

	public OnCheckedChangeListener getOnCheckedChangeListener() {
		return mOnCheckedChangeListener;
	}

	/** 设置值变化事件 */
	public void setOnItemDataChangedListener(ActionView.OnItemDataChangedListener listener) {
		mOnItemDataChangedListener = listener;
	}
}
