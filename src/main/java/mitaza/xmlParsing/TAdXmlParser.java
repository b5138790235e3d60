/*
 * Parses an ad list in XML into groups: each item element becomes a TAdList holding its position
 * and the TAd objects read from its ad children. Start tags create or fill the current group and
 * ad, and end tags commit them upward. The fields adGroup, ads and tad carry that nesting from one
 * event to the next.
 */
package mitaza.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Picture;
import mitaza.entity.TAd;
import mitaza.entity.TAdList;
import mitaza.tools.UiUtils;

public class TAdXmlParser {

	private List<TAdList> adGroups;
	private TAdList adGroup;
	private List<TAd> ads;
	private TAd tad;

	public List<TAdList> getTAd(InputStream data) {

		Log.e("TAd", "read xml....");
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(data, "UTF-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:
					// The first event from getEventType is START_DOCUMENT, so each call starts
					// from a fresh group list.
					adGroups = new ArrayList<TAdList>();
					break;

				case XmlPullParser.START_TAG:
					if ("item".equals(xmlPullParser.getName())) {							// 广告组
						adGroup = new TAdList();
						ads = new ArrayList<TAd>();
						// The position comes from the item's first attribute by index, whatever
						// that attribute is named.
						adGroup.setAdPos(UiUtils.str2int(xmlPullParser.getAttributeValue(0))); // 获取位置

					} else if ("ad".equals(xmlPullParser.getName())) {						    // 广告
						tad = new TAd();

					} else if ("id".equals(xmlPullParser.getName())) {
						// Unlike the img, url and content branches, id has no tad check, so an id
						// tag must sit inside an ad.
						tad.setId(UiUtils.str2int(xmlPullParser.nextText()));

					} else if ("img".equals(xmlPullParser.getName()) && tad != null) {	    // 图片
						Picture pic = new Picture(UiUtils.buildPicLink(
								xmlPullParser.nextText(), 0), null);
						tad.setADPic(pic);

					} else if ("url".equals(xmlPullParser.getName()) && tad != null) {	    // 连接
						tad.setLink(xmlPullParser.nextText());

					} else if ("content".equals(xmlPullParser.getName())
							&& tad != null) {	    									// 内容
						tad.setContent(xmlPullParser.nextText());

					}

					break;

				case XmlPullParser.END_TAG:
					// For example, an item holding two ad elements yields, at the item end tag,
					// one TAdList whose list has both TAds in document order.
					if ("ad".equals(xmlPullParser.getName()) && tad != null			// 单个广告结束
							&& ads != null) {
						ads.add(tad);
						tad = null;

					} else if ("item".equals(xmlPullParser.getName()) && adGroup != null) { // 广告组结束
						adGroup.setAds(ads);
						adGroups.add(adGroup);
						ads = null;
						adGroup = null;
					} else if ("adlist".equals(xmlPullParser.getName())
							&& adGroup != null) {
						adGroups.add(adGroup);
						adGroup = null;
					}
					break;

				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			// Parse and I/O errors are only logged and lead to the null return. The stream is
			// closed on every exit.
			return adGroups;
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
