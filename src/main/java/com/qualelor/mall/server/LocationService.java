/*
 * Produces one location per start, broadcasts it and stops itself. Without either location
 * permission it stops at once. Otherwise it takes the newest last-known fix across the enabled
 * providers. Only when there is none does it ask for a single update on the main looper, and that
 * callback broadcasts and stops. onDestroy cancels a request still pending.
 */
package com.qualelor.mall.server;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

/**
 * 定位服务：取一次位置（最近的已知位置，没有时请求一次定位），以广播
 * "com.qualelor.mall.server.LocationService" 发出 location_latitude / location_longitude，然后停止
 */
public class LocationService extends Service {

	private static final String ACTION = "com.qualelor.mall.server.LocationService";

	private LocationManager locationManager;
	private LocationListener listener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Either fine or coarse permission is enough; only when both are missing does it stop
		// without broadcasting.
		if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			stopSelf();
			return START_NOT_STICKY;
		}
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// 最近的已知位置
		Location last = null;
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the fix with the largest time. For example, a fix with time 2000 beats one
			// with 1500, whichever provider gave it.
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		if (last != null) {
			sendLocation(last);
			return START_NOT_STICKY;
		}
		// 没有已知位置时请求一次定位，网络定位优先
		String provider = null;
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		}
		if (provider == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// A start while a request is already pending adds no second one, and the pending request
		// will still broadcast and stop.
		if (listener == null) {
			listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					sendLocation(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			// Delivered on the main looper, so sendLocation runs on the main thread.
			locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
		}
		return START_NOT_STICKY;
	}

	private void sendLocation(Location location) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("location_latitude", location.getLatitude());
		intent.putExtra("location_longitude", location.getLongitude());
		sendBroadcast(intent);
		stopSelf();
	}

	@Override
	public void onDestroy() {
		if (listener != null) {
			// Cancels a single update that has not arrived yet, such as when the service is
			// stopped before a fix comes in.
			locationManager.removeUpdates(listener);
			listener = null;
		}
		super.onDestroy();
	}
}
