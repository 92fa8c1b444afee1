/*
 * Base for the app's Robolectric tests. It holds the application, reads the app's preferences,
 * launches the main screen and drains the main looper. It also reads started intents and the
 * billing log, sets the phone's mobile data flag, and removes the recorded purchase after each
 * test.
 */
package com.rennenia.dataonoff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.rennenia.dataonoff.util.IabHelper;
import com.rennenia.dataonoff.util.Purchase;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** What the app's tests share: the app, its preferences, the store and the phone's data state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	protected final Application app = RuntimeEnvironment.getApplication();

	/**
	 * ownedSkus in IabHelper is static, so without this a purchase recorded by one test could
	 * still be reported in the next. Consuming an unowned product only yields an item-not-owned
	 * result, which is ignored.
	 */
	@After
	public void forgetPurchase()
	{
		new IabHelper(app, "").consumeAsync(new Purchase(MainActivity.SKU_WIDGET_REMOVE_ADS), (purchase, result) -> {
		});
	}

	protected SharedPreferences prefs()
	{
		return app.getSharedPreferences("preferences", 0);
	}

	protected ActivityController<MainActivity> launchMain()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller;
	}

	protected MainActivity startMain()
	{
		return launchMain().get();
	}

	protected void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Removes and returns the next started activity intent, or null when none is left.
	 */
	protected Intent nextStartedActivity()
	{
		return shadowOf(app).getNextStartedActivity();
	}

	protected boolean purchaseFlowFailed()
	{
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DataOnOff"))
			if (item.msg.equals("Error while purchasing"))
				return true;
		return false;
	}

	protected void setMobileData(boolean enabled)
	{
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Maps subscription id -1 to this same manager so that lookups by that id read the flag
		// set next.
		shadowOf(telephony).setTelephonyManagerForSubscriptionId(-1, telephony);
		shadowOf(telephony).setDataEnabled(enabled);
	}
}
