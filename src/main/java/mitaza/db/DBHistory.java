/*
 * Stores and reads search history rows, keyed by an integer type, in the history table opened
 * through DBOpenHelper. Each method opens the database, runs its statements and closes it, so no
 * connection is held between calls. saveToHistory reads the existing rows of the same type through
 * getHistoryList before deciding whether to insert.
 */
package mitaza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mitaza.entity.History;

public class DBHistory {
	private DBOpenHelper openHelper;

	public DBHistory(Context context) {
		openHelper = new DBOpenHelper(context);
	}
		
	/**
	 * 保存历史记录
	 * @param t
	 */
	public void saveToHistory(History t) {
		int type = t.type;
		List<History> hisList = getHistoryList(type);
		boolean isHas = false;
		for (History h : hisList) {
			// Duplicate check: type 0 compares by train alone, and types 1 and 2 compare by the
			// start and end pair. Any other type never matches, so it is always inserted. Example:
			// a type 1 entry from A to B is skipped if a type 1 row from A to B already exists,
			// whatever its train.
			if (type == 0) {
				if (h.train.equals(t.train)) {
					isHas = true;
					break;
				}
			} else if (type == 1 || type == 2) {			
				if (h.start.equals(t.start) && h.end.equals(t.end)) {
					isHas = true;
					break;
				}
			}
		}
		if (!isHas) {
			SQLiteDatabase db = openHelper.getWritableDatabase();
			db.execSQL("insert into history (start,end,train,type) values(?,?,?,?)", new Object[]{t.start,t.end,t.train,t.type});
			db.close();
		}
	}
	/**
	 * 获取搜索历史记录列表
	 * @return
	 */
	public List<History> getHistoryList(int type) {
		List<History> hisList = new ArrayList<History>();
		// Returns an empty list when no row has this type. Columns are looked up by name, so the
		// column order of the table does not matter.
		SQLiteDatabase db = openHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from history where type=?", new String[]{String.valueOf(type)});
		while (cursor.moveToNext()) {
			History h = new History();
			h.id = cursor.getInt(cursor.getColumnIndex("_id"));
			h.start = cursor.getString(cursor.getColumnIndex("start"));
			h.end = cursor.getString(cursor.getColumnIndex("end"));
			h.train = cursor.getString(cursor.getColumnIndex("train"));
			h.type = cursor.getInt(cursor.getColumnIndex("type"));
			hisList.add(h);
		}
		cursor.close();
		db.close();
		return hisList;
	}
	/**
	 * 获取火车搜索历史记录列表
	 * @return
	 */
	public List<History> getTrainHistoryList() {
		List<History> hisList = new ArrayList<History>();
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Unlike getHistoryList, this returns types 0 and 1 together in one list, in the order the
		// query returns them.
		Cursor cursor = db.rawQuery("select * from history where type in (0,1)", null);
		while (cursor.moveToNext()) {
			History h = new History();
			h.id = cursor.getInt(cursor.getColumnIndex("_id"));
			h.start = cursor.getString(cursor.getColumnIndex("start"));
			h.end = cursor.getString(cursor.getColumnIndex("end"));
			h.train = cursor.getString(cursor.getColumnIndex("train"));
			h.type = cursor.getInt(cursor.getColumnIndex("type"));
			hisList.add(h);
		}
		cursor.close();
		db.close();
		return hisList;
	}
	/**
	 * 删除一个历史记录
	 * 
	 * @param history
	 */
	public void deleteToHistory(History history) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Matches by row id only, so the History must carry the id read back by one of the list
		// methods.
		db.execSQL("delete from history where _id=?", new Object[] { history.id });
		db.close();
	}
	/**
	 * 删除所有搜索的历史记录
	 * 
	 * @param type
	 */
	public void deleteToAllHistory(int type) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Removes every row of exactly this type. Emptying the combined train list needs calls for
		// both 0 and 1.
		db.execSQL("delete from history where type=?", new Object[] { type });
		db.close();
	}
}
