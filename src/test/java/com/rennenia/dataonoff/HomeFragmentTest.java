/*
 * Tests the home tab's list and footer and the About us links. Each row opens what its title says,
 * and Shop runs the purchase flow and shows a toast when that flow throws. A purchase removes the
 * Shop row, so the later rows move up one position.
 */
package com.rennenia.dataonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.widget.ListView;
import android.widget.TextView;

import com.rennenia.dataonoff.billing.BillingHelper;
import com.rennenia.dataonoff.util.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeFragmentTest extends AppTestBase
{
	private static final String PUBLISHER_SEARCH = "market://search?q=pub:Sample+Studio+Ltd.";

	/**
	 * A null convertView makes the adapter inflate a fresh row for the given position.
	 */
	private TextView rowText(ListView list, int position, int id)
	{
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
	}

	@Test
	public void homeListRowsAndFooterOpenWhatTheySay()
	{
		MainActivity activity = startMain();
		// Discards the help screen that the first launch starts, so the next read is the row's
		// intent.
		nextStartedActivity();
		ListView list = (ListView) activity.findViewById(R.id.list);
		String[] titles = { "Shop", "Other apps", "Share", "About us" };
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], rowText(list, i, R.id.row_title).getText().toString());
		assertEquals("More apps from us", rowText(list, 1, R.id.row_desc).getText().toString());

		// Shop's purchase flow fails here and logs it, which purchaseFlowFailed detects.
		list.performItemClick(null, 0, 0);
		assertTrue(purchaseFlowFailed());
		list.performItemClick(null, 1, 1);
		assertEquals(PUBLISHER_SEARCH, nextStartedActivity().getDataString());
		list.performItemClick(null, 2, 2);
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the share intent, whose text is the app's share message.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.main_share_message), share.getStringExtra(Intent.EXTRA_TEXT));
		list.performItemClick(null, 3, 3);
		assertEquals(AboutUsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.home_gplus).performClick();
		// Both social buttons open web links; only the start of each URL is compared.
		assertTrue(nextStartedActivity().getDataString().startsWith("https://plus.google.com/"));
		activity.findViewById(R.id.home_gplus_standard).performClick();
		assertTrue(nextStartedActivity().getDataString().startsWith("https://plus.google.com/"));
		activity.findViewById(R.id.home_fb).performClick();
		assertTrue(nextStartedActivity().getDataString().startsWith("http://www.facebook.com/"));
	}

	@Test
	public void aboutUsLinksRespondToTaps()
	{
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		for (int id : new int[] { R.id.about_www_exa, R.id.about_email_exa })
		{
			TextView link = (TextView) about.findViewById(id);
			assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
			// Each link view must carry exactly one URL span, so a tap has a target.
			assertEquals(1, link.getUrls().length);
		}
	}

	@Test
	public void afterPurchaseShopRowIsGoneAndPositionsShift()
	{
		IabHelper.recordPurchase(MainActivity.SKU_WIDGET_REMOVE_ADS);
		MainActivity activity = startMain();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(3 + 1, list.getCount());
		// With Shop gone, position 0 is Other apps, so the same click that opened Shop now opens
		// the publisher search.
		assertEquals("Other apps", rowText(list, 0, R.id.row_title).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals(PUBLISHER_SEARCH, nextStartedActivity().getDataString());
	}

	@Test
	public void shopShowsToastWhenPurchaseFlowThrows()
	{
		MainActivity activity = startMain();
		// A helper that is set up but bound to no activity makes launchPurchaseFlow throw.
		MainActivity.billingHelper = new BillingHelper(app, MainActivity.SKU_WIDGET_REMOVE_ADS, MainActivity.MARKET_REQUEST,
				"", "preferences", "DataOnOff");
		// Replacing the static helper after launch makes the Shop row use this one.
		MainActivity.billingHelper.initGooglePlayBillingService();
		((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.exception_billing), ShadowToast.getTextOfLatestToast());
	}
}
