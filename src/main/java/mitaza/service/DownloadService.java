/*
 * Runs a download queue as a started service. Requests arrive as Intent extras, and entries live
 * in the static downloadList: group 0 holds waiting or running entries and group 1 holds finished
 * ones, mirrored in the downloading and downloaded tables. startNext marks the first waiting entry
 * as current and starts one DownloadThread. The thread writes to saveFile plus ".tmp", resuming
 * from downloadedSize, and reports to the main-thread handler, which saves, finishes or fails the
 * entry, clears current and starts the next one. Every change is announced with a "msgDataChanged"
 * broadcast.
 */
package mitaza.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mitaza.db.DBOpenHelper;
import mitaza.entity.DownloadIntro;
import mitaza.entity.DownloadedClient;
import mitaza.tools.UiUtils;

/**
 * 下载管理：一次只下载一个文件，断点续传（tempFile 与 Range）。
 * downloadList 由 DownloadAdapter 直接显示：第0组正在下载，第1组已下载；只在主线程增删。
 */
public class DownloadService extends Service {
	// DownloadAdapter 的状态码
	public static final int STATUS_WAIT = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_FAIL = 3;
	/**
	 * The read loop runs only while status is DOWNLOADING, so any other value written by
	 * onStartCommand stops the running thread after its current read.
	 */
	public static final int STATUS_DOWNLOADING = 4;

	/**
	 * Message codes sent from DownloadThread to the handler. Only MSG_PROGRESS leaves current set;
	 * each of the other three ends the running download.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_STOPPED = 2;
	private static final int MSG_FINISHED = 3;
	private static final int MSG_FAILED = 4;

	/**
	 * Replaced by a new list in each onCreate, so it is null before the service is first created.
	 */
	public static List<DownloadIntro> downloadList;

	private DBOpenHelper openHelper;
	// 正在下载的条目，下载线程结束前不开始下一个
	private DownloadedClient current;

	/**
	 * Created with no Looper, so it binds to the thread that builds the service, which is the main
	 * thread; downloadList and current are changed only there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DownloadedClient c = (DownloadedClient) msg.obj;
			// MSG_FINISHED moves the entry to group 1. MSG_STOPPED saves it with the status the
			// stopper set, and MSG_FAILED saves it as STATUS_FAIL. MSG_PROGRESS writes nothing to
			// the database, so the stored downloadedSize changes only when the thread ends or the
			// entry is saved for another reason.
			if (msg.what == MSG_FINISHED) {
				finishDownload(c);
			} else if (msg.what != MSG_PROGRESS) {
				if (msg.what == MSG_FAILED) {
					c.status = STATUS_FAIL;
				}
				saveItem(c);
			}
			// current is cleared before startNext, because startNext returns at once while current
			// is set.
			if (msg.what != MSG_PROGRESS) {
				current = null;
				startNext();
			}
			dataChanged();
		}
	};

	/**
	 * Binding isn't supported; clients reach the service only through startService extras.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		openHelper = new DBOpenHelper(this);
		loadList();
		dataChanged();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Under START_STICKY the system may restart the service with a null Intent; then only
		// startNext runs.
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			if (extras.getBoolean("isChangeStatus")) {
				// position must be a valid index into group 0 at the moment the command arrives,
				// because finished downloads leave that group.
				DownloadedClient c = downloadList.get(0).client.get(extras.getInt("position"));
				c.status = extras.getInt("status");
				// 正在下载的条目由下载线程看到新状态后停下
				if (c != current) {
					// For the running entry the handler's MSG_STOPPED does the saving, and it
					// stores downloadedSize along with the new status.
					saveItem(c);
				}
				dataChanged();
			} else {
				// One Intent may carry both a delete and an add; the delete runs first.
				if (extras.getBoolean("delete")) {
					delete(extras.getInt("groupPos"), extras.getString("deleteUrl"), extras.getBoolean("isDeleteFile"));
				}
				String url = extras.getString("url");
				if (url != null) {
					addDownload(url, extras.getString("clientName"), extras.getBoolean("isHome"));
				}
			}
		}
		// Runs on every command, so a new entry or a status set back to WAIT starts downloading as
		// soon as nothing else is running.
		startNext();
		return START_STICKY;
	}

	private void loadList() {
		DownloadIntro downloading = new DownloadIntro();
		downloading.downloadCate = "正在下载";
		downloading.client = new ArrayList<DownloadedClient>();
		DownloadIntro downloaded = new DownloadIntro();
		downloaded.downloadCate = "已下载";
		downloaded.client = new ArrayList<DownloadedClient>();

		// The database is opened and closed around each operation rather than held open.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from downloading", null);
		while (cursor.moveToNext()) {
			DownloadedClient c = readClient(cursor);
			// contentLength is stored as text, so str2long turns a missing or malformed value into
			// 0.
			c.fileLength = UiUtils.str2long(cursor.getString(cursor.getColumnIndex("contentLength")));
			c.downloadedSize = cursor.getLong(cursor.getColumnIndex("downloadedSize"));
			c.status = cursor.getInt(cursor.getColumnIndex("downloadStatus"));
			// 上次退出时正在下载的，重新排队
			if (c.status == STATUS_DOWNLOADING) {
				c.status = STATUS_WAIT;
			}
			downloading.client.add(c);
		}
		cursor.close();
		cursor = db.rawQuery("select * from downloaded", null);
		while (cursor.moveToNext()) {
			DownloadedClient c = readClient(cursor);
			c.fileLength = UiUtils.str2long(cursor.getString(cursor.getColumnIndex("fileLength")));
			// A finished entry counts as fully downloaded, with downloadedSize equal to
			// fileLength.
			c.downloadedSize = c.fileLength;
			downloaded.client.add(c);
		}
		cursor.close();
		db.close();

		// Assigned only after both groups are filled, so index 0 means in progress and index 1
		// means finished throughout this class.
		downloadList = new ArrayList<DownloadIntro>();
		downloadList.add(downloading);
		downloadList.add(downloaded);
	}

	private DownloadedClient readClient(Cursor cursor) {
		DownloadedClient c = new DownloadedClient();
		c.url = cursor.getString(cursor.getColumnIndex("url"));
		c.clientLogoUrl = cursor.getString(cursor.getColumnIndex("clientLogoUrl"));
		c.clientName = cursor.getString(cursor.getColumnIndex("clientName"));
		c.saveFile = cursor.getString(cursor.getColumnIndex("saveFile"));
		return c;
	}

	/**
	 * Returns the first entry in the group whose URL matches exactly, or null if none does. Every
	 * entry's url must be non-null, because equals is called on it.
	 */
	private DownloadedClient find(int groupPos, String url) {
		for (DownloadedClient c : downloadList.get(groupPos).client) {
			if (c.url.equals(url)) {
				return c;
			}
		}
		return null;
	}

