/*
 * Schema constants for the one SQLite table of saved places: the database file name and version,
 * the column names, the positions a cursor reads them from, and the CREATE TABLE statement built
 * from those names.
 */
package mobi.rennovik.earthquakealert.database;

class DBConstants {
	public static final int DB_VERSION = 1;

	public static final String DB_NAME = "earthquack.db";
	public static final String TABLE_NAME = "earthquack";

	public static final String KEY_ID = "_id";
	public static final String KEY_SUBLOCALITY = "subLocality";
	public static final String KEY_LOCALITY = "locality";
	public static final String KEY_COUNTRY = "country";

	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";

	/**
	 * These positions follow the column order in CREATE_TABLE and hold only when a query selects
	 * every column, as DBUtils.query does with a null projection.
	 */
	public static final int INDEX_ID = 0;

	public static final int INDEX_SUBLOCALITY = 1;
	public static final int INDEX_LOCALITY = 2;
	public static final int INDEX_COUNTRY = 3;

	public static final int INDEX_LAT = 4;
	public static final int INDEX_LON = 5;

	/**
	 * Latitude and longitude are stored as varchar text, not as numbers.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID
			+ " integer primary key autoincrement," + KEY_SUBLOCALITY + " varchar(64)," + KEY_LOCALITY
			+ " varchar(64)," + KEY_COUNTRY + " varchar(64)," + KEY_LAT + " varchar(64)," + KEY_LON
			+ " varchar(64)" + ")";
}
