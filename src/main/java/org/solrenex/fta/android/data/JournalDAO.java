/*
 * Reads and writes journal issue rows in one SQLite table, reached through a shared
 * FTASQLiteHelper instance. open() must run before any other call, because every query and update
 * goes through the database field it sets. Most methods pick a row by journal id, issue number and
 * volume, passed as bound arguments in the same order as the placeholders in their where clause.
 * Full rows become FTAJournal objects through cursorToJournal, which reads columns by position, so
 * every full-row select list must keep one fixed column order. The supplement query puts an extra
 * day-count column first and uses its own mapper, shifted by one.
 */
package org.solrenex.fta.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;

/**
 * Holds no state between calls beyond the database handle, so one instance can serve many queries
 * after a single open().
 */
public class JournalDAO {

	/**
	 * Log tag built from the fully qualified class name; the two delete methods use it for their
	 * debug lines.
	 */
	final public static String DEBUG_TAG = JournalDAO.class.getName();

	/**
	 * Null until open() runs, so calling any query or update before open() throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase database;
	/**
	 * Taken from FTASQLiteHelper.instance(context) in the constructor; open() asks it for the
	 * writable database.
	 */
	private FTASQLiteHelper ftasqLiteHelper;
	/**
	 * Kept only so createFTAJournal can reach the application object.
	 */
	private Context context;

	// Database fields
     private String[] allColumns = { FTASQLiteHelper.ISSUE_ID,
			FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME,
			FTASQLiteHelper.ISSUE_COVER_IMAGE_PATH_COLUMN_NAME,
			FTASQLiteHelper.ISSUE_FULL_ISSUE_PATH_COLUMN_NAME,
			FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME,
			FTASQLiteHelper.ISSUE_FULL_ISSUE_SIZE_COLUMN_NAME,
			FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME,
			FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME,
			FTASQLiteHelper.ISSUE_TOC_PATH_COLUMN_NAME ,
			FTASQLiteHelper.ISSUE_FULL_ISSUE_DOWNLOADED,
			FTASQLiteHelper.ISSUE_TOC_XML_COLUMN_NAME,
			FTASQLiteHelper.ISSUE_IS_SUPPLEMENTAL};

	
	/**
	 * Non-supplemental issues of one journal, newest publish date first; getCurrentIssue takes the
	 * first row and getReentIssues walks all of them, both through cursorToJournal, so the select
	 * list must stay in that mapper's column order.
	 */
	private static final String getCurrentIssueQuery = "SELECT "
			+ FTASQLiteHelper.ISSUE_ID + ","
			+ FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_COVER_IMAGE_PATH_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_FULL_ISSUE_PATH_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_FULL_ISSUE_SIZE_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_TOC_PATH_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_FULL_ISSUE_DOWNLOADED + ","
			+ FTASQLiteHelper.ISSUE_TOC_XML_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_IS_SUPPLEMENTAL 
			+ " from " + FTASQLiteHelper.ISSUE_TABLE_NAME + " where "
			+ FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "= ? "
			+ "AND " + FTASQLiteHelper.ISSUE_IS_SUPPLEMENTAL + "= '0' " +
					"ORDER BY " + FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + " DESC";

	/**
	 * Same select list and ordering as getCurrentIssueQuery but with no supplemental filter, so
	 * supplements and regular issues for the journal come back mixed by date.
	 */
	private static final String getCurrentIssueQuerySupplemental = "SELECT "
			+ FTASQLiteHelper.ISSUE_ID + ","
			+ FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_COVER_IMAGE_PATH_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_FULL_ISSUE_PATH_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_FULL_ISSUE_SIZE_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_TOC_PATH_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_FULL_ISSUE_DOWNLOADED + ","
			+ FTASQLiteHelper.ISSUE_TOC_XML_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_IS_SUPPLEMENTAL 
			+ " from " + FTASQLiteHelper.ISSUE_TABLE_NAME + " where "
			+ FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "= ? "
			+ "ORDER BY " + FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + " DESC";

