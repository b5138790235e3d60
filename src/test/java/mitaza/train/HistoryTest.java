/*
 * Seeds a flight search into DBHistory and makes Home save a train-number search and a station
 * search. It then checks that HistoryAct lists the train searches, re-runs one on a click, deletes
 * one on a long press and clears all train history. History types: 0 for a train number, 1 for a
 * station pair, 2 for a flight. Clear removes types 0 and 1 and keeps the flight row, which then
 * reopens Flight with its cities.
 */
package mitaza.train;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mitaza.activity.Flight;
import mitaza.activity.HistoryAct;
import mitaza.activity.Home;
import mitaza.activity.MyCenterAct;
import mitaza.activity.R;
import mitaza.activity.TrainInfoAct;
import mitaza.activity.TrainListAct;
import mitaza.db.DBHistory;
import mitaza.entity.History;

/** Job 4: search history from My center, Home and Flight. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends Screens {

	static History history(int type, String train, String start, String end) {
		// A history row; train stays null for a flight row, which keeps only its cities.
		History h = new History();
		h.type = type;
		h.train = train;
		h.start = start;
		h.end = end;
		return h;
	}

	/**
	 * Deleting and clearing both ask first; this presses the positive button of the most recent
	 * dialog.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void historyRowsSearchAgainDeleteAndClear() throws Exception {
		DBHistory db = new DBHistory(RuntimeEnvironment.getApplication());
		db.saveToHistory(history(2, null, "杭州", "北京"));
		// Home saves its searches: a train (type 0) and two stations (type 1)
		Home home = open(Home.class);
		type(home, R.id.edit_checi, "G7502");
		click(home, R.id.btn_checi);
		next(TrainInfoAct.class);
		type(home, R.id.edit_chufa, "杭州");
		type(home, R.id.edit_daoda, "北京");
		click(home, R.id.btn_zhanzhan);
		next(TrainListAct.class);
		click(home, R.id.btn_history);
		// Home's history button opens HistoryAct with type 3.
		assertEquals(3, next(HistoryAct.class).getIntExtra("type", -1));

		click(open(MyCenterAct.class), R.id.inc_center_railway);
		HistoryAct trains = open(HistoryAct.class, next(HistoryAct.class));
		ListView lv = (ListView) trains.findViewById(R.id.listview);
		// Only the two train searches are listed; the seeded flight row does not appear here.
		assertEquals(2, lv.getCount());
		assertEquals("G7502", text(lv.getAdapter().getView(0, null, lv), R.id.txt_history));
		assertEquals("杭州-北京", text(lv.getAdapter().getView(1, null, lv), R.id.txt_history));

		// a row runs its search again
		lv.performItemClick(null, 0, 0);
		next(TrainInfoAct.class);
		lv.performItemClick(null, 1, 1);
		Intent it = next(TrainListAct.class);
		// The station row runs its search again with the saved destination.
		assertEquals("北京", it.getStringExtra("daoda"));

		// long press deletes one (consumed: no search on release), clear deletes types 0 and 1 but not 2
		assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0));
		confirm();
		// The deletion's work is posted to the main looper, and idling runs it before the counts
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lv.getCount());
		// One row of type 1 remains after the type-0 row is deleted.
		assertEquals(1, db.getHistoryList(1).size());
		trains.findViewById(R.id.inc_history).findViewById(R.id.btn_right).performClick();
		confirm();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, db.getTrainHistoryList().size());
		assertEquals(1, db.getHistoryList(2).size());

		// flights: Flight's history button, a row opens Flight with its cities
		click(open(Flight.class), R.id.btn_history);
		HistoryAct flights = open(HistoryAct.class, next(HistoryAct.class));
		ListView fl = (ListView) flights.findViewById(R.id.listview);
		assertEquals("杭州-北京", text(fl.getAdapter().getView(0, null, fl), R.id.txt_history));
		fl.performItemClick(null, 0, 0);
		// The flight row reopens Flight with the saved departure city in the "startCity" extra.
		assertEquals("杭州", next(Flight.class).getStringExtra("startCity"));
	}
}
