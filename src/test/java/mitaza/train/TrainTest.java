/*
 * Searches from Home by train number and by two stations, then follows the resulting screens. The
 * single-train path opens TrainInfoAct and checks its text, stop rows, and share and call intents.
 * The station path opens TrainListAct, loads the second page through the list footer, and opens
 * one train's details. Details are read back through the HomeEngine held by the application.
 */
package mitaza.train;

import static mitaza.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mitaza.activity.Home;
import mitaza.activity.MitazaApplication;
import mitaza.activity.R;
import mitaza.activity.TrainInfoAct;
import mitaza.activity.TrainListAct;
import mitaza.functionEngine.HomeEngine;

/** Jobs 2 and 3: a train by its number, trains between two stations. */
@RunWith(RobolectricTestRunner.class)
public class TrainTest extends Screens {

	@Test
	public void trainByNumber() throws Exception {
		Home home = open(Home.class);
		click(home, R.id.btn_checi);
		// An empty train number gives only a toast and starts nothing.
		assertEquals("请输入车次", ShadowToast.getTextOfLatestToast());

		type(home, R.id.edit_checi, "T32");
		click(home, R.id.btn_checi);
		// The intent TrainInfoAct was started with is reused to build it, so it shows the train
		// that was searched.
		TrainInfoAct info = open(TrainInfoAct.class, next(TrainInfoAct.class));
		View title = info.findViewById(R.id.inc_train_info);
		assertEquals("T32", text(title, R.id.txt_title));
		assertEquals("杭州", text(info.getWindow().getDecorView(), R.id.txt_startstation));
		// T32 has all three hard-berth prices, so three slash-joined prices appear.
		assertTrue(text(info.getWindow().getDecorView(), R.id.txt_yingwo).matches("硬卧:￥[0-9.]+/￥[0-9.]+/￥[0-9.]+"));
		// 9 stops, each a row and a divider, with the hard seat fare from the first (84 km to 嘉兴)
		assertEquals(18, ((LinearLayout) info.findViewById(R.id.lin_addtrain)).getChildCount());
		assertEquals("9", ((MitazaApplication) info.getApplication()).getHomeEngine().trainInfo.stationList.get(1).yingzuo);

		click(info, R.id.lin_share);
		// Share and call start intents that name actions, not screens, so next(null) skips the
		// component check.
		Intent sms = next(null);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("车次：T32\n列车类型：空调特快\n始发站：杭州\n终点站：北京"));
		// The right button of the title view places a phone call.
		title.findViewById(R.id.btn_right).performClick();
		Intent call = next(null);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95105105", call.getDataString());
	}

	@Test
	public void trainsBetweenStationsPageByPage() throws Exception {
		Home home = open(Home.class);
		type(home, R.id.edit_chufa, "杭州");
		type(home, R.id.edit_daoda, "上海");
		click(home, R.id.btn_zhanzhan);
		Intent it = next(TrainListAct.class);
		assertEquals("上海", it.getStringExtra("daoda"));
		TrainListAct list = open(TrainListAct.class, it);
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// the first page of 12 trains, and the footer
		assertEquals(11, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertTrue(text(row, R.id.txt_yingzuo).startsWith("硬座:￥"));
		assertTrue(text(row, R.id.txt_yingwo).matches("硬卧:￥[0-9.]+/￥[0-9.]+/￥[0-9.]+"));

		// Position 10 is the footer. Clicking it loads page 2, and the footer is removed once the
		// last of the 2 pages is in.
		lv.getAdapter().getView(10, null, lv).performClick();
		waitFor(() -> lv.getFooterViewsCount() == 0);
		// With the footer gone, the count is all 12 trains.
		assertEquals(12, lv.getAdapter().getCount());

		HomeEngine engine = ((MitazaApplication) list.getApplication()).getHomeEngine();
		// Position 11 is the last train of page 2. Clicking it makes that entry the engine's
		// current train before details open.
		lv.performItemClick(null, 11, 11);
		next(TrainInfoAct.class);
		assertEquals(engine.infoList.get(11).checi, engine.trainInfo.checi);
	}
}