	// <numOfDays> is substituted before the query runs; the journal id is bound as an argument
	private static final String getCurrentSupplementQuery = "SELECT temp.diffDays,"
			+ FTASQLiteHelper.ISSUE_ID + ","
			+ FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_COVER_IMAGE_PATH_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_FULL_ISSUE_PATH_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_FULL_ISSUE_SIZE_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_TOC_PATH_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_FULL_ISSUE_DOWNLOADED + ","
			+ FTASQLiteHelper.ISSUE_TOC_XML_COLUMN_NAME + ","
			+ FTASQLiteHelper.ISSUE_IS_SUPPLEMENTAL 
			+ " from (SELECT *,"
			+ " ((julianday(Date('now')) - julianday("
			+ FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + "))) diffDays" 
		    + " FROM " + FTASQLiteHelper.ISSUE_TABLE_NAME + ") temp "
			+ "where temp." + FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "= "
			+"? and temp." + FTASQLiteHelper.ISSUE_IS_SUPPLEMENTAL + "= 1" 
			+ " and temp.diffDays <= <numOfDays> order by temp.diffDays";
	
	
	/**
	 * Three placeholders, bound in order as journal id, issue number and volume; if duplicates
	 * exist, the newest row's size comes first.
	 */
	private static final String getIssueBundleSize = "SELECT " 
			+ FTASQLiteHelper.ISSUE_FULL_ISSUE_SIZE_COLUMN_NAME
			+ " from " + FTASQLiteHelper.ISSUE_TABLE_NAME + " where "
			+ FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "= ? "
			+ "AND " + FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + "= ? " 
			+ "AND " + FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + "= ? "
					+ "ORDER BY " + FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + " DESC";

	
	/**
	 * Stores the context and fetches the shared helper; it opens no database, so open() is still
	 * required.
	 */
	public JournalDAO(Context context) {
		this.context = context;
		ftasqLiteHelper = FTASQLiteHelper.instance(context);
	}

	/**
	 * Returns this so a caller can construct, open and query in one expression; any SQLException
	 * from the helper propagates unchanged.
	 */
	public JournalDAO open() throws SQLException {
		database = ftasqLiteHelper.getWritableDatabase();
		return this;
	}
	
	/**
	 * Does nothing; the database handle stays with the shared helper and this object remains
	 * usable after the call.
	 */
	public void close() {
	}


	/**
	 * Inserts one issue row with the downloaded flag forced to 0, then reads the row back by its
	 * new id so the caller gets the stored values, including the generated id.
	 */
	public FTAJournal createFTAJournal(String journalId, String volume,
			String issueNumber, String publishDate, String coverImagePath,
			String ToCPath,String fullIssuePath, int fullIssueSize, String tocXMLStr,
			int isSupplemental) {

		ContentValues values = new ContentValues();
		// The cast requires the application object to be a JournalSectionsApplicationClass, or it
		// throws ClassCastException; the getCorpus() result is discarded.
		JournalSectionsApplicationClass appContext = (JournalSectionsApplicationClass) context
				.getApplicationContext();
		appContext.getCorpus();
		
		values.put(FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME, journalId);
		values.put(FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME, volume);
		values.put(FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME, issueNumber);
		values.put(FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME, publishDate);
		values.put(FTASQLiteHelper.ISSUE_COVER_IMAGE_PATH_COLUMN_NAME, coverImagePath);
		values.put(FTASQLiteHelper.ISSUE_TOC_PATH_COLUMN_NAME, ToCPath);	
		values.put(FTASQLiteHelper.ISSUE_FULL_ISSUE_PATH_COLUMN_NAME, fullIssuePath);
		values.put(FTASQLiteHelper.ISSUE_FULL_ISSUE_SIZE_COLUMN_NAME, fullIssueSize);
		// Every new row starts as not downloaded; updateJournalDownloadFlag changes it later, and
		// getAllDownloadedJournals and getDownloadeIssueFlag both test for 1.
		values.put(FTASQLiteHelper.ISSUE_FULL_ISSUE_DOWNLOADED, 0);
		values.put(FTASQLiteHelper.ISSUE_TOC_XML_COLUMN_NAME, tocXMLStr);
		values.put(FTASQLiteHelper.ISSUE_IS_SUPPLEMENTAL, isSupplemental);

		// insert returns the new row id, or -1 if the insert fails; the following query selects by
		// that id, so a failed insert leaves it with no row to read.
		long insertId = database.insert(FTASQLiteHelper.ISSUE_TABLE_NAME, null,
				values);
		Cursor cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME,
				allColumns, FTASQLiteHelper.ISSUE_ID + "=" + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		FTAJournal newlyCreatedFTAJournal = cursorToJournal(cursor);
		cursor.close();
		return newlyCreatedFTAJournal;
	}
	

