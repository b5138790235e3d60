// Stand-in for the Baidu map SDK 1.x (not served by any registry): only what the app calls.
package com.baidu.mapapi;

/** A place or a bus stop. */
public class MKPoiInfo {
	public String name;
	public String address;
	public GeoPoint pt;
}
