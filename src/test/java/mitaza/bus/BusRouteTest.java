/*
 * Drives the bus route screens under Robolectric with the city set to 杭州: typing a start and an
 * end on LineSearch, picking places from the start and end popups, reading the two plans on Line,
 * and opening Line_Detial for one plan. The helpers chain these steps, so searchRoute and detail
 * hand each test a ready activity. The tests check plan texts and distances, listeners removed
 * when a screen is destroyed, saving and deleting favourites in the history file, the SMS text,
 * map centres, and how LineAdapter shows walking rows.
 */
package mitaza.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.activity.CityAct;
import mitaza.activity.Line;
import mitaza.activity.LineSearch;
import mitaza.activity.Line_Detial;
import mitaza.activity.MapAct;
import mitaza.activity.MapItemizedOverlay;
import mitaza.activity.R;
import mitaza.adapter.LineAdapter;
import mitaza.entity.BusLine;
import mitaza.entity.GPoint;
import mitaza.entity.LineSearchResult;
import mitaza.entity.PointInfo;
import mitaza.entity.WalkLine;
import mitaza.res.FileResources;

/** City bus routes: LineSearch → start and end popups → Line → Line_Detial. */
@RunWith(RobolectricTestRunner.class)
public class BusRouteTest {
	/**
	 * A fresh LineSearch for each test, built by open() after the city has been set.
	 */
	LineSearch search;

	@Before
	public void open() {
		// Set before the activity is built. As a static field it keeps its value between tests, so
		// each test sets it again.
		LineSearch.myCity = "杭州"; // the city of assets/busdata.txt
		search = Robolectric.buildActivity(LineSearch.class).setup().get();
	}

	/**
	 * Reads the text of the TextView with this id inside any view; a view of another type throws
	 * ClassCastException.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Runs every task queued on the main looper. It is called after clicks so that posted work,
	 * such as opening a popup, takes effect.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a row of the popup just shown, checking its title and row count. */
	static void pick(String kind, int rows, int row) {
		// Idles first so a popup posted by the last click is shown. Robolectric's latest popup is
		// checked, so the assertions fail if the expected popup didn't open.
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(kind, text(popup.getContentView(), R.id.pop_kind));
		ListView list = popup.getContentView().findViewById(R.id.pop_list);
		assertEquals(rows, list.getAdapter().getCount());
		// performItemClick with a null view calls the list's item-click listener, passing row as
		// both position and id.
		list.performItemClick(null, row, row);
		idle();
	}

	/**
	 * Each call sets both fields before pressing search, so passing an empty string tests a blank
	 * field.
	 */
	static void type(Activity a, String start, String end) {
		((EditText) a.findViewById(R.id.edit_loc_start)).setText(start);
		((EditText) a.findViewById(R.id.edit_loc_end)).setText(end);
		a.findViewById(R.id.btn_search).performClick();
		idle();
	}

	/** 杭州东站 → 湖滨, the first place of each popup; gives the plan list (Line). */
	static Line searchRoute(LineSearch search) {
		type(search, "杭州东站", "湖滨");
		// The start popup opens before the end popup, and each must list exactly two places.
		pick("请选择起点", 2, 0);
		pick("请选择终点", 2, 0);
		// Robolectric records started Intents instead of launching them, so the next activity is
		// built from the recorded Intent.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(Line.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Line.class, next).setup().get();
	}

	/** Opens row (0 shortest, 1 fewest lines) of Line. */
	static Line_Detial detail(Line line, int row) {
		// The "near" extra tells Line_Detial which plan it shows: it is true only for row 0, the
		// shortest plan.
		ListView list = line.findViewById(R.id.list_bus_plan);
		list.performItemClick(null, row, row);
		Intent next = shadowOf(line).getNextStartedActivity();
		assertEquals(row == 0, next.getBooleanExtra("near", false));
		return Robolectric.buildActivity(Line_Detial.class, next).setup().get();
	}

	static String row(ListAdapter adapter, int position) {
		// Joins four fields with no separator, for example "杭州东站站" + "28路" + "武林广场站" + "2站".
		View v = adapter.getView(position, null, null);
		return text(v, R.id.line_start) + text(v, R.id.line_bus) + text(v, R.id.line_end) + text(v, R.id.line_stationnum);
	}

