/*
 * Stand-in for the Baidu location SDK (a device service, not available here): request options.
 * Only the scan span changes what the stand-in does; fixes come as the platform gives them.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setAddrType(String addrType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
