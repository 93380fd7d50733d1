/*
 * Stores and queries per-journal download markers in a SQLite table reached through the shared
 * FTASQLiteHelper. Each insert adds a row holding the journal ID, today's date and a type tag of
 * ASSETS, ARTICLES or PAPARTICLES; the matching check method reports whether at least one row
 * exists for that journal and tag, and removeDownloadFlag deletes them. open() must run before any
 * insert, check or delete, since it is what sets the database field; close() does nothing, so the
 * connection stays with the helper. Inserts do not look for existing rows, so repeated calls add
 * duplicates, which the checks still report as true and the delete removes together.
 */
package org.solrenex.fta.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import java.util.GregorianCalendar;

public class DownloadHistoryDAO {

	public static final String DEBUG_TAG = DownloadHistoryDAO.class.getName();
	/**
	 * Type tags stored in the type column; the check and delete methods match on these exact
	 * strings.
	 */
	public static String ASSETS = "ASSETS";
	public static String ARTICLES = "ARTICLES";
	public static String PAPARTICLES = "PAPARTICLES";
	/**
	 * Pattern for DateFormat.format: four-digit year, then two-digit month and day, separated by
	 * slashes.
	 */
	public static String downloadHistoryDateFormat = "yyyy/MM/dd";

	private SQLiteDatabase database;
	private FTASQLiteHelper ftasqLiteHelper;
	private String[] allColumns = {
            FTASQLiteHelper.DOWNLOAD_HISTORY_TYPE,
            FTASQLiteHelper.DOWNLOAD_HISTORY_DATE,
            FTASQLiteHelper.DOWNLOAD_HISTORY_JOURNAL_ID,
            FTASQLiteHelper.DOWNLOAD_HISTORY_VOLUME,
			FTASQLiteHelper.DOWNLOAD_HISTORY_ISSUE_NUM
    };

	public DownloadHistoryDAO(Context context) {
		// Only fetches the helper; no database is opened until open() is called.
		ftasqLiteHelper = FTASQLiteHelper.instance(context);
	}

    public DownloadHistoryDAO open() throws SQLException{
		// Returns this so calls can chain, e.g. new
		// DownloadHistoryDAO(context).open().checkAssetsDownloaded(id).
		database = ftasqLiteHelper.getWritableDatabase();
		return this;
	}

	public void close() {
    }

