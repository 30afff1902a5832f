/*
 * Settings screen and shared preference access for the monkey live wallpaper. The activity
 * inflates the settings XML, keeps the popout frequency list enabled only while the popout
 * checkbox is ticked, and logs clicks and frequency changes as analytics events. Static getters
 * read the default SharedPreferences; in a lite build without a verified upgrade they return fixed
 * values instead (false, or 15000 for the frequency). SKU checks compare the sku_name string
 * resource with the SKU constants and decide whether the 'get more' entry is shown. The listener
 * registered in onCreate is unregistered in onDestroy, and analytics sessions open in onStart and
 * close in onStop.
 */
package com.elvodex.livewallpaper.monkeybusiness;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.billing.InAppUtils;
import com.elvodex.livewallpaper.tools.FlurryUtils;

import java.util.HashMap;
import java.util.Map;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	// Strings & variables
	private final static String LOGTAG = Prefs.createLogtag(Prefs.class.getSimpleName());
	
	// LW Specific Flags
	public static final String PACKAGE_NAME = Prefs.class.getPackage().getName();
	
    // SKUS
    public static final String SKU_MK = "mk";
    public static final String SKU_VZ = "vz";
    public static final String SKU_SE = "se";
    public static final String SKU_AZ = "az";
    public static final String SKU_NS = "ns";
    public static final String SKU_BN = "bn";

    
    public static final String PROJECT_LOGCAT_PREFIX = "MonkeyB";
    /**
     * Both flags test a fixed string literal, so they are compile-time constants and do not follow
     * the installed package.
     */
    public static final boolean IS_SS = true && ("com.elvodex.livewallpaper.monkeybusiness".contains(".screensaver."));
    public static final boolean IS_LW = true && ("com.elvodex.livewallpaper.monkeybusiness".contains(".livewallpaper."));
    
    
    
    // Strings & variables
    public static final String PRO_PACKAGE_NAME = "com.elvodex.livewallpaper.monkeybusiness";
    public static final String LITE_PACKAGE_NAME = "com.elvodex.livewallpaper.monkeybusiness.lite";
    
	// Debug Variables
	public static final boolean MASTER_DEBUG = false; 					// Defaults false
	public static final boolean ENABLE_TESTING_FEATURES = false; 	// Defaults false
	public static final boolean SHOW_DRAW_CALLS = false; 			// Defaults false

	
	// Widgets
    CheckBoxPreference enablePopoutPref;
    /**
     * Enabled only while enablePopoutPref is checked; handlePrefVisibility keeps the two in step.
     */
    ListPreference popoutFrequencyPref;
    Preference getMore;
    
    
    /* **********************
     * ********* Lifecycle and Activity-Specific Methods 
     * *********************** */
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lite builds without a verified upgrade are sent to SettingsActivity, and this activity
		// is finished instead of showing the full settings.
		if(isLite(this)) {
			startActivity(new Intent(this, SettingsActivity.class));
			finish();
		}
		addPreferencesFromResource(R.xml.settings);

		// Register for callback when any Preference value is changed.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
        // Set Preferences
        enablePopoutPref = (CheckBoxPreference) findPreference("enable_popout_monkey");
        // These casts depend on the element types that settings.xml declares for these keys.
        popoutFrequencyPref = (ListPreference) findPreference("popout_frequency");
        getMore = findPreference("get_more");
        // Sets the frequency list's enabled state once at startup, since the change listener only
        // fires on later edits.
        handlePrefVisibility();
        
        // For the se and bn SKUs, the 'get more' entry is removed from the root screen keyed
        // 'settings'.
        if( isSeSku(this) ||
        	isBnSku(this) ) {
        	// Remove 'More Wallpaper' Option
            PreferenceScreen prefScreen = (PreferenceScreen) findPreference("settings");
        	prefScreen.removePreference(findPreference("get_more"));        	
        	
        }
	}
	
    /**
     * Checks the value of certain preferences, makes other preferences
     * available or not available, etc. based on those preferences values.
     */
    private void handlePrefVisibility() {
    	if (enablePopoutPref.isChecked()) {
            popoutFrequencyPref.setEnabled(true);
		} else {
            popoutFrequencyPref.setEnabled(false);			
		}
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period forms one analytics session.
		FlurryUtils.onStartSession(Prefs.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryUtils.onEndSession(Prefs.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Cleans up memory & resources before exiting. 
	 */
	@Override
	protected void onDestroy() {
        // Undoes the registration made in onCreate, so the preferences no longer call back into
        // this destroyed activity.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Every clickable preference on this screen needs a key, since the key is compared with
        // equals below.
        String preferenceKey = preference.getKey();
        String logPref = null;
        boolean logBool = false; // Reused for all boolean preferences being tracked
        
        // The three checkbox keys log the stored value, read through the static getters, as
        // 'enabled' or 'disabled'; in a lite build those getters report false regardless.
        if (preferenceKey.equals("tap")) {
			logPref = "monkey_tap";
			logBool = Prefs.getEnableTap(CustomApplication.getContext()); 
		 }else if (preferenceKey.equals("enable_banana_monkey")) {
			logPref = "banana_monkey";
			logBool = Prefs.getEnableBananaMonkey(CustomApplication.getContext()); 
		}else if (preferenceKey.equals("enable_popout_monkey")) {
			logPref = "popout_monkey";
			logBool = Prefs.getEnablePopoutMonkey(CustomApplication.getContext()); 
		}else if (preferenceKey.equals("get_more")) {
			// 'get_more' logs its own event and opens the URL from resources in a viewer; logPref
			// stays null, so the click still goes on to the superclass.
			FlurryUtils.logEvent("get_more_live_wallpapers_pressed");
	        String url = getResources().getString(R.string.get_more_live_wallpapers_url);
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setData(Uri.parse(url));
	        startActivity(i);
		 }
	        
	        if(logPref != null) {
				Map<String, String> logMap = new HashMap<String, String>();
				logMap.put("value", (logBool) ? "enabled" : "disabled");
				FlurryUtils.logEvent(logPref, logMap);
		        // Returning true marks a tracked checkbox click as handled.
		        return true;
	        } else {
	        	return super.onPreferenceTreeClick(preferenceScreen, preference);
	        }
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Logs the display name, not the raw value: a stored '15000' is logged as the entry at the
		// same index in frequency_entries.
		if(key.equals("popout_frequency")) { // Frequency of Monkey Fly-Ins
			Map<String, String> mappedInfo = new HashMap<String, String>();
			String prefName = getPopoutMonkeyFrequencyName();
			mappedInfo.put("value", prefName);
			FlurryUtils.logEvent(key, mappedInfo);			
		}
		// Runs on every key change, so the frequency list follows the popout checkbox.
		handlePrefVisibility();	
	}
    
     
    /* **********************
     * ********* Binary "Get" and "Helper" Methods
     * *********************** */

    public static boolean isLitePackagename() {
    	// True only when this class's fully qualified name contains '.lite'.
    	return (Prefs.class.getName().indexOf(".lite") >= 0);
	}

	public static String getSkuName(Context context) {
		// Each SKU check below compares this resource string exactly with one SKU constant.
		return context.getString(R.string.sku_name);		
	}
    
	public static boolean isMkSku(Context context) {
		return getSkuName(context).equals(SKU_MK);
	}

	public static boolean isVzSku(Context context) {
		return getSkuName(context).equals(SKU_VZ);
	}

	public static boolean isSeSku(Context context) {
		return getSkuName(context).equals(SKU_SE);
	}
	
	public static boolean isAzSku(Context context) {
		return getSkuName(context).equals(SKU_AZ);
	}
	
	public static boolean isBnSku(Context context) {
		return getSkuName(context).equals(SKU_BN);
	}
	
    public static boolean isLite(Context context) {
    	// Both must hold: a lite package name, and no upgrade reported by InAppUtils for the
    	// application context.
    	return isLitePackagename() && (!InAppUtils.verifiedAppUpgrade(CustomApplication.getContext()));
	}
	
	/**
	 * Finds the given value in the values array and returns
	 * the corresponding entry in the names array, or "" if not found.
	 */
	public static String getNameFromArrayValues(int nameArrayResId, int valueArrayResId, String prefValue) {
		// Retrieve ListPreference title from values array mapped to it.
	    final String[] nameArray = CustomApplication.getContext().getResources().getStringArray(nameArrayResId);
	    final String[] valuesArray = CustomApplication.getContext().getResources().getStringArray(valueArrayResId);
	    
	    Map<String, String> hashMappedEntries = new HashMap<String, String>();
	    // Builds a value-to-name map by index, so both arrays must line up. A values array shorter
	    // than the names array throws, and a repeated value keeps the name of its last occurrence.
	    for (int i = 0; i < nameArray.length; i++) {
	    	String key = valuesArray[i];
	    	String value = nameArray[i];
	    	hashMappedEntries.put(key, value);
		}
	    
	    String prefName = hashMappedEntries.get(prefValue);
		// An unknown value yields an empty string rather than null.
		return (prefName==null)?"":prefName;
	}
	


	
	
    /* **********************
     * ********* Static Getters and Setters 
     * *********************** */
	public static boolean getEnableTap(Context context) {
		// An unset key defaults to true; lite builds always get false.
		return (isLite(context)) ? false : PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tap", true);
	}
	
	public static boolean getEnablePopoutMonkey(Context context) {
		return (isLite(context)) ? false : PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_popout_monkey", true);
	}

	public static boolean getEnableBananaMonkey(Context context) {
		return (isLite(context)) ? false : PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_banana_monkey", true);
	}

	public static int getPopoutMonkeyFrequency(Context context) {
		// The list stores strings, so the value is parsed with Integer.valueOf, and a non-numeric
		// string throws NumberFormatException. Lite builds and unset values both give 15000.
		return (isLite(context)) ? 15000 : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("popout_frequency", "15000"));
	}
	
	/**
	 * Returns the display name of the current popout frequency.
	 */
	public static String getPopoutMonkeyFrequencyName() {
		// Turns the int back into a string to find its entry: 15000 becomes '15000' and is looked
		// up in frequency_values.
		return getNameFromArrayValues(
				R.array.frequency_entries, 
				R.array.frequency_values,
				String.valueOf(getPopoutMonkeyFrequency(CustomApplication.getContext()))
				);
	}
	
	
	
    /**
     * Gets the user's preference on using Low Quality images. 
     * 
     * @return true if in Low Quality Mode, otherwise false (Default)
     */
    public static boolean getUseLowQualityImages() {
    	return PreferenceManager.getDefaultSharedPreferences(CustomApplication.getContext()).getBoolean("lq_mode", false);
    }

    /**
     * Changes the user's System Preferences on Using Low Quality Images.    
     * @param newValue boolean of using Low Quality Images 
     */
	public static void setUseLowQualityImages(boolean newValue) {
		// commit writes synchronously and returns whether the write succeeded.
		PreferenceManager
			.getDefaultSharedPreferences(CustomApplication.getContext())
			.edit()
			.putBoolean("lq_mode", newValue)
			.commit();
	}
	
	
    /* **********************
     * ********* String Methods 
     * *********************** */
    
    /**
     * For the sake of consistent logging, this method ensures that 
     * it is not crazy long! ;) 
     */
	public static String createLogtag (String dirtyLogTag) {
		return createLogtag(dirtyLogTag, false);
	}
   
    public static String createLogtag (String dirtyLogTag, boolean addProjectLogcatPrefix) {
    	// For example, 'Prefs' becomes 'MonkeyB-Prefs' (13 characters) and is kept whole.
    	String cleanLogTag = String.format("%s-%s", PROJECT_LOGCAT_PREFIX, dirtyLogTag);
    	// 'SettingsActivityHelper' gives a 30-character tag, which is cut to
    	// 'MonkeyB-SettingsActivit'.
    	if(cleanLogTag.length() > 23) { // Logcat tags are limited to 23 characters
    		cleanLogTag = cleanLogTag.substring(0,23);
    	}

		return cleanLogTag;
    }
    
    
}
