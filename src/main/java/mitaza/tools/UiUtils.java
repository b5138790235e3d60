/*
 * Gathers static helpers used across screens: lenient number parsing that returns 0 instead of
 * throwing, date and duration text, image sizing from the screen width, size labels, Intents that
 * open a file or an SMS draft, server URLs built from SResources.HOST_NAME, and device identity
 * strings. No state is kept apart from the weekday table.
 */
package mitaza.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mitaza.res.SResources;

/**
 * 常用工具方法
 */
public class UiUtils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, because Calendar counts Sunday as 1.
	 */
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	// 字符串转数字，空或格式错误时为0
	public static int str2int(String str) {
		// The text is trimmed first, so " 42 " gives 42. A null str throws inside the try and also
		// gives 0, and so does a value beyond int range; it is not clipped.
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Same rule for long: "12345678901" parses, while "12.5" gives 0.
	 */
	public static long str2long(String str) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Same rule, but Double.parseDouble also accepts forms such as "1e3" (1000.0) and "NaN".
	 */
	public static double str2double(String str) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 运行时间 "HH:MM" 转为 "H小时M分"，其他格式原样返回
	 */
	public static String getChangeTime(String time) {
		if (time == null) {
			return "";
		}
		// Splits the trimmed text on ':'. "02:30" gives "2小时30分" and "00:45" gives "45分". "1:2:3"
		// has three parts and "10:" has one (split drops the trailing empty part), so both are
		// returned unchanged. Non-numeric parts become 0, so "ab:cd" gives "0分".
		String[] hm = time.trim().split(":");
		if (hm.length != 2) {
			return time;
		}
		int h = str2int(hm[0]);
		int m = str2int(hm[1]);
		if (h > 0) {
			return h + "小时" + m + "分";
		}
		return m + "分";
	}

	// 当前日期 yyyy-MM-dd
	public static String getCurDate() {
		// Formats in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * 某日是星期几，月份从1开始
	 */
	public static String getWeek(String year, String month, String day) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time and every other field, so only the given date counts. Calendar
		// is lenient: day 30 of month 2 rolls forward into month 3. A year, month or day that
		// won't parse becomes 0 before the set.
		c.clear();
		c.set(str2int(year), str2int(month) - 1, str2int(day));
		return WEEKS[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 某日零点的毫秒数，月份从1开始
	 */
	public static long date2millis(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// Midnight in the default time zone. month 1 becomes Calendar's 0, and day 0 rolls back to
		// the last day of the previous month.
		c.set(year, month - 1, day);
		return c.getTimeInMillis();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 图片宽度取屏幕宽度的 widthTenths/10，高度按比例；height 大于0时限制最大高度
	 */
	public static void adjustImageView(Context context, ImageView view, int widthTenths, int height) {
		// setAdjustViewBounds keeps the bitmap's aspect ratio within the maximum sizes. On a 720
		// px screen, widthTenths 5 gives a maximum width of 720*5/10 = 360. A height of 0 or less
		// leaves the maximum height as it was.
		view.setAdjustViewBounds(true);
		view.setMaxWidth(getScreenWidth(context) * widthTenths / 10);
		if (height > 0) {
			view.setMaxHeight(height);
		}
	}

	// 文件大小显示，如 1.5M
	public static String getDirSize(long size) {
		// "0.#" keeps at most one decimal: 1536 gives "1.5K", 1024 gives "1K" and 1023 gives
		// "1023B". Units step by 1024, and size stays a long until it is divided by a double.
		DecimalFormat df = new DecimalFormat("0.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "M";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "G";
	}

	/**
	 * 按文件类型打开文件，apk 则安装
	 */
	public static void openFile(File f, Context context) {
		String name = f.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a context that is not an activity start the viewer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(f), type == null ? "*/*" : type);
		context.startActivity(intent);
	}

	// 打开短信编辑
	public static void sendMessage(Context context, String number, String content) {
		// "smsto:" plus the number opens a draft addressed to it, and "sms_body" fills in the
		// text; the user still sends it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}

	// 图片地址，type 0 标志，1 头像
	public static String buildPicLink(String id, int type) {
		// id is appended without URL encoding, so it must already be safe to use in a query.
		return SResources.HOST_NAME + "/trans/pic/pic.html?id=" + id + "&type=" + type;
	}

	// 经服务器跳转的链接
	public static String buildRedirectUrl(String url) {
		try {
			// The target is percent-encoded as UTF-8, so its own '?' and '&' stay inside this one
			// parameter. UTF-8 is a charset every Java platform must support, so the catch branch
			// isn't reached in practice.
			return SResources.HOST_NAME + "/trans/redirect.html?url=" + URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	/**
	 * 设备号；无权限读取时(新系统)用 ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String id = null;
		try {
			// getDeviceId throws SecurityException without the phone-state permission; the
			// exception is swallowed and ANDROID_ID is used instead. The method never returns null
			// and gives "" when both sources are null.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
		}
		if (id == null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id == null ? "" : id;
	}

	public static String getIMSI(Context context) {
		String id = null;
		try {
			// Same guard as getIMEI but with no fallback, so it returns "" when the subscriber id
			// can't be read.
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
		}
		return id == null ? "" : id;
	}

	// 机型、系统版本、屏幕尺寸
	public static String getBasicStr(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Joined with '|', for example model M, release "8.1.0" and a 1080 by 1920 display give
		// "M|8.1.0|1080x1920".
		return Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + dm.widthPixels + "x" + dm.heightPixels;
	}
}
