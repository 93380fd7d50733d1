/*
 * Switches the left-hand list over to the user's favourites when its action bar button is clicked.
 * The constructor only stores the views, the list and the fragment it is given. onClick then works
 * in a fixed order: it restores banner ad containers unless suppression applies, and resets shared
 * static state in IssuesListFragment, FTAUtil and TimerSingleton. It then hides whatever panel the
 * container's tag names and empties the shared journalSections list. Finally it calls the
 * fragment's populateFavouritesFromDatabase and binds a new "favorites" adapter over that same
 * list, with every group expanded.
 */
package org.solrenex.fta.android.app.articles;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.IssueListPublicationExpandableListAdapter;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.JournalSection;

public class ActionBarFavoritesButtonOnClickListener implements View.OnClickListener {
	private LinearLayout linearLayout;
	private ListView podcastsListView;
	private SolrenexExpandableListView expandableListView;
	private RelativeLayout podcastRelativeLayout;
	private ArrayList<JournalSection> journalSections;
	private IssuesListFragment issuesListFragment;
	private Activity activity;
	private ImageView splitActionBarFavouritesImageView;
	private TextView podcastMediaTitleTextView;
	private LinearLayout webviewLoadingLinearLayout;
	private int index;
	
	/**
	 * Each argument is kept by reference. The journalSections list is later cleared and handed to
	 * the adapter, so the caller's list object is changed in place on every click.
	 */
	public ActionBarFavoritesButtonOnClickListener(LinearLayout linearLayout, ListView podcastsListView,
			SolrenexExpandableListView expandableListView, RelativeLayout podcastRelativeLayout, 
			ArrayList<JournalSection> journalSections, IssuesListFragment issuesListFragment, Activity activity, ImageView splitActionBarFavouritesImageView, 
			TextView podcastMediaTitleTextView, LinearLayout webviewLoadingLinearLayout, int index) {
		this.linearLayout = linearLayout;
		this.podcastsListView = podcastsListView;
		this.expandableListView = expandableListView;
		this.podcastRelativeLayout = podcastRelativeLayout;
		this.journalSections = journalSections;
		this.issuesListFragment = issuesListFragment;
		this.activity = activity;
		this.splitActionBarFavouritesImageView = splitActionBarFavouritesImageView;
		this.podcastMediaTitleTextView = podcastMediaTitleTextView;
		this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
		this.index = index;
	}

