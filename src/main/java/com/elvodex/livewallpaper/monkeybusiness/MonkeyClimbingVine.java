/*
 * Draws a vine and a monkey that, after a random pause, slides down it and climbs back out of
 * view. stopAnimation picks the pause and schedules startAnimationRunnable on this sprite's
 * Handler. It runs from the constructor and again when a climb ends, so the cycle repeats by
 * itself. draw calls update before painting, so movement advances only while frames are drawn.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.animation.Animation;

import com.elvodex.livewallpaper.tools.Timing;
import com.elvodex.livewallpaper.tools.Utils;

import java.util.Random;

public class MonkeyClimbingVine extends AnimatedSprite implements Animation.AnimationListener {
	private static final int NONE = 0;
	private static final int MOVING_DOWN = 1;
	private static final int MOVING_UP = 2;
	
	private final static int MIN_DELAY_MILLIS = 3000;
	private final static int MAX_DELAY_MILLIS = 10000;
	
	public Handler handler = new Handler();
	private int direction = NONE;
	
	private float vineLeft, vineTop;
	
	private int delayMillis;
	
	public MonkeyClimbingVine(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		initAnimationParams(this, rm.monkeyClimbBitmaps.length);
		
		width = rm.monkeyClimbBitmaps[0].getWidth();
		height = rm.monkeyClimbBitmaps[0].getHeight();
		
		// Schedules the first descent and leaves the monkey idle and out of view until then.
		stopAnimation();
	}
	
	@Override
	public void draw(Canvas c, float xOffset) {
		update(xOffset);
		c.drawBitmap(rm.vineClimbBitmap, vineLeft, vineTop, null);
		c.drawBitmap(rm.monkeyClimbBitmaps[index], getLeftX(), getTopY(), null);
	}
	
	@Override
	public void update(float xOffset) {
		super.update(xOffset);
		switch (direction) {
		case MOVING_DOWN:
			top += 13.33f * ResourceManager.scale * Timing.getDrawDelay();
			// The monkey turns back after descending 125 scaled pixels, for example 187.5 at scale
			// 1.5.
			if (top >= (125.0f * ResourceManager.scale)) {
				direction = MOVING_UP;
			}
			break;
		case MOVING_UP:
			top -= 13.33f * ResourceManager.scale * Timing.getDrawDelay();
			// A climb ends once the monkey is fully above the top, and ending it schedules the
			// next one.
			if (top < -height) {
				stopAnimation();
			}
			break;
		}
	}
	
	@Override
	public void resetPosition(float x, float y) {
		// The vine and the monkey sit 23.33 and 33.33 scaled pixels right of the parent x, and the
		// vine's top stays at 0 whatever y is.
		vineLeft = x + (23.33f * ResourceManager.scale);
		vineTop = 0f;
		left = x + (33.33f * ResourceManager.scale);
		top = -height;
	}
	
	private void startAnimation() {
		// A start that arrives while a climb is running is ignored.
		if (direction == NONE) {
			index = 0;
			direction = MOVING_DOWN;
		}
	}
	
	/**
	 * Removing pending callbacks before posting keeps at most one start queued, whichever path
	 * called this; the pause is drawn between 3 and 10 seconds.
	 */
	public void stopAnimation() {
		direction = NONE;
		index = 0;
		
		// Set a new delay before firing animation again.
		delayMillis = Utils.getRandomIntIn(MIN_DELAY_MILLIS, MAX_DELAY_MILLIS);
		// Remove pending callbacks.
		handler.removeCallbacks(startAnimationRunnable);
		// Fire callback after new delay.
		handler.postDelayed(startAnimationRunnable, delayMillis);
	}
	
	public Runnable startAnimationRunnable = new Runnable() {
		public void run() {
			startAnimation();
		}
	};
	
	@Override
	public void onAnimationStart(Animation animation) {	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		index = 0;
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) { }

}
