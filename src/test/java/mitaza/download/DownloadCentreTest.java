/*
 * Exercises DownloadService and the download centre screen under Robolectric against the local
 * test server. The service keeps static lists where group 0 holds unfinished downloads and group 1
 * finished ones; they are also stored in the downloading table, which one test seeds before
 * building the service. Tests deliver the intents that screens or the app start, either through
 * feed or through direct onStartCommand calls. Downloads run off the main thread, so results are
 * polled with waitFor, and list rows are found by the group and child tags on each visible row.
 * The static helpers are shared with DirectoryTest.
 */
package mitaza.download;

import static mitaza.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import mitaza.TestSupport;
import mitaza.activity.Download;
import mitaza.activity.R;
import mitaza.db.DBOpenHelper;
import mitaza.entity.DownloadedClient;
import mitaza.service.DownloadService;
import mitaza.tools.UiUtils;

@RunWith(RobolectricTestRunner.class)
public class DownloadCentreTest {
	/**
	 * The test server answers this url with an apk of at least 50 KB, and the service uses the url
	 * to spot repeated requests.
	 */
	static final String APK = "https://www.shop.example/agc/package/rail_android_1_0.apk";
	/**
	 * The .invalid host never resolves, so a download from it fails and ends in status 3.
	 */
	static final String BAD = "http://nohost.invalid/agc/package/bad.apk";

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	/**
	 * Reads the service's static list directly, so the result reflects changes made from its
	 * download thread.
	 */
	static List<DownloadedClient> group(int g) {
		return DownloadService.downloadList.get(g).client;
	}

	/** Hands the next intent some screen started for DownloadService to the service. */
	static Intent feed(ServiceController<DownloadService> service) {
		// Takes the oldest started-service intent not yet read, so each call must match exactly
		// one earlier start.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service.withIntent(i).startCommand(0, 1);
		// Idling runs what the service posted (toasts, broadcasts, dialogs) before the caller
		// checks it.
		shadowOf(Looper.getMainLooper()).idle();
		return i;
	}

