/*
 * Distinct integer codes from 1 to 4 that tell activity requests apart.
 */
package com.pellatec.qmcg;

public abstract class RequestCode {
	public static final int LEADER_COMMENT = 1;
	public static final int IMAGE_CAPTURE = 2;
	/**
	 * 任务管理
	 */
	public static final int DO_TASK = 3;
	
	public static final int LOCATIONDATA = 4;
	
}
