/*
 * Builds the rows of an ActionView from a FieldSchema. loadSchema clears the view and hands each
 * FieldDefinition, in schema order, to addActionViewItem, which picks a builder by fieldType. The
 * text, edit and selection builders turn the definition's default value into display text and call
 * the matching ActionView factory, while the check box and date builders pass the whole definition
 * on. addEditText also maps the definition's input filter, input type and maximum length onto the
 * new item. isIntentCallable is a separate helper that reports whether any activity can handle an
 * intent.
 */
package com.pellatec.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.View;

import com.pellatec.widget.field.FieldDefinition;
import com.pellatec.widget.field.FieldInputType;
import com.pellatec.widget.field.FieldSchema;
import com.pellatec.widget.field.FieldSelectionItem;
import com.pellatec.widget.field.FieldType;

import java.util.List;

public class ActionViewUtil {
	
	 /**
	  * Asks the package manager for activities that match the intent under the default category,
	  * and returns true when that list holds at least one.
	  */
	 public static boolean isIntentCallable(Context context,  Intent intent){  
	     PackageManager packageManager = context.getPackageManager();  
	     List<ResolveInfo> list = packageManager.queryIntentActivities(intent,  
	             PackageManager.MATCH_DEFAULT_ONLY);  
	     return list.size() > 0;  
	 }  

	/**
	 * A null view yields null, and a null schema leaves the view and its existing rows untouched.
	 * Only a non-null schema clears the view first, so reloading replaces the rows rather than
	 * appending to them.
	 */
	public static ActionView loadSchema(ActionView view, FieldSchema schema) {
		if (view == null)
			return null;
		if (schema == null)
			return view;

		view.removeAllViews();

		List<FieldDefinition> list = schema.getFields();
		int count = list.size();
		for (int i = 0; i < count; i++) {
			FieldDefinition def = list.get(i);
			addActionViewItem(view, def);
		}

		return view;
	}

	/**
	 * Returns null for a type not listed here.
	 */
	public static ActionViewItem addActionViewItem(ActionView view,
			FieldDefinition fieldDefinition) {
		// Stays null when fieldType matches none of the five branches.
		ActionViewItem item = null;
		if (fieldDefinition.fieldType == FieldType.Text) {
			item = addTextView(view, fieldDefinition);
		} else if (fieldDefinition.fieldType == FieldType.EditText) {
			item = addEditText(view, fieldDefinition);
		} else if (fieldDefinition.fieldType == FieldType.Selection) {
			item = addSelectionView(view, fieldDefinition);
		} else if (fieldDefinition.fieldType == FieldType.CheckBox) {
			item = addCheckBox(view, fieldDefinition);
		} else if (fieldDefinition.fieldType == FieldType.DateTime) {
			item = addDateTime(view, fieldDefinition);
		}
		return item;
	}

	public static ActionViewItem addDateTime(ActionView view,
			FieldDefinition fieldDefinition) {
		// The whole definition goes to the view, so this method reads none of its fields itself.
		return view.addActionViewItem(fieldDefinition);
	}

	public static ActionViewItem addCheckBox(ActionView view,
			FieldDefinition fieldDefinition) {
		return view.addActionViewItem(fieldDefinition);
	}

	public static ActionViewItem addSelectionView(ActionView view,
			FieldDefinition fieldDefinition) {
		// The default is compared as a string: an Integer default 3 becomes "3" and matches only
		// an item whose id equals "3".
		String txtValue = "";
		if (fieldDefinition.defaultValue != null) {
			txtValue = String.valueOf(fieldDefinition.defaultValue);
		}
		String txt = "";
		if (fieldDefinition.selectionItems != null
				&& fieldDefinition.selectionItems.size() > 0) {
			int count = fieldDefinition.selectionItems.size();
			// Only the first element's type is checked. When it is a FieldSelectionItem every item
			// is scanned, and the first whose id equals the default supplies the name shown; if
			// none matches, txt stays empty.
			Object obj = fieldDefinition.selectionItems.get(0);

			// find the display name of the item matching the default value
			if (obj instanceof FieldSelectionItem) {
				for (int i = 0; i < count; i++) {
					FieldSelectionItem item = fieldDefinition.selectionItems.get(i);
					if (txtValue.equals(item.id))
					{	
						txt = String.valueOf(item.name);
						break;
					}
				}
			}	
		}

		// The key, keyValue and full item list go to the view, while txt is only the displayed
		// name, not the selected id.
		ActionViewItem item = view.addActionSelectionView(fieldDefinition.key,
				fieldDefinition.keyValue, txt, fieldDefinition.hint,
				fieldDefinition.selectionItems);

		return item;
	}

	public static ActionViewItem addTextView(ActionView view,
			FieldDefinition fieldDefinition) {
		String txt = fieldDefinition.defaultValue == null ? ""
				: String.valueOf(fieldDefinition.defaultValue);
		ActionViewItem item = view.addActionTextView(fieldDefinition.key,
				fieldDefinition.keyValue, txt, fieldDefinition.hint);
		// A false visible hides the row with GONE, so it takes no space in the layout; required
		// only ever switches the flag on, never off.
		if (fieldDefinition.visible == false)
			item.setVisibility(View.GONE);
		if (fieldDefinition.required == true)
			item.setRequired(true);
		return item;
	}

	public static ActionViewItem addEditText(ActionView view,
			final FieldDefinition fieldDefinition) {
		String txtValue = fieldDefinition.defaultValue == null ? ""
				: String.valueOf(fieldDefinition.defaultValue);
		ActionViewItem item = view.addActionEditText(fieldDefinition.key,
				fieldDefinition.keyValue, txtValue, fieldDefinition.hint);

		if (fieldDefinition.visible == false)
			item.setVisibility(View.GONE);
		if (fieldDefinition.required == true)
			item.setRequired(true);

		// without an explicit filter the input type decides the key listener
		if (TextUtils.isEmpty(fieldDefinition.inputFilter)) {
			// Any inputType other than these four keeps the edit text's existing key listener.
			if (fieldDefinition.inputType == FieldInputType.IdentityId) {
				item.setKeyListenerId();
			} else if (fieldDefinition.inputType == FieldInputType.Phone) {
				item.setKeyListenerPhone();
			} else if (fieldDefinition.inputType == FieldInputType.Number) {
				item.setKeyListenerDigits();
			} else if (fieldDefinition.inputType == FieldInputType.Password) {
				// Password is applied as an input type on the inner EditText rather than as a key
				// listener, which masks the typed characters.
				item.getEditText().setInputType(
						InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		} else {
			// A non-empty inputFilter overrides inputType, and only its characters can be typed.
			// For example, "0123456789X" allows digits and X.
			KeyListener inputListener = new NumberKeyListener() {
				@Override
				public int getInputType() {
					// Reports plain text so the keyboard offers letters, while getAcceptedChars
					// still drops any character outside the filter.
					return InputType.TYPE_CLASS_TEXT;
				}

				@Override
				protected char[] getAcceptedChars() {
					// Reads inputFilter on each call through the captured final definition, so the
					// accepted set always follows that field.
					return fieldDefinition.inputFilter.toCharArray();
				}
			};
			item.setKeyListener(inputListener);
		}

		// Zero or a negative maxLength leaves the length unlimited.
		if (fieldDefinition.maxLength > 0) {
			item.setMaxLength(fieldDefinition.maxLength);
		}

		return item;
	}
}
