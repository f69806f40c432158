/*
 * A single-choice dropdown over any list of objects, shown in a dialog by each item's string form.
 * Picking an item sets the text and the selected index, and for a FieldSelectionItem also sets its
 * id as data. It then calls the item-selected listener and the data-changed listener.
 * setSelectedIndex sets the text and index without calling either listener.
 */
package com.pellatec.widget.actionview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.pellatec.widget.ActionView;
import com.pellatec.widget.field.FieldSelectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框</br>
 *
 */
public class ActionSelectionView extends ActionTextView {
	
	/**
	 * -1 means no selection.
	 */
	int mSelected = -1;
	/**
	 * A raw list, so any object can be an option; setItems stores the caller's list itself.
	 */
	List mObjects = new ArrayList();
		
	public ActionSelectionView(Context context) {
		super(context);
		mViewType = ActionView.ActionViewType.SelectionView;
		initListner(context);
	}

	private void initListner(Context context) {
		final ActionSelectionView selectionView = this;
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				final List<Object> items = selectionView.getItems();
				if (items != null && selectionView.isEnabled()) {
					int size = items.size();
					String[] itemsStrings = new String[size];
					for (int i = 0; i < size; i++) {
						itemsStrings[i] = items.get(i).toString();
					}
					new AlertDialog.Builder(v.getContext())
						.setItems(itemsStrings, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The list is read again at click time, so the index maps into
								// whatever list is set at that moment.
								Object obj = selectionView.getItems().get(which);
								selectionView.setText(String.valueOf(obj));
								mSelected = which;
								String value;
								// Only a FieldSelectionItem updates the data; for any other object
								// the data is left as it was, and its string form is what gets
								// reported.
								if (obj instanceof FieldSelectionItem) {
									FieldSelectionItem selectionItem = (FieldSelectionItem)obj;
									selectionView.setData(selectionItem.id);
									value = selectionItem.id;
								} else {
									value = String.valueOf(obj);
								}
								// The text, index and data are all set before the listeners run,
								// so a listener reads the new state.
								if (mOnItemSelectedListener != null) {
									mOnItemSelectedListener.onItemSelected(selectionView, obj, which);
								}
								if (mOnItemDataChangedListener != null) {
									mOnItemDataChangedListener.OnDataChanged(selectionView, value);
								}
							}
						})
					.show();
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
	
	@Override
	public void setSelectedIndex(int index) {
		List<Object> items = getItems();
		// An index out of range, say 5 in a list of 3, clears the text and stores -1. The data is
		// not changed in either branch.
		if (index >= 0 && index < items.size()) {
			setText(String.valueOf(items.get(index)));
		} else {
			index = -1;
			setText("");
		}
		mSelected = index;
	}
	
	@Override
	public int getSelectedIndex() {
		// Checked against the current list: if index 4 was chosen and the list then shrinks to 2,
		// this returns -1.
		return mSelected >= 0 && mSelected < mObjects.size()?mSelected:-1;
	}
	
}
