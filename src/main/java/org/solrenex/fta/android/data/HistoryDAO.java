/*
 * Records articles the user opened in the history table and answers lookups on it, using the same
 * open-then-use pattern as the favourites DAO over the shared helper. Entries are matched by
 * article id and, in the two-argument overloads, also by added date. That lets the same article
 * appear several times with different dates and be checked or removed one visit at a time. Listing
 * and bulk delete are limited to one journal id.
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

public class HistoryDAO {
	public static final String DEBUG_TAG= HistoryDAO.class.getName();
	 // Database fields
	  private SQLiteDatabase database;
	  private FTASQLiteHelper ftasqLiteHelper;
	  /**
	   * This order fixes the indexes read in cursorToArticleDetails.
	   */
	  private String[] allColumns = { FTASQLiteHelper.HISTORY_JOURNAL_ID,FTASQLiteHelper.HISTORY_ARTICLE_ID,
			  FTASQLiteHelper.HISTORY_TITLE,FTASQLiteHelper.HISTORY_URL,FTASQLiteHelper.HISTORY_ADDEDDATE };
	  /**
	   * An empty projection makes SQLiteDatabase select every column, in table order, for the
	   * follow-up query in addHistoryEntry.
	   */
	  private String[] columns = {};
	  
	  public HistoryDAO(Context context) {
		    ftasqLiteHelper = FTASQLiteHelper.instance(context);
		  }

		  /**
		   * Must run before any other method because it alone sets the database field; without it,
		   * every query or write throws NullPointerException.
		   */
		  public void open() throws SQLException {
		    database = ftasqLiteHelper.getWritableDatabase();
		  }

		  public void close() {
		  }
		  //Check if there is any article in the history with the same article id
		  public boolean isPresentinHistory(String articleId){
			  // Matches on article id alone, so an earlier visit with any date counts; the
			  // moveToFirst call below does not change getCount.
			  String WHERE = FTASQLiteHelper.HISTORY_ARTICLE_ID + " = ?";
			  String[] whereArgs={articleId};
			  Log.d(DEBUG_TAG, "I got following articleId in isPresentinHistory: " + articleId );
			  Cursor result = database.query(FTASQLiteHelper.HISTORY_TABLE_NAME, allColumns, WHERE, whereArgs, null, null, null, null);			  
			  result.moveToFirst();
			  boolean present = result.getCount() > 0;
			  result.close();
			  return present;
		  }
		//Check if there is any article in the history with the same article id and addedDate of the history item is equal
		  public boolean isPresentinHistory(String articleId, String addedDate){
			  // Both values must match exactly as text, so the date has to be passed in the same
			  // string form it was stored in.
			  String WHERE = FTASQLiteHelper.HISTORY_ARTICLE_ID + " = ? AND " + FTASQLiteHelper.HISTORY_ADDEDDATE + "= ?";
			  String[] whereArgs={articleId, addedDate};
			  Log.d(DEBUG_TAG, "I got following articleId in isPresentinHistory: " + articleId );
			  Cursor result = database.query(FTASQLiteHelper.HISTORY_TABLE_NAME, allColumns, WHERE, whereArgs, null, null, null, null);			  
			  result.moveToFirst();
			  // If no row matched, moveToFirst fails and the cursor stays before the first
			  // position, so isBeforeFirst is true and present is false; with a match, the cursor
			  // sits on row 0 and present is true.
			  boolean present = !result.isBeforeFirst();
			  result.close();
			  return present;
			  
		  }
		  /**
		   * Inserts a new row on every call, even when the same article and date are already
		   * stored; the query after the insert only logs the stored article ids.
		   */
		  public void addHistoryEntry(String journalId,String articleId,String title,String url,String addeddate){
			  Log.d(DEBUG_TAG, "I got following articleId in createFavourite: " + articleId );
			  String WHERE = FTASQLiteHelper.HISTORY_ARTICLE_ID + " = ?" ;
			  ContentValues contentValues = new ContentValues();
			    contentValues.put(FTASQLiteHelper.HISTORY_JOURNAL_ID, journalId);
			    contentValues.put(FTASQLiteHelper.HISTORY_ARTICLE_ID, articleId);
			    contentValues.put(FTASQLiteHelper.HISTORY_TITLE, title);
			    contentValues.put(FTASQLiteHelper.HISTORY_URL, url);
			    contentValues.put(FTASQLiteHelper.HISTORY_ADDEDDATE, addeddate);
			    database.insert(FTASQLiteHelper.HISTORY_TABLE_NAME, null, contentValues);
			  String[] whereArgs = {articleId};
			  // Because the projection is empty, all columns come back in table order, so index 1
			  // in the log line is the article id column.
			  Cursor result = database.query(FTASQLiteHelper.HISTORY_TABLE_NAME, columns, WHERE, whereArgs, null, null, null);
			  while (result.moveToNext()){
				  Log.d(DEBUG_TAG,"Article Id in db is: (From createFavourite after insert) " + result.getString(1));}
			  result.close();
		  }
		  /**
		   * Deletes every visit to the article, whatever its added date.
		   */
		  public void deleteHistoryEntry(String articleId){
			  Log.d(DEBUG_TAG, "I got following articleId in deleteFavourite: " + articleId );
			  String WHERE = FTASQLiteHelper.HISTORY_ARTICLE_ID + " = ?" ;
			  String []whereArgs = {articleId};
			   database.delete(FTASQLiteHelper.HISTORY_TABLE_NAME, WHERE, whereArgs);
			  
		  }
		  /**
		   * Removes only the visits with this exact added date; other visits to the same article
		   * remain.
		   */
		  public void deleteHistoryEntry(String articleId, String addedDate){
			  Log.d(DEBUG_TAG, "I got following articleId in deleteFavourite: " + articleId );
			  String WHERE = FTASQLiteHelper.HISTORY_ARTICLE_ID + " = ?" + " AND " + FTASQLiteHelper.HISTORY_ADDEDDATE + " =?" ;
			  String []whereArgs = {articleId, addedDate};
			   database.delete(FTASQLiteHelper.HISTORY_TABLE_NAME, WHERE, whereArgs);
			  
		  }


		/**
		 * Only rows for this journal id are removed, while other journals' history is kept.
		 */
		public void deleteAll(String journalId) {
			Log.d(DEBUG_TAG, "Deleting all history");
			
		    String WHERE = FTASQLiteHelper.HISTORY_JOURNAL_ID + "= ?";
		    String[] whereArgs = {journalId};
			database.delete(FTASQLiteHelper.HISTORY_TABLE_NAME,  WHERE, whereArgs);
		}
	
		public List<ArticleDetails> getAllArticles(String journalId) {
		    List<ArticleDetails> articles = new ArrayList<ArticleDetails>();
		    String WHERE = FTASQLiteHelper.HISTORY_JOURNAL_ID + "= ?";
		    
		    String[] whereArgs = {journalId};
		    // Newest entries come first, because each insert normally receives a rowid above the
		    // current largest.
		    Cursor cursor = database.query(FTASQLiteHelper.HISTORY_TABLE_NAME,allColumns, WHERE, whereArgs, null, null, "ROWID DESC");
		    // An empty result leaves isAfterLast true, so the loop never runs and an empty list is
		    // returned.
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      	ArticleDetails articleDetails = cursorToArticleDetails(cursor);		      	
		      	articles.add(articleDetails);
		      	cursor.moveToNext();
		    }
		    // make sure to close the cursor
		    cursor.close();
		    return articles;
		  }
		  
		  /**
		   * Reads by position in allColumns order, so the visit's added date at index 4 is stored
		   * through setPublishDate.
		   */
		  public ArticleDetails cursorToArticleDetails(Cursor cursor) {
			  ArticleDetails articleDetails = new ArticleDetails();
			  articleDetails.setJournalId(cursor.getString(0));
			  articleDetails.setArticleId(cursor.getString(1));
			  articleDetails.setShortTitle(cursor.getString(2));
			  articleDetails.setUrl(cursor.getString(3));
			  articleDetails.setPublishDate(cursor.getString(4));
			 return articleDetails;
	}

}
