/*
 * Stores article rows in an SQLite table and reads them back as ArticleDetails objects, using the
 * writable database that the shared FTASQLiteHelper supplies. Callers must call open() before any
 * method that touches the table, because each of those methods uses the database field that open()
 * sets. Inserts take flattened strings. Reads rebuild section lists from "--"-joined name and tag
 * strings, and build tables and figures from a JSON array. The in-press column splits the rows in
 * two: the text '0' marks what the code calls PAP articles, and any other value marks issue
 * articles.
 */
package org.solrenex.fta.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDAO {
	// Database fields
	public static final String DEBUG_TAG = ArticleDAO.class.getName(); 
	/**
	 * Null until open() is called, so calling any insert, query or delete method first throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase database;
	private FTASQLiteHelper ftasqLiteHelper;
	/**
	 * Positions matter here, because cursorToArticleDetails reads columns by index: 0 is
	 * ARTICLE_ID, 1 the article id column, and so on up to 19, the has-extract flag. Inserting or
	 * reordering an entry shifts every index read there.
	 */
	private String[] allColumns = { FTASQLiteHelper.ARTICLE_ID,
			FTASQLiteHelper.ARTICLE_ID_COLUMN_NAME, FTASQLiteHelper.ARTICLES_ABSTRACT_SECTION_NAMES_COLUMN_NAME,
			FTASQLiteHelper.ARTICLES_ABSTRACT_URL_COLUMN_NAME, FTASQLiteHelper.ARTICLES_FULL_TEXT_SECTION_NAMES_COLUMN_NAME, FTASQLiteHelper.ARTICLES_FULL_TEXT_URL_COLUMN_NAME,
			FTASQLiteHelper.ARTICLES_ISSUE_NUMBER_COLUMN_NAME, FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME, FTASQLiteHelper.ARTICLES_PDF_URL_COLUMN_NAME,
			FTASQLiteHelper.ARTICLES_PUBLISH_DATE_COLUMN_NAME, FTASQLiteHelper.ARTICLES_SHORT_TITLE_COLUMN_NAME, FTASQLiteHelper.ARTICLES_TOC_SECTION_NAME_COLUMN_NAME, 
			FTASQLiteHelper.ARTICLE_FULL_TEXT_SECTION_TAG_COLUMN_NAME,FTASQLiteHelper.ARTICLE_ABSTRACT_SECTION_TAG_COLUMN_NAME, FTASQLiteHelper.ARTICLES_URL_COLUMN_NAME,
			FTASQLiteHelper.ARTICLES_VOLUME_COLUMN_NAME, FTASQLiteHelper.ARTICLE_TABLES_AND_FIGURES_COLUMN_NAME, FTASQLiteHelper.ARTICLES_TOC_SUB_SECTION_NAME_COLUMN_NAME, 
			FTASQLiteHelper.ARTICLE_IN_PRESS_COLUMN_NAME,FTASQLiteHelper.ARTICLES_HAS_EXTRACT };
	/**
	 * Kept only so that getContext() can return it. No query uses it.
	 */
	private Context context;
	
	public ArticleDAO(Context context) {
		this.context = context;
		// Only the helper is fetched here; no database handle exists until open().
		ftasqLiteHelper = FTASQLiteHelper.instance(context);
	}

	/**
	 * Returns this so that opening and querying can be chained, as in new
	 * ArticleDAO(ctx).open().getAllArticles().
	 */
	public ArticleDAO open() throws SQLException {
		database = ftasqLiteHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Does nothing. The handle set by open() stays in the field and can still be used.
	 */
	public void close() {
	}

	public ArticleDetails createFTAArticle(String abstractSections,String fullTextSectionNames, 
			String abstractURL,String fullTextURL, String issueNumber,String journalId, 
			String pdfURL, String publishDate, String shortTitle, String tocSectionName, 
			String url, String volume, String article_id, String fullTextSectionTags, String abstractSectionTags,
			String tablesAndFiguresString,String tocSubSectionName,int inPress,boolean hasExtract) {
	
		ContentValues values = new ContentValues();
		values.put(FTASQLiteHelper.ARTICLE_ID_COLUMN_NAME, article_id);
		values.put(FTASQLiteHelper.ARTICLES_ABSTRACT_SECTION_NAMES_COLUMN_NAME, abstractSections);
		values.put(FTASQLiteHelper.ARTICLES_ABSTRACT_URL_COLUMN_NAME, abstractURL);
		values.put(FTASQLiteHelper.ARTICLES_FULL_TEXT_SECTION_NAMES_COLUMN_NAME, fullTextSectionNames);
		values.put(FTASQLiteHelper.ARTICLES_FULL_TEXT_URL_COLUMN_NAME, fullTextURL);
		values.put(FTASQLiteHelper.ARTICLES_ISSUE_NUMBER_COLUMN_NAME, issueNumber);
		values.put(FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME, journalId);
		values.put(FTASQLiteHelper.ARTICLES_PDF_URL_COLUMN_NAME, pdfURL);
		values.put(FTASQLiteHelper.ARTICLES_PUBLISH_DATE_COLUMN_NAME, publishDate);
		values.put(FTASQLiteHelper.ARTICLES_SHORT_TITLE_COLUMN_NAME, shortTitle);
		values.put(FTASQLiteHelper.ARTICLES_TOC_SECTION_NAME_COLUMN_NAME, tocSectionName);
		values.put(FTASQLiteHelper.ARTICLES_URL_COLUMN_NAME, url);
		values.put(FTASQLiteHelper.ARTICLES_VOLUME_COLUMN_NAME, volume);
		values.put(FTASQLiteHelper.ARTICLE_FULL_TEXT_SECTION_TAG_COLUMN_NAME, fullTextSectionTags);
		values.put(FTASQLiteHelper.ARTICLE_ABSTRACT_SECTION_TAG_COLUMN_NAME, abstractSectionTags);
		values.put(FTASQLiteHelper.ARTICLE_TABLES_AND_FIGURES_COLUMN_NAME, tablesAndFiguresString);
		values.put(FTASQLiteHelper.ARTICLES_TOC_SUB_SECTION_NAME_COLUMN_NAME, tocSubSectionName);
		// The int is stored as its decimal text, so 0 becomes "0". This matches the '0' string
		// comparisons in the delete and query clauses below.
		values.put(FTASQLiteHelper.ARTICLE_IN_PRESS_COLUMN_NAME, inPress+"");
		// Stored as 1 or 0. cursorToArticleDetails reads any value above 0 as true.
		values.put(FTASQLiteHelper.ARTICLES_HAS_EXTRACT,(hasExtract ? 1 : 0));
		
		// insert returns the new row id, or -1 on failure, and the row is then re-read where
		// ARTICLE_ID equals that id. With -1 the cursor is empty, so cursorToArticleDetails
		// throws, catches the exception and returns a blank object.
		long insertId = database.insert(FTASQLiteHelper.ARTICLE_TABLE_NAME, null, values);
		Cursor cursor = database.query(FTASQLiteHelper.ARTICLE_TABLE_NAME,allColumns, FTASQLiteHelper.ARTICLE_ID + "=" + insertId, null,null, null, null);
		cursor.moveToFirst();
		ArticleDetails FTAArticle = cursorToArticleDetails(cursor);
		cursor.close();
		return FTAArticle;
	}

	public void deleteFTAArticle(String  articleID) {
		Log.d(DEBUG_TAG, "Deleting Article with ID:" + articleID );
		
		// Matches on the ARTICLE_ID column, not the article id column that the lookup methods use.
		// The id is bound as a parameter.
		database.delete(FTASQLiteHelper.ARTICLE_TABLE_NAME,FTASQLiteHelper.ARTICLE_ID + "=?", new String[]{articleID});
		
		Log.d(DEBUG_TAG, "Deleted Article with ID:" + articleID );
		
		}

	public void deleteAllArticlesForJournalId(String  journalID) {
		Log.d(DEBUG_TAG, "Deleting Articles for JournalID:" + journalID );
		
		// Removes only the issue rows (in-press not '0') for the journal and leaves its PAP rows.
		// Rows whose in-press is NULL match neither this clause nor the PAP delete.
		int result = database.delete(FTASQLiteHelper.ARTICLE_TABLE_NAME,FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME + "=? AND "+ 
				""+FTASQLiteHelper.ARTICLE_IN_PRESS_COLUMN_NAME + "!= '0'", new String[]{journalID});
		
		Log.d(DEBUG_TAG, "Deleted no of Articles for JournalID:" + result );
		
		}
	public void deleteAllPAPArticlesForJournalId(String  journalID) {
		Log.d(DEBUG_TAG, "Deleting PAP Articles for JournalID:" + journalID );
		
		// The counterpart of deleteAllArticlesForJournalId: it removes only the rows whose
		// in-press text is exactly '0'.
		int result = database.delete(FTASQLiteHelper.ARTICLE_TABLE_NAME,FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME + "=? AND " +
				""+FTASQLiteHelper.ARTICLE_IN_PRESS_COLUMN_NAME + "= '0'", new String[]{journalID});
		
		Log.d(DEBUG_TAG, "Deleted no of PAP Articles for JournalID:" + result );
		
		}

	public List<ArticleDetails> getAllArticles() {
		List<ArticleDetails> Articles = new ArrayList<ArticleDetails>();
		
		// No filter and no order. On an empty table, moveToFirst fails, isAfterLast is already
		// true and an empty list comes back.
		Cursor cursor = database.query(FTASQLiteHelper.ARTICLE_TABLE_NAME,allColumns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ArticleDetails FTAArticle = cursorToArticleDetails(cursor);
			Articles.add(FTAArticle);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return Articles;
	}

	/**
	 * getAllArticlesForIssue - returns all the articles for a volume and
	 * issue number
	 * 
	 * @param volumeStr
	 * @param issueNumber
	 * @return List containing ArticleDetails for a volume and issue number
	 */
	public List<ArticleDetails> getAllArticlesForIssue(String volumeStr, String issueNumber) {
		List<ArticleDetails> Articles;
		Articles = new ArrayList<ArticleDetails>();
		String whereClause = FTASQLiteHelper.ARTICLES_VOLUME_COLUMN_NAME + "=? AND "+ FTASQLiteHelper.ARTICLES_ISSUE_NUMBER_COLUMN_NAME + "=?";
		String[] whereClauseArgs = {volumeStr,issueNumber};
		// Both values are bound as text, and the rows are ordered by ARTICLE_ID, so the result
		// follows the order of the table's ARTICLE_ID values.
		Cursor cursor = database.query(FTASQLiteHelper.ARTICLE_TABLE_NAME,allColumns,whereClause,whereClauseArgs,null,null,FTASQLiteHelper.ARTICLE_ID);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ArticleDetails FTAArticle = cursorToArticleDetails(cursor);
			Articles.add(FTAArticle);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return Articles;
	}
	/**
	 * getArticleForArticleId - returns the article information based on id
	 * @param journalID 
	 * @param articleID
	 */

	public ArticleDetails getArticleForArticleId(String journalID, String articleID) {
		String whereClause = FTASQLiteHelper.ARTICLE_ID_COLUMN_NAME + "=? AND "+ FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME + "=?";
		String[] whereClauseArgs = {articleID,journalID};
		
		Cursor cursor = database.query(FTASQLiteHelper.ARTICLE_TABLE_NAME,allColumns,whereClause,whereClauseArgs,null,null,null);
		// Unlike getArticleDetailsForId, the result of moveToFirst is not checked. If no row
		// matches, the reads fail inside cursorToArticleDetails and the caller gets an empty
		// ArticleDetails rather than null.
		cursor.moveToFirst();
		ArticleDetails info = cursorToArticleDetails(cursor);
		cursor.close();
		return info;
	}
	
	/**
	 * getArticleDetailsForId - returns the article information based on id,
	 * or null if there is none
	 * @param journalID 
	 * @param articleID
	 */

	public ArticleDetails getArticleDetailsForId(String journalID, String articleID) {
		String whereClause = FTASQLiteHelper.ARTICLE_ID_COLUMN_NAME + "=? AND "+ FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME + "=?";
		String[] whereClauseArgs = {articleID,journalID};
		
		Cursor cursor = database.query(FTASQLiteHelper.ARTICLE_TABLE_NAME,allColumns,whereClause,whereClauseArgs,null,null,null);
		ArticleDetails info = null;
		// moveToFirst returns false on an empty cursor, so info stays null. If several rows match,
		// only the first is converted.
		if(cursor.moveToFirst())
			info = cursorToArticleDetails(cursor);
		cursor.close();
		return info;
	}
	
	/**
	 * getMissingArticles - returns the issue articles (not in press) for a journal, issue number and volume
	 * @param journalID 
	 * @param issueNumber 
	 * @param Volume 
	 */

	public ArticleDetails[] getMissingArticles(String journalID, String issueNumber, String Volume) {
		String whereClause = FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME + "=? AND "+ FTASQLiteHelper.ARTICLES_ISSUE_NUMBER_COLUMN_NAME + "=? AND "+
		     FTASQLiteHelper.ARTICLES_VOLUME_COLUMN_NAME + "=? AND "+ FTASQLiteHelper.ARTICLE_IN_PRESS_COLUMN_NAME + "!= '0'";
		String[] whereClauseArgs = {journalID,issueNumber,Volume};
		
		// A distinct query grouped by the article id column, so repeated article ids collapse to
		// one row each. getCount then sizes the array exactly, and the loop fills every slot.
		Cursor cursor = database.query(true,FTASQLiteHelper.ARTICLE_TABLE_NAME,allColumns,whereClause,whereClauseArgs,FTASQLiteHelper.ARTICLE_ID_COLUMN_NAME,null,null,null);
		ArticleDetails[] info = new ArticleDetails[cursor.getCount()];
		int i =0;
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			info[i] = cursorToArticleDetails(cursor);
			i++;
			cursor.moveToNext();
			
		}
		cursor.close();
		return info;
	}

	
	/**
	 * getAllPAPArticles - returns all the PAP Articles for JournalId
	 * 
	 * @param journalId
	 * @return List containing FTAArticles for a journal
	 */
	public List<ArticleDetails> getAllPAPArticles(String journalId) {
		List<ArticleDetails> Articles = new ArrayList<ArticleDetails>();		
		String whereClause = FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME+ "=? AND "+FTASQLiteHelper.ARTICLE_IN_PRESS_COLUMN_NAME+"=?";
		String[] whereClauseArgs = {journalId,"0"};
		// Same filter as the date-sorted overload: "0" is bound as a parameter and compared as
		// text. Rows are grouped by article id and ordered by TOC section name.
		Cursor cursor = database.query(true,FTASQLiteHelper.ARTICLE_TABLE_NAME,allColumns,whereClause,whereClauseArgs,FTASQLiteHelper.ARTICLE_ID_COLUMN_NAME,null,FTASQLiteHelper.ARTICLES_TOC_SECTION_NAME_COLUMN_NAME,null);
		cursor.moveToFirst();
	while (!cursor.isAfterLast()) {
			ArticleDetails FTAArticle = cursorToArticleDetails(cursor);
			Articles.add(FTAArticle);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return Articles;
	}
	
	/**
	 * getAllPAPArticles - returns all the PAP Articles for JournalId,
	 * newest publish date first
	 * 
	 * @param journalId
	 * @return List containing FTAArticles for a journal
	 */
	public List<ArticleDetails> getAllPAPArticles(String journalId, boolean sortByDate) {
		List<ArticleDetails> Articles = new ArrayList<ArticleDetails>();		
		String whereClause = FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME+ "=? AND "+FTASQLiteHelper.ARTICLE_IN_PRESS_COLUMN_NAME+"=?";
		String[] whereClauseArgs = {journalId,"0"};
		// Differs from the one-argument version only in its ordering, which here is publish date
		// descending.
		Cursor cursor = database.query(true,FTASQLiteHelper.ARTICLE_TABLE_NAME,allColumns,whereClause,whereClauseArgs,FTASQLiteHelper.ARTICLE_ID_COLUMN_NAME,null,FTASQLiteHelper.ARTICLES_PUBLISH_DATE_COLUMN_NAME +" DESC",null);
		cursor.moveToFirst();
	while (!cursor.isAfterLast()) {
			ArticleDetails FTAArticle = cursorToArticleDetails(cursor);
			Articles.add(FTAArticle);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return Articles;
	}
	
	/**
	 * Reads each field by its index in allColumns. Index 3 (the abstract URL column) goes to
	 * setUrl and index 14 (the articles URL column) goes to setArticleURL. Index 18 (in-press) is
	 * not read. Any exception is logged and the partly filled object is returned. For example, an
	 * empty cursor fails at the first getString, leaving every field unset.
	 */
	public ArticleDetails cursorToArticleDetails(Cursor cursor) {
		ArticleDetails FTAArticle = new ArticleDetails();
		try {
			FTAArticle.setArticleId(cursor.getString(1));
			FTAArticle.setAbstractSections(parseArticleSectionDetails(cursor.getString(2),cursor.getString(13)));
			FTAArticle.setArticleURL(cursor.getString(14));
			FTAArticle.setUrl(cursor.getString(3));
			FTAArticle.setFullTextSections(parseArticleSectionDetails(cursor.getString(4),cursor.getString(12)));
			FTAArticle.setFullTextURL(cursor.getString(5));
			FTAArticle.setIssueNumber(cursor.getString(6));
			FTAArticle.setJournalId(cursor.getString(7));
			FTAArticle.setPdfURL(cursor.getString(8));
			FTAArticle.setPublishDate(cursor.getString(9));
			FTAArticle.setShortTitle(cursor.getString(10));
			FTAArticle.setSectionName(cursor.getString(11));
			FTAArticle.setVolume(cursor.getString(15));
			FTAArticle.setTablesAndFigures(getTablesAndFiguresFragments(cursor.getString(16)));
			FTAArticle.setSubSectionName(cursor.getString(17));
			FTAArticle.setExtract(cursor.getInt(19) > 0 ? true : false);
		} catch (Exception e) {
			Log.d(DEBUG_TAG,"-----------"+e);
		}
		
		return FTAArticle;
	}

	/**
	 * Input of length 0 or 1 gives an empty list, and null input throws a NullPointerException
	 * that cursorToArticleDetails catches. Newlines are removed before parsing. Each array element
	 * must be an object, and a missing or null caption, title or url becomes "". On a
	 * JSONException the stack trace is printed and the entries already parsed are kept.
	 */
	private List<Map<String,String>> getTablesAndFiguresFragments(String tablesandfigString) {
		List<Map<String,String>> frgmnts = new ArrayList<Map<String,String>>();
		if(tablesandfigString.length() >1 ){
			JSONArray tablesAndFiguresJSONArray;
			try {
				tablesandfigString = tablesandfigString.replaceAll("\n", "");
				tablesAndFiguresJSONArray = new JSONArray(tablesandfigString);
				for(int x=0; x< tablesAndFiguresJSONArray.length(); x++){
					JSONObject frgmnt = tablesAndFiguresJSONArray.getJSONObject(x);
					Map<String,String> frgmntDetails = new HashMap<String,String>();
					frgmntDetails.put("caption", (frgmnt.isNull("caption") ? "" : frgmnt.getString("caption")));
					frgmntDetails.put("title", (frgmnt.isNull("title") ? "" : frgmnt.getString("title")));
					frgmntDetails.put("url", (frgmnt.isNull("url") ? "" : frgmnt.getString("url")));
					frgmnts.add(frgmntDetails);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return frgmnts;
	}

	/**
	 * Description text of 2 characters or fewer, or null, gives an empty list. Otherwise both
	 * strings are split on "--" and their pieces are paired by position and trimmed. For example,
	 * "Intro -- Methods" with tags "a--b" gives (Intro, a) and (Methods, b). If there are fewer
	 * tag pieces than names, s1.next() throws a NoSuchElementException, which the caller catches.
	 */
	protected List<ArticleSectionDetails> parseArticleSectionDetails(String sectionDescriptionString,String sectionTagString) {
		List<ArticleSectionDetails> returnVal = new ArrayList<ArticleSectionDetails>();
		
		if(sectionDescriptionString != null && sectionDescriptionString.length()>2){
		Scanner s = new Scanner(sectionDescriptionString);
		
		s.useDelimiter("--");
	
		Scanner s1 = new Scanner(sectionTagString);
		
		s1.useDelimiter("--");
		
		while(s.hasNext()){
			ArticleSectionDetails abstractSectionDetails = new ArticleSectionDetails();
			abstractSectionDetails.setSectionName(s.next().trim());
			abstractSectionDetails.setTag(s1.next().trim());
			returnVal.add(abstractSectionDetails);
			
		}
		}
		return returnVal;
	}
	
	/**
	 * getArticleCountForJournalIssue - returns the no of Articles for an Issue
	 * @param journalId
	 * @param issueNum
	 * @param volume
	 * @return Integer 
	 */
	public int getArticleCountForJournalIssue(String journalId, String issueNum, String volume){
		int returnVal = 0;
		String whereClause = FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME+"= ? AND "+FTASQLiteHelper.ARTICLES_ISSUE_NUMBER_COLUMN_NAME+"= ? AND "+FTASQLiteHelper.ARTICLES_VOLUME_COLUMN_NAME+"=?";
		
		// Fetches only the article id column and counts rows by stepping the cursor once per row.
		// No matches gives 0. No grouping is applied, so repeated article ids are each counted,
		// unlike in getMissingArticles.
		Cursor cursor = database.query(FTASQLiteHelper.ARTICLE_TABLE_NAME,new String[] { FTASQLiteHelper.ARTICLE_ID_COLUMN_NAME },whereClause, new String[]{journalId,issueNum,volume} ,null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			cursor.moveToNext();
			returnVal++;
		}
		cursor.close();
		return returnVal;
	}

	public Context getContext() {
		return this.context;
	}
	
	/**
	 * Reports whether a row exists with this article id and journal id.
	 */
	public boolean checkEntryInDB(String journalID, String articleId) {
				
			String whereClause = FTASQLiteHelper.ARTICLE_ID_COLUMN_NAME + "=? AND "+ FTASQLiteHelper.ARTICLES_ISSUE_ID_COLUMN_NAME + "=?";
			String[] whereClauseArgs = {articleId,journalID};
			
			Cursor cursor = database.query(FTASQLiteHelper.ARTICLE_TABLE_NAME,allColumns,whereClause,whereClauseArgs,null,null,null);
			
			cursor.moveToFirst();
			
			try {
				// On an empty cursor this read throws a CursorIndexOutOfBoundsException, which is
				// how absence is detected.
				cursor.getString(1);
			} catch (CursorIndexOutOfBoundsException coobe) {
				// no record found
				return false;
			} finally {
				// Runs on both the false and the true path, so the cursor is closed before either
				// result is returned.
				cursor.close();
			}
			return true;
		}

			
	}
