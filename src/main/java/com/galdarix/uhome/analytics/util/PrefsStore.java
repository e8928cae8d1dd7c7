/*
 * Gives process-wide read access to the "uAnalytics_share_store" private SharedPreferences file
 * through one lazily built instance.
 */
package com.galdarix.uhome.analytics.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference Store
 * 
 */
public class PrefsStore {

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Context context;

	private static PrefsStore instance = null;

	/**
	 * Synchronized so that concurrent first calls build only one instance. Only the first caller's
	 * context is used, and only its application context, so an Activity passed here is not held.
	 */
	public static synchronized PrefsStore getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsStore(context.getApplicationContext(), "uAnalytics_share_store",
					Context.MODE_PRIVATE);
		}

		return instance;
	}

	@SuppressLint("CommitPrefEdits")
	@SuppressWarnings({ "unused" })
	private PrefsStore(Context context, String id, int mode) {

		this.context = context;

		prefs = this.context.getSharedPreferences(id, mode);

		editor = prefs.edit();

	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

}
