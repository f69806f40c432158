/*
 * Sign-in screen: onCreate binds the views and fills the user field with the name saved under
 * "user". A tap on the login button runs loginUI, which checks the service address, user and
 * password before starting LoginAsyncTask. The task shows a waiting dialog and sends the user, the
 * password and the phone's subscriber ID to UserServiceClient off the UI thread. On success it
 * stores the user and access token in pref and opens NewMainActivity; on failure it shows the
 * returned message in mLblToast.
 */
package com.pellatec.qmcg.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellatec.qmcg.R;
import com.pellatec.qmcg.client.UserServiceClient;
import com.pellatec.qmcg.model.LoginParameters;
import com.pellatec.qmcg.model.LoginResult;

public class LoginActivity  extends BaseActivity{
	EditText mTxtUser;
	EditText mTxtPassword;
	Button mBtnLogin;
	Button mBtnRegister;
	TextView mLblToast;
	/**
	 * Copied from the text fields in loginUI before the task starts, so doInBackground reads these
	 * strings rather than the views; onPostExecute saves mUser as the remembered name.
	 */
	String mUser = "";
	String mPassword = "";
	TelephonyManager mTelephone;
	LoginAsyncTask mLoginAsyncTask;
	ProgressDialog mDlgWaiting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_login);
		this.initComponents();
		this.initComponentsValue();
	}
	private Boolean initComponents(){
		mTelephone =  (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		mTxtUser =  (EditText)this.findViewById(R.id.text_user);
		mTxtPassword =  (EditText)this.findViewById(R.id.text_password);
		mBtnLogin =  (Button)this.findViewById(R.id.button_login);
		mBtnRegister =  (Button)this.findViewById(R.id.button_register);
		mLblToast =  (TextView)this.findViewById(R.id.text_toast);
		// One listener instance serves both buttons and tells them apart by view id.
		ButtonClickListener listener = new ButtonClickListener();
		 this.mBtnLogin.setOnClickListener(listener);
		 this.mBtnRegister.setOnClickListener(listener);
		return true;
	}
	private Boolean initComponentsValue(){
		// Prefills the name stored by the last successful login (see onPostExecute); it stays
		// empty until one has happened.
		String user =  this.pref.getString("user", "");
		this.mTxtUser.setText(user);
		
		return true;
	}
	
	protected void loginUI(){
		// Clears the previous message first so an old error does not stay beside a new attempt.
		this.mLblToast.setText("");
		String loginUrl = this.pref.getString("url_service_base", "");
		this.mUser = this.mTxtUser.getText().toString();
		this.mPassword = this.mTxtPassword.getText().toString();
		boolean valid = this.checkValid(loginUrl,  this.mUser ,  this.mPassword);
		if (valid){
			this.mLoginAsyncTask = new LoginAsyncTask();
			this.mLoginAsyncTask.execute();
		}
	}
	
	/**
	 * Checks server, then user, then password, and shows only the first one that is missing; e.g.
	 * an empty user with an empty password shows only the user prompt. Returns true only when all
	 * three are non-empty.
	 */
	protected boolean checkValid(String server, String user, String password){
		boolean valid = false;
		if (TextUtils.isEmpty(server)){
			this.mLblToast.setText("请设置系统服务地址");
		}else if (TextUtils.isEmpty(user)){
			this.mLblToast.setText("请输入用户名");	
		}else if (TextUtils.isEmpty(password)){
			this.mLblToast.setText("请输入密码");	
		}else {
			valid = true;
		}
		return valid;
	}
	
	private class ButtonClickListener implements View.OnClickListener{
        @Override
		public void onClick(View v) {
        	int id = v.getId();
			if (id == R.id.button_login) {
        		loginUI();
			} else if (id == R.id.button_register) {
				Intent intent = new Intent(getApplicationContext(),  RegisterActivity.class);  
				startActivity(intent); 
			} 		
		}
	}
	
	 protected class LoginAsyncTask extends  AsyncTask<Integer, Integer, LoginResult> {

			@Override
			protected LoginResult doInBackground(Integer... arg0) {
				String baseUrl = pref.getString("url_service_base", "");
			    String user = mUser;
			    String password =  mPassword; 
				UserServiceClient userService = new UserServiceClient(baseUrl);
                LoginResult loginResult = new LoginResult();
                try{
                 	// Any exception here, including one from the login call, becomes a failed
                 	// result whose retinfo holds a login-error prefix plus the exception message,
                 	// so the failure is shown in mLblToast rather than thrown.
                 	String imei = mTelephone.getSubscriberId();
                	LoginParameters params = new LoginParameters();
               	    params.deviceId = imei;
                	params.user = user;
                    params.password = password;
                   
                	loginResult = userService.login(params);
                }catch(Exception exp){
                	loginResult.ret = false;
                	loginResult.retinfo = "登录发生错误:" + exp.getMessage();
                }
				return loginResult;
			}
			protected void onPostExecute(LoginResult result) { 
		          	super.onPostExecute(result);
		          	if (mDlgWaiting != null){
		          		mDlgWaiting.dismiss();
		          		mDlgWaiting = null;
		          	}
		          	mBtnLogin.setEnabled(true);
					if (result.ret){
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("user", mUser);
						// Other screens read this token from the same preferences; the
						// nearby-issue query sends it to CaseServiceClient.
						editor.putString("access_token", result.accessToken);
						editor.commit();
						  
				
						Intent intent = new Intent(LoginActivity.this, NewMainActivity.class); 
						// If NewMainActivity is already in the task, CLEAR_TOP drops the
						// activities above it, and finish removes this screen so Back does not
						// return to it.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent); 
						LoginActivity.this.finish();
					}else{
						mLblToast.setText(result.retinfo);
					}	
			}
			 @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		        // The dialog is created once and reused; cancelling it cancels the running task
		        // with interruption and re-enables the login button, and a cancelled AsyncTask
		        // does not reach onPostExecute.
		        if (mDlgWaiting == null){
		        	mDlgWaiting = ProgressDialog.show(LoginActivity.this, "", "正在登录...");
		        	mDlgWaiting.setCanceledOnTouchOutside(false);
		        	mDlgWaiting.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						if (mLoginAsyncTask != null){
							mLoginAsyncTask.cancel(true);
							mBtnLogin.setEnabled(true);
						}
					}
					});
		        }
		        mDlgWaiting.show();
		     }
		}
}
