/*
 * Refreshes earthquake data while the service runs. On each minute tick it checks the stored
 * update time, and when more than 30 minutes have passed it downloads, parses and notifies on a
 * new thread. The tick receiver is registered in onCreate and unregistered in onDestroy, and the
 * two must stay paired.
 */
package mobi.rennovik.earthquakealert;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.ArrayList;

import mobi.rennovik.earthquakealert.utils.Preferences;

public class EarthquakeService extends Service {

	/**
	 * The URL is resolved on the calling thread; the download, the parse, saving the update time
	 * and notifying the user all run on the new thread.
	 */
	public void updateData(final Context context) {
		
		final String url = MainActivity.getUrlLink(context);
	
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			ArrayList<EarthquakeDataInfo> earthquakeDataArrayList = new ArrayList<EarthquakeDataInfo>();
			NetworkManager networkManager = new NetworkManager(context,
					url);
			
			String earthquakeData = networkManager.excute(); // this thread's own download
			// The download result is compared by reference with Constants.NOTSET, so only that
			// exact object skips the update. The update time is saved only when this check passes,
			// so a skipped run is tried again on the next tick.
			if (Constants.NOTSET != earthquakeData) {
				//getting datasource which user want to use
				int dataSourceType = SettingActivity.getDataSource(context);
				EarthquakeDataParse earthquakeDataParse = new EarthquakeDataParse(dataSourceType);
				earthquakeDataArrayList = earthquakeDataParse.getEarthquakeDataHandler(earthquakeData);
				Preferences.setUpdateTimeById(context, System.currentTimeMillis());
				NotificationHelper.notifyUser(context, earthquakeDataArrayList);
			}
		}
	}).start();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		startReceive(); // once: every startService call reaches onStartCommand
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound, only started.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopReceive();
	}

	//开启监听时间广播
	public void startReceive() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(broadcastReceiver, intentFilter);
	}

	//停止
	public void stopReceive() {
		unregisterReceiver(broadcastReceiver);
	}
	
	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
				long now = System.currentTimeMillis();
				long updateTime = Preferences.getUpdateTimeById(context);
				long internal = 30 * Constants.ONE_MINUTE;
				// 30 minutes is 1,800,000 ms. With the last update exactly at 10:00, the tick at
				// 10:30 is not past the limit, and the tick at 10:31 starts an update.
				if (now - updateTime > internal) {
					updateData(context);
				}
			}
		}
	};

}