	/** The row the download list shows for that group and child. */
	static View find(Activity a, int group, int child) {
		// Only rows currently laid out are children of the list, so a row not yet bound gives
		// null.
		ExpandableListView list = a.findViewById(R.id.expandList);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// Comparing through Integer.valueOf(...).equals copes with a missing tag, which is
			// null.
			if (Integer.valueOf(group).equals(v.getTag(R.id.tag_download_group)) && Integer.valueOf(child).equals(v.getTag(R.id.tag_download_child))) {
				return v;
			}
		}
		return null;
	}

	static View row(Activity a, int group, int child) throws Exception {
		// Polls because the list refreshes only after the service has changed its lists.
		waitFor(() -> find(a, group, child) != null);
		return find(a, group, child);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadCentre() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		Activity screen = Robolectric.buildActivity(Download.class).setup().get();
		// The screen starts the service when it opens; delivering that intent first keeps later
		// intents in step.
		feed(service);
		// a business asks for its client
		app.startService(new Intent(app, DownloadService.class).putExtra("url", APK).putExtra("clientName", "铁路订票"));
		feed(service);
		waitFor(() -> group(1).size() == 1);
		DownloadedClient done = group(1).get(0);
		File f = new File(done.saveFile);
		// At least 50 KB on disk, and fileLength equal to the file size, shows the whole body was
		// written.
		assertTrue(f.length() >= 50 * 1024);
		assertEquals(f.length(), done.fileLength);
		View r = row(screen, 1, 0);
		assertEquals("铁路订票", text(r, R.id.txt_name));
		assertEquals("文件大小(" + UiUtils.getDirSize(f.length()) + ")", text(r, R.id.txt_info));

		// a finished file opens to install
		r.findViewById(R.id.btn_status).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(f), open.getData());

		// a finished file that is gone is offered again and downloads anew
		f.delete();
		// A finished row whose file is gone shows a dialog instead of opening it, and accepting
		// queues the url again.
		row(screen, 1, 0).findViewById(R.id.btn_status).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		feed(service);
		// Waits for the file to reappear and for the entry to move from group 0 back to group 1;
		// the new copy has the old length.
		waitFor(() -> f.exists() && group(1).size() == 1 && group(0).isEmpty());
		assertEquals(done.fileLength, f.length());
	}

	@Test
	public void statusButtonPausesContinuesAndRetries() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The partial data lives in saveFile plus ".tmp" and holds 1000 known bytes, so resuming
		// can be checked.
		File part = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "part.apk");
		part.getParentFile().mkdirs();
		byte[] x = new byte[1000];
		Arrays.fill(x, (byte) 'X');
		FileOutputStream out = new FileOutputStream(part.getPath() + ".tmp");
		out.write(x);
		out.close();
		SQLiteDatabase db = new DBOpenHelper(app).getWritableDatabase();
		String sql = "insert into downloading (url,tempFile,saveFile,clientName,contentLength,downloadedSize,downloadStatus) values(?,?,?,?,?,?,?)";
		// The first row is paused (status 2) at 1000 bytes; the second waits (status 1) on the
		// unresolvable url. These are the status values the checks below rely on.
		db.execSQL(sql, new Object[] { "https://www.shop.example/agc/package/part.apk", part + ".tmp", part.getPath(), "part", "0", 1000, 2 });
		db.execSQL(sql, new Object[] { BAD, "/x.tmp", "/x", "bad", "0", 0, 1 });
		db.close();

		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		Activity screen = Robolectric.buildActivity(Download.class).setup().get();
		// Discards the intent the screen started when it opened, so feed later gets the click's
		// intent.
		shadowOf(app).getNextStartedService();
		// Group 0 is loaded from the table in insert order.
		DownloadedClient paused = group(0).get(0), bad = group(0).get(1);

		// waiting -> paused: nothing starts
		row(screen, 0, 1).findViewById(R.id.btn_status).performClick();
		// Pausing the waiting entry sends status 2, leaving both entries paused and nothing
		// downloading.
		assertEquals(2, feed(service).getIntExtra("status", 0));
		assertEquals(2, bad.status);
		assertEquals(2, paused.status);
		// paused -> waiting: it starts and fails
		row(screen, 0, 1).findViewById(R.id.btn_status).performClick();
		// Setting it waiting again sends status 1; the service starts it, the host fails to
		// resolve, and the row shows the failure text.
		assertEquals(1, feed(service).getIntExtra("status", 0));
		waitFor(() -> bad.status == 3);
		waitFor(() -> "-下载失败".equals(text(find(screen, 0, 1), R.id.txt_status)));

		// the paused one continues from its partial file
		row(screen, 0, 0).findViewById(R.id.btn_status).performClick();
		// The paused entry resumes by appending to its partial file: afterwards the first 1000
		// bytes are still the X bytes and the total equals fileLength.
		feed(service);
		waitFor(() -> group(1).size() == 1);
		byte[] head = new byte[1000];
		RandomAccessFile in = new RandomAccessFile(part, "r");
		in.readFully(head);
		assertEquals(paused.fileLength, in.length());
		in.close();
		assertTrue(Arrays.equals(x, head));

		// failed -> retried
		row(screen, 0, 0).findViewById(R.id.btn_status).performClick();
		// Now that the finished entry has moved to group 1, row 0,0 is the failed one; clicking it
		// retries and it fails again.
		assertEquals(1, feed(service).getIntExtra("status", 0));
		waitFor(() -> bad.status == 3);
		// the states were kept
		Cursor c = new DBOpenHelper(app).getReadableDatabase().rawQuery("select downloadStatus from downloading", null);
		// Only the failed entry remains in the table, and its stored status is 3.
		c.moveToFirst();
		assertEquals(3, c.getInt(0));
		c.close();
	}

	@Test
	public void answersForQueuedAndFinishedFiles() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> answers = new ArrayList<Intent>();
		// Collects every isExist broadcast the service sends in answer to a url request.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				answers.add(intent);
			}
		}, new IntentFilter("isExist"));
		ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
		Intent ask = new Intent(app, DownloadService.class).putExtra("url", APK);
		// Two requests before the looper idles: the first queues the url and answers id 0, the
		// second finds it queued and answers id 2, leaving one entry in group 0.
		service.get().onStartCommand(ask, 0, 1);
		service.get().onStartCommand(ask, 0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, answers.get(0).getIntExtra("id", -1));
		assertEquals(2, answers.get(1).getIntExtra("id", -1));
		assertEquals(1, group(0).size());
		waitFor(() -> group(1).size() == 1);
		// Once the download has finished, the same url answers id 1 with the saved file's path.
		service.withIntent(ask).startCommand(0, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.get(2).getIntExtra("id", -1));
		assertEquals(group(1).get(0).saveFile, answers.get(2).getStringExtra("saveFile"));
		assertTrue(new File(group(1).get(0).saveFile).exists());
		// The answer for a newly queued url carries no file path.
		assertNull(answers.get(0).getStringExtra("saveFile"));

		// a new start of the app reads both lists back
		Robolectric.buildService(DownloadService.class).create();
		// A newly created service reloads both lists from storage: nothing unfinished remains and
		// the finished url is kept.
		assertEquals(0, group(0).size());
		assertEquals(APK, group(1).get(0).url);
	}
}
