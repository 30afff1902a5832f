package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.animation.Animation;

import com.elvodex.livewallpaper.tools.Timing;

import java.util.Random;

/**
 * Base of every sprite. left and top are relative to the parent's position (the background's),
 * which resetPosition hands on. index steps one animation frame every FRAME_MILLIS of the
 * animation clock.
 */
public abstract class AnimatedSprite {
	/** How long each animation frame shows, in ms. */
	private static final long FRAME_MILLIS = 100;

	protected Context context;
	protected ResourceManager rm;
	protected Random gen;

	public int index = 0;
	/** With 0 frames no end is reported and the subclass bounds index itself. */
	public int numFrames = 0;
	public int width;
	public int height;
	public float left;
	public float top;
	public float parentLeft;
	public float parentTop;
	public boolean visible = true;
	public Matrix matrix = new Matrix();

	private Animation.AnimationListener listener;
	private long lastFrameChangeMillis;

	public AnimatedSprite(Context context, ResourceManager rm, Random gen) {
		this.context = context;
		this.rm = rm;
		this.gen = gen;
	}

	public void initAnimationParams(Animation.AnimationListener listener, int numFrames) {
		this.listener = listener;
		this.numFrames = numFrames;
		lastFrameChangeMillis = Timing.currentFrameStartTime;
	}

	public void update(float xOffset) {
		if (Timing.currentFrameStartTime - lastFrameChangeMillis >= FRAME_MILLIS) {
			lastFrameChangeMillis = Timing.currentFrameStartTime;
			index++;
			if (numFrames > 0 && index >= numFrames) {
				listener.onAnimationEnd(null);
			}
		}
	}

	public abstract void draw(Canvas c, float xOffset);

	public abstract void resetPosition(float x, float y);

	public float getLeftX() {
		return parentLeft + left;
	}

	public float getTopY() {
		return parentTop + top;
	}

	public float getCenterX() {
		return getLeftX() + width / 2f;
	}

	public float getCenterY() {
		return getTopY() + height / 2f;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Whether a screen point falls on the sprite where it is drawn. */
	public boolean isWithinBounds(float x, float y) {
		return x >= getLeftX() && x < getLeftX() + width && y >= getTopY() && y < getTopY() + height;
	}
}
