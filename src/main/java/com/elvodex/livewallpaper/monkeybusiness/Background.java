package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Random;

/**
 * The scene's background image. Its left and top are the screen position that every other sprite
 * is placed from.
 */
public class Background extends AnimatedSprite {

	public Background(Context context, ResourceManager rm, Random gen) {
		super(context, rm, gen);
		width = rm.backgroundBitmap.getWidth();
		height = rm.backgroundBitmap.getHeight();
	}

	@Override
	public void draw(Canvas c, float xOffset) {
		c.drawBitmap(rm.backgroundBitmap, left, top, null);
	}

	@Override
	public void resetPosition(float x, float y) {
		left = x;
		top = y;
	}
}
