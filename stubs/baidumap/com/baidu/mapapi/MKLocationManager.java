// Stand-in for the Baidu map SDK 1.x (not served by any registry): only what the app calls.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Hands on what Android's LocationManager reports for the enabled providers. */
public class MKLocationManager {
	public static final int MK_GPS_PROVIDER = 0;
	public static final int MK_NETWORK_PROVIDER = 1;

	private final LocationManager mManager;
	private final List<String> mProviders = new ArrayList<String>();
	private final Map<LocationListener, List<android.location.LocationListener>> mForwards = new HashMap<LocationListener, List<android.location.LocationListener>>();

	MKLocationManager(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean enableProvider(int provider) {
		String name = provider == MK_GPS_PROVIDER ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		if (!mProviders.contains(name))
			mProviders.add(name);
		return true;
	}

	/** Gives the last known location at once, then every update, on the main thread. */
	public void requestLocationUpdates(final LocationListener listener) {
		List<android.location.LocationListener> forwards = new ArrayList<android.location.LocationListener>();
		for (String provider : mProviders) {
			Location last = mManager.getLastKnownLocation(provider);
			if (last != null)
				listener.onLocationChanged(last);
			android.location.LocationListener forward = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			forwards.add(forward);
			mManager.requestLocationUpdates(provider, 0, 0, forward, Looper.getMainLooper());
		}
		mForwards.put(listener, forwards);
	}

	/** Stops the updates requested for that listener. */
	public void removeUpdates(LocationListener listener) {
		List<android.location.LocationListener> forwards = mForwards.remove(listener);
		for (int i = 0; forwards != null && i < forwards.size(); i++)
			mManager.removeUpdates(forwards.get(i));
	}
}
