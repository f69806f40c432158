/*
 * Drives the account screens under Robolectric: login, registration, password change and logout
 * from the settings, personal setting and personal center screens. Helpers type into fields, fire
 * preference listeners and confirm dialogs, while canLogIn asks the stub server directly to prove
 * that each change reached it. Stored state is read back through the pref field, and started
 * screens through nextStarted.
 */
package com.pellatec.qmcg.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.pellatec.qmcg.AppTest;
import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.UserServiceClient;
import com.pellatec.qmcg.model.LoginParameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	/**
	 * Replaces the field's text in one call, overwriting whatever an earlier step typed.
	 */
	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Logs in through the newer client outside the UI, so a true result proves the server itself
	 * holds the password.
	 */
	boolean canLogIn(String user, String password) {
		LoginParameters p = new LoginParameters();
		p.user = user;
		p.password = password;
		return new UserServiceClient(server.getUrl()).login(p).ret;
	}

	/**
	 * Calls the preference's click listener directly instead of clicking a list row; the
	 * preference must exist and have a listener set.
	 */
	static void clickPreference(SettingActivity settings, String key) {
		android.preference.Preference p = settings.findPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/**
	 * Presses the positive button of the latest alert; the newest dialog must not be a progress
	 * dialog, because latestAlert then returns null.
	 */
	static void confirm() {
		latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	/** The latest dialog that is not a progress dialog, or null. */
	static AlertDialog latestAlert() {
		// ProgressDialog extends AlertDialog, so this instanceof test is what keeps a progress
		// dialog from being returned.
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d instanceof android.app.ProgressDialog ? null : (AlertDialog) d;
	}

	@Test
	public void loginChecksFieldsShowsServerRefusalAndStoresTheToken() {
		LoginActivity login = start(LoginActivity.class);
		TextView toast = (TextView) login.findViewById(R.id.text_toast);
		click(login, R.id.button_login);
		// Empty fields are checked locally, so the message is in the toast view right after the
		// click; only the server refusal below needs a wait.
		assertEquals("请输入用户名", toast.getText().toString());
		type(login, R.id.text_user, "zhangsan");
		click(login, R.id.button_login);
		assertEquals("请输入密码", toast.getText().toString());
		type(login, R.id.text_password, "wrong");
		click(login, R.id.button_login);
		waitFor(() -> toast.getText().length() > 0);
		assertEquals("用户名或密码错误", toast.getText().toString());

		type(login, R.id.text_password, "123456");
		click(login, R.id.button_login);
		waitFor(login::isFinishing);
		assertEquals(NewMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A successful login stores the user name and a non-empty token in preferences.
		assertEquals("zhangsan", pref.getString("user", ""));
		assertTrue(pref.getString("access_token", "").length() > 0);

		// With the service address blanked, a new login screen still prefills the stored user but
		// refuses to log in.
		pref.edit().putString("url_service_base", "").commit();
		LoginActivity again = start(LoginActivity.class);
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.text_user)).getText().toString());
		click(again, R.id.button_login);
		assertEquals("请设置系统服务地址", ((TextView) again.findViewById(R.id.text_toast)).getText().toString());
	}

	@Test
	public void registerChecksEachRuleThenRegistersANewName() {
		RegisterActivity reg = start(RegisterActivity.class);
		// Each row holds user, password, repeat, phone and the expected toast; each row fills the
		// earlier fields validly so the next rule is the one reached, ending with a taken name and
		// then a successful registration.
		String[][] cases = {
				{ "", "", "", "", "请输入用户名" },
				{ "abc", "", "", "", "用户名长度应为6-18位" },
				{ "wangwu01", "", "", "", "请输入密码" },
				{ "wangwu01", "12345", "", "", "密码长度应为6-18位" },
				{ "wangwu01", "123456", "123457", "", "两次输入密码不一致" },
				{ "wangwu01", "123456", "123456", "", "请输入手机号" },
				{ "wangwu01", "123456", "123456", "23800000000", "输入的手机号码有误" },
				{ "zhangsan", "123456", "123456", "13800000000", "注册失败,用户名已存在" },
				{ "wangwu01", "123456", "123456", "13800000000", "注册成功，请登录" } };
		for (String[] c : cases) {
			reg.mActionUser.setValue(c[0]);
			reg.mActionPassword.setValue(c[1]);
			reg.mActionPassword2.setValue(c[2]);
			reg.mActionPhone.setValue(c[3]);
			// Resetting the shadow toast makes the wait see only the toast of this click.
			ShadowToast.reset();
			click(reg, R.id.button_ok);
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		// Only the final, successful row finishes the screen.
		assertTrue(reg.isFinishing());
		assertTrue(canLogIn("wangwu01", "123456"));
	}

	@Test
	public void changePasswordChecksLocallyThenLeadsToLogin() {
		login("zhangsan", "123456");
		ModifyPasswordActivity m = start(ModifyPasswordActivity.class);
		String[][] local = { { "", "", "", "请输入旧密码" }, { "123456", "", "", "请输入新密码" },
				{ "123456", "abcdef", "", "密码确认栏不能为空" }, { "123456", "abcdef", "abcdeg", "两次密码输入不一致，请重新输入" } };
		for (String[] c : local) {
			type(m, R.id.old_pwd_value, c[0]);
			type(m, R.id.new_pwd_value, c[1]);
			type(m, R.id.re_pwd_value, c[2]);
			click(m, R.id.modify_button_ok);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// After the mismatched confirmation the new password field is expected to be cleared.
		assertEquals("", ((EditText) m.findViewById(R.id.new_pwd_value)).getText().toString());

		// A wrong old password passes the local checks and is refused by the server, shown in an
		// alert rather than a toast.
		type(m, R.id.old_pwd_value, "bad");
		type(m, R.id.new_pwd_value, "abcdef");
		type(m, R.id.re_pwd_value, "abcdef");
		click(m, R.id.modify_button_ok);
		waitFor(() -> latestAlert() != null);
		assertEquals("原密码错误", shadowOf(latestAlert()).getMessage().toString());

		// Clearing the shadow dialogs makes latestAlert null until the next dialog appears; the
		// new and repeat fields still hold abcdef from above, so only the old password is retyped.
		ShadowDialog.reset();
		type(m, R.id.old_pwd_value, "123456");
		click(m, R.id.modify_button_ok);
		waitFor(() -> latestAlert() != null);
		confirm();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(m.isFinishing());
		assertTrue(canLogIn("zhangsan", "abcdef"));
	}

	@Test
	public void logoutFromSettingsPersonalSettingAndPersonalCenter() {
		login("zhangsan", "123456");
		SettingActivity settings = start(SettingActivity.class);
		// The summary names the logged-in account.
		assertEquals("当前账号:zhangsan", settings.findPreference("login").getSummary());
		clickPreference(settings, "reset_password");
		assertEquals(ModifyPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
		clickPreference(settings, "login");
		confirm();
		// The null default makes this assert that the token key was removed; the personal center
		// path below instead expects it overwritten with an empty string.
		assertNull(pref.getString("access_token", null));
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		SettingActivity loggedOut = start(SettingActivity.class);
		assertEquals("登录", loggedOut.findPreference("login").getTitle());
		clickPreference(loggedOut, "login");
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		login("zhangsan", "123456");
		PersonalSetttingActivity personal = start(PersonalSetttingActivity.class);
		click(personal, R.id.layout_setting_three);
		assertEquals(ModifyPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(personal, R.id.layout_setting_two);
		confirm();
		assertNull(pref.getString("user", null));
		assertTrue(personal.isFinishing());

		login("zhangsan", "123456");
		PersonalCenterActivity center = start(PersonalCenterActivity.class);
		// Menu selections are simulated by wrapping a fake item with the wanted id in the action
		// bar library's wrapper.
		center.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.reset_password)));
		assertEquals(ModifyPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
		center.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.logout)));
		assertEquals("", pref.getString("access_token", null));
		Intent home = nextStarted();
		assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
		// Home is started as a new task with the previous task cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
	}
}
