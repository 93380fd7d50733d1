/*
 * Defines the schema of the app's SQLite store (five tables for articles, issues, favourites,
 * reading history and download records) and hands out one shared helper through which callers
 * reach the database. The column-name fields serve twice: they build the CREATE TABLE strings
 * below, and the DAO classes use them to build queries and ContentValues. Android calls onCreate
 * the first time the database file is opened. It calls onUpgrade when the stored version is lower
 * than DATABASE_VERSION, and that path drops and rebuilds every table, so all stored rows are
 * lost.
 */
package org.solrenex.fta.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FTASQLiteHelper extends SQLiteOpenHelper {
	
	/**
	 * Log tag, the fully qualified class name.
	 */
	public static final String DEBUG_TAG= FTASQLiteHelper.class.getName();

	/**
	 * Name of the auto-incremented integer primary key of the article table; it is a different
	 * column from ARTICLE_ID_COLUMN_NAME, which holds the article identifier as text.
	 */
	public static String ARTICLE_ID = "id";
	public static String ARTICLE_TABLE_NAME = "FTA_ARTICLE";

	/**
	 * These four columns repeat the issue's identity on each article row and use the same names as
	 * the matching issue-table columns.
	 */
	public static String ARTICLES_ISSUE_ID_COLUMN_NAME = "ISSUE_ID";
	public static String ARTICLES_VOLUME_COLUMN_NAME = "VOLUME";
	public static String ARTICLES_ISSUE_NUMBER_COLUMN_NAME = "ISSUE_NUMBER";
	public static String ARTICLES_PUBLISH_DATE_COLUMN_NAME = "PUBLISH_DATE";

	/**
	 * Text identifier of the article, separate from the numeric "id" key; FavouriteDAO and
	 * HistoryDAO store their own copy of it in their own columns rather than referencing this
	 * table.
	 */
	public static String ARTICLE_ID_COLUMN_NAME = "ARTICLE_ID";
	public static String ARTICLES_SHORT_TITLE_COLUMN_NAME = "SHORT_TITLE";
	public static String ARTICLES_TOC_SECTION_NAME_COLUMN_NAME = "TOC_SECTION_NAME";
	public static String ARTICLES_TOC_SUB_SECTION_NAME_COLUMN_NAME = "TOC_SUB_SECTION_NAME";
	public static String ARTICLES_ABSTRACT_SECTION_NAMES_COLUMN_NAME = "ABSTRACT_SECTION_NAMES";
	public static String ARTICLES_URL_COLUMN_NAME = "URL";
	public static String ARTICLES_ABSTRACT_URL_COLUMN_NAME = "ABSTRACT_URL";
	public static String ARTICLES_FULL_TEXT_URL_COLUMN_NAME = "FULL_TEXT_URL";
	public static String ARTICLES_FULL_TEXT_SECTION_NAMES_COLUMN_NAME = "FULL_TEXT_SECTION_NAMES";
	public static String ARTICLES_PDF_URL_COLUMN_NAME = "PDF_URL";
	public static String ARTICLE_FULL_TEXT_SECTION_TAG_COLUMN_NAME = "FULL_TEXT_SECTION_TAGS";
	public static String ARTICLE_ABSTRACT_SECTION_TAG_COLUMN_NAME = "ABSTRACT_SECTION_TAGS";
	public static String ARTICLE_TABLES_AND_FIGURES_COLUMN_NAME = "TABLES_AND_FIGURES";
	public static String ARTICLE_IN_PRESS_COLUMN_NAME = "IN_PRESS";
	public static String ARTICLES_HAS_EXTRACT = "HAS_EXTRACT";

	/**
	 * Same "id" primary-key name as the article table; the text issue identifier lives in
	 * ISSUE_ISSUE_ID_COLUMN_NAME.
	 */
	public static String ISSUE_ID = "id";
	public static String ISSUE_TABLE_NAME = "FTA_ISSUE";

	public static String ISSUE_ISSUE_ID_COLUMN_NAME = "ISSUE_ID";
	public static String ISSUE_VOLUME_COLUMN_NAME = "VOLUME";
	public static String ISSUE_ISSUE_NUMBER_COLUMN_NAME = "ISSUE_NUMBER";
	public static String ISSUE_PUBLISHE_DATE_COLUMN_NAME = "PUBLISH_DATE";
	public static String ISSUE_COVER_IMAGE_PATH_COLUMN_NAME = "COVER_IMAGE_PATH";
	public static String ISSUE_TOC_PATH_COLUMN_NAME = "TOC_PATH";
	public static String ISSUE_FULL_ISSUE_PATH_COLUMN_NAME = "FULL_ISSUE_PATH";
	public static String ISSUE_FULL_ISSUE_SIZE_COLUMN_NAME = "FULL_ISSUE_SIZE";
	/**
	 * Declared integer not null in the issue table, while the two availability flags below are
	 * nullable integers, so inserts must always supply this one.
	 */
	public static String ISSUE_FULL_ISSUE_DOWNLOADED = "FULL_ISSUE_DOWNLOADED";
	public static String ISSUE_TOC_XML_COLUMN_NAME = "TOC_XML_STRING";
	public static String ISSUE_TOC_XML_DOWNLOADED_FLAG_NAME = "TOC_XML_AVAILABLE";
	public static String ISSUE_COVERIMAGE_DOWNLOADED_FLAG_NAME = "COVER_IMAGE_AVAILABLE";
	public static String ISSUE_IS_SUPPLEMENTAL =  "IS_SUPPLEMENTAL";
	
	/**
	 * The favourite and history tables have the same five required text columns and no declared
	 * key, so each row is identified only by SQLite's implicit ROWID, which the DAOs sort by.
	 */
	public static String FAVOURITE_TABLE_NAME = "FTA_FAVOURITE";
	public static String FAVOURITE_JOURNAL_ID = "FAVOURITE_JOURNAL_ID";
	public static String FAVOURITE_ARTICLE_ID = "FAVOURITE_ARTICE_ID";
	public static String FAVOURITE_TITLE = "FAVOURITE_TITLE";
	public static String FAVOURITE_URL = "FAVOURITE_URL";
	public static String FAVOURITE_ADDEDDATE = "FAVOURITE_ADDEDDATE";
	
	public static String HISTORY_TABLE_NAME = "FTA_HISTORY";
	public static String HISTORY_JOURNAL_ID = "HISTORY_JOURNAL_ID";
	public static String HISTORY_ARTICLE_ID = "HISTORY_ARTICE_ID";
	public static String HISTORY_TITLE = "HISTORY_TITLE";
	public static String HISTORY_URL = "HISTORY_URL";
	public static String HISTORY_ADDEDDATE = "HISTORY_ADDEDDATE";
		
	/**
	 * Only type, date and journal id are required in this table; ETAG, VOLUME and ISSUE_NUM may be
	 * left null.
	 */
	public static String DOWNLOAD_HISTORY_TABLE_NAME = "FTA_DOWNLOAD_HISTORY";
	public static String DOWNLOAD_HISTORY_TYPE = "TYPE";
	public static String DOWNLOAD_HISTORY_DATE = "DATE";
	public static String DOWNLOAD_HISTORY_ETAG = "ETAG";
	public static String DOWNLOAD_HISTORY_JOURNAL_ID = "JOURNAL_ID";
	public static String DOWNLOAD_HISTORY_VOLUME = "VOLUME";
	public static String DOWNLOAD_HISTORY_ISSUE_NUM = "ISSUE_NUM"; 
	
	/**
	 * Single shared instance, created on the first call to instance and reused by every DAO
	 * afterwards.
	 */
	private static FTASQLiteHelper ftasqLiteHelper = null;
	/**
	 * Raising this makes Android call onUpgrade on the next open, which wipes every table.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Lazily builds the helper on the first call; later calls return the same object and ignore
	 * their context argument. The constructor is private, so this is the only way to get a helper.
	 */
	public static FTASQLiteHelper instance(Context context) {
		if (ftasqLiteHelper == null) {
			ftasqLiteHelper = new FTASQLiteHelper(context);
		}
		return ftasqLiteHelper;
	}

	// Database creation sql statement
	public static  String CREATE_TABLE_ARTICLE = "CREATE TABLE "
			+ ARTICLE_TABLE_NAME + "(" + ARTICLE_ID
			+ " integer primary key autoincrement, "
			+ ARTICLES_ISSUE_ID_COLUMN_NAME + " text not null, "
			+ ARTICLES_VOLUME_COLUMN_NAME + " text not null, "
			+ ARTICLES_ISSUE_NUMBER_COLUMN_NAME + " text not null, "
			+ ARTICLES_PUBLISH_DATE_COLUMN_NAME + " text not null, "
			+ ARTICLE_ID_COLUMN_NAME + " text not null, "
			+ ARTICLES_SHORT_TITLE_COLUMN_NAME + " text not null, "
			+ ARTICLES_TOC_SECTION_NAME_COLUMN_NAME + " text , "
			+ ARTICLES_ABSTRACT_SECTION_NAMES_COLUMN_NAME + " text not null, "
			+ ARTICLES_URL_COLUMN_NAME + " text not null,"
			+ ARTICLES_ABSTRACT_URL_COLUMN_NAME + " text not null, "
			+ ARTICLES_FULL_TEXT_URL_COLUMN_NAME + " text not null, "
			+ ARTICLES_FULL_TEXT_SECTION_NAMES_COLUMN_NAME + " text not null, "
			+ ARTICLES_PDF_URL_COLUMN_NAME + " text , "
			+ ARTICLE_FULL_TEXT_SECTION_TAG_COLUMN_NAME + " text not null, "
			+ ARTICLE_ABSTRACT_SECTION_TAG_COLUMN_NAME + " text not null, "
			+ ARTICLE_TABLES_AND_FIGURES_COLUMN_NAME + " text not null, "
			+ ARTICLES_TOC_SUB_SECTION_NAME_COLUMN_NAME + " text, "
			+ ARTICLE_IN_PRESS_COLUMN_NAME + " text, "
			+ ARTICLES_HAS_EXTRACT + " int)";

	/**
	 * Like the article statement, this string is concatenated once at class initialisation from
	 * the column fields. Because those fields are not final, they must be declared above it, and
	 * changing them later does not alter the SQL.
	 */
	public static  String CREATE_TABLE_ISSUE = "CREATE TABLE "
			+ ISSUE_TABLE_NAME + "( "
			+ ISSUE_ID+" integer primary key autoincrement, "
			+ ISSUE_ISSUE_ID_COLUMN_NAME + " text not null, "
			+ ISSUE_VOLUME_COLUMN_NAME + " text not null, "
			+ ISSUE_ISSUE_NUMBER_COLUMN_NAME + " text not null,"
			+ ISSUE_PUBLISHE_DATE_COLUMN_NAME + " text not null,"
			+ ISSUE_COVER_IMAGE_PATH_COLUMN_NAME + " text not null, "
			+ ISSUE_TOC_PATH_COLUMN_NAME + " text not null,"
			+ ISSUE_FULL_ISSUE_PATH_COLUMN_NAME + " text not null, "
			+ ISSUE_FULL_ISSUE_SIZE_COLUMN_NAME + " integer not null,"
			+ ISSUE_FULL_ISSUE_DOWNLOADED + " integer not null, "
			+ ISSUE_TOC_XML_COLUMN_NAME + " text not null, "
			+ ISSUE_TOC_XML_DOWNLOADED_FLAG_NAME + " integer, "
			+ ISSUE_COVERIMAGE_DOWNLOADED_FLAG_NAME + " integer, "
			+ ISSUE_IS_SUPPLEMENTAL + " integer)";
			
	/**
	 * No primary key or unique constraint, so the same article id can be stored in several rows.
	 */
	public static  String CREATE_TABLE_FAVOURITE = "CREATE TABLE "
			+ FAVOURITE_TABLE_NAME + "( "
			+ FAVOURITE_JOURNAL_ID + " text not null, "
			+ FAVOURITE_ARTICLE_ID + " text not null, "
			+ FAVOURITE_TITLE + " text not null,"
			+ FAVOURITE_URL + " text not null,"			
			+ FAVOURITE_ADDEDDATE + " text not null)";
	
	
	public static  String CREATE_TABLE_HISTORY = "CREATE TABLE "
			+ HISTORY_TABLE_NAME + "( "
			+ HISTORY_JOURNAL_ID + " text not null, "
			+ HISTORY_ARTICLE_ID + " text not null, "
			+ HISTORY_TITLE + " text not null,"
			+ HISTORY_URL + " text not null,"			
			+ HISTORY_ADDEDDATE + " text not null)";
	
	
	/**
	 * The download history columns are all text, including the date, so any ordering or comparison
	 * on DATE is textual.
	 */
	public static  String CREATE_TABLE_DOWNLOAD_HISTORY = "CREATE TABLE "
			+ DOWNLOAD_HISTORY_TABLE_NAME + "( "
			+ DOWNLOAD_HISTORY_TYPE + " text not null, "
			+ DOWNLOAD_HISTORY_DATE + " text not null, "
			+ DOWNLOAD_HISTORY_ETAG + " text,"
			+ DOWNLOAD_HISTORY_JOURNAL_ID + " text not null, "
			+ DOWNLOAD_HISTORY_VOLUME + " text, "
			+ DOWNLOAD_HISTORY_ISSUE_NUM +" text)";
	/**
	 * Opens or creates the database named "FTA_DROID_DB" at DATABASE_VERSION, passing a null
	 * cursor factory so the default cursors are used.
	 */
	private FTASQLiteHelper(Context context) {
		super(context, "FTA_DROID_DB", null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper runs this inside a transaction the first time the database is opened,
	 * creating all five tables in one pass.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(CREATE_TABLE_ARTICLE);
		database.execSQL(CREATE_TABLE_ISSUE);
		database.execSQL(CREATE_TABLE_FAVOURITE);
		database.execSQL(CREATE_TABLE_HISTORY);
		database.execSQL(CREATE_TABLE_DOWNLOAD_HISTORY);
		Log.d(DEBUG_TAG, "Tables Created");
	}

	/**
	 * Drops each table if present and then recreates it through onCreate, so favourites, history
	 * and cached article and issue rows are all discarded on any upward version change; IF EXISTS
	 * keeps a missing table from failing the upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DEBUG_TAG,
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + ARTICLE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + ISSUE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + FAVOURITE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_HISTORY_TABLE_NAME);
		onCreate(db);
	}
}
