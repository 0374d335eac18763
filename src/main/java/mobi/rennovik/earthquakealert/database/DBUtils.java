/*
 * Stores, lists and deletes saved places in the DBConstants table. Each public method makes its
 * own DBHelper, opens a writable database, performs one operation, and closes the cursor, database
 * and helper in finally, so callers need no setup or teardown order. Exceptions are caught and
 * printed, not thrown, so callers learn of a failure only from the return value: -1 from insert,
 * null from query, false from delete.
 */
package mobi.rennovik.earthquakealert.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mobi.rennovik.earthquakealert.GoogleCityDataHandler;
import mobi.rennovik.earthquakealert.utils.Config;
import mobi.rennovik.earthquakealert.utils.G;

public class DBUtils {
	/**
	 * Returns the new row id, or -1 when opening or inserting fails, since SQLiteDatabase.insert
	 * also returns -1 on error; the id is not written back into city.
	 */
	public static long insert(Context context, GoogleCityDataHandler city) {
		G.r();
		long id = -1;
		SQLiteDatabase db = null;
		DBHelper dbHelper = new DBHelper(context);
		try {
			db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(DBConstants.KEY_COUNTRY, city.getCountry());
			values.put(DBConstants.KEY_LAT, city.getLat());
			values.put(DBConstants.KEY_LOCALITY, city.getLocality());
			values.put(DBConstants.KEY_LON, city.getLon());
			values.put(DBConstants.KEY_SUBLOCALITY, city.getSubLocality());
			id = db.insert(DBConstants.TABLE_NAME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db);
			dbHelper.close();
		}
		return id;

	}

	/**
	 * Rows whose country is null are skipped, and rows are sorted by _id in the Config.DB_ORDER
	 * direction. An empty table gives an empty list, but any exception gives null, so callers must
	 * handle both.
	 */
	public static List<GoogleCityDataHandler> query(Context context) {
		List<GoogleCityDataHandler> lists = new ArrayList<GoogleCityDataHandler>();
		SQLiteDatabase db = null;
		DBHelper dbHelper = new DBHelper(context);
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			// A null column list selects every column in table order, which is what makes the
			// INDEX_ constants below valid.
			cursor = db.query(DBConstants.TABLE_NAME, null, DBConstants.KEY_COUNTRY + " is not null",
					null, null, null, DBConstants.KEY_ID + " " + Config.DB_ORDER);
			G.l("cursor.size=" + cursor.getCount());
			while (cursor.moveToNext()) {
				GoogleCityDataHandler city = new GoogleCityDataHandler();
				city.setCountry(cursor.getString(DBConstants.INDEX_COUNTRY));
				city.setLat(cursor.getString(DBConstants.INDEX_LAT));
				city.setLocality(cursor.getString(DBConstants.INDEX_LOCALITY));
				city.setLon(cursor.getString(DBConstants.INDEX_LON));
				city.setSubLocality(cursor.getString(DBConstants.INDEX_SUBLOCALITY));
				city.setId(cursor.getLong(DBConstants.INDEX_ID));
				lists.add(city);
			}
		} catch (Exception e) {
			e.printStackTrace();
			G.e("query");
			lists = null;
		} finally {
			close(cursor);
			close(db);
			if (db != null && db.isOpen()) {
				db.close();
			}
			dbHelper.close();
		}
		return lists;

	}

	/**
	 * Matches on the row id alone and ignores the other fields of city; returns true only when at
	 * least one row was removed. For example, id 7 gives the clause "_id=7".
	 */
	public static boolean delete(Context context, GoogleCityDataHandler city) {
		SQLiteDatabase db = null;
		DBHelper dbHelper = new DBHelper(context);
		int count= 0;
		try {
			db = dbHelper.getWritableDatabase();
			// The id is a long, so it is joined into the clause as a bare number with no quoting.
			String where = DBConstants.KEY_ID + "=" + city.getId();
			count = db.delete(DBConstants.TABLE_NAME, where, null);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(db);
			dbHelper.close();
		}
		 return count > 0;
	}

	private static void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	private static void close(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
