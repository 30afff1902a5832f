/*
 * Decodes the wallpaper's drawables into Bitmaps sized to the screen, and stores screen size,
 * density and orientation in static fields. The constructor calls setDimensions, which fills the
 * screen fields, min/maxDimension and scaleDownTo. The static loadBitmap path reads the static
 * resources and scaleDownTo, so an instance must be constructed before those helpers are used.
 * loadResources picks a bitmap config from Prefs, fills every public bitmap field, and retries
 * once at low quality after an OutOfMemoryError; unloadResources recycles every bitmap and nulls
 * the fields.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ResourceManager {
	private static final String LOGTAG = Prefs.createLogtag("RM");
	interface IResourceManagerListener {
		public void onResourceLoadFinished();
	}
	private Context context;
	/**
	 * Static so the static loading helpers can decode resources; each constructor call replaces
	 * it, so they use the Resources of the most recently built instance.
	 */
	private static Resources resources;
	public static final Config BITMAP_CONFIG_LOW = Bitmap.Config.ARGB_4444; // Bitmap config for low quality images
	public static final Config BITMAP_CONFIG_DEFAULT = Bitmap.Config.ARGB_8888; // Better quality than low
	public static final Config FAST_BITMAP_CONFIG = Bitmap.Config.RGB_565; // used for the background when not loading default quality
	public static float scale; // Scaling value to compensate for density. 1 == mdpi
	public static int densityDpi; // Screen density in dots per inch
	public static int orientation;
	public static float scaleDownTo; // Images are scaled down to this fraction of their full size
	/**
	 * Set to true only as the last step of a complete load, and cleared by the constructor and by
	 * unloadResources, so a load that fails partway leaves it false.
	 */
	public boolean bitmapsLoaded = false;
	public Bitmap backgroundBitmap;
	public Bitmap vineClimbBitmap;
	public Bitmap vineSwingBitmap;
	public Bitmap bananaBitmap;
	public Bitmap bigMonkeyIdleBitmap;
	/**
	 * Each array length matches the number of frames loadResourcesWorker assigns to it; unloading
	 * nulls the slots but keeps the length.
	 */
	public Bitmap[] monkeyOnGroundBlinkBitmaps = new Bitmap[3];
	public Bitmap[] monkeyOnGroundMouthBitmaps = new Bitmap[2];
	public Bitmap[] monkeyOnGroundJumpBitmaps = new Bitmap[2];
	public Bitmap[] monkeyOnGroundBackflipBitmaps = new Bitmap[6];
	public Bitmap[] monkeyOnGroundWalkRightBitmaps = new Bitmap[4];
	public Bitmap[] monkeyClimbBitmaps = new Bitmap[4];
	public Bitmap[] monkeySwingBitmaps = new Bitmap[2];
	public Bitmap[] boyMonkeyBananaBitmaps = new Bitmap[8];
	public Bitmap[] boyMonkeyJumpBitmaps = new Bitmap[3];
	public Bitmap[] bigMonkeyBlinkBitmaps = new Bitmap[2];
	public Bitmap[] bigMonkeyMouthBitmaps = new Bitmap[2];
	/**
	 * Range of sizes the display can take, filled by calculateMinMaxValues; without range
	 * information all four equal the current screen size.
	 */
	public static int smallestScreenWidth;
	public static int smallestScreenHeight;
	public static int largestScreenWidth;
	public static int largestScreenHeight;
	public static int minDimension;
	public static int maxDimension;
	/**
	 * After calculateMinMaxValues these always hold DisplayMetrics pixel sizes, not the raw
	 * display size.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * resources must be assigned before setDimensions, because calculateMinMaxValues and the
	 * density reads use it.
	 */
	public ResourceManager(Context context) {
		this.context = context;
		resources = context.getResources();
		bitmapsLoaded = false;
		setDimensions();
	}

	/**
	 * Every value other than landscape and square counts as portrait, including an undefined
	 * orientation.
	 */
	public static boolean isPortrait() {
		return orientation != Configuration.ORIENTATION_LANDSCAPE && orientation != Configuration.ORIENTATION_SQUARE;
	}

	/**
	 * Compares pixel sizes, not dp: a 720x1280 screen counts as a tablet because both sides are at
	 * least 600.
	 */
	public boolean isTablet() {
		return screenWidth >= 600 && screenHeight >= 600;
	}

	/**
	 * Also pixel based: 800x1280 passes, while 720x1280 fails because 720 is below 800.
	 */
	public boolean isXoom() {
		return screenWidth >= 800 && screenHeight >= 800;
	}

	/**
	 * calculateMinMaxValues must run first because scaleDownTo is derived from maxDimension.
	 */
	public void setDimensions() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		calculateMinMaxValues(display);
		scale = resources.getDisplayMetrics().density;
		densityDpi = resources.getDisplayMetrics().densityDpi;
		orientation = resources.getConfiguration().orientation;
		// Float division against a 1280 px long side, so images keep full size at 1280, shrink
		// below it and grow above it: maxDimension 1920 gives 1.5, 800 gives 0.625.
		scaleDownTo = ((float) maxDimension) / 1280;
	}

	// Loads resources into bitmaps
	public void loadResources() {
		// A second OutOfMemoryError during the low-quality retry is not caught and reaches the
		// caller.
		try {
			Config config;
			if (Prefs.getUseLowQualityImages()) {
				config = BITMAP_CONFIG_LOW;
			} else {
				config = BITMAP_CONFIG_DEFAULT;
			}
			loadResourcesWorker(config);
		} catch (OutOfMemoryError e) { // If we run out of memory loading hi-res images, try again with low quality images
			// Frees whatever bitmaps were decoded before the failure, so the retry has that memory
			// back.
			unloadResources();
			// Stored in Prefs, so later loads start at low quality without failing first.
			Prefs.setUseLowQualityImages(true);
			loadResourcesWorker(BITMAP_CONFIG_LOW);
		}
	}

	/**
	 * The background uses the default config only at default quality; otherwise it uses RGB_565,
	 * which has no alpha channel. Every image passes scaleDown true and scaleValue 1, so each one
	 * ends up at scaleDownTo of its full pixel size.
	 */
	private void loadResourcesWorker(Config config) throws OutOfMemoryError {
		Config bgConfig;
		if (config.equals(BITMAP_CONFIG_DEFAULT)) {
			bgConfig = config;
		} else {
			bgConfig = FAST_BITMAP_CONFIG;
		}
		backgroundBitmap = loadBitmap(R.drawable.background, bgConfig, true, 1);
		
		bigMonkeyIdleBitmap = loadBitmap(R.drawable.big_monkey_normal, config, true, 1);
		bigMonkeyBlinkBitmaps[0] = loadBitmap(R.drawable.big_monkey_blink1, config, true, 1);
		bigMonkeyBlinkBitmaps[1] = loadBitmap(R.drawable.big_monkey_blink2, config, true, 1);
		bigMonkeyMouthBitmaps[0] = loadBitmap(R.drawable.big_monkey_mouth1, config, true, 1); 
		bigMonkeyMouthBitmaps[1] = loadBitmap(R.drawable.big_monkey_mouth2, config, true, 1); 
		
		boyMonkeyBananaBitmaps[0] = loadBitmap(R.drawable.boy_monkey_eatbannana_01, config, true, 1);
		boyMonkeyBananaBitmaps[1] = loadBitmap(R.drawable.boy_monkey_eatbannana_02, config, true, 1);
		boyMonkeyBananaBitmaps[2] = loadBitmap(R.drawable.boy_monkey_eatbannana_03, config, true, 1);
		boyMonkeyBananaBitmaps[3] = loadBitmap(R.drawable.boy_monkey_eatbannana_04, config, true, 1);
		boyMonkeyBananaBitmaps[4] = loadBitmap(R.drawable.boy_monkey_eatbannana_05, config, true, 1);
		boyMonkeyBananaBitmaps[5] = loadBitmap(R.drawable.boy_monkey_eatbannana_06, config, true, 1);
		boyMonkeyBananaBitmaps[6] = loadBitmap(R.drawable.boy_monkey_eatbannana_07, config, true, 1);
		boyMonkeyBananaBitmaps[7] = loadBitmap(R.drawable.boy_monkey_eatbannana_08, config, true, 1);
		
		boyMonkeyJumpBitmaps[0] = loadBitmap(R.drawable.boy_monkey_eatbannana_jump, config, true, 1);
		boyMonkeyJumpBitmaps[1] = loadBitmap(R.drawable.boy_monkey_eatbannana_drop, config, true, 1);
		boyMonkeyJumpBitmaps[2] = loadBitmap(R.drawable.boy_monkey_eatbannana_land, config, true, 1);
		
		vineSwingBitmap = loadBitmap(R.drawable.swing_vine, config, true, 1);
		
		monkeyOnGroundBlinkBitmaps[0] = loadBitmap(R.drawable.girl_monkey_01, config, true, 1);
		monkeyOnGroundBlinkBitmaps[1] = loadBitmap(R.drawable.girl_monkey_02, config, true, 1);
		monkeyOnGroundBlinkBitmaps[2] = loadBitmap(R.drawable.girl_monkey_03, config, true, 1);
		monkeyOnGroundMouthBitmaps[0] = loadBitmap(R.drawable.girl_monkey_04, config, true, 1);
		monkeyOnGroundMouthBitmaps[1] = loadBitmap(R.drawable.girl_monkey_05, config, true, 1);
		monkeyOnGroundJumpBitmaps[0] = loadBitmap(R.drawable.girl_monkey_jump_01, config, true, 1);
		monkeyOnGroundJumpBitmaps[1] = loadBitmap(R.drawable.girl_monkey_jump_02, config, true, 1);
		monkeyOnGroundBackflipBitmaps[0] = loadBitmap(R.drawable.girl_monkey_backflip_01, config, true, 1);
		monkeyOnGroundBackflipBitmaps[1] = loadBitmap(R.drawable.girl_monkey_backflip_02, config, true, 1);
		monkeyOnGroundBackflipBitmaps[2] = loadBitmap(R.drawable.girl_monkey_backflip_03, config, true, 1);
		monkeyOnGroundBackflipBitmaps[3] = loadBitmap(R.drawable.girl_monkey_backflip_04, config, true, 1);
		monkeyOnGroundBackflipBitmaps[4] = loadBitmap(R.drawable.girl_monkey_backflip_05, config, true, 1);
		monkeyOnGroundBackflipBitmaps[5] = loadBitmap(R.drawable.girl_monkey_backflip_06, config, true, 1);
		monkeyOnGroundWalkRightBitmaps[0] = loadBitmap(R.drawable.girl_monkey_skip_01, config, true, 1);
		monkeyOnGroundWalkRightBitmaps[1] = loadBitmap(R.drawable.girl_monkey_skip_02, config, true, 1);
		monkeyOnGroundWalkRightBitmaps[2] = loadBitmap(R.drawable.girl_monkey_skip_03, config, true, 1);
		monkeyOnGroundWalkRightBitmaps[3] = loadBitmap(R.drawable.girl_monkey_skip_04, config, true, 1);
		monkeyClimbBitmaps[0] = loadBitmap(R.drawable.monkey_climb_01, config, true, 1);
		monkeyClimbBitmaps[1] = loadBitmap(R.drawable.monkey_climb_02, config, true, 1);
		monkeyClimbBitmaps[2] = loadBitmap(R.drawable.monkey_climb_03, config, true, 1);
		monkeyClimbBitmaps[3] = loadBitmap(R.drawable.monkey_climb_04, config, true, 1);
		monkeySwingBitmaps[0] = loadBitmap(R.drawable.monkey_swing_01, config, true, 1);
		monkeySwingBitmaps[1] = loadBitmap(R.drawable.monkey_swing_02, config, true, 1);
		bananaBitmap = loadBitmap(R.drawable.bannana, config, true, 1);
		vineClimbBitmap = loadBitmap(R.drawable.vine, config, true, 1);

		// Reached only when every decode above succeeded.
		bitmapsLoaded = true;
	}

	// Loads bitmap from resId
	public static Bitmap loadBitmap(int resId, Config config, boolean scaleDown, float scaleValue) throws OutOfMemoryError {
		// With scaleDown the resource is decoded without density scaling and then resized by
		// createSmallerBitmap; without it the system's density scaling applies and scaleValue is
		// ignored.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = config;
		options.inDither = false;
		if (scaleDown) {
			options.inScaled = false;
		} else {
			options.inScaled = true;
		}

		// With inScaled set to false the resource is decoded at full size and resized here instead
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
		if (scaleDown) {
			// A scaleValue of 0 counts as 1; otherwise it multiplies scaleDownTo, so scaleDownTo
			// 0.75 and scaleValue 0.5 give a factor of 0.375.
			float scaleFactor;
			if (scaleValue != 0) { // Reduce the scale factor if a different scaleValue has been set
				scaleFactor = scaleDownTo * scaleValue;
			} else {
				scaleFactor = scaleDownTo;
			}
			bitmap = createSmallerBitmap(bitmap, resId, scaleFactor, config);
		}
		return bitmap;
	}

	/**
	 * Target size is the resource's full pixel bounds times scaleValue, truncated by the int cast:
	 * a 400x300 drawable at 0.75 becomes 300x225. If a side truncates to 0, Bitmap.createBitmap
	 * throws. The source is recycled here, so callers must not use it afterwards.
	 */
	public static Bitmap createSmallerBitmap(Bitmap source, int resId, float scaleValue, Config config) {
		int[] size = getBitmapSize(resId);
		int w = (int) (size[0] * scaleValue);
		int h = (int) (size[1] * scaleValue);

		Bitmap retBitmap = Bitmap.createBitmap(w, h, config);

		// Ratios are taken against the decoded source, which can differ from the bounds read by
		// getBitmapSize, so the source always fills the target exactly.
		float ratioX = w / (float) source.getWidth();
		float ratioY = h / (float) source.getHeight();
		float middleX = w / 2.0f;
		float middleY = h / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(retBitmap);
		canvas.setMatrix(scaleMatrix);
		// The offset centres the source on the target's middle, and the matrix scales about that
		// same point, so the drawn image covers the whole target; FILTER_BITMAP_FLAG smooths the
		// resampling.
		canvas.drawBitmap(source, middleX - source.getWidth() / 2, middleY - source.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
		source.recycle();
		return retBitmap;
	}

	/**
	 * Decodes the resource a second time, reading only its header, and returns {width, height} at
	 * full resolution with no density scaling.
	 */
	public static int[] getBitmapSize(int resId) {
		int[] size = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // Loads no bitmaps, only details
		options.inScaled = false; // Force loading full resolution drawable
		BitmapFactory.decodeResource(resources, resId, options);
		size[0] = options.outWidth;
		size[1] = options.outHeight;
		return size;
	}

	// Loads an array of bitmaps from xml resId
	private static Bitmap[] loadBitmaps(int resIdArray, Config config, boolean scaleDown, float scaleValue) throws OutOfMemoryError {
		TypedArray drawableArray = resources.obtainTypedArray(resIdArray);
		Bitmap[] bitmapArray = new Bitmap[drawableArray.length()];
		for (int i = 0; i < drawableArray.length(); i++) {
			bitmapArray[i] = loadBitmap(drawableArray.getResourceId(i, -1), config, scaleDown, scaleValue);
		}
		return bitmapArray;
	}

	/**
	 * Recycles every element and nulls each slot in place, so the same array can be refilled by a
	 * later load.
	 */
	public static void unloadBitmaps(Bitmap[] bitmaps) {
		for (int i = 0; i < bitmaps.length; i++) {
			bitmaps[i] = unloadBitmap(bitmaps[i]);
		}
	}

	/**
	 * Accepts null, and always returns null so callers can clear the field in the same assignment.
	 */
	public static Bitmap unloadBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
		return null;
	}

	/**
	 * Clears the flag before recycling and nulls every field, so a reference read after this call
	 * is null instead of a recycled bitmap.
	 */
	public void unloadResources() {
		bitmapsLoaded = false;
		backgroundBitmap = unloadBitmap(backgroundBitmap);
		vineClimbBitmap = unloadBitmap(vineClimbBitmap);
		vineSwingBitmap = unloadBitmap(vineSwingBitmap);
		bananaBitmap = unloadBitmap(bananaBitmap);
		bigMonkeyIdleBitmap = unloadBitmap(bigMonkeyIdleBitmap);
		unloadBitmaps(monkeyClimbBitmaps);
		unloadBitmaps(monkeySwingBitmaps);
		unloadBitmaps(monkeyOnGroundBlinkBitmaps);
		unloadBitmaps(monkeyOnGroundMouthBitmaps);
		unloadBitmaps(monkeyOnGroundBackflipBitmaps);
		unloadBitmaps(monkeyOnGroundJumpBitmaps);
		unloadBitmaps(monkeyOnGroundWalkRightBitmaps);
		unloadBitmaps(boyMonkeyBananaBitmaps);
		unloadBitmaps(boyMonkeyJumpBitmaps);
		unloadBitmaps(bigMonkeyBlinkBitmaps);
		unloadBitmaps(bigMonkeyMouthBitmaps);
		// Only requests a collection; the VM may ignore it.
		System.gc();
	}

	/**
	 * Screen size comes from the first source that works: the raw size through reflected
	 * getRawWidth/getRawHeight on API 13 and up, then reflected getSize, then DisplayMetrics. On
	 * API 16 and up, reflected getCurrentSizeRange supplies the smallest and largest sizes;
	 * otherwise both equal the screen size. For example, largest 1280x1232 and smallest 720x670
	 * give maxDimension 1280 and minDimension 670.
	 */
	private static void calculateMinMaxValues(Display display) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Method getRawWidthHiddenMethod = Display.class.getMethod("getRawWidth");
				Method getRawHeightHiddenMethod = Display.class.getMethod("getRawHeight");
				screenWidth = (Integer) getRawWidthHiddenMethod.invoke(display);
				screenHeight = (Integer) getRawHeightHiddenMethod.invoke(display);
			} catch (Exception e) {
				try {
					Point size = new Point();
					Method theMethod = display.getClass().getMethod("getSize", new Class[] { Point.class });
					theMethod.invoke(display, size);
					screenWidth = size.x;
					screenHeight = size.y;
				} catch (Exception e1) {
					screenWidth = resources.getDisplayMetrics().widthPixels;
					screenHeight = resources.getDisplayMetrics().heightPixels;
				}
			}
		} else {
			screenWidth = resources.getDisplayMetrics().widthPixels;
			screenHeight = resources.getDisplayMetrics().heightPixels;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Point outSmallestSize = new Point();
				Point outLargestSize = new Point();
				Method theMethod = display.getClass().getMethod("getCurrentSizeRange", new Class[] { Point.class, Point.class });
				theMethod.invoke(display, outSmallestSize, outLargestSize);
				smallestScreenWidth = outSmallestSize.x;
				smallestScreenHeight = outSmallestSize.y;
				largestScreenWidth = outLargestSize.x;
				largestScreenHeight = outLargestSize.y;
			} catch (Exception e1) {
				smallestScreenWidth = screenWidth;
				smallestScreenHeight = screenHeight;
				largestScreenWidth = screenWidth;
				largestScreenHeight = screenHeight;
			}
		} else {
			smallestScreenWidth = screenWidth;
			smallestScreenHeight = screenHeight;
			largestScreenWidth = screenWidth;
			largestScreenHeight = screenHeight;
		}
		// Replaces the raw or getSize values, which served only as the fallback range above, so
		// screenWidth and screenHeight always end as DisplayMetrics pixels.
		screenWidth = resources.getDisplayMetrics().widthPixels;
		screenHeight = resources.getDisplayMetrics().heightPixels;
		maxDimension = Math.max(largestScreenWidth, largestScreenHeight);
		minDimension = Math.min(smallestScreenWidth, smallestScreenHeight);
	}
}
