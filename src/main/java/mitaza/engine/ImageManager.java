/*
 * Shows a remote picture in an ImageView, checking an in-memory map keyed by URL first, then the
 * file RemoteResRefresh names for that URL, and only then the network on a new thread. A decoded
 * bitmap is saved to that file if it came from the network, stored in the map, and shown on the
 * main thread through the Handler. The constructor sets RemoteResRefresh.picDir, so
 * RemoteResRefresh.exists returns false until an ImageManager has been built.
 */
package mitaza.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 后台取网络图片并显示，取到的图片同时保存到本地(RemoteResRefresh 读取)
 */
public class ImageManager {

	private Context mContext;
	/**
	 * Guarded by synchronizing on the map itself, because worker threads write it while the
	 * calling thread reads it.
	 */
	private Map<String, Bitmap> mBitmaps = new HashMap<String, Bitmap>();
	/**
	 * Bound to the main looper, so show always runs on the UI thread whichever worker posts it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageManager(Context context) {
		mContext = context;
		RemoteResRefresh.picDir = context.getFilesDir() + "/pic";
	}

	/**
	 * A cache hit is shown at once on the caller's thread. A miss starts one thread per call, so
	 * two calls for the same URL made before it is cached both fetch it.
	 */
	public void fetchDrawableOnThread(final String url, final ImageView imageView) {
		Bitmap cached;
		synchronized (mBitmaps) {
			cached = mBitmaps.get(url);
		}
		if (cached != null) {
			show(imageView, cached);
			return;
		}
		new Thread() {
			public void run() {
				// When a saved file exists its bytes are used and are not written back.
				boolean saved = RemoteResRefresh.exists(url);
				byte[] data = saved ? FileEngine.readtobytes(RemoteResRefresh.picPath(url))
						: FetchManager.getFromNet(mContext, url);
				// Missing or undecodable bytes end the thread quietly: nothing is cached, saved or
				// shown, so a later call tries again.
				if (data == null) {
					return;
				}
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return;
				}
				if (!saved) {
					FileEngine.writebytes(RemoteResRefresh.picPath(url), data);
				}
				synchronized (mBitmaps) {
					mBitmaps.put(url, bitmap);
				}
				mHandler.post(new Runnable() {
					public void run() {
						show(imageView, bitmap);
					}
				});
			}
		}.start();
	}

	/**
	 * Also makes the view visible, so a view hidden until its picture arrives appears then.
	 */
	private void show(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setVisibility(View.VISIBLE);
	}

	public void clearBitmap() {
		synchronized (mBitmaps) {
			mBitmaps.clear();
		}
	}
}
