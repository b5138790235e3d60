/*
 * Checks three rules without going through the flight screens: HomeEngine.sort's time bands and
 * orders on hand-built TFlight lists, the flight and status parsers on pages fetched from the
 * local server, and CalendarAct's refusal of past days. fetch returns a page's raw bytes, posting
 * a UTF-8 body when one is given, so the parsers receive bytes as downloaded. Some parser calls
 * run after SResources statics have been set, and those assignments stay before their parse.
 */
package mitaza.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mitaza.TestSupport;
import mitaza.activity.CalendarAct;
import mitaza.activity.R;
import mitaza.entity.FlightNews;
import mitaza.entity.TFlight;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;
import mitaza.xmlParsing.FlightNewParser;
import mitaza.xmlParsing.FlightParser;

/** HomeEngine.sort, the flight page parsers over the stand-in's pages, CalendarAct's date rule. */
@RunWith(RobolectricTestRunner.class)
public class FlightRulesTest {

	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	static byte[] fetch(String url, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput turns the request into a POST; the body is written and closed before
		// getInputStream sends it and reads the reply.
		if (post != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(post.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// Copies one byte at a time until read returns -1 at the end of the stream.
		for (int n; (n = in.read()) != -1;) {
			b.write(n);
		}
		return b.toByteArray();
	}

	static String starts(List<TFlight> list) {
		StringBuilder sb = new StringBuilder();
		for (TFlight f : list) {
			sb.append(f.start).append(" ");
		}
		// Start times joined by single spaces; trim drops the trailing space, so an empty list
		// gives "".
		return sb.toString().trim();
	}

	@Test
	public void sortKeepsTheTimeBandThenOrders() {
		List<TFlight> all = new ArrayList<TFlight>();
		String[][] rows = { { "05:30", "500" }, { "07:20", "900" }, { "09:10", "450" }, { "13:35", "780" },
				{ "17:25", "600" }, { "21:15", "300" }, { "00:40", "700" } };
		for (String[] r : rows) {
			TFlight f = new TFlight();
			f.start = r[0];
			f.price = r[1];
			all.add(f);
		}
		HomeEngine e = new HomeEngine(RuntimeEnvironment.getApplication());
		List<TFlight> out = new ArrayList<TFlight>(all);
		// The second argument is refilled rather than appended to, since it starts as a copy of
		// all. Kind 0 on band 0 gives all seven by rising price: 300, 450, 500, 600, 700, 780,
		// 900.
		e.sort(all, out, 0, 0);
		assertEquals("21:15 09:10 05:30 17:25 00:40 13:35 07:20", starts(out));
		// Band 1 (morning) keeps 07:20 and 09:10, and kind 3 puts 09:10 first.
		e.sort(all, out, 3, 1);
		assertEquals("09:10 07:20", starts(out));
		// Band 2 (afternoon) keeps 13:35 and 17:25; by price, 600 comes before 780, so 17:25
		// leads.
		e.sort(all, out, 0, 2);
		assertEquals("17:25 13:35", starts(out));
		// Band 3 spans both ends of the day, before 06:00 and from 19:00, and kind 2 orders by
		// start time.
		e.sort(all, out, 2, 3);
		assertEquals("00:40 05:30 21:15", starts(out));

		// a flight leaving on a band's edge opens that band
		for (String start : new String[] { "06:00", "12:00", "19:00" }) {
			TFlight f = new TFlight();
			f.start = start;
			f.price = "400";
			all.add(f);
		}
		// The added 06:00 flight joins the morning band, and kind 2 places it before 07:20 despite
		// its lower price.
		e.sort(all, out, 2, 1);
		assertEquals("06:00 07:20 09:10", starts(out));
		e.sort(all, out, 2, 2);
		// 12:00 opens the afternoon band and is excluded from the morning one.
		assertEquals("12:00 13:35 17:25", starts(out));
		e.sort(all, out, 2, 3);
		// 19:00 opens the night band, so the afternoon band ends just before it.
		assertEquals("00:40 05:30 19:00 21:15", starts(out));
	}

	@Test
	public void parsersReadTheStandInPages() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// page 2 of 13 by price, 5 a page: 13:35 MU5185 (7.5折), 19:05 MF8171 (8折), ..., 07:20 CA1701 (全价) on that day
		byte[] page = fetch("http://jp.m.taobao.com/flight_search_result.htm?fcity=" + URLEncoder.encode("杭州", "UTF-8")
				+ "&tcity=" + URLEncoder.encode("北京", "UTF-8") + "&sdate=2030-05-01&ps=5&p=2", null);
		// getFlightNum reads the search's total of 13 from this one page, while getSearchFlight
		// returns only the 5 rows the page holds.
		FlightParser p = new FlightParser();
		List<TFlight> list = p.getSearchFlight(page, c);
		assertEquals(13, p.getFlightNum(page, c));
		assertEquals(5, list.size());
		assertEquals("7.5折 8折 全价", list.get(0).discount + " " + list.get(1).discount + " " + list.get(4).discount);
		TFlight f = list.get(4);
		assertEquals("中国国际航空 CA1701 321(中) 07:20 萧山国际机场 09:30 首都国际机场T3", f.airways + " " + f.flightNo + " "
				+ f.modelNo + f.model + " " + f.start + " " + f.from + " " + f.end + " " + f.to);
		assertEquals("http://jp.m.taobao.com/flight_detail.htm?fn=CA1701&sdate=2030-05-01", f.detailUrl);

		// Set before parsing the detail page; the confirmUrl check below expects this URL back.
		SResources.flightDetailUrl = f.detailUrl;
		TFlight d = p.getFlightDetail(fetch(f.detailUrl, null), c);
		// The detail repeats the list row's price and discount, and adds the stop field, the
		// selling agency and the date.
		assertEquals("中国国际航空 CA1701 07:20 09:30 2030-05-01 " + f.price + " 全价 无 国航官方旗舰店", d.airways + " "
				+ d.flightNo + " " + d.start + " " + d.end + " " + d.date + " " + d.price + " " + d.discount + " " + d.stop
				+ " " + d.agency);
		assertTrue(d.changRule, d.changRule.startsWith("退改签规定：起飞前2小时"));
		assertEquals(f.detailUrl, d.confirmUrl);

		// CA1710 lands after midnight, so it has no actual arrival yet
		FlightNewParser s = new FlightNewParser();
		List<FlightNews> byNum = s.getSearchNum(fetch("http://m.veryzhun.com/flightstatus/searchnum.asp", "flightNum=CA1710"), c);
		FlightNews n = byNum.get(0);
		// --:-- marks a time not yet known, and the arrival terminal is empty, which leaves the
		// trailing space in the expected string.
		assertEquals("1 CA1710 北京 杭州 22:10 00:20 --:-- T3 ", byNum.size() + " " + n.flightNo + " " + n.from + " " + n.to + " "
				+ n.planStart + " " + n.planEnd + " " + n.actualEnd + " " + n.terminalStart + " " + n.terminalEnd);
		// Status and actual departure change with the time of day the test runs, so only their
		// allowed values and shape are checked.
		assertTrue(n.status, Arrays.asList("计划", "延误", "起飞", "到达").contains(n.status));
		assertTrue(n.actualStart.matches("\\d\\d:\\d\\d|--:--"));
		// The city parse runs with these statics holding the searched cities.
		SResources.fromCity = "北京";
		SResources.endCity = "杭州";
		List<FlightNews> byCity = s.getSearchCity(fetch("http://m.veryzhun.com/flightstatus/search.asp", "fafrom=北京&fato=杭州"), c);
		// Six flights on the route; CA1710 is the sixth.
		assertEquals(6, byCity.size());
		n = byCity.get(5);
		assertEquals("CA1710 北京 杭州 22:10 --:-- T3", n.flightNo + " " + n.from + " " + n.to + " " + n.planStart + " "
				+ n.actualEnd + " " + n.terminalStart);
	}

	@Test
	public void calendarRefusesAPastDayAndTakesToday() {
		Intent i = new Intent().putExtra("selectDate", UiUtils.getCurDate());
		CalendarAct cal = Robolectric.buildActivity(CalendarAct.class, i).setup().get();
		GridView grid = (GridView) cal.findViewById(R.id.calender);
		// left moves to the previous month, where every day is past; day 28 exists in every month,
		// so the cell lookup finds it.
		cal.findViewById(R.id.left).performClick();
		grid.performItemClick(null, position(grid.getAdapter(), 28), 0);
		assertEquals("所选日期不能早于当前日期", ShadowToast.getTextOfLatestToast());
		// A refused day leaves the calendar open.
		assertFalse(cal.isFinishing());
		cal.findViewById(R.id.backtocurmonth).performClick();
		grid.performItemClick(null, position(grid.getAdapter(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), 0);
		// Today is accepted: the calendar finishes and returns the chosen day as the "date" extra.
		assertTrue(cal.isFinishing());
		assertEquals(UiUtils.getCurDate(), shadowOf(cal).getResultIntent().getStringExtra("date"));
	}

	@Test
	public void calendarWithoutADateSelectsToday() {
		// A first calendar opened with a preselected date; the second one, built without any
		// extra, must not take that date over.
		Robolectric.buildActivity(CalendarAct.class, new Intent().putExtra("selectDate", "2030-05-01")).setup();
		CalendarAct cal = Robolectric.buildActivity(CalendarAct.class).setup().get();
		GridView grid = (GridView) cal.findViewById(R.id.calender);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		View cell = grid.getAdapter().getView(position(grid.getAdapter(), today), null, grid);
		// Today's cell in the second calendar has the text colour the test expects for the
		// selected day.
		assertEquals(Color.WHITE, ((TextView) cell.findViewById(R.id.calendar_day)).getCurrentTextColor());
	}

	static int position(ListAdapter days, int day) {
		// Returns the position of the first cell whose item equals the day number as text; if no
		// cell matches, getItem eventually fails past the end.
		int i = 0;
		while (!String.valueOf(day).equals(days.getItem(i))) {
			i++;
		}
		return i;
	}
}
