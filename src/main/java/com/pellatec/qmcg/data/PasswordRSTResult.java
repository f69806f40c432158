/*
 * Result of UserServiceClient's ModifyPassword and RegisterUser: status, message and any caught
 * exception.
 */
package com.pellatec.qmcg.data;

public class PasswordRSTResult {
	public Boolean success = false;
	public String retinfo = "";
	public Exception exception;
}
