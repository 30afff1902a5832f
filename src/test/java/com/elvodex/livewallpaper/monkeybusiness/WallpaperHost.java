package com.elvodex.livewallpaper.monkeybusiness;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.BitSet;

/**
 * Android's part as the wallpaper's host, for the start and the tests: starts the service, takes
 * its engine and attaches it to a screen-sized bitmap as the system attaches it to a surface, then
 * shows, hides, resizes and touches it. Every colour that a drawn frame holds is remembered, so
 * what the engine drew can be asked of the art.
 */
public class WallpaperHost {

	/** What the system would have attached to the engine: its surface, preview flag and visibility. */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		SurfaceHolder holder;
		boolean visible;

		@Implementation
		protected SurfaceHolder getSurfaceHolder() {
			return holder;
		}

		@Implementation
		protected boolean isPreview() {
			return false;
		}

		@Implementation
		protected boolean isVisible() {
			return visible;
		}
	}

	public final LiveWallpaperService service;
	public final WallpaperService.Engine engine;
	public final ResourceManager rm;
	public Bitmap screen;
	public int frames;
	private final BitSet seen = new BitSet(1 << 24);
	private final ShadowEngine shadow;

	private final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
			int[] pixels = new int[screen.getWidth() * screen.getHeight()];
			screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
			for (int p : pixels) seen.set(p & 0xffffff);
		}
	};

	/** Starts the service and attaches a new engine to a visible screen of the display's size. */
	public WallpaperHost() {
		service = Robolectric.setupService(LiveWallpaperService.class);
		engine = service.onCreateEngine();
		rm = field(service, "mResManager");
		shadow = Shadow.extract(engine);
		shadow.holder = holder;
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		resize();
		setVisible(true);
	}

	/** Hands the engine a surface of the display's current size, as after a rotation. */
	public void resize() {
		DisplayMetrics metrics = service.getResources().getDisplayMetrics();
		screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, metrics.widthPixels, metrics.heightPixels);
	}

	public void setVisible(boolean visible) {
		shadow.visible = visible;
		engine.onVisibilityChanged(visible);
	}

	/** Lets Android's main looper run for ms of its clock. */
	public void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** A finger's tap: down and up at one point. */
	public void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			engine.onTouchEvent(event);
			event.recycle();
		}
	}

	/**
	 * What the wallpaper picker's Settings button starts: the settingsActivity of the wallpaper
	 * service that the manifest declares.
	 */
	public static Intent settingsIntent(Context context) throws Exception {
		Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA).get(0);
		WallpaperInfo wallpaper = new WallpaperInfo(context, info);
		return new Intent().setClassName(wallpaper.getPackageName(), wallpaper.getSettingsActivity());
	}

	/** A user's click on a settings screen's row. */
	public static void clickRow(PreferenceActivity activity, String key) {
		Preference preference = activity.findPreference(key);
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) list.performItemClick(null, i, i);
		}
	}

	/** Whether a frame drawn since the last forget() showed the solid colour of any of these. */
	public boolean seen(Bitmap... art) {
		for (Bitmap b : art) {
			if (seen.get(b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xffffff)) return true;
		}
		return false;
	}

	public void forget() {
		seen.clear();
	}

	/** One of the engine's sprites, by its field's name. */
	public <T> T sprite(String name) {
		return field(engine, name);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
