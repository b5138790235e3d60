/*
 * Reads one train's timetable in XML into a single TrainInfo. Tags directly under channel set
 * train-level fields such as times, distance and fares, and each item element becomes a Station
 * appended to a list. The list is created together with the TrainInfo at the channel start tag,
 * but it is attached to the TrainInfo only at the channel end tag. State lives in instance fields,
 * so one instance should parse one stream at a time.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Station;
import mitaza.entity.TrainInfo;
import mitaza.tools.UiUtils;

public class TrainNumXMLParser {

	/**
	 * Created at the channel start tag. Every train-level tag below writes into it, so those tags
	 * must come after channel.
	 */
	private TrainInfo info;
	/**
	 * Collects stations in document order and is handed to info only when channel closes.
	 */
	private List<Station> staList;
	/**
	 * The current stop: an item start tag creates it, and the item end tag appends it and clears
	 * it.
	 */
	private Station station;

	public TrainInfo getTrainInfo(InputStream data) {

		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(data, "utf-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					// Train-level and station-level tags share one if chain, so a tag is mapped by
					// its name alone, not by its parent. Station fares use full names such as
					// yingzuo while train fares use short ones such as yzprice, which keeps the
					// two sets apart.
					if ("channel".equals(xmlPullParser.getName())) {
						info = new TrainInfo();
						staList = new ArrayList<Station>();
					} else if ("checi".equals(xmlPullParser.getName())) {
						info.checi = xmlPullParser.nextText();
					} else if ("distance".equals(xmlPullParser.getName())) {
						info.distance = xmlPullParser.nextText();
					} else if ("time".equals(xmlPullParser.getName())) {
						// Only the train's total run time goes through getChangeTime. Each
						// station's yunxing is stored as raw text.
						info.yunxingtime = UiUtils.getChangeTime(xmlPullParser
								.nextText());
					} else if ("type".equals(xmlPullParser.getName())) {
						info.type = xmlPullParser.nextText();
					} else if ("starttime".equals(xmlPullParser.getName())) {
						info.starttime = xmlPullParser.nextText();
					} else if ("endtime".equals(xmlPullParser.getName())) {
						info.endtime = xmlPullParser.nextText();
					} else if ("popdate".equals(xmlPullParser.getName())) {
						info.popdate = xmlPullParser.nextText();
					} else if ("startstation".equals(xmlPullParser.getName())) {
						info.startstation = xmlPullParser.nextText();
					} else if ("endstation".equals(xmlPullParser.getName())) {
						info.endstation = xmlPullParser.nextText();
					} else if ("tiannum".equals(xmlPullParser.getName())) {
						info.tiannum = xmlPullParser.nextText();
					} else if ("yzprice".equals(xmlPullParser.getName())) {
						info.yingzuo = xmlPullParser.nextText();
					} else if ("rzprice".equals(xmlPullParser.getName())) {
						info.ruanzuo = xmlPullParser.nextText();
					} else if ("ywsprice".equals(xmlPullParser.getName())) {
						info.yingwoshang = xmlPullParser.nextText();
					} else if ("ywzprice".equals(xmlPullParser.getName())) {
						info.yingwozhong = xmlPullParser.nextText();
					} else if ("ywxprice".equals(xmlPullParser.getName())) {
						info.yingwoxia = xmlPullParser.nextText();
					} else if ("rwsprice".equals(xmlPullParser.getName())) {
						info.ruanwoshang = xmlPullParser.nextText();
					} else if ("rwxprice".equals(xmlPullParser.getName())) {
						info.ruanwoxia = xmlPullParser.nextText();
					} else if ("item".equals(xmlPullParser.getName())) {
						station = new Station();
					} else if ("zhanci".equals(xmlPullParser.getName())) {
						station.zhanci = xmlPullParser.nextText();
					} else if ("station".equals(xmlPullParser.getName())) {
						station.station = xmlPullParser.nextText();
					} else if ("ddtime".equals(xmlPullParser.getName())) {
						station.ddtime = xmlPullParser.nextText();
					} else if ("cftime".equals(xmlPullParser.getName())) {
						station.cftime = xmlPullParser.nextText();
					} else if ("tianshu".equals(xmlPullParser.getName())) {
						station.tianshu = xmlPullParser.nextText();
					} else if ("yunxing".equals(xmlPullParser.getName())) {
						station.yunxing = xmlPullParser.nextText();
					} else if ("licheng".equals(xmlPullParser.getName())) {
						station.licheng = xmlPullParser.nextText();
					} else if ("yingzuo".equals(xmlPullParser.getName())) {
						station.yingzuo = xmlPullParser.nextText();
					} else if ("ruanzuo".equals(xmlPullParser.getName())) {
						station.ruanzuo = xmlPullParser.nextText();
					} else if ("yingwoshang".equals(xmlPullParser.getName())) {
						station.yingwoshang = xmlPullParser.nextText();
					} else if ("yingwozhong".equals(xmlPullParser.getName())) {
						station.yingwozhong = xmlPullParser.nextText();
					} else if ("yingwoxia".equals(xmlPullParser.getName())) {
						station.yingwoxia = xmlPullParser.nextText();
					} else if ("ruanwoshang".equals(xmlPullParser.getName())) {
						station.ruanwoshang = xmlPullParser.nextText();
					} else if ("ruanwoxia".equals(xmlPullParser.getName())) {
						station.ruanwoxia = xmlPullParser.nextText();
					} else if ("yideng".equals(xmlPullParser.getName())) {
						station.yideng = xmlPullParser.nextText();
					} else if ("erdeng".equals(xmlPullParser.getName())) {
						station.erdeng = xmlPullParser.nextText();
					}

					break;

				case XmlPullParser.END_TAG:
					// For example, a channel with three item elements makes three add calls here,
					// then the channel end tag attaches the three-station list to info.
					if ("item".equals(xmlPullParser.getName())) {
						staList.add(station);
						station = null;
					} else if ("channel".equals(xmlPullParser.getName())) {
						info.stationList = staList;
					}
					break;

				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			// On a fresh instance this is null if no channel tag appeared. Parse and I/O errors
			// are only logged and end in the null return below, and finally closes the stream
			// either way.
			return info;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				data.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