	/**
	 * Reads positions 0 to 11 in allColumns order; the cursor must already sit on a row, and
	 * reordering allColumns or any full-row select list without changing these indexes would put
	 * values into the wrong setters.
	 */
	private FTAJournal cursorToJournal(Cursor cursor) {
		FTAJournal journal = new FTAJournal();
		journal.setId(cursor.getLong(0));
		journal.setJournalID(cursor.getString(1));
		journal.setCoverImagePath(cursor.getString(2));
		journal.setFullIssuePath(cursor.getString(3));
		journal.setIssueNumber(cursor.getString(4));
		journal.setFullIssueSize(cursor.getInt(5));
		journal.setPublishDate(cursor.getString(6));
		journal.setVolume(cursor.getString(7));
		journal.setToCPath(cursor.getString(8));
		journal.setFullIssueDownloadedFlag(cursor.getInt(9));
		journal.setTocXMLString(cursor.getString(10));
		journal.setIsSupplemental(cursor.getInt(11));
		return journal;
	}
	
	
	/**
	 * Same mapping as cursorToJournal shifted up by one, because getCurrentSupplementQuery returns
	 * temp.diffDays at position 0; that day count is not stored on the journal.
	 */
	private FTAJournal cursorToJournalSuppl(Cursor cursor) {
		FTAJournal journal = new FTAJournal();
		journal.setId(cursor.getLong(1));
		journal.setJournalID(cursor.getString(2));
		journal.setCoverImagePath(cursor.getString(3));
		journal.setFullIssuePath(cursor.getString(4));
		journal.setIssueNumber(cursor.getString(5));
		journal.setFullIssueSize(cursor.getInt(6));
		journal.setPublishDate(cursor.getString(7));
		journal.setVolume(cursor.getString(8));
		journal.setToCPath(cursor.getString(9));
		journal.setFullIssueDownloadedFlag(cursor.getInt(10));
		journal.setTocXMLString(cursor.getString(11));
		journal.setIsSupplemental(cursor.getInt(12));
		return journal;
	}
	/**
	 * Sets the downloaded flag on every row matching volume, issue number and journal id; the
	 * argument array follows that placeholder order, not the parameter order of other methods.
	 */
	public void updateJournalDownloadFlag(String journalVolume, String journalNumber, String journalId, int val) {
		String whereClause = FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME 	+ "=? AND " + FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME +  "=? AND " + FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "=?";
		String[] whereClauseArgs = { 	journalVolume, 	journalNumber, journalId };

		ContentValues values = new ContentValues();
		values.put(FTASQLiteHelper.ISSUE_FULL_ISSUE_DOWNLOADED, val);

		database.update(FTASQLiteHelper.ISSUE_TABLE_NAME, values, whereClause, whereClauseArgs);
	}

