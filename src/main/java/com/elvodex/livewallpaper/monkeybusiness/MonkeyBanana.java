/*
 * Animates a monkey that drops in from above, lands, plays the eating frames and jumps back out,
 * as a state machine GONE, FALLING, LANDING, EATING_BANANA, JUMPING and back to GONE. startDrop
 * begins a cycle only from GONE, update advances the state and builds the draw matrix, and draw
 * shows the bitmap for the current state. draw never calls update, so the owner must call it each
 * frame.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.elvodex.livewallpaper.tools.Timing;

import java.util.Random;

public class MonkeyBanana extends AnimatedSprite implements Animation.AnimationListener {
	static final int GONE = 0;
    static final int FALLING = 1;
    static final int LANDING = 2;
    static final int EATING_BANANA = 3;
    static final int JUMPING = 4;
    
    int state = GONE;
    int jumpCounter = 0;
    float jumpOffset = 0;
    float savedTop = 0;
    float goalTop = 0;
    
    // 1 means the bitmap is drawn mirrored.
    private int direction;

	public MonkeyBanana(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		initAnimationParams(this, 0);
		
		// The first eating frame sets the size, which is also used for the jump frames and for
		// mirroring.
		width = rm.boyMonkeyBananaBitmaps[0].getWidth();
		height = rm.boyMonkeyBananaBitmaps[0].getHeight();
		
		direction = 0;
	}
	
	@Override
	public void draw(Canvas c, float xOffset) {
		Bitmap b = getCurrentAnimationBitmap();
		if (b != null) {
			c.drawBitmap(b, matrix, null);
		}
	}
	
	public Bitmap getCurrentAnimationBitmap() {
		Bitmap bitmap;
		switch (state) {
		case FALLING:
			bitmap = rm.boyMonkeyJumpBitmaps[1];
			break;
		case LANDING:
			bitmap = rm.boyMonkeyJumpBitmaps[2];
			break;
		case EATING_BANANA:
			bitmap = rm.boyMonkeyBananaBitmaps[index];
			break;
		case JUMPING:
			bitmap = rm.boyMonkeyJumpBitmaps[0];
			break;
		default:
			bitmap = null;
		}
		
		return bitmap;
	}
	
	@Override
	public void update(float xOffset) {
		super.update(xOffset);

		switch(state) {
		case FALLING:
			if (top < goalTop) {
				top += 26.6f * ResourceManager.scale * Timing.getDrawDelay();
			} else {
				// LANDING lasts a single update before eating begins, giving the owner one frame
				// in which to observe it.
				state = LANDING;
			}
			break;
		case LANDING:
			state = EATING_BANANA;
			index = 0;
			break;
		case EATING_BANANA:
			// Eating ends once index reaches the number of eating frames; this method does not
			// advance index.
			if (index >= rm.boyMonkeyBananaBitmaps.length) {
				index = 0;
				state = JUMPING;
			}
			break;
		case JUMPING:
			// The monkey rises until its top is a full height above zero, so it has cleared the
			// top edge.
			if (top > -height) {
				top -= 26.6f * ResourceManager.scale * Timing.getDrawDelay();
			} else {
				state = GONE;
			}
			break;
		}
		matrix.setTranslate(getLeftX(), getTopY());
		if (direction == 1) {
			// Scaling about the centre after the translate mirrors the bitmap within the same box.
			matrix.postScale(-1, 1, getCenterX(), getCenterY());
		}
	}
	
	public void onTouch(MotionEvent e) {
		
	}
	
	public void startDrop(float x) {
		if (state == GONE) {
			// Mirrored drops shift left by half the width; for example, x = 300 and width 100 give
			// left = 250.
			direction = gen.nextBoolean() ? 0 : 1;
			
			// Set left position based on direction.
			left = x;
			if (direction == 1) {
				left -= width * 0.5f;
			}
			// Set top.
			top = -height;
			
			state = FALLING;
		}
	}

	@Override
	public void resetPosition(float x, float y) {
		parentLeft = x;
		parentTop = y;
		
		// The landing line sits 1.15 sprite heights above the background's bottom; for example, an
		// 800-pixel background and a 100-pixel sprite give goalTop = 685.
		goalTop = rm.backgroundBitmap.getHeight() - (height * 1.15f);
	}

	@Override
	public void onAnimationStart(Animation animation) {}

	@Override
	public void onAnimationEnd(Animation animation) {}

	@Override
	public void onAnimationRepeat(Animation animation) {}
}
