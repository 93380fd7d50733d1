/*
 * Switches the main screen into reference mode when the action bar's reference button is tapped,
 * then wires up to six reference buttons from the journal config. onClick first updates ad
 * visibility and the ad timer. It hides controls owned by other tabs, puts the shared
 * IssuesListFragment into its "Reference" state, and hides whatever list the previous tab left in
 * linearLayout, using that layout's tag as the record of the previous tab. It then inflates the
 * references view once, shows it, and calls setupButton. setupButton reads the config's
 * "featureList" entries and passes each to setButtonListener, which attaches the listener class
 * that matches the entry's subtype.
 */
package org.solrenex.fta.android.app.articles;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

//Main Activity interaction handler when the reference button is selected from the action bar
public class ActionBarReferenceButtonOnClickListener implements View.OnClickListener {
    public static final String DEBUG_TAG = ActionBarReferenceButtonOnClickListener.class
            .getName();
    /**
     * Left-hand container shared with the other action bar listeners: its tag names the tab whose
     * content it currently holds, and the references view is added to it as a child.
     */
    private LinearLayout linearLayout;
    private FragmentActivity activity;
    private SolrenexExpandableListView expandableListView;
    private RelativeLayout podcastRelativeLayout;
    private ListView podcastsListView;
    private IssuesListFragment issuesListFragment;
    private ImageView splitActionBarPodcastsImageView;
    private ArrayList<JournalSection> journalSections;
    private TextView podcastMediaTitleTextView;
    private LinearLayout webviewLoadingLinearLayout;

    /**
     * Only references are stored, so the listeners built later in setButtonListener act on these
     * same view objects; podcastMediaTitleTextView and webviewLoadingLinearLayout may be null,
     * which onClick checks before use.
     */
    public ActionBarReferenceButtonOnClickListener(LinearLayout linearLayout, FragmentActivity activity, SolrenexExpandableListView expandableListView, RelativeLayout podcastRelativeLayout, ListView podcastsListView, IssuesListFragment issuesListFragment, ImageView splitActionBarPodcastsImageView, ArrayList<JournalSection> journalSections, TextView podcastMediaTitleTextView, LinearLayout webviewLoadingLinearLayout) {
        super();
        this.linearLayout = linearLayout;
        this.activity = activity;
        this.expandableListView = expandableListView;
        this.podcastRelativeLayout = podcastRelativeLayout;
        this.podcastsListView = podcastsListView;
        this.issuesListFragment = issuesListFragment;
        this.splitActionBarPodcastsImageView = splitActionBarPodcastsImageView;
        this.journalSections = journalSections;
        this.podcastMediaTitleTextView = podcastMediaTitleTextView;
        this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
    }


