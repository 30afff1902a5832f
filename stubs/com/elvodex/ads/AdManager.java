// Stand-in for the maker's ad library (com.elvodex.ads): ads are a service that is not rebuilt.
// It takes the engine's calls, shows no ad and takes no touch.
package com.elvodex.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.elvodex.livewallpaper.monkeybusiness.ResourceManager;

public class AdManager {
	public AdManager(Context context, ResourceManager rm) {
	}

	public void setIsPreview(boolean isPreview) {
	}

	public void onSurfaceCreated() {
	}

	public void resetPosition(float left, float top) {
	}

	public void onPreferenceChanged(String key) {
	}

	public void update(float xOffset) {
	}

	public void draw(Canvas canvas, float xOffset) {
	}

	/** Answers whether the ad layer took the touch: with no ad, never. */
	public boolean handleTouch(MotionEvent event) {
		return false;
	}
}
