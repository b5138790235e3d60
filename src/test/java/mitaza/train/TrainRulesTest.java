/*
 * Checks three rules below the screens. History saving drops repeats for some search types only. A
 * further page of trains is appended to the engine's list only when it brings new trains. Berth
 * fares are joined with single slashes, skipping blank or zero prices. The engine tests listen
 * through one main-looper handler that records message codes, and wait until the expected number
 * of replies has arrived.
 */
package mitaza.train;

import static mitaza.TestSupport.waitFor;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mitaza.activity.MitazaApplication;
import mitaza.activity.R;
import mitaza.activity.TrainInfoAct;
import mitaza.adapter.TrainAdapter;
import mitaza.db.DBHistory;
import mitaza.entity.History;
import mitaza.entity.TrainInfo;
import mitaza.functionEngine.HomeEngine;
import mitaza.res.SResources;

/** Rules: history duplicates, the further station page, the fare joins. */
@RunWith(RobolectricTestRunner.class)
public class TrainRulesTest extends Screens {

	@Test
	public void historyKeepsOneRowPerSearchAndListsByType() {
		DBHistory db = new DBHistory(RuntimeEnvironment.getApplication());
		db.saveToHistory(HistoryTest.history(0, "T32", null, null));
		db.saveToHistory(HistoryTest.history(0, "T32", null, null));
		db.saveToHistory(HistoryTest.history(0, "K102", null, null));
		db.saveToHistory(HistoryTest.history(1, null, "杭州", "上海"));
		db.saveToHistory(HistoryTest.history(1, null, "杭州", "上海"));
		db.saveToHistory(HistoryTest.history(1, null, "杭州", "北京"));
		db.saveToHistory(HistoryTest.history(2, null, "杭州", "上海"));
		db.saveToHistory(HistoryTest.history(2, null, "杭州", "上海"));
		// any other type is never a duplicate
		db.saveToHistory(HistoryTest.history(5, "T32", "杭州", "上海"));
		db.saveToHistory(HistoryTest.history(5, "T32", "杭州", "上海"));
		// Type 0 repeats are matched on train number: two T32 rows collapse to one, and K102 makes
		// 2.
		assertEquals(2, db.getHistoryList(0).size());
		// Type 1 repeats are matched on the station pair: 杭州–上海 twice plus 杭州–北京 gives 2.
		assertEquals(2, db.getHistoryList(1).size());
		assertEquals(1, db.getHistoryList(2).size());
		// Both identical type 5 rows are kept, so the count is 2.
		assertEquals(2, db.getHistoryList(5).size());
		assertEquals(4, db.getTrainHistoryList().size());
	}

	@Test
	public void furtherStationPageAppendedOnlyWhenItsLastTrainIsNew() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		HomeEngine engine = new HomeEngine(app);
		List<Integer> got = new ArrayList<Integer>();
		// The handler keeps only msg.what, in arrival order, so the list length tells how many
		// replies came back.
		Handler h = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		// The same handler is registered under both keys, so replies for the first search and for
		// later pages land in one list.
		engine.setObserver(HomeEngine.HOMEHANDLER, h);
		engine.setObserver(HomeEngine.TRAIN_LIST, h);
		engine.getSearchZZ(app, "杭州", "上海");
		waitFor(() -> got.size() == 1);
		// The first search fills 10 trains and sets the shared static page count to 2.
		assertEquals(10, engine.infoList.size());
		assertEquals(2, SResources.pagecount);
		engine.getSearchZZMore(app, "杭州", "上海", 2);
		waitFor(() -> got.size() == 2);
		// Page 2 adds its 2 trains, giving 12.
		assertEquals(12, engine.infoList.size());
		// the same page again is not added twice
		engine.getSearchZZMore(app, "杭州", "上海", 2);
		waitFor(() -> got.size() == 3);
		assertEquals(12, engine.infoList.size());
		// Code 3 answers the first search and code 4 answers each page request; the repeated page
		// still replies even though it adds nothing.
		assertEquals(Arrays.asList(3, 4, 4), got);
	}

	/**
	 * Builds a train whose hard-seat fare is "0", with the five berth fares given as null, empty
	 * or numeric strings.
	 */
	private static TrainInfo fares(String ywShang, String ywZhong, String ywXia, String rwShang, String rwXia) {
		TrainInfo t = new TrainInfo();
		t.checi = "K1";
		t.startstation = "杭州";
		t.yingzuo = "0";
		t.yingwoshang = ywShang;
		t.yingwozhong = ywZhong;
		t.yingwoxia = ywXia;
		t.ruanwoshang = rwShang;
		t.ruanwoxia = rwXia;
		return t;
	}

	@Test
	public void berthFaresJoinedWithOneSlashBetween() {
		Context app = RuntimeEnvironment.getApplication();
		TrainAdapter adapter = new TrainAdapter(app);
		// Row 0 traces 100, "0", 120 to 100/120 and null, 200 to 200. Row 1 traces "", 110, 120 to
		// 110/120 and 190, "" to 190.
		adapter.setmList(Arrays.asList(fares("100", "0", "120", null, "200"), fares("", "110", "120", "190", "")));
		FrameLayout parent = new FrameLayout(app);
		View row = adapter.getView(0, null, parent);
		assertEquals("硬卧:￥100/￥120", text(row, R.id.txt_yingwo));
		assertEquals("软卧:￥200", text(row, R.id.txt_ruanwo));
		// A hard-seat fare of "0" hides that line instead of showing a zero price.
		assertEquals(View.GONE, row.findViewById(R.id.txt_yingzuo).getVisibility());
		row = adapter.getView(1, null, parent);
		assertEquals("硬卧:￥110/￥120", text(row, R.id.txt_yingwo));
		assertEquals("软卧:￥190", text(row, R.id.txt_ruanwo));

		HomeEngine engine = new HomeEngine(app);
		// TrainInfoAct reads the train from the engine held by the application, so the engine must
		// be set before the activity is built. The same joining rule then gives 105/110.
		engine.trainInfo = fares("0", "105", "110", null, "200");
		((MitazaApplication) app).setHomeEngine(engine);
		View info = open(TrainInfoAct.class).getWindow().getDecorView();
		assertEquals("硬卧:￥105/￥110", text(info, R.id.txt_yingwo));
		assertEquals("软卧:￥200", text(info, R.id.txt_ruanwo));
		assertEquals(View.GONE, info.findViewById(R.id.txt_yingzuo).getVisibility());
	}
}
