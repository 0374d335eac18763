/*
 * Decides which newly fetched earthquakes should raise an alert and opens an alert screen for
 * each. notifyUser reads the stored last-notified time and the notify switch, then filters the
 * list through addCity. addCity applies the magnitude and depth limits in isMatch and then the
 * distance check in isCityInList against every saved city. AlertActivity is started for each
 * surviving event newer than the stored time, and the latest event time seen is then stored, so
 * later calls skip events already shown.
 */
package mobi.rennovik.earthquakealert;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.earthquakealert.database.DBUtils;
import mobi.rennovik.earthquakealert.utils.Config;
import mobi.rennovik.earthquakealert.utils.G;
import mobi.rennovik.earthquakealert.utils.Utils;

/**
 * The helper for notifying earthquake event.
 */
public class NotificationHelper {
    public static final String EXTRA_CITY = "city";
    public static final String EXTRA_REGION = "region";
    public static final String EXTRA_MAGTITUDE = "magnitude";
    public static final String EXTRA_DEPTH = "depth";
    public static final String EXTRA_TIME_MILLIS = "timeInMillis";

    /**
     * Being static synchronized, calls run one at a time, so the read and the write of the
     * last-notified time from two calls cannot interleave.
     */
    public static synchronized void notifyUser(Context context, List<EarthquakeDataInfo> list) {
        long lastNofityTime = SettingActivity.getLastNofityTime(context);
        // Held at the stored time; the loop compares against this rather than the running maximum,
        // so every qualifying event newer than the previous run alerts, not only the latest one.
        long dateTime = lastNofityTime;
        G.l("notifyUser+EarthquakeDataInfo", list);
        if (SettingActivity.getNofityStat(context) && list != null && list.size() > 0) {
            List<EarthquakeDataInfo> notifyList = new ArrayList<EarthquakeDataInfo>();
            addCity(context, list, notifyList);
            G.l("notifyList+EarthquakeDataInfo", notifyList);
            if (notifyList.size() > 0) {
                for (EarthquakeDataInfo earthquakeDataInfo : notifyList) {
                    if (earthquakeDataInfo.getDateTime() > dateTime) {
                        long eventTime = earthquakeDataInfo.getDateTime();
                        if (eventTime > lastNofityTime) {
                            lastNofityTime = eventTime;
                        }
                        Intent popupIntent;
                        G.l(" start alert");
                        popupIntent = new Intent(context, AlertActivity.class);
	                    popupIntent.putExtra(EXTRA_CITY, earthquakeDataInfo.getRegion());
	                    popupIntent.putExtra(EXTRA_REGION, earthquakeDataInfo.getRegion());
	                    popupIntent.putExtra(EXTRA_MAGTITUDE, earthquakeDataInfo.getMagnitude());
	                    popupIntent.putExtra(EXTRA_DEPTH, earthquakeDataInfo.getDepth());
	                    popupIntent.putExtra(EXTRA_TIME_MILLIS, earthquakeDataInfo.getDateTime());
                        popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The new-task flag lets the activity start from a context that is not an
                        // Activity, such as a service or receiver.
                        context.startActivity(popupIntent);
                    }
                }
            }
        }
        // Written even when nothing alerted or notifications are off, in which case the stored
        // value does not change.
        SettingActivity.setLastNofityTime(context, lastNofityTime);
    }
    
    /**
     * Pads to two digits: 7 gives "07", 12 gives "12".
     */
    public static String formatValue(int v){
        return v < 10 ? "0"+v : ""+v;
    }
    
    private static void addCity(Context context, List<EarthquakeDataInfo> source,
            List<EarthquakeDataInfo> notifyList) {

        int magnitude = SettingActivity.getMagnitude(context);
        int depthPosition = SettingActivity.getDepth(context);
        int depth = Utils.getDepthValueByPosition(depthPosition);
        int distancePosition = SettingActivity.getDistance(context);
        int distance = Utils.getDistanceValueByPosition(distancePosition);
        // The magnitude and depth test runs first, so the database query in isCityInList happens
        // only for events that pass it.
        for (EarthquakeDataInfo earthquakeDataInfo : source) {
            if (isMatch(earthquakeDataInfo, magnitude, depth)) {
                if (isCityInList(context, earthquakeDataInfo, distance)) {
                    notifyList.add(earthquakeDataInfo);
                }
            }
        }
    }

    private static boolean isCityInList(Context context, EarthquakeDataInfo earthquakeDataInfo,
            int distance) {
        boolean result = false;
        double lat = Double.parseDouble(earthquakeDataInfo.getLat());
        double lon = Double.parseDouble(earthquakeDataInfo.getLon());
        // Queried again for every event; an empty list means no event passes.
        List<GoogleCityDataHandler> cityInList = DBUtils
                .query(context);
        for (GoogleCityDataHandler googleCityDataHandler : cityInList) {
            double cityLat = Double.parseDouble(googleCityDataHandler.getLat());
            double cityLon = Double.parseDouble(googleCityDataHandler.getLon());
            // distance setting is in kilometres, gps2m returns metres
            if (Utils.gps2m(lat, lon, cityLat, cityLon) <= distance * Config.KM) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static boolean isMatch(EarthquakeDataInfo earthquakeDataInfo, int magnitude, int depth) {
        double dMagnitude = Double.parseDouble(earthquakeDataInfo.getMagnitude());
        double dDepth = Double.parseDouble(earthquakeDataInfo.getDepth());
        // A depth setting of 0 means no depth limit. Example: with limits magnitude 4 and depth
        // 10, an event of "4.5" at "12.0" passes 4.5 >= 4 but fails 12.0 <= 10, so it is dropped.
        return dMagnitude >= magnitude && (depth == 0 || dDepth <= depth);
    }
}
