/*
 * Runs an animated wallpaper. The service loads shared bitmaps through ResourceManager and creates
 * the timing and ad helpers once, and each engine it returns builds its own background and monkey
 * sprites on top of them. Each engine drives a redraw loop in drawFrame that reposts itself
 * through the Handler while the wallpaper is visible. Visibility, surface and preference callbacks
 * clear any pending post and draw at once, so one redraw chain stays alive. Touches go to the
 * ground monkey, the banana controller and the ads, and surface changes reposition every sprite
 * relative to the background.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.elvodex.ads.AdManager;
import com.elvodex.livewallpaper.tools.FlurryUtils;
import com.elvodex.livewallpaper.tools.Timing;

import java.util.Random;

public class LiveWallpaperService extends WallpaperService {
	/**
	 * All engines share this Handler, but each posts and removes only its own mDrawEverything
	 * instance, so one engine's removeCallbacks leaves another engine's loop running.
	 */
	private final Handler mHandler = new Handler(); // Handler for updating the display.
	
	private Random mGenerator;
	private ResourceManager mResManager;
	public Timing mTiming;
	public AdManager mAdManager;
	
	public final static String TAG = Prefs.createLogtag("LWS");
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Create timer instance.
		mTiming = new Timing();
				
		// Seeding with the current time gives different randomness on each service start, and this
		// one generator is handed to every sprite of every engine.
		mGenerator = new Random(System.currentTimeMillis());
		
		// Load all resources.
		mResManager = new ResourceManager(getApplicationContext());
		// Loading happens before any engine exists because the engine's field initializers pass
		// mResManager to the sprite constructors, and the shown ones read bitmap sizes from it
		// immediately.
		mResManager.loadResources();
		
		// Init ads.
		mAdManager = new AdManager(getApplicationContext(), mResManager);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Release resources.
		mResManager.unloadResources();
	}

	@Override
	public Engine onCreateEngine() {
		return new LiveWallpaperEngine();
	}

	class LiveWallpaperEngine extends Engine 
	implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		private final Runnable mDrawEverything = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		// The backgrounds and moving objects.
		private Background mBackground = new Background(getApplicationContext(), mResManager, mGenerator);
		private MonkeyOnGround mGroundMonkey = new MonkeyOnGround(getApplicationContext(), mResManager, mGenerator);
		private MonkeyClimbingVine mClimbingMonkey = new MonkeyClimbingVine(getApplicationContext(), mResManager, mGenerator);
		private MonkeySwingingVine mSwingingMonkey = new MonkeySwingingVine(getApplicationContext(), mResManager, mGenerator);
		private MonkeyBananaController mBananaMonkey = new MonkeyBananaController(getApplicationContext(), mResManager, mGenerator);
		private MonkeyPopup mPopoutMonkey = new MonkeyPopup(getApplicationContext(), mResManager, mGenerator);
		
		// User options.
		private boolean mEnableTap;
		
		private boolean mVisible;

		/**
		 * Registering here means preference edits reach this engine until onDestroy unregisters
		 * it, and setPreferences then reads the starting tap option.
		 */
		LiveWallpaperEngine() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			prefs.registerOnSharedPreferenceChangeListener(this);
			setPreferences(prefs);
		}

		private void setPreferences(SharedPreferences prefs) {
			mEnableTap = Prefs.getEnableTap(getApplicationContext());
		}

		/**
		 * Re-reads the tap option and lets the popup and banana controllers react to the key. It
		 * then cancels the pending frame and draws one at once so the change shows right away, and
		 * drawFrame reposts the loop itself.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			setPreferences(prefs);
			
			mPopoutMonkey.onPreferenceChanged(key);
			mBananaMonkey.onPreferenceChanged(key);
			
			// Remove callback because we want to update the frame now.
			mHandler.removeCallbacks(mDrawEverything);
			// Pass along.
			mAdManager.onPreferenceChanged(key);
			// Redraw immediately.
			drawFrame();
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			
			// Without this, onTouchEvent would not be called, so taps for the ground monkey, the
			// banana and the ads would be lost.
			setTouchEventsEnabled(true);
			
			// Tell the ads whether this is a preview.
			mAdManager.setIsPreview(isPreview());
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancels the pending redraw so the handler stops calling drawFrame for a destroyed
			// engine.
			mHandler.removeCallbacks(mDrawEverything);
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			// Becoming visible starts the analytics session and restarts the loop with an
			// immediate frame. Removing the pending post first keeps two chains from running.
			if (visible) {
				FlurryUtils.onStartSession(LiveWallpaperService.this);

				mHandler.removeCallbacks(mDrawEverything);
				drawFrame();
			} else {
				FlurryUtils.onEndSession(LiveWallpaperService.this);
				// Only the pending post is removed here, and drawFrame would not repost anyway
				// because isVisible() is then false.
				mHandler.removeCallbacks(mDrawEverything);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// Sizes are refreshed first because the landscape background offset below uses
			// ResourceManager.screenHeight.
			mHandler.removeCallbacks(mDrawEverything);
			
			// Set dimensions
			mResManager.setDimensions();

			// Set initial background position.
			if (ResourceManager.isPortrait()) {
				mBackground.resetPosition(0, 0);
			} else {
				// In landscape the y passed is minus the amount the bitmap is taller than the
				// screen. For example, a 1200-pixel bitmap on an 800-pixel screen gives -400,
				// which as a top lines the bitmap's bottom edge up with the screen's bottom.
				mBackground.resetPosition(0, -(mResManager.backgroundBitmap.getHeight() - ResourceManager.screenHeight));
			}
			
			// Update other element positions based on the background position (these are relative).
			mBananaMonkey.resetPosition(mBackground.left, mBackground.top);
			// These sprites take the background's resulting left and top as their parent offset,
			// so they must be reset after the background.
			mPopoutMonkey.resetPosition(mBackground.left, mBackground.top);
			mGroundMonkey.resetPosition(mBackground.left, mBackground.top);
			mClimbingMonkey.resetPosition(mBackground.left, mBackground.top);
			mSwingingMonkey.resetPosition(mBackground.left, mBackground.top);
			// Ads are placed against the screen origin rather than the background.
			mAdManager.resetPosition(0, 0);
			
			drawFrame();
		}
		
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		
			mAdManager.onSurfaceCreated();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawEverything);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
		}
		
		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// Only the initial press of a gesture reaches the ground monkey, and only when tapping
			// is enabled, while the banana controller receives every action.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mEnableTap) mGroundMonkey.onTouch(event);
			}
			mBananaMonkey.onTouch(event);
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (mAdManager.handleTouch(event) == true) {
				
				}
			}
		}

		/** Draw the frame. */
		private void drawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			
			Canvas c = null;
			try {
				// lockCanvas can return null, for instance while the surface is gone; then nothing
				// is updated or drawn, but the loop below still reposts if visible.
				c = holder.lockCanvas();

				if (c != null) {
					// Update timing values.
					mTiming.update();
					
					// Update ads.
					mAdManager.update(0.0f);

					// Clearing to black first keeps old pixels from showing when bitmaps did not
					// load or the background leaves part of the surface uncovered.
					c.drawColor(Color.BLACK);
					// Only do stuff if the resources were successfully loaded.
					if (mResManager.bitmapsLoaded) {
						// Draw background.
						mBackground.draw(c, 0.0f);
						
						// Draw others.
						if (!ResourceManager.isPortrait()) mGroundMonkey.draw(c, 0.0f);
						// Draw order sets layering: in landscape the ground monkey is painted
						// before the swinging monkey and so sits behind it, and in portrait it is
						// painted after and sits in front.
						mSwingingMonkey.draw(c, 0.0f);
						if (ResourceManager.isPortrait()) mGroundMonkey.draw(c, 0.0f);
						mClimbingMonkey.draw(c, 0.0f);
						mBananaMonkey.draw(c, 0.0f);
						mPopoutMonkey.draw(c, 0.0f);
						mAdManager.draw(c, 0.0f);
					}
				}
			} finally {
				// Posting in finally releases the surface lock even if drawing throws, and an
				// exception from the post itself is only printed.
				if (c != null) {
					try {
						holder.unlockCanvasAndPost(c);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Reschedule the next redraw.
			mHandler.removeCallbacks(mDrawEverything);
			// This check uses the engine's isVisible() rather than mVisible. With smoother
			// animations the next frame is queued right away; otherwise the 40 ms delay holds the
			// loop to at most about 25 frames per second.
			if (isVisible()) {
				if (Timing.USE_SMOOTHER_ANIMATIONS) {
					mHandler.post(mDrawEverything);
				} else {
					mHandler.postDelayed(mDrawEverything, 40L);
				}
			}
			
			// FPS bookkeeping runs after scheduling, so it also counts calls where no canvas was
			// available.
			mTiming.updateFps();
		}
	}
}
