package mitaza.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mitaza.activity.CityAct;
import mitaza.activity.Line;
import mitaza.activity.LineSearch;
import mitaza.activity.Line_Detial;
import mitaza.activity.R;

/** City bus routes: LineSearch → start and end popups → Line → Line_Detial. */
@RunWith(RobolectricTestRunner.class)
public class BusRouteTest {
	LineSearch search;

	@Before
	public void open() {
		LineSearch.myCity = "杭州"; // the city of assets/busdata.txt
		search = Robolectric.buildActivity(LineSearch.class).setup().get();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks a row of the popup just shown, checking its title and row count. */
	static void pick(String kind, int rows, int row) {
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(kind, text(popup.getContentView(), R.id.pop_kind));
		ListView list = popup.getContentView().findViewById(R.id.pop_list);
		assertEquals(rows, list.getAdapter().getCount());
		list.performItemClick(null, row, row);
		idle();
	}

	static void type(Activity a, String start, String end) {
		((EditText) a.findViewById(R.id.edit_loc_start)).setText(start);
		((EditText) a.findViewById(R.id.edit_loc_end)).setText(end);
		a.findViewById(R.id.btn_search).performClick();
		idle();
	}

	/** 杭州东站 → 湖滨, the first place of each popup; gives the plan list (Line). */
	static Line searchRoute(LineSearch search) {
		type(search, "杭州东站", "湖滨");
		pick("请选择起点", 2, 0);
		pick("请选择终点", 2, 0);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(Line.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Line.class, next).setup().get();
	}

	/** Opens row (0 shortest, 1 fewest lines) of Line. */
	static Line_Detial detail(Line line, int row) {
		ListView list = line.findViewById(R.id.list_bus_plan);
		list.performItemClick(null, row, row);
		Intent next = shadowOf(line).getNextStartedActivity();
		assertEquals(row == 0, next.getBooleanExtra("near", false));
		return Robolectric.buildActivity(Line_Detial.class, next).setup().get();
	}

	static String row(ListAdapter adapter, int position) {
		View v = adapter.getView(position, null, null);
		return text(v, R.id.line_start) + text(v, R.id.line_bus) + text(v, R.id.line_end) + text(v, R.id.line_stationnum);
	}

	@Test
	public void routeSearch() {
		type(search, "湖滨", "湖滨");
		assertEquals("请输入不同的起点和终点", ShadowToast.getTextOfLatestToast());
		type(search, "", "湖滨");
		assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());

		// rule: the direct B4 comes first (fewest lines); 28路 → 15路 is shorter
		Line line = searchRoute(search);
		ListView plans = line.findViewById(R.id.list_bus_plan);
		View shortest = plans.getAdapter().getView(0, null, plans);
		View fewest = plans.getAdapter().getView(1, null, plans);
		assertEquals("最短距离", text(shortest, R.id.bus_txt_title));
		assertEquals("28路 → 15路", text(shortest, R.id.bus_txt_lines));
		assertEquals("最少换乘", text(fewest, R.id.bus_txt_title));
		assertEquals("B4路", text(fewest, R.id.bus_txt_lines));
		assertEquals("全程9309米", text(shortest, R.id.bus_txt_type));
		assertEquals("全程10803米", text(fewest, R.id.bus_txt_type));

		ListAdapter rows = ((ListView) detail(line, 0).findViewById(R.id.list_line)).getAdapter();
		assertEquals(4, rows.getCount()); // start, two lines, end
		assertEquals("杭州东站", text(rows.getView(0, null, null), R.id.line_point));
		assertEquals("杭州东站站28路武林广场站2站", row(rows, 1));
		assertEquals("武林广场站15路湖滨站3站", row(rows, 2));
		assertEquals("湖滨", text(rows.getView(3, null, null), R.id.line_point));
		assertEquals("0米", text(rows.getView(3, null, null), R.id.line_end_distance));
		rows = ((ListView) detail(line, 1).findViewById(R.id.list_line)).getAdapter();
		assertEquals("杭州东站站B4路湖滨站4站", row(rows, 1));

		// the current position (杭州大厦, by 武林广场) as the start
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.276);
		here.setLongitude(120.163);
		LocationManager lm = (LocationManager) search.getSystemService(Activity.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(here);
		idle();
		search.findViewById(R.id.lin_start).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		type(search, "我的位置", "湖滨");
		pick("请选择终点", 2, 0);
		line = Robolectric.buildActivity(Line.class, shadowOf(search).getNextStartedActivity()).setup().get();
		rows = ((ListView) detail(line, 0).findViewById(R.id.list_line)).getAdapter();
		assertEquals("我的位置", text(rows.getView(0, null, null), R.id.line_point));
		View walk = rows.getView(1, null, null);
		assertEquals(View.VISIBLE, walk.findViewById(R.id.line_lin_start).getVisibility());
		assertEquals("254米", text(walk, R.id.line_distance));
		assertEquals("武林广场站15路湖滨站3站", row(rows, 1));

		// the city picker
		search.findViewById(R.id.lin_title_select).performClick();
		Intent city = shadowOf(search).getNextStartedActivity();
		assertEquals(CityAct.class.getName(), city.getComponent().getClassName());
		assertTrue(city.getBooleanExtra("bus", false));
		shadowOf(search).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
		assertEquals("上海", text(search, R.id.txt_title));
		type(search, "杭州东站", "湖滨");
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}
}
