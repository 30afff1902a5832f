package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.Random;

/**
 * Couples the banana and its monkey. A banana ON_GROUND drops the monkey at the banana's left.
 * Monkey LANDING resets the banana to NONE.
 */
public class MonkeyBananaController {
	MonkeyBanana mMonkey;
	Banana mBanana;
	
	boolean enabled = false;
	
	public MonkeyBananaController(Context context, ResourceManager rm, Random gen) {
		mMonkey = new MonkeyBanana(context, rm, gen);
		mBanana = new Banana(context, rm, gen);
		
		if (Prefs.getEnableBananaMonkey(context) == true) {
			enabled = true;
		}
	}
	
	public void draw(Canvas c, float xOffset) {
		// Both sprites update even when disabled, so their states keep advancing. Only drawing is
		// gated.
		mBanana.update(xOffset);
		if (enabled) mBanana.draw(c, xOffset);
		mMonkey.update(xOffset);
		if (enabled) mMonkey.draw(c, xOffset);
		
		// Runs after both updates so each sees the other's state from this frame.
		update(xOffset);
	}
	
	public void update(float xOffset) {
		if (mBanana.state == Banana.ON_GROUND && mMonkey.state == MonkeyBanana.GONE) {
			mMonkey.startDrop(mBanana.left);
		}
		
		if (mMonkey.state == MonkeyBanana.LANDING) {
			mBanana.state = Banana.NONE;
		}
	}
	
	public void resetPosition(float x, float y) {
		mBanana.resetPosition(x, y);
		mMonkey.resetPosition(x, y);
	}
	
	public void onTouch(MotionEvent e) {
		// Touches are forwarded only with no monkey on screen, so a new banana cannot start
		// mid-sequence.
		if (mMonkey.state == MonkeyBanana.GONE && enabled) { // Only forward if there's no monkey on screen.
			mBanana.onTouch(e);
		}
	}
	
	public void onPreferenceChanged(String key) {
		if (key.equals("enable_banana_monkey")) {
			if (Prefs.getEnableBananaMonkey(CustomApplication.getContext()) == true) {
				enabled = true;
			} else {
				enabled = false;
			}
		}
	}
}
