/*
 * Runs each request on a new background thread and reports back on the main thread. start can show
 * a ProgressDialog, calls the Request's fetch, then posts to the main looper, where it dismisses
 * the dialog and sends a Message with the caller's what code to the caller's Handler. begineGet
 * fetches through FetchManager with an optional file cache in the app cache directory.
 * beginePostPiaowu posts a form body with DefaultHttpClient. getHttpEngine supplies a single
 * shared instance.
 */
package mitaza.engine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 后台执行网络请求，结束后把结果发给调用者的 Handler：
 * 成功时 data "done"=true，obj 为 {url, bytes}；没有取到内容时 "wrongurl"=true。
 */
public class HttpEngine {

	public static String X_SID = "";
	public static String X_EXPIRED = "";
	public static long LAST_HTTPTIME = 0;

	private static HttpEngine mHttpEngine;

	/**
	 * Bound to the main looper, so results reach the caller's Handler on the UI thread whichever
	 * thread started the request.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized HttpEngine getHttpEngine() {
		if (mHttpEngine == null) {
			mHttpEngine = new HttpEngine();
		}
		return mHttpEngine;
	}

	public void begineGet(String url, int what, Handler handler, Context context, boolean showProgress) {
		begineGet(url, what, handler, context, showProgress, 0);
	}

	/**
	 * cacheMinutes 大于0时，该时间内的相同请求直接读缓存文件
	 */
	public void begineGet(final String url, int what, Handler handler, final Context context,
			boolean showProgress, final long cacheMinutes) {
		start(url, what, handler, context, showProgress, new Request() {
			public byte[] fetch() {
				// The cache file is named by the URL's hashCode in hex, so the same URL always
				// maps to the same file.
				String cachePath = context.getCacheDir() + "/http/" + Integer.toHexString(url.hashCode());
				File cache = new File(cachePath);
				// cacheMinutes * 60000 converts minutes to milliseconds: with 10, a file younger
				// than 600,000 ms is returned without a network call. With 0, the cache is neither
				// read nor written.
				if (cacheMinutes > 0 && cache.exists()
						&& System.currentTimeMillis() - cache.lastModified() < cacheMinutes * 60000) {
					return FetchManager.getFromFile(context, cachePath);
				}
				byte[] data = FetchManager.getFromNet(context, url);
				// Only non-null results are cached, so a failed fetch never replaces an earlier
				// cache file.
				if (data != null && cacheMinutes > 0) {
					FileEngine.writebytes(cachePath, data);
				}
				return data;
			}
		});
	}

	// POST 表单数据，代理规则同 FetchManager
	public void beginePostPiaowu(final String url, final byte[] body, int what, Handler handler,
			final Context context, boolean showProgress) {
		start(url, what, handler, context, showProgress, new Request() {
			public byte[] fetch() {
				DefaultHttpClient client = null;
				try {
					HttpParams params = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(params, 30000);
					HttpConnectionParams.setSoTimeout(params, 30000);
					client = new DefaultHttpClient(params);
					String proxy = FetchManager.getProxy(context);
					// Port 80 is used with whatever proxy host FetchManager returns.
					if (proxy != null && proxy.length() > 0) {
						client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxy, 80));
					}
					HttpPost post = new HttpPost(url);
					ByteArrayEntity entity = new ByteArrayEntity(body);
					entity.setContentType("application/x-www-form-urlencoded");
					post.setEntity(entity);
					HttpResponse response = client.execute(post);
					// Any status other than 200, or any exception, falls through to null, which
					// reaches the caller as "wrongurl".
					if (response.getStatusLine().getStatusCode() == 200) {
						return EntityUtils.toByteArray(response.getEntity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (client != null) {
						// Shutting down in finally releases the connections on every path,
						// including after the body has been read.
						client.getConnectionManager().shutdown();
					}
				}
				return null;
			}
		});
	}

	private interface Request {
		byte[] fetch();
	}

	private void start(final String url, final int what, final Handler handler, Context context,
			boolean showProgress, final Request request) {
		ProgressDialog dialog = null;
		// A progress dialog needs an Activity window, so other contexts run the request without
		// one.
		if (showProgress && context instanceof Activity) {
			dialog = ProgressDialog.show(context, null, "正在加载，请稍候...", true);
		}
		final ProgressDialog progress = dialog;
		new Thread() {
			public void run() {
				final byte[] data = request.fetch();
				mMainHandler.post(new Runnable() {
					public void run() {
						// The dialog is dismissed before the handler check, so it closes even when
						// no handler was given or no data arrived.
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
						}
						// With a null handler the request still runs and the cache file may be
						// written; only the message is skipped.
						if (handler == null) {
							return;
						}
						Message msg = Message.obtain();
						msg.what = what;
						Bundle bundle = new Bundle();
						if (data != null) {
							bundle.putBoolean("done", true);
							// Receivers test "done" or "wrongurl" in getData, and on success read
							// obj as an Object[] of the URL and the bytes.
							msg.obj = new Object[] { url, data };
						} else {
							bundle.putBoolean("wrongurl", true);
						}
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				});
			}
		}.start();
	}
}
