/*
 * Switches the shared left-hand list area to podcasts when the podcast button in the action bar is
 * clicked. onClick first shows the ad banners if ads are allowed and loaded, and triggers or
 * restarts the ad timer. It then resets the static state and filter UI of IssuesListFragment, and
 * hides whatever view the layout's tag says was on screen. When online it starts loading podcasts.
 * Last, it makes sure a podcast list view sits in linearLayout and tags the layout "Podcast".
 * State is shared with the other action bar listeners through static fields on IssuesListFragment,
 * ContentFragment, FTAUtil and TimerSingleton, and through that tag.
 */
package org.solrenex.fta.android.app.articles;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.PodCastFeed;
import org.solrenex.fta.android.service.PodcastPlayService;

/**
 * Listens when clicking the Podcast button in the action bar
 */
public class ActionBarPodcastButtonOnClickListener implements View.OnClickListener {
	
	/**
	 * The tag on this layout names the screen the list area is showing; onClick reads it to choose
	 * what to hide and overwrites it with "Podcast" at the end.
	 */
	private LinearLayout linearLayout;;
	private FragmentActivity activity;
	private SolrenexExpandableListView expandableListView;
	private View podcastRelativeLayout;
	private ListView podcastsListView;
	private IssuesListFragment issuesListFragment;
	private ArrayList<PodCastFeed> podcastFeeds;
	public static final String DEBUG_TAG = ActionBarPodcastButtonOnClickListener.class.getName();
	private ImageView splitActionBarPodcastsImageView;
	private TextView podcastMediaTitleTextView;
	private LinearLayout webviewLoadingLinearLayout;
	/**
	 * Position passed on to populatePodcastList and setPodCastButtonUI.
	 */
	private int index;
	
	
	public ActionBarPodcastButtonOnClickListener(LinearLayout linearLayout,
			FragmentActivity activity,
			SolrenexExpandableListView expandableListView,
			View podcastRelativeLayout, ListView podcastsListView,
			IssuesListFragment issuesListFragment,
			ArrayList<PodCastFeed> podcastFeeds, 
			ImageView splitActionBarPodcastsImageView, 
			TextView podcastMediaTitleTextView,
			LinearLayout webviewLoadingLinearLayout,
			int index) {
		this.linearLayout = linearLayout;
		this.activity = activity;
		this.expandableListView = expandableListView;
		this.podcastsListView = podcastsListView;
		this.issuesListFragment = issuesListFragment;
		this.podcastRelativeLayout = podcastRelativeLayout;
		this.podcastFeeds = podcastFeeds;
		this.splitActionBarPodcastsImageView = splitActionBarPodcastsImageView;
		this.podcastMediaTitleTextView = podcastMediaTitleTextView;
		this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
		this.index = index;
	}

