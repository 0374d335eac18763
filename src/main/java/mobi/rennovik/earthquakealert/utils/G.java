/*
 * Logging, toast and timing helpers used across the app. Every logging overload goes through
 * logMessage and every toast overload through showToast, and both have empty bodies, so these
 * calls only evaluate their arguments. The timing methods share one static mTime: setTime records
 * a start point, getTime and logTime measure milliseconds from it, and plusTime moves it.
 */
package mobi.rennovik.earthquakealert.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.List;

import mobi.rennovik.earthquakealert.EarthquakeDataInfo;

public class G {

	/**
	 * Read only by isDebug, which therefore always returns false.
	 */
	private static final boolean DBG = false;
	private static final String TAG_PREFIX = "BW:";
	private static final String TAG_L = TAG_PREFIX + "L";
	private static final String TAG_G = TAG_PREFIX + "G";
	private static final String TAG_GUARD = TAG_PREFIX + "Guard";
	private static final String TAG_CLASS = TAG_PREFIX + "Current Class";

	private static final String TAG_EXCEPTION = TAG_PREFIX + "Exception(catched)";

	public static void l(String msg, List<EarthquakeDataInfo> lists) {
	}

	public static void l(int num) {
		logMessage(TAG_G, "num=" + num);
	}

	public static void l(long num) {
		logMessage(TAG_G, "num=" + num);
	}

	public static void l() {
	}

	public static void l(String string) {
		logMessage(TAG_L, string);
	}

	public static void g(String string) {
		logMessage(TAG_GUARD, string);
	}

	/**
	 * A null object throws NullPointerException here, before logMessage is reached.
	 */
	public static void c(Object object) {
		Class<? extends Object> c = object.getClass();
		logMessage(TAG_CLASS, "" + c.getName());
	}

	public static void e(String string) {
		logMessage(TAG_EXCEPTION, string);
	}

	public static void e(String guard, String str) {
		logMessage(guard, str);
	}

	public static void r() {
	}

	private static void logMessage(String title, String msg) {
	}

	/**
	 * Index 0 is this method's own frame and 1 is its caller; an index deeper than the stack
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static String getMethodName(int _index) {
		return new Throwable().getStackTrace()[_index].getMethodName();
	}

	public static void showLongToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * The resource lookup still runs even though showToast does nothing, so an invalid id still
	 * throws.
	 */
	public static void showLongToast(Context context, int strResId) {
		showToast(context, context.getString(strResId), Toast.LENGTH_LONG);
	}

	public static void showShortToast(Context context, String text) {
		showToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showShortToast(Context context, int strResId) {
		showToast(context, context.getString(strResId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text, int duration) {
	}

	// For Test Time

	static private long mTime = 0;

	static public long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Moves the start point later, so getTime returns less: a start of 1000 plus 200 becomes 1200,
	 * and at time 1500 getTime returns 300.
	 */
	static public void plusTime(long time) {
		mTime += time;

	}

	static public void setTime() {
		mTime = System.currentTimeMillis();
		l("Start time=" + mTime);
	}

	/**
	 * Before any setTime call, mTime is 0, so this returns the full epoch time in milliseconds.
	 */
	static public long getTime() {
		long _last_time = System.currentTimeMillis();
		return _last_time - mTime;
	}

	static public void logTime() {
		long _last_time = System.currentTimeMillis();
		// Integer division gives whole seconds, so 2500 ms logs 2.
		l("interval=" + (_last_time - mTime) / 1000);
		l("Run time=" + G.getTime());
	}

	/**
	 * An inner, non-static class, so creating a Timer needs an instance of G.
	 */
	class Timer {
		private long time = 0;

		public Timer() {

		}

		public Timer(long time) {
			this.time = time;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public void start() {
			time = System.currentTimeMillis();
		}

		/**
		 * Without a start() call, time stays 0 and this logs the full epoch time.
		 */
		public void log() {
			G.l("time=" + (System.currentTimeMillis() - time));
		}

	}

	public static boolean isDebug() {
		return DBG;
	}
}
