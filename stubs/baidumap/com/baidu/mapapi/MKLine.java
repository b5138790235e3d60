// Stand-in for the Baidu map SDK 1.x (not served by any registry): only what the app calls.
package com.baidu.mapapi;

/** One bus ride of a transit plan. */
public class MKLine {
	String title;
	int numViaStops;
	MKPoiInfo getOnStop;
	MKPoiInfo getOffStop;

	public String getTitle() {
		return title;
	}

	public int getNumViaStops() {
		return numViaStops;
	}

	public MKPoiInfo getGetOnStop() {
		return getOnStop;
	}

	public MKPoiInfo getGetOffStop() {
		return getOffStop;
	}
}