	/**
	 * Only asset rows carry volume and issue; the article inserts leave those columns out of their
	 * values.
	 */
	public void insertAssetRow(String journalID, String volume, String issueNum) {
		ContentValues values = new ContentValues();
		values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_JOURNAL_ID, journalID);
		values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_ISSUE_NUM, issueNum);
		values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_VOLUME, volume);
		// The date is taken from the device clock at insert time in the default time zone.
		values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_DATE, (String) DateFormat.format(downloadHistoryDateFormat,(GregorianCalendar.getInstance()).getTime()));
		values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_TYPE, ASSETS);
		database.insert(FTASQLiteHelper.DOWNLOAD_HISTORY_TABLE_NAME, null, values);
	}

	public void insertArticleRow(String journalID){
		ContentValues values = new ContentValues();
		values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_JOURNAL_ID, journalID);
		values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_DATE, (String) DateFormat.format(downloadHistoryDateFormat,(GregorianCalendar.getInstance()).getTime()));
		values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_TYPE, ARTICLES);
		database.insert(FTASQLiteHelper.DOWNLOAD_HISTORY_TABLE_NAME, null, values);
	}


    public void insertPAPArticleRow(String journalID){
        ContentValues values = new ContentValues();
        values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_JOURNAL_ID, journalID);
        values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_DATE, (String) DateFormat.format(downloadHistoryDateFormat,(GregorianCalendar.getInstance()).getTime()));
        values.put(FTASQLiteHelper.DOWNLOAD_HISTORY_TYPE, PAPARTICLES);
        database.insert(FTASQLiteHelper.DOWNLOAD_HISTORY_TABLE_NAME, null, values);
    }

	/**
	 * Matches on journal ID and the ARTICLES tag only, so rows of other types for the same journal
	 * do not count.
	 */
	public boolean checkArticlesDownloaded(String journalID){
		boolean articlesDownloadHistoryRow = false;
		//Select download_history_table where journal_id == journal ID and type == ARTICLES
		String whereClause = FTASQLiteHelper.DOWNLOAD_HISTORY_JOURNAL_ID + "=? AND " + FTASQLiteHelper.DOWNLOAD_HISTORY_TYPE + " =?";
		String[] whereClauseArgs = {journalID,ARTICLES};
		String[] columns = {FTASQLiteHelper.DOWNLOAD_HISTORY_DATE};
		Cursor cursor = database.query(FTASQLiteHelper.DOWNLOAD_HISTORY_TABLE_NAME,columns,whereClause,whereClauseArgs,null,null,null);
		// On an empty result moveToFirst fails and isBeforeFirst stays true; with one or more rows
		// the cursor sits on row 0 and isBeforeFirst is false.
		cursor.moveToFirst();
		if(!cursor.isBeforeFirst()){
			articlesDownloadHistoryRow = true;
		}
		cursor.close();
		return articlesDownloadHistoryRow;
	}

	public boolean checkAssetsDownloaded(String journalID){
		boolean assetDownloadHistoryRow;
		//Select download_history_table where journal_id == journal ID and type == ASSETS
		String whereClause = FTASQLiteHelper.DOWNLOAD_HISTORY_JOURNAL_ID + "=? AND " + FTASQLiteHelper.DOWNLOAD_HISTORY_TYPE + " =?";
		String[] whereClauseArgs = {journalID,ASSETS};
		String[] columns = {FTASQLiteHelper.DOWNLOAD_HISTORY_DATE};
		Cursor cursor = database.query(FTASQLiteHelper.DOWNLOAD_HISTORY_TABLE_NAME,columns,whereClause,whereClauseArgs,null,null,null);
		cursor.moveToFirst();
		// Same test as the other check methods, written as one expression.
		assetDownloadHistoryRow = !cursor.isBeforeFirst();
		cursor.close();
		return assetDownloadHistoryRow;
	}

    /**
     * Like checkArticlesDownloaded but matches the PAPARTICLES tag.
     */
    public boolean checkPAPArticlesDownloaded(String journalID){
        boolean PAPArticlesDownloadHistoryRow = false;
        //Select download_history_table where journal_id == journal ID and type == PAPARTICLES
        String whereClause = FTASQLiteHelper.DOWNLOAD_HISTORY_JOURNAL_ID + "=? AND " + FTASQLiteHelper.DOWNLOAD_HISTORY_TYPE + " =?";
        String[] whereClauseArgs = {journalID,PAPARTICLES};
        String[] columns = {FTASQLiteHelper.DOWNLOAD_HISTORY_DATE};
        Cursor cursor = database.query(FTASQLiteHelper.DOWNLOAD_HISTORY_TABLE_NAME,columns,whereClause,whereClauseArgs,null,null,null);
        cursor.moveToFirst();
        if(!cursor.isBeforeFirst()){
            PAPArticlesDownloadHistoryRow = true;
        }
        cursor.close();
        return PAPArticlesDownloadHistoryRow;
    }

	/**
	 * historyType is expected to be one of the ASSETS, ARTICLES or PAPARTICLES tags, since rows
	 * are matched on the exact string.
	 */
	public void removeDownloadFlag(String journalID,String historyType){
		Log.d(DEBUG_TAG, "Deleting History table row for journal:" + journalID+" and type:"+historyType);
		// Removes every row for that journal and type, duplicates included; String.valueOf turns a
		// null argument into the text "null", so the bound values are never null.
		database.delete(FTASQLiteHelper.DOWNLOAD_HISTORY_TABLE_NAME,FTASQLiteHelper.DOWNLOAD_HISTORY_JOURNAL_ID+"=? AND "+FTASQLiteHelper.DOWNLOAD_HISTORY_TYPE+"=?",new String[]{String.valueOf(journalID),String.valueOf(historyType)});
		Log.d(DEBUG_TAG, "Deleted History table row for journal:" + journalID+" and type:"+historyType);
	}
}
