/*
 * Opens a mail app with a feedback message. The recipient comes from a string resource, the
 * subject from the app name, and the body holds the device model, the SDK level and the app
 * version. sendFeedbackByEmail calls getCurrentVersionName while it builds that body.
 */
package mobi.rennovik.earthquakealert.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import mobi.rennovik.earthquakealert.R;

public class FeedbackUtils {
	public static void sendFeedbackByEmail(Context context) {
		// ACTION_SENDTO with a mailto: URI limits the choice to apps that handle email.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:" + context.getString(R.string.support_email_qq)));
		intent.putExtra(Intent.EXTRA_SUBJECT,
				context.getString(R.string.feedback) + " " + context.getString(R.string.app_name));
		String emailBody = "\n\n--debug info--" + "\nPhone model: " + Build.MODEL + "\nSys Version: "
				+ Build.VERSION.SDK + "\nApp Version: " + getCurrentVersionName(context);
		emailBody += "\n\nPlease add your description of the bug/problem.\n\n";
		intent.putExtra(Intent.EXTRA_TEXT, emailBody);
		// If no installed app handles the intent, startActivity throws and the exception is
		// dropped, so the tap does nothing.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// do nothing
		}
	}

	private static String getCurrentVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		// "Beta" is kept when the package lookup throws; if the manifest sets no versionName, the
		// body shows "null".
		String versionName = "Beta";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
}
