/*
 * Reads flight search data from response bytes with regular expressions loaded from asset files.
 * getSearchFlight returns one TFlight per match, getFlightDetail fills a single TFlight, and
 * getFlightNum extracts a count. Each method reads its own asset as UTF-8, compiles it, and copies
 * numbered capture groups into fields.
 */
package mitaza.xmlParsing;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mitaza.entity.TFlight;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

public class FlightParser {
	private List<TFlight> fList;
	private TFlight detail;

	public List<TFlight> getSearchFlight(byte[] bt, Context mContext) {
		String parserStr = "";
		String dataStr = "";
		try {
			// Only this method decodes the response explicitly as UTF-8; the other methods use the
			// platform default charset.
			dataStr = new String(bt, "utf-8");
			// 获取分析正则表达式
			InputStream in = mContext.getAssets().open("taobaojp.dat");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				baos.write(c);
			}
			in.close();
			byte[] word_utf = baos.toByteArray();
			parserStr = new String(word_utf, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Pattern p = Pattern.compile(parserStr);
		Matcher m = p.matcher(dataStr);
		fList = new ArrayList<TFlight>();
		while (m.find()) {
			if (m.groupCount() >= 13) {
				TFlight f = new TFlight();
				f.airways = m.group(3);
				
				String resStr = m.group(4);
				if(resStr != null && resStr.length() > 0){
					// The captured link is HTML-escaped, e.g. "a=1&amp;b=2" becomes "a=1&b=2".
					resStr = resStr.replace("&amp;", "&");
				}
				f.detailUrl = resStr;

				f.flightNo = m.group(5);
				f.model = m.group(6);
				f.modelNo = m.group(7);
				f.start = m.group(8);
				f.from = m.group(9);
				f.end = m.group(10);
				f.to = m.group(11);
				f.price = m.group(12);
				// Discount is taken from group 14 if it is non-empty, otherwise from group 15; if
				// both are empty the field keeps its initial value.
				if (m.group(14) != null && m.group(14).length() > 0) {
					f.discount = m.group(14);
				} else if(m.group(15) != null && m.group(15).length() > 0){
					f.discount = m.group(15);
				}
				fList.add(f);
			}
		}
		// Returns an empty list, never null, when nothing matches.
		return fList;
	}

	public TFlight getFlightDetail(byte[] bt, Context mContext) {
		String parserStr = "";
		String dataStr = new String(bt);
		try {
			// 获取分析正则表达式
			InputStream in = mContext.getAssets().open("taobaojpdetail.dat");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				baos.write(c);
			}
			in.close();
			byte[] word_utf = baos.toByteArray();
			parserStr = new String(word_utf, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Pattern p = Pattern.compile(parserStr);
		Matcher m = p.matcher(dataStr);
			// Each match replaces detail, so the result reflects the last match. If nothing
			// matches, the field keeps its earlier value, which is null before the first
			// successful call.
			while (m.find()) {
				detail = new TFlight();
				if (m.groupCount() >= 46) {
					// Group 2 is split on single spaces. For example, "AB 123" gives airways "AB"
					// and flightNo "123"; any other number of pieces leaves both fields unset.
					String[] newStr = m.group(2).split(" ");
					if(newStr != null && newStr.length == 2){
						detail.airways = newStr[0];
						detail.flightNo = newStr[1];
					}
					detail.start = m.group(4);
					detail.from = m.group(5);
					detail.end = m.group(6);
					detail.to = m.group(7);
					detail.date = m.group(9);
					detail.model = m.group(11);
					detail.price = m.group(13);
					detail.discount = m.group(15);
					detail.stop = m.group(17);
					detail.airtaxAndfuelTax = m.group(19);
					detail.agency = m.group(21);
					detail.confirmUrl = SResources.flightDetailUrl;
					// Joins groups 45 and 46 with a full-width colon.
					detail.changRule = m.group(45) + "："
							+ m.group(46);
					
				}
			}
		return detail;
	}

	public int getFlightNum(byte[] bt, Context mContext) {
		int flightNum = 0;
		String parserStr = "";
		String dataStr = new String(bt);
		try {
			// 获取分析正则表达式
			InputStream in = mContext.getAssets().open("taobaojpnum.dat");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				baos.write(c);
			}
			in.close();
			byte[] word_utf = baos.toByteArray();
			parserStr = new String(word_utf, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Pattern p = Pattern.compile(parserStr);
		Matcher m = p.matcher(dataStr);
			// The last match wins, and the count stays 0 when nothing matches. The group text is
			// converted with UiUtils.str2int.
			while (m.find()) {
				if (m.groupCount() >= 1) {
					flightNum = UiUtils.str2int(m.group(1));
				}
			}
		return flightNum;
	}

}
