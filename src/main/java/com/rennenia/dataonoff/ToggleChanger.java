package com.rennenia.dataonoff;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.rennenia.dataonoff.billing.BillingHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Started by a tap on the widget. Switches mobile data to the inverse of its current state through
 * the hidden ConnectivityManager call, redraws the widget and, while the ad removal is not
 * purchased, opens the ad page. Then it stops itself.
 */
public class ToggleChanger extends Service
{
	private static final String PREFS_NAME = "preferences";

	private void toggleMobileData(boolean enabled) throws Exception
	{
		ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		Object iConnectivityManager = iConnectivityManagerField.get(conman);
		Method setMobileDataEnabledMethod = Class.forName(iConnectivityManager.getClass().getName())
				.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);
		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		ConnectivityStateTask task = new ConnectivityStateTask(this);
		try
		{
			toggleMobileData(!task.checkIf3GEnabled(this));
		} catch (Exception e)
		{
			// Some problem accessing the private API: the state stays as it is.
			e.printStackTrace();
		}
		task.updateAppWidget(this, task.checkIf3GEnabled(this));

		BillingHelper billingHelper = new BillingHelper(this, MainActivity.SKU_WIDGET_REMOVE_ADS,
				MainActivity.MARKET_REQUEST, getResources().getString(R.string.rsa_key), PREFS_NAME, "DataOnOff");
		if (!billingHelper.checkIfAppPurchased())
		{
			Intent ads = new Intent(this, AdsActivity.class);
			ads.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(ads);
		}
		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
