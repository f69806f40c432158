/*
 * Report request fields: typeId defaults to -1, strings to empty and coordinates to 0.0.
 */
package com.pellatec.qmcg.model;

/**
 * 上报参数
 *
 */
public class ReportParameters extends Parameters {

	public int typeId=-1;
	
	public String address="";
	
	public double longitude=0.0;
	
	public double latitude=0.0;
	
	public String description="";
	
	public String imagePath="";
	
}
