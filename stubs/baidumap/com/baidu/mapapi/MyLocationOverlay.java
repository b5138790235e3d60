// Stand-in for the Baidu map SDK 1.x (not served by any registry): only what the app calls.
package com.baidu.mapapi;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * The own position and heading on the map: follows the GPS and the orientation sensor while
 * enabled and redraws the map on each change; nothing is drawn here.
 */
public class MyLocationOverlay extends Overlay implements LocationListener, SensorEventListener {
	private final MapView mMapView;
	private final LocationManager mLocationManager;
	private final SensorManager mSensorManager;

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public boolean enableMyLocation() {
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
		return true;
	}

	public void disableMyLocation() {
		mLocationManager.removeUpdates(this);
	}

	public boolean enableCompass() {
		return mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
	}

	public void disableCompass() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		mMapView.postInvalidate();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		mMapView.postInvalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
