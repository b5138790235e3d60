package mitaza.train;

import static mitaza.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mitaza.activity.Home;
import mitaza.activity.Logo;
import mitaza.activity.R;
import mitaza.engine.FileEngine;
import mitaza.engine.HttpEngine;
import mitaza.res.SResources;
import mitaza.xmlParsing.UserInfoXmlParser;

/** Job 1: start and login through Logo. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Screens {

	/** Off: Wi-Fi off and a proxy that does not resolve, so FetchManager's requests get nothing. */
	private static void offline(boolean off) {
		Context app = RuntimeEnvironment.getApplication();
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(!off);
		if (off) {
			System.setProperty("http.proxyHost", "proxy.nowhere.invalid");
		} else {
			System.clearProperty("http.proxyHost");
		}
	}

	@Test
	public void newUserRetriesThenExistingUserLogsInFromFile() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		String user = files + "/user.dat";
		try {
			// a new user and no server: the failure dialog, whose retry asks again
			offline(true);
			Robolectric.buildActivity(Logo.class).setup();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			AlertDialog fail = (AlertDialog) ShadowDialog.getLatestDialog();
			offline(false);
			fail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			next(Home.class);

			// the file keeps the user element alone, and reads back as the logged-in user
			String xml = FileEngine.read(user);
			assertTrue(xml, xml.startsWith("<user>") && xml.endsWith("</user>"));
			String name = SResources.CurUserName;
			assertEquals(name, new UserInfoXmlParser().getUserInfo(new ByteArrayInputStream(xml.getBytes("UTF-8"))).username);
			assertTrue(new File(files, "data/business.dat").length() > 0);
			assertTrue(new File(files, "data/ad.dat").length() > 0);

			// channel and ttid: the text between the brackets of the raw files
			assertEquals(bracket(R.raw.channel), SResources.K_CHANNEL);
			assertEquals(bracket(R.raw.ttid), SResources.TTID);

			// an existing user logs in from the file when the server gives nothing
			SResources.CurUserName = null;
			offline(true);
			Robolectric.buildActivity(Logo.class).setup();
			next(Home.class);
			assertEquals(name, SResources.CurUserName);

			// the server's reply coming after that login (it rewrites the file) opens no second Home
			Logo logo = Robolectric.buildActivity(Logo.class).setup().get();
			next(Home.class);
			offline(false);
			new File(user).delete();
			Field handler = Logo.class.getDeclaredField("handler");
			handler.setAccessible(true);
			HttpEngine.getHttpEngine().begineGet(SResources.HOST_NAME + SResources.LINK_KEuLoginFindUserUrl,
					100 /* Logo's FINDUSER */, (Handler) handler.get(logo), logo, false);
			waitFor(() -> new File(user).exists());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			offline(false);
		}
	}

	private static String bracket(int raw) {
		InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(raw);
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		assertTrue(s.indexOf('[') >= 0);
		return s.substring(s.indexOf('[') + 1, s.indexOf(']'));
	}
}