	/**
	 * Replaces the stored table-of-contents XML on every row matching journal id, volume and issue
	 * number, in that placeholder order.
	 */
	public void updateToCXMLString(String journalID, String journalVolume, String journalNumber, String tocXMLString) {
		String whereClause = FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "=?" + " AND " 
							+ FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + "=?"	+ " AND " 
							+ FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + "=?";
		String[] whereClauseArgs = { 
				journalID, 
				journalVolume,
				journalNumber};

		ContentValues values = new ContentValues();
		values.put(FTASQLiteHelper.ISSUE_TOC_XML_COLUMN_NAME, tocXMLString);
		database.update(FTASQLiteHelper.ISSUE_TABLE_NAME, values, whereClause,
				whereClauseArgs);
	}

	
	/**
	 * Returns true only when the stored flag is exactly 1, so a value of 2 or no matching row both
	 * give false; with duplicates, ordering by id makes the earliest inserted row decide.
	 */
	public boolean getDownloadeIssueFlag(String journalVolume, String journalNumber, String journalId) {
		boolean returnVal=false;
		Cursor cursor = null;
		
		String whereClause = FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + "=? AND "
		 	+ FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME +  "=? AND "
		 	+ FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "=?";
		
		String[] whereClauseArgs = { 
			journalVolume, 
			journalNumber,
			journalId };

		cursor = database.query( FTASQLiteHelper.ISSUE_TABLE_NAME, new String[] { 
			FTASQLiteHelper.ISSUE_FULL_ISSUE_DOWNLOADED },
			whereClause,  
			whereClauseArgs, 
			null, 
			null, 
			FTASQLiteHelper.ISSUE_ID);
		cursor.moveToFirst();
		// On an empty result moveToFirst fails and isBeforeFirst reports true, which skips the
		// read and keeps the false default.
		if (!cursor.isBeforeFirst() ) {
			returnVal = (cursor.getInt(0) == 1) ? true : false;
		}
		cursor.close();
		return returnVal;
	}



	// update the ToC XML downloaded flag
	public void updateToCDownloadeFlag(String journalID, String journalVolume, String journalNumber, int toCDownloadFlag) {
		// Same three-key match as updateToCXMLString, but it writes the separate table-of-contents
		// downloaded flag column instead of the XML text.
		String whereClause = FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "=?" + " AND " 
									+FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + "=?"	+ " AND " 
									+FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME +  "=?";
		String[] whereClauseArgs = { 
			journalID, 
			journalVolume,
			journalNumber };

		ContentValues values = new ContentValues();
		values.put(FTASQLiteHelper.ISSUE_TOC_XML_DOWNLOADED_FLAG_NAME, toCDownloadFlag);

		database.update(FTASQLiteHelper.ISSUE_TABLE_NAME, values, whereClause,
				whereClauseArgs);
	}

