/*
 * Drives the More screen in Robolectric and follows where each menu row and bottom-bar button
 * leads. It does this by popping intents in start order from the application-wide queue through
 * the shared next helper. Screens that must act on what they receive (About, FeedBack, and Home
 * after exit) are then built from those captured intents, so their own setup runs. Every started
 * intent has to be taken before the next click. Otherwise a leftover entry would be matched
 * against the wrong expected activity.
 */
package mitaza.train;

import static mitaza.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.activity.About;
import mitaza.activity.Download;
import mitaza.activity.ExtensionToBobo;
import mitaza.activity.FeedBack;
import mitaza.activity.Flight;
import mitaza.activity.FlightNew;
import mitaza.activity.Home;
import mitaza.activity.LineSearch;
import mitaza.activity.MoreAct;
import mitaza.activity.MyCenterAct;
import mitaza.activity.R;
import mitaza.res.SResources;
import stubs.StubServer;

/** Job 7: the More menu and its screens, exit, the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends Screens {

	@Test
	public void moreMenuScreensExitAndBottomBar() throws Exception {
		MoreAct more = open(MoreAct.class);
		click(more, R.id.inc_more_mycenter);
		next(MyCenterAct.class);
		click(more, R.id.inc_more_download);
		next(Download.class);
		click(more, R.id.inc_more_tobobo);
		next(ExtensionToBobo.class);
		click(more, R.id.inc_more_share);
		// next(null) accepts any started intent without checking its component, so only the
		// message body is asserted.
		assertTrue(next(null).getStringExtra("sms_body").contains("http://m.app.example/trans/"));

		click(more, R.id.inc_more_about);
		About about = open(About.class, next(About.class));
		assertEquals(SResources.K_VERSION, text(about.getWindow().getDecorView(), R.id.txt_v));

		click(more, R.id.inc_more_feedback);
		FeedBack feedback = open(FeedBack.class, next(FeedBack.class));
		type(feedback, R.id.content, "车次太少");
		type(feedback, R.id.phonenum, "13800000000");
		// The submit button is looked up inside the included title view rather than from the
		// activity root.
		feedback.findViewById(R.id.inc_more_feedback).findViewById(R.id.btn_right).performClick();
		// Submitting waits for a server reply, so the test blocks until the screen finishes before
		// it checks the toast and the server's recorded feedback.
		waitFor(feedback::isFinishing);
		assertEquals("您的反馈意见已经提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(StubServer.feedbacks.contains("车次太少|13800000000"));

		// exit: Home again on top, told to quit
		click(more, R.id.inc_more_exit);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the exit dialog does not simply close More: it starts Home with a quit extra
		// and the clear-top flag.
		Intent quit = next(Home.class);
		assertTrue(quit.getBooleanExtra("quit", false));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, quit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Building Home from that very intent shows Home finishes itself as soon as quit is true.
		assertTrue(open(Home.class, quit).isFinishing());

		// the bottom bar under More: each other button goes back to Home first
		click(more, R.id.ib_homepage);
		next(Home.class);
		Class<?>[] targets = { Flight.class, FlightNew.class, LineSearch.class };
		int[] buttons = { R.id.ib_piao, R.id.ib_personalcenter, R.id.ib_journey };
		// buttons[i] and targets[i] must stay index-aligned: for i = 0, ib_piao has to yield
		// Flight and then Home.
		for (int i = 0; i < 3; i++) {
			click(more, buttons[i]);
			// the latest comes first
			next(targets[i]);
			next(Home.class);
		}
		click(more, R.id.ib_more);
		// Pressing More while already on More starts nothing, so the queue is empty straight after
		// the click.
		assertNull(shadowOf(more).peekNextStartedActivity());
		// on Home the bar opens More straight away
		click(open(Home.class), R.id.ib_more);
		next(MoreAct.class);
	}
}
