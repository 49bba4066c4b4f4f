// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

/** Told by BMapManager about network and key (permission) errors. */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
