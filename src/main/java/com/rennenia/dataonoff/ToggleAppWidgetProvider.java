package com.rennenia.dataonoff;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The home-screen widget. Each update draws every placed widget with the current mobile data
 * state and the tap intent to ToggleChanger, the same way ConnectivityStateTask redraws it.
 */
public class ToggleAppWidgetProvider extends AppWidgetProvider
{
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		ConnectivityStateTask task = new ConnectivityStateTask(context);
		task.updateAppWidget(context, task.checkIf3GEnabled(context));
	}
}
