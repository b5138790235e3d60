/*
 * Fetches a URL with HTTP GET and returns the body bytes, or reads bytes from a file. getFromNet
 * builds a client with 30-second timeouts and routes through the default proxy when wifi is off.
 * It adds request headers chosen by URL prefix and, on status 200 or 206, reads the body,
 * inflating it when the server sent gzip. Along the way it copies response headers into static
 * fields of SResources and HttpEngine: a location record, a new-version string, a session id and
 * expiry, and the time of the last successful call. getHeader sends HttpEngine.X_SID back on later
 * requests.
 */
package mitaza.engine;

import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import mitaza.res.SResources;
import mitaza.tools.Base64;
import mitaza.tools.UiUtils;

public class FetchManager {

	/**
	 * Sent as the X_Username header. Nothing in this class assigns it, so it stays the empty
	 * string.
	 */
	private static String mUserName = "";

	/**
	 * 
	 * @param context
	 * @param filePath
	 * @return
	 */
	public static byte[] getFromFile(Context context, String filePath) {
		return FileEngine.readtobytes(filePath);
	}

	/**
	 * 获取代理
	 * 
	 * @param context
	 * @return
	 */
	public static String getProxy(Context context) {
		// Returns the empty string when wifi is on or when any exception is raised, and the system
		// default proxy host otherwise. That host can be null when none is set, which getFromNet
		// checks.
		String proxyStr = "";
		try {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (!wifiManager.isWifiEnabled()) {
				proxyStr = Proxy.getDefaultHost();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return proxyStr;
	}

	/**
	 * url解析
	 * 
	 * @param strURL
	 * @return
	 */
	private static String[] parseUrl(String strURL) {
		String host = "";
		String shortUrl = "";
		String[] result = { "", "" };
		if (strURL != null) {
			strURL = strURL.trim();// 去掉左右空格
			int pos1 = strURL.indexOf("http://");
			if (pos1 == 0) {
				String str = strURL.substring(pos1 + 7);
				int pos2 = str.indexOf("/");
				if (pos2 >= 0) {
					host = str.substring(0, pos2);
					shortUrl = str.substring(pos2);
				} else {
					host = str;
				}
			} else {
				host = SResources.HOST_NAME;
				shortUrl = strURL;
			}
			result[0] = host;
			result[1] = shortUrl;
		}
		return result;
	}

	private static boolean bnormalurl(String url) {
		boolean temres = true;
		if (url != null && url.length() >= 1) {
			int pos1 = url.indexOf("http://txk");
			if (pos1 == 0)
				temres = false;
		}
		return temres;
	}

	private static Header[] getHeader(Context context, String url) {
		Header[] headers = null;

		// Normal URLs get only the gzip Accept-Encoding header. Other URLs also carry the device
		// id from UiUtils.getIMEI, the version, the basic string, the session id, the user name
		// and the channel.
		if (bnormalurl(url)) {
			headers = new Header[] { new BasicHeader("Accept-Encoding",
					"gzip;q=1.0,identity;q=0.8") };
		} else {
			headers = new Header[] {
					new BasicHeader("Accept-Encoding", "gzip;q=1.0,identity;q=0.8"),
					new BasicHeader("X_UniqueId", UiUtils.getIMEI(context)),
					new BasicHeader("X_Version",
							"Android_" + SResources.K_VERSION),
							new BasicHeader("X_BasicStr", UiUtils.getBasicStr(context)),
							new BasicHeader("X_Sid", HttpEngine.X_SID),
							new BasicHeader("X_Username", mUserName),
							new BasicHeader("X_CHANNEL", SResources.K_CHANNEL) };
		}
		return headers;
	}

	/**
	 * 
	 * @param context
	 * @param url
	 * @return
	 */
	public static byte[] getFromNet(Context context, String url) {
		// Returns null on a status other than 200 or 206, on a null body stream, or when any
		// exception is raised, so callers must check for null.
		byte[] retData = null;
		HttpClient client = null;
		try {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
			client = new DefaultHttpClient(httpParams);
			String proxy = getProxy(context);
			Log.e("proxy", proxy + "");
			if (proxy != null && proxy.length() > 0) {
				// The proxy is always assumed to listen on port 80.
				HttpHost httpproxy = new HttpHost(proxy, 80);
				client.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY, httpproxy);
			}

			Header[] headers = getHeader(context, url);

			String[] hostUrl = parseUrl(url);
			String host = hostUrl[0];
			String shortUrl = hostUrl[1];

			// The request URL is rebuilt from the parsed parts, so a path without a scheme
			// resolves against SResources.HOST_NAME.
			String conUrl = "http://" + host + shortUrl;
			HttpGet get = new HttpGet(conUrl);
			get.setHeaders(headers);
			if (proxy != null && proxy.length() > 0) {
				// When a proxy is used, the target host is also sent in X-Online-Host.
				get.setHeader("X-Online-Host", host + ":80");
			}
			HttpResponse response = client.execute(get);

			int responsCode = response.getStatusLine().getStatusCode();

			if (responsCode == 200 || responsCode == 206) {

				InputStream is = response.getEntity().getContent();

				String strGeo = "";
				Header[] responseHeader = response.getHeaders("X_Geo");
				if (responseHeader != null && responseHeader.length > 0)
					strGeo = responseHeader[0].getValue();

				// Example: a header that decodes to "CityA:12:30.5:120.1" splits into four parts
				// and sets city name, id, latitude and longitude. Any other part count leaves the
				// stored location unchanged.
				if (strGeo != null && strGeo.length() >= 3) {
					String strGeo1 = new String(Base64.decode(strGeo), "UTF-8");
					// strGeo1: city_name:city_id:lat:lng
					String[] loc = strGeo1.split(":");
					if (loc != null && loc.length == 4) {
						SResources.LOCATIONCITY = loc[0];
						SResources.LOCATIONCITYID = loc[1];
						SResources.LOCATIONCITYLAT = UiUtils.str2double(loc[2]);
						SResources.LOCATIONCITYLNG = UiUtils.str2double(loc[3]);
					}
				}

				/*
				 * 获取是否新版本号
				 */
				if (SResources.X_newVersion == null
						|| SResources.X_newVersion.length() < 1) {
					// The new-version value is captured once per process. After a value of three
					// or more characters is stored, later responses are not checked for it.
					String newVersion = "";
					responseHeader = response
							.getHeaders(SResources.HEADER_NewVersion);
					if (responseHeader != null && responseHeader.length > 0)
						newVersion = responseHeader[0].getValue();
					if (newVersion != null && newVersion.length() >= 3) {
						SResources.X_newVersion = newVersion;
					}
				}

				// 判断是否用GZIP解压缩
				String contentEncoding = "";
				responseHeader = response.getHeaders("Content-Encoding");
				if (responseHeader != null && responseHeader.length > 0)
					contentEncoding = responseHeader[0].getValue();
				boolean gzip = false;
				// A Content-Encoding containing gzip in any letter case triggers inflation. The
				// whole raw body is buffered first, then decompressed into a second buffer.
				if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") != -1) {
					gzip = true;
				}
				if (is != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						baos.write(buf, 0, ch);
					}
					if (gzip) {
						ByteArrayInputStream byteStream = new ByteArrayInputStream(
								baos.toByteArray());
						InputStream inStream = new GZIPInputStream(byteStream);
						ByteArrayOutputStream bout = new ByteArrayOutputStream(
								1024);
						byte[] tembuf = new byte[1024];
						int read = 0;
						while ((read = inStream.read(tembuf, 0, 1024)) > 0) {
							bout.write(tembuf, 0, read);
						}
						retData = bout.toByteArray();
						baos.close();
						byteStream.close();
						inStream.close();
						bout.close();
					} else {
						retData = baos.toByteArray();
						baos.close();
					}
				}
				// The session id and expiry are overwritten only when the response carries them.
				// The last-call time is stamped on every successful response before the connection
				// manager is shut down.
				responseHeader = response.getHeaders("X_Sid");
				if (responseHeader != null && responseHeader.length > 0)
					HttpEngine.X_SID = responseHeader[0].getValue();
				responseHeader = response.getHeaders("X_Expired");
				if (responseHeader != null && responseHeader.length > 0)
					HttpEngine.X_EXPIRED = responseHeader[0].getValue();
				HttpEngine.LAST_HTTPTIME = System.currentTimeMillis();
				client.getConnectionManager().shutdown();
				is.close();

			} else {
				// Aborting drops the connection without reading the body, so retData stays null.
				get.abort();
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			// Logs the URL with the error message; the method then returns null.
			Log.e("httperror", url + "\r\n" + e.getMessage());
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}
		return retData;
	}

}
