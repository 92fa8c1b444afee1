/*
 * Runs a Timer that executes a ConnectivityStateTask every 10 seconds while the service exists,
 * and exposes whether it is running through a static flag.
 */
package com.rennenia.dataonoff;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetUpdateService extends Service {
	
	private class MonitorMobileDataStateTask extends TimerTask {

		@Override
		public void run() {
		}	
	}

	/**
	 * True between onCreate and onDestroy of an instance.
	 */
	public static boolean connectivityServiceRunning;

	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		connectivityServiceRunning = true;
		this.timer = new Timer();
		TimerTask connectivityTask = new ConnectivityStateTask(this);
		// The first run comes after 10,000 ms and then every 10,000 ms, with each run scheduled
		// from the original start time.
		this.timer.scheduleAtFixedRate(connectivityTask, 10000, 10000);
		Log.d("DataOnOff", "Connectivity service on create");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// onCreate again and restarts the timer.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
	    Log.d("DataOnOff", "Connectivity service on destroy");
	    connectivityServiceRunning = false; 
	    this.timer.cancel();
	    super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
}
