/*
 * Keeps the current weather: loads it from a cached XML file, refreshes it over HTTP when needed,
 * and notifies the Handler registered under EXTENSION. Cached and downloaded XML both go through
 * WeatherXmlParser, and the first entry becomes the public weather field. Both the HTTP reply and
 * the cache-loaded signal pass through the private handler, which forwards an empty
 * MSGWHAT_WEATHER message.
 */
package mitaza.functionEngine;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

import mitaza.engine.FileEngine;
import mitaza.engine.HttpEngine;
import mitaza.res.FileResources;
import mitaza.res.SResources;
import mitaza.weather.TWeather;
import mitaza.weather.TWeatherList;
import mitaza.xmlParsing.WeatherXmlParser;

public class ExtensionEngine {
	public static final String EXTENSION = "extension";
	private Context m_context;
	public String m_datadir = null;
	private HashMap<String, Handler> mObserverList;
	
	private final class UIHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSGWHAT_WEATHER:
				// Only a finished request is handled; its obj is an Object array whose second
				// element holds the raw response bytes.
				if (msg.getData().getBoolean("done")) { // 一个请求结束
					byte[] bt1 = (byte[]) ((Object[]) msg.obj)[1];
					InputStream is = new ByteArrayInputStream(bt1);
						TWeatherList temweatherlist = null;
						try {
							temweatherlist = new WeatherXmlParser().loadWeatherList(is);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
						// If parsing fails, weather keeps its old value and the cache is not
						// rewritten, but the observer below is still notified.
						if (temweatherlist != null) {
							weather = temweatherlist.getWeather(0);
							FileEngine.writebytes(m_datadir + FileResources.FILE_WEATHER, bt1);
						}

					Handler t_handler = mObserverList.get(EXTENSION);
					if (t_handler != null) {
						t_handler.sendEmptyMessage(MSGWHAT_WEATHER);
					}
				}
				break;
			// Posted by initWeather after the cache parsed; forwarded as MSGWHAT_WEATHER so
			// observers treat cached and downloaded weather alike.
			case INIT_WEATHER:
				Handler t_handler = mObserverList.get(EXTENSION);
				if (t_handler != null) {
					t_handler.sendEmptyMessage(MSGWHAT_WEATHER);
				}
			default:
				break;
			}
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this engine.
	 */
	private Handler handler = new UIHandler();
	public static final int MSGWHAT_WEATHER = 1;
	public static final int FUNENGINE_HOME_ID = 12;
	private static final int INIT_WEATHER = 11;

	public TWeather weather;

	public ExtensionEngine(Context context) {
		m_context = context;
		m_datadir = m_context.getFilesDir().getAbsolutePath();
		mObserverList = new HashMap<String, Handler>();
	}

	/**
	 * Ignores null or empty keys, null handlers and keys already present, so the first handler for
	 * a key stays until removeObserver.
	 */
	public void setObserver(String handlerKey, Handler handler) {
		if (handlerKey != null && handlerKey.length() >= 1 && handler != null
				&& !mObserverList.containsKey(handlerKey)) {
			mObserverList.put(handlerKey, handler);
		}
	}

	public void removeObserver(String handlerKey) {
		if (mObserverList != null && handlerKey != null) {
			mObserverList.remove(handlerKey);
		}
	}

	// 初始化天气，读取本地天气，如果过期了重新联网下载
	public void initWeather() {
		String filepath = m_context.getFilesDir() + FileResources.FILE_WEATHER;
		String content = FileEngine.read(filepath);// 读一次。判断是否为空
		TWeatherList temweatherlist = null;
		// A missing or empty cache skips parsing and leaves temweatherlist null, which forces a
		// download below.
		if (content != null && content.length() > 0) {
			InputStream is = new ByteArrayInputStream(content.getBytes());
			try {
				temweatherlist = new WeatherXmlParser().loadWeatherList(is);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}// 读入时，不判断是否为过期。
			if (temweatherlist != null) {
				weather = temweatherlist.getWeather(0);
				// Sent through the handler, so the observer hears of it after initWeather returns,
				// on the handler's thread.
				Message msg = Message.obtain();
				msg.what = INIT_WEATHER;
				handler.sendMessage(msg);
			}
		}
		// Checked even after a good cache read, so stale cached weather is shown first and then
		// refreshed.
		boolean isOutDate = FileEngine.isOutDate(filepath, 3);
		if (isOutDate || temweatherlist == null || SResources.isLocationChanged) { // 如果天气过期、为空或位置改变，重新联网下载。
			downloadWeather();
		}
	}

	// 下载天气
	public void downloadWeather() {
		String link = SResources.HOST_NAME + SResources.LINK_WEATHER;
		HttpEngine httpEngine = HttpEngine.getHttpEngine();
		httpEngine.begineGet(link, MSGWHAT_WEATHER, handler, m_context, false);
	}
}
