/*
 * A vertical form container that builds one row per field definition, keeps each row in a map
 * keyed by its tag, and reads and writes form values through those rows. load creates rows through
 * addActionViewItem and groups fields that depend on another field's value. Those dependent rows
 * start hidden, and they are shown, or hidden and cleared, when the controlling row reports a
 * change or when checkDependency runs after bind. Each row added outside a
 * beginTransaction/endTransaction pair triggers populate, which gives the visible rows top,
 * middle, bottom or single backgrounds. verifyInput checks length, required state and a JavaScript
 * verify function for each visible field, and handleActivityResult passes picker results to the
 * row marked as active.
 */
package com.pellatec.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pellatec.R;
import com.pellatec.utils.ActivityRequestCode;
import com.pellatec.widget.actionview.ActionCheckBoxView;
import com.pellatec.widget.actionview.ActionCustomView;
import com.pellatec.widget.actionview.ActionDatePickerView;
import com.pellatec.widget.actionview.ActionEditTextView;
import com.pellatec.widget.actionview.ActionImageView;
import com.pellatec.widget.actionview.ActionLocationView;
import com.pellatec.widget.actionview.ActionMediaView;
import com.pellatec.widget.actionview.ActionMultiselectionView;
import com.pellatec.widget.actionview.ActionObjectView;
import com.pellatec.widget.actionview.ActionSelectionView;
import com.pellatec.widget.actionview.ActionTextView;
import com.pellatec.widget.actionview.ActionToggleView;
import com.pellatec.widget.field.FieldDefinition;
import com.pellatec.widget.field.FieldInputType;
import com.pellatec.widget.field.FieldSelectionItem;
import com.pellatec.widget.field.FieldType;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionView extends LinearLayout {

	/**
	 * Reads mItemClickListener when the click happens, not when the row is built, so a listener
	 * set after rows exist still gets events; with no listener set, a click does nothing here.
	 */
	protected class ActionViewItemClickListener implements
			View.OnClickListener {

		ActionViewItem mView;
		String mTag;

		public ActionViewItemClickListener(ActionViewItem view, String tag) {
			this.mView = view;
			this.mTag = tag;
		}

		public void onClick(View v) {
			if (mItemClickListener != null) {
				mItemClickListener.OnItemClick(mView, mTag);
			}
		}
	}

	protected class ActionViewItemLongClickListener implements
			View.OnLongClickListener {
		ActionViewItem mView;
		String mTag;

		public ActionViewItemLongClickListener(ActionViewItem view, String tag) {
			this.mView = view;
			this.mTag = tag;
		}

		/**
		 * Forwards the long press with the row and its tag, then returns false, so the long press
		 * is reported as not consumed.
		 */
		public boolean onLongClick(View v) {
			if (mItemLongClickListener != null) {
				mItemLongClickListener.OnItemLongClick(mView, mTag);
			}
			return false;
		}
	}

	public class ActionViewItemMeta {
		public boolean enabled;
		public String hint;
		public Object obj;
		public String tag;
		public String text;
		public ActionViewItem view;
		public ActionViewType viewType;
	}

	/**
	 * add(int, ...) maps every constant except Title to a row class; for Title no row is created
	 * and add returns null.
	 */
	public enum ActionViewType {
		TextView, EditText, CheckBox, SelectionView, Multiselection, DatePicker, Title, Custom, ImageView, Toggle, Location, Media, Object
	}

	public interface OnDataChangeReciever {
		/**
		 * 当从选择界面接收到数据的时候
		 * 
		 * @param intent
		 * @param requestCode
		 */
		abstract void onDataRecieved(Intent intent, int requestCode);
	}

	public interface OnItemClickListener {
		public void OnItemClick(ActionViewItem view, String tag);
	}

	/**
	 * load registers one of these on each row that other fields depend on, forwarding the new
	 * value to updateActionViewItemDependancy.
	 */
	public interface OnItemDataChangedListener {
		public void OnDataChanged(ActionViewItem view, Object value);
	}

	public interface OnItemLongClickListener {
		public void OnItemLongClick(ActionViewItem view, String tag);
	}

	public interface OnItemSelectedListener {
		public void onItemSelected(View itemView, Object item, int position);
	}
	public static final String ACTION_MAP = "com.intent.action.geostar.MAP";
	public static final String ACTION_MEDIA = "com.intent.action.geostar.MEDIA";
	public static final String ACTION_OBJECT = "com.intent.action.geostar.OBJECT";
	/**
	 * Extra keys read back from picker results in handleActivityResult: media lists, coordinates
	 * with address, and the object form's data string.
	 */
	public static final String EXTRA_ADDRESS = "address";
	public static final String EXTRA_AUDIOS = "audios";

	public static final String EXTRA_DATA = "data";

	public static final String EXTRA_FORM_NAME = "formName";

	public static final String EXTRA_FORM_TITLE = "formTitle";

	public static final String EXTRA_IMAGES = "images";

	public static final String EXTRA_LATITUDE = "latitude";

	public static final String EXTRA_LONGITUDE = "longitude";

	public static final String EXTRA_VIDEOS = "videos";

	/**
	 * 当前激活的Item
	 */
	private ActionViewItem mActiveActionViewItem;

	/**
	 * 子项的依赖关系
	 */
	private HashMap<String, List<FieldDefinition>> mDependancies;

	/**
	 * 各个Item的索引
	 */
	private HashMap<String, ActionViewItem> mItems;

	/**
	 * 当前Item的选择监听器
	 */
	protected OnItemClickListener mItemClickListener;
	/**
	 * 当前Item的长按监听器
	 */

	protected OnItemLongClickListener mItemLongClickListener;

	/**
	 * 是否使用了事务
	 */
	private boolean mTransaction;

	/**
	 * Both constructors create the maps before any row can be added, and mTransaction starts
	 * false, so each add restyles the rows at once.
	 */
	public ActionView(Context context) {
		super(context);
		mItems = new HashMap<String, ActionViewItem>();

		mDependancies = new HashMap<String, List<FieldDefinition>>();
		mTransaction = false;

		initCompnments(context);
	}

	public ActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new HashMap<String, ActionViewItem>();
		mDependancies = new HashMap<String, List<FieldDefinition>>();
		mTransaction = false;
		initCompnments(context);
	}

	/**
	 * 加载组件
	 * 
	 * @param context
	 */
	public void initCompnments(Context context) {
		// Rows stack top to bottom in child order, which populate relies on when it picks top and
		// bottom backgrounds.
		setOrientation(VERTICAL);
	}

	/**
	 * 加载表单数据
	 * 
	 * @param fields
	 */
	public void load(List<FieldDefinition> fields) {
		// Only the dependency map is reset; existing rows stay in mItems, and add returns the
		// stored row for a repeated key, so loading the same key twice reuses its row instead of
		// adding a second one.
		mDependancies.clear();
		for (FieldDefinition field : fields) {
			ActionViewItem item = addActionViewItem(field);
			// A field naming a dependency starts hidden and is grouped under the controlling key,
			// e.g. fields B and C that both depend on "A" give {"A": [B, C]}.
			if (!TextUtils.isEmpty(field.dependency)) {
				item.setVisibility(View.GONE);

				List<FieldDefinition> dependancyFields;

				if (mDependancies.containsKey(field.dependency)) {
					dependancyFields = mDependancies.get(field.dependency);
				} else {
					dependancyFields = new ArrayList<FieldDefinition>();
					mDependancies.put(field.dependency, dependancyFields);
				}

				dependancyFields.add(field);
			}
		}

		// Listeners are attached only after every row exists, because a controlling field may come
		// later in the list than its dependents. A key with no row is skipped.
		Set<String> keys = mDependancies.keySet();
		for (String key : keys) {
			ActionViewItem item = getItemView(key);
			if (item != null) {
				item.setOnItemDataChangedListener(new OnItemDataChangedListener() {

					public void OnDataChanged(ActionViewItem view, Object value) {
						updateActionViewItemDependancy(view, value);
					}
				});
			}
		}
	}

	/**
	 * 根据Action的变化，跟新其它Item的状态
	 * 
	 * @param view
	 * @param obj
	 */
	private void updateActionViewItemDependancy(ActionViewItem view, Object obj) {
		// Looks up the dependents of the row that changed by its tag; a row nothing depends on has
		// no list and nothing happens.
		String tag = view.getActionTag();
		List<FieldDefinition> fields = mDependancies.get(tag);

		if (fields != null) {
			for (FieldDefinition field : fields) {
				ActionViewItem dependancyItem = getItemView(field.key);
				if (dependancyItem != null) {
					// A null value becomes "". The value matches if it equals the whole
					// dependencyValue or, when that splits into more than one part on ',' or ';',
					// any single part. Example: "1;3" becomes ["1","3"], so value "3" shows the
					// row and value "2" hides it.
					String value = (obj == null) ? "" : String.valueOf(obj);
					String split = String.valueOf(field.dependencyValue)
							.replace(';', ',');

					String[] dependencyValues = split.split(",");

					boolean dependencyFilled = false;
					if (value.equals(field.dependencyValue)) {
						dependencyFilled = true;
					} else if (dependencyValues.length > 1) {
						for (String v : dependencyValues) {
							if (value.equals(v)) {
								dependencyFilled = true;
								break;
							}
						}
					}

					if (dependencyFilled) {
						dependancyItem.setVisibility(View.VISIBLE);
					} else {
						dependancyItem.setVisibility(View.GONE);
						// Clearing a dependent as it is hidden keeps it from holding a value
						// entered while it was shown.
						dependancyItem.setValue("");
					}
				}
			}
		}
	}

	/**
	 * 根据字段的定义，创建子项
	 * 
	 * @param field
	 */
	protected ActionViewItem addActionViewItem(FieldDefinition field) {
		// Returns null for a null field or for a fieldType not handled below; callers such as load
		// then call methods on the result.
		ActionViewItem item = null;
		if (field != null) {
			if (field.fieldType == FieldType.EditText) {

				// For edit text the default is passed as the row's initial text, and a null
				// default becomes "". The other types apply their default afterwards through
				// setValue.
				item = addActionEditText(
						field.key,
						field.keyValue,
						field.defaultValue == null ? "" : String
								.valueOf(field.defaultValue), field.hint);

				// 设置输入框过滤
				if (!TextUtils.isEmpty(field.inputFilter)) {
					// A custom inputFilter takes precedence over inputType, so at most one key
					// listener is set per row.
					item.setKeyListenerCustom(field.inputFilter);
				} else if (field.inputType == FieldInputType.IdentityId) {
					item.setKeyListenerId();
				} else if (field.inputType == FieldInputType.Number) {
					item.setKeyListenerDigits();
				} else if (field.inputType == FieldInputType.Phone) {
					item.setKeyListenerPhone();
				}

				// A maxLength of zero or less leaves the length unlimited.
				if (field.maxLength > 0) {
					item.setMaxLength(field.maxLength);
				}
			} else if (field.fieldType == FieldType.Selection) {
				item = addActionSelectionView(field.key, field.keyValue, null,
						field.hint, field.selectionItems);
				if (field.defaultValue != null) {
					item.setValue(String.valueOf(field.defaultValue));
				}
			} else if (field.fieldType == FieldType.Multiselection) {
				item = addActionMultiselectionView(field.key, field.keyValue,
						null, field.hint, field.selectionItems);
				if (field.defaultValue != null) {
					item.setValue(String.valueOf(field.defaultValue));
				}
			} else if (field.fieldType == FieldType.Text) {
				item = addActionTextView(field.key, field.keyValue, null,
						field.hint);
				if (field.defaultValue != null) {
					item.setValue(String.valueOf(field.defaultValue));
				}
			} else if (field.fieldType == FieldType.DateTime) {
				item = add(field.key, ActionViewType.DatePicker, null,
						field.keyValue, null, field.hint);
				if (field.defaultValue != null) {
					item.setValue(String.valueOf(field.defaultValue));
				}
			} else if (field.fieldType == FieldType.CheckBox) {
				// The default is parsed as an int, and only a positive number checks the box: "1"
				// checks it, while "0", "-1" or an unparsable "true" all leave it unchecked.
				int v = 0;
				if (field.defaultValue != null) {
					try {
						v = Integer.parseInt(String.valueOf(field.defaultValue));
					} catch (Exception e) {

					}
				}
				item = addActionCheckBoxView(field.key, field.keyValue,
						v > 0);
			} else if (field.fieldType == FieldType.Toggle) {
				// Same parsing rule as the check box: only a positive integer default turns the
				// toggle on.
				int v = 0;
				if (field.defaultValue != null) {
					try {
						v = Integer.parseInt(String.valueOf(field.defaultValue));
					} catch (Exception e) {

					}
				}
				item = addActionToggleView(field.key, field.keyValue,
						v > 0);
			} else if (field.fieldType == FieldType.Location) {
				// The location default is passed as the row's data object, not its text, which
				// stays "".
				String value = field.defaultValue == null ? "" : String
						.valueOf(field.defaultValue);

				item = addActionLocationView(field.key, field.keyValue, "",
						field.hint, value);
			} else if (field.fieldType == FieldType.Media) {
				String value = field.defaultValue == null ? "" : String
						.valueOf(field.defaultValue);

				item = addActionMediaView(field.key, field.keyValue, "",
						field.hint, value);
			} else if (field.fieldType == FieldType.Object) {
				String s = field.defaultValue == null ? "" : String
						.valueOf(field.defaultValue);
				
				// Object rows also get the form name, which addActionObjectView stores together
				// with the label used as the form title.
				item = addActionObjectView(field.key, field.keyValue, "",
						field.hint, s, field.formName);
			}

			// Applies to every row created above. The definition is attached, the row is hidden
			// when the field is not visible, and the required flag is only ever turned on here,
			// never off.
			if (item != null) {
				item.setFieldDefinition(field);
				if (!field.visible) {
					item.setVisibility(ActionViewItem.GONE);
				}

				if (field.required) {
					item.setRequired(true);
				}
			}
		}

		return item;
	}

	/**
	 * 以值绑定控件
	 * 
	 * @param data
	 */
	public void bind(ContentValues data) {
		// Same as the two-argument form with no definitions; values are matched to rows by key
		// alone.
		bind(data, null);
	}

	/**
	 * 使用值绑定控件
	 * 
	 * @param data
	 * @param filedDefinitions
	 */
	@SuppressLint("NewApi")
	public void bind(ContentValues data, List<FieldDefinition> filedDefinitions) {

		// Each key with a matching row gets its value as a string. Keys with no row are ignored,
		// and rows with no key in data keep their current value.
		Set<String> keys = data.keySet();

		for (String key : keys) {

			String value = data.getAsString(key);

			ActionViewItem item = getItemView(key);
			if (item != null) {
				item.setValue(value);
			}
		}

		// Dependency visibility is recomputed from the newly bound values of the controlling rows.
		checkDependency();
	}

	/**
	 * 检测管理
	 */
	public void checkDependency() {
		// Applies the same matching rule as updateActionViewItemDependancy, but reads each
		// controlling row's current value. String.valueOf turns a null value into "null".
		Set<String> keys = mDependancies.keySet();
		for (String key : keys) {
			ActionViewItem item = getItemView(key);
			if (item != null) {
				String value = String.valueOf(item.getValue());

				List<FieldDefinition> fields = mDependancies.get(key);

				for (FieldDefinition field : fields) {
					ActionViewItem dependancyItem = getItemView(field.key);
					if (dependancyItem != null) {
						String split = String.valueOf(field.dependencyValue)
								.replace(';', ',');

						String[] dependencyValues = split.split(",");

						boolean dependencyFilled = false;
						if (value.equals(field.dependencyValue)) {
							dependencyFilled = true;
						} else if (dependencyValues.length > 1) {
							for (String v : dependencyValues) {
								if (value.equals(v)) {
									dependencyFilled = true;
									break;
								}
							}
						}

						if (dependencyFilled) {
							dependancyItem.setVisibility(View.VISIBLE);
						} else {
							dependancyItem.setVisibility(View.GONE);
							dependancyItem.setValue("");
						}
					}
				}
			}
		}
	}

	/**
	 * 提取数据
	 * 
	 * @return
	 */
	public ContentValues bind() {
		// One entry for every row in mItems, hidden rows included, keyed by tag with the value
		// turned into a string.
		ContentValues data = new ContentValues();

		List<ActionViewItem> items = getActionViewItems();
		for (ActionViewItem item : items) {

			data.put(String.valueOf(item.getActionTag()),
					String.valueOf(item.getValue()));
		}
		return data;
	}

	/**
	 * Returns the message for the first failing field, or null when all pass. Rows that are
	 * missing or not VISIBLE are skipped. Checks run in this order: minimum length (edit text
	 * only), required, then the script. Example: minLength 6 with value "abc" fails on the first
	 * check.
	 */
	public String verifyInput(List<FieldDefinition> fields) {
		for (FieldDefinition field : fields) {

			ActionViewItem item = getItemView(field.key);
			if (item != null && item.getVisibility() == View.VISIBLE) {
				String value = String.valueOf(item.getValue());

				// 验证最小长度
				if (item.getViewType() == ActionViewType.EditText
						&& field.minLength > 0 && field.minLength > value.length()) {
					return field.keyValue + "最小长度为" + field.minLength;
				}

				// A field must be marked both required and visible in its definition for an empty
				// value to fail.
				if (field.required == true && field.visible == true
						&& TextUtils.isEmpty(value)) {
					return field.keyValue + "为必填";
				}

				String verify = verifyValue(field);
				if (!TextUtils.isEmpty(verify)) {
					return field.keyValue + "未按照要求填写:" + verify;
				}
			}
		}

		return null;
	}

	/**
	 * 验证输入项
	 * 
	 * @param field
	 * @return
	 */
	public String verifyValue(FieldDefinition field) {

		// A missing row sends "" to the script; the script's verify function gets the value as its
		// only argument and returns a non-empty string to report an error.
		ActionViewItem item = getItemView(field.key);

		String value = "";
		if (item != null) {
			value = String.valueOf(item.getValue());
		}

		return runScript(field.verifyScript, "verify",
				new String[] { value });
	}

	/**
	 * Returns "" when the code is empty, when it defines no function with that name, or when the
	 * function returns null or undefined; any other result is turned into its string form. For
	 * example, a verify function that returns null for a valid value gives "", which counts as a
	 * pass.
	 */
	public String runScript(String jsCode, String functionName,
			Object[] functionParams) {

		String ret = "";
		if (jsCode != null && !TextUtils.isEmpty(jsCode)) {
			org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
			try {
				// Level -1 makes Rhino interpret the script instead of compiling it to JVM
				// bytecode, which Android cannot load.
				cx.setOptimizationLevel(-1);
				Scriptable scope = cx.initStandardObjects();
				cx.evaluateString(scope, jsCode, "verifyScript", 1, null);
				Object function = scope.get(functionName, scope);
				if (function instanceof Function) {
					Object result = ((Function) function).call(cx, scope, scope, functionParams);
					if (result != null && !(result instanceof Undefined)) {
						ret = org.mozilla.javascript.Context.toString(result);
					}
				}
			} finally {
				// The context is exited in finally, so the thread's Rhino context is released even
				// when the script throws; the exception still reaches the caller.
				org.mozilla.javascript.Context.exit();
			}
		}

		return ret;
	}

	public ActionViewItem getItemView(String tag) {
		// Returns null for a tag with no row.
		return mItems.containsKey(tag) ? mItems.get(tag) : null;
	}

	/**
	 * 开始事务：这样调用add方法时，不会触发填充的操作
	 */
	public void beginTransaction() {
		// Defers populate until endTransaction; the flag is a plain boolean, so with nested calls
		// the first endTransaction ends the transaction.
		mTransaction = true;
	}

	/**
	 * 结束事务：应该与beginTransaction配对使用
	 */
	public void endTransaction() {
		mTransaction = false;
		populate();
	}

	/**
	 * Appends at the end. For a tag that already exists, the stored row is returned unchanged, and
	 * the type and text arguments are ignored.
	 */
	public ActionViewItem add(String tag, ActionViewType viewType, Object obj,
			String keyText, String text, String hint) {
		ActionViewItem item;
		if (mItems.containsKey(tag)) {
			item = mItems.get(tag);
		} else {
			int index = getChildCount();
			item = add(index, tag, viewType, obj, keyText, text, hint);
		}
		return item;
	}

	// 添加自带的实现
	public ActionViewItem addActionTextView(String tag, String keyText,
			String text, String hint) {
		return add(tag, ActionViewType.TextView, null, keyText, text, hint);
	}

	public ActionViewItem addActionEditText(String tag, String keyText,
			String text, String hint) {
		return add(tag, ActionViewType.EditText, null, keyText, text, hint);
	}

	public ActionViewItem addActionSelectionView(String tag, String keyText,
			String text, String hint, List items) {
		ActionViewItem actionViewItem = add(tag, ActionViewType.SelectionView,
				null, keyText, text, hint);
		actionViewItem.setItems(items);
		return actionViewItem;
	}

	public ActionViewItem addActionMultiselectionView(String tag,
			String keyText, String text, String hint,
			List<FieldSelectionItem> items) {
		ActionViewItem actionViewItem = add(tag, ActionViewType.Multiselection,
				null, keyText, text, hint);
		actionViewItem.setItems(items);
		return actionViewItem;
	}

	/**
	 * 添加图像View
	 * 
	 * @param tag
	 *            标签
	 * @param keyText
	 *            key的文本
	 * @param bmp
	 *            图片
	 * @return
	 */
	public ActionViewItem addActionImageView(String tag, String keyText,
			Bitmap bmp) {
		ActionViewItem actionViewItem = add(tag, ActionViewType.ImageView,
				null, keyText, "", "");
		actionViewItem.setImageBitmap(bmp);
		return actionViewItem;
	}

	public ActionViewItem addActionImageView(String tag, String keyText,
			int resId) {
		ActionViewItem actionViewItem = add(tag, ActionViewType.ImageView,
				null, keyText, "", "");
		actionViewItem.setImageResource(resId);
		return actionViewItem;
	}

	public ActionViewItem addActionCheckBoxView(String tag, String keyText,
			boolean checked) {
		ActionViewItem actionViewItem = add(tag, ActionViewType.CheckBox, null,
				keyText, "", "");
		actionViewItem.setChecked(checked);
		return actionViewItem;
	}

	public ActionViewItem addActionToggleView(String tag, String keyText,
			boolean checked) {
		ActionViewItem actionViewItem = add(tag, ActionViewType.Toggle, null,
				keyText, "", "");
		
		actionViewItem.setChecked(checked);
		// The toggle's data mirrors its checked state as 1 or 0.
		actionViewItem.setData(checked ? 1 : 0);

		return actionViewItem;
	}

	/**
	 * 添加定位去信息界面
	 * 
	 * @param tag
	 * @param keyText
	 * @param text
	 * @param hint
	 * @return
	 */
	public ActionViewItem addActionLocationView(String tag, String keyText,
			String text, String hint, String value) {
		ActionViewItem actionViewItem = add(tag, ActionViewType.Location,
				value, keyText, text, hint);

		return actionViewItem;
	}

	public ActionViewItem addActionMediaView(String tag, String keyText,
			String text, String hint, String value) {
		ActionViewItem actionViewItem = add(tag, ActionViewType.Media, value,
				keyText, text, hint);

		return actionViewItem;
	}

	public ActionObjectView addActionObjectView(String tag, String keyText,
			String text, String hint, String value, String formName) {
		ActionObjectView actionViewItem = (ActionObjectView) add(tag, ActionViewType.Object,
				value, keyText, text, hint);
		// The row's label also becomes the form title passed on to the object row.
		actionViewItem.setFormName(formName);
		actionViewItem.setFormTitle(keyText);
		return actionViewItem;
	}


	public ActionViewItem addActionCustomView(String tag, View view) {
		ActionViewItem actionViewItem = add(tag, ActionViewType.Custom, null,
				"", "", "");
		actionViewItem.setView(view);

		return actionViewItem;
	}

	public ActionViewItem addBefore(String before, String tag,
			ActionViewType viewType, Object obj, String key, String text,
			String hint) {
		ActionViewItem item;

		if (mItems.containsKey(tag)) {
			item = mItems.get(tag);
		} else {
			// Defaults to index 0, the top, when before is empty or unknown. If the before row is
			// not a child, indexOfChild gives -1 and null is returned.
			int index = 0;

			if (!TextUtils.isEmpty(before) && mItems.containsKey(before)) {
				View view = mItems.get(before);

				index = indexOfChild(view);
			}

			// 表示找不到
			item = index < 0 ? null : add(index, tag, viewType, obj, key, text,
					hint);
		}

		return item;
	}

	public ActionViewItem addAfter(String after, String tag,
			ActionViewType viewType, Object obj, String key, String text,
			String hint) {
		ActionViewItem item;

		if (mItems.containsKey(tag)) {
			item = mItems.get(tag);
		} else {
			// Defaults to the end. If the after row sits at position 2, the new row goes in at 3.
			int index = getChildCount();

			if (!TextUtils.isEmpty(after) && mItems.containsKey(after)) {
				View view = mItems.get(after);

				index = indexOfChild(view) + 1;
			}

			// 表示找不到
			item = index < 0 ? null : add(index, tag, viewType, obj, key, text,
					hint);
		}

		return item;
	}

	/**
	 * Creates the row class that matches viewType; a type with no class here returns null before
	 * anything is stored or added.
	 */
	public ActionViewItem add(int index, String tag, ActionViewType viewType,
			Object obj, String keyText, String text, String hint) {
		ActionViewItem view = null;

		if (mItems.containsKey(tag)) {
			view = mItems.get(tag);
		} else {
			if (viewType == ActionViewType.TextView) {
				view = new ActionTextView(getContext());
			} else if (viewType == ActionViewType.CheckBox) {
				view = new ActionCheckBoxView(getContext());
			} else if (viewType == ActionViewType.DatePicker) {
				view = new ActionDatePickerView(getContext());
			} else if (viewType == ActionViewType.EditText) {
				view = new ActionEditTextView(getContext());
			} else if (viewType == ActionViewType.ImageView) {
				view = new ActionImageView(getContext());
			} else if (viewType == ActionViewType.Media) {
				view = new ActionMediaView(getContext());
			} else if (viewType == ActionViewType.Object) {
				view = new ActionObjectView(getContext());
			} else if (viewType == ActionViewType.SelectionView) {
				view = new ActionSelectionView(getContext());
			} else if (viewType == ActionViewType.Multiselection) {
				view = new ActionMultiselectionView(getContext());
			} else if (viewType == ActionViewType.Toggle) {
				view = new ActionToggleView(getContext());
			} else if (viewType == ActionViewType.Location) {
				view = new ActionLocationView(getContext());
			} else if (viewType == ActionViewType.Custom) {
				view = new ActionCustomView(getContext());
			}

			if (view == null) {
				return null;
			}

			// Every new row is enabled, labeled and given its text, hint and data before it joins
			// the layout.
			view.setActionTag(tag);
			view.setKeyText(keyText);
			view.setEnabled(true);
			view.setText(text);
			view.setHint(hint);
			view.setData(obj);
			// Items that open something on a click keep their own click handling.
			if (viewType == ActionViewType.TextView || viewType == ActionViewType.EditText
					|| viewType == ActionViewType.ImageView || viewType == ActionViewType.Custom) {
				view.setOnClickListener(new ActionViewItemClickListener(view, tag));
			}
			// Every row reports long presses, whatever its type.
			view.setOnLongClickListener(new ActionViewItemLongClickListener(view, tag));

			// The map entry and the child view are added together, and remove takes both out, so
			// the tag lookup and the layout stay in step.
			mItems.put(tag, view);

			LayoutParams paras = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			addView(view, index, paras);

			// Inside a transaction the restyle waits for endTransaction.
			if (!mTransaction) {
				populate();
			}
		}

		return view;
	}

	/**
	 * 设置当前激活的ItemView
	 * 
	 * @param view
	 */
	public void setActiveActionViewItem(ActionViewItem view) {
		mActiveActionViewItem = view;
	}

	/**
	 * 获取当前激活的ItemView
	 * 
	 * @return
	 */
	ActionViewItem getActiveActionViewItem() {
		return mActiveActionViewItem;
	}

	public void remove(String tag) {
		// Rows are restyled after removal so the new first and last visible rows get the right
		// backgrounds.
		if (mItems.containsKey(tag)) {
			View view = mItems.get(tag);
			mItems.remove(tag);
			removeView(view);
			populate();
		}
	}

	/**
	 * Takes the row out of the map by its tag, removes it from the layout and restyles the rest.
	 */
	public void remove(ActionViewItem item) {
		if (item != null) {
			mItems.remove(item.getActionTag());
		}
		removeView(item);
		populate();
	}

	@Override
	public void removeAllViews() {
		// Also empties the tag map; mDependancies is left as it is.
		super.removeAllViews();
		mItems.clear();
	}

	@Override
	public void setGravity(int gravity) {
		// Gravity is passed to each row, not applied to the container itself. Every child is cast
		// to ActionViewItem.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			ActionViewItem view = (ActionViewItem) getChildAt(i);
			view.setGravity(gravity);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Passes the flag to each row without calling super, so the container's own enabled state
		// does not change.
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			ActionViewItem view = (ActionViewItem) getChildAt(i);
			view.setEnabled(enabled);
		}
	}

	public void setItemEnabled(String tag, boolean enabled) {
		ActionViewItem view = getItemView(tag);
		if (view != null) {
			view.setEnabled(enabled);
		}
	}

	public void setRequired(boolean required) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			ActionViewItem view = (ActionViewItem) getChildAt(i);
			view.setRequired(required);
		}
	}

	public void setHeight(int height) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			ActionViewItem view = (ActionViewItem) getChildAt(i);
			view.setHeight(height);
		}
	}

	/**
	 * Returns null for an unknown tag, otherwise the row's text.
	 */
	public CharSequence getText(String tag) {
		CharSequence sequence;
		if (!mItems.containsKey(tag)) {
			sequence = null;
		} else {
			ActionViewItem view = mItems.get(tag);
			sequence = view.getText();
		}
		return sequence;
	}

	/**
	 * 当子项被点击时触发
	 * 
	 * @param l
	 */
	public void setOnItemClickListener(OnItemClickListener l) {
		mItemClickListener = l;
	}

	/**
	 * 当子项被长按时触发
	 * 
	 * @param l
	 */
	public void setOnItemLongClickListener(OnItemLongClickListener l) {
		mItemLongClickListener = l;
	}

	/**
	 * 填充列表项
	 */
	public void populate() {
		// Only VISIBLE rows count, so hidden rows never affect the corners. Example: with three
		// visible rows they get top, mid and bottom; a single visible row gets the plain
		// background.
		List<View> views = getVisibleChilds();

		int count = views.size();
		for (int i = 0; i < count; i++) {

			View v = views.get(i);

			if (v instanceof ActionViewItem) {
				ActionViewItem view = (ActionViewItem) v;

				if (i == 0 && i == count - 1) {
					view.mContainer
							.setBackgroundResource(R.drawable.geo_bg_actionviewitem);
				} else if (i == 0) {
					view.mContainer
							.setBackgroundResource(R.drawable.geo_bg_actionviewitem_top);
				} else if (i == count - 1) {
					view.mContainer
							.setBackgroundResource(R.drawable.geo_bg_actionviewitem_bottom);
				} else {
					view.mContainer
							.setBackgroundResource(R.drawable.geo_bg_actionviewitem_mid);
				}
			}
		}
	}

	/**
	 * INVISIBLE and GONE children are both left out of the count.
	 */
	public int getVisibleChildCount() {
		int ret = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() == View.VISIBLE) {
				ret++;
			}
		}

		return ret;
	}

	public List<View> getVisibleChilds() {
		List<View> ret = new ArrayList<View>();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() == View.VISIBLE) {
				ret.add(view);
			}
		}
		return ret;
	}

	/**
	 * 获取所有的子项
	 * 
	 * @return
	 */
	public List<ActionViewItem> getActionViewItems() {
		// The order follows the HashMap's iteration, not the layout order.
		List<ActionViewItem> ret = new ArrayList<ActionViewItem>();

		Set<Map.Entry<String, ActionViewItem>> entrySet = mItems.entrySet();
		for (Map.Entry<String, ActionViewItem> entry : entrySet) {
			ret.add(entry.getValue());
		}

		return ret;
	}

	/**
	 * 处理活动界面的返回值
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored. A result goes only to the item set with
		// setActiveActionViewItem, and only when its type matches the request code from
		// ActivityRequestCode. data must be non-null when resultCode is OK.
		if (resultCode == Activity.RESULT_OK) {

			if (mActiveActionViewItem != null) {

				if (requestCode == ActivityRequestCode.SELECT_MULTI_MEDIA_FILES) {
					if (mActiveActionViewItem instanceof ActionMediaView) {
						handleMediaActivityResult((ActionMediaView) mActiveActionViewItem, data);
					}
				} else if (requestCode == ActivityRequestCode.MANUAL_LOCATE) {
					if (mActiveActionViewItem instanceof ActionLocationView) {
						handleLocationActivityResult((ActionLocationView) mActiveActionViewItem,
								data);
					}
				} else if (requestCode == ActivityRequestCode.COLLECT_OBJECT) {
					if (mActiveActionViewItem instanceof ActionObjectView) {
						handleObjectActivityResult((ActionObjectView) mActiveActionViewItem, data);
					}
				}
			}
		}
	}

	private void handleMediaActivityResult(ActionMediaView view, Intent data) {
		// Missing extras come back as null lists and are passed on as they are.
		ArrayList<String> images = data.getStringArrayListExtra(EXTRA_IMAGES);
		ArrayList<String> audios = data.getStringArrayListExtra(EXTRA_AUDIOS);
		ArrayList<String> videos = data.getStringArrayListExtra(EXTRA_VIDEOS);

		view.setMediaFiles(images, videos, audios);
	}

	private void handleLocationActivityResult(ActionLocationView view, Intent data) {
		// A missing coordinate defaults to 0.
		double longitude = data.getDoubleExtra(EXTRA_LONGITUDE, 0d);
		double latitude = data.getDoubleExtra(EXTRA_LATITUDE, 0d);
		String address = data.getStringExtra(EXTRA_ADDRESS);

		view.setLocation(longitude, latitude, address);
	}

	private void handleObjectActivityResult(ActionObjectView view, Intent data) {
		String obj = data.getStringExtra(EXTRA_DATA);
		
		// A missing data extra is stored as "".
		obj = (obj == null) ? "" : obj;
		view.setValue(obj);
	}
}
