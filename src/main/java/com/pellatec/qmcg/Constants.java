/*
 * Chinese display labels for issue categories and issue states, held as arrays.
 */
package com.pellatec.qmcg;

public class Constants {
	/**
	 * 问题类型
	 */
	public final static String[] IssueTypes = new String[] {"园林绿化", "市容环境","道路交通设施", "房屋建筑", "市政公用设施", "其他" };
	
	/**
	 * 问题状态
	 */
	public final static String[] IssueStates = new String[] {"待审核", "审核不通过","正在处理", "处理完成"};
}
