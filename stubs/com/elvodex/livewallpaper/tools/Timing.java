// Replacement for the maker's shared frame clock (com.elvodex.livewallpaper.tools), which no
// registry serves: written from its callers in this app.
package com.elvodex.livewallpaper.tools;

import android.os.SystemClock;

/**
 * The animation clock. update() starts each drawn frame, updateFps() ends it. Times are in ms on
 * the uptime clock that Handler delays run on.
 */
public class Timing {
	public static final boolean USE_SMOOTHER_ANIMATIONS = false;
	/** The frame that sprite speeds are written for: drawFrame's 40 ms gap. */
	private static final float NOMINAL_FRAME_MILLIS = 40f;

	public static long currentFrameStartTime;
	private static long previousFrameStartTime;
	private static float drawDelay = 1f;

	public int fps;
	private int framesThisSecond;
	private long secondStartTime;

	public Timing() {
		currentFrameStartTime = SystemClock.uptimeMillis();
		previousFrameStartTime = 0;
		drawDelay = 1f;
		secondStartTime = currentFrameStartTime;
	}

	public void update() {
		currentFrameStartTime = SystemClock.uptimeMillis();
		// The first frame has no previous one and counts as one nominal frame.
		if (previousFrameStartTime != 0) {
			drawDelay = (currentFrameStartTime - previousFrameStartTime) / NOMINAL_FRAME_MILLIS;
		}
		previousFrameStartTime = currentFrameStartTime;
	}

	/** Time since the previous frame, in nominal frames: 1 when frames come 40 ms apart. */
	public static float getDrawDelay() {
		return drawDelay;
	}

	public void updateFps() {
		framesThisSecond++;
		long now = SystemClock.uptimeMillis();
		if (now - secondStartTime >= 1000) {
			fps = framesThisSecond;
			framesThisSecond = 0;
			secondStartTime = now;
		}
	}
}
