/*
 * Tests the main screen: three tabs kept in step with the view pager, the widget update service
 * and one-time help screen started on launch, and the ad banner. It also tests what the back
 * button asks before leaving (the other apps, remove ads and rate prompts), each driven by launch
 * counters in the preferences.
 */
package com.rennenia.dataonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.rennenia.dataonoff.util.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase
{
	@Test
	public void mainScreenShowsTabsInStepWithPagerStartsServiceAndHelpOnceAndAds()
	{
		MainActivity activity = startMain();
		ActionBar bar = activity.getSupportActionBar();
		assertEquals(3, bar.getTabCount());
		assertEquals("Home", bar.getTabAt(0).getText());
		assertEquals("Trafic", bar.getTabAt(1).getText());
		assertEquals("Info", bar.getTabAt(2).getText());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		// Selecting a tab moves the pager, and paging moves the tab selection back; both wait for
		// the looper.
		bar.getTabAt(2).select();
		idle();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		idle();
		assertEquals(1, bar.getSelectedNavigationIndex());

		assertEquals(WidgetUpdateService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(WidgetInfoActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
		// The banner reads Ad, the text the AdView shows once loadAd has been called.
		assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
		activity.findViewById(R.id.main_offline_ads).performClick();
		assertEquals("market://search?q=pub:RenneNia+S.A.", nextStartedActivity().getDataString());

		startMain();
		assertNull("help opens on the first launch only", nextStartedActivity());
	}

	private Dialog pressBack(MainActivity activity)
	{
		activity.onBackPressed();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void backPromptsOtherAppsFirstThenRemoveAds()
	{
		MainActivity first = startMain();
		// On a first launch, back shows the other apps prompt; yes opens the publisher search,
		// resets launch_apps_counter to 0 and keeps the screen open.
		Dialog apps = pressBack(first);
		assertTrue(apps.isShowing() && apps.findViewById(R.id.apps_dialog_no_button) != null);
		apps.findViewById(R.id.apps_dialog_yes_button).performClick();
		assertEquals("market://search?q=pub:RenneNia+S.A.", nextStartedActivity().getDataString());
		assertEquals(0, prefs().getInt("launch_apps_counter", -1));
		assertFalse(first.isFinishing());

		// Preferences persist between launches in one test, so the second launch shows the remove
		// ads prompt. Closing that prompt resets launch_buy_counter and finishes the screen.
		MainActivity second = startMain();
		Dialog buy = pressBack(second);
		assertTrue(buy.findViewById(R.id.buy_dialog_buy) != null);
		buy.findViewById(R.id.buy_dialog_close).performClick();
		assertEquals(0, prefs().getInt("launch_buy_counter", -1));
		assertTrue(second.isFinishing());
	}

	@Test
	public void ratePromptButtonsRestartOrSwitchOffTheCount()
	{
		int[] buttons = { R.id.rate_dialog_later, R.id.rate_dialog_no, R.id.rate_dialog_rate };
		// Expected launch_counter_count after each button: Later 3, No 10, Rate 10. Later and No
		// reset the launch counter to 0, and Rate leaves it at 10.
		int[] thresholds = { 3, 10, 10 };
		for (int i = 0; i < buttons.length; i++)
		{
			// Each round seeds the counters so that back shows the rate prompt.
			prefs().edit().putInt("launch_buy_counter", 0).putInt("launch_counter", 9).commit();
			MainActivity activity = startMain();
			Dialog rate = pressBack(activity);
			rate.findViewById(buttons[i]).performClick();
			assertTrue(activity.isFinishing());
			assertEquals(thresholds[i], prefs().getInt("launch_counter_count", 3));
			assertEquals(i < 2 ? 0 : 10, prefs().getInt("launch_counter", -1));
		}
		assertFalse(prefs().getBoolean("counter_active", true));
		assertEquals("market://details?id=com.rennenia.dataonoff", nextStartedActivity().getDataString());

		// With the rate prompt switched off and the counters at these values, back must show no
		// new dialog and just finish.
		prefs().edit().putInt("launch_buy_counter", 0).putInt("launch_counter", 20).putInt("launch_apps_counter", 0).commit();
		MainActivity activity = startMain();
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(pressBack(activity) == before && activity.isFinishing());
	}

	@Test
	public void removeAdsPromptStartsPurchaseFlowAndPaidUserJustLeaves()
	{
		// A buy counter of 2 makes back show the remove ads prompt on this launch.
		prefs().edit().putInt("launch_buy_counter", 2).commit();
		MainActivity activity = startMain();
		pressBack(activity).findViewById(R.id.buy_dialog_buy).performClick();
		assertTrue(purchaseFlowFailed());
		assertFalse(activity.isFinishing());

		IabHelper.recordPurchase(MainActivity.SKU_WIDGET_REMOVE_ADS);
		MainActivity paid = startMain();
		Dialog before = ShadowDialog.getLatestDialog();
		assertTrue(pressBack(paid) == before && paid.isFinishing());
	}
}
