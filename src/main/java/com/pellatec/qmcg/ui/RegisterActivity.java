/*
 * Registration form: onCreate builds four text fields in an ActionView and wires the OK button to
 * regist. regist validates the input with check, copies the field values and the device id into
 * the shared mRegistParams, and starts RegistAsyncTask. The task shows a cancellable progress
 * dialog, then checks in the background whether the name is free and registers it. Back on the
 * main thread, it closes the screen on success or shows the server's reason on failure.
 */
package com.pellatec.qmcg.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.UserServiceClient;
import com.pellatec.qmcg.data.ServiceResult;
import com.pellatec.qmcg.model.RegistParameters;
import com.pellatec.widget.ActionView;
import com.pellatec.widget.ActionViewItem;

public class RegisterActivity extends BaseActivity {

	ActionView mActionView;
	ActionViewItem mActionUser;
	ActionViewItem mActionPassword;
	ActionViewItem mActionPassword2;
	ActionViewItem mActionPhone;
	Button mBtnOk;
	
	/**
	 * This class's own preferences field, set in onCreate to the default shared preferences;
	 * doInBackground reads the service base URL from it.
	 */
	SharedPreferences pref;
	
	/**
	 * One parameter object is reused across attempts; regist overwrites its fields before each
	 * execute.
	 */
	RegistParameters mRegistParams = new RegistParameters();
	
	RegistAsyncTask mRegistTask;
	
	ProgressDialog mDlgWaiting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_register);
		
		pref = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
		
		mActionView = (ActionView)findViewById(R.id.actionview);
		mActionUser = mActionView.add("user", ActionView.ActionViewType.EditText, null, "用户名：", "", "6-18位字母和数字");
		mActionPassword = mActionView.add("password", ActionView.ActionViewType.EditText, null, "密　码：", "", "6-18位字母或数字");
		mActionPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mActionPassword2 = mActionView.add("password2", ActionView.ActionViewType.EditText, null, "重复密码：", "", "再次输入密码");
		mActionPassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mActionPhone = mActionView.add("phone", ActionView.ActionViewType.EditText, null, "手机号：", "", "方便与您取得联系");
		// Input is capped at 11 characters here, and check also requires exactly 11 characters
		// starting with 1.
		mActionPhone.setMaxLength(11);
		mActionPhone.setKeyListenerPhone();
		
		mBtnOk = (Button)findViewById(R.id.button_ok);
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				regist();
			}
		});
	}
	
	@Override
	public void initActionBar() {
		mActionBar.setTitle("用户注册");
	}

	protected void regist(){
		if(!check()){
			return;
		}
		
		mRegistParams.user = mActionUser.getText().toString();
		mRegistParams.password = mActionPassword.getText().toString();
		mRegistParams.phone = mActionPhone.getText().toString();
		try {
			// If the telephony lookup throws, the exception is caught and deviceId keeps whatever
			// value it already held, so registration goes ahead without a new one.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			mRegistParams.deviceId = tm.getDeviceId();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		
		mRegistTask = new RegistAsyncTask();
		mRegistTask.execute(mRegistParams);
	}
	
	/**
	 * The tests run in a fixed order and stop at the first failure, whose message is shown in a
	 * toast. Example: user "abcdefg" with passwords "123456" and "123457" passes the name and
	 * length tests but fails the match, so the toast reports that the passwords differ and false
	 * is returned.
	 */
	protected boolean check(){
		boolean ret = true;
		String retinfo = "";
		
		String user = mActionUser.getText().toString();
		String password = mActionPassword.getText().toString();
		String password2 = mActionPassword2.getText().toString();
		String phone = mActionPhone.getText().toString();
		
		if(TextUtils.isEmpty(user)){
			ret = false;
			retinfo = "请输入用户名";
		}
		else if(user.length()<6 || user.length()>18){
			ret = false;
			retinfo = "用户名长度应为6-18位";
		}
		else if(TextUtils.isEmpty(password)){
			ret = false;
			retinfo = "请输入密码";
		}
		else if(password.length()<6 || password.length()>18){
			ret = false;
			retinfo = "密码长度应为6-18位";
		}
		else if(!password.equals(password2)){
			ret = false;
			retinfo = "两次输入密码不一致";
		}
		else if(TextUtils.isEmpty(phone)){
			ret = false;
			retinfo = "请输入手机号";
		}
		else if(!phone.startsWith("1") || phone.length()!=11){
			ret = false;
			retinfo = "输入的手机号码有误";
		}
		
		if(!ret){
			Toast.makeText(RegisterActivity.this, retinfo, Toast.LENGTH_SHORT).show();
		}
		
		return ret;
	}
	
	
	protected class RegistAsyncTask extends AsyncTask<RegistParameters, Integer, ServiceResult>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The dialog is built once and reused while the field is non-null; onPostExecute and
			// onCancelled set it back to null, so the next attempt builds a new one.
			if(mDlgWaiting == null){
				mDlgWaiting = ProgressDialog.show(RegisterActivity.this, "", "正在注册...");
				mDlgWaiting.setCancelable(true);
				mDlgWaiting.setCanceledOnTouchOutside(false);
				mDlgWaiting.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// cancel(true) may interrupt the background thread; AsyncTask then calls
						// onCancelled instead of onPostExecute, and onCancelled dismisses the
						// dialog.
						mRegistTask.cancel(true);
					}
				});
			}
			
			mDlgWaiting.show();
		}
		
		@Override
		protected ServiceResult doInBackground(RegistParameters... arg0) {
			
			// The regist call runs only if the name check returned ret true. If the check or the
			// regist call throws, a fresh ServiceResult (ret false) is returned.
			String baseUrl = pref.getString("url_service_base", "");
			ServiceResult ret = new ServiceResult();
			
			UserServiceClient client = new UserServiceClient(baseUrl);
			
			try {
				// doInBackground reads the mRegistParams field, which is the same object regist
				// passed to execute. If this result has ret false, it is returned unchanged, and
				// its retinfo appears in the failure toast.
				ret = client.isUsernameRegistrable(mRegistParams.user);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(ret.ret){
				try {
					ret = client.regist(mRegistParams);
				} catch (Exception e) {
					e.printStackTrace();
					ret = new ServiceResult();
				}
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(ServiceResult result) {
			super.onPostExecute(result);
			
			if(mDlgWaiting != null){
				mDlgWaiting.dismiss();
				mDlgWaiting = null;
			}
			
			if(result.ret){
				Toast.makeText(RegisterActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
				// Success closes the form and returns to whichever screen started it.
				finish();
			}
			else{
				Toast.makeText(RegisterActivity.this, "注册失败," + result.retinfo, Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			
			if(mDlgWaiting != null){
				mDlgWaiting.dismiss();
				mDlgWaiting = null;
			}
		}
	}

}
