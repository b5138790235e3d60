/*
 * Reads a weather XML stream with a pull parser in one pass and builds a TWeatherList. Instance
 * fields hold the open weather, its day list and the open day between events. A day's child values
 * are taken only while a day is open, and a weather is added only at its closing tag. The stream
 * is closed in every case, including a parse error.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.tools.UiUtils;
import mitaza.weather.TWeather;
import mitaza.weather.TWeatherList;

/**
 * Parses "weathers": each "weather" holds a "city" and its "day" elements in date order. Missing
 * or empty text values stay "--".
 */
public class WeatherXmlParser {

	private TWeatherList weatherList;
	private TWeather weather;
	private List<TWeather.Day> dayList;
	private TWeather.Day day;

	public TWeatherList loadWeatherList(InputStream data) throws IOException, XmlPullParserException {
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(data, "UTF-8");
			// The first event after setInput is START_DOCUMENT, which creates the list before any
			// tag is seen.
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					weatherList = new TWeatherList();
					break;

				case XmlPullParser.START_TAG:
					String name = xmlPullParser.getName();
					if ("weather".equals(name)) {
						weather = new TWeather();
						dayList = new ArrayList<TWeather.Day>();
					} else if ("city".equals(name) && weather != null) {
						weather.iLoc.city = xmlPullParser.nextText();
					} else if ("day".equals(name) && weather != null) {
						day = new TWeather.Day();
					} else if (day != null) {
						String text = xmlPullParser.nextText();
						if ("dIcon".equals(name)) {
							// Icons are parsed leniently, so empty or malformed text gives 0.
							day.dIcon = UiUtils.str2int(text);
						} else if ("nIcon".equals(name)) {
							day.nIcon = UiUtils.str2int(text);
						} else if (text.length() > 0) {
							if ("dTianqi".equals(name)) {
								day.dTianqi = text;
							} else if ("nTianqi".equals(name)) {
								day.nTianqi = text;
							} else if ("hi".equals(name)) {
								day.hi = text;
							} else if ("low".equals(name)) {
								day.low = text;
							}
						}
					}
					break;

				case XmlPullParser.END_TAG:
					if ("day".equals(xmlPullParser.getName()) && day != null) {
						dayList.add(day);
						day = null;
					} else if ("weather".equals(xmlPullParser.getName()) && weather != null) {
						// At least one slot, so dayArray[0] is null when no day came.
						weather.dayArray = dayList.toArray(new TWeather.Day[Math.max(dayList.size(), 1)]);
						weatherList.weathers.add(weather);
						weather = null;
					}
					break;

				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			// An input with no weather elements returns an empty list.
			return weatherList;
		} finally {
			data.close();
		}
	}
}
