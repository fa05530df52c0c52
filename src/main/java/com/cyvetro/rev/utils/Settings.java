/*
 * Holds app-wide flags and screen-scale values as public statics, and wraps one private
 * SharedPreferences file for typed reads and writes. Every getter and setter opens the same file,
 * named by PREFERENCE_KEY, so a value written through one method can be read through another under
 * the same key. Each setter calls commit, which writes to disk before returning, so the value is
 * stored by the time the call ends. loadLocale and saveLocale move the current LocaleLoader locale
 * into and out of that file under LOCALE_KEY. The key constants at the end name the entries the
 * rest of the app stores.
 */
package com.cyvetro.rev.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Settings {

	/**
	 * Each constant carries its own int (0, 1, 2), which getValue returns, so the stored number
	 * stays tied to the constant rather than to its position in the list.
	 */
	public enum SETTINGS_DRIVE_SURFACE {
		STANDARD(0), SMOOTH(1), ROUGH(2);

		private int value;

		private SETTINGS_DRIVE_SURFACE(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

	};

	public enum APP_STORE {
		GOOGLE_PLAY, AMAZON, OTHERS
	};

	private static final Logger logger = Logger.getLogger(Settings.class.toString());

	// Set from R.bool.is_debug by RevApplication at start-up.
	public static boolean IS_DEBUG = false;
	private static final boolean IS_RUN_ON_GENY_MOTION = false;

	public static final boolean IS_EXPIRY_DATE_EXIST = false;
	public static final String expiryDateString = "04/04/2014";

	public static final boolean IS_ENABLE_GRAPHICSQUALTITYSETTING = true;
	public static boolean IS_HIGH_END_DEVICE = true;
	
	public static APP_STORE appStoreType = APP_STORE.GOOGLE_PLAY;

	/**
	 * Compares Build.MANUFACTURER ignoring case, so "amazon" and "AMAZON" both match; a null
	 * manufacturer returns false.
	 */
	public static boolean isAmazonDevice() {
		final String manufacturer = Build.MANUFACTURER;
		if (manufacturer != null && manufacturer.equalsIgnoreCase("Amazon")) {
			return true;
		}
		return false;
	}

	public static boolean isDebug() {
		return IS_DEBUG;
	}

	public static boolean isRunOnGenyMotion() {
		return IS_RUN_ON_GENY_MOTION;
	}

	/**
	 * SimpleDateFormat is not thread-safe and this one instance is shared by all callers, so use
	 * from several threads needs outside locking.
	 */
	public static final DateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");

	private final static String PREFERENCE_KEY = "RMS";
	private static final String LOCALE_KEY = "LOCALE";

	/**
	 * -1 means no id has been chosen yet; getMyIRTransmitId replaces it on its first call.
	 */
	private static int myIRTransmitId = -1;

	public static final float DEFAULT_SCALE_RATIO = 1.0f;

	public static final float MIN_AUTO_SCALE_RATIO_THREHOLD = 0.1f;

	public static final boolean IS_ENABLE_BOOTLOADER = false;

	
	public static float developmentScaleRatio = 4.054686f;
	
	/**
	 * WeaponIconFrameLayout reads scaleRatio when it inflates, so this must be set before those
	 * views are built.
	 */
	public static float scaleRatio = DEFAULT_SCALE_RATIO;
	public static float density = DEFAULT_SCALE_RATIO;

	/**
	 * Falls back to the EN alias when nothing is stored yet, turns the alias into a Locales value
	 * through getLocale, and sets it on the LocaleLoader singleton.
	 */
	public static void loadLocale(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		String savedLocale = preferences.getString(LOCALE_KEY, LocaleLoader.Locales.EN.altas);
		LocaleLoader.Locales lastSavedLocale = LocaleLoader.Locales.getLocale(savedLocale);
		LocaleLoader.getInstance().setLocale(lastSavedLocale);
		logger.log(Level.INFO, String.format("loadLocale - %s", LocaleLoader.getInstance().getAltas()));
	}

	/**
	 * Saves the alias that LocaleLoader currently holds; because commit is synchronous, a later
	 * loadLocale reads this value.
	 */
	public static void saveLocale(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(LOCALE_KEY, LocaleLoader.getInstance().getAltas());

		editor.commit();
		logger.log(Level.INFO, String.format("saveLocale - %s", LocaleLoader.getInstance().getAltas()));
	}

	/**
	 * On the first call a time-seeded Random picks abs(nextInt) % 255 (a draw of 1000 gives 1000 %
	 * 255 = 235), and every later call returns that cached id.
	 */
	public static int getMyIRTransmitId() {
		if (Settings.myIRTransmitId == -1) {
			final Random rand = new Random(System.currentTimeMillis());
			Settings.myIRTransmitId = Math.abs(rand.nextInt()) % 255;
		}
		return Settings.myIRTransmitId;
	}

	/**
	 * Tells a key that was never stored apart from one stored with the same value the getters
	 * return as their default.
	 */
	public static boolean isContain(Context context, final String key) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return preferences.contains(key);
	}

	public static void setBoolean(Context context, final String key, final boolean value) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * A missing key reads as false; use the overload below for a different default.
	 */
	public static boolean getBoolean(Context context, final String key) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, false);
	}

	public static boolean getBoolean(Context context, final String key, final boolean defaultValue) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defaultValue);
	}

	public static void setInteger(Context context, final String key, final int value) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * A missing key reads as 0, the same as a stored 0; use isContain to tell them apart.
	 */
	public static int getInteger(Context context, final String key) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return preferences.getInt(key, 0);
	}

	public static void setString(Context context, final String key, final String value) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * A missing key reads as an empty string.
	 */
	public static String getString(Context context, final String key) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	public static void setFloat(Context context, final String key, final float value) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * A missing key reads as 1.0f, the same as DEFAULT_SCALE_RATIO, unlike the zero-like defaults
	 * of the other getters.
	 */
	public static float getFloat(Context context, final String key) {
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		return preferences.getFloat(key, 1.0f);
	}

	/**
	 * The map is turned into JSON text by Gson and stored as a plain string, so getString on the
	 * same key returns that JSON.
	 */
	public static void setHashmap(Context context, final String key, final HashMap<String, String> value) {
		final Gson gson = new Gson();
		final String jsonString = gson.toJson(value);

		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, jsonString);
		editor.commit();
	}

	public static HashMap<String, String> getHashmap(Context context, final String key) {
		final Gson gson = new Gson();
		final SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_KEY, Context.MODE_PRIVATE);
		// A missing key hands an empty string to Gson instead of JSON text.
		final String jsonString = preferences.getString(key, "");
		// The anonymous TypeToken subclass keeps the HashMap<String, String> type that erasure
		// would otherwise drop, so Gson builds String keys and values.
		final Type type = new TypeToken<HashMap<String, String>>() {
		}.getType();
		return gson.fromJson(jsonString, type);
	}

	// Preference keys
	public static final String SETTINGS_TURN_SPEED = "TURNSPEED";
	public static final String SETTINGS_DRIVE_SPEED = "DRIVESPEED";
	public static final String SETTINGS_DRIVE_SURFACE_KEY = "DRIVESURFACE";

	public static final String SETTINGS_DRIVEMODE_KEY = "DRIVEMODE";
	public static final String SETTINGS_CONTROLLER_POS = "CONTROLLERPOS";

	public static final String SETTINGS_BUMP_SOUND = "BUMPSOUND";

	public static final String SETTINGS_STANDARD_WEAPON = "STANDARDWEAPON";
	public static final String SETTINGS_SPECIAL_WEAPON_1 = "SPECIALWEAPON1";
	public static final String SETTINGS_SPECIAL_WEAPON_2 = "SPECIALWEAPON2";
	public static final String SETTINGS_SPECIAL_WEAPON_3 = "SPECIALWEAPON3";

	public static final String SETTINGS_CAMPAIGN_UNLOCK = "CAMPAIGNUNLOCK";
	public static final String SETTINGS_CAMPAIGN_INDEX = "CAMPAIGNINDEX";

	public static final String SETTINGS_CAMPAIGN_CLANID_UNLOCK = "CLANIDUNLOCK";
	public static final String SETTINGS_CAMPAIGN_CLANDRIVERID_UNLOCK = "CLANDRIVERIDUNLOCK";
	public static final String SETTINGS_CAMPAIGN_AVATAR_UNLOCK = "AVATARUNLOCK";
	public static final String SETTINGS_CAMPAIGN_ITEMS_UNLOCK = "ITEMSUNLOCK";
	public static final String SETTINGS_CAMPAIGN_CLANID_FINISHED = "CLANIDFINISHED";
	public static final String SETTINGS_CAMPAIGN_REVAIR_INDEX = "CAMPAIGNREVAIRINDEX";
	public static final String SETTINGS_CAMPAIGN_AVATAR_REVAIR_UNLOCK = "AVATARREVAIRUNLOCK";

	public static final String SETTINGS_GRAPHICS_LEVEL = "GRAPHICSLEVEL";

	public static String FlurryProductActivation = "MipProductActivation";

	public static String FlurryUARTActivation = "MipHackerUartUsed";
	
	public static boolean isSetFlurryActivated  = false;
}
