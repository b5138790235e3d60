/*
 * Reads a short XML reply into an HttpResult: the code comes from the "result" element and the
 * message from the text of the "msg" element. Returns null if parsing or reading fails, and always
 * closes the stream.
 */
package mitaza.xmlParsing;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.HttpResult;
import mitaza.tools.UiUtils;

public class HttpResultXMLParser {
	private HttpResult result;
	public HttpResult getHttpResult(InputStream is) {
		 XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(is, "UTF-8");
				int eventCode = parser.getEventType();
				while (eventCode != XmlPullParser.END_DOCUMENT) {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						result = new HttpResult();
						break;
					case XmlPullParser.START_TAG:
						if("result".equals(parser.getName())){
							// The attribute is read by index, not by name, so the code must be the
							// first attribute of "result".
							int resultCode = UiUtils.str2int(parser.getAttributeValue(0));
							result.setResultCode(resultCode);
						} else if("msg".equals(parser.getName())){
							result.setResultInfo(parser.nextText());
						}
						break;
					}
					eventCode = parser.next();
				}
				return result;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
	}

}
