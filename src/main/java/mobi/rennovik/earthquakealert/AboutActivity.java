/*
 * Shows the about screen with an up arrow in the action bar that closes it, and sets the regular
 * Roboto typeface on five of its text views.
 */
package mobi.rennovik.earthquakealert;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import mobi.rennovik.earthquakealert.utils.TypefaceUtils;

public class AboutActivity extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is set up before setContentView, and the typeface is applied after it,
		// because the ids handed to TypefaceUtils point into that layout.
		initActionBar();
		setContentView(R.layout.activity_about);
		initTypeface(AboutActivity.this);
	}

	private void initTypeface(AboutActivity aboutActivity) {
		new TypefaceUtils(aboutActivity).setTypeface(
				aboutActivity,
				new int[] { R.id.version, R.id.app_name, R.id.app_version,
						R.id.app_copyright, R.id.weather_name },
				TypefaceUtils.TF_ROBOTO_REGULAR);
	}

	private void initActionBar() {
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setDisplayShowHomeEnabled(false);
		bar.setTitle(R.string.about);
		setTheme(R.style.PluginTheme);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Returning true marks the home press as handled.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
