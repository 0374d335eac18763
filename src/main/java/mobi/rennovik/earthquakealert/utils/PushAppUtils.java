package mobi.rennovik.earthquakealert.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PushAppUtils {
	public static final String WEATHER_PACKAGE = "mobi.rennovik.ezweather";

	/**
	 * Opens the weather app when it is installed, else its store page. The context may be a
	 * service, so the activity starts in a new task.
	 */
	public static void pushWeather(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(WEATHER_PACKAGE);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + WEATHER_PACKAGE));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// no store app either
		}
	}
}
