// Replacement for the maker's shared random helpers (com.elvodex.livewallpaper.tools), which no
// registry serves: written from its callers in this app.
package com.elvodex.livewallpaper.tools;

import java.util.Random;

public class Utils {
	private static final Random random = new Random();

	/** A whole number from min to max, both included. */
	public static int getRandomIntIn(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/** A whole number from min up to max, max left out. */
	public static int getRandomIntEx(int min, int max) {
		return min + random.nextInt(max - min);
	}

	public static float getRandomFloat(float min, float max) {
		return min + random.nextFloat() * (max - min);
	}
}
