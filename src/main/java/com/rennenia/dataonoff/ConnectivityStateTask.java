/*
 * Timer task that keeps the home-screen toggle widget in step with the mobile data setting. Each
 * run reads the data state through reflection and compares it with the widget_state_on flag in
 * preferences. It redraws only when the two differ, so runs with no change do no widget work. A
 * redraw sets the on or off background, stores the new flag, sets again the tap action that starts
 * ToggleChanger, and pushes one RemoteViews to every ToggleAppWidgetProvider instance.
 */
package com.rennenia.dataonoff;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.RemoteViews;

import java.lang.reflect.Method;
import java.util.TimerTask;

public class ConnectivityStateTask extends TimerTask
{

	/**
	 * Kept for run(), which the Timer calls later on its own thread.
	 */
	private Context context;

	private static final String PREFS_NAME = "preferences";

	boolean checkIf3GEnabled(Context context)
	{
		// Any reflection failure leaves this false, so the widget is then drawn and stored as off.
		boolean mobileDataEnabled = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try
		{
			// getMobileDataEnabled is hidden, so it is called via reflection
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e)
		{
		}
		return mobileDataEnabled;
	}

	void updateAppWidget(Context context, boolean on)
	{
		RemoteViews views;
		views = new RemoteViews(context.getPackageName(), R.layout.toggle_appwidget);
		ComponentName widgetProvider;
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		Intent intent = new Intent(context, ToggleChanger.class);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		if (on)
		{
			views.setInt(R.id.widget_bg, "setBackgroundResource", R.drawable.appwidget_bg_on);
			editor.putBoolean("widget_state_on", true);
		}
		else
		{
			views.setInt(R.id.widget_bg, "setBackgroundResource", R.drawable.appwidget_bg_off);
			editor.putBoolean("widget_state_on", false);
		}
		editor.commit();
		// The pushed RemoteViews replaces the widget's views, so the click intent must be set on
		// it again or taps would stop working.
		views.setOnClickPendingIntent(R.id.toggle, pendingIntent);

		widgetProvider = new ComponentName(context.getApplicationContext(), ToggleAppWidgetProvider.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetProvider);

		for (int id : appWidgetIds)
		{
			appWidgetManager.updateAppWidget(id, views);
		}
	}

	public ConnectivityStateTask(Context context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean dataEnabled = checkIf3GEnabled(context);
		// Stored on with data off redraws as off; stored off with data on redraws as on; matching
		// states leave the widget untouched.
		if (settings.getBoolean("widget_state_on", false) && !dataEnabled)
			updateAppWidget(context, false);
		else if (!settings.getBoolean("widget_state_on", false) && dataEnabled)
			updateAppWidget(context, true);
	}
}
