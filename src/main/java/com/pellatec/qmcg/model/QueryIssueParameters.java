package com.pellatec.qmcg.model;

/**
 * 查询问题参数
 *
 */
public class QueryIssueParameters extends Parameters {

	/**
	 * 页索引
	 */
	public int page=1;
	
	/**
	 * 页大小
	 */
	public int pageSize=20;
	
	/**
	 * 中心经度
	 */
	public double longitude=0.0;
	
	/**
	 * 中心纬度
	 */
	public double latitude=0.0;
	
	/**
	 * 距离（米）
	 */
	public int distance=500;
	
	
}
