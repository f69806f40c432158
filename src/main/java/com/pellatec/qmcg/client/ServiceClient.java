/*
 * Provides the shared request step: send parameters and files, check the HTTP status, parse the
 * body as Xml and copy the reply's status into a ServiceResult.
 */
package com.pellatec.qmcg.client;

import android.content.ContentValues;

import com.pellatec.http.BasicNameValuePair;
import com.pellatec.http.HttpRequest;
import com.pellatec.qmcg.data.ServiceResult;
import com.pellatec.utils.Xml;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ServiceClient
{
	/**
	 * Returns the parsed Xml whenever parsing succeeded, even if the reply reports failure, so
	 * callers must check result.ret as well as null. result.ret takes the "result" flag of the
	 * "xml" element, and a missing flag counts as failure; result.retinfo takes errmsg. A null
	 * result is replaced by a local object, so the caller then sees no status.
	 */
	public  Xml sendRequest(String url,List<BasicNameValuePair> paras,ArrayList<File> files,boolean isPost,ServiceResult result)
	{
		if(result==null)
			result=new ServiceResult();
		
		Xml ret=null;
		
		HttpRequest request=new HttpRequest();
    	InputStream is=null;
    	int responseCode=-1;
    	try
    	{
    		// isPost chooses between POST and GET; if the call throws, the exception is kept in
    		// result.e for the caller.
    		is=request.httpRequest(url, paras, files, true, isPost==true?"POST":"GET");
    		responseCode=request.response;
    	}
    	catch (Exception e)
    	{
    		result.ret=false;
    		result.retinfo="请求登录错误, 请检查网络";
    		result.e=e;
    		return ret;
    	}
    	
    	//测试HTTP返回状态是否正常
    	if(responseCode!=HttpURLConnection.HTTP_OK)
    	{
    		result.ret=false;
    		result.retinfo="HTTP错误:"+String.valueOf(responseCode);
    		return ret;
    	}
    	
    	//测试流是否可用
    	if(is==null)
    	{
    		result.ret=false;
    		result.retinfo="连接错误,请检查网格.";
    		return ret;
    	}
    	
    	//解析返回的数据
    	try
    	{
    		ret=new Xml(is);
    		is.close();
    	}
    	catch (Exception e)
    	{
    		result.ret=false;
    		result.retinfo="数据流异常,请重试";
    		return ret;
    	}
    	
    	ContentValues data=null;
    	try
    	{
    		data=ret.getAsContentValues("xml");
    	}
    	catch (Exception e)
    	{
    		result.ret=false;
    		result.retinfo="返回的数据异常";
    		result.e=e;
    		return ret;
    	}
    	
    	if(data==null)
    	{
    		result.ret=false;
    		result.retinfo="返回的数据异常";
    		return ret;
    	}
    	result.ret=data.getAsBoolean("result");
    	if(result.ret==null)
    	{
    		result.ret=false;
    		result.retinfo="返回的数据异常";
    		return ret;
    	}
    	result.retinfo=data.getAsString("errmsg");
    	
    	return ret;
	}
}