	//return TOC_XML_DOWNLOAD flag ( to check if ToC XML for a given journal is downloaded or not) 
	public boolean getToCDownloadeFlag(String journalID, String journalVolume, String journalNumber) {
		// Starts false so a missing row reads as not downloaded; as in getDownloadeIssueFlag, only
		// the value 1 counts as true.
		boolean returnVal=false;
		Cursor cursor = null;
		
		String whereClause = FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "=?" + " AND "
					+	FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + "=?" + " AND " 
					+ FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + "=?";
		
		String[] whereClauseArgs = { 
			journalID, 
			journalVolume,
			journalNumber};

		cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME, new String[] { FTASQLiteHelper.ISSUE_TOC_XML_DOWNLOADED_FLAG_NAME },
				whereClause,  whereClauseArgs, null, null, FTASQLiteHelper.ISSUE_ID);
		cursor.moveToFirst();
		if (!cursor.isBeforeFirst()) 
			returnVal = (cursor.getInt(0) == 1) ? true : false;
		cursor.close();
		return returnVal;
	}

	
	//return stored ToC XML for a given journal
	public String getToCXMLString (String journalID, String journalVolume, String journalNumber) {

		Cursor cursor = null;
		// The empty-string default is always replaced by the read below; the method expects at
		// least one matching row.
		String xmlString = "";
		
		String whereClause = 	FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "=?" + " AND "
							+	FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + "=?" + " AND " 
							+ FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + "=?";
		
		String[] whereClauseArgs = { 
			journalID, 
			journalVolume,
			journalNumber};

		// No ordering is given, so with duplicate rows the XML comes from whichever matching row
		// SQLite returns first.
		cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME, new String[] { FTASQLiteHelper.ISSUE_TOC_XML_COLUMN_NAME },
								whereClause,  
								whereClauseArgs, 
								null,
								null, 
								null);
		cursor.moveToFirst();
	
		xmlString = cursor.getString(0);
		cursor.close();
		return xmlString;
	}

	
	/**
	 * Removes every row matching issue number, volume and journal id; the argument array is built
	 * in that same order to match the placeholders.
	 */
	public void deleteFTAJournal(String issueNumber, String journalVolume, String journalId) {

		Log.d(DEBUG_TAG, "Deleting FID with issue number:" + issueNumber
				+ "Volume :" + journalVolume);
		
		String whereClause = FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + "=? AND "+FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME +" = ? AND "+FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME +" = ?";
		database.delete(FTASQLiteHelper.ISSUE_TABLE_NAME, whereClause, new String[] { issueNumber , journalVolume, journalId});

		Log.d(DEBUG_TAG, "Deleted Article with issue number:" + issueNumber
				+ "Volume :" + journalVolume);
	}

	/**
	 * Returns every row for the journal, newest publish date first, with issue number breaking
	 * ties in descending order; an empty result gives an empty list.
	 */
	public List<FTAJournal> getAllJournals(String journalId) {

		List<FTAJournal> FTAJournals = new ArrayList<FTAJournal>();
		String whereClause = FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME
				+ " =?";
		String[] whereClauseArgs = { journalId };

		Cursor cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME,
				allColumns, whereClause, whereClauseArgs, null, null, 
				FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + " DESC, " + FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + " DESC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FTAJournal ftaJournal = cursorToJournal(cursor);
			FTAJournals.add(ftaJournal);
			cursor.moveToNext();
		}
		cursor.close();
		return FTAJournals;
	}

	/**
	 * Returns the first row of the chosen newest-first query, or null when the journal has no
	 * rows; with supplementFlag true a newer supplement can be returned ahead of a regular issue.
	 */
	public FTAJournal getCurrentIssue(String journalID, boolean supplementFlag) {

		FTAJournal returnVal = null;
		String query = supplementFlag ? getCurrentIssueQuerySupplemental : getCurrentIssueQuery; 
		
		Cursor cursor = database.rawQuery(query, new String[] { journalID });
		
		cursor.moveToFirst();
		if (!cursor.isBeforeFirst()) {
			returnVal = cursorToJournal(cursor);
		}
		return returnVal;
	}
	
	/**
	 * Returns -1 when no row matches, otherwise the size stored on the newest matching row.
	 */
	public int getIssueBundleSize(String journalID, String issueNumber, String volumeNumber) {

		int bundleSize = -1;
		
		Cursor cursor = database.rawQuery( getIssueBundleSize,
							new String[] { 
									journalID, 
									issueNumber, 
									volumeNumber });
		
		cursor.moveToFirst();
		if (!cursor.isBeforeFirst()) {
			bundleSize = cursor.getInt(0);
		}
		return bundleSize;
	}
	
	/**
	 * True when at least one row for the journal, issue number and volume has the supplemental
	 * value '1'; the select list is not read, only whether a first row exists.
	 */
	public boolean isSelectedArticleSupplement(String journalID, String issueNumber, String volumeNumber) {

		boolean returnVal = true;
		
		String query = "SELECT " 
				+ "* from "
				+ FTASQLiteHelper.ISSUE_TABLE_NAME + " where "
				+ FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + " =? AND "
				+ FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + " =? AND "
				+ FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + " =? AND "
				+ "IS_SUPPLEMENTAL= '1'";
		
		Cursor cursor = database.rawQuery(query, new String[] {
				String.valueOf(journalID),
				String.valueOf(issueNumber),
				String.valueOf(volumeNumber) });

		cursor.moveToFirst();
		returnVal = cursor.isBeforeFirst() ? false : true; 
		return returnVal;
	}
	
	/**
	 * Newest non-supplemental issue for the journal, or null; the select list is spelled out in
	 * the order cursorToJournal reads, and LIMIT 1 keeps only the first row.
	 */
	public FTAJournal getTopIssue(String journalID) {
		FTAJournal returnVal = null;
		String query = "SELECT id,ISSUE_ID,COVER_IMAGE_PATH,FULL_ISSUE_PATH,ISSUE_NUMBER,FULL_ISSUE_SIZE,PUBLISH_DATE,VOLUME,TOC_PATH,FULL_ISSUE_DOWNLOADED,TOC_XML_STRING,IS_SUPPLEMENTAL"
		               + " from FTA_ISSUE where ISSUE_ID= ? AND IS_SUPPLEMENTAL= '0'"
		               + " ORDER BY PUBLISH_DATE DESC LIMIT 1";
		
		Cursor cursor = database.rawQuery(query, new String[] { journalID });
		
		cursor.moveToFirst();
		if (!cursor.isBeforeFirst()) {
			returnVal = cursorToJournal(cursor);
		}
		return returnVal;
	}

	/**
	 * Finds the supplement whose publish date is closest to today and no more than numOfDays days
	 * back, or returns null.
	 */
	public FTAJournal getCurrentSupplement(String journalID, int numOfDays) {
		FTAJournal returnVal = null;
		// The day limit is pasted into the SQL text while the journal id stays bound; for example,
		// a supplement published seven days ago has diffDays 7.0 and is kept when numOfDays is 7
		// or more, and a future publish date gives a negative diffDays that also passes.
		String query = getCurrentSupplementQuery.replace("<numOfDays>", "" + numOfDays);
		Cursor cursor = database.rawQuery(query, new String[] { journalID });
		cursor.moveToFirst();
		if (!cursor.isBeforeFirst()) {
			returnVal = cursorToJournalSuppl(cursor);
		}
		return returnVal;
	}
	
	
	/**
	 * Lists the journal's issues newest first, leaving out any row whose issue number and volume
	 * equal those of currentSupplement or of the top regular issue, so neither appears twice
	 * alongside those two.
	 */
	public List<FTAJournal> getReentIssues(String journalId, FTAJournal currentSupplement, boolean showAdditionalIssue) {
		List<FTAJournal> FTAJournals = new ArrayList<FTAJournal>();
		// Recomputed on each call from the newest non-supplemental row, so it can be null for a
		// journal with no regular issues, in which case only the supplement filter applies.
		FTAJournal topCurrentJournal = getTopIssue(journalId);
		String getRecentIssuesQuery = null;
		String query;
		
		// True includes supplemental rows in the candidate list; false restricts it to regular
		// issues.
		if (showAdditionalIssue) {
			getRecentIssuesQuery = getCurrentIssueQuerySupplemental;
		} else {
			getRecentIssuesQuery = getCurrentIssueQuery;
		}
		
		query = getRecentIssuesQuery;
		Cursor cursor = database.rawQuery(query, new String[] {journalId});
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FTAJournal ftaJournal = cursorToJournal(cursor);

			// skip the current supplement and the top (current) issue
			if ( 
					( currentSupplement == null || 
					  !(
						 	(ftaJournal.getIssueNumber().equals(currentSupplement.getIssueNumber())) && 
						 	(ftaJournal.getVolume().equals(currentSupplement.getVolume())) 
						)
					) && (
						(
								topCurrentJournal == null
								|| !(ftaJournal.getIssueNumber().equals(topCurrentJournal.getIssueNumber()))
								|| !(ftaJournal.getVolume().equals(topCurrentJournal.getVolume())) 
						)
					
					)
				) {
				FTAJournals.add(ftaJournal);
			}
			cursor.moveToNext();
		}
		cursor.close();
		return FTAJournals;

	}

	/**
	 * Returns the full row for volume, issue number and journal id; the lowest id wins on
	 * duplicates, and the method expects a matching row to exist.
	 */
	public FTAJournal getJournalDetails(String journalVolume,String journalNumber,String journalID) {

		FTAJournal ftaJournal = null;

		String whereClause = FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME
				+ " =? AND " + FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME
				+ " =? AND " + FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME+"=?";
		String[] whereClauseArgs = { journalVolume,journalNumber,journalID };

		Cursor cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME,
				allColumns, whereClause, whereClauseArgs, null, null, FTASQLiteHelper.ISSUE_ID);

		cursor.moveToFirst();
		ftaJournal = cursorToJournal(cursor);
		return ftaJournal;
	}

	/**
	 * Returns rows whose downloaded flag is 1 for the journal, in insertion (id) order; the flag
	 * is bound as the string "1" in the first placeholder.
	 */
	public List<FTAJournal> getAllDownloadedJournals(String journalID) {

		List<FTAJournal> FTAJournals = new ArrayList<FTAJournal>();
		String whereClause = FTASQLiteHelper.ISSUE_FULL_ISSUE_DOWNLOADED + "=?"
							+ " AND "+ FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "=?";
		
		String[] whereClauseArgs = { "1", journalID };

		Cursor cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME,
				allColumns, whereClause, whereClauseArgs, null, null,
				FTASQLiteHelper.ISSUE_ID);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FTAJournal ftaJournal = cursorToJournal(cursor);
			FTAJournals.add(ftaJournal);
			cursor.moveToNext();
		}
		cursor.close();
		return FTAJournals;
	}

	/**
	 * Lists cover path, issue number, volume and journal id for every row of every journal, newest
	 * publish date first; the four column positions are read in the order the array fills them.
	 */
	public List<CoverImageDetails> getAllCoverImageURLs() {

		List<CoverImageDetails> coverImageDetailsList = new ArrayList<CoverImageDetails>();

		String[] allCoverImageColumns = new String[4];
		allCoverImageColumns[0] = FTASQLiteHelper.ISSUE_COVER_IMAGE_PATH_COLUMN_NAME;
		allCoverImageColumns[1] = FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME;
		allCoverImageColumns[2] = FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME;
		allCoverImageColumns[3] = FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME;
		
		Cursor cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME,
				allCoverImageColumns, null, null, null, null,  FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + " DESC");
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			CoverImageDetails coverImageDetails = new CoverImageDetails();
			coverImageDetails.setCoverImageURL(cursor.getString(0));
			coverImageDetails.setIssueNumber(cursor.getString(1));
			coverImageDetails.setVolume(cursor.getString(2));
			coverImageDetails.setJournalID(cursor.getString(3));
			coverImageDetailsList.add(coverImageDetails);
			cursor.moveToNext();
		}

		return coverImageDetailsList;
	}
	
	/**
	 * Same four columns as the overload above but limited to one journal and ordered by publish
	 * date ascending, so the oldest issue comes first.
	 */
	public List<CoverImageDetails> getAllCoverImageURLs(String journalID) {

		List<CoverImageDetails> coverImageDetailsList = new ArrayList<CoverImageDetails>();

		String[] allCoverImageColumns = new String[4];
		allCoverImageColumns[0] = FTASQLiteHelper.ISSUE_COVER_IMAGE_PATH_COLUMN_NAME;
		allCoverImageColumns[1] = FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME;
		allCoverImageColumns[2] = FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME;
		allCoverImageColumns[3] = FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME;
		String whereClause = FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME
				+ " =?";
		
		Cursor cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME,
				allCoverImageColumns, whereClause, new String[] { journalID }, null, null, FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME);
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			CoverImageDetails coverImageDetails = new CoverImageDetails();
			coverImageDetails.setCoverImageURL(cursor.getString(0));
			coverImageDetails.setIssueNumber(cursor.getString(1));
			coverImageDetails.setVolume(cursor.getString(2));
			coverImageDetails.setJournalID(cursor.getString(3));
			coverImageDetailsList.add(coverImageDetails);
			cursor.moveToNext();
		}

		return coverImageDetailsList;
	}
	
	
	/**
	 * MAX always returns exactly one row, whose value is NULL when the journal has no rows; the
	 * result is meant as the publish date argument for the two lookups below.
	 */
	public String getPublishDateForCurrentIssue( String journalID) {
		Cursor cursor;
		String returnVal;
		cursor = database.rawQuery( "select MAX(" + FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + ") from "
				+ FTASQLiteHelper.ISSUE_TABLE_NAME +
				" WHERE " + FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + "=?", 
				new String[]{ journalID });
		cursor.moveToFirst();
		returnVal = cursor.getString(0);
		return returnVal;
	}
	/**
	 * Returns the volume of the first row matching that publish date and journal; supplemental
	 * rows are not excluded, and with several matches no order is given.
	 */
	public String getVolumeForCurrentIssue(String publishDate, String journalID) {
		Cursor cursor;
		cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME,
				new String[]{FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME}, FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + " =? AND " + 
						FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + " =?", 
						new String[]{publishDate,journalID}, null, null, null);
		cursor.moveToFirst();
		return cursor.getString(0);
	}
	
	/**
	 * Same lookup as getVolumeForCurrentIssue but returns the issue number; pairing the two on one
	 * date is consistent only when a single row has that date.
	 */
	public String getIssueNumberForCurrentIssue(String publishDate, String journalID) {
		Cursor cursor;
		cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME,
				new String[]{FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME}, 
				FTASQLiteHelper.ISSUE_PUBLISHE_DATE_COLUMN_NAME + " =? AND " + FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + " =?", 
				new String[]{publishDate, journalID}, 
				null, null, null);
		
		cursor.moveToFirst();
		return cursor.getString(0);
	}

	/**
	 * Builds lightweight FTAJournal objects for every row, setting only journal id, issue number
	 * and volume; other fields keep FTAJournal's defaults.
	 */
	public FTAJournal[] getAllIssueNumbersAndJournalIds() {

		ArrayList<FTAJournal> returnVal = new ArrayList<FTAJournal>();

		Cursor cursor = database.query(FTASQLiteHelper.ISSUE_TABLE_NAME,
				new String[] { 
					FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME,
					FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME ,
					FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME }, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FTAJournal ftaJournal = new FTAJournal();
			ftaJournal.setIssueNumber(cursor.getString(1));
			ftaJournal.setJournalID(cursor.getString(0));
			ftaJournal.setVolume(cursor.getString(2));
			returnVal.add(ftaJournal);
			cursor.moveToNext();
		}

		return returnVal.toArray(new FTAJournal[returnVal.size()]);
	}

	/**
	 * Parameters arrive as journal id, issue number, volume, but the argument array is reordered
	 * to issue number, journal id, volume to match this where clause.
	 */
	public void deleteIssueDetails(String journalID, String issueNumber, String volume) {

		Log.d(DEBUG_TAG, "Deleting Issue details for issue number:" + issueNumber  + " JournalId :" + journalID + " Volume:" + volume);
		
		String whereClause = FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + "=? AND "+ FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME+ " = ? AND "+ FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + " =?";
		database.delete(FTASQLiteHelper.ISSUE_TABLE_NAME, whereClause, new String[] { issueNumber, journalID, volume});

		Log.d(DEBUG_TAG, "Deleted Issue for issue number:" + issueNumber  + " JournalId :" + journalID + " Volume:" + volume);
	}

	/**
	 * True when any row exists for the journal, issue number and volume, whatever its downloaded
	 * flag holds; only the presence of a first row is checked.
	 */
	public boolean journalAlreadyDownloaded(String journalID, String issueNumber, String volume) {
		
		String whereClause = FTASQLiteHelper.ISSUE_ISSUE_ID_COLUMN_NAME + 
				"= ? AND "+ FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME + 
				"= ? AND "+  FTASQLiteHelper.ISSUE_VOLUME_COLUMN_NAME + "= ? ";
		
		Cursor cursor = database.query(
				FTASQLiteHelper.ISSUE_TABLE_NAME, 
				new String [] { FTASQLiteHelper.ISSUE_ISSUE_NUMBER_COLUMN_NAME },
				whereClause, 
				new String [] {
					journalID, 
					issueNumber, 
					volume
				}, 
				null,
				null, 
				null  );
		
		cursor.moveToFirst();
		return cursor.isBeforeFirst() ? false : true;
	}
	
	
	
}
