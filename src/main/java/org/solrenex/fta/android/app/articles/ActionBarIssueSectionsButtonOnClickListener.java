/*
 * Handles the issue/pap action-bar button by switching the left pane back to a publication list
 * and resetting ad state. onClick reads two suppression checks, sets the admob banners, and either
 * restarts the TimerSingleton countdown or loads an ad. It then asks IssuesListFragment which
 * left-list button was last selected and takes one of three paths. The issue and new-online paths
 * hide the panel named by the left layout's tag, refill journalSections, attach a new expandable
 * adapter, expand each group and retag the layout. The remaining path shows the issues list layout
 * and tints the ad strip from a config JSON.
 */
package org.solrenex.fta.android.app.articles;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.data.JournalSection;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for the issue/pap button in the application action bar
 * 
 */
public class ActionBarIssueSectionsButtonOnClickListener implements
		View.OnClickListener {

	private ListView podcastsListView;
	private SolrenexExpandableListView expandableListView;
	/**
	 * Cleared and handed to a new adapter right after populateJournalSectionsFromDatabase or
	 * populatePapFromDataBase, which take no argument, so rows appear only when this is the same
	 * list those methods fill.
	 */
	private ArrayList<JournalSection> journalSections;
	private IssuesListFragment issuesListFragment;
	private Activity activity;
	private LinearLayout linearLayout;
	private RelativeLayout podcastRelativeLayout;
	private ImageView splitActionBarIssueSectionsImageView;
	private TextView podcastMediaTitleTextView;
	private LinearLayout webviewLoadingLinearLayout;
	/**
	 * Position of this button, passed with "Issues" to highlightRemainingButtonsForActionBar on
	 * the new-online and fallback paths.
	 */
	private int index;

	/**
	 * Only stores references; nothing is read or changed until onClick.
	 */
	public ActionBarIssueSectionsButtonOnClickListener(
			LinearLayout linearLayout, ListView podcastsListView,
			SolrenexExpandableListView expandableListView,
			RelativeLayout podcastRelativeLayout,
			ArrayList<JournalSection> journalSections,
			IssuesListFragment issuesListFragment, Activity activity,
			ImageView splitActionBarIssueSectionsImageView,
			TextView podcastMediaTitleTextView,
			LinearLayout webviewLoadingLinearLayout, int index) {
		this.linearLayout = linearLayout;
		this.podcastsListView = podcastsListView;
		this.expandableListView = expandableListView;
		this.podcastRelativeLayout = podcastRelativeLayout;
		this.journalSections = journalSections;
		this.issuesListFragment = issuesListFragment;
		this.activity = activity;
		this.splitActionBarIssueSectionsImageView = splitActionBarIssueSectionsImageView;
		this.podcastMediaTitleTextView = podcastMediaTitleTextView;
		this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
		this.index = index;
	}

	/**
	 * Each click recomputes ad and panel state from scratch, so repeated clicks repeat the
	 * database reload on the issue and new-online paths.
	 */
	@Override
	public void onClick(View v) {

		// get the corpus for this app
		JournalDAO journalDAO = new JournalDAO(activity);
		// The DAO is open only around the corpus lookup and is closed before any view work begins.
		journalDAO.open();
		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity
				.getApplicationContext();

		journalSectionsApplicationClass.getCorpus();
		journalDAO.close();

		// Banner suppression holds when the article check is true, or when the supplement check is
		// true and isSupplementButtonClicked is set; the same combination is tested in each ad
		// decision below.
		boolean supplementSuppressNeeded = SolrenexConstants
				.supplementAdSuppressNeeded(activity);
		boolean suppressNeeded = SolrenexConstants
				.aricleAdSuppressNeeded(activity);

		RelativeLayout admobLinearLayout = (RelativeLayout) activity
				.findViewById(R.id.admobLinearLayout);
		// Reset to white first; only the fallback path below can replace it with a configured
		// colour.
		admobLinearLayout.setBackgroundColor(android.graphics.Color.WHITE);
		
		// tab type of the issue/pap list
		IssuesListFragment.tab_type = 3;
		// show search on action bar button
		activity.findViewById(R.id.actionBarSearchButton).setVisibility(
				View.VISIBLE);
		// hide podcast loading image view
		if (activity.findViewById(R.id.podcastLoadingLinearLayout) != null)
			activity.findViewById(R.id.podcastLoadingLinearLayout)
					.setVisibility(View.GONE);

		// set default Filter text before loading issue list.
		issuesListFragment.filterText.setText("");

		// Set on the static fragment instance, which need not be the issuesListFragment passed to
		// the constructor.
		IssuesListFragment.issuesListFragment.type = "Issues";

		issuesListFragment.filterText.setVisibility(View.GONE);
		issuesListFragment.setUI(android.graphics.Color.WHITE);

		// show ad if configured to do so
		if (!TimerSingleton.startAdFlag
				|| (supplementSuppressNeeded && SolrenexConstants.isSupplementButtonClicked)
				|| suppressNeeded) {
			// Reached when ads are off or suppressed: cancelling then starting restarts the
			// countdown from its full length instead of loading an ad now.
			if (TimerSingleton.countDownTimer != null) {
				TimerSingleton.countDownTimer.cancel();
				TimerSingleton.countDownTimer.start();
			}
			// Clearing the flag sends later clicks down this branch too until other code sets it
			// again.
			TimerSingleton.startAdFlag = false;
		} else {		
			// Ads are enabled and not suppressed, so an ad load is requested right away.
			TimerSingleton.loadAd(activity, "timeTigger");
		}

		// Both views are optional constructor arguments, hence the null checks.
		if (webviewLoadingLinearLayout != null)
			webviewLoadingLinearLayout.setVisibility(View.GONE);
		if (podcastMediaTitleTextView != null)
			podcastMediaTitleTextView.setVisibility(View.GONE);

		// check if last selected left list "issue" button
		if (issuesListFragment.isIssueSelected()) {
			// Visible only when an ad has loaded and neither suppression applies; e.g. supplement
			// check true but button not clicked, article check false and adLoaded true gives
			// VISIBLE.
			if (issuesListFragment.adLoaded
					&& (!supplementSuppressNeeded || !SolrenexConstants.isSupplementButtonClicked)
					&& !suppressNeeded) {
				admobLinearLayout.setVisibility(View.VISIBLE);
			} else {
				admobLinearLayout.setVisibility(View.GONE);
			}
			// Large screens carry a second banner in the content fragment: it is hidden when
			// suppressed, shown when that fragment has an ad, and otherwise left as it was.
			if (activity.getResources().getBoolean(
					org.solrenex.fta.android.app.jdenew.R.bool.large_screen)) {
				RelativeLayout webviewAdmobLinearLayout = (RelativeLayout) ContentFragment.contentFragment
						.getActivity().findViewById(R.id.webviewAdmobLinearLayout);
				if ((supplementSuppressNeeded && SolrenexConstants.isSupplementButtonClicked)
						|| suppressNeeded) {
					webviewAdmobLinearLayout.setVisibility(View.GONE);
				} else if (ContentFragment.contentFragment.adLoaded) {
					webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
				}
			}
			issuesListFragment.changeToLeftListLayout();
			// False for the left-list layout; the fallback path sets it true for the issues list
			// layout.
			FTAUtil.squareAdDispable = false;
			// The tag records which panel the left layout last showed; for podcast tags each
			// podcast list and RelativeLayout child is hidden rather than removed.
			if (linearLayout.getTag() != null
					&& (linearLayout.getTag().equals("Podcast") || linearLayout
							.getTag().equals("tabPodcast"))) {
				for (int l = 0; l < linearLayout.getChildCount(); l++) {
					if (linearLayout.getChildAt(l) instanceof SolrenexPodcastListView)
						linearLayout.getChildAt(l).setVisibility(View.GONE);
					else if (linearLayout.getChildAt(l) instanceof RelativeLayout)
						linearLayout.getChildAt(l).setVisibility(View.GONE);

				}

			} else if (linearLayout.getTag() != null
					&& linearLayout.getTag().equals("tabPodcast"))
				podcastRelativeLayout.setVisibility(View.GONE);
			else if (linearLayout.getTag() != null
					&& linearLayout.getTag().equals("References"))
				activity.findViewById(R.id.referencesScrollView)
						.setVisibility(View.GONE);
			else if (linearLayout.getTag() != null
					&& linearLayout.getTag().equals("Links"))
				activity.findViewById(R.id.leftListLinksScrollView)
						.setVisibility(View.GONE);
				// From here to the back-button line runs for every tag, since the if/else chain
				// above ends at its single-statement else branch.
				expandableListView.setVisibility(View.VISIBLE);
				// Emptied before the fragment refills it, so entries from an earlier click do not
				// remain.
				journalSections.clear();
				issuesListFragment.populateJournalSectionsFromDatabase();
				// A fresh adapter in "issue" mode is built on each click, and notifyDataSetChanged
				// follows so the list redraws with the reloaded sections.
				IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(
						journalSections, activity, issuesListFragment,
						linearLayout, expandableListView, "issue");
				expandableListView.setAdapter(expandableAdapter);
				expandableAdapter.notifyDataSetChanged();
				// Expands every group so all sections show at once.
				for (int i = 0; i < expandableListView.getExpandableListAdapter()
						.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
				// Records that the issue list now fills the left layout, for the tag checks of the
				// next handler.
				linearLayout.setTag("Issues");
				issuesListFragment.issuesBackButton.setVisibility(View.VISIBLE);
		} // check if last selected left list "new online" button
		else if (issuesListFragment.isNewOnlineSelected()) {
			// Repeats the filter and UI resets done above, then hides the back button until the
			// list is rebuilt below.
			issuesListFragment.filterText.setText("");

			issuesListFragment.filterText.setVisibility(View.GONE);
			issuesListFragment.setUI(android.graphics.Color.WHITE);
			issuesListFragment.changeToLeftListLayout();
			issuesListFragment.issuesBackButton.setVisibility(View.GONE);

			if (webviewLoadingLinearLayout != null)
				webviewLoadingLinearLayout.setVisibility(View.GONE);
			if (podcastMediaTitleTextView != null)
				podcastMediaTitleTextView.setVisibility(View.GONE);

			if (linearLayout.getTag() != null
					&& (linearLayout.getTag().equals("Podcast") || linearLayout
							.getTag().equals("tabPodcast"))) {
				for (int l = 0; l < linearLayout.getChildCount(); l++) {
					if (linearLayout.getChildAt(l) instanceof SolrenexPodcastListView)
						linearLayout.getChildAt(l).setVisibility(View.GONE);
					else if (linearLayout.getChildAt(l) instanceof RelativeLayout)
						linearLayout.getChildAt(l).setVisibility(View.GONE);

				}

			} else if (linearLayout.getTag() != null
					&& linearLayout.getTag().equals("tabPodcast")) {
				linearLayout.findViewById(R.id.postcastRelativeLayout)
						.setVisibility(View.GONE);
				linearLayout.addView(expandableListView);
			} else if (linearLayout.getTag() != null
					&& linearLayout.getTag().equals("References"))
				activity.findViewById(R.id.referencesScrollView)
						.setVisibility(View.GONE);
			else if (linearLayout.getTag() != null
					&& linearLayout.getTag().equals("Links"))
				activity.findViewById(R.id.leftListLinksScrollView)
						.setVisibility(View.GONE);
				// As on the issue path, this tail runs for every tag; bringToFront draws the list
				// over any sibling still in the layout.
				expandableListView.setVisibility(View.VISIBLE);
				expandableListView.bringToFront();
				journalSections.clear();
				// Loads pap entries into journalSections instead of the issue sections.
				issuesListFragment.populatePapFromDataBase();
				IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(
						journalSections, activity, issuesListFragment,
						linearLayout, expandableListView, "pap");
				expandableListView.setAdapter(expandableAdapter);
				expandableAdapter.notifyDataSetChanged();
				for (int i = 0; i < expandableListView.getExpandableListAdapter()
						.getGroupCount(); i++) {
					expandableListView.expandGroup(i);
				}
				// The list is tagged "pap" and the layout "Pap", which distinguishes this state
				// from the "Issues" tag set on the issue path.
				expandableListView.setTag("pap");
				linearLayout.setTag("Pap");
				issuesListFragment.setUI(android.graphics.Color.WHITE);
				// Restyles the action-bar buttons with "Issues" as the label and this button's
				// index.
				issuesListFragment.highlightRemainingButtonsForActionBar(
						"Issues", this.index);
				issuesListFragment.issuesBackButton.setVisibility(View.VISIBLE);

		} else {
			// Neither left-list button is selected, so the full issues list layout is shown with
			// the square ad enabled and no back button.
			issuesListFragment.changeToIssuesListLayout();
			FTAUtil.squareAdDispable = true;
			issuesListFragment.issuesBackButton.setVisibility(View.GONE);

			// != compares references, so this is true unless currentOrRecent is the same String
			// instance as the "Recent" literal.
			if (FTAUtil.currentOrRecent != "Recent") {
				String PREFS_NAME = "CONFIG_PREFERENCES";
				// The stored "standard" preference names the config file read below; e.g. a value
				// of "abc" loads abc.json.
				SharedPreferences settings = activity.getSharedPreferences(
						PREFS_NAME, 0);
				String standard = settings.getString(
						"standard", "");

				try {
					// A missing backgroundColor key throws JSONException and leaves the strip
					// white; otherwise the value must be a colour string that Color.parseColor
					// accepts, such as "#FF0000".
					JSONObject json = ConfigUtil.instance().getConfig(
							standard + ".json", activity);
					String backgroundColor = json
							.getString("backgroundColor");
					admobLinearLayout.setBackgroundColor(Color
							.parseColor(backgroundColor));
				} catch (JSONException e) {
					e.printStackTrace();
					admobLinearLayout.setBackgroundColor(Color.WHITE);
				}
			}

			// Default style issue button on action bar button.
			issuesListFragment.highlightRemainingButtonsForActionBar(
					"Issues", this.index);

			// Expands every group of the adapter attached by an earlier population; this path
			// builds no adapter, so one must already exist when it runs.
			for (int i = 0; i < expandableListView.getExpandableListAdapter()
					.getGroupCount(); i++) {
				expandableListView.expandGroup(i);
			}
		}
	}
}
