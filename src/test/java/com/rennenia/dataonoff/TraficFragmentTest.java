/*
 * Tests the traffic tab's byte counting. The first launch stores the mobile counters as a snapshot
 * and shows 0, and later launches show usage in units of 1,000,000 bytes. A counter below its
 * snapshot is counted from zero, reset starts again from the current counters, and the daily alarm
 * adds each day's growth. The test also checks the low battery and mobile data boxes.
 */
package com.rennenia.dataonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.List;

public class TraficFragmentTest extends AppTestBase
{
	/**
	 * Sets the platform's mobile byte counters before launching, so the screen reads these values.
	 */
	private MainActivity launchWithCounters(int received, int transmitted)
	{
		ShadowTrafficStats.setMobileRxBytes(received);
		ShadowTrafficStats.setMobileTxBytes(transmitted);
		return startMain();
	}

	private void assertShown(MainActivity activity, String received, String transmitted)
	{
		assertEquals(received, ((TextView) activity.findViewById(R.id.mb_received_btn)).getText().toString());
		assertEquals(transmitted, ((TextView) activity.findViewById(R.id.mb_transmitted_btn)).getText().toString());
	}

	@Test
	public void firstLaunchShowsZeroThenTrafficSinceTheSnapshot()
	{
		assertShown(launchWithCounters(300000000, 100000000), "0", "0");
		assertEquals(300000000, prefs().getLong("bytes_received", 0));
		// 2,500,000 more bytes received shows 2.5, and 10,000 more sent shows 0.01.
		assertShown(launchWithCounters(302500000, 100010000), "2.5", "0.01");
	}

	@Test
	public void counterThatWentBackCountsFromZero()
	{
		prefs().edit().putBoolean("first_launch", false).putLong("bytes_received", 5000000)
				.putLong("bytes_transmitted", 5000000).putLong("data_usage_received", 1000000)
				.putLong("data_usage_transmitted", 1000000).commit();
		// Both counters are below their snapshots of 5,000,000, so the whole counter is new
		// traffic: 1,000,000 + 2,000,000 shows 3.0 and 1,000,000 + 500,000 shows 1.5.
		assertShown(launchWithCounters(2000000, 500000), "3.0", "1.5");
	}

	private Dialog pressReset(MainActivity activity)
	{
		activity.findViewById(R.id.reset_btn).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void resetAsksThenCountsOnlyTrafficSinceTheReset()
	{
		launchWithCounters(300000000, 100000000);
		MainActivity activity = launchWithCounters(305000000, 101000000);
		assertShown(activity, "5.0", "1.0");
		// Answering no keeps both the figures and the stored usage of 5,000,000 bytes.
		pressReset(activity).findViewById(R.id.are_you_sure_dialog_no).performClick();
		assertShown(activity, "5.0", "1.0");
		assertEquals(5000000, prefs().getLong("data_usage_received", 0));

		pressReset(activity).findViewById(R.id.are_you_sure_dialog_yes).performClick();
		assertShown(activity, "0", "0");
		// Yes clears the usage and takes 305,000,000 as the new snapshot, so 1,000,000 more bytes
		// later shows 1.0.
		assertEquals(305000000, prefs().getLong("bytes_received", 0));
		assertShown(launchWithCounters(306000000, 101000000), "1.0", "0.0");
	}

	@Test
	public void lowBatteryOptionIsSavedAndRestored()
	{
		startMain().findViewById(R.id.low_bat_settings_check).performClick();
		assertTrue(prefs().getBoolean("low_bat", false));
		assertTrue(((CheckBox) startMain().findViewById(R.id.low_bat_settings_check)).isChecked());
	}

	@Test
	public void mobileDataSwitchShowsStateAndGoesBackWhenThePlatformCallFails()
	{
		setMobileData(true);
		assertTrue(((CheckBox) startMain().findViewById(R.id.switch_mobile_settings_check)).isChecked());
		setMobileData(false);
		CheckBox mobile = (CheckBox) startMain().findViewById(R.id.switch_mobile_settings_check);
		assertFalse(mobile.isChecked());
		mobile.performClick();
		// The test expects the toggle to fail here, so the box returns to unchecked.
		assertFalse(mobile.isChecked());
	}

	@Test
	public void dailyAlarmIsScheduledOnceAndAddsTheGrowth()
	{
		launchWithCounters(1000000, 1000000);
		startMain();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Two launches leave one alarm, repeating daily.
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());

		ShadowTrafficStats.setMobileRxBytes(3000000);
		ShadowTrafficStats.setMobileTxBytes(1500000);
		alarms.fireAlarm(scheduled.get(0));
		idle();
		// The alarm adds the growth since the 1,000,000 snapshot (3,000,000 − 1,000,000 and
		// 1,500,000 − 1,000,000) and stores the new counters as the snapshot.
		assertEquals(2000000, prefs().getLong("data_usage_received", 0));
		assertEquals(500000, prefs().getLong("data_usage_transmitted", 0));
		assertEquals(3000000, prefs().getLong("bytes_received", 0));
	}

	@Test
	public void alarmAfterRebootCountsTheCountersFromZero()
	{
		prefs().edit().putLong("bytes_received", 9000000).putLong("bytes_transmitted", 9000000)
				.putLong("data_usage_received", 100).putLong("data_usage_transmitted", 100).commit();
		ShadowTrafficStats.setMobileRxBytes(400);
		ShadowTrafficStats.setMobileTxBytes(300);
		new AlarmReceiver().onReceive(app, new Intent("com.rennenia.dataonoff.UPDATE_SERVICE"));
		// Counters of 400 and 300 are below the 9,000,000 snapshots, so they count from zero: 100
		// + 400 = 500 and 100 + 300 = 400.
		assertEquals(500, prefs().getLong("data_usage_received", 0));
		assertEquals(400, prefs().getLong("data_usage_transmitted", 0));
		assertEquals(400, prefs().getLong("bytes_received", 0));
	}
}
