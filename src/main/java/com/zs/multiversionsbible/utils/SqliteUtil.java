/*
 * Opens SQLite databases from the working folder and caches each handle by file name in the
 * singleton's openedDbs map, so repeated openDb calls reuse one connection until closeDb closes
 * and removes it. Opening the main database also attaches each downloaded version's database and
 * records its code and sequence number in BibleVersions.
 */
package com.zs.multiversionsbible.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;

import com.zs.multiversionsbible.MultiVersionsBibleApp;
import com.zs.multiversionsbible.model.BibleVersionItem;

import java.util.ArrayList;

public class SqliteUtil {

	public static SQLiteDatabase openDb(){
		return openDb("MultiVersionsBible.db");
	}
	/**
	 * A cached handle that was closed is reopened, and the new handle replaces its map entry.
	 */
	public static SQLiteDatabase openDb(String dbName){
		String dbFullName;
		SQLiteDatabase db;
		ArrayList<BibleVersionItem> downloadVersions;
		String sql;
		boolean needOpen=true;
		
		db=null;
		if(MultiVersionsBibleApp.getInstance().openedDbs.get(dbName)!=null){
			db = MultiVersionsBibleApp.getInstance().openedDbs.get(dbName);
			if (db.isOpen()){
				needOpen = false;
			}
		} 
		
		if (needOpen){
            dbFullName = MultiVersionsBibleApp.getInstance().getWorkingFolder() + dbName;
            FileUtil.getCheckFile(MultiVersionsBibleApp.getInstance().getBaseContext(),dbName,dbName);

			AppUtil.putCustomData("dbFullName", dbFullName);
			db = SQLiteDatabase.openDatabase(dbFullName, null, SQLiteDatabase.OPEN_READWRITE);
			
			if ("MultiVersionsBible.db".equals(dbName)){
				downloadVersions = MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getDownloadedVersions();
				if (downloadVersions!=null){
					sql = "CREATE TABLE IF NOT EXISTS [BibleVersions] ([Code] TEXT PRIMARY KEY NOT NULL ON CONFLICT REPLACE COLLATE RTRIM,[SequenceNo] NUMERIC NOT NULL DEFAULT 10000,[Name] TEXT,[FileSize] NUMERIC,[Downloaded] BOOLEAN, [LocalVersion] TEXT, [PublishVersion] TEXT, [Language] TEXT);";
					execSql(db,sql);
					
					for(int i=0; i<downloadVersions.size(); i++){
						String tmpFolder = MultiVersionsBibleApp.getInstance().getWorkingFolder();
						// Each version database becomes a schema named db plus its code, e.g. code
						// ABC gives dbABC, so queries on this connection can prefix its tables
						// with that name.
						execSql(db,"ATTACH DATABASE '" + tmpFolder + "MultiVersionsBible_" + downloadVersions.get(i).getCode() + ".db' AS db" + downloadVersions.get(i).getCode());	
						
						// REPLACE keeps one row per code and refreshes its sequence number on
						// every open.
						sql = "REPLACE INTO BibleVersions (code, SequenceNo) " +
								"VALUES ('" + MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getDownloadedVersions().get(i).getCode() + "', "  +  MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getDownloadedVersions().get(i).getSequenceNo() + ");";
						execSql(db,sql);
					}
				}
			}
			// Only an open handle is cached.
			if ((db!=null) && db.isOpen()){
				MultiVersionsBibleApp.getInstance().openedDbs.put(dbName, db);
			}
		}
		return db;
	}
	
	public static void closeDb(String dbName){
		SQLiteDatabase db;
		if(MultiVersionsBibleApp.getInstance().openedDbs.get(dbName)!=null){
			db = MultiVersionsBibleApp.getInstance().openedDbs.get(dbName);
			if (db.isOpen()){
				db.close();
			}
			MultiVersionsBibleApp.getInstance().openedDbs.remove(dbName);
		}	
	}
	public static void closeDbs(){
		closeDb("MultiVersionsBible.db");
		closeDb("UserData.db");
	}
	
	public static void execSql(String sql) {
		SQLiteDatabase db = null;
		db = openDb();
				
		execSql(db, sql);
	}
	
	/**
	 * Only a corruption exception is reported, with the database path and the SQL, and then
	 * swallowed; other SQL errors reach the caller.
	 */
	public static void execSql(SQLiteDatabase db, String sql) {
		try{
			db.execSQL(sql);
		}catch (SQLiteDatabaseCorruptException e)
		{
			AppUtil.putCustomData("DB Path", db.getPath());
			AppUtil.putCustomData("sql", sql);
			AppUtil.handleException(e);
		}
	
	}

}
