package com.qualelor.mall.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Nothing starts this service; MainActivity only stops it when it is destroyed.
 */
public class LoadDataService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
