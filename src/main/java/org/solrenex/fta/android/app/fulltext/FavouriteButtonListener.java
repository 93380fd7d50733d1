/*
 * Toggles whether an article is stored as a favourite and swaps the button background to match.
 * Each click asks FavouriteDAO whether the article id is already marked. It then either deletes
 * that entry, or creates one with journal id, title, URL and the current date text and logs an
 * analytics event. The DAO is opened and closed around each call, so no connection is held between
 * clicks. The article comes from a section list plus group and child indexes (first constructor,
 * read by the two-argument onClick) or from an ArticleDetails (second constructor, read by the
 * framework's onClick).
 */
package org.solrenex.fta.android.app.fulltext;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.FavouriteDAO;
import org.solrenex.fta.android.data.JournalSection;

public class FavouriteButtonListener implements View.OnClickListener {
	Activity activity;
	/**
	 * Used only when filtering is off; when SolrenexConstants.isFiltered is set, the same indexes
	 * are applied to SolrenexConstants.journalSections instead.
	 */
	ArrayList<JournalSection> journalSections;
	int currentGroupIndex;
	int currentChildIndex;
	Button favouriteButton;
	private ArticleDetails articleDetails;
	
	public FavouriteButtonListener(Activity activity, Button button, ArrayList<JournalSection> journalSections, int currentGroupIndex, int currentChildIndex) {
		this.activity = activity;
		this.favouriteButton = button;
		this.journalSections = journalSections;
		this.currentGroupIndex = currentGroupIndex;
		this.currentChildIndex = currentChildIndex;
	}
	
	public FavouriteButtonListener(Activity activity, Button button, ArticleDetails articleDetails) {
		this.activity = activity;
		this.favouriteButton = button;
		this.articleDetails = articleDetails;
	}

	/**
	 * Does not implement the listener interface, so a view click never reaches it and it must be
	 * called directly. The boolean argument is not read.
	 */
	public void onClick(View arg0, boolean f) {
		FavouriteDAO favouriteDAO = new FavouriteDAO(activity);
		String journalId, articleId, title, url;
		Boolean isFavourite = false;
		// The indexes must be valid for whichever list is chosen here; otherwise get throws
		// IndexOutOfBoundsException.
		if(SolrenexConstants.isFiltered){
			articleId = SolrenexConstants.journalSections.get(currentGroupIndex).getArticles().get(currentChildIndex).getArticleId();
		} else {
			articleId = journalSections.get(currentGroupIndex).getArticles().get(currentChildIndex).getArticleId();
		}	
		favouriteDAO.open();
		isFavourite = favouriteDAO.isMarkedFavourite(articleId);
		favouriteDAO.close();
		// Removing the entry puts the "add" drawable back, so the button shows what the next click
		// will do.
		if (isFavourite) {
			favouriteDAO.open();
			favouriteDAO.deleteFavourite(articleId);
			favouriteDAO.close();
			favouriteButton.setBackgroundResource(R.drawable.favoritesaddtitle);
		} else if (!isFavourite) {
			if(SolrenexConstants.isFiltered){
				journalId = SolrenexConstants.journalSections.get(currentGroupIndex).getArticles().get(currentChildIndex).getJournalId();
			} else {
				journalId = journalSections.get(currentGroupIndex).getArticles().get(currentChildIndex).getJournalId();
			}
			if(SolrenexConstants.isFiltered){
				articleId = SolrenexConstants.journalSections.get(currentGroupIndex).getArticles().get(currentChildIndex).getArticleId();
			} else {
				articleId = journalSections.get(currentGroupIndex).getArticles().get(currentChildIndex).getArticleId();
			}
			if(SolrenexConstants.isFiltered){
				title = SolrenexConstants.journalSections.get(currentGroupIndex).getArticles().get(currentChildIndex).getShortTitle();
			} else {
				title = journalSections.get(currentGroupIndex).getArticles().get(currentChildIndex).getShortTitle();
			}
			if(SolrenexConstants.isFiltered){
				url = SolrenexConstants.journalSections.get(currentGroupIndex).getArticles().get(currentChildIndex).getUrl();
			} else {
				url = journalSections.get(currentGroupIndex).getArticles().get(currentChildIndex).getUrl();
			}
			Calendar articleDate = Calendar.getInstance();
			// Stores day, short month name and year separated by commas. The month name follows
			// the device's default locale because no Locale is given.
			SimpleDateFormat formatter = new SimpleDateFormat("dd,MMM,yyyy");
			String dateNow = formatter.format(articleDate.getTime());
			favouriteDAO.open();
			favouriteDAO.createFavourite(journalId, articleId, title, url, dateNow);
			favouriteDAO.close();
			// After adding, the button shows the "remove" drawable, and the event records the
			// article's URL, journal id, id and title.
			favouriteButton.setBackgroundResource(R.drawable.favoritesremovetitle);
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("URL", url);
			articleParams.put("JournalId", journalId);
			articleParams.put("articleId", articleId);
			articleParams.put("title", title);
			FlurryAgent.logEvent("Article was marked as favorite", articleParams);
		}		
	}

	@Override
	public void onClick(View arg0) {
		FavouriteDAO favouriteDAO = new FavouriteDAO(activity);
		String journalId, articleId, title, url;
		Boolean isFavourite = false;
		articleId = this.articleDetails.getArticleId();
		favouriteDAO.open();
		isFavourite = favouriteDAO.isMarkedFavourite(articleId);
		favouriteDAO.close();
		if (isFavourite) {
			favouriteDAO.open();
			favouriteDAO.deleteFavourite(articleId);
			favouriteDAO.close();
			favouriteButton.setBackgroundResource(R.drawable.favoritesaddtitle);
		} else if (!isFavourite) {
			journalId =articleDetails.getJournalId();
			title = articleDetails.getShortTitle();
			url =articleDetails.getUrl();
			Calendar articleDate = Calendar.getInstance();
			// Unlike the other handler, this pattern adds hour, minutes and an AM/PM marker after
			// a hyphen, so favourites saved from here carry a time of day.
			SimpleDateFormat formatter = new SimpleDateFormat("dd,MMM,yyyy-h:mm a");
			String dateNow = formatter.format(articleDate.getTime());
			favouriteDAO.open();
			favouriteDAO.createFavourite(journalId, articleId, title, url, dateNow);
			favouriteDAO.close();
			favouriteButton.setBackgroundResource(R.drawable.favoritesremovetitle);
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("URL", url);
			articleParams.put("JournalId", journalId);
			articleParams.put("articleId", articleId);
			articleParams.put("title", title);
			FlurryAgent.logEvent("Article was marked as favorite", articleParams);
		}		
	}
}
