package org.solrenex.fta.android.app.articles;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.IssueListPublicationExpandableListAdapter;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.JournalSection;
import org.solrenex.fta.android.data.PAPDownloaderAsyn;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * When clicking the online first button in the action bar
 */
public class ActionBarPapButtonOnclickListener implements View.OnClickListener {
	
	private LinearLayout linearLayout;
	private ListView podcastsListView;
	private SolrenexExpandableListView expandableListView;
	private RelativeLayout podcastRelativeLayout;
	private ArrayList<JournalSection> journalSections;
	private IssuesListFragment issuesListFragment ;
	private Activity activity;
	private ImageView splitActionBarOnlineFirstSectionsImageView;
	private TextView podcastMediaTitleTextView;
	private LinearLayout webviewLoadingLinearLayout;
	private int index;
	
	
	public ActionBarPapButtonOnclickListener(LinearLayout linearLayout,
			ListView podcastsListView,
			SolrenexExpandableListView expandableListView,
			RelativeLayout podcastRelativeLayout,
			ArrayList<JournalSection> journalSections,
			IssuesListFragment issuesListFragment, Activity activity,
			ImageView splitActionBarOnlineFirstSectionsImageView,
			TextView podcastMediaTitleTextView,
			LinearLayout webviewLoadingLinearLayout, int index) {
		
		this.linearLayout = linearLayout;
		this.podcastsListView = podcastsListView;
		this.expandableListView = expandableListView;
		this.podcastRelativeLayout = podcastRelativeLayout;
		this.journalSections = journalSections;
		this.issuesListFragment = issuesListFragment;
		this.activity = activity;
		this.splitActionBarOnlineFirstSectionsImageView = splitActionBarOnlineFirstSectionsImageView;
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
		
		if(!suppressNeeded){
			
			
			if(IssuesListFragment.issuesListFragment.adLoaded){
				//show the ad
				admobLinearLayout.setVisibility(View.VISIBLE);
			}
			
			if(activity.getResources().getBoolean(R.bool.large_screen)){
				
				if(ContentFragment.contentFragment.adLoaded){
					RelativeLayout webviewAdmobLinearLayout= (RelativeLayout)ContentFragment.contentFragment.getActivity().findViewById(R.id.webviewAdmobLinearLayout);
					//show the ad
					webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		if(FTAUtil.currentOrRecent != "Recent"){
			admobLinearLayout.setBackgroundColor(Color.WHITE);		
		}
		
		IssuesListFragment.tab_type = 5;
		
		FTAUtil.squareAdDispable = false;
		
		//sets the type of the issue list fragment
		IssuesListFragment.issuesListFragment.type = "OnlineFirst";
		
		//hide the podcast loading screen
		if (activity.findViewById(R.id.podcastLoadingLinearLayout) != null)
			activity.findViewById(R.id.podcastLoadingLinearLayout).setVisibility(View.GONE);
		
		
		//resets the currentGroupIndex and currentChildIndex
		IssuesListFragment.issuesListFragment.currentGroupIndex =0;
		IssuesListFragment.issuesListFragment.currentChildIndex =0;
		
		activity.findViewById(R.id.actionBarSearchButton).setVisibility(View.VISIBLE);
		if(journalSections != null && journalSections.size() > 0)
			journalSections.clear();
		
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
		if(activity.getResources().getBoolean(R.bool.large_screen) && !activity.getResources().getBoolean(R.bool.seveninch_screen)){
			
			String journalName= LoginUtil.getJournalNameForConfigJSON(activity,((JournalSectionsApplicationClass)activity.
							getApplicationContext()).getCorpus());
					
			ConfigUtil.instance().getConfig(journalName+".json",activity);
		}		
		
		String journalId = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();
		
		/** check whether the PAP articles are downloaded or not**/
		DownloadHistoryDAO downloadHistoryDAO = new DownloadHistoryDAO(activity);
		downloadHistoryDAO.open();
		boolean papDownloaded = downloadHistoryDAO.checkPAPArticlesDownloaded(journalId);
		downloadHistoryDAO.close();		
		
		issuesListFragment.filterText.setText("");
		issuesListFragment.filterText.setVisibility(View.GONE);
		issuesListFragment.setUI(-1);
		issuesListFragment.changeToLeftListLayout();
		issuesListFragment.issuesBackButton.setVisibility(View.GONE);
		
		if(webviewLoadingLinearLayout != null)
			webviewLoadingLinearLayout.setVisibility(View.GONE);
		
		if(podcastMediaTitleTextView != null)
			podcastMediaTitleTextView.setVisibility(View.GONE);
		
		/*
		 * 
		 * Hide the rest of the childs of the linear layout excepting the expandable view list
		 */
		
		if (linearLayout.getTag() != null && ( linearLayout.getTag().equals("Podcast") || linearLayout.getTag().equals("tabPodcast"))){
			for (int l = 0; l < linearLayout.getChildCount(); l++) {
				if (linearLayout.getChildAt(l) instanceof SolrenexPodcastListView) {
					linearLayout.getChildAt(l).setVisibility(View.GONE);
				}else if(linearLayout.getChildAt(l) instanceof RelativeLayout){
					linearLayout.getChildAt(l).setVisibility(View.GONE);
				}
			}
		}
		else if((linearLayout.getTag() != null && linearLayout.getTag().equals("tabPodcast"))){
			linearLayout.findViewById(R.id.postcastRelativeLayout).setVisibility(View.GONE);
			linearLayout.addView(expandableListView);
		}else if((linearLayout.getTag() != null && linearLayout.getTag().equals("References"))){
			activity.findViewById(R.id.referencesScrollView).setVisibility(View.GONE);
		}
		else if((linearLayout.getTag() != null && linearLayout.getTag().equals("Links"))){
			activity.findViewById(R.id.leftListLinksScrollView).setVisibility(View.GONE);
		}
		
		expandableListView.setVisibility(View.VISIBLE);
		expandableListView.bringToFront();		
		
		issuesListFragment.highlightRemainingButtonsForActionBar("AheadOfPrint",index);
		
		if(!papDownloaded && FTAUtil.isOnline(activity)) {  //toast for not yet downloaded articles and Pap articles are not fetched from network. 
			//call the async task to download the Pap articles.
			
			int timeOutInSeconds = 30; // keep a default time out if the config file is not got
			
        	try {
        		
				JSONObject configObj = ConfigUtil.instance().getConfig("AppMain.json", activity);
				
				timeOutInSeconds = configObj.getInt("timeoutSeconds");				
				
			} catch (JSONException je) {
				Log.d(LoginUtil.class.getName(),
						"Exception in reading http connection timeout period." + je.getMessage());
			}	        	
        		Toast.makeText(activity, FrameworkMessages.onlineFirstFail, Toast.LENGTH_LONG).show();
        		// hide the clear button
		   		((Button) activity.findViewById(R.id.clearButton)).setVisibility(View.GONE);
        		((Button) activity.findViewById(R.id.refreshButton)).setVisibility(View.VISIBLE); // set the refresh button in the action bar instead of the filter text
		   		((Button) activity.findViewById(R.id.refreshButton)).setOnClickListener(this);
	        	PAPDownloaderAsyn papDownloaderAsyn = new PAPDownloaderAsyn(journalId,activity,timeOutInSeconds);
	        	if (SolrenexConstants.API_LEVEL_11_OR_BELOW) //the async task needs to be executed differently based on the api level
					papDownloaderAsyn.execute(null, null, null);
				else
					papDownloaderAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
	        	
	        }else if(!papDownloaded && !FTAUtil.isOnline(activity)) {  //toast for not connected to internet and offline
        		Toast.makeText(activity, FrameworkMessages.onlineFirstNoInternetMessage, Toast.LENGTH_LONG).show();
		   		// hide the clear button
		   		((Button) activity.findViewById(R.id.clearButton)).setVisibility(View.GONE);        		
        		((Button) activity.findViewById(R.id.refreshButton)).setVisibility(View.VISIBLE); // set the refresh button in the action bar instead of the filter text
		   		((Button) activity.findViewById(R.id.refreshButton)).setOnClickListener(this);
        	}else{ // in all the other cases populate the ahead of print articles.
        		
        		// flurry analytics for ahead of print articles.
        		Map<String, String> flurryEventMap= new HashMap<String, String>();
        		flurryEventMap.put("JournaId", journalId);
        		FlurryAgent.logEvent("Online First screen was opened", flurryEventMap);
        	
        		issuesListFragment.populatePapFromDataBase();
	        	IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(journalSections, activity, issuesListFragment, linearLayout, expandableListView
	    				,"pap");
	    		expandableListView.setAdapter(expandableAdapter);
	    		expandableAdapter.notifyDataSetChanged();
	    		
	    		for (int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
    				expandableListView.expandGroup(i);
    			}
        	}
		
		expandableListView.setTag("pap");
		linearLayout.setTag("Pap");
	}
}
