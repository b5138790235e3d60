// Stand-in for the Baidu map SDK 1.x (not served by any registry): only what the app calls.
package com.baidu.mapapi;

import android.content.Context;

/** Holds the context for the search data and the location manager; the key is not checked. */
public class BMapManager {
	final Context context;
	private MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		mLocationManager = new MKLocationManager(context);
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