	@Test
	public void routeSearch() {
		// Each of the three invalid pairs ends with its own toast before any popup opens.
		type(search, "湖滨", "湖滨");
		assertEquals("请输入不同的起点和终点", ShadowToast.getTextOfLatestToast());
		type(search, "", "湖滨");
		assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());
		type(search, "湖滨", "");
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());

		// rule: the direct B4 comes first (fewest lines); 28路 → 15路 is shorter
		Line line = searchRoute(search);
		ListView plans = line.findViewById(R.id.list_bus_plan);
		View shortest = plans.getAdapter().getView(0, null, plans);
		View fewest = plans.getAdapter().getView(1, null, plans);
		assertEquals("最短距离", text(shortest, R.id.bus_txt_title));
		assertEquals("28路 → 15路", text(shortest, R.id.bus_txt_lines));
		assertEquals("最少换乘", text(fewest, R.id.bus_txt_title));
		assertEquals("B4路", text(fewest, R.id.bus_txt_lines));
		// Totals are whole metres, so the two-line plan is 10803 − 9309 = 1494 m shorter.
		assertEquals("全程9309米", text(shortest, R.id.bus_txt_type));
		assertEquals("全程10803米", text(fewest, R.id.bus_txt_type));

		// Detail rows are the start point, one row per bus line, then the end point; the end row's
		// "0米" means there is no walk after the last line.
		ListAdapter rows = ((ListView) detail(line, 0).findViewById(R.id.list_line)).getAdapter();
		assertEquals(4, rows.getCount()); // start, two lines, end
		assertEquals("杭州东站", text(rows.getView(0, null, null), R.id.line_point));
		assertEquals("杭州东站站28路武林广场站2站", row(rows, 1));
		assertEquals("武林广场站15路湖滨站3站", row(rows, 2));
		assertEquals("湖滨", text(rows.getView(3, null, null), R.id.line_point));
		assertEquals("0米", text(rows.getView(3, null, null), R.id.line_end_distance));
		// Plan 1 is a single ride on B4 from 杭州东站站 to 湖滨站, four stops.
		rows = ((ListView) detail(line, 1).findViewById(R.id.list_line)).getAdapter();
		assertEquals("杭州东站站B4路湖滨站4站", row(rows, 1));

		// the current position (杭州大厦, by 武林广场) as the start
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.276);
		here.setLongitude(120.163);
		// simulateLocation passes the fix to the listeners registered with the LocationManager,
		// and idle lets their handling run.
		LocationManager lm = (LocationManager) search.getSystemService(Activity.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(here);
		idle();
		search.findViewById(R.id.lin_start).performClick();
		// Confirming the dialog makes the current position the start. With "我的位置" typed as the
		// start, only the end popup appears.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(search, "我的位置", "湖滨");
		pick("请选择终点", 2, 0);
		line = Robolectric.buildActivity(Line.class, shadowOf(search).getNextStartedActivity()).setup().get();
		rows = ((ListView) detail(line, 0).findViewById(R.id.list_line)).getAdapter();
		assertEquals("我的位置", text(rows.getView(0, null, null), R.id.line_point));
		View walk = rows.getView(1, null, null);
		assertEquals(View.VISIBLE, walk.findViewById(R.id.line_lin_start).getVisibility());
		// The first line row now also shows a 254 m walk from the position to the boarding stop,
		// and the plan begins with 15路 at 武林广场站 instead of 28路.
		assertEquals("254米", text(walk, R.id.line_distance));
		assertEquals("武林广场站15路湖滨站3站", row(rows, 1));

		// a closed search screen no longer follows the position
		ActivityController<LineSearch> other = Robolectric.buildActivity(LineSearch.class).setup();
		// Listeners are counted with two screens open. Destroying the second screen removes
		// exactly one listener, so the screen under test keeps its own.
		int following = shadowOf(lm).getLocationUpdateListeners().size();
		other.pause().stop().destroy();
		assertEquals(following - 1, shadowOf(lm).getLocationUpdateListeners().size());

		// the city picker
		search.findViewById(R.id.lin_title_select).performClick();
		Intent city = shadowOf(search).getNextStartedActivity();
		assertEquals(CityAct.class.getName(), city.getComponent().getClassName());
		assertTrue(city.getBooleanExtra("bus", false));
		// receiveResult delivers 上海 as if CityAct had returned it. The title changes, and the same
		// names then find nothing, because the bus data covers 杭州.
		shadowOf(search).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
		assertEquals("上海", text(search, R.id.txt_title));
		type(search, "杭州东站", "湖滨");
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favourites() {
		// Saves the shortest plan and then the plan with the fewest transfers; only the first
		// save's toast is checked.
		Line line = searchRoute(search);
		detail(line, 0).findViewById(R.id.btn_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		detail(line, 1).findViewById(R.id.btn_save).performClick();

		// back on LineSearch: newest first
		ActivityController<LineSearch> back = Robolectric.buildActivity(LineSearch.class).setup();
		ListView history = back.get().findViewById(R.id.list_history);
		assertEquals(View.VISIBLE, back.get().findViewById(R.id.histroy_divider).getVisibility());
		assertEquals(2, history.getAdapter().getCount());
		View newest = history.getAdapter().getView(0, null, history);
		assertEquals("杭州东站 → 湖滨", text(newest, R.id.bus_txt_title));
		assertEquals("最少换乘", text(newest, R.id.bus_txt_type));
		assertEquals("B4路", text(newest, R.id.bus_txt_lines));

		// open the older one and delete it
		history.performItemClick(null, 1, 1);
		Intent next = shadowOf(back.get()).getNextStartedActivity();
		Line_Detial saved = Robolectric.buildActivity(Line_Detial.class, next).setup().get();
		assertEquals("公交详情", text(saved, R.id.txt_title));
		assertEquals("杭州东站站28路武林广场站2站", row(((ListView) saved.findViewById(R.id.list_line)).getAdapter(), 1));
		Button delete = saved.findViewById(R.id.btn_save);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting a saved plan also finishes the detail screen.
		assertTrue(saved.isFinishing());
		// Pausing and resuming makes the list reload, which leaves only the B4 plan.
		back.pause().resume();
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("最少换乘", text(history.getAdapter().getView(0, null, history), R.id.bus_txt_type));
	}

	@Test
	public void sendPlanBySms() {
		Line_Detial detail = detail(searchRoute(search), 0);
		detail.findViewById(R.id.btn_send).performClick();
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The recipient is empty. The body describes each ride as 从, stop, 坐, line, 到, stop, 下车,
		// with full-width spaces between the words, and the rides are joined by a comma.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("从　杭州东站　坐　28路　到　武林广场　下车　,　从　武林广场　坐　15路　到　湖滨　下车",
				sms.getStringExtra("sms_body"));
	}

	@Test
	public void mapOfAStop() {
		Line_Detial detail = detail(searchRoute(search), 0);
		ListView list = detail.findViewById(R.id.list_line);
		list.getAdapter().getView(2, null, list).findViewById(R.id.line_start).performClick(); // boards 15路
		// Clicking the boarding stop of row 2 opens MapAct centred on 武林广场 in microdegrees:
		// 30274500 is 30.2745° N and 120165000 is 120.165° E, at zoom level 16.
		MapAct map = Robolectric.buildActivity(MapAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("武林广场位置", text(map, R.id.txt_title));
		MapView view = map.findViewById(R.id.map);
		assertEquals(30274500, view.getMapCenter().getLatitudeE6());
		assertEquals(120165000, view.getMapCenter().getLongitudeE6());
		assertEquals(16, view.getZoomLevel());
		assertEquals("武林广场", ((MapItemizedOverlay) view.getOverlays().get(0)).getItem(0).getTitle());

		// Clicking the point of the end row opens a second map, titled with the end place.
		list.getAdapter().getView(3, null, list).findViewById(R.id.line_point).performClick(); // the end
		ActivityController<MapAct> end = Robolectric.buildActivity(MapAct.class, shadowOf(detail).getNextStartedActivity()).setup();
		assertEquals("湖滨位置", text(end.get(), R.id.txt_title));

		// closing a map stops its own position and compass
		LocationManager lm = (LocationManager) map.getSystemService(Activity.LOCATION_SERVICE);
		SensorManager sm = (SensorManager) map.getSystemService(Activity.SENSOR_SERVICE);
		// The counts are taken with both maps open. Destroying the second map drops exactly one
		// location listener and one sensor listener, both its own.
		int following = shadowOf(lm).getLocationUpdateListeners().size();
		int compasses = shadowOf(sm).getListeners().size();
		end.pause().stop().destroy();
		assertEquals(following - 1, shadowOf(lm).getLocationUpdateListeners().size());
		assertEquals(compasses - 1, shadowOf(sm).getListeners().size());
	}

	/**
	 * Collects every value of one tag from the history file, in file order, with a non-greedy
	 * regex. A value that spans lines isn't matched, because '.' doesn't match a newline.
	 */
	static List<String> saved(String tag) throws Exception {
		String xml = new String(Files.readAllBytes(history().toPath()), "UTF-8");
		List<String> values = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		while (m.find())
			values.add(m.group(1));
		return values;
	}

	static File history() {
		// FileResources.HISTORY begins with a slash, so it joins getFilesDir() directly.
		return new File(RuntimeEnvironment.getApplication().getFilesDir() + FileResources.HISTORY);
	}

	@Test
	public void saveReplacesTheSamePlanAndKeepsTen() throws Exception {
		// The file is written after the search and before any save, so the saves start from
		// exactly these ten entries.
		Line line = searchRoute(search);
		// ten saved plans; the fourth has the start, end and type of the shortest plan
		StringBuilder xml = new StringBuilder("<list>");
		// Entry i gets start "s" followed by i, except entry 3, which gets 杭州东站; every entry has
		// end 湖滨 and type 最短距离.
		for (int i = 0; i < 10; i++)
			xml.append("<lineresult><start>").append(i == 3 ? "杭州东站" : "s" + i)
					.append("</start><end>湖滨</end><type>最短距离</type></lineresult>");
		Files.write(history().toPath(), xml.append("</list>").toString().getBytes("UTF-8"));

		detail(line, 0).findViewById(R.id.btn_save).performClick();
		// Saving the shortest plan removes the entry with the same start, end and type (the
		// fourth) and appends the new plan last, which keeps ten entries.
		assertEquals(Arrays.asList("s0", "s1", "s2", "s4", "s5", "s6", "s7", "s8", "s9", "杭州东站"), saved("start"));
		detail(line, 1).findViewById(R.id.btn_save).performClick();
		// The plan with the fewest transfers differs in type, so nothing is replaced. The list
		// would reach eleven, so the oldest entry, s0, is dropped.
		assertEquals(Arrays.asList("s1", "s2", "s4", "s5", "s6", "s7", "s8", "s9", "杭州东站", "杭州东站"), saved("start"));
		// The newest plan is last in the file, while LineSearch's list shows the newest first.
		assertEquals("最少换乘", saved("type").get(9));
	}

	/**
	 * Builds a walk at latitude 30257000 (in microdegrees) between two longitudes, with the given
	 * distance shown in metres.
	 */
	static WalkLine walk(int fromLng, int toLng, int distance) {
		WalkLine walk = new WalkLine();
		walk.setStartPoint(new GPoint(new GeoPoint(30257000, fromLng)));
		walk.setEndPoint(new GPoint(new GeoPoint(30257000, toLng)));
		walk.setDistance(distance);
		return walk;
	}

	@Test
	public void walkRowHiddenOnlyWhenTheWalkStaysPut() {
		// A hand-built plan with the same bus twice and three walks, so the adapter's rows can be
		// checked without running a search.
		LineSearchResult plan = new LineSearchResult();
		BusLine bus = new BusLine();
		bus.setTitle("7路");
		bus.setGetOnPoint(new PointInfo(new GPoint(), "湖滨"));
		bus.setGetOffPoint(new PointInfo(new GPoint(), "断桥"));
		plan.setBuslines(Arrays.asList(bus, bus));
		// the second walk differs in longitude only
		plan.setWalkLines(Arrays.asList(walk(120160000, 120160000, 0), walk(120160000, 120150000, 960), walk(0, 0, 0)));
		LineAdapter adapter = new LineAdapter(search);
		adapter.setDate(plan);
		View row = adapter.getView(0, null, null);
		// Row 0's walk stays in one place, so its walk block is GONE and the takeoff text is a
		// plain 下车.
		assertEquals(View.GONE, row.findViewById(R.id.line_lin_start).getVisibility());
		assertEquals("下车", text(row, R.id.line_takeoff_bus));
		// Reusing row 0's view checks that a recycled row is fully reset: the walk block is
		// VISIBLE again, and both the distance text and the takeoff text are replaced.
		row = adapter.getView(1, row, null); // recycled
		assertEquals(View.VISIBLE, row.findViewById(R.id.line_lin_start).getVisibility());
		assertEquals("960米", text(row, R.id.line_distance));
		assertEquals("下车，步行至终点", text(row, R.id.line_takeoff_bus));
	}

	/**
	 * Overload for an activity that searches the activity's whole window.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}
}
