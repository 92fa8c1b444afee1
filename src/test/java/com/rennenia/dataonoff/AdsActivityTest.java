/*
 * Drives the ad page through Robolectric: the loading animation gives way to the pop-up and ads, a
 * connectivity broadcast refills the ads, and the buttons lead to the store search, the purchase
 * flow, the main screen or closing. A recorded purchase makes the page finish on resume.
 */
package com.rennenia.dataonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.rennenia.dataonoff.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdsActivityTest extends AppTestBase
{
	/**
	 * Runs the page through create, start, resume and visible, then drains the main looper so
	 * posted work has run.
	 */
	private ActivityController<AdsActivity> openAdPage()
	{
		ActivityController<AdsActivity> controller = Robolectric.buildActivity(AdsActivity.class).setup();
		idle();
		return controller;
	}

	@Test
	public void progressThenPopUpAndAdsAndAConnectivityChangeReloadsThem() throws InterruptedException
	{
		AdsActivity page = openAdPage().get();
		View popUp = page.findViewById(R.id.pop_up);
		View close = page.findViewById(R.id.close_pop_up);
		View progress = page.findViewById(R.id.progress_image);
		assertTrue(popUp.getVisibility() == View.GONE && close.getVisibility() == View.GONE);
		assertTrue(((AnimationDrawable) progress.getBackground()).isRunning());

		// Waits 3.8 s of real time before draining the looper, so that work due by then has run.
		Thread.sleep(3800);
		idle();
		assertTrue(popUp.getVisibility() == View.VISIBLE && close.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, progress.getVisibility());
		TextView top = (TextView) page.findViewById(R.id.top_ads);
		TextView bottom = (TextView) page.findViewById(R.id.bottom_ads);
		assertTrue(top.getText().length() > 0 && bottom.getText().length() > 0);

		// The text is cleared first so that only a reload after the broadcast can make it
		// non-empty again.
		top.setText("");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(top.getText().length() > 0);
		// Back is expected to leave the page open.
		page.onBackPressed();
		assertFalse(page.isFinishing());
	}

	@Test
	public void buttonsOpenMarketPurchaseSettingsOrClose()
	{
		AdsActivity page = openAdPage().get();
		for (int id : new int[] { R.id.offline_top_ads, R.id.offline_bottom_ads })
		{
			page.findViewById(id).performClick();
			assertEquals("market://search?q=pub:Sample+Studio+Ltd.", nextStartedActivity().getDataString());
		}
		page.findViewById(R.id.ads_remove_btn).performClick();
		// The IabHelper used here fails every purchase flow and logs it, and the page stays open.
		assertTrue(purchaseFlowFailed());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.ads_home).performClick();
		assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		AdsActivity other = openAdPage().get();
		other.findViewById(R.id.close_pop_up).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	public void pageClosesItselfOnceThePurchaseIsRecorded()
	{
		ActivityController<AdsActivity> controller = openAdPage();
		assertFalse(controller.get().isFinishing());
		// The recorded purchase takes effect through the pause and resume cycle that follows.
		IabHelper.recordPurchase(MainActivity.SKU_WIDGET_REMOVE_ADS);
		controller.pause().resume();
		assertTrue(controller.get().isFinishing());
	}
}
