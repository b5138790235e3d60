package mitaza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Shared test set-up: the stand-in server (stubs/server) for every host the app calls.
 */
public class TestSupport {

	/** Starts the stub server once per JVM; later calls do nothing. */
	public static void startServer() {
		StubServer.start();
	}

	/** Idles the main looper until the condition holds, for at most about ten seconds; asks it once a round. */
	public static void waitFor(BooleanSupplier c) throws InterruptedException {
		boolean ok = c.getAsBoolean();
		for (int i = 0; i < 500 && !ok; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			ok = c.getAsBoolean();
		}
		assertTrue(ok);
	}
}
