/*
 * Tests the help steps, shown both by the help screen and on the Info tab, and the home-screen
 * widget. The widget's background follows the mobile data state, and a tap starts ToggleChanger,
 * which opens the ad page unless app_purchased is set. ConnectivityStateTask redraws the widget
 * only after the state changes.
 */
package com.rennenia.dataonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetAndHelpTest extends AppTestBase
{
	private void assertBackground(int drawable, View view)
	{
		// Compares the resource id the view's background drawable was loaded from.
		assertEquals(drawable, shadowOf(view.getBackground()).getCreatedFromResId());
	}

	private void assertHelp(View root)
	{
		// The four arrays are parallel: entry i pairs an image view with its drawable and a text
		// view with its string.
		int[] images = { R.id.info_home_img, R.id.info_tap_img, R.id.info_choose_img };
		int[] texts = { R.id.info_home_tv, R.id.info_tap_tv, R.id.info_choose_tv };
		int[] drawables = { R.drawable.help_01_4_1, R.drawable.help_02_4_1, R.drawable.help_03_4_1 };
		int[] strings = { R.string.info_home_4_1, R.string.info_tap_4_1, R.string.info_choose_4_1 };
		for (int i = 0; i < 3; i++)
		{
			assertBackground(drawables[i], root.findViewById(images[i]));
			assertEquals(app.getString(strings[i]), ((TextView) root.findViewById(texts[i])).getText().toString());
		}
	}

	@Test
	public void helpScreenAndInfoTabShowTheThreeSteps()
	{
		assertHelp(Robolectric.buildActivity(WidgetInfoActivity.class).setup().get().getWindow().getDecorView());
		ViewPager pager = (ViewPager) startMain().findViewById(R.id.view_pager);
		// Item 2 is the Info tab's page.
		pager.setCurrentItem(2);
		idle();
		assertHelp(pager);
	}

	@Test
	public void widgetShowsDataStateAndATapSwitchesThroughToggleChangerWhichOpensTheAdPage()
	{
		setMobileData(true);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View widget = widgets.getViewFor(widgets.createWidget(ToggleAppWidgetProvider.class, R.layout.toggle_appwidget));
		assertBackground(R.drawable.appwidget_bg_on, widget.findViewById(R.id.widget_bg));

		widget.findViewById(R.id.toggle).performClick();
		Intent tap = shadowOf(app).getNextStartedService();
		assertEquals(ToggleChanger.class.getName(), tap.getComponent().getClassName());
		// Robolectric only records the started service, so it is run here with that intent.
		ToggleChanger changer = Robolectric.buildService(ToggleChanger.class, tap).create().startCommand(0, 1).get();
		Intent ads = nextStartedActivity();
		assertEquals(AdsActivity.class.getName(), ads.getComponent().getClassName());
		assertTrue((ads.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf(changer).isStoppedBySelf());

		// With app_purchased set, the same tap opens no activity.
		prefs().edit().putBoolean("app_purchased", true).commit();
		Robolectric.buildService(ToggleChanger.class, tap).create().startCommand(0, 2);
		assertNull(nextStartedActivity());
	}

	@Test
	public void connectivityTaskRedrawsTheWidgetOnlyWhenTheStateChanged()
	{
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		View widget = widgets.getViewFor(widgets.createWidget(ToggleAppWidgetProvider.class, R.layout.toggle_appwidget));
		// With no data enabled, the widget starts with the off background.
		assertBackground(R.drawable.appwidget_bg_off, widget);

		setMobileData(true);
		new ConnectivityStateTask(app).run();
		assertBackground(R.drawable.appwidget_bg_on, widget);
		// The drawn state is also stored in the preferences.
		assertTrue(prefs().getBoolean("widget_state_on", false));

		// Clearing the background lets the next check see any redraw at all.
		widget.setBackground(null);
		new ConnectivityStateTask(app).run();
		assertNull("no redraw while the state is the same", widget.getBackground());
	}
}
