/*
 * Base class for the screen tests: it starts the test server once before a subclass's tests run.
 * It also offers static helpers that build activities, click and fill views by id, read text, and
 * take started intents in order.
 */
package mitaza.train;

import static mitaza.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mitaza.TestSupport;

/** Waits and look-ups shared by the train, login and menu tests. */
abstract class Screens {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/** The next activity any screen started, waiting for replies. */
	static Intent next(Class<?> cls) throws InterruptedException {
		// A one-element array lets the lambda store the intent it polled, because a local captured
		// by a lambda must be effectively final.
		Intent[] it = new Intent[1];
		// Each poll removes one intent from the shared queue, so waiting stops at the first
		// non-null one and consumes exactly that one.
		waitFor(() -> (it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// A null class skips the component check, for intents that name an action rather than a
		// screen.
		if (cls != null) {
			assertNotNull(it[0].getComponent());
			assertEquals(cls.getName(), it[0].getComponent().getClassName());
		}
		return it[0];
	}

	static <T extends Activity> T open(Class<T> c, Intent it) {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views can be found and clicked right away.
		return Robolectric.buildActivity(c, it).setup().get();
	}

	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}
}
