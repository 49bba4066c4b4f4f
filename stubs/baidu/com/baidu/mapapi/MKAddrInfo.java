// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

/** The address answering MKSearch.reverseGeocode. */
public class MKAddrInfo {
	public String strAddr;
	public GeoPoint geoPt;
}
