/*
 * Drives the flight screens end to end under Robolectric, against a local server started once for
 * the class. Each test builds a screen and clicks its views. It then takes the Intent that screen
 * started with next, and opens the target with open, which also checks the target class. Picker
 * screens (city, calendar, sort) hand their choice back through answer, which replays the picker's
 * result code and intent into the screen that asked. The counts, prices and flight numbers
 * asserted here come from the fixed data that server returns, such as 13 flights for the Hangzhou
 * to Beijing search.
 */
package mitaza.flight;

import static mitaza.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.TestSupport;
import mitaza.activity.*;
import mitaza.db.DBHistory;
import mitaza.entity.History;
import mitaza.entity.TFlight;
import mitaza.res.SResources;
import mitaza.tools.UiUtils;

/** The flight jobs through the real screens and the stand-in servers (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class FlightJobsTest {

	@BeforeClass
	public static void server() {
		// Runs once before any test of the class, so every screen's request finds a server to
		// answer it.
		TestSupport.startServer();
	}

	/** The next screen a started, once its reply is in. */
	static Intent next(Activity a) throws Exception {
		ShadowActivity s = shadowOf(a);
		// A one-element array, because the lambda cannot assign a local; it carries the found
		// intent out of waitFor.
		Intent[] i = new Intent[1];
		// Once an intent is found, the left operand short-circuits, so a later poll never
		// overwrites the intent already taken off Robolectric's queue with null.
		waitFor(() -> i[0] != null || (i[0] = s.getNextStartedActivity()) != null);
		return i[0];
	}

	static <T extends Activity> T open(Class<T> c, Intent i) throws Exception {
		// Checking the target class first makes a wrong navigation fail here rather than as a bad
		// cast or a missing view later; setup runs the activity through create, start, resume and
		// visible.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// The click may post work to the main looper, and idling runs it so the assertions after a
		// click see the screen's new state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String day(int plus) {
		// Today plus the given number of days, in the yyyy-MM-dd form the screens use; day(1) is
		// tomorrow and day(3) is three days ahead.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, plus);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Feeds the result a picker screen gave back to the screen that asked for it. */
	static void answer(Activity from, Intent asked, Activity picker) {
		// The request intent lets Robolectric find the request code the asking screen used, so its
		// onActivityResult gets the picker's setResult values as if the picker had finished.
		shadowOf(from).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Once a footer is added, the ListView wraps its adapter and the count includes the
		// footer; unwrapping gives the data rows only, so counts such as 10 and 13 exclude the
		// footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The site sends each page cheapest first, as the default sort label says. */
	static void assertPriceOrder(ListAdapter a) {
		// Compares each neighbouring pair; str2int reads a price it cannot parse as 0, so such a
		// row could only pass at the front.
		for (int i = 1; i < a.getCount(); i++) {
			assertTrue(UiUtils.str2int(((TFlight) a.getItem(i - 1)).price) <= UiUtils.str2int(((TFlight) a.getItem(i)).price));
		}
	}

	/** Flight with both cities typed, searched for that day. */
	static ActivityController<FlightSearch> search(Flight f, String from, String to, String date) throws Exception {
		((TextView) f.findViewById(R.id.edit_city_start)).setText(from);
		((TextView) f.findViewById(R.id.edit_city_end)).setText(to);
		((TextView) f.findViewById(R.id.txt_date_start)).setText(date);
		click(f, R.id.btn_price);
		// Returns the controller rather than the activity so a caller can later pause, stop and
		// destroy the list screen.
		return Robolectric.buildActivity(FlightSearch.class, next(f)).setup();
	}

	/** Opens the detail of one row of a result list. */
	static FlightInfo detail(Activity list, int row) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// The position doubles as the id here; it indexes a data row only while it is below the
		// data count, because a footer follows the rows.
		lv.performItemClick(null, row, row);
		return open(FlightInfo.class, next(list));
	}

	@Test
	public void searchPicksCitiesAndDatePagesSortsAndFilters() throws Exception {
		Flight f = Robolectric.buildActivity(Flight.class).setup().get();
		click(f, R.id.btn_price);
		// With no departure city, the search button only shows a toast and starts no screen.
		assertEquals("请输入出发城市", ShadowToast.getTextOfLatestToast());
		click(f, R.id.lin_city_start);
		// The city picker is started for a result; its intent is kept so the answer can be matched
		// to this request.
		Intent asked = shadowOf(f).getNextStartedActivity();
		CityAct city = open(CityAct.class, asked);
		((ListView) city.findViewById(R.id.listview_citys)).performItemClick(null, 8, 8);
		// Row 8 of the city list is the one the next assertion expects to land in the departure
		// field.
		answer(f, asked, city);
		assertEquals("杭州", text(f.getWindow().getDecorView(), R.id.edit_city_start));
		click(f, R.id.btn_price);
		assertEquals("请输入到达城市", ShadowToast.getTextOfLatestToast());
		((TextView) f.findViewById(R.id.edit_city_end)).setText("北京");

		click(f, R.id.lin_date_start);
		asked = shadowOf(f).getNextStartedActivity();
		// The calendar gets the date currently shown in the field, today's date on a fresh screen,
		// as its preselected day.
		assertEquals(UiUtils.getCurDate(), asked.getStringExtra("selectDate"));
		CalendarAct cal = open(CalendarAct.class, asked);
		// One press of right moves the calendar to the next month; the expected date below is
		// built the same way.
		click(cal, R.id.right);
		ListAdapter days = ((android.widget.GridView) cal.findViewById(R.id.calender)).getAdapter();
		// Cells before the month's first day do not read "1", so scanning from 0 finds the
		// position of day 1 in the shown month.
		int first = 0;
		while (!"1".equals(days.getItem(first))) {
			first++;
		}
		((android.widget.GridView) cal.findViewById(R.id.calender)).performItemClick(null, first, 0);
		answer(f, asked, cal);
		Calendar c = Calendar.getInstance();
		// Day 1 is set before adding the month, so the expected value is the first of next month
		// whatever today's day is.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		assertEquals(date, text(f.getWindow().getDecorView(), R.id.txt_date_start));

		click(f, R.id.btn_price);
		Intent found = next(f);
		// The started list carries the picked date, and the search has already been saved as a
		// type-2 history row with both cities.
		assertEquals(date, found.getStringExtra("startDate"));
		History h = new DBHistory(f).getHistoryList(2).get(0);
		assertEquals("杭州-北京", h.start + "-" + h.end);

		// 13 flights: a page of 10, then the footer brings the other 3 and goes
		FlightSearch fs = open(FlightSearch.class, found);
		ListView lv = (ListView) fs.findViewById(R.id.listview);
		// flightNum holds the total the server reported for the whole search, while the list holds
		// only the first page.
		assertEquals(13, SResources.flightNum);
		assertEquals(10, rows(lv).getCount());
		assertEquals(1, lv.getFooterViewsCount());
		// The header joins the date with the default time band (all day) and the default order
		// (price from low to high).
		assertEquals(date + " 全天 价格从低到高", text(fs.getWindow().getDecorView(), R.id.txt_sort));
		assertPriceOrder(rows(lv));
		// Position 10 of the wrapping adapter is the footer after 10 data rows; clicking it loads
		// the next page asynchronously, hence the wait for 13 rows.
		lv.getAdapter().getView(10, null, lv).performClick();
		waitFor(() -> rows(lv).getCount() == 13);
		// With all 13 flights shown, no further page exists and the footer is removed.
		assertEquals(0, lv.getFooterViewsCount());
		assertPriceOrder(rows(lv));

		// FlightSort: price from high to low, mornings only
		click(fs, R.id.lin_sort);
		asked = shadowOf(fs).getNextStartedActivity();
		FlightSort sort = open(FlightSort.class, asked);
		// These two radio buttons give price from high to low and mornings only, as the header
		// below confirms; btn_right confirms the choice.
		click(sort, R.id.radioBtn_sort_1);
		click(sort, R.id.radioBtn_time_1);
		click(sort, R.id.btn_right);
		answer(fs, asked, sort);
		assertEquals(date + " 上午 价格从高到低", text(fs.getWindow().getDecorView(), R.id.txt_sort));
		// Filtering happens on the flights already loaded: 6 of the 13 leave in the morning band.
		assertEquals(6, rows(lv).getCount());
		for (int i = 0; i < 6; i++) {
			TFlight t = (TFlight) rows(lv).getItem(i);
			// Zero-padded HH:mm strings compare in time order; the check is strict at both ends,
			// and the server's morning flights fall strictly inside.
			assertTrue(t.start, t.start.compareTo("06:00") > 0 && t.start.compareTo("12:00") < 0);
			// Descending order: from the second row on, each price is no higher than the one
			// before it.
			assertTrue(i == 0 || UiUtils.str2int(t.price) <= UiUtils.str2int(((TFlight) rows(lv).getItem(i - 1)).price));
		}
	}

	@Test
	public void detailForwardsBySmsAndOpensBooking() throws Exception {
		// Tomorrow, so the search date is in the future.
		String date = day(1);
		FlightSearch list = search(Robolectric.buildActivity(Flight.class).setup().get(), "杭州", "北京", date).get();
		// Pages come cheapest first, so row 0 is the cheapest flight of the search.
		TFlight cheapest = (TFlight) rows((ListView) list.findViewById(R.id.listview)).getItem(0);
		FlightInfo info = detail(list, 0);
		View v = info.getWindow().getDecorView();
		assertEquals(cheapest.airways + " " + cheapest.flightNo, text(v, R.id.txt_go_airname));
		// The detail shows the date without the year; substring(5) drops the "yyyy-" prefix.
		assertEquals(date.substring(5), text(v, R.id.txt_go_date));
		assertEquals(cheapest.start, text(info.findViewById(R.id.inc_go_start), R.id.txt_time));
		assertEquals("北京", text(info.findViewById(R.id.inc_go_end), R.id.txt_city));
		assertTrue(text(v, R.id.txt_totalprice).matches("去程总价：\\d+"));
		// A one-way detail hides the return leg's header.
		assertEquals(View.GONE, info.findViewById(R.id.lin_back_title).getVisibility());

		click(info, R.id.lin_sms);
		Intent sms = shadowOf(info).getNextStartedActivity();
		// Forwarding by SMS uses ACTION_SENDTO, and the body starts with the one-way label, the
		// date, the airline and the flight number, each on its own line.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("单程航班\n日期：" + date
				+ "\n航空公司：" + cheapest.airways + "\n航班号：" + cheapest.flightNo + "\n"));
		info.findViewById(R.id.inc_go_booking).findViewById(R.id.btn_booking).performClick();
		Intent book = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, book.getAction());
		// Booking opens the flight's detail page in a browser through ACTION_VIEW, built from the
		// flight number and the search date.
		assertEquals("http://jp.m.taobao.com/flight_detail.htm?fn=" + cheapest.flightNo + "&sdate=" + date, book.getDataString());
	}

	@Test
	public void roundTripPicksReturnDateAndShowsBothLegs() throws Exception {
		// the screens of another search, left before, must not take this one's replies
		Flight f = Robolectric.buildActivity(Flight.class).setup().get();
		ActivityController<FlightSearch> other = search(f, "北京", "上海", day(2));
		((ListView) other.get().findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// The first search's detail and list go through their whole lifecycle to destruction, so
		// they count as screens left before.
		Robolectric.buildActivity(FlightInfo.class, next(other.get())).setup().pause().stop().destroy();
		other.pause().stop().destroy();
		FlightSearch goList = search(f, "杭州", "北京", day(2)).get();
		TFlight goFlight = (TFlight) rows((ListView) goList.findViewById(R.id.listview)).getItem(0);
		FlightInfo go = detail(goList, 0);
		// On a one-way detail, btn_right opens a dialog to choose the return date.
		click(go, R.id.btn_right);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.data_picker);
		TextView shown = (TextView) dialog.findViewById(R.id.txt_showdate);
		Calendar c = Calendar.getInstance();
		// The text form the dialog shows: year, month counted from 1 and day, without zero
		// padding, so the third month's fifth day reads "3月5日".
		String today = c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
		// today is accepted, a past day refused (the picker goes back to today)
		ShadowToast.reset();
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(shown.getText().toString().startsWith(today));
		c.add(Calendar.DAY_OF_MONTH, -1);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		assertEquals("所选日期不能早于当前日期", ShadowToast.getTextOfLatestToast());
		assertTrue(shown.getText().toString().startsWith(today));
		// Yesterday plus four days is today plus three, the same date as day(3) checked on the
		// return search.
		c.add(Calendar.DAY_OF_MONTH, 4);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Confirming the dialog starts the return search from this detail.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent back = next(go);
		assertEquals(day(3), back.getStringExtra("startDate"));
		FlightSearchBack list = open(FlightSearchBack.class, back);
		// The return list swaps the cities of the outbound search.
		assertEquals("北京-杭州", text(list.getWindow().getDecorView(), R.id.txt_title));
		ListAdapter backRows = rows((ListView) list.findViewById(R.id.listview));
		// Six return flights on that day, again cheapest first.
		assertEquals(6, backRows.getCount());
		assertPriceOrder(backRows);
		TFlight backFlight = (TFlight) backRows.getItem(0);
		FlightInfo both = detail(list, 0);
		View v = both.getWindow().getDecorView();
		// A detail opened from the return list shows both legs: the outbound flight chosen before
		// and the return flight of this row.
		assertEquals("往返航班", text(v, R.id.txt_title));
		assertEquals(goFlight.airways + " " + goFlight.flightNo, text(v, R.id.txt_go_airname));
		assertEquals(View.VISIBLE, both.findViewById(R.id.lin_back_title).getVisibility());
		assertEquals(backFlight.airways + " " + backFlight.flightNo, text(v, R.id.txt_back_airname));
		// The return date is also shown without its year.
		assertEquals(day(3).substring(5), text(v, R.id.txt_back_date));
		assertEquals("北京", text(both.findViewById(R.id.inc_back_start), R.id.txt_city));
		assertTrue(text(both.findViewById(R.id.inc_back_booking), R.id.txt_totalprice).startsWith("返程总价："));
	}

	@Test
	public void statusByNumberAndByCitiesForwardsBySms() throws Exception {
		FlightNew n = Robolectric.buildActivity(FlightNew.class).setup().get();
		TextView num = (TextView) n.findViewById(R.id.edit_aviation_num);
		num.setText("XX0000");
		click(n, R.id.btn_flight_num);
		// The lookup of an unknown number answers asynchronously with a "nothing found" toast and
		// opens no list.
		waitFor(() -> "没有找到相关的内容".equals(ShadowToast.getTextOfLatestToast()));

		num.setText("CA1710");
		click(n, R.id.btn_flight_num);
		FlightNewList list = open(FlightNewList.class, next(n));
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// A search by flight number gives exactly one status row for this flight.
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		// Each row stacks departure over arrival: the airport column carries the departure
		// terminal, and the plan column the planned times.
		assertEquals("北京T3\n杭州", text(row, R.id.txt_airport));
		assertEquals("22:10\n00:20", text(row, R.id.txt_plan));
		// Clicking a status row forwards it by SMS, with the route and flight number first in the
		// body.
		lv.performItemClick(row, 0, 0);
		Intent sms = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith("北京-杭州\n航班号：CA1710,"));

		((TextView) n.findViewById(R.id.edit_flight_start)).setText("上海");
		((TextView) n.findViewById(R.id.edit_flight_end)).setText("北京");
		click(n, R.id.btn_flight_new);
		lv = (ListView) open(FlightNewList.class, next(n)).findViewById(R.id.listview);
		// The search by cities lists two flights from Shanghai to Beijing, MU5101 first.
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("MU5101", text(lv.getAdapter().getView(0, null, lv), R.id.txt_airnum));
	}
}
