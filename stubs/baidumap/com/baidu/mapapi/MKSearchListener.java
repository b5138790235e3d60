// Stand-in for the Baidu map SDK 1.x (not served by any registry): only what the app calls.
package com.baidu.mapapi;

public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult res, int type, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult res, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult res, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int iError);

	void onGetAddrResult(MKAddrInfo res, int iError);

	void onGetBusDetailResult(MKBusLineResult res, int iError);

	void onGetSuggestionResult(MKSuggestionResult res, int iError);
}
