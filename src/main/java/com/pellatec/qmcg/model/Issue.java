/*
 * Holds one issue and builds it from a ContentValues row through SafeContentValues, mapping
 * service columns such as CASEID, REMARK and FILEURL onto fields, with defaults for missing keys.
 * Report and process times are parsed with the pattern yyyy/MM/dd HH:mm:ss and stay null when
 * absent.
 */
package com.pellatec.qmcg.model;

import android.content.ContentValues;

import com.pellatec.content.SafeContentValues;

import java.io.Serializable;
import java.util.Date;

/**
 * 问题类
 *
 */
public class Issue implements Serializable {

	private static final long serialVersionUID = 1L;

	public int docId=-1;
	
	public int typeId=-1;
	
	public String address="";
	
	public double longitude=0.0;
	
	public double latitude=0.0;
	
	public String description="";
	
	public String imageUrl="";
	
	public Date createTime;
	
	public int state=-1;
	
	public String result="";
	
	public Date processTime;
	
	public static Issue get(ContentValues cv){
		Issue ret=new Issue();
		SafeContentValues data=new SafeContentValues(cv);
		ret.docId=data.getAsInteger("CASEID", -1);
		ret.typeId=data.getAsInteger("TYPE", -1);
		ret.address=data.getAsString("ADDRESS", "");
		ret.longitude=data.getAsDouble("X", 0.0);
		ret.latitude=data.getAsDouble("Y", 0.0);
		ret.description=data.getAsString("REMARK", "");
		ret.imageUrl=data.getAsString("FILEURL", "");
		ret.createTime=data.getAsDate("REPORTTIME",null,"yyyy/MM/dd HH:mm:ss");
		ret.state=data.getAsInteger("Status", -1);
		ret.result=data.getAsString("RESULT","" );
		ret.processTime=data.getAsDate("Processtime",null,"yyyy/MM/dd HH:mm:ss");
		// A row without a non-negative CASEID yields null, so callers must check the return value.
		if(ret.docId<0){
			ret=null;
		}
		return ret;
	}
}
