package mobi.rennovik.earthquakealert;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stubs.StubServer;

/**
 * Starts stubs/StubServer on a free loopback port for a test and points Java's HTTP proxy at it, so
 * the app's fixed hosts are answered from the stub's data files.
 */
public class StubNetwork extends ExternalResource {
	private final String quakesFile;
	HttpServer server;

	public StubNetwork() {
		this("stubs/quakes.json");
	}

	public StubNetwork(String quakesFile) {
		this.quakesFile = quakesFile;
	}

	@Override
	protected void before() throws Throwable {
		MainActivity.earthquakeData = Constants.NOTSET; // as in a new process
		server = StubServer.start(0, quakesFile, "stubs/places.json");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	/** Runs the main looper until the app's worker threads have posted what makes done true. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}
}