	/**
	 * 加入下载队列，并以广播 isExist 回答：id 0 已添加，1 已下载过（附 saveFile），2 已在列表中
	 */
	private void addDownload(String url, String clientName, boolean isHome) {
		// The "isExists" extra is always true; the "id" extra carries the answer. The finished
		// group is searched before the queue.
		Intent answer = new Intent("isExist");
		answer.putExtra("isExists", true);
		DownloadedClient done = find(1, url);
		if (done != null) {
			answer.putExtra("id", 1);
			answer.putExtra("saveFile", done.saveFile);
		} else if (find(0, url) != null) {
			answer.putExtra("id", 2);
		} else {
			// The file name is the text after the last slash, so a URL ending in "/b.apk" gives
			// "b.apk". With no slash, lastIndexOf returns -1 and the whole URL is used.
			String fileName = url.substring(url.lastIndexOf('/') + 1);
			DownloadedClient c = new DownloadedClient();
			c.url = url;
			c.clientName = clientName != null ? clientName : (isHome ? "便利电话" : fileName);
			c.saveFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).getPath();
			c.status = STATUS_WAIT;
			SQLiteDatabase db = openHelper.getWritableDatabase();
			// tempFile is stored as saveFile plus ".tmp", the same name DownloadThread and
			// finishDownload build. contentLength starts as the text "0".
			db.execSQL("insert into downloading (url,tempFile,saveFile,clientName,contentLength,downloadedSize,downloadStatus) values(?,?,?,?,?,?,?)",
					new Object[] { c.url, c.saveFile + ".tmp", c.saveFile, c.clientName, "0", 0, c.status });
			db.close();
			// The entry joins the list only after its row is inserted, so saveItem's updates by
			// url find that row.
			downloadList.get(0).client.add(c);
			answer.putExtra("id", 0);
			dataChanged();
		}
		sendBroadcast(answer);
	}

	/**
	 * groupPos selects both the list and the table: 0 for downloading, 1 for downloaded. An
	 * unknown url changes nothing and sends no broadcast.
	 */
	private void delete(int groupPos, String url, boolean isDeleteFile) {
		DownloadedClient c = find(groupPos, url);
		if (c != null) {
			downloadList.get(groupPos).client.remove(c);
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.execSQL("delete from " + (groupPos == 0 ? "downloading" : "downloaded") + " where url=?", new Object[] { url });
			db.close();
			if (isDeleteFile) {
				new File(c.saveFile).delete();
			}
			dataChanged();
		}
	}

	/**
	 * Updates only the downloading row with this url, so it does nothing for finished entries.
	 * fileLength is written as text, matching how loadList reads contentLength.
	 */
	private void saveItem(DownloadedClient c) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("update downloading set contentLength=?,downloadedSize=?,downloadStatus=? where url=?",
				new Object[] { String.valueOf(c.fileLength), c.downloadedSize, c.status, c.url });
		db.close();
	}

	/**
	 * Only one download runs at a time: the method returns while current is set. Otherwise the
	 * first WAIT entry in list order is started.
	 */
	private void startNext() {
		if (current != null) {
			return;
		}
		for (DownloadedClient c : downloadList.get(0).client) {
			if (c.status == STATUS_WAIT) {
				current = c;
				c.status = STATUS_DOWNLOADING;
				// The DOWNLOADING status is saved before the thread starts; after a restart,
				// loadList turns such rows back into WAIT.
				saveItem(c);
				new DownloadThread(c).start();
				dataChanged();
				return;
			}
		}
	}

	/**
	 * Runs on the main thread after the whole body has been read. fileLength is reset to the bytes
	 * actually received, which also covers a server that gave no length (fileLength 0). The entry
	 * moves from group 0 to group 1, and from the downloading table to downloaded, with the
	 * current time in milliseconds stored as text.
	 */
	private void finishDownload(DownloadedClient c) {
		new File(c.saveFile + ".tmp").renameTo(new File(c.saveFile));
		c.fileLength = c.downloadedSize;
		downloadList.get(0).client.remove(c);
		downloadList.get(1).client.add(c);
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("delete from downloading where url=?", new Object[] { c.url });
		db.execSQL("insert into downloaded (url,clientLogoUrl,time,clientName,saveFile,fileLength) values(?,?,?,?,?,?)",
				new Object[] { c.url, c.clientLogoUrl, String.valueOf(System.currentTimeMillis()), c.clientName, c.saveFile,
						String.valueOf(c.fileLength) });
		db.close();
	}

	/**
	 * The broadcast carries no extras, so listeners must read downloadList themselves.
	 */
	private void dataChanged() {
		sendBroadcast(new Intent("msgDataChanged"));
	}

	/**
	 * 从 downloadedSize 处续传到 tempFile，状态不再是正在下载时停下
	 */
	private class DownloadThread extends Thread {
		private DownloadedClient client;

		DownloadThread(DownloadedClient client) {
			this.client = client;
		}

		public void run() {
			// Starts as MSG_FAILED, so an IOException from connecting, from a bad status code or
			// from a read reports failure.
			int what = MSG_FAILED;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(client.url).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				// Only a resumed entry sends Range; for example, downloadedSize 1000 sends
				// "bytes=1000-".
				if (client.downloadedSize > 0) {
					conn.setRequestProperty("Range", "bytes=" + client.downloadedSize + "-");
				}
				int code = conn.getResponseCode();
				// A 200 response means the server sent the whole file despite the range, so
				// writing restarts at offset 0. A 206 keeps the offset, and any other code fails.
				if (code == HttpURLConnection.HTTP_OK) {
					client.downloadedSize = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + code);
				}
				long length = conn.getContentLengthLong();
				// The content length covers only the remaining part, so the total is
				// downloadedSize plus length: 1000 bytes already saved and 4000 left gives 5000.
				// An unknown length (-1) or an empty body gives 0.
				client.fileLength = length > 0 ? client.downloadedSize + length : 0;
				File temp = new File(client.saveFile + ".tmp");
				temp.getParentFile().mkdirs();
				RandomAccessFile out = new RandomAccessFile(temp, "rw");
				// Seeks past the bytes already written, so a resumed body continues the earlier
				// part.
				out.seek(client.downloadedSize);
				InputStream in = conn.getInputStream();
				byte[] buf = new byte[8192];
				int n = 0;
				long last = 0;
				// status is checked before each read, so a pause set on the main thread stops the
				// loop after the read already in progress. Progress goes out at most about every
				// 500 ms.
				while (client.status == STATUS_DOWNLOADING && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					client.downloadedSize += n;
					// last starts at 0, so the first block always reports progress.
					if (System.currentTimeMillis() - last > 500) {
						last = System.currentTimeMillis();
						handler.obtainMessage(MSG_PROGRESS, client).sendToTarget();
					}
				}
				// n is -1 only when the stream has ended, not when the loop stopped on status. The
				// file is then cut to downloadedSize, which drops any longer leftover when a 200
				// response restarted the write at 0.
				if (n == -1) {
					out.setLength(client.downloadedSize);
				}
				out.close();
				in.close();
				conn.disconnect();
				// A pause reports MSG_STOPPED and keeps the partial temp file for a later Range
				// request.
				what = n == -1 ? MSG_FINISHED : MSG_STOPPED;
			} catch (IOException e) {
				e.printStackTrace();
			}
			handler.obtainMessage(what, client).sendToTarget();
		}
	}
}
