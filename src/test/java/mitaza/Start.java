/*
 * Runs the app's start-up under Robolectric as a smoke run rather than a check. It starts
 * TestSupport's server, builds Logo, waits until Logo starts another activity, builds Home from
 * that Intent and lets Home's work run. It then prints Home's title and the text of every visible
 * TextView. The run fails only if Logo starts nothing in time.
 */
package mitaza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mitaza.activity.Home;
import mitaza.activity.Logo;

/** The start: runs the app under Robolectric from Logo to Home and prints what Home shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Activity logo = Robolectric.buildActivity(Logo.class).setup().get();
		Intent next = null;
		// Up to 1000 rounds of 20 ms, about 20 s, idling the main looper each round; under
		// Robolectric, callbacks posted to the main looper run only when it is idled.
		for (int i = 0; i < 1000 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(logo).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("Logo did not open Home");
		}
		// The Intent Logo sent is reused, so Home receives its extras; the target class itself is
		// not checked.
		Activity home = Robolectric.buildActivity(Home.class, next).setup().get();
		// A fixed 100 rounds, about 2 s, because there is no condition to wait for.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Home: " + home.getTitle());
		print(home.getWindow().getDecorView());
	}

	/**
	 * A view that isn't VISIBLE is skipped together with all its children, so hidden panels print
	 * nothing.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
