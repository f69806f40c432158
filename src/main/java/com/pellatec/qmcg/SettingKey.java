/*
 * Preference key strings; Configuration writes FIRST_RUN, URL_SERVICE, URL_WEBSERVER and USER.
 */
package com.pellatec.qmcg;

/**
 * Renaming a key orphans values saved under the old string. For FIRST_RUN, it would make
 * initialize restore the defaults again.
 */
public abstract class SettingKey {
	/**
	 * 是否第一次运行
	 */
	public static final String FIRST_RUN = "first_run_v1.0";
	/**
	 * 服务地址 
	 */
	public static final String URL_SERVICE = "url_service_base";
	/**
	 * Web站点地址 
	 */
	public static final String URL_WEBSERVER = "url_webserver";
	/**
	 * 用户
	 */
	public static final String USER = "user";
	/**
	 * access_token
	 */
	public static final String ACCESSTOKEN = "access_token";
	/**
	 * 登录退出
	 */
	public static final String LOGIN = "login";
	/**
	 * 重置密码
	 */
	public static final String RESET_PASSWORD = "reset_password";
	/**
	 * 更新
	 */
	public static final String UPDATE = "update";
	/**
	 * 关于
	 */
	public static final String ABOUT = "about";
	/**
	 * 清除缓存
	 */
	public static final String CLEAR_CACHE = "clear_cache";
}
