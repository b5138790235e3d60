/*
 * Builds a UserInfo from a profile XML stream. A user start tag creates the object, and the known
 * child tags that follow copy their text into it. Three fields are converted to int, and the
 * avatar id is turned into a Picture link. Every field branch checks that a user has been started,
 * so child tags before it are passed over. End tags are ignored, and the object is returned once
 * the whole document has been read.
 */
package mitaza.xmlParsing;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import mitaza.entity.Picture;
import mitaza.entity.UserInfo;
import mitaza.tools.UiUtils;

public class UserInfoXmlParser {

	/**
	 * Each user start tag replaces this object, so with several user elements the last one is
	 * returned. On a fresh instance, a document with no user tag returns null.
	 */
	private UserInfo user;

	public UserInfo getUserInfo(InputStream data) {

		Log.e("User", "read xml....");
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(data, "UTF-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:
					// A tag that matches no branch is not read with nextText. The loop's next()
					// call simply moves on to its text or child events.
					if ("user".equals(xmlPullParser.getName())) {
						user = new UserInfo();
					} else if ("username".equals(xmlPullParser.getName())
							&& user != null) {
						user.username = xmlPullParser.nextText();
					} else if ("nickname".equals(xmlPullParser.getName())
							&& user != null) {
						user.nickname = xmlPullParser.nextText();
					} else if ("mobile".equals(xmlPullParser.getName())
							&& user != null) {
						user.mobile = xmlPullParser.nextText();
					} else if ("gender".equals(xmlPullParser.getName())
							&& user != null) {
						user.gender = xmlPullParser.nextText();
					} else if ("birthday".equals(xmlPullParser.getName())
							&& user != null) {
						user.birthday = xmlPullParser.nextText();
					} else if ("city".equals(xmlPullParser.getName())
							&& user != null) {
						user.city = xmlPullParser.nextText();
					} else if ("credit".equals(xmlPullParser.getName())
							&& user != null) {
						// credit, taobaocredit and complete are the only fields converted with
						// str2int. The others keep the raw text.
						user.credit = UiUtils.str2int(xmlPullParser.nextText());
					} else if ("taobaocredit".equals(xmlPullParser.getName())
							&& user != null) {
						user.taobaocredit = UiUtils.str2int(xmlPullParser
								.nextText());
					} else if ("email".equals(xmlPullParser.getName())
							&& user != null) {
						user.email = xmlPullParser.nextText();
					} else if ("note".equals(xmlPullParser.getName())
							&& user != null) {
						user.note = xmlPullParser.nextText();
					} else if ("password".equals(xmlPullParser.getName())
							&& user != null) {
						user.password = xmlPullParser.nextText();
					} else if ("id".equals(xmlPullParser.getName())
							&& user != null) {
						user.id = xmlPullParser.nextText();
					} else if ("score".equals(xmlPullParser.getName())
							&& user != null) {
						user.score = xmlPullParser.nextText();
					} else if ("level".equals(xmlPullParser.getName())
							&& user != null) {
						user.level = xmlPullParser.nextText();
					} else if ("faith".equals(xmlPullParser.getName())
							&& user != null) {
						user.faith = xmlPullParser.nextText();
					} else if ("complete".equals(xmlPullParser.getName())
							&& user != null) {
						user.complete = UiUtils
								.str2int(xmlPullParser.nextText());
					} else if ("lianghao".equals(xmlPullParser.getName())
							&& user != null) {
						user.lianghao = xmlPullParser.nextText();
					} else if ("city".equals(xmlPullParser.getName())
							&& user != null) {
						user.setCity(xmlPullParser.nextText());
					}

					// Picture
					else if ("avatarId".equals(xmlPullParser.getName())
							&& user != null) {
						// The id goes through buildPicLink with 1, not the 0 the ad parser passes.
						// A null or one-character result leaves the avatar unset.
						String avatar = UiUtils.buildPicLink(
								xmlPullParser.nextText(), 1);
						if (avatar != null && avatar.length() > 1) {
							user.setAvatar(new Picture(avatar, null));
						}
					} else if ("regdate".equals(xmlPullParser.getName())
							&& user != null) {
						user.regdate = xmlPullParser.nextText();
					}

					break;

				case XmlPullParser.END_TAG:

					break;

				default:
					break;
				}
				eventCode = xmlPullParser.next();
			}
			// Parse and I/O errors are only logged and end in the null return below. The stream is
			// closed on every path.
			return user;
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
