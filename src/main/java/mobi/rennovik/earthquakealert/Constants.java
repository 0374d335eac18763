/*
 * Shared constants: message ids for city data results, a default for unset values, time spans in
 * milliseconds, menu item ids and broadcast action names.
 */
package mobi.rennovik.earthquakealert;

import android.view.Menu;

public class Constants {

	public static final int GET_CITY_DATA_FAILURE = 100488;
	public static final int GET_CITY_DATA_DONE_ID = 100489;

	// 存储未设置时候的默认值
	public static final String NOTSET = "Unknown";
	// 时常
	public static final long ONE_MINUTE = 60 * 1000;
	/**
	 * 60 * 60,000 = 3,600,000 ms.
	 */
	public static final long ONE_HOUR = 60 * ONE_MINUTE;

	// 菜单项ID
	public final static int MENUID_REFRESH = Menu.FIRST + 1;
	/**
	 * Menu ids are offsets from Menu.FIRST, so each of these items gets a distinct id.
	 */
	public final static int MENUID_SETTING = Menu.FIRST + 2;
	public final static int MENUID_SEARCH = Menu.FIRST + 6;
	public final static int MENUID_FEEDBACK = Menu.FIRST + 7;
	public static final int MENUID_WEATHER = Menu.FIRST + 8;

	// 其他
	public static final String ACTION_CHANGE_DATASOURCE = "mobi.rennovik.earthquakealert.datasource";
	public static final String ACTION_REMOVE_CITY = "mobi.rennovik.earthquakealert";
	public static final int FAILURE_ID = 100482;

	public static final String EXTRA_REMOVE_CITY_ID = "_id";

}
