package com.elvodex.livewallpaper.monkeybusiness;

import android.app.Application;
import android.content.Context;

/**
 * The manifest's application. Holds the application context for the static preference getters.
 */
public class CustomApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
