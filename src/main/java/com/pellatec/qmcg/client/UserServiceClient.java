/*
 * Client for a user web service that appends a fixed path to the base URL given to the
 * constructor, sends form fields and returns a result object per call. There are two request
 * styles. login(LoginParameters), isUsernameRegistrable, regist, changePassword and
 * checkNewVersion hand a KeyValueCollection and a fresh result object to the inherited sendRequest
 * and then read what it left there. login(String...), ModifyPassword and RegisterUser post
 * BasicNameValuePair lists through HttpRequest themselves and turn an IOException, a non-200
 * status, an empty body, a parse exception or a missing ret flag into a message in the result.
 * Every method except regist and changePassword sends format=xml, and the service URL is the only
 * state kept between calls.
 */
package com.pellatec.qmcg.client;

import android.content.ContentValues;

import com.pellatec.content.SafeContentValues;
import com.pellatec.http.BasicNameValuePair;
import com.pellatec.http.HttpRequest;
import com.pellatec.http.KeyValueCollection;
import com.pellatec.qmcg.data.PasswordRSTResult;
import com.pellatec.qmcg.data.ServiceResult;
import com.pellatec.qmcg.data.ValidationResult;
import com.pellatec.qmcg.data.VersionInfo;
import com.pellatec.qmcg.model.ChangePasswordParameters;
import com.pellatec.qmcg.model.LoginParameters;
import com.pellatec.qmcg.model.LoginResult;
import com.pellatec.qmcg.model.RegistParameters;
import com.pellatec.utils.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class UserServiceClient extends ServiceClient {

	/**
	 * Each method appends a path that starts with "/", so this base should not end with a slash or
	 * the URL gets a doubled one.
	 */
	final String mServiceUrl;

	public UserServiceClient(String userServiceUrl) {
		mServiceUrl = userServiceUrl;
	}

	/**
	 * Relies on sendRequest filling ret. When ret.ret is true, the service's retinfo text is
	 * copied into accessToken, so on success retinfo holds the token rather than a message.
	 */
	public LoginResult login(LoginParameters params) {
		String url = mServiceUrl + "/User/Login";
		KeyValueCollection paras = new KeyValueCollection();
		paras.add("username", params.user);
		paras.add("password", params.password);
		paras.add("phone", params.phone);
		paras.add("deviceid", params.deviceId);
		paras.add("format", "xml");

		LoginResult ret = new LoginResult();
		sendRequest(url, paras, null, true, ret);
		if (ret.ret) {
			ret.accessToken = ret.retinfo;
		}
		return ret;
	}

	/**
	 * Passes false as the fourth sendRequest argument, unlike the other sendRequest callers. The
	 * reply is returned as sendRequest left it, and this method does not interpret it.
	 */
	public ServiceResult isUsernameRegistrable(String user) {
		String url = mServiceUrl + "/User/Exist";
		KeyValueCollection paras = new KeyValueCollection();
		paras.add("username", user);
		paras.add("format", "xml");

		ServiceResult ret = new ServiceResult();
		sendRequest(url, paras, null, false, ret);
		return ret;
	}

	/**
	 * The service uses its own field names here: phone goes as tel and deviceId as phonesn, and no
	 * format field is sent.
	 */
	public ServiceResult regist(RegistParameters params) {
		String url = mServiceUrl + "/User/Regist";
		KeyValueCollection paras = new KeyValueCollection();
		paras.add("username", params.user);
		paras.add("password", params.password);
		paras.add("tel", params.phone);
		paras.add("phonesn", params.deviceId);

		ServiceResult ret = new ServiceResult();
		sendRequest(url, paras, null, true, ret);
		return ret;
	}

	/**
	 * The old password goes as password and the new one as repwd. The token is the kind that
	 * login(LoginParameters) returns in accessToken.
	 */
	public ServiceResult changePassword(ChangePasswordParameters params) {
		String url = mServiceUrl + "/User/ChangePwd";
		KeyValueCollection paras = new KeyValueCollection();
		paras.add("token", params.accessToken);
		paras.add("password", params.oldPassword);
		paras.add("repwd", params.newPassword);

		ServiceResult ret = new ServiceResult();
		sendRequest(url, paras, null, true, ret);
		return ret;
	}
	
	/**
	 * Posts directly to /login and parses the XML reply itself. An IOException gives a network
	 * message plus the exception. A status other than 200 gives "HTTP错误:" followed by the code,
	 * for example "HTTP错误:404". A null stream gives a no-data message. A parse exception or a
	 * missing ret gives a data-error message. Otherwise success follows ret, and user is copied
	 * whether or not it succeeded.
	 */
	public ValidationResult login(String user, String password, String version_code, String version_string, String imei) {
		String basicUrl = mServiceUrl+"/login";
		ValidationResult ret = new ValidationResult();
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("user", user));
		paras.add(new BasicNameValuePair("password", password));
		paras.add(new BasicNameValuePair("version_code", version_code));
		paras.add(new BasicNameValuePair("version_string", version_string));
		paras.add(new BasicNameValuePair("imei", imei));
		paras.add(new BasicNameValuePair("format", "xml"));

		HttpRequest request = new HttpRequest();
		InputStream is;
		int responseCode;
		try {
			is = request.httpRequest(basicUrl, paras, null, false, "POST");
			// The status comes from the request object's response field, read after httpRequest
			// returns, not from the stream.
			responseCode = request.response;
		} catch (IOException e) {
			ret.info = "请求登录错误, 请检查网络";
			ret.exception = e;
			return ret;
		}
		if (HttpURLConnection.HTTP_OK != responseCode) {
			ret.info = "HTTP错误:"+responseCode;
		} else {
			// A 200 reply can still have a null stream, which is reported separately from HTTP
			// errors.
			if (null == is) {
				ret.info = "服务器没有返回数据";
			} else {
				
				ContentValues result;
				try {
					Xml xml = new Xml(is);
					is.close();
					result = xml.getAsContentValues();
				} catch (Exception e) {
					ret.info = "返回的数据异常";
					ret.exception = e;
					return ret;
				}
				
				// A reply without ret is a failure, as in sendRequest.
				if (result.getAsBoolean("ret") == null) {
					ret.info = "返回的数据异常";
					return ret;
				}
				ret.success = result.getAsBoolean("ret");
				ret.user = result.getAsString("user");
				if(ret.success){
					String loginDateStr = result.getAsString("date");
					// Any failure here is ignored and leaves loginDate null, including a missing
					// date (parse(null) throws) or one not in yyyy-MM-dd HH:mm:ss form. success
					// and accessToken are still set below.
					try{
						SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						ret.loginDate = dateformat.parse(loginDateStr);
					}catch(Exception e){
						
					}
					ret.accessToken = result.getAsString("access_token");
				}else{
					// On failure the service's retinfo becomes the message for the caller.
					ret.info = result.getAsString("retinfo");
				}
			}
		}
		return ret;
	}

	/**
	 * Uses the same request and reply steps as login(String...), but against /reset_password and
	 * with every message written to retinfo. On success a fixed local message replaces whatever
	 * retinfo the server sent.
	 */
	public PasswordRSTResult ModifyPassword(String user, String old_password, String new_password){
		String basicUrl = mServiceUrl + "/reset_password";
		PasswordRSTResult ret=new PasswordRSTResult();
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("user", user));
		paras.add(new BasicNameValuePair("old_password", old_password));
		paras.add(new BasicNameValuePair("new_password", new_password));
		paras.add(new BasicNameValuePair("format", "xml"));
		
		HttpRequest request = new HttpRequest();
		InputStream is;
		int responseCode;
		try {
			is = request.httpRequest(basicUrl, paras, null, false, "POST");
			responseCode = request.response;
		} catch (IOException e) {
			ret.retinfo = "请求错误, 请检查网络";
			ret.exception = e;
			return ret;
		}
		if (HttpURLConnection.HTTP_OK != responseCode) {
			ret.retinfo = "HTTP错误:"+responseCode;
		} else {
			if (null == is) {
				ret.retinfo = "服务器没有返回数据";
			} else {
				
				ContentValues result;
				try {
					Xml xml = new Xml(is);
					is.close();
					result = xml.getAsContentValues();
				} catch (Exception e) {
					ret.retinfo = "返回的数据异常";
					ret.exception = e;
					return ret;
				}
				
				// A reply without ret is a failure, as in sendRequest.
				if (result.getAsBoolean("ret") == null) {
					ret.retinfo = "返回的数据异常";
					return ret;
				}
				ret.success = result.getAsBoolean("ret");
				if(ret.success){
					ret.retinfo = "密码修改成功,请重新登录.";
				}else{
					ret.retinfo = result.getAsString("retinfo");
				}
			}
		}
		return ret;
	}
	
	/**
	 * Follows the ModifyPassword steps against /register, reusing PasswordRSTResult. personalname
	 * is sent as nickname and phonenumber as phone, and success sets a fixed local message.
	 */
	public PasswordRSTResult RegisterUser(String user, String password, String personalname,String email,String phonenumber,String version_code, String version_string, String imei){
		String basicUrl = mServiceUrl + "/register";
		PasswordRSTResult ret=new PasswordRSTResult();
		ArrayList<BasicNameValuePair> paras = new ArrayList<BasicNameValuePair>();
		paras.add(new BasicNameValuePair("user", user));
		paras.add(new BasicNameValuePair("password", password));
		paras.add(new BasicNameValuePair("nickname", personalname));
		paras.add(new BasicNameValuePair("email", email));
		paras.add(new BasicNameValuePair("phone", phonenumber));
		paras.add(new BasicNameValuePair("version_code", version_code));
		paras.add(new BasicNameValuePair("version_string", version_string));
		paras.add(new BasicNameValuePair("imei", imei));
		paras.add(new BasicNameValuePair("format", "xml"));
		
		HttpRequest request = new HttpRequest();
		InputStream is;
		int responseCode;
		try {
			is = request.httpRequest(basicUrl, paras, null, false, "POST");
			responseCode = request.response;
		} catch (IOException e) {
			ret.retinfo = "请求错误, 请检查网络";
			ret.exception = e;
			return ret;
		}
		if (HttpURLConnection.HTTP_OK != responseCode) {
			ret.retinfo = "HTTP错误:"+responseCode;
		} else {
			if (null == is) {
				ret.retinfo = "服务器没有返回数据";
			} else {
				
				ContentValues result;
				try {
					Xml xml = new Xml(is);
					is.close();
					result = xml.getAsContentValues();
				} catch (Exception e) {
					ret.retinfo = "返回的数据异常";
					ret.exception = e;
					return ret;
				}
				
				// A reply without ret is a failure, as in sendRequest.
				if (result.getAsBoolean("ret") == null) {
					ret.retinfo = "返回的数据异常";
					return ret;
				}
				ret.success = result.getAsBoolean("ret");
				if(ret.success){
					ret.retinfo = "恭喜您,帐号注册成功!";
				}else{
					ret.retinfo = result.getAsString("retinfo");
				}
			}
		}
		return ret;
	}
	
	public VersionInfo checkNewVersion(){
		String baseUrl = mServiceUrl+"/Home/checkversion";
		
		KeyValueCollection paras = new KeyValueCollection();
		paras.add("app","qmcg");
		paras.add("format","xml");
		
		VersionInfo ret = new VersionInfo();
		Xml xml = null;
		// Any exception from sendRequest is printed and swallowed, leaving xml null.
		try{
			xml = sendRequest(baseUrl,paras,null,true,ret);
		}catch(Exception e){
			e.printStackTrace();
		}
		// Only a returned Xml is read, from its update element. Without one, VersionInfo keeps
		// versionCode 0 and empty strings.
		if(null!=xml){
			ContentValues dataRaw = xml.getAsContentValues("update");
			SafeContentValues data = new SafeContentValues(dataRaw);
			// -1 and empty strings are passed as the fallback arguments, so a parsed reply without
			// a version gives -1, which differs from the 0 of an unparsed one.
			ret.versionCode = data.getAsInteger("version", -1);
			ret.versionName = data.getAsString("version_string", "");
			ret.updateLog = data.getAsString("version_remark", "");
			ret.url = data.getAsString("url", "");
		}
		return ret;
	}
}
