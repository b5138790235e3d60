// Stand-in for the Baidu map SDK 1.x (not served by any registry): only what the app calls.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Hands on what Android's LocationManager reports for the enabled providers. */
public class MKLocationManager {
	public static final int MK_GPS_PROVIDER = 0;
	public static final int MK_NETWORK_PROVIDER = 1;

	private final LocationManager mManager;
	private final List<String> mProviders = new ArrayList<String>();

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
		for (String provider : mProviders) {
			Location last = mManager.getLastKnownLocation(provider);
			if (last != null)
				listener.onLocationChanged(last);
			mManager.requestLocationUpdates(provider, 0, 0,
					new android.location.LocationListener() {
						@Override
						public void onLocationChanged(Location location) {
							listener.onLocationChanged(location);
						}
					}, Looper.getMainLooper());
		}
	}
}
