/*
 * Plays one scripted session through WallpaperHost and narrates it step by step. It first waits
 * for each of the three roaming monkeys to appear. It then drops a banana and follows the banana
 * monkey until it leaves, and taps the ground monkey both before and after turning tap off in
 * Prefs. Last, it turns the display to landscape. Each step prints a line plus any new analytics
 * log lines and, at chosen points, saves the screen bitmap as a PNG.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.elvodex.livewallpaper.tools.FlurryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The start: Android, here Robolectric, runs the wallpaper as a phone does, and the frames that
 * the engine's own drawFrame drew are saved under target/frames. Run by the README's start
 * command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperHost.ShadowEngine.class)
public class StartWallpaper {
	private final File dir = new File("target/frames");
	private WallpaperHost host;
	private int analyticsShown;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		host = new WallpaperHost();
		ResourceManager rm = host.rm;
		say("1. service started, engine attached to a " + size() + " portrait surface and shown");
		save("1-portrait");

		// names, art and saved are parallel arrays indexed by monkey; the pop-out monkey also
		// counts as out when only its mouth frames were seen.
		String[] names = { "climbing", "swinging", "pop-out" };
		Bitmap[][] art = { rm.monkeyClimbBitmaps, rm.monkeySwingBitmaps, rm.bigMonkeyBlinkBitmaps };
		boolean[] saved = new boolean[names.length];
		// 180 steps of 100 ms watch the scene for up to 18 s.
		for (int step = 0; step < 180; step++) {
			// Clearing the seen colours before each step makes seen() report only what that step
			// drew, so the printed time is when the monkey showed, to within 100 ms.
			host.forget();
			host.run(100);
			for (int i = 0; i < names.length; i++) {
				if (!saved[i] && (host.seen(art[i]) || (i == 2 && host.seen(rm.bigMonkeyMouthBitmaps)))) {
					saved[i] = true;
					say("2. at " + (step + 1) * 100 + " ms the " + names[i] + " monkey is out");
					save("2-" + names[i]);
				}
			}
		}

		MonkeyBananaController banana = host.sprite("mBananaMonkey");
		host.tap(host.screen.getWidth() * 0.75f, host.screen.getHeight() * 0.3f);
		host.run(200);
		say("3. tapped an empty spot: banana state " + banana.mBanana.state);
		save("3-banana-falling");
		while (banana.mMonkey.state != MonkeyBanana.EATING_BANANA) host.run(40);
		host.run(200);
		say("3. the banana monkey came down and eats: banana state " + banana.mBanana.state);
		save("3-banana-monkey-eating");
		host.run(3000);
		say("3. the banana monkey has left: monkey state " + banana.mMonkey.state);
		MonkeyOnGround ground = host.sprite("mGroundMonkey");
		// The centre lies inside isWithinBounds; the rest top printed beside the result is the
		// screen height minus 1.65 monkey heights.
		host.tap(ground.getCenterX(), ground.getCenterY());
		host.run(240);
		say("3. tapped the ground monkey: jump height " + (int) ground.jumpHeight + ", top " + (int) ground.getTopY()
				+ " (at rest " + (int) (host.screen.getHeight() - ground.height * 1.65f) + ")");
		save("3-ground-monkey-tapped");
		host.run(3000);

		Intent settings = WallpaperHost.settingsIntent(host.service);
		Prefs prefs = Robolectric.buildActivity(Prefs.class, settings).setup().get();
		WallpaperHost.clickRow(prefs, "tap");
		// The running engine reads the preference Prefs writes here, so the next tap is expected
		// to give a jump height of 0.
		say("4. opened " + settings.getComponent().getShortClassName() + " (the picker's Settings) and clicked \"tap\": it reads " + Prefs.getEnableTap(prefs));
		host.run(1000);
		host.tap(ground.getCenterX(), ground.getCenterY());
		host.run(240);
		say("4. tapped the ground monkey with tap off: jump height " + (int) ground.jumpHeight);

		// The land qualifier swaps the display metrics, and resize hands the engine a surface of
		// the new size, as a rotation does.
		RuntimeEnvironment.setQualifiers("+land");
		host.resize();
		host.run(2000);
		Background background = host.sprite("mBackground");
		say("5. turned to a " + size() + " landscape surface: background top " + (int) background.top
				+ ", its bottom at " + (int) (background.top + background.height));
		save("5-landscape");
		System.out.println(host.frames + " frames drawn; PNGs in " + dir.getAbsolutePath());
	}

	private String size() {
		return host.screen.getWidth() + "x" + host.screen.getHeight();
	}

	private void say(String line) {
		System.out.println(line);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(FlurryUtils.TAG);
		// analyticsShown counts the log lines already printed, so each call shows only the ones
		// added since the previous call.
		for (; analyticsShown < logs.size(); analyticsShown++) {
			System.out.println("   analytics: " + logs.get(analyticsShown).msg);
		}
	}

	private void save(String name) throws IOException {
		// Each name overwrites its file from the previous run; PNG is lossless, so the quality
		// argument has no effect.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
