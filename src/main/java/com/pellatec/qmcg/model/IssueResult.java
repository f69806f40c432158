/*
 * Carries one page of issues plus the full match count, which ShowListFragment uses to stop
 * paging.
 */
package com.pellatec.qmcg.model;

import com.pellatec.qmcg.data.ServiceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询问题结果
 *
 */
public class IssueResult extends ServiceResult {

	private static final long serialVersionUID = 1L;

	
	/**
	 * 总记录行数
	 */
	public int total=0;
	
	/**
	 * 返回记录列表
	 */
	public List<Issue> items=new ArrayList<Issue>();
}
