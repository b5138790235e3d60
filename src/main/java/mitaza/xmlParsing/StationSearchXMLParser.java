/*
 * Turns a station-to-station search result in XML into a list of TrainInfo objects, one per item
 * element, in a single forward pass of an Android pull parser. The page details chufa, daoda,
 * currentpage and pagecount go into static fields of SResources rather than into the return value,
 * so callers read them from there after the call. The list and the item being filled are instance
 * fields, so one instance should not parse two streams at the same time.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.TrainInfo;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

public class StationSearchXMLParser {

	/**
	 * Replaced only when a channel start tag is seen. On a fresh instance, a document with no
	 * channel element returns null here. A reused instance returns whatever list it held before.
	 */
	private List<TrainInfo> infoList;
	/**
	 * The item being filled, which is null between items. Child tags such as no or type write into
	 * it, so an item start tag must come before them.
	 */
	private TrainInfo info;
	public List<TrainInfo> getStationList(InputStream data) {

		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(data, "utf-8");
			int eventCode = xmlPullParser.getEventType();
			// Events are visited strictly in document order. The loop ends only at END_DOCUMENT or
			// when an exception leaves it.
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					if ("channel".equals(xmlPullParser.getName())) {
						infoList = new ArrayList<TrainInfo>();
					}
					// nextText reads the element's text and leaves the parser on that element's
					// end tag. The next() call at the bottom of the loop then steps past it, so
					// the END_TAG case never sees leaf elements.
					if ("chufa".equals(xmlPullParser.getName())) {
						SResources.chufa = xmlPullParser.nextText();
					} else if ("daoda".equals(xmlPullParser.getName())) {
						SResources.daoda = xmlPullParser.nextText();
					} else if ("currentpage".equals(xmlPullParser.getName())) {
						// Only currentpage and pagecount are converted with str2int. Every item
						// field except yunxing is stored as raw text.
						SResources.currentpage = UiUtils.str2int(xmlPullParser
								.nextText());
					} else if ("pagecount".equals(xmlPullParser.getName())) {
						SResources.pagecount = UiUtils.str2int(xmlPullParser
								.nextText());
					} else if ("item".equals(xmlPullParser.getName())) {
						info = new TrainInfo();
					} else if ("no".equals(xmlPullParser.getName())) {
						info.checi = xmlPullParser.nextText();
					} else if ("type".equals(xmlPullParser.getName())) {
						info.type = xmlPullParser.nextText();
					} else if ("startstation".equals(xmlPullParser.getName())) {
						info.startstation = xmlPullParser.nextText();
					} else if ("endstation".equals(xmlPullParser.getName())) {
						info.endstation = xmlPullParser.nextText();
					} else if ("starttime".equals(xmlPullParser.getName())) {
						info.starttime = xmlPullParser.nextText();
					} else if ("endtime".equals(xmlPullParser.getName())) {
						info.endtime = xmlPullParser.nextText();
					} else if ("yunxing".equals(xmlPullParser.getName())) {
						info.yunxingtime = UiUtils.getChangeTime(xmlPullParser.nextText());
					} else if ("licheng".equals(xmlPullParser.getName())) {
						info.distance = xmlPullParser.nextText();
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
					}
					break;

				case XmlPullParser.END_TAG:
					// Only the item end tag is acted on: it appends the finished TrainInfo and
					// clears the slot for the next item.
					if ("item".equals(xmlPullParser.getName())) {
						infoList.add(info);
						info = null;
					}
					break;

				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			// Reached when END_DOCUMENT stops the loop. A parse or I/O error is logged instead and
			// falls through to the null return. Any other runtime exception propagates, after
			// finally has closed the stream.
			return infoList;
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
