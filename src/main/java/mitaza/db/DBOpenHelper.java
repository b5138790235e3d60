/*
 * Opens the ticket.db database at version 1 and, when the file is first created, creates three
 * tables: two holding download records and the history table that DBHistory reads and writes.
 * Every statement uses IF NOT EXISTS.
 */
package mitaza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{
	private static final int VERSION = 1;
	private static final String DBNAME = "ticket.db";//数据库
	
	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS downloading (_id integer primary key autoincrement," +
				"url varchar(100),clientLogoUrl varchar(100),tempFile varchar(100),saveFile varchar(100)," +
				"clientName varchar(100)," +			//下载文件的名字
				"contentLength varchar(100)," +		//下载文件总大小
				"downloadedSize INTEGER," +			//已经下载的大小
				"downloadStatus INTEGER," +
				"isDownloaded varchar(100))");	//是否已下载的标志
		db.execSQL("CREATE TABLE IF NOT EXISTS downloaded(_id integer primary key autoincrement," +
				"url varchar(100),clientLogoUrl varchar(100),time varchar(100),clientName varchar(100)," +
				"saveFile varchar(100),fileLength varchar(100))");
		// DBHistory reads these history columns by name: _id, start, end, train and type.
		db.execSQL("CREATE TABLE IF NOT EXISTS history(_id integer primary key autoincrement,start varchar(100),end varchar(100),train varchar(100),type INTEGER)");
	}

	/**
	 * Left empty, so raising VERSION alters no existing tables. onCreate runs only for a new
	 * database.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
