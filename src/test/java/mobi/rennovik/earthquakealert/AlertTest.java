/*
 * Robolectric tests of the alert flow, with the stub server supplying the feed. A saved city, the
 * notify switch and the magnitude, depth and distance positions decide which quakes open
 * AlertActivity. alerts() collects the opened alerts so each test can count them.
 * NotificationHelper is also called directly with hand-built quakes, so every filter can be traced
 * to a single case.
 */
package mobi.rennovik.earthquakealert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.earthquakealert.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
	@Rule
	public StubNetwork network = new StubNetwork();

	/** The AlertActivity intents started since the last call, oldest first. */
	static List<Intent> alerts() {
		List<Intent> alerts = new ArrayList<Intent>();
		Intent intent;
		// The loop drains Robolectric's queue of started activities, so a later call only sees
		// newer starts. Starts of any other activity are read and dropped.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && AlertActivity.class.getName().equals(intent.getComponent().getClassName())) {
				alerts.add(0, intent);
			}
		}
		return alerts;
	}

	static EarthquakeDataInfo quake(String region, String magnitude, String depth, String lat, String lon, long time) {
		EarthquakeDataInfo info = new EarthquakeDataInfo();
		info.setRegion(region);
		info.setMagnitude(magnitude);
		info.setDepth(depth);
		info.setLat(lat);
		info.setLon(lon);
		info.setDateTime(time);
		return info;
	}

	@Test
	public void newQuakesNearASavedCityPopAlertsThatSlideAwayOrOpenTheList() {
		SettingActivityTest.saveCity("Shibuya", "35.6618", "139.7041");
		MainActivityTest.start();
		List<Intent> alerts = alerts();
		// The stored last-notify time becomes that of the newest alerted quake, the same time the
		// Miyagi alert shows.
		assertEquals(2, alerts.size()); // M4 and above within 500 km: Fukushima and Miyagi
		assertEquals(1797591600000L, SettingActivity.getLastNofityTime(RuntimeEnvironment.getApplication()));

		AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, alerts.get(0)).setup().get();
		assertEquals("Miyagi-ken Oki", ((TextView) alert.findViewById(R.id.city)).getText().toString());
		assertEquals("4.6", ((TextView) alert.findViewById(R.id.magnitude)).getText().toString());
		assertEquals("Depth 60 km", ((TextView) alert.findViewById(R.id.depth)).getText().toString());
		assertEquals(Utils.format24Date(1797591600000L), ((TextView) alert.findViewById(R.id.time)).getText().toString());
		alert.findViewById(R.id.detail).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
		alert.findViewById(R.id.sure).performClick();
		// The sure button finishes the activity only after delayed work on the main looper, so the
		// clock is advanced two seconds first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(alert.isFinishing());

		// The stored last-notify time now excludes every quake in the feed.
		MainActivityTest.start(); // nothing newer: no second alert
		assertEquals(0, alerts().size());
	}

	@Test
	public void noAlertWhenNotificationsAreOff() {
		SettingActivityTest.saveCity("Shibuya", "35.6618", "139.7041");
		SettingActivity.setNofityStat(RuntimeEnvironment.getApplication(), false);
		MainActivityTest.start();
		assertEquals(0, alerts().size());
	}

	@Test
	public void onlyNewQuakesPassingTheMagnitudeDepthAndDistanceSettingsAlert() {
		Application app = RuntimeEnvironment.getApplication();
		SettingActivityTest.saveCity("Osaka", "34.6937", "135.5023");
		SettingActivity.setLastNofityTime(app, 1000);
		SettingActivity.setMagnitude(app, 5);
		SettingActivity.setDepth(app, 3); // 50 km
		SettingActivity.setDistance(app, 0); // 50 km
		// How each quake fares: "old" is not newer than time 1000. "small" at 4.9 is below
		// magnitude position 5, while 5.0 passes. "deep" at 51 km is over the 50 km limit, while
		// 50 passes. "far" is roughly 400 km from Osaka. Only "near" passes, and the stored time
		// becomes 1500 even though rejected quakes carry later times.
		NotificationHelper.notifyUser(app, Arrays.asList(
				quake("old", "6.0", "10", "34.7", "135.5", 1000),
				quake("small", "4.9", "10", "34.7", "135.5", 2000),
				quake("deep", "6.0", "51", "34.7", "135.5", 3000),
				quake("far", "6.0", "10", "35.7", "139.7", 4000),
				quake("near", "5.0", "50", "34.7", "135.5", 1500)));
		List<Intent> alerts = alerts();
		assertEquals(1, alerts.size());
		assertEquals("near", alerts.get(0).getStringExtra(NotificationHelper.EXTRA_REGION));
		assertEquals(1500, SettingActivity.getLastNofityTime(app));
	}
}