	@Override
	public void onClick(View view) {
		
		
		//create the following variable to refer to the ad 
		RelativeLayout admobLinearLayout = (RelativeLayout) activity.findViewById(R.id.admobLinearLayout);
		
		//If the suppress ads flag is true then don't show ads. 
		//Hence when the flag is not true then show add at the bottom of the screen
		boolean suppressNeeded = SolrenexConstants.aricleAdSuppressNeeded(activity);
		
		// A banner is shown only if an ad has already loaded; on large screens the banner under
		// the content fragment's webview is shown as well, which needs
		// ContentFragment.contentFragment to be set.
		if(!suppressNeeded){
			
			
			if(IssuesListFragment.issuesListFragment.adLoaded){
				//show the ad
				admobLinearLayout.setVisibility(View.VISIBLE);
			}
			
			
			if(activity.getResources().getBoolean(R.bool.large_screen)){
				
				if(ContentFragment.contentFragment.adLoaded){
					RelativeLayout webviewAdmobLinearLayout = (RelativeLayout)ContentFragment.contentFragment.getActivity().findViewById(R.id.webviewAdmobLinearLayout);
					//show the ad
					webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		if(FTAUtil.currentOrRecent != "Recent"){
			admobLinearLayout.setBackgroundColor(Color.WHITE);
		}
		
		
		// Marks the podcast tab as current; the online first listener sets 5 here instead.
		IssuesListFragment.tab_type = 6;
		
		FTAUtil.squareAdDispable = false;
		
		activity.findViewById(R.id.actionBarSearchButton).setVisibility(View.VISIBLE);
		// The online first listener can show the refresh button and attach itself to it; hiding it
		// keeps that button off the podcast screen.
		activity.findViewById(R.id.refreshButton).setVisibility(View.GONE);
		
		// If the start flag is set and ads are allowed, an ad is loaded now; otherwise the
		// countdown is cancelled and started again so it runs from its full length, and the flag
		// is cleared.
		if((TimerSingleton.startAdFlag) && !suppressNeeded){
			TimerSingleton.loadAd(activity,"timeTigger");				
		}
		else{
			if(TimerSingleton.countDownTimer != null){
				TimerSingleton.countDownTimer.cancel();
				TimerSingleton.countDownTimer.start();
			}
			TimerSingleton.startAdFlag = false;
		}
		issuesListFragment.filterText.setText("");
		//sets the type of the issue list fragment
		IssuesListFragment.issuesListFragment.type = "Podcast";
		
		issuesListFragment.filterText.setVisibility(View.GONE);
		issuesListFragment.setUI(-1);
		issuesListFragment.changeToLeftListLayout();
		issuesListFragment.issuesBackButton.setVisibility(View.GONE);		
		
		if(activity.getResources().getBoolean(R.bool.large_screen)  && !activity.getResources().getBoolean(R.bool.seveninch_screen)){
			
			String journalName= LoginUtil.getJournalNameForConfigJSON(activity,((JournalSectionsApplicationClass)activity.
							getApplicationContext()).getCorpus());
					
			ConfigUtil.instance().getConfig(journalName+".json",activity);
			
		}
		if(podcastMediaTitleTextView != null)
			podcastMediaTitleTextView.setVisibility(View.VISIBLE);
		
		// A tag of "Issues", "History", "Favourite" or "Pap" means the expandable list was
		// showing. "References" and "Links" had their own scroll views, and "Links" may also have
		// the expandable list. A null tag or "Podcast" hides nothing.
		if (linearLayout.getTag() != null && ( linearLayout.getTag().equals("Issues")
				 || linearLayout.getTag().equals("History") || linearLayout.getTag().equals("Favourite") || linearLayout.getTag().equals("Pap"))){
			expandableListView.setVisibility(View.GONE);
		}
		else if(linearLayout.getTag() != null && linearLayout.getTag().equals("References")){
			activity.findViewById(R.id.referencesScrollView).setVisibility(View.GONE);
		}
		else if(linearLayout.getTag() != null && linearLayout.getTag().equals("Links")){
			if(expandableListView != null){
				expandableListView.setVisibility(View.GONE);
			}
			activity.findViewById(R.id.leftListLinksScrollView).setVisibility(View.GONE);
		}
		
		Log.d(DEBUG_TAG, "getTag() " + linearLayout.getTag());
		
		//populate podcast list
		
		if(FTAUtil.isOnline(activity)){
			// The loading panel is shown before populatePodcastList runs; unlike the online first
			// listener there is no null check on this view.
			activity.findViewById(R.id.podcastLoadingLinearLayout).setVisibility(View.VISIBLE);
			issuesListFragment.populatePodcastList(index);
		}
		else{
			// Offline, only this field is replaced with an empty list; the list view keeps
			// whatever adapter it had, and the user gets a toast.
			podcastFeeds = new ArrayList<PodCastFeed>();;
			Button clearButton = (Button) activity.findViewById(R.id.clearButton);
			clearButton.setVisibility(View.GONE);
			Toast.makeText(activity, FrameworkMessages.podcastNoInternetMessage, Toast.LENGTH_SHORT).show();
		}
		
		// check whether the podcast list view is added to linear layout . If not added then add the podcast list view
		boolean isPodcastViewAdded = false;
		//add the podcasts list view under articles linear layout if the podcast list view is not already added
		if (linearLayout.getTag() != null && !linearLayout.getTag().equals("Podcast")){
			// find and show all the podcast list views in the linear layout
			for (int l = 0; l < linearLayout.getChildCount(); l++) {
				// Each child that is a podcast list view is made visible. Any other child instead
				// reveals the player back view, but only when the play service exists and
				// FTAUtil.isPodcastBackViewVisible is set. Either case counts as the podcast view
				// being present.
				if (linearLayout.getChildAt(l) instanceof SolrenexPodcastListView) {
					linearLayout.getChildAt(l).setVisibility(View.VISIBLE);
					isPodcastViewAdded = true;
				}else if((PodcastPlayService.podcastPlayerService != null) && activity.findViewById(R.id.postcastRelativeLayout) != null && FTAUtil.isPodcastBackViewVisible){
					//show the podcast back view
					activity.findViewById(R.id.postcastRelativeLayout).setVisibility(View.VISIBLE);
					isPodcastViewAdded = true;
				}
			}
			// Adding only when nothing was found keeps repeated clicks from other screens from
			// inserting the same list view twice. A null tag skips the whole block, so nothing is
			// added then.
			if(!isPodcastViewAdded){
				linearLayout.addView(podcastsListView,  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				podcastsListView.setVisibility(View.VISIBLE);
			}
		}		
		
		// Set last so the next listener sees this screen as the one showing.
		linearLayout.setTag("Podcast");
		issuesListFragment.setPodCastButtonUI(index);	
		
	}

}
