/*
 * Adds up mobile data use in preferences each time the broadcast arrives. It keeps the last raw
 * TrafficStats mobile received and sent counters as a baseline and adds the growth since then to
 * running totals. If either counter fell below its baseline, the whole current values are added
 * instead. For example, baseline 1000 and counter 1500 adds 500 and stores 1500; baseline 1500 and
 * counter 200 adds 200. With no baseline stored yet it defaults to 0, so the first call counts the
 * full counters.
 */
package com.rennenia.dataonoff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;

public class AlarmReceiver extends BroadcastReceiver
{

	private static final String PREFS_NAME = "preferences";
	/**
	 * Baseline keys holding the raw counter values seen on the previous call.
	 */
	private static final String PREFS_RECEIVED = "bytes_received";
	private static final String PREFS_TRANSMITTED = "bytes_transmitted";
	/**
	 * Running totals that each call adds to; they are only ever increased here.
	 */
	private static final String PREFS_USAGE_RECEIVED = "data_usage_received";
	private static final String PREFS_USAGE_TRANSMITTED = "data_usage_transmitted";

	private void saveTrafficDataToPrefs(Context context, long bytesReceived, long bytesTransmitted)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(PREFS_RECEIVED, bytesReceived);
		editor.putLong(PREFS_TRANSMITTED, bytesTransmitted);
		editor.commit();
	}

	private void saveDataUsageToPrefs(Context context, long usageReceived, long usageTransmitted)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(PREFS_USAGE_RECEIVED, usageReceived);
		editor.putLong(PREFS_USAGE_TRANSMITTED, usageTransmitted);
		editor.commit();
	}

	private long[] getTrafficData(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		long received = settings.getLong(PREFS_RECEIVED, 0);
		long transmitted = settings.getLong(PREFS_TRANSMITTED, 0);
		long[] trafficData =
		{ received, transmitted };
		return trafficData;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Both counters must be at or above their baselines to take the difference path; if either
		// dropped, both take the reset path below.
		if (getTrafficData(context)[0] <= TrafficStats.getMobileRxBytes()
				&& getTrafficData(context)[1] <= TrafficStats.getMobileTxBytes())
		{
			long received = TrafficStats.getMobileRxBytes() - getTrafficData(context)[0];
			long transmitted = TrafficStats.getMobileTxBytes() - getTrafficData(context)[1];

			saveDataUsageToPrefs(context, settings.getLong(PREFS_USAGE_RECEIVED, 0) + received, settings.getLong(
					PREFS_USAGE_TRANSMITTED, 0) + transmitted);
			// The baseline is moved after the totals are written, so the next call measures only
			// growth from now.
			saveTrafficDataToPrefs(context, TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
		}
		else
		{
			// Counters were reset (e.g. after a reboot), so count from zero
			long received = TrafficStats.getMobileRxBytes();
			long transmitted = TrafficStats.getMobileTxBytes();

			saveDataUsageToPrefs(context, settings.getLong(PREFS_USAGE_RECEIVED, 0) + received, settings.getLong(
					PREFS_USAGE_TRANSMITTED, 0) + transmitted);
			saveTrafficDataToPrefs(context, TrafficStats.getMobileRxBytes(), TrafficStats.getMobileTxBytes());
		}
	}
}
