/*
 * Integer request codes that tell apart activity results for locating, media picking and data
 * collection.
 */
package com.pellatec.utils;

public class ActivityRequestCode {
	public final static int MANUAL_LOCATE = 1024;// 手动定位
	public final static int SELECT_MULTI_MEDIA_FILES = 1025;// 选择多语音文件、照片
	public final static int COLLECT_OBJECT = 1026;// 跳转平台数据采集模块
}
