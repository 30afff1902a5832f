/*
 * Three buttons on the upsell layout share one click handler: one opens the store page built from
 * the market prefix string and the pro package name, one opens the more-wallpapers URL, and one
 * closes the screen.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

/**
 * Lite upsell screen, opened by Prefs in place of itself in a lite build without a verified
 * upgrade.
 */
public class SettingsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity_layout);

		findViewById(R.id.button_full_version).setOnClickListener(this);
		findViewById(R.id.button_more_wallpapers).setOnClickListener(this);
		findViewById(R.id.button_close).setOnClickListener(this);
	}

	/**
	 * Routes on the clicked view's id; an id matching none of the three buttons does nothing.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_full_version) {
			openUrl(getString(R.string.sku_market_prefix) + Prefs.PRO_PACKAGE_NAME);
		} else if (id == R.id.button_more_wallpapers) {
			openUrl(getString(R.string.get_more_live_wallpapers_url));
		} else if (id == R.id.button_close) {
			finish();
		}
	}

	/**
	 * Hands the URL to whichever activity answers ACTION_VIEW for it.
	 */
	private void openUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
}
