/*
 * Maps a URL to a file in picDir named by the hex form of the URL's hashCode, checks whether that
 * file exists, and decodes it into a Bitmap.
 */
package mitaza.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;

/**
 * 已保存在本地的网络图片(ImageManager 取到的图片)
 */
public class RemoteResRefresh {

	// 图片保存目录，由 ImageManager 设定
	static String picDir;

	static String picPath(String url) {
		// For example, hashCode 255 gives "ff.pic", and a negative hashCode gives eight hex
		// digits, such as "ffffffff.pic" for -1.
		return picDir + File.separator + Integer.toHexString(url.hashCode()) + ".pic";
	}

	public static boolean exists(String url) {
		return picDir != null && new File(picPath(url)).exists();
	}

	/**
	 * Missing data and undecodable data both end in IOException, so callers never get null.
	 */
	public static Bitmap getpic(String url) throws IOException {
		byte[] data = FileEngine.readtobytes(picPath(url));
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap == null) {
			throw new IOException("no picture for " + url);
		}
		return bitmap;
	}
}
