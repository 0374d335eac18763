/*
 * Reads and writes a few entries in the app's default SharedPreferences: a flag for the add-widget
 * warning dialog, a last chosen position, an update time, and the last chosen city's latitude and
 * longitude as strings. Each setter commits synchronously, so the write reaches disk before the
 * method returns. Each getter supplies its own default when the key is absent. The keys are public
 * constants, so other code can reach the same entries directly.
 */
package mobi.rennovik.earthquakealert.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {

	public static final String IS_SHOW_DIALOG = "is_show_dialog";
	public static final String LAST_CHOOSEN = "last_choosen";
	public static final String UPDATE_TIME = "update_time";
	public static final String LAST_CHOOSEN_CITY_LAT = "last_choosen_city_lat";
	public static final String LAST_CHOOSEN_CITY_LON = "last_choosen_city_lon";

	public static void setAddWidgetWarn(Context context, boolean isShowDialog) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// commit() blocks the calling thread on disk I/O, and its boolean result is ignored, so a
		// failed write goes unnoticed.
		preferences.edit().putBoolean(IS_SHOW_DIALOG, isShowDialog).commit();
	}

	public static boolean isAddWidgetWarn(Context context) {
		boolean isShowDialog = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				IS_SHOW_DIALOG, true);
		return isShowDialog;
	}	

	public static void setLastChoosen(Context context, int position) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putInt(LAST_CHOOSEN, position).commit();
	}

	public static int getLastChoosen(Context context) {
		// Defaults to position 0 until a choice has been saved.
		int position = PreferenceManager.getDefaultSharedPreferences(context).getInt(LAST_CHOOSEN, 0);
		return position;
	}
	
	/**
	 * Always writes under the single UPDATE_TIME key, so each call overwrites the previous value.
	 */
	public static void setUpdateTimeById(Context context, long time) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putLong(UPDATE_TIME, time).commit();
	}

	public static long getUpdateTimeById(Context context) {
		// Returns 0 when no time has ever been saved.
		long time = PreferenceManager.getDefaultSharedPreferences(context).getLong(UPDATE_TIME, 0);
		return time;
	}	
	
	public static void setLastChoosenCityLat(Context context, String cityLat) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString(LAST_CHOOSEN_CITY_LAT, cityLat).commit();
	}
	
	public static String getLastChoosenCityLat(Context context) {
		// Returns the string "0", not null, when nothing has been saved.
		String cityLat = PreferenceManager.getDefaultSharedPreferences(context).getString(LAST_CHOOSEN_CITY_LAT, "0");
		return cityLat;
	}

	public static void setLastChoosenCityLon(Context context, String cityLon) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferences.edit().putString(LAST_CHOOSEN_CITY_LON, cityLon).commit();
	}
	
	public static String getLastChoosenCityLon(Context context) {
		// Like the latitude getter, this falls back to "0" when no value has been saved.
		String cityLon = PreferenceManager.getDefaultSharedPreferences(context).getString(LAST_CHOOSEN_CITY_LON, "0");
		return cityLon;
	}
	
	
}
