/*
 * Stores and reads bookmarked articles in the favourite table through the shared helper. A caller
 * constructs it, calls open to get the writable database, then uses the check, insert, delete and
 * list methods. All of those methods go through the database field that open sets.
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

public class FavouriteDAO {
	public static final String DEBUG_TAG= FavouriteDAO.class.getName();
	 // Database fields
	  private SQLiteDatabase database;
	  private FTASQLiteHelper ftasqLiteHelper;
	  /**
	   * The order matters, because cursorToArticleDetails reads the values by index 0 to 4 in
	   * exactly this order.
	   */
	  private String[] allColumns = { FTASQLiteHelper.FAVOURITE_JOURNAL_ID,FTASQLiteHelper.FAVOURITE_ARTICLE_ID,
			  FTASQLiteHelper.FAVOURITE_TITLE,FTASQLiteHelper.FAVOURITE_URL,FTASQLiteHelper.FAVOURITE_ADDEDDATE };
	  
	  public FavouriteDAO(Context context) {
		    ftasqLiteHelper = FTASQLiteHelper.instance(context);
		  }

		  /**
		   * Must be called before any other method, since it is the only place that sets the
		   * database field; calling them earlier throws NullPointerException.
		   */
		  public void open() throws SQLException {
		    database = ftasqLiteHelper.getWritableDatabase();
		  }

		  public void close() {
		  }
		  /**
		   * Returns true when at least one row has this article id, so duplicate rows still give
		   * true.
		   */
		  public boolean isMarkedFavourite(String articleId){
			  String WHERE = FTASQLiteHelper.FAVOURITE_ARTICLE_ID + " = ?";
			  String[] whereArgs={articleId};
			  Log.d(DEBUG_TAG, "I got following articleId in isMarkedFavourite: " + articleId );
			  Cursor result = database.query(FTASQLiteHelper.FAVOURITE_TABLE_NAME, allColumns, WHERE, whereArgs, null, null, null, null);			  
			  boolean marked = result.getCount() > 0;
			  result.close();
			  return marked;
		  }
		  /**
		   * Inserts without checking for an existing row, so a second call with the same article
		   * id adds a second row.
		   */
		  public void createFavourite(String journalId,String articleId,String title,String url,String addeddate){
			  Log.d(DEBUG_TAG, "I got following articleId in createFavourite: " + articleId );
			  ContentValues contentValues = new ContentValues();
			    contentValues.put(FTASQLiteHelper.FAVOURITE_JOURNAL_ID, journalId);
			    contentValues.put(FTASQLiteHelper.FAVOURITE_ARTICLE_ID, articleId);
			    contentValues.put(FTASQLiteHelper.FAVOURITE_TITLE, title);
			    contentValues.put(FTASQLiteHelper.FAVOURITE_URL, url);
			    contentValues.put(FTASQLiteHelper.FAVOURITE_ADDEDDATE, addeddate);
			    database.insert(FTASQLiteHelper.FAVOURITE_TABLE_NAME, null, contentValues);
		  }
		  /**
		   * Removes every row with this article id, duplicates included; if nothing matches, the
		   * table is unchanged.
		   */
		  public void deleteFavourite(String articleId){
			  Log.d(DEBUG_TAG, "I got following articleId in deleteFavourite: " + articleId );
			  String WHERE = FTASQLiteHelper.FAVOURITE_ARTICLE_ID + " = ?" ;
			  String []whereArgs = {articleId};
			   database.delete(FTASQLiteHelper.FAVOURITE_TABLE_NAME, WHERE, whereArgs);
			  
		  }


		/**
		 * Clears favourites for every journal at once, unlike getAllArticles, which only reads one
		 * journal's rows.
		 */
		public void deleteAll() {
			Log.d(DEBUG_TAG, "Deleting all bookmarks");
			database.delete(FTASQLiteHelper.FAVOURITE_TABLE_NAME, null, null);
		}

		public List<ArticleDetails> getAllArticles(String journalId) {
		    List<ArticleDetails> articles = new ArrayList<ArticleDetails>();
		    String WHERE = FTASQLiteHelper.FAVOURITE_JOURNAL_ID + "= ?";
		    
		    String[] whereArgs = {journalId};
		    // ROWID DESC lists the most recently added favourites first, because SQLite normally
		    // gives a new row a rowid above the current largest.
		    Cursor cursor = database.query(FTASQLiteHelper.FAVOURITE_TABLE_NAME,allColumns, WHERE, whereArgs, null, null, "ROWID DESC");
		    // With no matching rows, isAfterLast is already true, so the loop is skipped and an
		    // empty list is returned.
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
		   * Maps the columns by position following allColumns, so the added date at index 4 is
		   * stored through setPublishDate; reordering allColumns changes which field each value
		   * lands in.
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
