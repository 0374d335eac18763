package mobi.rennovik.earthquakealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mobi.rennovik.earthquakealert.customview.SwitchNew;
import mobi.rennovik.earthquakealert.database.DBUtils;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public StubNetwork network = new StubNetwork();

	static SettingActivity open(Intent intent) {
		final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		StubNetwork.waitFor(() -> ReflectionHelpers.getField(activity, "list") != null);
		return activity;
	}

	static void saveCity(String name, String lat, String lon) {
		GoogleCityDataHandler city = new GoogleCityDataHandler();
		city.setSubLocality(name);
		city.setCountry("Japan");
		city.setLat(lat);
		city.setLon(lon);
		DBUtils.insert(RuntimeEnvironment.getApplication(), city);
	}

	@Test
	public void theSwitchTurnsAlertsOffAndOn() {
		SettingActivity activity = open(null);
		SwitchNew switcher = (SwitchNew) activity.findViewById(R.id.notification_switcher);
		assertTrue(switcher.isChecked());
		switcher.performClick();
		assertFalse(SettingActivity.getNofityStat(activity));
		switcher.performClick();
		assertTrue(SettingActivity.getNofityStat(activity));
		assertTrue(System.currentTimeMillis() - SettingActivity.getLastNofityTime(activity) < 60000);
	}

	@Test
	public void filterRowsStoreThePickedPosition() {
		SettingActivity activity = open(null);
		int[] rows = { R.id.magtitude_layout, R.id.depth_layout, R.id.distance_layout };
		int[] checked = { 4, 0, 6 };
		for (int i = 0; i < rows.length; i++) {
			activity.findViewById(rows[i]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			ListView choices = dialog.getListView();
			assertEquals(checked[i], choices.getCheckedItemPosition());
			shadowOf(choices).performItemClick(2);
			assertFalse(dialog.isShowing());
		}
		assertEquals(2, SettingActivity.getMagnitude(activity));
		assertEquals(2, SettingActivity.getDepth(activity));
		assertEquals(2, SettingActivity.getDistance(activity));
	}

	@Test
	public void aNewDataSourceRelabelsTheMainScreenAndLoadsTheOtherFeed() {
		final MainActivity main = MainActivityTest.start();
		main.onOptionsItemSelected(main.mMenu.findItem(3));
		SettingActivity activity = open(shadowOf(main).getNextStartedActivity());
		activity.findViewById(R.id.datasource_layout).performClick();
		ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(2, choices.getCount());
		shadowOf(choices).performItemClick(1);
		StubNetwork.waitFor(() -> main.earthquakeAdapter.getCount() == 2 && !main.mProgressDialog.isShowing());
		assertEquals(1, SettingActivity.getDataSource(activity));
		assertEquals("Global", ((java.util.Map<?, ?>) main.spinnerAdapter.getItem(0)).get("item_name"));
		assertEquals("Central Chile", ((EarthquakeDataInfo) main.earthquakeAdapter.getItem(0)).getRegion());
		assertTrue(main.getFileStreamPath("usgs_earthquake.json").exists());
	}

	@Test
	public void theLocationRowListsTheSavedCities() {
		SettingActivity activity = open(null);
		activity.findViewById(R.id.location_layout).performClick();
		assertEquals(activity.getString(R.string.no_city_added), ShadowToast.getTextOfLatestToast());

		saveCity("Sendai", "38.2682", "140.8694");
		saveCity("Osaka", "34.6937", "135.5023");
		activity = open(null);
		activity.findViewById(R.id.location_layout).performClick();
		ListView menu = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(2, menu.getCount());
		assertEquals("Osaka", menu.getAdapter().getItem(1).toString());
	}

	@Test
	public void cityRowsTappedBeforeTheCitiesAreReadOpenNothing() {
		SettingActivity activity = open(null);
		ReflectionHelpers.setField(activity, "list", null); // as while loadList's query still runs
		activity.findViewById(R.id.location_layout).performClick();
		activity.findViewById(R.id.remove_city_layout).performClick();
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void removingCheckedCitiesDeletesThemAndMovesTheMainSelection() {
		saveCity("Sendai", "38.2682", "140.8694");
		saveCity("Osaka", "34.6937", "135.5023");
		MainActivity main = MainActivityTest.start();
		main.getSupportActionBar().setSelectedNavigationItem(2);
		SettingActivity activity = open(null);
		activity.findViewById(R.id.remove_city_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btn_ok).performClick();
		assertEquals(activity.getString(R.string.toast_no_item_selected), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		ListView cities = (ListView) dialog.findViewById(R.id.listview);
		shadowOf(cities).populateItems();
		assertEquals("Sendai", ((TextView) cities.getChildAt(0).findViewById(R.id.city)).getText().toString());
		cities.getChildAt(0).findViewById(R.id.select_layout).performClick();
		dialog.findViewById(R.id.btn_ok).performClick();
		StubNetwork.waitFor(() -> main.getSupportActionBar().getNavigationItemCount() == 2);
		assertFalse(dialog.isShowing());
		assertEquals(1, DBUtils.query(activity).size());
		assertEquals("Osaka", DBUtils.query(activity).get(0).getSubLocality());
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void theAboutRowShowsTheNameAndVersion() {
		SettingActivity activity = open(null);
		activity.findViewById(R.id.about_layout).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().get();
		assertEquals("Earthquake Alert", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
		assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
	}

	@Test
	public void theWeatherRowOpensTheWeatherApp() {
		SettingActivity activity = open(null);
		activity.findViewById(R.id.ezweather_layout).performClick();
		assertEquals("market://details?id=mobi.rennovik.ezweather",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}
}
