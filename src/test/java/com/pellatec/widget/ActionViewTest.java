/*
 * Builds ActionView forms inside a bare Robolectric activity and drives them through load, bind,
 * validation, dialogs and activity results. everyType defines one field of each FieldType, with a
 * dependency, lengths, a required flag and a verify script; each test loads it and reaches items
 * by key through getItemView. Clicks go to each item's mContainer, and dialogs are read back from
 * the shadow dialog registries. Picker results come back by calling handleActivityResult with the
 * request code seen on the activity. The last test builds a FieldSchema and loads it with
 * ActionViewUtil.loadSchema.
 */
package com.pellatec.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pellatec.qmcg.AppTest;
import com.pellatec.widget.field.FieldDefinition;
import com.pellatec.widget.field.FieldInputType;
import com.pellatec.widget.field.FieldSchema;
import com.pellatec.widget.field.FieldSelectionItem;
import com.pellatec.widget.field.FieldType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionViewTest {

	Activity activity;
	ActionView form;

	@Before
	public void setUp() {
		// A fresh activity and form are built for each test; this activity is the one whose
		// started-for-result intents the later tests read.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		form = new ActionView(activity);
		activity.setContentView(form);
	}

	static FieldDefinition field(String key, FieldType type) {
		FieldDefinition f = new FieldDefinition();
		f.key = key;
		// The label is the key plus a full-width colon, and verifyInput messages begin with it,
		// for example "name：".
		f.keyValue = key + "：";
		f.fieldType = type;
		return f;
	}

	static List<FieldSelectionItem> choices(String... idNames) {
		List<FieldSelectionItem> ret = new ArrayList<FieldSelectionItem>();
		// Arguments are read in id/name pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last id.
		for (int i = 0; i < idNames.length; i += 2) {
			FieldSelectionItem item = new FieldSelectionItem();
			item.id = idNames[i];
			item.name = idNames[i + 1];
			ret.add(item);
		}
		return ret;
	}

	/** A form of every field type, as a caller of load() would define it. */
	List<FieldDefinition> everyType() {
		FieldDefinition name = field("name", FieldType.EditText);
		name.minLength = 2;
		name.maxLength = 5;
		name.required = true;
		// The script returns a message when the value contains x and an empty string otherwise, so
		// "xx" fails and "李四" passes.
		name.verifyScript = "function verify(v) { return v.indexOf('x') >= 0 ? '不能含x' : ''; }";
		FieldDefinition phone = field("phone", FieldType.EditText);
		phone.inputType = FieldInputType.Phone;
		phone.required = true;
		FieldDefinition kind = field("kind", FieldType.Selection);
		kind.selectionItems = choices("1", "住宅", "2", "商铺", "3", "其他");
		FieldDefinition shop = field("shop", FieldType.Text);
		shop.dependency = "kind";
		// Shop is shown only while kind holds one of the ";"-separated values: kind 2 shows it and
		// kind 1 hides it.
		shop.dependencyValue = "2;3";
		FieldDefinition tags = field("tags", FieldType.Multiselection);
		tags.selectionItems = choices("a", "甲", "b", "乙", "c", "丙");
		FieldDefinition hidden = field("hidden", FieldType.Text);
		hidden.visible = false;
		// Thirteen definitions, including a title and a hidden text field.
		return Arrays.asList(field("title", FieldType.Title), name, phone, kind, shop, tags, field("agree", FieldType.CheckBox),
				field("open", FieldType.Toggle), field("date", FieldType.DateTime), field("where", FieldType.Location),
				field("media", FieldType.Media), field("object", FieldType.Object), hidden);
	}

	@Test
	public void loadBindsEveryTypeInAndOutWithDependencies() {
		List<FieldDefinition> fields = everyType();
		form.load(fields);
		assertNull(form.getItemView("title"));
		// Thirteen definitions give twelve children and no item view for the title; shop starts
		// hidden because kind is empty, and hidden starts gone.
		assertEquals(12, form.getChildCount());
		assertEquals(View.GONE, form.getItemView("shop").getVisibility());
		assertEquals(View.GONE, form.getItemView("hidden").getVisibility());

		ContentValues in = new ContentValues();
		in.put("name", "李四");
		in.put("phone", "138");
		in.put("kind", "2");
		in.put("shop", "小卖部");
		in.put("tags", "a,c");
		in.put("agree", "1");
		in.put("open", "1");
		in.put("date", "2026-12-16");
		in.put("where", "{\"longitude\":114.3,\"latitude\":30.6,\"address\":\"江汉路\"}");
		// The media field is bound with an empty string, and the test reads nothing back for it.
		in.put("media", "");
		in.put("object", "{\"id\":7}");
		form.bind(in);
		// Kind "2" is displayed by its name, which also makes shop visible; the ids "a,c" are
		// displayed as the names 甲;丙.
		assertEquals("商铺", form.getItemView("kind").getTextView().getText().toString());
		assertEquals(View.VISIBLE, form.getItemView("shop").getVisibility());
		assertEquals("甲;丙", form.getItemView("tags").getTextView().getText().toString());

		// Calling bind with no arguments reads the values back in stored form: selection ids,
		// comma-separated multiselection ids, and JSON text for location and object.
		ContentValues out = form.bind();
		assertEquals("李四", out.getAsString("name"));
		assertEquals("2", out.getAsString("kind"));
		assertEquals("小卖部", out.getAsString("shop"));
		assertEquals("a,c", out.getAsString("tags"));
		assertEquals("1", out.getAsString("agree"));
		assertEquals("1", out.getAsString("open"));
		assertEquals("2026-12-16", out.getAsString("date"));
		assertTrue(out.getAsString("where").contains("江汉路"));
		assertEquals("{\"id\":7}", out.getAsString("object"));
		// A null result means every check passed: name has two characters and no x, and phone is
		// filled.
		assertEquals(null, form.verifyInput(fields));

		ActionViewItem kind = form.getItemView("kind");
		kind.performClick();
		kind.mContainer.performClick();
		// Choosing item 0 sets kind to "1", which hides shop and clears its value to an empty
		// string.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("1", kind.getValue());
		assertEquals(View.GONE, form.getItemView("shop").getVisibility());
		assertEquals("", form.getItemView("shop").getValue().toString());
	}

	@Test
	public void verifyInputReportsLengthRequiredAndScriptMessages() {
		List<FieldDefinition> fields = everyType();
		form.load(fields);
		ActionViewItem name = form.getItemView("name");
		name.setValue("");
		// An empty required name reports the minimum-length message, not the required one; the
		// required message only appears for phone.
		assertEquals("name：最小长度为2", form.verifyInput(fields));
		name.setValue("李四");
		assertEquals("phone：为必填", form.verifyInput(fields));
		form.getItemView("phone").setValue("1");
		name.setValue("李");
		assertEquals("name：最小长度为2", form.verifyInput(fields));
		name.setValue("xx");
		// The script's message is appended after the label and the fixed prefix.
		assertEquals("name：未按照要求填写:不能含x", form.verifyInput(fields));
		// Seven characters are cut to maxLength 5, and the result then passes.
		name.setValue("一二三四五六七");
		assertEquals("一二三四五", name.getValue().toString());
		assertEquals(null, form.verifyInput(fields));
		// runScript with a null script returns an empty string.
		assertEquals("", form.runScript(null, "verify", new Object[0]));

		EditText phone = form.getItemView("phone").getEditText();
		assertEquals(InputType.TYPE_CLASS_PHONE, phone.getKeyListener().getInputType());
		// The phone key listener keeps digits only, so "1a3b8" filters to "138"; a listener of any
		// other kind yields "" and fails the assert.
		assertEquals("138", phone.getKeyListener() instanceof android.text.method.NumberKeyListener
				? ((android.text.method.NumberKeyListener) phone.getKeyListener()).filter("1a3b8", 0, 5, new android.text.SpannableStringBuilder(), 0, 0).toString() : "");
	}

	@Test
	public void choiceDateCheckAndToggleItemsFollowTheirControls() {
		form.load(everyType());
		ActionViewItem tags = form.getItemView("tags");
		// A one-slot array lets the anonymous listener record the value it receives.
		final Object[] changed = new Object[1];
		tags.setOnItemDataChangedListener(new ActionView.OnItemDataChangedListener() {
			@Override
			public void OnDataChanged(ActionViewItem view, Object value) {
				changed[0] = value;
			}
		});
		tags.mContainer.performClick();
		AlertDialog multi = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = multi.getListView();
		// Checking positions 1 and 2 selects b and c; the positive button commits them as "b,c"
		// and passes the same value to the listener.
		list.performItemClick(list.getChildAt(1), 1, 1);
		list.performItemClick(list.getChildAt(2), 2, 2);
		multi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.waitFor(() -> true);
		assertEquals("b,c", tags.getValue());
		assertEquals("b,c", changed[0]);
		tags.setValue("a");
		assertEquals("a", tags.getValue());

		ActionViewItem kind = form.getItemView("kind");
		kind.mContainer.performClick();
		// Choosing item 2 of the single-choice dialog sets the selected index to 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, kind.getSelectedIndex());

		ActionViewItem date = form.getItemView("date");
		date.mContainer.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month 0 is written as 01 in the value.
		picker.updateDate(2027, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTest.waitFor(() -> true);
		assertEquals("2027-01-05", date.getValue().toString());
		date.mContainer.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTest.waitFor(() -> true);
		assertEquals("", date.getValue().toString());
		// Disabling and re-enabling the item must leave its click opening the picker again.
		date.setEnabled(false);
		date.setEnabled(true);
		ShadowDialog.reset();
		date.mContainer.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

		ActionViewItem agree = form.getItemView("agree");
		// A click toggles the checkbox; getData then gives 1, and setValue "0" unchecks it.
		agree.mContainer.performClick();
		assertTrue(agree.isChecked());
		assertEquals(1, agree.getData());
		agree.setValue("0");
		assertFalse(agree.isChecked());

		ActionViewItem open = form.getItemView("open");
		// The toggle reads "2" as 1 and a non-numeric "abc" as 0.
		open.setValue("2");
		assertEquals(1, open.getValue());
		open.setValue("abc");
		assertEquals(0, open.getValue());
	}

	@Test
	public void itemClicksReachTheFormListenersAndValueRowsShowTheirArrow() {
		form.load(everyType());
		final List<String> clicked = new ArrayList<String>(), pressed = new ArrayList<String>();
		// Both form listeners receive the item's key as the tag.
		form.setOnItemClickListener((view, tag) -> clicked.add(tag));
		form.setOnItemLongClickListener((view, tag) -> pressed.add(tag));
		form.getItemView("shop").mContainer.performClick();
		form.getItemView("name").mContainer.performClick();
		form.getItemView("kind").mContainer.performLongClick();
		form.getItemView("kind").mContainer.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		form.getItemView("date").mContainer.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		// Only the text and edit-text clicks reach the click listener; the selection and date
		// clicks open their dialogs instead, and the long click on kind reaches the long-click
		// listener.
		assertEquals(Arrays.asList("shop", "name"), clicked);
		assertEquals(Arrays.asList("kind"), pressed);

		ActionViewItem shop = form.getItemView("shop");
		// Index 2 of the compound drawables is the right-hand one: the arrow shows while the item
		// is enabled and is removed while it is disabled.
		assertTrue(shop.getTextView().getCompoundDrawables()[2] != null);
		shop.setEnabled(false);
		assertNull(shop.getTextView().getCompoundDrawables()[2]);
		shop.setEnabled(true);
		assertTrue(shop.getTextView().getCompoundDrawables()[2] != null);
	}

	@Test
	public void locationMediaAndObjectItemsAskTheirActivitiesAndTakeTheResults() {
		form.load(everyType());
		ActionViewItem where = form.getItemView("where");
		where.mContainer.performClick();
		// With no activity for ACTION_MAP, the click shows a toast instead of starting anything.
		assertEquals("地图不可用", ShadowToast.getTextOfLatestToast());

		for (String action : new String[] { ActionView.ACTION_MAP, ActionView.ACTION_MEDIA, ActionView.ACTION_OBJECT }) {
			// A fake activity is registered for each action with the DEFAULT category, which an
			// implicit start needs in order to resolve.
			ComponentName picker = new ComponentName(activity.getPackageName(), "picker." + action);
			shadowOf(activity.getPackageManager()).addActivityIfNotPresent(picker);
			IntentFilter filter = new IntentFilter(action);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(activity.getPackageManager()).addIntentFilterForActivity(picker, filter);
		}
		where.mContainer.performClick();
		// The location item starts its picker with request code 1024; the result's address becomes
		// the text, and the value is JSON that includes the longitude.
		assertEquals(1024, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		form.handleActivityResult(1024, Activity.RESULT_OK, new Intent().putExtra(ActionView.EXTRA_LONGITUDE, 114.3)
				.putExtra(ActionView.EXTRA_LATITUDE, 30.6).putExtra(ActionView.EXTRA_ADDRESS, "江汉路"));
		assertEquals("江汉路", where.getTextView().getText().toString());
		assertTrue(where.getValue().toString().contains("114.3"));

		ActionViewItem media = form.getItemView("media");
		media.mContainer.performClick();
		// The media item uses 1025; an empty 1024 result and a cancelled 1025 result leave its
		// images empty, and an OK result sets the paths in their given order.
		assertEquals(1025, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		form.handleActivityResult(1024, Activity.RESULT_OK, new Intent());
		form.handleActivityResult(1025, Activity.RESULT_CANCELED, new Intent());
		assertEquals(0, ((com.pellatec.widget.actionview.ActionMediaView) media).getImages().size());
		form.handleActivityResult(1025, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(ActionView.EXTRA_IMAGES, new ArrayList<String>(Arrays.asList("/a.jpg", "/b.jpg"))));
		assertEquals(Arrays.asList("/a.jpg", "/b.jpg"), ((com.pellatec.widget.actionview.ActionMediaView) media).getImages());

		ActionViewItem object = form.getItemView("object");
		// The object item passes its current value and its label to the picker, and a 1026 result
		// replaces the value.
		object.setValue("old");
		object.mContainer.performClick();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("old", asked.getStringExtra(ActionView.EXTRA_DATA));
		assertEquals("object：", asked.getStringExtra(ActionView.EXTRA_FORM_TITLE));
		form.handleActivityResult(1026, Activity.RESULT_OK, new Intent().putExtra(ActionView.EXTRA_DATA, "new"));
		assertEquals("new", object.getValue());
	}

	@Test
	public void loadSchemaBuildsItsFieldsWithTheirInputRules() {
		FieldSchema schema = new FieldSchema();
		FieldDefinition id = field("id", FieldType.EditText);
		// inputFilter lists the allowed characters, so "1a2X" filters to "12X", and maxLength 18
		// cuts 22 digits to 18.
		id.inputFilter = "0123456789X";
		id.maxLength = 18;
		id.isPrimary = true;
		id.group = 2;
		FieldDefinition pwd = field("pwd", FieldType.EditText);
		pwd.inputType = FieldInputType.Password;
		FieldDefinition kind = field("kind", FieldType.Selection);
		kind.selectionItems = choices("1", "住宅", "2", "商铺");
		kind.defaultValue = "2";
		FieldDefinition agree = field("agree", FieldType.CheckBox);
		agree.defaultValue = "1";
		agree.required = true;
		FieldDefinition day = field("day", FieldType.DateTime);
		day.defaultValue = "2026-12-16";
		day.visible = false;
		schema.add(id);
		schema.add(pwd);
		schema.add(kind);
		schema.add(agree);
		schema.add(day);
		schema.add(field("note", FieldType.Text));

		// loadSchema drops the item added earlier, builds one child per schema field (six here)
		// and returns the same form.
		form.addActionTextView("old", "旧", "", "");
		assertTrue(ActionViewUtil.loadSchema(form, schema) == form);
		assertNull(form.getItemView("old"));
		assertEquals(6, form.getChildCount());
		EditText idText = form.getItemView("id").getEditText();
		assertEquals("12X", ((android.text.method.NumberKeyListener) idText.getKeyListener())
				.filter("1a2X", 0, 4, new android.text.SpannableStringBuilder(), 0, 0).toString());
		idText.setText("1234567890123456789012");
		assertEquals(18, idText.getText().length());
		// The password type is the text class combined with the password variation.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, form.getItemView("pwd").getEditText().getInputType());
		// Defaults apply on load: kind "2" shows its name, agree "1" is checked and required, and
		// day takes its value while staying gone.
		assertEquals("商铺", form.getItemView("kind").getTextView().getText().toString());
		assertTrue(form.getItemView("agree").isChecked());
		assertTrue(form.getItemView("agree").isRequired());
		assertEquals("2026-12-16", form.getItemView("day").getValue().toString());
		assertEquals(View.GONE, form.getItemView("day").getVisibility());

		// Fields with no group set fall in group 0, so the ids are 0 and 2, and group 2 holds only
		// id.
		assertEquals(Arrays.asList(0, 2), schema.getGroupIds());
		assertEquals(Arrays.asList(id), schema.getFields(2));
		assertEquals(id, schema.getPrimaryField());
		schema.remove(id);
		// Removing the primary field leaves the schema with none; a null form makes loadSchema
		// return null.
		assertNull(schema.getPrimaryField());
		assertEquals(kind, schema.getField("kind"));
		assertNull(ActionViewUtil.loadSchema(null, schema));
	}
}
