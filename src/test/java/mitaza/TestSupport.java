package mitaza;

import stubs.StubServer;

/**
 * Shared test set-up: the stand-in server (stubs/server) for every host the app calls.
 */
public class TestSupport {

	/** Starts the stub server once per JVM; later calls do nothing. */
	public static void startServer() {
		StubServer.start();
	}
}
