/*
 * Generic reply holder that is Serializable. ret and retinfo carry status and message, and data,
 * arg1/arg2 and str1/str2 are spare slots. UserServiceClient's login reads retinfo as the token.
 */
package com.pellatec.qmcg.data;

import java.io.Serializable;

public class ServiceResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public Boolean ret = false;
	public String retinfo = "";
	public Object data;
	public int arg1 = 0;
	public int arg2 = 0;
	public String str1 = "";
	public String str2 = "";
	public Exception e;
}
