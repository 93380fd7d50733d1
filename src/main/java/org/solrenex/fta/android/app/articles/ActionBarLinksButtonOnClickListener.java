/*
 * Opens the Links screen in the left pane from the action bar. onClick sets the ad banners and the
 * TimerSingleton countdown. It hides the search, refresh, clear and back controls and any podcast
 * or references panel named by the left layout's tag. It then turns the config file named by
 * LinksJSON into sections through readLinksFromConfig. Each section is inflated from links_layout,
 * given a list sized to its link count and appended to a cleared links container. The left layout
 * is retagged "Links", so the issue handler knows to hide that scroll view.
 */
package org.solrenex.fta.android.app.articles;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.JournalSection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionBarLinksButtonOnClickListener implements View.OnClickListener {

  /**
   * The final int is this button's action-bar position; LinksJSON is the config file name that is
   * parsed again on every click.
   */
  public ActionBarLinksButtonOnClickListener(LinearLayout leftListLinearLayout, ListView podcastsListView,
      SolrenexExpandableListView expandableListView, RelativeLayout podcastRelativeLayout,
      ArrayList<JournalSection> journalSections, IssuesListFragment issuesListFragment,
      Activity activity, ImageView splitActionBarFavouritesImageView,
      TextView podcastMediaTitleTextView, LinearLayout webviewLoadingLinearLayout,
      String LinksJSON, int i) {
    this.leftListLinearLayout = leftListLinearLayout;
    this.podcastsListView = podcastsListView;
    this.expandableListView = expandableListView;
    this.podcastRelativeLayout = podcastRelativeLayout;
    this.journalSections = journalSections;
    this.issuesListFragment = issuesListFragment;
    this.activity = activity;
    this.splitActionBarFavouritesImageView = splitActionBarFavouritesImageView;
    this.podcastMediaTitleTextView = podcastMediaTitleTextView;
    this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
    this.LinksJSON = LinksJSON;
    this.i = i;
  }

  private ListView podcastsListView;
  private SolrenexExpandableListView expandableListView;
  private ArrayList<JournalSection> journalSections;
  private IssuesListFragment issuesListFragment;
  private Activity activity;
  private LinearLayout leftListLinearLayout;
  private RelativeLayout podcastRelativeLayout;
  private ImageView splitActionBarFavouritesImageView;
  private TextView podcastMediaTitleTextView;
  private LinearLayout webviewLoadingLinearLayout;
  /**
   * Passed unchanged to ConfigUtil.getConfig; unlike the journal config name below, no ".json" is
   * appended, so it must be the full file name.
   */
  private String LinksJSON;
  /**
   * Shadowed inside onClick by the local loop counter declared after the highlight call.
   */
  private int i;

  /**
   * The configuration is re-read and every section view rebuilt on each click.
   */
  @Override
  public void onClick(View v) {
    // don't show ad if article ad suppression is needed
     RelativeLayout admobLinearLayout = (RelativeLayout) activity.findViewById(R.id.admobLinearLayout);
     boolean suppressNeeded = SolrenexConstants.aricleAdSuppressNeeded(activity);
     // When article suppression applies, neither banner is touched here, so each keeps its
     // previous visibility; the supplement check used by the issue button is not consulted.
     if (!suppressNeeded) {

     if (IssuesListFragment.issuesListFragment.adLoaded) {
     admobLinearLayout.setVisibility(View.VISIBLE);
     }
     // On large screens the content fragment's own banner is also shown, but only once that
     // fragment has an ad.
     if (activity.getResources().getBoolean(
     org.solrenex.fta.android.app.jdenew.R.bool.large_screen)) {
     if (ContentFragment.contentFragment.adLoaded) {
     RelativeLayout webviewAdmobLinearLayout = (RelativeLayout) ContentFragment.contentFragment
     .getActivity().findViewById(R.id.webviewAdmobLinearLayout);
     webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
     }

     }
     }
     // Reference comparison, as in the issue handler; the strip is whitened unless currentOrRecent
     // is that exact "Recent" instance.
     if(FTAUtil.currentOrRecent != "Recent")
     admobLinearLayout.setBackgroundColor(android.graphics.Color.WHITE);
    // Static shared with the issue handler, which stores 3.
    IssuesListFragment.tab_type = 4;
    FTAUtil.squareAdDispable = false;

    //hide refresh button
    activity.findViewById(R.id.refreshButton).setVisibility(View.GONE);
    IssuesListFragment.issuesListFragment.type = "Links";
    //hide action bar search button for links screen.
    activity.findViewById(R.id.actionBarSearchButton).setVisibility(View.GONE);
    // hide podcast loading image view
    if (activity.findViewById(R.id.podcastLoadingLinearLayout) != null)
      activity.findViewById(R.id.podcastLoadingLinearLayout).setVisibility(View.GONE);

    //show ad if configured to do so
    if(TimerSingleton.startAdFlag && !suppressNeeded) {
        // Loads an ad only when the timer flag is set and articles are not suppressed.
        TimerSingleton.loadAd(activity, "timeTigger");
    }
    else{
        // Otherwise the countdown restarts from full length and the flag is cleared, so later
        // clicks also skip the immediate load.
        if (TimerSingleton.countDownTimer != null) {
            TimerSingleton.countDownTimer.cancel();
            TimerSingleton.countDownTimer.start();
        }
        TimerSingleton.startAdFlag=false;
        }


    // Only large screens that are not seven-inch fetch the journal config named from the corpus;
    // the returned object is not kept here.
    if (activity.getResources().getBoolean(
    org.solrenex.fta.android.app.jdenew.R.bool.large_screen)
    && !activity
    .getResources()
    .getBoolean(
    org.solrenex.fta.android.app.jdenew.R.bool.seveninch_screen)) {

    JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity
    .getApplicationContext();
    String corpus = journalSectionsApplicationClass.getCorpus();
    String journalName=LoginUtil.getJournalNameForConfigJSON(activity, corpus);
    ConfigUtil.instance().getConfig(journalName+".json", activity);
    }


    // Resets the filter, colours and layout, and hides the clear and back buttons.
    issuesListFragment.filterText.setText("");
    issuesListFragment.filterText.setVisibility(View.GONE);
    issuesListFragment.setUI(android.graphics.Color.WHITE);
    issuesListFragment.changeToLeftListLayout();
    Button clearButton = (Button) activity.findViewById(R.id.clearButton);
    clearButton.setVisibility(View.GONE);
    issuesListFragment.issuesBackButton.setVisibility(View.GONE);

    // Marks Links as the selected action-bar button at this listener's index, read from the field
    // before the local counter exists.
    issuesListFragment.highlightRemainingButtonsForActionBar("Links", this.i);

    if (webviewLoadingLinearLayout != null)
      webviewLoadingLinearLayout.setVisibility(View.GONE);
    if (podcastMediaTitleTextView != null)
      podcastMediaTitleTextView.setVisibility(View.GONE);


      // hide list views
      if (leftListLinearLayout.getTag() != null
          && (leftListLinearLayout.getTag().equals("Podcast") || leftListLinearLayout
              .getTag().equals("tabPodcast"))) {
        // For podcast tags, every podcast list and RelativeLayout child is hidden and the other
        // children are left as they are.
        for (int l = 0; l < leftListLinearLayout.getChildCount(); l++) {
          if (leftListLinearLayout.getChildAt(l) instanceof SolrenexPodcastListView)
            leftListLinearLayout.getChildAt(l).setVisibility(View.GONE);
          else if (leftListLinearLayout.getChildAt(l) instanceof RelativeLayout)
            leftListLinearLayout.getChildAt(l).setVisibility(View.GONE);

        }

      } else if (leftListLinearLayout.getTag() != null
          && leftListLinearLayout.getTag().equals("tabPodcast"))
        podcastRelativeLayout.setVisibility(View.GONE);
      else if (leftListLinearLayout.getTag() != null
          && leftListLinearLayout.getTag().equals("References"))
        activity.findViewById(R.id.referencesScrollView).setVisibility(View.GONE);


    // Empty when the config has no usable links array; the container below is still cleared and
    // shown, just with no sections.
    List<RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData> links = readLinksFromConfig();

    LinearLayout leftListLinksLinearLayout = (LinearLayout) activity
            .findViewById(R.id.leftListLinksLinearLayout);
    // Cleared first so repeated clicks do not stack duplicate sections.
    leftListLinksLinearLayout.removeAllViews();
    activity.findViewById(R.id.leftListLinksScrollView).setVisibility(View.VISIBLE);
    // The issue handler hides leftListLinksScrollView when it finds this tag.
    leftListLinearLayout.setTag("Links");


    // Counts sections in step with the for-each so that links.get(i) is the current section.
    int i=0;
    for (RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData registrationLinksSectionData : links) {

      LinearLayout linksSectionHeaderAndList = (LinearLayout) activity.getLayoutInflater()
              .inflate(R.layout.links_layout, null);

      TextView registrationLinkListHeader = (TextView) linksSectionHeaderAndList
              .findViewById(R.id.registration_links_list_header);

      registrationLinkListHeader.setText(registrationLinksSectionData.getSectionHeader());
      // Populate the list view

      ListView registrationLinksListView = (ListView) linksSectionHeaderAndList
              .findViewById(R.id.registration_link_list_view);
      // Height is 25dp per link: 4 links give 100dp, which applyDimension turns into 200px at
      // density 2.0.
      int linksCount = links.get(i).getLinks().size();
      int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, linksCount * 25,
              activity.getResources().getDisplayMetrics());
      i++;
      // Edits the inflated list's params in place; the cast requires the list's parent in
      // links_layout to be a LinearLayout.
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) registrationLinksListView
              .getLayoutParams();
      params.height = height;

      RegistrationLinksButtonOnClickListener.RegistrationLinksListAdapter registrationLinksListAdapter = new RegistrationLinksButtonOnClickListener.RegistrationLinksListAdapter(
              activity, R.id.registration_links_list_row_text,
              R.id.registration_links_list_row_text, registrationLinksSectionData.getLinks());
      registrationLinksListView.setAdapter(registrationLinksListAdapter);
      // add view
      leftListLinksLinearLayout.addView(linksSectionHeaderAndList);
      // Set true whenever at least one section is added; an empty list leaves it unchanged.
      FTAUtil.isLinksAdded=true;
    }
    // Logged on every click, even when no sections were found.
    FlurryAgent.logEvent("Links screen was opened");

  }

  /**
   * Expects {"links":[{"sectionTitle":..., "items":[{"title","link","fullscreen"}]}]}, and each
   * item becomes a map with those three keys. On a JSONException parsing stops, sections already
   * finished are kept and the one in progress is dropped.
   */
  protected List<RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData> readLinksFromConfig() {
    JSONObject linksObject = ConfigUtil.instance().getConfig(LinksJSON, activity);

    List<RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData> linksLinkedList = new ArrayList<RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData>();
    try {
      JSONArray sectionsArray = linksObject.getJSONArray("links");
      for (int i = 0; i < sectionsArray.length(); i++) {
        String sectionTitle = sectionsArray.getJSONObject(i).getString("sectionTitle");
        RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData registrationLinksSectionData = new RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData();
        registrationLinksSectionData.setSectionHeader(sectionTitle);
        JSONArray currentSectionArray = sectionsArray.getJSONObject(i).getJSONArray("items");
        for (int j = 0; j < currentSectionArray.length(); j++) {
          // A new map per item, so no two links share entries.
          HashMap<String, String> nameUrlMap = new HashMap<String, String>();
          nameUrlMap.put("title", currentSectionArray.getJSONObject(j).getString("title"));
          nameUrlMap.put("link", currentSectionArray.getJSONObject(j).getString("link"));
          nameUrlMap.put("fullscreen", currentSectionArray.getJSONObject(j).getString("fullscreen"));
          registrationLinksSectionData.addLinkDetails(nameUrlMap);
        }
        linksLinkedList.add(registrationLinksSectionData);
      }
    } catch (JSONException je) {
      je.printStackTrace();
    }
    return linksLinkedList;
  }

}
