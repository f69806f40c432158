/*
 * Login response that adds the access token to the base service result.
 */
package com.pellatec.qmcg.model;

import com.pellatec.qmcg.data.ServiceResult;

/**
 * 登录结果
 *
 */
public class LoginResult extends ServiceResult {

	public String accessToken="";
}
