package com.pellatec.location;

public class SCell {
	public int MCC;//国家编码
	public int MNC;//操作商
	public int LAC;//区域标识
	public int CID;//基站标识
	public String radioType = "gsm";
	
	public SCell(){
		
	}
}
