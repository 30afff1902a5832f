package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.tools.Timing;

import java.util.Random;

/**
 * A touch puts the banana down where it lands (FALLING), and it falls to the ground line
 * (ON_GROUND). MonkeyBananaController clears it back to NONE when its monkey lands.
 */
public class Banana extends AnimatedSprite {
	static final int NONE = 0;
	static final int FALLING = 1;
	static final int ON_GROUND = 2;

	int state = NONE;
	float goalTop = 0;

	public Banana(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		width = rm.bananaBitmap.getWidth();
		height = rm.bananaBitmap.getHeight();
	}

	@Override
	public void draw(Canvas c, float xOffset) {
		if (state != NONE) {
			c.drawBitmap(rm.bananaBitmap, getLeftX(), getTopY(), null);
		}
	}

	@Override
	public void update(float xOffset) {
		if (state == FALLING) {
			top += 26.6f * ResourceManager.scale * Timing.getDrawDelay();
			if (top >= goalTop) {
				top = goalTop;
				state = ON_GROUND;
			}
		}
	}

	public void onTouch(MotionEvent e) {
		if (state == NONE) {
			left = e.getX() - parentLeft - width / 2f;
			top = e.getY() - parentTop - height / 2f;
			state = FALLING;
		}
	}

	@Override
	public void resetPosition(float x, float y) {
		parentLeft = x;
		parentTop = y;
		// The same ground line as MonkeyBanana's goalTop.
		goalTop = rm.backgroundBitmap.getHeight() - (height * 1.15f);
	}
}
