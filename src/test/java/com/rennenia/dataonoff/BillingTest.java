/*
 * Checks that each resume of the main screen writes the store's purchase state to app_purchased
 * and hides the ads once paid. It also checks that consuming the purchase clears the flag again
 * and that destroying the screen drops the billing helper.
 */
package com.rennenia.dataonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rennenia.dataonoff.util.IabHelper;
import com.rennenia.dataonoff.util.Purchase;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class BillingTest extends AppTestBase
{
	@Test
	public void eachResumeRecordsThePurchaseStateAndAPurchaseHidesTheAds()
	{
		ActivityController<MainActivity> main = launchMain();
		View ads = main.get().findViewById(R.id.ads);
		// The default of true makes this pass only if false was actually written.
		assertFalse(prefs().getBoolean("app_purchased", true));
		assertEquals(View.VISIBLE, ads.getVisibility());

		IabHelper.recordPurchase(MainActivity.SKU_WIDGET_REMOVE_ADS);
		main.pause().resume();
		assertTrue(prefs().getBoolean("app_purchased", false));
		assertEquals(View.GONE, ads.getVisibility());

		MainActivity.billingHelper.testConsume(new Purchase(MainActivity.SKU_WIDGET_REMOVE_ADS));
		main.pause().resume();
		assertFalse(prefs().getBoolean("app_purchased", true));

		main.pause().stop().destroy();
		assertNull(MainActivity.billingHelper.getIABHelper());
	}
}
