package com.qualelor.mall.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LocationService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
