package mobi.rennovik.earthquakealert;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): the stub server comes up, MainActivity opens as the launcher would
 * open it, its download finishes and the rows of its list are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Rule
	public StubNetwork network = new StubNetwork();

	@Test
	public void start() {
		MainActivity activity = MainActivityTest.start();
		ListView list = MainActivityTest.list(activity);
		System.out.println("\n" + activity.getString(R.string.app_name) + ": "
				+ activity.getSupportActionBar().getNavigationItemCount() + " spinner entries, "
				+ list.getCount() + " earthquakes");
		for (int i = 0; i < list.getChildCount(); i++) {
			System.out.println(rowText(list.getChildAt(i)).trim());
		}
	}

	static String rowText(View view) {
		if (view instanceof TextView) {
			return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + "  " : "";
		}
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += rowText(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}
}
