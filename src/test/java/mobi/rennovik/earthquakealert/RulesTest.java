/*
 * Robolectric tests of rules several jobs share: gps2m's distances, the change to the stored
 * distance on the first open, and the spinner selection after the chosen city is removed. The stub
 * server supplies the feed each time MainActivity starts.
 */
package mobi.rennovik.earthquakealert;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.earthquakealert.database.DBUtils;
import mobi.rennovik.earthquakealert.utils.Utils;

/** The rules the jobs rest on: distances, the first-open shift and the selection after a removal. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Rule
	public StubNetwork network = new StubNetwork();

	@Test
	public void gps2mGivesMetresBetweenTwoPoints() {
		// Expected values: about 396 km between the two cities within 3 km, zero for identical
		// points, and 111195 m for one degree of latitude.
		assertEquals(396000, Utils.gps2m(35.6895, 139.6917, 34.6937, 135.5023), 3000); // Tokyo-Osaka
		assertEquals(0, Utils.gps2m("38.3", "142.4", "38.3", "142.4"), 1);
		assertEquals(111195, Utils.gps2m(0, 0, 1, 0), 100);
	}

	@Test
	public void theFirstOpenShiftsTheStoredDistanceDownOnce() {
		Application app = RuntimeEnvironment.getApplication();
		// Position 0, stored before the first open, reads back as 6 afterwards; position 2, set
		// after that, is left as it is on the next open.
		SettingActivity.setDistance(app, 0);
		MainActivityTest.start();
		assertEquals(6, SettingActivity.getDistance(app));
		SettingActivity.setDistance(app, 2);
		MainActivityTest.start();
		assertEquals(2, SettingActivity.getDistance(app));
	}

	@Test
	public void removingTheChosenCityGoesBackToTheRegionEntry() {
		// Entry 1 is selected and the first saved city is deleted; the broadcast then tells the
		// screen its id. The spinner drops to two entries, the selection returns to entry 0 and
		// all four quakes are shown.
		SettingActivityTest.saveCity("Sendai", "38.2682", "140.8694");
		SettingActivityTest.saveCity("Osaka", "34.6937", "135.5023");
		MainActivity main = MainActivityTest.start();
		main.getSupportActionBar().setSelectedNavigationItem(1);
		DBUtils.delete(main, DBUtils.query(main).get(0));
		main.sendBroadcast(new Intent(Constants.ACTION_REMOVE_CITY).putExtra(Constants.EXTRA_REMOVE_CITY_ID, 0));
		StubNetwork.waitFor(() -> main.getSupportActionBar().getNavigationItemCount() == 2);
		assertEquals(0, main.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(4, main.earthquakeAdapter.getCount());
	}
}
