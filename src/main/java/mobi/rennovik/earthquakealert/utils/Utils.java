/*
 * Static helpers shared by the app's screens, its service and its network code. NetworkManager
 * reads response bodies through readStream. Settings are stored as list positions through
 * SettingActivity: the filter dialog reads and writes those positions, and the two lookup tables
 * turn depth and distance positions into kilometres. gps2m gives distances in metres, which can be
 * compared with those kilometre limits. A data-source change is not applied here; it is broadcast
 * for the main screen to act on.
 */
package mobi.rennovik.earthquakealert.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.rennovik.earthquakealert.Constants;
import mobi.rennovik.earthquakealert.EarthquakeService;
import mobi.rennovik.earthquakealert.GoogleCityDataHandler;
import mobi.rennovik.earthquakealert.R;
import mobi.rennovik.earthquakealert.SettingActivity;
import mobi.rennovik.earthquakealert.database.DBUtils;

public class Utils {

	/**
	 * gps2m's result scales with this value. One degree of latitude comes to 6371000 × π/180 ≈
	 * 111195 m, which RulesTest checks.
	 */
	private static final double EARTH_RADIUS = 6371000; // metres
	/**
	 * Kilometres for each position of R.array.depth_array and R.array.distance_array; depth 0 is
	 * no depth limit.
	 */
	private static final int[] DEPTH_VALUES = { 0, 10, 30, 50, 100, 300 };
	/**
	 * Position 0 is 50 km and position 6 is 500 km. A position past 6 throws
	 * ArrayIndexOutOfBoundsException, because the lookup below does no bounds check.
	 */
	private static final int[] DISTANCE_VALUES = { 50, 100, 150, 200, 300, 400, 500 };

	public static void startMainService(Context context) {
		context.startService(new Intent(context, EarthquakeService.class));
	}

	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Returns false when there is no active network at all, and also when a network exists but
		// is not yet connected.
		return info != null && info.isConnected();
	}

	public static void showLongToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies the stream in 4096-byte chunks until read returns -1, and holds the whole body in
	 * memory. The finally block closes the input even when a read throws; the exception still
	 * reaches the caller.
	 */
	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * Writes the text to an app-private file, replacing it; a failed write is only printed.
	 */
	public static void writeInputStringToFile(Context context, String text, String fileName) {
		try {
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context is not used, so every caller gets the same fixed name.
	 */
	public static String getCityDataFileName(Context context) {
		return "city_data.xml";
	}

	public static String getCityListUrl() {
		// The URL ends with the address parameter, so the search text goes directly after it.
		return "http://maps.googleapis.com/maps/api/geocode/xml?address=";
	}

	public static String getBaseRequestUrl() {
		// The host is taken from the shared Config.AppServer value each time the method is called.
		return "http://" + mobi.rennovik.common.sherlock.Config.AppServer + "/";
	}

	/**
	 * Fills gcdh with the search result at position and saves it as a city.
	 */
	public static void loadDataFromXmlToDatabase(Context context, int position, GoogleCityDataHandler gcdh) {
		// The result must be loaded before insert; otherwise DBUtils would store whatever the
		// handler held before.
		gcdh.loadChooseCityData(position);
		DBUtils.insert(context, gcdh);
	}

	/**
	 * Great-circle distance in metres between two points given in degrees (haversine).
	 */
	public static double gps2m(double latA, double lonA, double latB, double lonB) {
		double dLat = Math.toRadians(latB - latA);
		double dLon = Math.toRadians(lonB - lonA);
		// h is the haversine of the central angle, and the return line turns it back into an arc
		// length. Worked example for (0,0) to (1,0): dLat = 0.0174533 rad, so h = sin²(0.0087266)
		// ≈ 7.615e-5. Then asin(√h) ≈ 0.0087266, and 2 × 6371000 × 0.0087266 ≈ 111195 m.
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(latA))
				* Math.cos(Math.toRadians(latB)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}

	public static double gps2m(String latA, String lonA, String latB, String lonB) {
		// Each string is parsed with Double.parseDouble. An empty or non-numeric string throws
		// NumberFormatException, and null throws NullPointerException.
		return gps2m(Double.parseDouble(latA), Double.parseDouble(lonA), Double.parseDouble(latB),
				Double.parseDouble(lonB));
	}

	public static String formatCanlendar(long timeInMillis) {
		// A new SimpleDateFormat is built on each call, using the default time zone and locale.
		// Instances of that class are not thread-safe, so one shared instance would need locking.
		return new SimpleDateFormat("yyyy/MM/dd").format(new Date(timeInMillis));
	}

	public static String format24Date(long timeInMillis) {
		return new SimpleDateFormat("HH:mm").format(new Date(timeInMillis));
	}

	public static int getDepthValueByPosition(int position) {
		// There is no bounds check: position 3 gives 50 km, which AlertTest's setDepth(app, 3)
		// relies on, and position 6 throws.
		return DEPTH_VALUES[position];
	}

	public static int getDistanceValueByPosition(int position) {
		return DISTANCE_VALUES[position];
	}

	/**
	 * A single-choice dialog over one of the four filter arrays, checked at the stored position. A
	 * pick is stored, and a new data source is broadcast so that the main screen loads it.
	 */
	public static void showFilterDialog(final Context context, final int arrayId) {
		// checked is final so the click listener can compare the new pick with the position the
		// dialog opened on.
		final int checked;
		switch (arrayId) {
		case R.array.magnitude_array:
			checked = SettingActivity.getMagnitude(context);
			break;
		case R.array.depth_array:
			checked = SettingActivity.getDepth(context);
			break;
		case R.array.distance_array:
			checked = SettingActivity.getDistance(context);
			break;
		default:
			checked = SettingActivity.getDataSource(context);
			break;
		}
		new AlertDialog.Builder(context).setSingleChoiceItems(arrayId, checked, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped item, and it is stored as the new position.
				switch (arrayId) {
				case R.array.magnitude_array:
					SettingActivity.setMagnitude(context, which);
					break;
				case R.array.depth_array:
					SettingActivity.setDepth(context, which);
					break;
				case R.array.distance_array:
					SettingActivity.setDistance(context, which);
					break;
				default:
					SettingActivity.setDataSource(context, which);
					// Only a data-source pick triggers a broadcast, and only when it differs from
					// the position the dialog opened on. Picking the same source again just closes
					// the dialog.
					if (which != checked) {
						context.sendBroadcast(new Intent(Constants.ACTION_CHANGE_DATASOURCE));
					}
					break;
				}
				// The dialog is dismissed after every pick, so a single tap both stores the choice
				// and closes it.
				dialog.dismiss();
			}
		}).show();
	}
}
