/*
 * Fixed app-wide settings: notification animation duration, the alert sound switch, default values
 * for the data source, magnitude, distance, depth and alert state, and the sort direction used by
 * DBUtils.query.
 */
package mobi.rennovik.earthquakealert.utils;

public class Config {

	public static final long NOTIFICATION_ANIMATION_DURATION = 1000;
	public static final int KM = 1000;

	/**
	 * While this is false, SEUtils.playAlertSound returns at once.
	 */
	public final static boolean IS_PLAY_SE = false;

	public final static int DEFALUT_VALUE_DATASOURCE = 0;
	public final static int DEFALUT_VALUE_MAGNITUDE = 4;
	public final static int DEFALUT_VALUE_DISTANCE = 6;
	public final static int DEFALUT_VALUE_DEPTH = 0;
	public final static boolean DEFALUT_VALUE_ALERT_STAT = true;

	/**
	 * Placed directly into an ORDER BY clause, so it must stay a valid SQL direction keyword.
	 */
	public final static String DB_ORDER = "ASC";

}
