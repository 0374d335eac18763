/*
 * Starts the app's main service through Utils.startMainService when the device finishes booting.
 */
package mobi.rennovik.earthquakealert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.rennovik.earthquakealert.utils.Utils;

//开机启动广播接收器
public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null intents and any action other than boot completed are ignored.
		if (intent != null) {
			String actionFromIntent = intent.getAction();
			if (Intent.ACTION_BOOT_COMPLETED.equals(actionFromIntent)) {
				//启动主服务
				Utils.startMainService(context);
			}
		}
	}

}
