// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here.
package com.baidu.mapapi;

/** A transit route; MKSearchListener names it, and no search here makes one. */
public class MKTransitRouteResult {
}
