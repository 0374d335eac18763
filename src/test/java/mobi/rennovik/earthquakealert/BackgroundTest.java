/*
 * Robolectric tests of the background path. EarthquakeService reacts to the minute time-tick
 * broadcast and downloads only when the stored update time is more than half an hour old; the
 * resulting alerts are counted. A boot-completed broadcast must start the service. The stub server
 * answers the downloads.
 */
package mobi.rennovik.earthquakealert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.rennovik.earthquakealert.utils.Preferences;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	@Rule
	public StubNetwork network = new StubNetwork();

	@Test
	public void theServiceUpdatesOnATimeTickHalfAnHourAfterTheLastUpdate() {
		final Application app = RuntimeEnvironment.getApplication();
		SettingActivityTest.saveCity("Shibuya", "35.6618", "139.7041");
		// The service is started twice so the test can later confirm that a second start does not
		// trigger a second download per tick.
		Robolectric.buildService(EarthquakeService.class).create().startCommand(0, 1).startCommand(0, 2);
		// 29 minutes old is under the threshold, so the tick must leave the update time as it is;
		// 31 minutes old, used below, is over it.
		long recent = System.currentTimeMillis() - 29 * Constants.ONE_MINUTE;
		Preferences.setUpdateTimeById(app, recent);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(recent, Preferences.getUpdateTimeById(app));

		final long old = System.currentTimeMillis() - 31 * Constants.ONE_MINUTE;
		Preferences.setUpdateTimeById(app, old);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		StubNetwork.waitFor(() -> Preferences.getUpdateTimeById(app) != old);
		final List<Intent> alerts = new ArrayList<Intent>();
		// addAll returns false when no new alert arrived, which ends the check early for that
		// poll; the wait finishes once two alerts have been gathered.
		StubNetwork.waitFor(() -> alerts.addAll(AlertTest.alerts()) && alerts.size() >= 2);
		try {
			Thread.sleep(1000); // time for a second download, had the service registered twice
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// After the pause, any alert from an extra download would arrive here and raise the count
		// above 2.
		shadowOf(Looper.getMainLooper()).idle();
		alerts.addAll(AlertTest.alerts());
		assertEquals(2, alerts.size());
	}

	@Test
	public void bootStartsTheService() {
		Application app = RuntimeEnvironment.getApplication();
		// The boot broadcast goes through the app's receiver, which has to start the service.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EarthquakeService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
