/*
 * Login request fields, all defaulting to empty strings; RegistParameters reuses them.
 */
package com.pellatec.qmcg.model;

/**
 * 登录参数
 *
 */
public class LoginParameters extends Parameters {

	public String user="";
	
	public String password="";
	
	public String phone="";
	
	public String deviceId="";
}
