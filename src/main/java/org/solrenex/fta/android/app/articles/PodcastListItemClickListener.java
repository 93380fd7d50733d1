/*
 * Opens the podcast tapped in the list and picks between two layouts. If the device is online and
 * the content fragment is in the current layout, IssuesListFragment plays the podcast in place and
 * the back view is marked visible. Otherwise ContentActivity starts with the podcast's title,
 * description and link, a "mobile" device tag, and the fragment's current group and child indexes.
 * When offline, it only shows a toast.
 */
package org.solrenex.fta.android.app.articles;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentActivity;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.data.PodCastFeed;

/**
 * Podcast Listview item click listener class
 *
 */
public class PodcastListItemClickListener implements AdapterView.OnItemClickListener {
	
	private FragmentActivity activity;	
	/**
	 * onItemClick uses the clicked position as a direct index here, so this list must be in the
	 * same order as the adapter's items.
	 */
	private ArrayList<PodCastFeed> podcastFeeds;
	private IssuesListFragment issuesListFragment;
	
	public PodcastListItemClickListener(FragmentActivity activity, ArrayList<PodCastFeed> podcastFeeds, IssuesListFragment issuesListFragment){
		this.activity = activity;
		this.podcastFeeds = podcastFeeds;
		this.issuesListFragment = issuesListFragment;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// This returns null in a layout without the content fragment, which sends the click down
		// the ContentActivity path.
		ContentFragment viewer = (ContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.issues_content_fragment);

		if(FTAUtil.isOnline(activity)){
			//Check if the fragement exists and is visible on the UI
			if(viewer != null && viewer.isInLayout()){						

				//Getting the title,description,link and type  			
				issuesListFragment.playPodcast( podcastFeeds.get(position).getTitle(), podcastFeeds.get(position).getDescription(), podcastFeeds.get(position).getLink(),"tablet");

				// PodcastBackButtonListener sets this flag back to false when it releases the
				// player.
				FTAUtil.isPodcastBackViewVisible=true;

			}else{
				Intent showContent = new Intent(activity, ContentActivity.class);

				showContent.putExtra("type", "podcast");
				showContent.putExtra("podcastTitle", podcastFeeds.get(position).getTitle());
				showContent.putExtra("podcastDescription", podcastFeeds.get(position).getDescription());
				showContent.putExtra("podcastLink", podcastFeeds.get(position).getLink());
				showContent.putExtra("podcastDevice", "mobile");
								
				// Passing the group and child indexes carries the current issue-list selection
				// over to ContentActivity.
				showContent.putExtra("currentGroupIndex",  issuesListFragment.getCurrentGroupIndex());
				showContent.putExtra("currentChildIndex",  issuesListFragment.getCurrentChildIndex());
				
				// The application context is cast directly, so the app's application class must be
				// JournalSectionsApplicationClass, or this throws ClassCastException.
				JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass)activity.getApplicationContext();
				
				// The sections flag is reset to false before the new activity is started.
				journalSectionsApplicationClass.setJournalSectionsValueSet(false);
				
				activity.startActivity(showContent);
			}														
		}else{
			//Show alert regarding no internet connection available
			Toast.makeText(activity, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();			
		}
	}
}
