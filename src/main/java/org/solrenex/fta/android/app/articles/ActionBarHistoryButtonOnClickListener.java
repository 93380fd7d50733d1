/*
 * Switches the left-hand list over to reading history when its action bar button is clicked. It
 * follows the same click sequence as the favourites listener, with these differences: tab_type
 * becomes 2, and the fragment's type is "History". The list is filled through
 * populateHistoryFromDatabase, and the adapter is built in "history" mode. A clear button is also
 * shown, and it is enabled only when the list holds at least one entry after that call. The shared
 * journalSections list is cleared in place on every click, and is then read for both the button
 * state and the adapter.
 */
package org.solrenex.fta.android.app.articles;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.IssueListPublicationExpandableListAdapter;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.data.JournalSection;

public class ActionBarHistoryButtonOnClickListener implements View.OnClickListener {
	private LinearLayout linearLayout;
	private View podcastsListView;
	private SolrenexExpandableListView expandableListView;
	private View podcastRelativeLayout;
	private ArrayList<JournalSection> journalSections;
	private IssuesListFragment issuesListFragment;
	private Activity activity;
	private ImageView splitActionBarHistoryButtonImageView;
	private static InterstitialAd interstitialAd;
	private TextView podcastMediaTitleTextView;
	private LinearLayout webviewLoadingLinearLayout;
	private int index;
	
	/**
	 * Arguments are stored as given. The podcast views are typed as plain View here, since they
	 * are only ever hidden.
	 */
	public ActionBarHistoryButtonOnClickListener(LinearLayout linearLayout, View podcastsListView, SolrenexExpandableListView expandableListView, 
			View podcastRelativeLayout, ArrayList<JournalSection> journalSections,	
			IssuesListFragment issuesListFragment, Activity activity, ImageView splitActionBarHistoryButtonImageView, TextView podcastMediaTitleTextView, 
			LinearLayout webviewLoadingLinearLayout, int index) {
		this.linearLayout = linearLayout;
		this.podcastsListView = podcastsListView;
		this.expandableListView = expandableListView;
		this.podcastRelativeLayout = podcastRelativeLayout;
		this.journalSections = journalSections;
		this.issuesListFragment = issuesListFragment;
		this.activity = activity;
		this.splitActionBarHistoryButtonImageView = splitActionBarHistoryButtonImageView;
		this.podcastMediaTitleTextView = podcastMediaTitleTextView;
		this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
		this.index = index;
		
	}

	public void onClick(View v) {
		RelativeLayout admobLinearLayout = (RelativeLayout) activity.findViewById(R.id.admobLinearLayout);
		// Evaluated once; it gates both the ad container visibility below and the timer branch
		// further on.
		boolean suppressNeeded = SolrenexConstants.aricleAdSuppressNeeded(activity);
		if(suppressNeeded== false){
			// Only an ad the issues list fragment already reports as loaded is revealed; nothing
			// is requested here.
			if(IssuesListFragment.issuesListFragment.adLoaded){
				admobLinearLayout.setVisibility(View.VISIBLE);
			}
			// Large screens also restore the content pane's own ad container, found through the
			// content fragment's activity.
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
		// History is tab 2, favourites tab 1.
		IssuesListFragment.tab_type = 2;
		FTAUtil.squareAdDispable = false;
		activity.findViewById(R.id.actionBarSearchButton).setVisibility(View.VISIBLE);
		if(activity.findViewById(R.id.podcastLoadingLinearLayout) != null){
			activity.findViewById(R.id.podcastLoadingLinearLayout).setVisibility(View.GONE);
		}	
		// With a pending ad start and no suppression, an ad is loaded with the "timeTigger"
		// trigger. Otherwise the countdown, if present, is restarted from its full length and the
		// pending flag is dropped.
		if(TimerSingleton.startAdFlag&&suppressNeeded ==false) {
			TimerSingleton.loadAd(activity,"timeTigger");
		}  else {
			if(TimerSingleton.countDownTimer!=null) {
				TimerSingleton.countDownTimer.cancel();
				TimerSingleton.countDownTimer.start();
			}
			TimerSingleton.startAdFlag = false;
		}
		// Selection restarts at group 0, child 0 and the fragment's type becomes "History" before
		// setUI(-1) rebuilds the screen.
		IssuesListFragment.issuesListFragment.currentGroupIndex=0;
		IssuesListFragment.issuesListFragment.currentChildIndex=0;
		IssuesListFragment.issuesListFragment.type = "History";
		issuesListFragment.filterText.setText("");
		issuesListFragment.filterText.setVisibility(View.GONE);
		issuesListFragment.setUI(-1);
		issuesListFragment.changeToLeftListLayout();
		issuesListFragment.issuesBackButton.setVisibility(View.GONE);
		if(webviewLoadingLinearLayout != null){
			webviewLoadingLinearLayout.setVisibility(View.GONE);
		}
		if(podcastMediaTitleTextView != null){
			podcastMediaTitleTextView.setVisibility(View.GONE);
		}
		
		// The tag names the panel shown last. Podcast tags hide each podcast list and
		// RelativeLayout child, while "References" and "Links" hide their scroll views; a null tag
		// hides nothing.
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
		// Brought to the front so it draws over any remaining sibling in the container.
		expandableListView.setVisibility(View.VISIBLE);
		expandableListView.bringToFront();
		// Cleared first so the populate call starts from an empty list rather than appending to
		// the previous tab's entries.
		if (journalSections != null && journalSections.size() > 0) {
			journalSections.clear();
		}
		issuesListFragment.populateHistoryFromDatabase();
		IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(journalSections, 
				activity, issuesListFragment,linearLayout, expandableListView, "history");
		// The button is made visible in both cases; only its enabled state follows the list size.
		// For example, 0 entries gives a visible but disabled button, and 3 entries gives an
		// enabled one.
		if(journalSections.size() >= 1){
			Button clearButton = (Button) activity.findViewById(R.id.clearButton);
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setEnabled(true);
		}
		else{
			Button clearButton = (Button) activity.findViewById(R.id.clearButton);
			clearButton.setVisibility(View.VISIBLE);
			clearButton.setEnabled(false);
		}
		
		
		expandableListView.setAdapter(expandableAdapter);
		expandableAdapter.notifyDataSetChanged();
		// Tagging the container "History" means neither listener's tag check hides anything extra
		// on the next click.
		linearLayout.setTag("History");
		// Groups are counted from the adapter just bound, so every history group opens expanded.
		for(int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
			  expandableListView.expandGroup(i);
		}
		FlurryAgent.logEvent("History screen was opened");	
		
	}

}
