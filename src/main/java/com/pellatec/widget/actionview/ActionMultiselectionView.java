/*
 * A multi-select field over FieldSelectionItem options: mObjects holds the options and mSelecteds
 * holds the chosen subset. A click opens a dialog of checkboxes that edits a working copy. Only
 * the positive button commits that copy, refreshes the text and reports the new value. The value
 * is the chosen ids joined by commas, and the text is their names joined by semicolons.
 */
package com.pellatec.widget.actionview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.pellatec.widget.ActionView;
import com.pellatec.widget.field.FieldSelectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选框</br>
 */
public class ActionMultiselectionView extends ActionTextView {

	/**
	 * Kept in insertion order, which sets the order of both getValue and the text; contains and
	 * remove here match by FieldSelectionItem.equals.
	 */
	List<FieldSelectionItem> mSelecteds = new ArrayList<FieldSelectionItem>();
	/**
	 * setItems stores the caller's list itself, so the options can change without a call here.
	 */
	List<FieldSelectionItem> mObjects = new ArrayList<FieldSelectionItem>();
	
	public ActionMultiselectionView(Context context) {
		super(context);
		mViewType = ActionView.ActionViewType.Multiselection;
		initListner(context);
	}

	private void initListner(Context context) {
		final ActionMultiselectionView multiselectionView = this;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final List<FieldSelectionItem> selections = mObjects;
				// A null option list or a disabled view opens no dialog.
				if (selections != null && multiselectionView.isEnabled()) {
					int size = selections.size();
					String items[] = new String[size];
					boolean checkeds[] = new boolean[size+1];
					for (int i = 0; i < size; i++) {
						FieldSelectionItem item = selections.get(i);
						items[i] = item.name;
					}
					for (int i = 0; i < size; i++) {
						FieldSelectionItem item = selections.get(i);
						checkeds[i] = mSelecteds.contains(item);
					}
					// A working copy, so closing the dialog without confirming leaves mSelecteds
					// as it was.
					final List<FieldSelectionItem> selecteds = new ArrayList<FieldSelectionItem>();
					selecteds.addAll(mSelecteds);
					AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
					builder.setMultiChoiceItems(items, checkeds, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							// The tapped index is looked up in mObjects at tap time; any index
							// outside its current size is ignored.
							if (which >= 0 && which < mObjects.size()) {
								FieldSelectionItem item = mObjects.get(which);
								if (isChecked) {
									// A newly checked item goes to the end, so the order follows
									// the taps. Starting from [B] and checking A gives [B, A],
									// whose value is "idB,idA".
									if (!selecteds.contains(item)) {
										selecteds.add(item);
									}
								} else {
									selecteds.remove(item);
								}
							}
						}
					});
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The committed copy replaces the selection, and the listener receives
							// the comma-joined id string from getValue.
							mSelecteds.clear();
							mSelecteds.addAll(selecteds);
							updateText();
							if (mOnItemDataChangedListener != null) {
								mOnItemDataChangedListener.OnDataChanged(multiselectionView, getValue());
							}
						}
					});
					// A null listener just closes the dialog, and the working copy is dropped.
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			}
		});
	}

	@Override
	public void setItems(List items) {
		mObjects = items;
	}
	
	@Override
	public List getItems() {
		return mObjects;
	}
	
	/**
	 * Ids are matched against mObjects, so setItems must come before this call. Unknown ids and
	 * empty segments are ignored. A value replaces the selection; an empty value leaves selection
	 * and text unchanged.
	 */
	@Override
	public void setValue(String value) {
		if (!TextUtils.isEmpty(value)) {
			mSelecteds.clear();
			// The selection follows the order of the ids in the value. For example, "3,1,3" yields
			// [item 3, item 1], because the repeated id is skipped.
			String[] selectedIds = value.split(",");
			for (String selectedId : selectedIds) {
				if (!TextUtils.isEmpty(selectedId)) {
					for (FieldSelectionItem item : mObjects) {
						if (selectedId.equals(item.id)) {
							if (!mSelecteds.contains(item)) {
								mSelecteds.add(item);
							}
						}
					}
				}
			}
			updateText();
		}
	}

	/**
	 * Ids "a" and "b" give "a,b", with no trailing comma; an empty selection gives "".
	 */
	@Override
	public Object getValue() {
		StringBuilder sb = new StringBuilder();
		int n = mSelecteds.size();
		FieldSelectionItem item;
		for (int i = 0; i < n; i++) {
			item = mSelecteds.get(i);
			sb.append(item.id);
			if (i != n - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}
	
	/**
	 * An empty selection writes "" straight to the TextView, which clears the text.
	 */
	private void updateText() {
		if (mSelecteds.size() == 0) {
			mTxtView.setText("");
		} else {
			StringBuilder sb = new StringBuilder();
			int n = mSelecteds.size();
			FieldSelectionItem item;
			for (int i = 0; i < n; i++) {
				item = mSelecteds.get(i);
				sb.append(item.name);
				if (i != n - 1) {
					sb.append(";");
				}
			}
			mTxtView.setText(sb.toString());
		}
	}
	
}
