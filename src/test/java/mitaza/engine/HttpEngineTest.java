/*
 * Checks HttpEngine's asynchronous GET and FetchManager against the local test server. The get
 * helper starts a request with a Handler on the main looper and polls until that handler has
 * copied the reply. Each reply has what 4, a done or wrongurl flag in its data, and the url and
 * body bytes in obj. A cache file lives under the cache dir's http folder, named by the url's hash
 * in hex.
 */
package mitaza.engine;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mitaza.TestSupport;
import mitaza.res.SResources;

@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * Written by the handler on the main looper and read by waitFor; reset before each request so
	 * an earlier reply cannot end the wait.
	 */
	private Message reply;

	private Message get(String url, Context context, boolean progress, long cache) throws Exception {
		reply = null;
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Copied because the message is recycled after handleMessage returns.
				reply = Message.obtain(msg);
			}
		};
		// The last argument is the cache lifetime; with 0 no cached reply is served, as the second
		// test shows.
		HttpEngine.getHttpEngine().begineGet(url, 4, h, context, progress, cache);
		TestSupport.waitFor(() -> reply != null);
		assertEquals(4, reply.what);
		return reply;
	}

	@Test
	public void doneWithBodyWrongurlWithout() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		String url = SResources.HOST_NAME + SResources.LINK_WEATHER;
		// This request has no handler and only shows the progress dialog; the request made next on
		// the same activity finishes and leaves it closed.
		HttpEngine.getHttpEngine().begineGet(url, 4, null, act, true);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Message m = get(url, act, true, 0);
		assertFalse(progress.isShowing());
		assertTrue(m.getData().getBoolean("done"));
		Object[] obj = (Object[]) m.obj;
		assertEquals(url, obj[0]);
		assertTrue(new String((byte[]) obj[1], "UTF-8").contains("<weathers>"));

		// A missing page sets wrongurl and leaves done false.
		m = get(SResources.HOST_NAME + "/no/such/page.html", act, false, 0);
		assertTrue(m.getData().getBoolean("wrongurl"));
		assertFalse(m.getData().getBoolean("done"));
	}

	@Test
	public void cachedReplyServedWithinLifetime() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		String url = "http://txk.invalid.example/cache";
		// Places the file where the engine looks for it. The host never resolves, so the "cached"
		// reply can only come from this file.
		String path = ctx.getCacheDir() + "/http/" + Integer.toHexString(url.hashCode());
		FileEngine.writebytes(path, "cached".getBytes());
		assertEquals("cached", new String((byte[]) ((Object[]) get(url, ctx, false, 60).obj)[1]));
		// With lifetime 0 the file is ignored, and the failing network request gives wrongurl.
		assertTrue(get(url, ctx, false, 0).getData().getBoolean("wrongurl"));
	}

	@Test
	public void fetchUnzipsAndKeepsHeaders() throws Exception {
		// Cleared so the checks below show these statics were filled from the reply.
		SResources.LOCATIONCITY = "";
		HttpEngine.X_SID = "";
		Context ctx = RuntimeEnvironment.getApplication();
		String url = SResources.HOST_NAME + SResources.LINK_WEATHER;
		// Returns the body already unzipped, so it starts with the XML declaration.
		byte[] body = FetchManager.getFromNet(ctx, url);
		assertTrue(new String(body, "UTF-8").startsWith("<?xml"));
		assertTrue(SResources.LOCATIONCITY.length() > 0);
		assertTrue(SResources.LOCATIONCITYLAT != 0);
		String sid = HttpEngine.X_SID;
		assertTrue(sid.length() > 0);
		// the sid goes back with the next request, so the server keeps the session
		FetchManager.getFromNet(ctx, url);
		assertEquals(sid, HttpEngine.X_SID);
	}
}
