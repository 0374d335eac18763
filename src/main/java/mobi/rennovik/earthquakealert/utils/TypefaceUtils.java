/*
 * Applies font files from the app's assets folder to TextViews. An instance keeps the context's
 * AssetManager and returns itself from each setTypeface, so calls can be chained. The Activity
 * overloads look up views by id and pass them to the TextView overload, while the static version
 * needs no instance. The TF_ constants are asset file names to pass as the typeface argument.
 */
package mobi.rennovik.earthquakealert.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtils {

	public static final String TF_AOVEL_SANS = "AovelSans.otf";
	public static final String TF_ROBOTO_REGULAR = "Roboto-Regular.ttf";
	public static final String TF_ROBOTO_LIGHT = "roboto_light.ttf";
	public static final String TF_JP_LIGHT = "notosansjplight.ttf";
	public static final String TF_JP_REGULAR = "notosansjpregular.ttf";
	public static final String TF_JP_MEDIUM = "notosansjpmedium.ttf";

	private AssetManager mgr = null;

	public TypefaceUtils(Context context) {
		mgr = context.getAssets();
	}

	public TypefaceUtils setTypeface(TextView v, String typeface) {
		// The font is loaded from the asset again on every call; nothing is cached between calls.
		Typeface tf = Typeface.createFromAsset(mgr, typeface);
		v.setTypeface(tf);
		return this;// 支持链式编程
	}

	public TypefaceUtils setTypeface(Activity activity, int textViewId, String typeface) {
		// findViewById returns null for an id that is not in the activity's layout, and
		// setTypeface then throws NullPointerException.
		TextView v = (TextView) activity.findViewById(textViewId);
		setTypeface(v, typeface);
		return this;
	}

	public TypefaceUtils setTypeface(Activity activity, int[] textViewIds, String typeface) {
		// The same typeface name is applied to each id in order; an empty array changes nothing.
		for (int i : textViewIds) {
			TextView v = (TextView) activity.findViewById(i);
			setTypeface(v, typeface);
		}
		return this;
	}

	public static void setTypeface(Context ctx, TextView v, String path) {
		Typeface tf = Typeface.createFromAsset(ctx.getAssets(), path);
		v.setTypeface(tf);

	}

}
