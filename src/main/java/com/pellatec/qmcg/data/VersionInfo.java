/*
 * Update-check reply from checkNewVersion. versionCode stays 0 when no reply was parsed.
 */
package com.pellatec.qmcg.data;

public class VersionInfo extends ServiceResult{
	private static final long serialVersionUID = 1L;
	public int versionCode=0;
	public String versionName = "";
	public String updateLog = "";
	public String url = "";
	
}
