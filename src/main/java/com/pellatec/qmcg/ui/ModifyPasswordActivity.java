/*
 * Lets a logged-in user change the password. The submit button validates the three fields on the
 * UI thread. ModifyPSWbackground then shows a progress dialog and runs ModifyPSW on a worker
 * thread, which sends the service result to UIHandler as an END_CORRECT message. The handler
 * closes the dialog and shows the service message; on success its OK button opens LoginActivity
 * and finishes this screen.
 */
package com.pellatec.qmcg.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.UserServiceClient;
import com.pellatec.qmcg.data.ServiceResult;
import com.pellatec.qmcg.model.ChangePasswordParameters;

public class ModifyPasswordActivity extends BaseActivity {
	EditText mOldPwd, mNewPwd, mRePwd;
	ProgressDialog mProgress;
	Button mBtnSubmit;
	/**
	 * Default shared preferences. The user name, service base URL and access token are read from
	 * here, with an empty string when a key is missing.
	 */
	SharedPreferences mSettings;
	ModifyPasswordActivity.UIHandler UI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modifypassword);
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		initView();
		initActionBar();
	}

	@Override
	public void initActionBar() {
		mActionBar.setTitle("密码修改");
	}

	public void initView() {
		UI = new UIHandler();
		this.mOldPwd = (EditText) findViewById(R.id.old_pwd_value);
		this.mNewPwd = (EditText) findViewById(R.id.new_pwd_value);
		this.mRePwd = (EditText) findViewById(R.id.re_pwd_value);
		this.mBtnSubmit = (Button) findViewById(R.id.modify_button_ok);
		ButtonClickListener clickListener = new ButtonClickListener();
		this.mBtnSubmit.setOnClickListener(clickListener);
	}

	public void ModifyPSWbackground() {
		// The dialog is built once and reused. The handler sets it to null after dismissing it, so
		// the next submission builds a new one.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setMessage("正在提交数据...");
			mProgress.setCancelable(true);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}
		mProgress.show();
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				ModifyPSW();
			}
		});
		t1.setName("correctpassword");
		t1.start();
	}

	public void ModifyPSW() {
		String user = mSettings.getString("user", "");
		String baseurl = mSettings.getString("url_service_base", "");
		String old_password = mOldPwd.getText().toString();
		// The new password comes from the re-entry field. The click handler only starts this
		// request when that field equals the new-password field.
		String new_password = mRePwd.getText().toString();
		String accessToken = mSettings.getString("access_token", "");
		ChangePasswordParameters params = new ChangePasswordParameters();
		params.accessToken = accessToken;
		params.user = user;
		params.oldPassword = old_password;
		params.newPassword = new_password;
		UserServiceClient client = new UserServiceClient(baseurl);
		ServiceResult result = new ServiceResult();
		// If changePassword throws, result stays the newly constructed ServiceResult, so the
		// handler still receives a non-null object, with a message.
		try {
			result = client.changePassword(params);
		} catch (Exception e) {
			e.printStackTrace();
			result.retinfo = "请求错误, 请检查网络";
		}
		// ModifyPSW runs off the UI thread, so the result goes through UIHandler rather than
		// touching views directly.
		Message msg = UI.obtainMessage();
		msg.obj = result;
		msg.what = UIHandler.END_CORRECT;
		msg.sendToTarget();

	}

	/**
	 * Created in initView, which runs from onCreate, so it is bound to the main thread's looper
	 * and its dialogs are shown on the UI thread.
	 */
	public class UIHandler extends Handler {
		public static final int END_CORRECT = 0;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case END_CORRECT:
				ServiceResult result = (ServiceResult) msg.obj;
				if (result != null) {
					if (result.ret) {
						if (mProgress != null) {
							mProgress.dismiss();
							mProgress = null;
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(
								ModifyPasswordActivity.this);
						builder.setTitle("消息提示");
						builder.setMessage(result.retinfo);
						// Only a successful change leads back to login. The failure branch below
						// just shows the message and stays on this screen.
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												ModifyPasswordActivity.this,
												LoginActivity.class);
										startActivity(intent);
										ModifyPasswordActivity.this.finish();
									}
								});
						builder.show();
					} else {

						if (mProgress != null) {
							mProgress.dismiss();
							mProgress = null;
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								ModifyPasswordActivity.this);
						builder.setTitle("消息提示");
						builder.setMessage(result.retinfo);
						builder.setPositiveButton("确定", null);
						builder.show();
					}
				}
				break;

			default:
				break;
			}
		}
	}

	public class ButtonClickListener implements View.OnClickListener {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.modify_button_ok:
				String re_password = mRePwd.getText().toString();
				String new_password = mNewPwd.getText().toString();
				String old_password = mOldPwd.getText().toString();
				// Checks run in order and stop at the first failure: empty old password, empty new
				// password, empty confirmation, then mismatch. For example, a new password of
				// "abc" with a confirmation of "abd" shows the mismatch toast and clears both
				// new-password fields, leaving the old one.
				if (old_password.equals("")) {
					Toast.makeText(ModifyPasswordActivity.this, "请输入旧密码",
							Toast.LENGTH_LONG).show();
					return;
				}

				if (new_password.equals("")) {
					Toast.makeText(ModifyPasswordActivity.this, "请输入新密码",
							Toast.LENGTH_LONG).show();
					return;
				} else if (re_password.equals("")) {
					Toast.makeText(ModifyPasswordActivity.this, "密码确认栏不能为空",
							Toast.LENGTH_LONG).show();
					return;
				} else if (!new_password.equals(re_password)) {
					Toast.makeText(ModifyPasswordActivity.this,
							"两次密码输入不一致，请重新输入", Toast.LENGTH_LONG).show();
					mRePwd.setText("");
					mNewPwd.setText("");
					return;
				} else {
					ModifyPSWbackground();
				}
				break;
			default:
				break;
			}
		}
	}
}
