/*
 * Filled by UserServiceClient.login(String...) with outcome, message, caught exception, user,
 * login date and token. info starts null.
 */
package com.pellatec.qmcg.data;

import java.util.Date;

public class ValidationResult {
	public Boolean success = false;
	public String info;
	public Exception exception;
	public String user;
	public Date loginDate;
	public String accessToken;
}