    /**
     * called when the reference action bar button is clicked
     */
    @Override
    public void onClick(View v) {
        // The activity layout must contain admobLinearLayout, since it is used below without a
        // null check.
        RelativeLayout admobLinearLayout = (RelativeLayout) activity
                .findViewById(R.id.admobLinearLayout);
        // When ads are not suppressed, only ads that have already loaded are revealed here; a new
        // ad is requested only through the timer branch further down.
        boolean suppressNeeded = SolrenexConstants.aricleAdSuppressNeeded(activity);
        if (!suppressNeeded) {
            // show ads that have already been loaded
            if (IssuesListFragment.issuesListFragment.adLoaded) {
                admobLinearLayout.setVisibility(View.VISIBLE);
            }
            // On large screens the content pane has its own ad container, found through
            // ContentFragment's activity, and it is shown only if that fragment's ad has loaded.
            if (activity.getResources().getBoolean(R.bool.large_screen)) {
                if (ContentFragment.contentFragment.adLoaded) {
                    RelativeLayout webviewAdmobLinearLayout = (RelativeLayout) ContentFragment.contentFragment
                            .getActivity().findViewById(R.id.webviewAdmobLinearLayout);
                    webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        if (FTAUtil.currentOrRecent != "Recent") {
            admobLinearLayout.setBackgroundColor(Color.WHITE);
        }
        // Value 7 marks the reference tab; LoadPodcastAsync updates the screen only while tab_type
        // is 6, so a podcast load that finishes after switching here leaves the reference view
        // untouched.
        IssuesListFragment.tab_type = 7;
        FTAUtil.squareAdDispable = false;
        View actionBarSearchButton = activity.findViewById(R.id.actionBarSearchButton);
        actionBarSearchButton.setVisibility(View.GONE);

        // hide refresh button
        View refreshButton = activity.findViewById(R.id.refreshButton);
        refreshButton.setVisibility(View.GONE);

        // The podcast loading indicator is not in every layout, so the lookup is checked before
        // hiding it.
        if (activity.findViewById(R.id.podcastLoadingLinearLayout) != null) {
            activity.findViewById(R.id.podcastLoadingLinearLayout).setVisibility(View.GONE);
        }
        // The shared fragment's type is read by ActionBarSearchButtonListener when the filter is
        // closed, so it must be set before the user can press search again.
        IssuesListFragment.issuesListFragment.type = "Reference";
        // The text is cleared before hiding, because the search button later re-shows this field
        // without clearing it, and a query left from another tab would otherwise reappear.
        issuesListFragment.filterText.setText("");
        issuesListFragment.filterText.setVisibility(View.GONE);
        issuesListFragment.isReference = true;
        issuesListFragment.setUI(-1);
        issuesListFragment.changeToLeftListLayout();
        issuesListFragment.issuesBackButton.setVisibility(View.GONE);
        issuesListFragment.highlightRemainingButtonsForActionBar("Reference", -1);

        // if start Ad flag is set, then load ad
        if (TimerSingleton.startAdFlag & !suppressNeeded) {
            TimerSingleton.loadAd(activity, "timeTigger");
        } else {
            // reset countdown timer
            if (TimerSingleton.countDownTimer != null) {
                TimerSingleton.countDownTimer.cancel();
                TimerSingleton.countDownTimer.start();
            }
            TimerSingleton.startAdFlag = false;
        }

		/*
		 * On large screens that are not seven inch, load the config of the current journal
		 */

        if (activity.getResources().getBoolean(R.bool.large_screen)
                && !activity.getResources().getBoolean(R.bool.seveninch_screen)) {
            String journalName = LoginUtil
                    .getJournalNameForConfigJSON(
                            activity,
                            ((JournalSectionsApplicationClass) activity
                                    .getApplicationContext()).getCorpus());
            ConfigUtil sharedInstance = ConfigUtil.instance();
            JSONObject mainConfigJSONObject = sharedInstance.getConfig(journalName + ".json", activity);
        }

        // hide podcast title label
        if (podcastMediaTitleTextView != null) {
            podcastMediaTitleTextView.setVisibility(View.GONE);
        }

        // hide webview loading page
        if (webviewLoadingLinearLayout != null) {
            webviewLoadingLinearLayout.setVisibility(View.GONE);
        }

        // hide reset filter button
        Button clearButton = (Button) activity.findViewById(R.id.clearButton);
        if (clearButton != null) {
            clearButton.setVisibility(View.GONE);
        }

        // hide the list that belongs to the previously selected tab
        if ((linearLayout.getTag() != null)) {
            if (linearLayout.getTag().equals("Issues") || linearLayout.getTag().equals("History") ||
                    linearLayout.getTag().equals("Favourite") || linearLayout.getTag().equals("Pap")) {
                expandableListView.setVisibility(View.GONE);
            } else if (linearLayout.getTag() != null && (linearLayout.getTag().equals("tabPodcast") || linearLayout.getTag().equals("Podcast"))) {
                for (int l = 0; l < linearLayout.getChildCount(); l++) {
                    if (linearLayout.getChildAt(l) instanceof SolrenexPodcastListView) {
                        linearLayout.getChildAt(l).setVisibility(View.GONE);
                    }
                }
            } else if (linearLayout.getTag() != null && linearLayout.getTag().equals("Links")) {
                activity.findViewById(R.id.leftListLinksScrollView).setVisibility(View.GONE);
            }
        }
        // The tag is set after the hiding step, so the next tab's listener sees "References" and
        // knows what to hide.
        linearLayout.setTag("References");
        Log.d(DEBUG_TAG, "getTag() " + linearLayout.getTag());
        // findViewById returns null until references_view has been inflated once; inflating only
        // in that case keeps repeated taps from adding a second copy to linearLayout.
        LinearLayout referencesLinearLayout = (LinearLayout) activity.findViewById(R.id.referencesLinearLayout);
        if (referencesLinearLayout == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            referencesLinearLayout = (LinearLayout) inflater.inflate(R.layout.references_view, null);
            linearLayout.addView(referencesLinearLayout);
        }
        // The scroll view is made visible on every tap, because another tab may have hidden it.
        activity.findViewById(R.id.referencesScrollView).setVisibility(View.VISIBLE);
        // The buttons are bound again on each tap from the config as it stands now.
        setupButton(referencesLinearLayout);
    }

    /**
     * Looks up the six fixed reference buttons, loads the config named by the "standard"
     * preference plus ".json", and walks its "tabBarButtons" array. For every "featureList" entry,
     * the j-th feature id shows and binds the j-th button. For example, three ids reveal buttons 1
     * to 3 and leave 4 to 6 as the layout set them. Ids past the sixth are ignored, and a second
     * featureList entry rebinds from button 1 again. A JSONException stops the loop, so buttons
     * bound before it keep their listeners.
     */
    protected void setupButton(LinearLayout referenceLinearLayout) {

        Button reference_button1 = (Button) activity.findViewById(R.id.reference_button1);
        Button reference_button2 = (Button) activity.findViewById(R.id.reference_button2);
        Button reference_button3 = (Button) activity.findViewById(R.id.reference_button3);
        Button reference_button4 = (Button) activity.findViewById(R.id.reference_button4);
        Button reference_button5 = (Button) activity.findViewById(R.id.reference_button5);
        Button reference_button6 = (Button) activity.findViewById(R.id.reference_button6);
        try {
            String PREFS_NAME = "CONFIG_PREFERENCES";
            SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);
            String standard = settings.getString("standard", "");
            JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard + ".json", activity);
            // getJSONArray throws if "tabBarButtons" is missing, which is caught below and leaves
            // every button as it was.
            JSONArray tabJSONArray = mainConfigJSONObject.getJSONArray("tabBarButtons");
            HashMap<String, String> button_map = new HashMap<String, String>();
            for (int i = 0; i < tabJSONArray.length(); i++) {
                JSONObject tabJSONObject = (JSONObject) tabJSONArray.get(i);
                String type = tabJSONObject.getString("type");
                if (type.equals("featureList")) {
                    JSONArray featureJSONArray = tabJSONObject.getJSONArray("featureids");
                    for (int j = 0; j < featureJSONArray.length(); j++) {
                        // Per-id settings supply the title, type, subtype and format passed to
                        // setButtonListener; the raw id is also passed so a Links button can
                        // locate its own JSON file.
                        Map<String, String> idConfigs = ConfigUtil.instance().getIdConfigs(
                                featureJSONArray.getString(j), activity);
                        if (j == 0) {
                            reference_button1.setVisibility(View.VISIBLE);
                            setButtonListener(referenceLinearLayout, reference_button1, idConfigs.get("title"), idConfigs.get("type"), idConfigs.get("subtype"), idConfigs.get("format"), featureJSONArray.getString(j));
                        } else if (j == 1) {
                            reference_button2.setVisibility(View.VISIBLE);
                            setButtonListener(referenceLinearLayout, reference_button2, idConfigs.get("title"), idConfigs.get("type"), idConfigs.get("subtype"), idConfigs.get("format"), featureJSONArray.getString(j));
                        } else if (j == 2) {
                            reference_button3.setVisibility(View.VISIBLE);
                            setButtonListener(referenceLinearLayout, reference_button3, idConfigs.get("title"), idConfigs.get("type"), idConfigs.get("subtype"), idConfigs.get("format"), featureJSONArray.getString(j));
                        } else if (j == 3) {
                            reference_button4.setVisibility(View.VISIBLE);
                            setButtonListener(referenceLinearLayout, reference_button4, idConfigs.get("title"), idConfigs.get("type"), idConfigs.get("subtype"), idConfigs.get("format"), featureJSONArray.getString(j));
                        } else if (j == 4) {
                            reference_button5.setVisibility(View.VISIBLE);
                            setButtonListener(referenceLinearLayout, reference_button5, idConfigs.get("title"), idConfigs.get("type"), idConfigs.get("subtype"), idConfigs.get("format"), featureJSONArray.getString(j));
                        } else if (j == 5) {
                            reference_button6.setVisibility(View.VISIBLE);
                            setButtonListener(referenceLinearLayout, reference_button6, idConfigs.get("title"), idConfigs.get("type"), idConfigs.get("subtype"), idConfigs.get("format"), featureJSONArray.getString(j));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the listener from the subtype. "Links" opens RegistrationLinksButtonOnClickListener
     * on the id plus ".json". "Issues", "AheadOfPrint", "History", "Favorites" and audio "RSS" map
     * to the matching action bar listeners, each built on the same shared views with null and -1
     * arguments. Any other subtype leaves the button's text and listener unchanged. The subtype
     * must be non-null because equals is called on it directly.
     */
    private void setButtonListener(LinearLayout referenceLinearLayout,Button button, String title, String type, String subype, String format, String LinksJSON) {
        if (subype.equals("Links")) {
            button.setText(title);
            button.setOnClickListener(new RegistrationLinksButtonOnClickListener(activity, linearLayout, referenceLinearLayout, LinksJSON + ".json"));
        } else if (subype.equals("Issues")) {
            ActionBarIssueSectionsButtonOnClickListener actionBarIssueSectionsButtonOnClickListener = new ActionBarIssueSectionsButtonOnClickListener(
                    linearLayout, podcastsListView, expandableListView,
                    podcastRelativeLayout, journalSections, issuesListFragment,
                    activity, null, podcastMediaTitleTextView, webviewLoadingLinearLayout, -1);
            button.setText(title);
            button.setOnClickListener(actionBarIssueSectionsButtonOnClickListener);
        } else if (subype.equals("AheadOfPrint")) {
            ActionBarPapButtonOnclickListener actionBarPapButtonOnclickListener = new ActionBarPapButtonOnclickListener(
                    linearLayout, podcastsListView, expandableListView,
                    podcastRelativeLayout, journalSections, issuesListFragment,
                    activity, null, podcastMediaTitleTextView, webviewLoadingLinearLayout, -1);
            button.setText(title);
            button.setOnClickListener(actionBarPapButtonOnclickListener);
        } else if (subype.equals("RSS") && format.equals("audio")) {
            ActionBarPodcastButtonOnClickListener actionBarPodcastButtonOnClickListener = new ActionBarPodcastButtonOnClickListener(
                    linearLayout, activity, expandableListView,
                    podcastRelativeLayout, podcastsListView, issuesListFragment, null,
                    null, podcastMediaTitleTextView, webviewLoadingLinearLayout, -1);
            button.setText(title);
            button.setOnClickListener(actionBarPodcastButtonOnClickListener);
        } else if (subype.equals("History")) {

            ActionBarHistoryButtonOnClickListener actionBarHistoryButtonOnClickListener = new ActionBarHistoryButtonOnClickListener(
                    linearLayout, podcastsListView, expandableListView,
                    podcastRelativeLayout, journalSections, issuesListFragment,
                    activity, null, podcastMediaTitleTextView, webviewLoadingLinearLayout, -1);
            button.setText(title);
            button.setOnClickListener(actionBarHistoryButtonOnClickListener);
        } else if (subype.equals("Favorites")) {
            ActionBarFavoritesButtonOnClickListener actionBarFavoritesButtonOnClickListener = new ActionBarFavoritesButtonOnClickListener(
                    linearLayout, podcastsListView, expandableListView,
                    podcastRelativeLayout, journalSections, issuesListFragment,
                    activity, null, podcastMediaTitleTextView, webviewLoadingLinearLayout, -1);
            button.setText(title);
            button.setOnClickListener(actionBarFavoritesButtonOnClickListener);
        }
    }

} // end listener
