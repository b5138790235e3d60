/*
 * Builds flight-status records from raw response bytes by running a regular expression, read from
 * an app asset, over the text, one FlightNews per match. The two methods differ in the asset they
 * read and in how their capture groups map to fields. getSearchCity takes the route cities from
 * SResources instead of the match. Any scheduled or actual time that is missing or empty becomes
 * "--:--". Each call replaces the list field it returns.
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

import mitaza.entity.FlightNews;
import mitaza.res.SResources;

public class FlightNewParser {
	private List<FlightNews> newsList;// 搜索航班结果
	private List<FlightNews> newsCityList;
	public List<FlightNews> getSearchNum(byte[] bt, Context mContext) {
		String parserStr = "";
		// The response is decoded with the platform default charset, while the pattern below is
		// decoded as UTF-8.
		String dataStr = new String(bt);
		try {
			// 获取分析正则表达式
			InputStream in = mContext.getAssets().open("fstatus1.dat");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int c;
			// Copies the whole asset one byte at a time, so the pattern can be compiled from the
			// complete text.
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
		newsList = new ArrayList<FlightNews>();
			while (m.find()) {
				int count = m.groupCount();
				// groupCount belongs to the compiled pattern, not to this match, so this check
				// gives the same result for every match.
				if (count >= 10) {
					FlightNews flightNews = new FlightNews();
					flightNews.flightNo = m.group(1);
					flightNews.from = m.group(2);
					flightNews.to = m.group(3);
					String planStart = m.group(4);
					// A group that did not take part in the match returns null; both null and ""
					// are replaced by the placeholder.
					if(planStart == null || planStart.length() < 1){
						planStart = "--:--";
					}
					flightNews.planStart = planStart;
					
					String planEnd = m.group(5);
					if(planEnd == null || planEnd.length() < 1){
						planEnd = "--:--";
					}
					flightNews.planEnd = planEnd;
					
					String actualStart = m.group(6);
					if(actualStart == null || actualStart.length() < 1){
						actualStart = "--:--";
					}
					flightNews.actualStart = actualStart;
					
					String actualEnd = m.group(7);
					if(actualEnd == null || actualEnd.length() < 1){
						actualEnd = "--:--";
					}
					flightNews.actualEnd = actualEnd;
					
					flightNews.terminalStart = m.group(8);
					flightNews.terminalEnd = m.group(9);
					flightNews.status = m.group(11);
					newsList.add(flightNews);
				}
			}
		// Returns an empty list, never null, when nothing matches.
		return newsList;
	
	}
	
	public List<FlightNews> getSearchCity(byte[] bt, Context mContext) {
		String parserStr = "";
		String dataStr = new String(bt);
		try {
			// 获取分析正则表达式
			InputStream in = mContext.getAssets().open("fstatus2.dat");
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
		newsCityList = new ArrayList<FlightNews>();
			while (m.find()) {
				int count = m.groupCount();
				if (count >= 8) {
					FlightNews flightNews = new FlightNews();
					flightNews.flightNo = m.group(1);
					// The cities come from the static SResources fields, so every record in one
					// result carries the same route.
					flightNews.from = SResources.fromCity;
					flightNews.to = SResources.endCity;
					String planStart = m.group(2);
					if(planStart == null || planStart.length() < 1){
						planStart = "--:--";
					}
					flightNews.planStart = planStart;
					
					String planEnd = m.group(3);
					if(planEnd == null || planEnd.length() < 1){
						planEnd = "--:--";
					}
					flightNews.planEnd = planEnd;
					
					String actualStart = m.group(4);
					if(actualStart == null || actualStart.length() < 1){
						actualStart = "--:--";
					}
					flightNews.actualStart = actualStart;
					
					String actualEnd = m.group(5);
					if(actualEnd == null || actualEnd.length() < 1){
						actualEnd = "--:--";
					}
					flightNews.actualEnd = actualEnd;
					flightNews.terminalStart = m.group(6);
					flightNews.terminalEnd = m.group(7);
					// Status is read from group 9; group 8 is not read.
					flightNews.status = m.group(9);
					newsCityList.add(flightNews);
				}
			}
		return newsCityList;
	
	}

}