	public void onClick(View v) {
		RelativeLayout admobLinearLayout = (RelativeLayout) activity.findViewById(R.id.admobLinearLayout);
		
		// Computed once per click and reused twice: it decides whether ad containers are made
		// visible, and whether the ad timer loads an ad or only restarts.
		boolean suppressNeeded = SolrenexConstants.aricleAdSuppressNeeded(activity);
		if(suppressNeeded == false){
			// This only reveals a container for an ad the issues list fragment already reports as
			// loaded; no ad is requested here.
			if(IssuesListFragment.issuesListFragment.adLoaded){
				admobLinearLayout.setVisibility(View.VISIBLE);
			}
			// On large screens the content pane has its own ad container, found through the
			// content fragment's activity, and it is restored under the same loaded-ad rule.
			if(activity.getResources().getBoolean(R.bool.large_screen)){
				if(ContentFragment.contentFragment.adLoaded){
					RelativeLayout webviewAdmobLinearLayout = (RelativeLayout) ContentFragment.contentFragment.getActivity().findViewById(R.id.webviewAdmobLinearLayout);
					webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		if(FTAUtil.currentOrRecent!="Recent") {
			admobLinearLayout.setBackgroundColor(Color.WHITE);
		}
		// Marks the favourites tab as 1; the history listener sets 2.
		IssuesListFragment.tab_type = 1;
		FTAUtil.squareAdDispable = false;
		activity.findViewById(R.id.actionBarSearchButton).setVisibility(View.VISIBLE);
		// The fragment's type becomes "Favorites", and its selection restarts at group 0, child 0
		// for the new list.
		IssuesListFragment.issuesListFragment.type = "Favorites";
		IssuesListFragment.issuesListFragment.currentGroupIndex = 0;
		IssuesListFragment.issuesListFragment.currentChildIndex = 0;
		// The filter text is emptied and hidden before setUI(-1) and the switch to the left list
		// layout run.
		issuesListFragment.filterText.setText("");
		issuesListFragment.filterText.setVisibility(View.GONE);
		issuesListFragment.setUI(-1);
		issuesListFragment.changeToLeftListLayout();
		// If an ad start is pending and ads are not suppressed, an ad is loaded with the
		// "timeTigger" trigger. Otherwise any existing countdown is cancelled and started again,
		// so it runs from its full length, and the pending flag is cleared.
		if(TimerSingleton.startAdFlag&&suppressNeeded== false) {
			TimerSingleton.loadAd(activity,"timeTigger");
		}  else {
			
			if(TimerSingleton.countDownTimer!=null) {
				TimerSingleton.countDownTimer.cancel();
				TimerSingleton.countDownTimer.start();
			}
			TimerSingleton.startAdFlag = false;

		}
		// The config JSON is only fetched on large screens that are not seven-inch. The file name
		// is the application's corpus name mapped through LoginUtil, plus ".json".
		if(activity.getResources().getBoolean(R.bool.large_screen)){
			if(!activity.getResources().getBoolean(R.bool.seveninch_screen)){
				String journalName = ((JournalSectionsApplicationClass)activity.getApplicationContext()).getCorpus();
				journalName = LoginUtil.getJournalNameForConfigJSON(activity, journalName);
				ConfigUtil.instance().getConfig(journalName +".json", activity);
			}
		}

		// The podcast loading panel may not exist in the current layout, so it is looked up and
		// null-checked before hiding.
		if(activity.findViewById(R.id.podcastLoadingLinearLayout) != null){
			activity.findViewById(R.id.podcastLoadingLinearLayout).setVisibility(View.GONE);
		}
		if(webviewLoadingLinearLayout != null){
			webviewLoadingLinearLayout.setVisibility(View.GONE);
		}
		if(podcastMediaTitleTextView != null){
			podcastMediaTitleTextView.setVisibility(View.GONE);
		}

		issuesListFragment.issuesBackButton.setVisibility(View.GONE);
		// The container's tag records which panel it last showed. A podcast tag hides every
		// podcast list and RelativeLayout child, while "References" and "Links" hide their scroll
		// views; with no tag, nothing is hidden.
		if(linearLayout.getTag() != null){	
			if(linearLayout.getTag().equals("Podcast") || linearLayout.getTag().equals("tabPodcast")){
				for(int l=0;l<linearLayout.getChildCount();l++){
					if(linearLayout.getChildAt(l) instanceof SolrenexPodcastListView){
						linearLayout.getChildAt(l).setVisibility(View.GONE);
					}
					else if (linearLayout.getChildAt(l) instanceof RelativeLayout){
						linearLayout.getChildAt(l).setVisibility(View.GONE);
					}
				}
			}
			else if(linearLayout.getTag().equals("tabPodcast")){
				podcastRelativeLayout.setVisibility(View.GONE);
			}
			else if(linearLayout.getTag().equals("References")){
				activity.findViewById(R.id.referencesScrollView).setVisibility(View.GONE);
			}
			else if(linearLayout.getTag().equals("Links")){
				activity.findViewById(R.id.leftListLinksScrollView).setVisibility(View.GONE);
			}
		}
		
		// Brought to the front so the favourites list draws above any sibling still in the
		// container.
		expandableListView.setVisibility(View.VISIBLE);
		expandableListView.bringToFront();
		
		// Emptied before the fragment's populate call, so entries from the previous tab are not
		// carried over.
		if (journalSections != null && journalSections.size() > 0) {
			journalSections.clear();
		}
	
		issuesListFragment.populateFavouritesFromDatabase();
		
		IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(journalSections, 
				activity, issuesListFragment,linearLayout, expandableListView, "favorites");
		
		expandableListView.setAdapter(expandableAdapter);
		expandableAdapter.notifyDataSetChanged();
		// The new "Favourite" tag matches none of the branches at the tag check, so a later click
		// on either listener hides no extra panel for it.
		linearLayout.setTag("Favourite");
		
		// The group count is read from the adapter just set, so every group of the new data starts
		// expanded.
		for(int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
			  expandableListView.expandGroup(i);
		}
		FlurryAgent.logEvent("Favorites screen was opened");
		
	}

}
