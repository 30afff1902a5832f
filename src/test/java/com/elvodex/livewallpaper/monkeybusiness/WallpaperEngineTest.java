/*
 * Runs the service's real engine through WallpaperHost and judges behaviour from what it drew.
 * Each test advances the main looper by a set number of milliseconds, then asks whether the centre
 * colour of a piece of art appeared in any frame since the last forget(). Sprites are read back by
 * field name to check their state and position. Preferences are changed either straight in the
 * default shared preferences or through a started Prefs screen, and the engine is expected to
 * follow without being recreated.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

/** What the wallpaper does, run in the service's own engine as Android runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class WallpaperEngineTest {

	@Test
	public void sceneDrawsEveryFortyMillisWithEachMonkeyInTurnAndStopsWhileHidden() {
		WallpaperHost host = new WallpaperHost();
		ResourceManager rm = host.rm;
		// Frames drawn while the host was being built are left out; 1000 ms at one frame per 40 ms
		// gives the 25 asserted.
		int frames = host.frames;
		host.run(1000);
		assertEquals(25, host.frames - frames);
		assertTrue(host.seen(rm.backgroundBitmap));
		assertTrue(host.seen(rm.monkeyOnGroundBlinkBitmaps[0]));

		// 13 s in all is long enough for the climbing and swinging monkeys and both vines to have
		// shown at least once.
		host.run(12000);
		assertTrue(host.seen(rm.monkeyClimbBitmaps));
		assertTrue(host.seen(rm.vineClimbBitmap));
		assertTrue(host.seen(rm.monkeySwingBitmaps));
		assertTrue(host.seen(rm.vineSwingBitmap));

		// While hidden the count must not move at all; once shown again at least 25 frames follow
		// in a second, so drawing resumes at full rate.
		host.setVisible(false);
		frames = host.frames;
		host.run(1000);
		assertEquals(frames, host.frames);
		host.setVisible(true);
		host.run(1000);
		assertTrue(host.frames - frames >= 25);
	}

	@Test
	public void runningOutOfMemoryReloadsTheArtAtLowQuality() {
		Context app = RuntimeEnvironment.getApplication();
		Resources base = app.getResources();
		// These resources throw OutOfMemoryError on the first raw resource opened and behave
		// normally after that, so exactly one load fails.
		Resources failingOnce = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			boolean failed;

			@Override
			public InputStream openRawResource(int id, TypedValue value) {
				if (!failed) {
					failed = true;
					throw new OutOfMemoryError();
				}
				return super.openRawResource(id, value);
			}
		};
		ResourceManager rm = new ResourceManager(new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return failingOnce;
			}
		});
		// The low-quality preference starts false. After the failed load it must be set and
		// everything reloaded, which the RGB_565 background and the late frames being present
		// confirm.
		assertFalse(Prefs.getUseLowQualityImages());

		rm.loadResources();

		assertTrue(Prefs.getUseLowQualityImages());
		assertTrue(rm.bitmapsLoaded);
		assertEquals(Bitmap.Config.RGB_565, rm.backgroundBitmap.getConfig());
		assertTrue(rm.vineClimbBitmap != null && rm.bigMonkeyMouthBitmaps[1] != null);
	}

	@Test
	public void groundMonkeyRestsPlaysAndAnswersOnlyTapsOnItself() {
		WallpaperHost host = new WallpaperHost();
		ResourceManager rm = host.rm;
		MonkeyOnGround monkey = host.sprite("mGroundMonkey");
		// Its resting frame is not a blink frame.
		assertNotEquals(rm.monkeyOnGroundBlinkBitmaps[0].getPixel(20, 30), rm.monkeyOnGroundBlinkBitmaps[1].getPixel(20, 30));
		host.run(100);
		float restTop = monkey.getTopY();

		// Two misses: one 2 px right of the sprite, outside because isWithinBounds excludes its
		// right edge, and one 2 px above its top.
		host.tap(monkey.getLeftX() + monkey.width + 2, monkey.getCenterY());
		host.tap(monkey.getCenterX(), monkey.getTopY() - 2);
		host.run(200);
		assertEquals(0f, monkey.jumpHeight, 0f);
		assertEquals(restTop, monkey.getTopY(), 0f);

		host.tap(monkey.getCenterX(), monkey.getCenterY());
		host.run(200);
		// Either a positive jump height or a raised top counts, so the check holds wherever in the
		// jump the 200 ms falls.
		assertTrue(monkey.jumpHeight > 0 || monkey.getTopY() < restTop);

		// The first 3 s let the jump end; forget then limits the check to the idle animations
		// drawn over the next 3 s.
		host.run(3000);
		host.forget();
		host.run(3000);
		assertTrue(host.seen(rm.monkeyOnGroundBlinkBitmaps[1], rm.monkeyOnGroundBlinkBitmaps[2], rm.monkeyOnGroundMouthBitmaps[0],
				rm.monkeyOnGroundBackflipBitmaps[0], rm.monkeyOnGroundWalkRightBitmaps[0], rm.monkeyOnGroundJumpBitmaps[1]));
	}

	@Test
	public void tapDropsABananaThatAMonkeyComesDownToEat() {
		WallpaperHost host = new WallpaperHost();
		ResourceManager rm = host.rm;
		MonkeyBananaController controller = host.sprite("mBananaMonkey");
		// A tap on open sky drops the banana; 200 ms later its colour has been drawn but none of
		// the banana monkey's jump frames have.
		host.tap(host.screen.getWidth() * 0.75f, host.screen.getHeight() * 0.3f);
		host.run(200);
		assertTrue(host.seen(rm.bananaBitmap));
		assertFalse(host.seen(rm.boyMonkeyJumpBitmaps));

		// Waits in 40 ms steps, at most 100 of them, 4 s, for EATING_BANANA; the next assert fails
		// if the limit is reached.
		for (int i = 0; i < 100 && controller.mMonkey.state != MonkeyBanana.EATING_BANANA; i++) host.run(40);
		assertEquals(MonkeyBanana.EATING_BANANA, controller.mMonkey.state);
		// The monkey stops within half its width of the banana's left edge.
		assertEquals(controller.mBanana.left, controller.mMonkey.left, controller.mMonkey.width * 0.5f);
		// Eaten; and taps are not passed on while the monkey is on screen.
		assertEquals(0, controller.mBanana.state);
		host.tap(host.screen.getWidth() * 0.25f, host.screen.getHeight() * 0.3f);
		// 0 is Banana.NONE: the banana is cleared when the monkey lands, and a second tap while
		// the monkey is out does not drop another.
		assertEquals(0, controller.mBanana.state);

		host.run(4000);
		assertTrue(host.seen(rm.boyMonkeyBananaBitmaps));
		// After the banana frames the monkey ends in GONE, and the 200 ms drawn after forget show
		// neither banana nor monkey.
		assertEquals(MonkeyBanana.GONE, controller.mMonkey.state);
		host.forget();
		host.run(200);
		assertFalse(host.seen(rm.bananaBitmap));
		assertFalse(host.seen(rm.boyMonkeyBananaBitmaps));
	}

	@Test
	public void popOutMonkeyComesEveryFrequencyAndNeverWhileOff() {
		WallpaperHost host = new WallpaperHost();
		ResourceManager rm = host.rm;
		MonkeyPopup popup = host.sprite("mPopoutMonkey");
		Bitmap[] bigMonkey = { rm.bigMonkeyIdleBitmap, rm.bigMonkeyBlinkBitmaps[0], rm.bigMonkeyBlinkBitmaps[1],
				rm.bigMonkeyMouthBitmaps[0], rm.bigMonkeyMouthBitmaps[1] };
		// commit writes at once, so the 5000 ms period holds from here: nothing at 4.9 s, the
		// popup visible by 5.2 s, its art drawn by 6 s and gone 3 s later.
		PreferenceManager.getDefaultSharedPreferences(host.service).edit().putString("popout_frequency", "5000").commit();
		host.run(4900);
		assertFalse(host.seen(bigMonkey));
		host.run(300);
		assertTrue(popup.visible);
		host.run(800);
		assertTrue(host.seen(bigMonkey));
		host.run(3000);
		assertFalse(popup.visible);

		// Switched off for 12 s, more than two periods, the pop-out monkey never shows; once
		// switched back on, it shows between 4.9 s and 5.9 s.
		PreferenceManager.getDefaultSharedPreferences(host.service).edit().putBoolean("enable_popout_monkey", false).commit();
		host.forget();
		host.run(12000);
		assertFalse(host.seen(bigMonkey));

		PreferenceManager.getDefaultSharedPreferences(host.service).edit().putBoolean("enable_popout_monkey", true).commit();
		host.run(4900);
		assertFalse(host.seen(bigMonkey));
		host.run(1000);
		assertTrue(host.seen(bigMonkey));
	}

	@Test
	public void surfaceChangePlacesTheSceneForPortraitAndLandscape() {
		WallpaperHost host = new WallpaperHost();
		Background background = host.sprite("mBackground");
		MonkeyOnGround monkey = host.sprite("mGroundMonkey");
		int backgroundColor = host.rm.backgroundBitmap.getPixel(0, 0);
		// In portrait the background sits at top 0, so the screen's corner pixel is the
		// background's, and the ground monkey rests at background height minus 1.65 monkey
		// heights.
		assertEquals(0f, background.top, 0f);
		assertEquals(backgroundColor, host.screen.getPixel(0, 0));
		assertEquals(background.height - monkey.height * 1.65f, monkey.getTopY(), 0.01f);

		RuntimeEnvironment.setQualifiers("+land");
		host.resize();
		int width = host.screen.getWidth(), height = host.screen.getHeight();
		assertTrue(width > height);
		// In landscape the background is placed so its bottom meets the screen's bottom, and the
		// monkey's rest line follows the screen height instead.
		assertEquals(height - background.height, background.top, 0f);
		assertEquals(backgroundColor, host.screen.getPixel(width - 1, height - 1));
		assertEquals(height - monkey.height * 1.65f, monkey.getTopY(), 0.01f);
	}

	@Test
	public void settingsChangedInPrefsReachTheRunningEngine() {
		WallpaperHost host = new WallpaperHost();
		MonkeyOnGround monkey = host.sprite("mGroundMonkey");
		MonkeyPopup popup = host.sprite("mPopoutMonkey");
		// Started without the picker's intent; its clicks turn tap and the banana monkey off, so
		// the tap below neither moves the monkey nor drops a banana.
		Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
		WallpaperHost.clickRow(prefs, "tap");
		WallpaperHost.clickRow(prefs, "enable_banana_monkey");
		((ListPreference) prefs.findPreference("popout_frequency")).setValue("5000");
		host.run(100);
		float restTop = monkey.getTopY();

		host.forget();
		host.tap(monkey.getCenterX(), monkey.getCenterY());
		host.run(300);
		assertEquals(0f, monkey.jumpHeight, 0f);
		assertEquals(restTop, monkey.getTopY(), 0f);
		assertFalse(host.seen(host.rm.bananaBitmap));

		// 100 + 300 + 4700 = 5100 ms after the period was set to 5000, so a visible popup shows
		// the new frequency reached the engine.
		host.run(4700);
		assertTrue(popup.visible);
	}
}
