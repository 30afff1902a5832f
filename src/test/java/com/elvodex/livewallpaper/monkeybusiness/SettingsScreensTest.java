/*
 * Robolectric tests of the two settings screens. Prefs is started from the intent the wallpaper
 * picker would build, and its rows are clicked through the list as a user clicks them. Each change
 * is checked both in the stored preference and in the analytics lines that FlurryUtils writes to
 * the Android log. A second test covers the frequency-name lookup and the log-tag helper, and a
 * third presses each button of the upsell screen.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.elvodex.livewallpaper.tools.FlurryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The settings screen and the lite upsell screen, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Gathers the message of every log line under the analytics tag, in order; the asserts only
	 * use contains, so earlier or repeated events do not matter.
	 */
	private static List<String> analytics() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(FlurryUtils.TAG)) events.add(item.msg);
		return events;
	}

	@Test
	public void prefsTogglesSettingsOpensMoreWallpapersAndTracksChanges() throws Exception {
		Intent settings = WallpaperHost.settingsIntent(RuntimeEnvironment.getApplication());
		assertEquals(Prefs.class.getName(), settings.getComponent().getClassName());
		// setup() runs the activity through create, start and resume, so any redirect Prefs made
		// while opening would already show as a started activity.
		Prefs prefs = Robolectric.buildActivity(Prefs.class, settings).setup().get();
		// This full package is not lite: Prefs stays open.
		assertNull(shadowOf(prefs).getNextStartedActivity());
		assertFalse(prefs.isFinishing());
		CheckBoxPreference popout = (CheckBoxPreference) prefs.findPreference("enable_popout_monkey");
		ListPreference frequency = (ListPreference) prefs.findPreference("popout_frequency");
		assertTrue(((CheckBoxPreference) prefs.findPreference("tap")).isChecked());
		assertTrue(((CheckBoxPreference) prefs.findPreference("enable_banana_monkey")).isChecked());
		assertTrue(popout.isChecked());
		// "15000" is the default value, which the second test maps to "Every 15 seconds".
		assertEquals("15000", frequency.getValue());
		assertTrue(frequency.isEnabled());

		// Unchecking the popout monkey also disables the frequency row, and checking it again
		// enables it.
		WallpaperHost.clickRow(prefs, "enable_popout_monkey");
		assertFalse(Prefs.getEnablePopoutMonkey(prefs));
		assertFalse(frequency.isEnabled());
		assertTrue(analytics().contains("event popout_monkey {value=disabled}"));
		WallpaperHost.clickRow(prefs, "enable_popout_monkey");
		assertTrue(frequency.isEnabled());

		WallpaperHost.clickRow(prefs, "tap");
		WallpaperHost.clickRow(prefs, "enable_banana_monkey");
		assertFalse(Prefs.getEnableTap(prefs));
		assertFalse(Prefs.getEnableBananaMonkey(prefs));
		assertTrue(analytics().contains("event monkey_tap {value=disabled}"));
		assertTrue(analytics().contains("event banana_monkey {value=disabled}"));

		// The analytics line carries the entry name for the value, "Every minute", not the raw
		// "60000".
		frequency.setValue("60000");
		assertEquals(60000, Prefs.getPopoutMonkeyFrequency(prefs));
		assertTrue(analytics().contains("event popout_frequency {value=Every minute}"));

		// get_more is a plain row whose click opens the same more-wallpapers URL that the upsell
		// screen uses.
		WallpaperHost.clickRow(prefs, "get_more");
		Intent opened = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(prefs.getString(R.string.get_more_live_wallpapers_url), opened.getDataString());
		assertTrue(analytics().contains("event get_more_live_wallpapers_pressed"));
	}

	@Test
	public void frequencyNamesComeFromTheListArraysAndLogTagsAreCut() {
		assertEquals("Every 15 seconds", Prefs.getNameFromArrayValues(R.array.frequency_entries, R.array.frequency_values, "15000"));
		// A value not in the values array, here 15001, gives an empty string.
		assertEquals("", Prefs.getNameFromArrayValues(R.array.frequency_entries, R.array.frequency_values, "15001"));
		// The tag is "MonkeyB-" plus the name, cut to 23 characters: 8 + 16 = 24 for
		// "SettingsActivity", so its last letter goes.
		assertEquals("MonkeyB-LWS", Prefs.createLogtag("LWS"));
		assertEquals("MonkeyB-SettingsActivit", Prefs.createLogtag("SettingsActivity"));
	}

	@Test
	public void upsellScreenOpensTheFullVersionAndMoreWallpapersAndCloses() {
		SettingsActivity upsell = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		upsell.findViewById(R.id.button_full_version).performClick();
		// This pins both the market prefix string and Prefs.PRO_PACKAGE_NAME.
		assertEquals("market://details?id=com.elvodex.livewallpaper.monkeybusiness",
				shadowOf(upsell).getNextStartedActivity().getDataString());
		upsell.findViewById(R.id.button_more_wallpapers).performClick();
		Intent more = shadowOf(upsell).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(upsell.getString(R.string.get_more_live_wallpapers_url), more.getDataString());
		// Opening links leaves the screen open; only the close button finishes it.
		assertFalse(upsell.isFinishing());
		upsell.findViewById(R.id.button_close).performClick();
		assertTrue(upsell.isFinishing());
	}
}
