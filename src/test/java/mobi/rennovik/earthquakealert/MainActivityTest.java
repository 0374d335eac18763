/*
 * Robolectric tests of the main screen against the stub server. The static helpers are shared with
 * the other test classes. start opens the activity and waits until its download ends. list makes
 * the list build its rows. search runs a city search and waits for a result. The tests cover the
 * feed list and its cache, refresh and retry, the city search and its server fallback, choosing
 * and filtering by city, and the menu items that start other apps.
 */
package mobi.rennovik.earthquakealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mobi.rennovik.earthquakealert.database.DBUtils;
import mobi.rennovik.earthquakealert.utils.Preferences;
import mobi.rennovik.earthquakealert.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public StubNetwork network = new StubNetwork();

	static MainActivity start() {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The progress dialog closing marks the end of the download, so callers can read the list
		// straight away.
		StubNetwork.waitFor(() -> !activity.mProgressDialog.isShowing());
		return activity;
	}

	static ListView list(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// populateItems makes the ListView create and lay out its rows, so that getChildAt returns
		// rows.
		shadowOf(list).populateItems();
		return list;
	}

	static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// A hidden view gives null, so assertions can tell a hidden line from an empty one.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	static void search(final MainActivity activity, String name) {
		// Menu item 7 is the search action. Clearing the adapter first makes the wait below detect
		// only the answer to this query; a shown toast also ends the wait, for the failure path.
		activity.mMenu.findItem(7).expandActionView();
		activity.searchListview.setAdapter(null);
		activity.searchView.setQuery(name, true);
		StubNetwork.waitFor(() -> activity.searchListview.getAdapter() != null || ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void startDownloadsCachesAndListsTheFeed() throws Exception {
		MainActivity activity = start();
		ListView list = list(activity);
		assertEquals(4, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("4.6", text(row, R.id.magnitude));
		assertEquals("60km", text(row, R.id.depth));
		assertEquals("Miyagi-ken Oki", text(row, R.id.region));
		assertEquals(Utils.formatCanlendar(1797591600000L), text(row, R.id.time));
		assertEquals(1, activity.getSupportActionBar().getNavigationItemCount());
		assertTrue(Preferences.getUpdateTimeById(activity) > 0);
		assertTrue(activity.getFileStreamPath("jma_earthquake.json").length() > 0);
		assertEquals(EarthquakeService.class.getName(),
				shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void tappingALongRegionFlipsItsArrowAndSecondLine() {
		ListView list = list(start());
		View longRow = list.getChildAt(0);
		View arrow = longRow.findViewById(R.id.triangle_img);
		assertEquals(R.drawable.ic_expansion, shadowOf(arrow.getBackground()).getCreatedFromResId());
		assertEquals(null, text(longRow, R.id.cities_more_tv));
		longRow.performClick();
		assertEquals(R.drawable.ic_up, shadowOf(arrow.getBackground()).getCreatedFromResId());
		assertEquals("Miyagi-ken Oki", text(longRow, R.id.cities_more_tv));
		longRow.performClick();
		assertEquals(null, text(longRow, R.id.cities_more_tv));

		View shortRow = list.getChildAt(1);
		assertEquals("Tokyo-wan", text(shortRow, R.id.region));
		shortRow.performClick();
		assertEquals(View.GONE, shortRow.findViewById(R.id.triangle_img).getVisibility());
		assertEquals(null, text(shortRow, R.id.cities_more_tv));
	}

	@Test
	public void refreshDownloadsAgain() {
		final MainActivity activity = start();
		// The server is stopped before menu item 2 (refresh). The dialog must show at once, and
		// once it closes the list comes from the cached file.
		network.server.stop(0);
		activity.onOptionsItemSelected(activity.mMenu.findItem(2));
		assertTrue(activity.mProgressDialog.isShowing());
		StubNetwork.waitFor(() -> !activity.mProgressDialog.isShowing());
		// the server is gone: the cached feed is shown
		assertEquals(4, list(activity).getCount());
	}

	@Test
	public void aDownloadChangesTheShownListOnlyOnTheUiThread() throws Exception {
		SettingActivityTest.saveCity("Osaka", "34.6937", "135.5023");
		final MainActivity activity = start();
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		ListView list = list(activity);
		Preferences.setUpdateTimeById(activity, 0);
		activity.onOptionsItemSelected(activity.mMenu.findItem(2));
		for (int i = 0; i < 1500 && Preferences.getUpdateTimeById(activity) == 0; i++) {
			Thread.sleep(10); // the worker has parsed the feed; the UI thread has not run yet
		}
		assertEquals(1, list.getAdapter().getCount());
		StubNetwork.waitFor(() -> !activity.mProgressDialog.isShowing());
		assertEquals(1, list(activity).getCount());
	}

	@Test
	public void withNoFeedAndNoCacheTheRetryPanelLoadsAgain() throws Throwable {
		// With the server down and nothing cached, the retry panel and the failure toast appear.
		// network.before() brings the stub server back before the retry tap.
		network.server.stop(0);
		final MainActivity activity = start();
		assertEquals(View.VISIBLE, activity.needUpdateLayout.getVisibility());
		assertEquals(activity.getString(R.string.toast_data_failure), ShadowToast.getTextOfLatestToast());

		network.before();
		activity.retry_update_layout.performClick();
		StubNetwork.waitFor(() -> !activity.mProgressDialog.isShowing());
		assertEquals(View.VISIBLE, activity.mainListViewLayout.getVisibility());
		assertEquals(View.GONE, activity.needUpdateLayout.getVisibility());
		assertEquals(4, list(activity).getCount());
	}

	@Test
	public void citySearchListsThePlacesTheGeocoderFinds() {
		MainActivity activity = start();
		search(activity, "Springfield");
		ListView results = activity.searchListview;
		shadowOf(results).populateItems();
		assertEquals(View.VISIBLE, activity.searchListviewLayout.getVisibility());
		assertEquals(2, results.getCount());
		assertEquals("Springfield", text(results.getChildAt(0), R.id.text1));
		assertEquals("Massachusetts,United States", text(results.getChildAt(1), R.id.text2));

		search(activity, "Atlantis");
		assertEquals(0, activity.searchListview.getCount());
	}

	@Test
	public void searchFallsBackToTheAppServerAndFailsOnAnAnswerThatIsNotXml() {
		// With the geocoder path removed, the search falls back to the app server's
		// geo_translation page. The page is then replaced by a 200 answer with the five bytes
		// "Error", which is not XML, so the failure toast shows.
		network.server.removeContext("/maps/api/geocode/xml");
		MainActivity activity = start();
		search(activity, "Osaka");
		assertEquals(1, activity.searchListview.getCount());

		network.server.removeContext("/geo_translation.php");
		network.server.createContext("/geo_translation.php", exchange -> {
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("Error".getBytes());
			exchange.close();
		});
		search(activity, "Osaka");
		assertEquals(activity.getString(R.string.toast_data_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void choosingAResultSavesTheCityAndKeepsQuakesWithin100Km() {
		MainActivity activity = start();
		search(activity, "Tokyo");
		shadowOf(activity.searchListview).performItemClick(0);
		assertEquals("Shibuya", DBUtils.query(activity).get(0).getSubLocality());
		assertEquals(2, activity.getSupportActionBar().getNavigationItemCount());
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
		ListView list = list(activity);
		assertEquals(1, list.getCount());
		assertEquals("Tokyo-wan", text(list.getChildAt(0), R.id.region));

		search(activity, "Illinois");
		shadowOf(activity.searchListview).performItemClick(0);
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(View.VISIBLE, activity.nodata_txt.getVisibility());
		assertEquals(activity.getString(R.string.no_earthquake), activity.nodata_txt.getText().toString());
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		assertEquals(View.GONE, activity.nodata_txt.getVisibility());
		assertEquals(1, list(activity).getCount());
		activity.getSupportActionBar().setSelectedNavigationItem(2);

		search(activity, "Tokyo");
		activity.mMenu.findItem(7).collapseActionView();
		assertEquals(View.GONE, activity.searchListviewLayout.getVisibility());
		assertEquals(View.VISIBLE, activity.nodata_txt.getVisibility());
	}

	@Test
	public void theSpinnerFiltersByTheChosenCityAndKeepsTheChoice() {
		SettingActivityTest.saveCity("Osaka", "34.6937", "135.5023");
		MainActivity activity = start();
		assertEquals(4, list(activity).getCount());
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		assertEquals(1, list(activity).getCount());

		activity = start();
		assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("Osaka-fu Hokubu", text(list(activity).getChildAt(0), R.id.region));
		activity.getSupportActionBar().setSelectedNavigationItem(0);
		assertEquals(4, list(activity).getCount());
	}

	@Test
	public void feedbackStartsAnEmailToSupport() {
		MainActivity activity = start();
		activity.onOptionsItemSelected(activity.mMenu.findItem(8));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@northwind.example", mail.getDataString());
		assertEquals("Feedback Earthquake Alert", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: 1.0"));
	}

	@Test
	public void theWeatherItemOpensTheWeatherAppsStorePage() {
		MainActivity activity = start();
		activity.onOptionsItemSelected(activity.mMenu.findItem(9));
		assertEquals("market://details?id=mobi.rennovik.ezweather",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
