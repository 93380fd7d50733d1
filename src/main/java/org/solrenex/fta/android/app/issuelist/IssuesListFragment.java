package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.solrenex.fta.android.app.articles.PodcastBroadcastReceiver;
import org.solrenex.fta.android.app.articles.PodcastServiceConnection;
import org.solrenex.fta.android.app.fid.DownloadFullIssueAsync;
import org.solrenex.fta.android.app.jdenew.FTABaseListFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.IssueListPublicationExpandableListAdapter;
import org.solrenex.fta.android.app.structures.PodCastListAdapter;
import org.solrenex.fta.android.data.JournalSection;
import org.solrenex.fta.android.data.PodCastFeed;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.MailTo;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.commons.io.FileUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.articles.ActionBarFavoritesButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarHistoryButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarIssueSectionsButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarLinksButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarPapButtonOnclickListener;
import org.solrenex.fta.android.app.articles.ActionBarPodcastButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarReferenceButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarSearchButtonListener;
import org.solrenex.fta.android.app.articles.IssueListArticleListOnChildClickListener;
import org.solrenex.fta.android.app.articles.LoadPodcastAsync;
import org.solrenex.fta.android.app.articles.PodCastPlayButtonOnclickListener;
import org.solrenex.fta.android.app.articles.PodcastBackButtonListener;
import org.solrenex.fta.android.app.articles.PodcastOnSeekBarChangeListener;
import org.solrenex.fta.android.app.articles.RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData;
import org.solrenex.fta.android.app.articles.RegistrationLinksButtonOnClickListener;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.fid.DownloadFullIssueButtonOnClickListener;
import org.solrenex.fta.android.app.fid.FIDCredentialsButtonOnClickListener;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.preferences.FTADroidCachePreferencesActivity;
import org.solrenex.fta.android.app.preferences.FTADroidCommonPreferencesActivity;
import org.solrenex.fta.android.app.preferences.FTASeekBarPreference;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginDetails;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.FTAJournal;
import org.solrenex.fta.android.data.FavouriteDAO;
import org.solrenex.fta.android.data.HistoryDAO;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.data.PAPDownloaderAsyn;
import org.solrenex.fta.android.data.SubSectionDetails;
import org.solrenex.fta.android.service.PodcastPlayService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This will show a listing of issues.
 * <p/>
 * This part covers the popup offering to download the current issue, and the building of the tab buttons in the bottom action bar.
 * <p/>
 * Handles displaying the issue list
 * <p/>
 * Has the issue list display in the beginning
 */
@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment {

	/**
	 * Callback type the host activity must implement: onAttach casts the attaching activity to it,
	 * so attaching this fragment to an activity that does not implement it throws
	 * ClassCastException before any view setup runs.
	 */
	public interface ListItemSelectedListener {
		void onItemSelected(String p0);
	}

	public static final String DEBUG_TAG = "IssuesListFragment";
	/**
	 * Static handle to the most recent instance, assigned at the start of onActivityCreated; the
	 * adapters and tab listeners built afterwards receive it, so it is null for anything that
	 * reads it before the first onActivityCreated, and it points at the newest fragment once a
	 * second instance has been set up.
	 */
	public static IssuesListFragment issuesListFragment = null;
	/**
	 * Numeric code for the list opened at launch, set in onActivityCreated: 1 Favorites, 2
	 * History, 3 Issues, 4 Links, 5 OnlineFirst, 6 Podcast, 7 Reference. Because the field is
	 * static and never reset here, any other launch type leaves whatever value an earlier instance
	 * stored, 0 at first.
	 */
	public static int tab_type = 0;

	// to hold the issues list data for all the open sections (can be
	// Issues/Favorites/news etc)
	// The list of journal sections (each with possible articles within it)
	public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();

	/**
	 * True only while the favourites list is shown: populateFavouritesFromDatabase sets it, while
	 * the issue, history, ahead-of-print and podcast population methods and
	 * highlightRemainingButtonsForActionBar clear it. onCreateContextMenu offers the
	 * delete-favourite menu only when it is set, so a long press in any other list shows no menu
	 * items.
	 */
	private boolean isFavoriteSelected = false;
	private boolean issuesSelected = false;

	/**
	 * Set when the ahead-of-print list is opened through the new-online button, and cleared by the
	 * back button and the open-supplement button; while it is set,
	 * highlightRemainingButtonsForActionBar("Issues") shows the AheadOfPrint title instead of the
	 * Issues title.
	 */
	private boolean newOnlineSelected = false;

	public PublisherAdView publisherAdView;
	public AdView adView;
	/**
	 * Tells whether a banner is ready, so returning to the covers or opening an issue reshows the
	 * ad container only then. Successful loads and a shown local banner image set it, as does the
	 * first-stage banner failure just before its publisher fallback; a failed square ad or an
	 * opened publisher banner clears it.
	 */
	public boolean adLoaded;

	/**
	 * Solrenex Const to show the progress dialog box.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Volume and issue number of the issue whose sections are listed;
	 * populateJournalSectionsFromDatabase reads them through getVolume and getIssueNumber to fetch
	 * the stored table of contents, so click handlers set them before calling it. The issueNumber
	 * field is also assigned directly by several handlers.
	 */
	private String volume;
	private String issueNumber;
	private boolean issueSelected;

	/**
	 * Shown whenever an issue, supplement or ahead-of-print list opens over the covers, and hidden
	 * when the table of contents is not stored yet; its click handler, set in onActivityCreated,
	 * rebuilds the recent list and returns to the cover screen.
	 */
	public Button issuesBackButton;

	SharedPreferences.Editor editor;
	/**
	 * Preferences file CONFIG_PREFERENCES: its "standard" entry names the master config file, read
	 * everywhere as standard + ".json", and the editor stores the list header gradient colors
	 * written in initializeLeftListLayout.
	 */
	SharedPreferences settings;

	private ListItemSelectedListener itemSelectedListener;

	/**
	 * issuesDate holds the open issue's publish date in the yyyy-MM-dd'T'hh:mm:ss form that
	 * populateJournalSectionsFromDatabase parses for the panel title, and issuesVolume supplies
	 * the title's volume part.
	 */
	private String issuesDate, issuesVolume, issuesNumber;
	/**
	 * Podcast player panel; it is only looked up in playPodcast, so it stays null until a podcast
	 * has been played, and tab listeners built by setUI before then receive null for it.
	 */
	private RelativeLayout podcastRelativeLayout;
	private LinearLayout webviewLoadingLinearLayout;

	/**
	 * Created in initializeLeftListLayout and hidden until the podcast list opens; it is null
	 * before that call, which is why the Reference and Links branches test it before hiding it.
	 */
	private TextView podcastMediaTitleTextView = null;

	/**
	 * Cover panel texts; setIssueButtonsTitle writes the formatted current issue date into
	 * currentIssuesPublishDateTextVew, and onActivityCreated writes the volume and issue labels.
	 */
	private TextView currentIssuesPublishDateTextVew;
	private TextView currentIssuesVolume;
	private TextView currentIssueNumber;

	// UI elements to show for each row.
	private static final String[] UI_LIST_FROM = { "title", "URL",
			"Volume_Issue" };

	/** Fields for the list row. */
	private static final int[] UI_LIST_TO = { R.id.title };

	/** ArrayList to store the HashMap */
	// issue metadata info
	private ArrayList<Map<String, String>> list;

	/** Adapter with UI fields */
	private SimpleAdapter adapter;

	LinearLayout currentIssuesLinearLayout;

	/**
	 * Tab id from the launch intent's "action" extra; returnIndexofId converts it into the tab's
	 * position in tabBarButtons, which keys the RSS and Links entries of the button maps, and
	 * readLinksFromConfig uses it as the name of the links config file.
	 */
	private String action;
	/**
	 * Position of the open article inside the open group, read and moved by getNextURL and
	 * getPreviousURL. It counts rows rather than articles: when a group's first subsection has a
	 * title, each subsection adds one header row to the count, as nextArticleDetails shows.
	 */
	public int currentChildIndex;
	public int currentGroupIndex;
	// the main layout for issues list fragment
	// The left hand list of articles and related nodes
	public LinearLayout leftListLinearLayout;
	private int maxScrollX;
	/**
	 * Receiver and service connection of the current podcast; playPodcast replaces both on every
	 * call and hands them to the back-button listener, and the error dialog's OK button
	 * unregisters and unbinds them.
	 */
	PodcastBroadcastReceiver podcastBroadcastReceiver;
	PodcastServiceConnection podcastServiceConnection;
	/**
	 * Copies of the current issue's cover path, issue number and volume taken in
	 * onActivityCreated; the download, cover and select-issue listeners read them when clicked
	 * rather than at setup.
	 */
	protected String tempCurrentIssuesImageURL;
	protected String tempIssueNumber;
	protected String tempVolume;
	protected String tutUrl;
	/**
	 * Launch type from the intent's "type" extra ("Issues", "Favorites", "OnlineFirst", "Podcast",
	 * "History", "Reference" or "Links"); it picks the list shown first and the ad container's
	 * starting background.
	 */
	public String type;
	/**
	 * Publish date of the current issue, or null when the database has none; setIssuesDate copies
	 * it into issuesDate, and setIssueButtonsTitle formats it for the cover panel only when it is
	 * non-null.
	 */
	String fidDate = null;
	/* Just like, expandableListView, podcastsListView and podcastRelativeLayout are visible, based on their tab 
	 * action listener, the issues list selects Podcast/ListView/ExpandableList */
	/* Hash map that stores mapping between Issues list object and Button and it is populated based on tab config json*/
	// Buttons list of the all the tabs
	HashMap<String, Button> linkToButtons = new HashMap<String, Button>();
	/* Hash map that stores mapping between Issues list object and Imageview and it is populated based on tab config json*/
	HashMap<String, ImageView> linkToImageView = new HashMap<String, ImageView>();
	/* Populated based on tab configuration */
	// to get the text from config file
	public HashMap<String, String> linkToTitle = new HashMap<String, String>();
	/**
	 * Name of the preferences file opened in onActivityCreated and read again by every method that
	 * looks up the "standard" config name.
	 */
	String PREFS_NAME = "CONFIG_PREFERENCES";
	/**
	 * Age limit in days passed to getCurrentSupplement; 30 applies until onActivityCreated or the
	 * back button reads supplementIssueDays from AppMain.json.
	 */
	private int supplementIssueLimitDays = 30;

	/** Rebuilds the expandable list from the shared journal sections and expands every group. */
	public Handler searchResultsHandler = new Handler() {
		// The message's contents are ignored: any message rebuilds and expands the list.
		@Override
		public void handleMessage(Message msg) {
			// Builds the adapter over SolrenexConstants.journalSections rather than this
			// fragment's own journalSections, with the left panel's current tag as the list type,
			// so the list shows whatever result set was last stored in that static list.
			IssuesListFragment.this.expandableAdapter = new IssueListPublicationExpandableListAdapter(SolrenexConstants.journalSections,
					IssuesListFragment.this.getActivity(), IssuesListFragment.issuesListFragment,
					IssuesListFragment.this.leftListLinearLayout, IssuesListFragment.this.expandableListView,
					(String) IssuesListFragment.this.leftListLinearLayout.getTag());
			IssuesListFragment.this.expandableListView.setAdapter(IssuesListFragment.this.expandableAdapter);
			IssuesListFragment.this.expandableAdapter.notifyDataSetChanged();
			// Expands each group so every article row is visible; the group count is read from the
			// adapter just installed.
			for (int i = 0; i < IssuesListFragment.this.expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
				IssuesListFragment.this.expandableListView.expandGroup(i);
			}
		}
	};

	/** Filters the expandable list by the typed text for the issue, history, favourite and pap lists. */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("onTextChanged", "onTextChanged: " + s + ":" + count);
			// Only the issue, history, favourite and ahead-of-print lists are filtered; with a
			// podcast, links or reference tag, or no tag at all, typing changes nothing.
			if (IssuesListFragment.this.leftListLinearLayout.getTag() != null
					&& (IssuesListFragment.this.leftListLinearLayout.getTag().equals("Issues")
					|| IssuesListFragment.this.leftListLinearLayout.getTag().equals("History")
					|| IssuesListFragment.this.leftListLinearLayout.getTag().equals("Favourite")
					|| IssuesListFragment.this.leftListLinearLayout.getTag().equals("Pap"))) {
				Log.d("onTextChanged", "onTextChanged: " + s + "-" + s.length());
				// substring(start) is the text from the first edited character onward; if it holds
				// a newline the edit is ignored. For example, after typing "ab" an inserted "\n"
				// gives s = "ab\n" with start 2, the checked text is "\n", and the filter is not
				// rerun.
				if (!s.toString().substring(start).contains("\n")) {
					// A fresh adapter over the unfiltered journalSections is installed before each
					// filter call, so every keystroke filters the full list instead of narrowing
					// the previous result, and deleting characters widens the result again.
					IssuesListFragment.this.expandableAdapter = new IssueListPublicationExpandableListAdapter(IssuesListFragment.this.journalSections,
							IssuesListFragment.this.getActivity(), IssuesListFragment.issuesListFragment,
							IssuesListFragment.this.leftListLinearLayout, IssuesListFragment.this.expandableListView,
							(String) IssuesListFragment.this.leftListLinearLayout.getTag());
					IssuesListFragment.this.expandableListView.setAdapter(IssuesListFragment.this.expandableAdapter);
					IssuesListFragment.this.expandableAdapter.notifyDataSetChanged();
					// Filter.filter does its work asynchronously and publishes on the main thread,
					// so the full list installed just above may show briefly before the filtered
					// rows replace it.
					IssuesListFragment.this.expandableAdapter.getFilter().filter(s);
				}
			}
		}
	};

	@Override
	protected boolean showMenuForThisFragment() {
		// Whether the options menu is built for this fragment comes from the need_menu_setup
		// boolean resource, so it can differ between device configurations.
		return getActivity().getResources().getBoolean(R.bool.need_menu_setup);
	}

	public boolean isNewOnlineSelected() {
		return newOnlineSelected;
	}

	public void setNewOnlineSelected(boolean newOnlineSelected) {
		this.newOnlineSelected = newOnlineSelected;
	}

	public boolean isIssueSelected() {
		return issueSelected;
	}

	public void setIssueSelected(boolean issueSelected) {
		this.issueSelected = issueSelected;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getIssueNumber() {
		return issueNumber;
	}

	public void setIssueNumber(String issueNumber) {
		this.issueNumber = issueNumber;
	}

	/**
	 * Single-line search box created in initializeLeftListLayout at the top of the left panel; it
	 * starts hidden, ActionBarSearchButtonListener toggles it, and the back button clears and
	 * hides it.
	 */
	public EditText filterText;

	/**
	 * Podcast list, its adapter and the player controls; podcastArrayAdapter and podcastsListView
	 * are created in initializeLeftListLayout, while podcastSeekBar and podcastPlayButton are only
	 * looked up in playPodcast and stay null before it.
	 */
	public PodCastListAdapter podcastArrayAdapter;
	public SolrenexPodcastListView podcastsListView;
	public Button podcastPlayButton;
	Button recentIssuesButton;
	RelativeLayout recentIssuesLinearLayout;
	Button currentIssuesButton;
	Button podcastBackButton;
	ImageView currentIssuesImageView;
	ListView listView;
	public SeekBar podcastSeekBar;
	// expandable list view for the current open section
	// The expandable list view (house the issue list)
	public SolrenexExpandableListView expandableListView;
	// expandable adapter for the current open section
	// The adapter for the issue list view, displays each section and then the articles within it
	public IssueListPublicationExpandableListAdapter expandableAdapter;

	/**
	 * Feed list handed both to podcastArrayAdapter and to the LoadPodcastAsync task started in
	 * populatePodcastList.
	 */
	ArrayList<PodCastFeed> podcastFeeds;
	/**
	 * Latest full-issue download task, assigned in DowloadButtonOnclickListener.onClick;
	 * cancelling the popup dialog or pressing its cancel button cancels it.
	 */
	private DownloadFullIssueAsync downloadFullIssueAsync;

	/**
	 * When true at the moment initializeLeftListLayout runs, the left panel opens with the podcast
	 * list instead of the issue list; setPodcastView sets it and initializeLeftListLayout clears
	 * it after building that layout.
	 */
	boolean podcastView = false;
	public boolean isReference = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout; every view is looked up later through
		// getActivity().findViewById in onActivityCreated, which finds them once this view is
		// attached to the activity.
		View view = inflater.inflate(R.layout.commonissues, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Builds the whole screen in order: background colors, feature flags, database reads,
		// cover and recent buttons, supplement view, back and new-online buttons, ads, the left
		// panel, then the list named by the launch type. The left panel must exist before the type
		// branches at the end, which use its views and the tab maps setUI fills.
		super.onActivityCreated(savedInstanceState);
		Log.d(IssuesListFragment.class.getSimpleName(), "onCreate");

		// Published first so that the adapters and listeners constructed below receive this
		// instance instead of null.
		issuesListFragment = this;
		// getExtras() returns null when the launching intent carries no extras, so this screen
		// must be started with "type" and "action" extras or this line throws
		// NullPointerException.
		type = getActivity().getIntent().getExtras().getString("type");
		action = ((String) (getActivity().getIntent().getExtras().getString(
				"action")));
		// Mode 0 is Context.MODE_PRIVATE.
		settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
		editor = settings.edit();

		RelativeLayout issuesParentLinearLayout = (RelativeLayout) getActivity()
				.findViewById(R.id.issuesParentLinearLayout);

		// The "standard" value names the master config file; with no stored value the file name
		// becomes just ".json".
		String standard = settings.getString("standard", "");
		// A JSONException here skips all three background colors and leaves the layout defaults;
		// Color.parseColor throws IllegalArgumentException for a malformed color string, which
		// this catch does not intercept.
		try {
			String backgroundColor = ConfigUtil.instance()
					.getConfig(standard + ".json", getActivity()).getString("backgroundColor");
			issuesParentLinearLayout.setBackgroundColor(Color
					.parseColor(backgroundColor));

			LinearLayout currentIssuesLinearLayout = (LinearLayout) getActivity().findViewById(R.id.currentIssuesLinearLayout);
			currentIssuesLinearLayout.setBackgroundColor(Color
					.parseColor(backgroundColor));
			JournalSectionsApplicationClass jsApplicationObject = (JournalSectionsApplicationClass) getActivity()
					.getApplicationContext();

			RelativeLayout admobLinearLayout = (RelativeLayout) getActivity()
					.findViewById(R.id.admobLinearLayout);

			// The ad container shares the master background only when the screen opens on the
			// issue covers; every other launch list gets a white strip.
			if (type.equals("Issues"))
				admobLinearLayout.setBackgroundColor(Color
						.parseColor(backgroundColor));
			else
				admobLinearLayout.setBackgroundColor(Color
						.parseColor("#FFFFFF"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// the main view will have a listview of loaded articles.
		listView = (ListView) getActivity().findViewById(android.R.id.list);

		ProgressDialog progressDialog = new ProgressDialog(getActivity());

		Button downloadCurrentIssueLinearLayout = (Button) getActivity()
				.findViewById(R.id.downloadCurrentIssueLinearLayout);

		// Checking if current issue download feature is available in config
		// file for individual journal.
		final String corpus = ((JournalSectionsApplicationClass) getActivity()
				.getApplicationContext()).getCorpus();

		boolean isFIDAvailable = false;
		boolean isSupplementalJournal = false;
		boolean showSupplementIssue = false;

		try {
			// Boolean.parseBoolean accepts only "true" in any letter case, and any exception while
			// reading leaves the feature off, which hides the download button a few lines below.
			isFIDAvailable = Boolean
					.parseBoolean(ConfigUtil.instance().
							getConfig(LoginUtil.getJournalNameForConfigJSON(getActivity(),
									corpus)
									+ ".json", getActivity()).getString("isFIDFeatureAvailable"));
		} catch (Exception je) {
			isFIDAvailable = false;
		}
		
		try {
			
			// The three supplement settings are read in sequence: a missing supplementIssueDays
			// throws JSONException and skips both flag reads, so no supplement is looked up. A
			// non-numeric value throws NumberFormatException, which is not a JSONException and is
			// not caught here.
			supplementIssueLimitDays=Integer.parseInt(ConfigUtil.instance().getConfig("AppMain.json", getActivity())
                                                     .getString("supplementIssueDays"));
			// Get the journal config information for showing supplemental issue
			// and current issue of this journal is supplemental or not.

			String journalNameBasedJSONConfigFileName = LoginUtil
					.getJournalNameForConfigJSON(getActivity(), corpus)
					+ ".json";
			isSupplementalJournal = ConfigUtil.instance().
					getConfig(journalNameBasedJSONConfigFileName, getActivity()).getBoolean("isSuppJournal");
			showSupplementIssue = ConfigUtil.instance().
					getConfig(journalNameBasedJSONConfigFileName, getActivity()).getBoolean("showSupplementIssue");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (isFIDAvailable == false) {
			downloadCurrentIssueLinearLayout.setVisibility(View.GONE);
		}

		List<FTAJournal> recentFTAJournals = new ArrayList<FTAJournal>();
		FTAJournal currentFTAJournal = null;
		FTAJournal supplementFTAJournal=null;

		// One DAO session serves the current issue, the optional supplement and the recent list,
		// and it is closed before any view work starts.
		final JournalDAO journalDataSource = new JournalDAO(getActivity());
		journalDataSource.open();
		// When no current issue is stored this is null, which selects the else branch further down
		// with the default cover and toast-only buttons.
		currentFTAJournal = journalDataSource.getCurrentIssue(corpus,
				isSupplementalJournal);
		// A separate supplement is looked up only for regular journals whose config opts in,
		// limited to supplementIssueLimitDays; otherwise it stays null and the supplement buttons
		// are not set up.
		if(!isSupplementalJournal && showSupplementIssue)
			supplementFTAJournal=journalDataSource.getCurrentSupplement(corpus,
					supplementIssueLimitDays);
			

		// Getting all recent journals from database to show in recent screen.
		recentFTAJournals = journalDataSource.getReentIssues(corpus,supplementFTAJournal,
				showSupplementIssue);
		journalDataSource.close();

		final SimpleDateFormat localDateFormat = new SimpleDateFormat(
				"dd MMM, yyyy");

		// Builds the row maps for the recent-issues ListView; the adapter that displays them is
		// created later, in setIssueButtonsTitle during setUI.
		list = populateRecentIssuesList(corpus, recentFTAJournals);

		currentIssuesButton = (Button) getActivity().findViewById(
				R.id.currentIssuesButton);

		recentIssuesButton = (Button) getActivity().findViewById(
				R.id.recentIssuesButton);
		currentIssuesLinearLayout = (LinearLayout) getActivity().findViewById(
				R.id.currentIssuesLinearLayout);
		recentIssuesLinearLayout = (RelativeLayout) getActivity().findViewById(
				R.id.recentIssuesLinearLayout);
		currentIssuesImageView = (ImageView) getActivity().findViewById(
				R.id.currentIssuesImageView);
		Button selectCurrentIssueButton = (Button) getActivity()
				.findViewById(R.id.currentIssueButton2);

		currentIssuesPublishDateTextVew = (TextView) getActivity()
				.findViewById(R.id.currentIssuesPublishDateTextView);
		currentIssuesVolume = (TextView) getActivity().findViewById(
				R.id.currentIssuesVolume);
		currentIssueNumber = (TextView) getActivity().findViewById(
				R.id.currentIssueNumber);
		issuesBackButton = (Button) getActivity().findViewById(
				R.id.issuesBackButton);
		
		// The supplement buttons are configured only when a recent supplement was found; otherwise
		// they keep their layout visibility.
		if(supplementFTAJournal!=null)
			setupSupplementIssueView(supplementFTAJournal,corpus);

		if (null != currentFTAJournal) {
			// fidDate and issuesDate both start as the current issue's publish date; issuesDate is
			// overwritten when another issue opens, and setIssuesDate restores it from fidDate.
			fidDate = currentFTAJournal.getPublishDate();
			issuesDate = currentFTAJournal.getPublishDate();
			tutUrl = currentFTAJournal.getToCPath();
			tempVolume = currentFTAJournal.getVolume();
			tempIssueNumber = currentFTAJournal.getIssueNumber();
			issuesVolume = tempVolume;
			issueNumber = tempIssueNumber;
			tempCurrentIssuesImageURL = currentFTAJournal.getCoverImagePath();
			final HashMap<String, String> currentIssueDownloadData = new HashMap<String, String>();
			// A flag of 0 means the full issue is not downloaded: the download button keeps its
			// visibility and carries the bundle path in its tag map; any other value hides the
			// button.
			if (currentFTAJournal.getFullIssueDownloadedFlag() == 0) {
				currentIssueDownloadData.put("IssueBundlePath",
						currentFTAJournal.getFullIssuePath());
				downloadCurrentIssueLinearLayout
						.setTag(currentIssueDownloadData);
			} else {
				downloadCurrentIssueLinearLayout.setVisibility(View.GONE);
			}
			StringBuilder imageFileName = new StringBuilder();

			File coverImageFile = getActivity().getExternalFilesDir(null);
			// Cover path pattern: <external files dir>/coverImages/<corpus>/<volume>/<issue with
			// spaces as underscores>/coverImage.gif. For corpus "abc", volume "12" and issue "3
			// Suppl" it ends in coverImages/abc/12/3_Suppl/coverImage.gif. The same pattern is
			// rebuilt below, in populateRecentIssuesList and in the download popup.
			String path = imageFileName.append(
					coverImageFile.getAbsolutePath()).append(
					"/coverImages/" + corpus + "/"
							+ currentFTAJournal.getVolume() + "/"
							+ currentFTAJournal.getIssueNumber().replace(' ', '_')
							+ "/coverImage.gif").toString();
			// The entries added after setTag still reach the button, because the tagged object is
			// this same map.
			currentIssueDownloadData.put("CoverImageSource", path);
			currentIssueDownloadData.put("Volume",currentFTAJournal.getVolume());
			currentIssueDownloadData.put("Issue", currentFTAJournal.getIssueNumber());
			currentIssueDownloadData.put("fidSize",currentFTAJournal.getFullIssueSize()+"");
			
			// Snapshot of fidDate at setup time; the listener below passes this value even if the
			// field changes later.
			final String fidDate2=fidDate;
			downloadCurrentIssueLinearLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Passing true for issuesFlag shows the popup regardless of the saved
							// preference and of whether it was already shown this session.
							showDownloadCurrentIssuePopUp(tempVolume, tempIssueNumber,
									corpus, fidDate2, getActivity(), true,
									null,downloadCurrentIssueLinearLayout);
						}

					});

			String imagesPath = "";
			File externalFileFolder = getActivity().getExternalFilesDir(null);
			// getExternalFilesDir returns null when external storage is unavailable; imagesPath
			// then stays "", the File for it does not exist, and the bundled default cover is
			// used.
			if (null != externalFileFolder) {
				StringBuilder coverImageLocalPath = new StringBuilder();
				imagesPath = coverImageLocalPath
						.append(externalFileFolder.getAbsolutePath())
						.append("/coverImages/" + corpus + "/" + tempVolume
								+ "/"
								+ tempIssueNumber.replace(' ', '_')
								+ "/coverImage.gif").toString();

			}

			File imageToCheckFile = new File(imagesPath);
			Bitmap source = null;

			// Here below we are checking whether overwritten cover image file
			// is present?,
			// if not then we set the drawable from assets for default cover
			// image.

			if (!imageToCheckFile.exists()) {

				try {

					// Falls back to the bundled asset default_cover_images/<corpus>.png when no
					// downloaded cover exists; a missing asset throws IOException and leaves the
					// image view unchanged, while undecodable data gives a null bitmap that clears
					// it.
					InputStream assetInputStream = getActivity().getAssets()
							.open("default_cover_images/" + corpus + ".png");

					if (null != assetInputStream) {
						source = BitmapFactory
								.decodeStream(assetInputStream);
					}

					currentIssuesImageView.setImageBitmap(source);

				} catch (IOException e1) {
					e1.printStackTrace();
				}

			} else {
				// Setting the cover image from the downloaded file.
				Bitmap myPng = BitmapFactory.decodeFile(imagesPath);
				currentIssuesImageView.setImageBitmap(myPng);
			}

			currentIssuesVolume.setText("Volume " + tempVolume);
			currentIssueNumber.setText("Issue " + tempIssueNumber);

			// "Current" tab handler: shows the cover panel, hides the recent list, swaps the two
			// underline images and restores the master background on the ad container.
			currentIssuesButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					// squareAdDispable and currentOrRecent are static flags shared with other
					// classes; the back button in this file checks currentOrRecent to choose the
					// ad container background.
					FTAUtil.squareAdDispable = true;
					// Current Issue Screen
					FTAUtil.currentOrRecent = "Current";

					String journalNameBasedJSONConfigFileName = LoginUtil
							.getJournalNameForConfigJSON(getActivity(),
									((JournalSectionsApplicationClass) getActivity()
											.getApplicationContext()).getCorpus())
							+ ".json";
					ConfigUtil.instance().getConfig(journalNameBasedJSONConfigFileName, getActivity());

					ImageView currentIssuesImageLine = (ImageView) getActivity()
							.findViewById(R.id.currentIssuesImageLine);
					ImageView recentIssuesImageLine = (ImageView) getActivity()
							.findViewById(R.id.recentIssuesImageLine);

					currentIssuesImageLine.setVisibility(View.VISIBLE);
					recentIssuesImageLine.setVisibility(View.GONE);

					currentIssuesLinearLayout.setVisibility(View.VISIBLE);
					recentIssuesLinearLayout.setVisibility(View.GONE);

					RelativeLayout admobLinearLayout = (RelativeLayout) getActivity()
							.findViewById(R.id.admobLinearLayout);

					String standard = settings.getString("standard", "");
					try {
						String backgroundColor = ConfigUtil.instance().getConfig(standard
								+ ".json", getActivity()).getString("backgroundColor");

						admobLinearLayout.setBackgroundColor(Color
								.parseColor(backgroundColor));
					} catch (JSONException je) {
						je.printStackTrace();
					}
				}
			});

			// "Recent" tab handler: shows the recent-issue list, gives the ad container a white
			// background and clears squareAdDispable.
			recentIssuesButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

					ImageView currentIssuesImageLine = (ImageView) getActivity()
							.findViewById(R.id.currentIssuesImageLine);
					ImageView recentIssuesImageLine = (ImageView) getActivity()
							.findViewById(R.id.recentIssuesImageLine);
					RelativeLayout admobLinearLayout = (RelativeLayout) getActivity()
							.findViewById(R.id.admobLinearLayout);
					admobLinearLayout.setBackgroundColor(Color
							.parseColor("#FFFFFF"));
					currentIssuesImageLine.setVisibility(View.GONE);
					recentIssuesImageLine.setVisibility(View.VISIBLE);
					FTAUtil.squareAdDispable = false;
					// Recent Issue Screen
					FTAUtil.currentOrRecent = "Recent";

					if (getResources().getBoolean(R.bool.large_screen)
							&& (!getResources().getBoolean(
									R.bool.seveninch_screen))) {
						String journalNameBasedJSONConfigFileName = LoginUtil
								.getJournalNameForConfigJSON(getActivity(),
										((JournalSectionsApplicationClass) getActivity()
												.getApplicationContext()).getCorpus())
								+ ".json";
						ConfigUtil.instance().getConfig(journalNameBasedJSONConfigFileName, getActivity());
					}

					currentIssuesLinearLayout.setVisibility(View.GONE);
					recentIssuesLinearLayout.setVisibility(View.VISIBLE);
				}
			});

			// OnClickListener event for selecting current issue button.

			OnClickListener imageOnClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					FTAUtil.squareAdDispable = false;
					RelativeLayout admobLinearLayout = (RelativeLayout) getActivity()
							.findViewById(R.id.admobLinearLayout);
					admobLinearLayout.setBackgroundColor(Color
							.parseColor("#FFFFFF"));
					// Setting this value to supplement issue to false as user
					// has come from current issue.
					SolrenexConstants.isSupplementButtonClicked = false;

					JournalDAO journalDataSource = new JournalDAO(
							getActivity());
					journalDataSource.open();
					// The issue opens only when its table of contents is stored and the corpus has
					// downloaded articles; if either check fails the user gets the TOCDownloading
					// toast and the back button is hidden.
					boolean tocDownloaded = journalDataSource
							.getToCDownloadeFlag(corpus, tempVolume,
									tempIssueNumber);
					journalDataSource.close();
					// Shared static selection that other screens read to know which issue is open.
					SolrenexConstants.selectedIssueNumber = tempIssueNumber;
					SolrenexConstants.selectedVolumeNumber = tempVolume;

					boolean articlesDownloadedFlag = false;
					DownloadHistoryDAO downloadHistoryDao = new DownloadHistoryDAO(
							getActivity());
					downloadHistoryDao.open();
					articlesDownloadedFlag = downloadHistoryDao
							.checkArticlesDownloaded(corpus);
					downloadHistoryDao.close();

					if (true == tocDownloaded
							&& true == articlesDownloadedFlag) {
						// Restores issuesDate from fidDate, since opening a recent issue or a
						// supplement may have replaced it.
						setIssuesDate();
						issuesBackButton.setVisibility(View.VISIBLE);

						final Intent i = new Intent();
						i.putExtra("VOLUME", tempVolume);
						i.putExtra("ISSUE_NUMBER", tempIssueNumber);
						i.putExtra("WHAT_TO_SHOW", 0);
						Map<String, String> articleSelectEventParams = new HashMap<String, String>();
						articleSelectEventParams.put("Volume", tempVolume);
						articleSelectEventParams.put("IssueNumber",
								tempIssueNumber);
						FlurryAgent.logEvent("Issue was selected",
								articleSelectEventParams);
						// These values must be in place before
						// populateJournalSectionsFromDatabase, which reads the volume, issue
						// number and date from them.
						setIssueNumber(tempIssueNumber);
						setVolume(tempVolume);
						setIssueSelected(true);
						issuesVolume = tempVolume;
						issueNumber = tempIssueNumber;
						changeToLeftListLayout();

						// Hides whatever the left panel's previous tag was showing: for podcast
						// tags every podcast list and RelativeLayout child, which is the player,
						// for References the references scroll view, and for Links the links
						// scroll view.
						if (null != leftListLinearLayout.getTag()
								&& (leftListLinearLayout.getTag()
										.equals("Podcast") || leftListLinearLayout
										.getTag().equals("tabPodcast"))) {
							for (int l = 0; l < leftListLinearLayout
									.getChildCount(); l++) {
								if (leftListLinearLayout.getChildAt(l) instanceof SolrenexPodcastListView)
									leftListLinearLayout.getChildAt(l)
											.setVisibility(View.GONE);
								else if (leftListLinearLayout.getChildAt(l) instanceof RelativeLayout)
									leftListLinearLayout.getChildAt(l)
											.setVisibility(View.GONE);
							}
						} else if (null != leftListLinearLayout.getTag()
								&& leftListLinearLayout.getTag().equals(
										"tabPodcast")) {

							podcastRelativeLayout.setVisibility(View.GONE);

						} else if (null != leftListLinearLayout.getTag()
								&& leftListLinearLayout.getTag().equals(
										"References")) {
							getActivity().findViewById(R.id.referencesScrollView)
									.setVisibility(View.GONE);
						} else if (null != leftListLinearLayout.getTag()
								&& leftListLinearLayout.getTag().equals("Links")) {
							getActivity().findViewById(R.id.leftListLinksScrollView)
									.setVisibility(View.GONE);
						}
						// The list is made visible and tagged "Issues" before repopulating, so the
						// tag checks inside populateJournalSectionsFromDatabase take the Issues
						// highlighting path.
						expandableListView.setVisibility(View.VISIBLE);
						leftListLinearLayout.setTag("Issues");
						journalSections.clear();
						populateJournalSectionsFromDatabase();
						// A new adapter is built over the refilled list, then every group is
						// expanded so all articles show at once.
						expandableAdapter = new IssueListPublicationExpandableListAdapter(
								journalSections, getActivity(),
								issuesListFragment, leftListLinearLayout,
								expandableListView, "issue");
						expandableListView.setAdapter(expandableAdapter);
						expandableAdapter.notifyDataSetChanged();

						for (int i2 = 0; i2 < expandableListView
								.getExpandableListAdapter().getGroupCount(); i2++) {
							expandableListView.expandGroup(i2);
						}
					} else {
						// The table of contents or the articles are not stored yet: the list is
						// not changed, and the back button is hidden since nothing was opened.
						Toast.makeText(getActivity(),
								FrameworkMessages.TOCDownloading,
								Toast.LENGTH_LONG).show();
						issuesBackButton.setVisibility(View.GONE);
					}
				}

			};

			currentIssuesImageView.setOnClickListener(imageOnClickListener);
			selectCurrentIssueButton.setOnClickListener(imageOnClickListener);
			// Automatic popup at launch: with issuesFlag false it appears only if the saved
			// preference allows it and it has not yet been shown for this corpus in the current
			// app session.
			showDownloadCurrentIssuePopUp(tempVolume, tempIssueNumber, corpus,
					fidDate, getActivity(), false, null,downloadCurrentIssueLinearLayout);

		} else {
			
			// Without a current issue in the database, only the default asset cover is shown, and
			// the select, recent and download buttons just report that the table of contents is
			// still downloading.
			try {

				InputStream assetInputStream = getActivity().getAssets()
						.open("default_cover_images/" + corpus + ".png");
				
				Bitmap   source = null;
                
				if (null != assetInputStream) {
					source = BitmapFactory
							.decodeStream(assetInputStream);
				}

				currentIssuesImageView.setImageBitmap(source);

			} catch (IOException e1) {
				e1.printStackTrace();
			}

			selectCurrentIssueButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Toast.makeText(getActivity(),
							FrameworkMessages.TOCDownloading,
							Toast.LENGTH_LONG).show();
					issuesBackButton.setVisibility(View.GONE);
				}
			});

			recentIssuesButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Toast.makeText(getActivity(),
							FrameworkMessages.TOCDownloading,
							Toast.LENGTH_LONG).show();
				}
			});
			
			downloadCurrentIssueLinearLayout.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					
	               Toast.makeText(getActivity(),
	       					FrameworkMessages.TOCDownloading,
	       					Toast.LENGTH_LONG).show();					
					}
				});
		}

		RelativeLayout leftListRelativeLayout = (RelativeLayout) getActivity()
				.findViewById(R.id.leftListRelativeLayout);

		String journalNameBasedJSONConfigFileName = LoginUtil
				.getJournalNameForConfigJSON(getActivity(), corpus)
				+ ".json";
		// Journal config, read once here for the isCPJournal check below.
		JSONObject publicationConfig = ConfigUtil.instance().
				getConfig(journalNameBasedJSONConfigFileName, getActivity());

		issuesBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Setting this value to supplement issue to false as user has
				// come from current issue.
				SolrenexConstants.isSupplementButtonClicked = false;
				final RelativeLayout admobLinearLayout = (RelativeLayout) getActivity()
						.findViewById(R.id.admobLinearLayout);
				// The banner container returns only if an ad has loaded; on large screens the
				// content fragment's ad strip returns too when its own ad loaded, which requires
				// ContentFragment.contentFragment to be set.
				if(adLoaded)
					admobLinearLayout.setVisibility(View.VISIBLE);
				if (getActivity().getResources().getBoolean(R.bool.large_screen)
						&& ContentFragment.contentFragment.adLoaded) {
					final RelativeLayout webviewAdmobLinearLayout = (RelativeLayout) ContentFragment.contentFragment
							.getActivity().findViewById(
									R.id.webviewAdmobLinearLayout);
					webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
				}
				// Unless the recent tab was the last one chosen, the ad container takes the master
				// background color; a failed config read falls back to white.
				if (FTAUtil.currentOrRecent != "Recent") {
					String standard = settings.getString("standard", "");
					try {
						String backgroundColor = ConfigUtil.instance().getConfig(standard
								+ ".json", getActivity()).getString("backgroundColor");
						admobLinearLayout.setBackgroundColor(Color
								.parseColor(backgroundColor));
					} catch (JSONException e) {
						e.printStackTrace();
						admobLinearLayout.setBackgroundColor(Color
								.parseColor("#FFFFFF"));

					}
				}
				// When TimerSingleton.startAdFlag is set an ad load is triggered; otherwise an
				// existing countdown is cancelled and restarted so it counts again from the
				// beginning.
				if (TimerSingleton.startAdFlag) {
					TimerSingleton.loadAd(getActivity(),"timeTigger");
				} else {
					if (TimerSingleton.countDownTimer != null) {
						TimerSingleton.countDownTimer.cancel();
						TimerSingleton.countDownTimer.start();
					}

					TimerSingleton.startAdFlag = false;
				}
				FTAUtil.squareAdDispable = true;

				setNewOnlineSelected(false);
				LoginUtil
						.getJournalNameForConfigJSON(
								getActivity(),
								((JournalSectionsApplicationClass) getActivity()
										.getApplicationContext()).getCorpus());
				
				boolean isSupplementalJournal=false;
				boolean showSupplementIssue=false; 
				// The article swipe counter starts again for the new visit to the covers.
				TimerSingleton.numberOfArticleSwipeCurrent = 0;
				setNewOnlineSelected(false);
				

				try {
					
					// Repeats the supplement reads from onActivityCreated so the rebuilt recent
					// list follows the current config; the same order applies, so a missing
					// supplementIssueDays skips both flag reads.
					supplementIssueLimitDays=Integer.parseInt(ConfigUtil.instance().getConfig("AppMain.json", getActivity())
                             .getString("supplementIssueDays"));
		               // Get the journal config information for showing supplemental issue and current issue of this journal is supplemental or not.
		                         
		               String journalNameBasedJSONConfigFileName = LoginUtil
		                         .getJournalNameForConfigJSON(getActivity(), corpus)
		                         + ".json";
		               isSupplementalJournal = ConfigUtil.instance().
		                         getConfig(journalNameBasedJSONConfigFileName, getActivity()).getBoolean("isSuppJournal");
		              showSupplementIssue = ConfigUtil.instance().
		                         getConfig(journalNameBasedJSONConfigFileName, getActivity()).getBoolean("showSupplementIssue");
				
				}  catch (JSONException e) {
					e.printStackTrace();
				}

				List<FTAJournal> recentFTAJournals = new ArrayList<FTAJournal>();
				
				FTAJournal supplementFTAJournal=null; 
				final JournalDAO journalDataSource = new JournalDAO(
						getActivity());

				journalDataSource.open();
				// Getting all recent journals from database to show in recent
				// screen.
				if(!isSupplementalJournal && showSupplementIssue)
					supplementFTAJournal=journalDataSource.getCurrentSupplement(corpus,
					                     supplementIssueLimitDays);
				recentFTAJournals = journalDataSource.getReentIssues(corpus,supplementFTAJournal,
						showSupplementIssue);

				journalDataSource.close();

				list = populateRecentIssuesList(corpus, recentFTAJournals);
				// The row adapter is recreated with the previous adapter's recent-issue date
				// format, so the adapter field must already hold an IssueListRowAdapter;
				// setIssueButtonsTitle assigns one when setUI finds an Issues tab, and a null
				// field makes this call throw.
				adapter = new IssueListRowAdapter(getActivity()
						.getApplicationContext(), corpus,getActivity(),
						new DownloadFullIssueButtonOnClickListener(
								getActivity()),list,
						R.layout.issues_list_item, UI_LIST_FROM, UI_LIST_TO,
						((IssueListRowAdapter) adapter)
								.getRecentIssueConfigDate());
				listView.setAdapter(adapter);
				// Hides the left panel, shows the covers, hides this back button (the clicked
				// view), rebuilds the tab bar, which resets the highlighting, and marks no issue
				// as selected.
				leftListRelativeLayout.setVisibility(View.GONE);
				issuesParentLinearLayout.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
				setUI(-1);
				setIssueSelected(false);
				// Clearing the text triggers filterTextWatcher with an empty string before the box
				// is hidden.
				if (filterText != null) {
					filterText.setText("");
					filterText.setVisibility(View.GONE);
				}

			}
		});

		try {
			// The new-online button is shown only when the journal config's isCPJournal is the
			// string "true"; a missing key throws JSONException, which is ignored, and the button
			// keeps its layout visibility.
			String newOnlineShow = publicationConfig.getString("isCPJournal");

			if (newOnlineShow.equals("true")) {
				OnClickListener newOnlineOnClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String journalId = ((JournalSectionsApplicationClass) getActivity()
								.getApplicationContext()).getCorpus();

						DownloadHistoryDAO downloadHistoryDAO = new DownloadHistoryDAO(
								getActivity());
						downloadHistoryDAO.open();
						// Checks whether ahead-of-print articles are already stored for this
						// corpus.
						boolean papDownloadedFlag = downloadHistoryDAO
								.checkPAPArticlesDownloaded(journalId);
						downloadHistoryDAO.close();

						// Not stored and offline: a toast, then return without starting a
						// download.
						if (!papDownloadedFlag) {
							if (!FTAUtil.isOnline(getActivity())) {
								Toast.makeText(
										getActivity(),
										"No Internet connection available please try again by clicking Refresh Button.",
										Toast.LENGTH_LONG).show();

								return;
							}
						} else {
							if (papDownloadedFlag) {
								// Stored: the ahead-of-print list opens in the left panel, after
								// the views of the previous tag are hidden.
								changeToLeftListLayout();
								journalSections.clear();
								populatePapFromDataBase();
								if (null != leftListLinearLayout.getTag()
										&& (leftListLinearLayout.getTag()
												.equals("Podcast") || leftListLinearLayout
												.getTag().equals("tabPodcast"))) {

									for (int l = 0; l < leftListLinearLayout
											.getChildCount(); l++) {
										if (leftListLinearLayout.getChildAt(l) instanceof SolrenexPodcastListView)
											leftListLinearLayout.getChildAt(l)
													.setVisibility(View.GONE);
										else if (leftListLinearLayout.getChildAt(l) instanceof RelativeLayout)
											leftListLinearLayout.getChildAt(l)
													.setVisibility(View.GONE);
									}
								} else if (null != leftListLinearLayout.getTag()
										&& leftListLinearLayout.getTag().equals(
												"tabPodcast")) {
									leftListLinearLayout.findViewById(
											R.id.postcastRelativeLayout).setVisibility(
											View.GONE);

									leftListLinearLayout
											.addView(expandableListView);

								} else if (null != leftListLinearLayout.getTag()
										&& leftListLinearLayout.getTag().equals(
												"References")) {
									getActivity().findViewById(R.id.referencesScrollView)
											.setVisibility(View.GONE);
								} else if (null != leftListLinearLayout.getTag()
										&& leftListLinearLayout.getTag().equals("Links")) {
									getActivity().findViewById(R.id.leftListLinksScrollView)
											.setVisibility(View.GONE);
								}

								// Tagged "Pap" and built with the "pap" adapter type so
								// filterTextWatcher and the adapter treat it as the ahead-of-print
								// list; the list view itself is tagged "pap" too.
								leftListLinearLayout.setTag("Pap");
								IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(
										journalSections, getActivity(),
										issuesListFragment, leftListLinearLayout,
										expandableListView, "pap");
								expandableListView.setAdapter(expandableAdapter);
								expandableAdapter.notifyDataSetChanged();
								expandableListView.setTag("pap");
								for (int i2 = 0; i2 < expandableListView
										.getExpandableListAdapter().getGroupCount(); i2++) {
									expandableListView.expandGroup(i2);
								}
								// newOnlineSelected makes the Issues highlight show the
								// ahead-of-print title, and setUI rebuilds the tab bar, which
								// resets every button's colors.
								setNewOnlineSelected(true);
								setUI(-1);

								expandableListView.setVisibility(View.VISIBLE);
								expandableListView.bringToFront();
								RelativeLayout admobLinearLayout = (RelativeLayout) getActivity()
										.findViewById(R.id.admobLinearLayout);
								admobLinearLayout.setBackgroundColor(Color
										.parseColor("#FFFFFF"));
								issuesBackButton.setVisibility(View.VISIBLE);
							}
						}
						PAPDownloaderAsyn papDownloaderAsyn;
						// Not stored but online: the articles download in the background with the
						// configured timeout, 30 seconds by default, and the user is asked to tap
						// again; the list is not shown on this tap.
						if (!papDownloadedFlag) {
							int timeoutInSeconds = 30;
							try {
								timeoutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", getActivity())
										.getInt("timeoutSeconds");
							} catch (JSONException je) {
								Log.d(LoginUtil.class.getName(),
										"Exception in reading http connection timeout period."
												+ je.getMessage());
							}
							papDownloaderAsyn = new PAPDownloaderAsyn(journalId,
									getActivity(), timeoutInSeconds);
							// On API 11 or lower execute already runs tasks in parallel; on newer
							// levels execute runs them one at a time, so executeOnExecutor with
							// THREAD_POOL_EXECUTOR keeps this download from waiting behind other
							// tasks.
							if (SolrenexConstants.API_LEVEL_11_OR_BELOW)
								papDownloaderAsyn.execute(null, null, null);
							else
								papDownloaderAsyn.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, null,
										null, null);
							Toast.makeText(getActivity(),
									"Data is getting downloaded please try again.",
									Toast.LENGTH_LONG).show();
						}
					}
				};

				Button newOnlineButton = (Button) getActivity().findViewById(
						R.id.newOnlineButton);
				newOnlineButton.setOnClickListener(newOnlineOnClickListener);
				newOnlineButton.setVisibility(View.VISIBLE);

			}
		} catch (JSONException je) {
		}

		// The button text colors come from FID.json.
		JSONObject mainConfig = ConfigUtil.instance().getConfig("FID.json", getActivity());

		TextView downloadButton = (TextView) getActivity().findViewById(
				R.id.downloadCurrentIssueLinearLayout);
		Button downloadSupplementButton = (Button) getActivity().findViewById(
				R.id.supliment_issue_layout);
		TextView selectCurrent = (TextView) getActivity().findViewById(
				R.id.currentIssueButton2);
		Button supplementTextView = (Button) getActivity().findViewById(
				R.id.supplement_issue_button);
		Button newOnlineButton = (Button) getActivity().findViewById(
				R.id.newOnlineButton);

		// setWidth takes pixels, so on large screens these buttons get a fixed 300 px width
		// whatever the screen density.
		if (getResources().getBoolean(R.bool.large_screen)) {
			downloadButton.setWidth(300);
			selectCurrent.setWidth(300);
			downloadSupplementButton.setWidth(300);
			supplementTextView.setWidth(300);
			newOnlineButton.setWidth(300);
		}

		// Setting the text color of download, supplement and select.
		try {

			// The colors are applied in order inside one try, so a missing key stops the remaining
			// ones. newOnlineButton is colored twice; when newOnlineButtonTextColor exists it
			// replaces the currentIssueButtonTextColor applied before it.
			downloadButton.setTextColor(Color.parseColor(mainConfig
					.getString("downloadButtonTextColor")));

			selectCurrent.setTextColor(Color.parseColor(mainConfig
					.getString("currentIssueButtonTextColor")));

			newOnlineButton.setTextColor(Color.parseColor(mainConfig
					.getString("currentIssueButtonTextColor")));

			downloadSupplementButton.setTextColor(Color.parseColor(mainConfig
					.getString("supplementDownloadButtonTextColor")));

			supplementTextView.setTextColor(Color.parseColor(mainConfig
					.getString("supplementIssueButtonTextColor")));

			newOnlineButton.setTextColor(Color.parseColor(mainConfig
					.getString("newOnlineButtonTextColor")));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Currently displaying current issue when app is launched
		FTAUtil.currentOrRecent = "Current";

		// Chooses and loads the square or banner ad before the left panel is built.
		setAd();

		if (type.equals("Issues")) {
			FTAUtil.squareAdDispable = true;
			tab_type = 3;
		}

		if (type.equals("Podcast")) {
			// setPodcastView must come before initializeLeftListLayout, which reads podcastView to
			// decide whether to load and show the podcast list.
			setPodcastView(true);
			tab_type = 6;
		}

		// Builds the left panel and ends with setUI(-1), which fills linkToButtons,
		// linkToImageView and linkToTitle; the branches below depend on those maps and on
		// expandableListView.
		initializeLeftListLayout();

		Log.d(IssuesListFragment.class.getSimpleName(), type);
		if (!type.equals("Issues")) {
			if (type.equals("Favorites")) {
				tab_type = 1;
				changeToLeftListLayout();
				// Favourites are grouped by date into sections, and all groups are expanded.
				populateFavouritesFromDatabase();
				IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(
						journalSections, getActivity(), issuesListFragment,
						leftListLinearLayout, expandableListView, "favorites");
				expandableListView.setAdapter(expandableAdapter);
				expandableAdapter.notifyDataSetChanged();
				// The tag is set after populateFavouritesFromDatabase, so that method still sees
				// the tag left by initializeLeftListLayout when deciding which tab to highlight.
				leftListLinearLayout.setTag("Favourite");

				for (int i2 = 0; i2 < expandableListView
						.getExpandableListAdapter().getGroupCount(); i2++) {
					expandableListView.expandGroup(i2);
				}

			} else if (type.equals("OnlineFirst")) {
				tab_type = 5;
				// Stored ahead-of-print articles are counted first; with none, the list stays
				// empty, a failure toast appears and the refresh button is wired to the
				// ahead-of-print tab listener for this tab's position.
				final ArticleDAO articlesDataSource = new ArticleDAO(
						getActivity());
				articlesDataSource.open();
				// reading PAP data from database.
				List<ArticleDetails> papArticles = articlesDataSource
						.getAllPAPArticles(corpus);
				articlesDataSource.close();
				if (papArticles.size() > 0) {
					changeToLeftListLayout();
					populatePapFromDataBase();
					leftListLinearLayout.setTag("Pap");
					IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(
							journalSections, getActivity(), issuesListFragment,
							leftListLinearLayout, expandableListView, "pap");
					expandableListView.setAdapter(expandableAdapter);
					expandableAdapter.notifyDataSetChanged();
					expandableListView.setTag("pap");
					for (int i2 = 0; i2 < expandableListView
							.getExpandableListAdapter().getGroupCount(); i2++) {
						expandableListView.expandGroup(i2);
					}
				} else {
					changeToLeftListLayout();
					Toast.makeText(getActivity(),
							FrameworkMessages.onlineFirstFail,
							Toast.LENGTH_LONG).show();
					Button refreshButton = (Button) getActivity()
							.findViewById(R.id.refreshButton);
					refreshButton.setVisibility(View.VISIBLE);
					refreshButton
							.setOnClickListener(new ActionBarPapButtonOnclickListener(
									leftListLinearLayout, podcastsListView,
									expandableListView, leftListRelativeLayout,
									journalSections, issuesListFragment,
									getActivity(), null,
									podcastMediaTitleTextView,
									webviewLoadingLinearLayout,
									returnIndexofId(action)));
				}
			} else if (type.equals("Podcast")) {
				// The podcast list was already loaded by initializeLeftListLayout because
				// podcastView was set; here only the panel switch and the tab highlight are
				// applied.
				changeToLeftListLayout();

				int index = returnIndexofId(action);
				setPodCastButtonUI(index);
			} else if (type.equals("History")) {
				tab_type = 2;
				changeToLeftListLayout();
				populateHistoryFromDatabase();
				IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(
						journalSections, getActivity(), issuesListFragment,
						leftListLinearLayout, expandableListView, "history");
				expandableListView.setAdapter(expandableAdapter);
				expandableAdapter.notifyDataSetChanged();
				leftListLinearLayout.setTag("History");
				for (int i2 = 0; i2 < expandableListView
						.getExpandableListAdapter().getGroupCount(); i2++) {
					expandableListView.expandGroup(i2);
				}

			} else if (type.equals("Reference")) {
				tab_type = 7;
				// Reference panel: the search and back buttons do not apply, and the Reference tab
				// is highlighted.
				getActivity().findViewById(R.id.actionBarSearchButton)
						.setVisibility(View.GONE);
				changeToLeftListLayout();
				int index = returnIndexofId(action);
				highlightRemainingButtonsForActionBar("Reference", index);
				issuesBackButton.setVisibility(View.GONE);

				if (null != podcastMediaTitleTextView)
					podcastMediaTitleTextView.setVisibility(View.GONE);
				leftListLinearLayout.setTag("References");
				LinearLayout referencesLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.referencesLinearLayout);

				// The references layout is inflated into the left panel on first use and reused
				// when the activity already contains it.
				if (null == referencesLinearLayout) {
					referencesLinearLayout = (LinearLayout) getActivity()
							.getLayoutInflater().inflate(
									R.layout.references_view, null);
					leftListRelativeLayout.addView(referencesLinearLayout);
				}

				getActivity().findViewById(R.id.referencesScrollView)
						.setVisibility(View.VISIBLE);
				setupReferenceButton(referencesLinearLayout);
			} else if (type.equals("Links")) {
				tab_type = 4;
				issuesBackButton.setVisibility(View.GONE);
				getActivity().findViewById(R.id.actionBarSearchButton)
						.setVisibility(View.GONE);

				if (null != podcastMediaTitleTextView)
					podcastMediaTitleTextView.setVisibility(View.GONE);
				changeToLeftListLayout();
				int index = returnIndexofId(action);
				highlightRemainingButtonsForActionBar("Links", index);

				// Links panel: one inflated links_layout per section read from <action>.json, each
				// with a header and a list sized to its items.
				List<RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData> registrationLinkSections = readLinksFromConfig(action);

				LinearLayout leftListLinksLinearLayout = (LinearLayout) getActivity()
						.findViewById(R.id.leftListLinksLinearLayout);

				getActivity().findViewById(R.id.leftListLinksScrollView)
						.setVisibility(View.VISIBLE);
				leftListLinearLayout.setTag("Links");

				int index2 = 0;
				for (RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData registrationLinkSection : registrationLinkSections) {
					LinearLayout fullLinksView = (LinearLayout) getActivity()
							.getLayoutInflater().inflate(R.layout.links_layout,
									null);
					TextView registrationLinkSectionHeaderTextView = (TextView) fullLinksView
							.findViewById(R.id.registration_links_list_header);
					registrationLinkSectionHeaderTextView
							.setText(registrationLinkSection.getSectionHeader());

					ListView registrationLinksListView = (ListView) fullLinksView
							.findViewById(R.id.registration_link_list_view);

					// Set the height of this ListView as per number of items
					int linkListHeight = (int) TypedValue
							.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP,
									registrationLinkSections.get(index2)
											.getLinks().size() * 25,
									getActivity().getResources()
											.getDisplayMetrics());
					// index2 advances with the loop, so registrationLinkSections.get(index2) above
					// is always the section being inflated.
					index2++;
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) registrationLinksListView
							.getLayoutParams();
					layoutParams.height = linkListHeight;

					  RegistrationLinksButtonOnClickListener.RegistrationLinksListAdapter links_list_adapter = new
					  RegistrationLinksButtonOnClickListener.RegistrationLinksListAdapter(
					  getActivity(),R.id.registration_links_list_row_text,
					  R.id.registration_links_list_row_text,
					  registrationLinkSection.getLinks());

					  registrationLinksListView.setAdapter(links_list_adapter);

					leftListLinksLinearLayout.addView(fullLinksView);
					// Global flag raised once any links section has been added to the panel.
					FTAUtil.isLinksAdded = true;
				}
			}

		}
	}

	/**
	 * Converts each recent FTAJournal into a row map for IssueListRowAdapter, keeping the query's
	 * order. Keys: title (the publish date), URL (the table of contents path), Volume_Issue,
	 * Volume, Issue, fidSize, CoverImagePath, publishDate, and IssueBundlePath only for issues
	 * that can still be downloaded. An empty input list gives an empty result.
	 */
	private ArrayList<Map<String, String>> populateRecentIssuesList(
			String corpus, List<FTAJournal> recentIssues) {
		ArrayList<Map<String, String>> issuesList = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> returnVal = new ArrayList<Map<String, String>>();
		for (FTAJournal ftaJournal : recentIssues) {

			HashMap<String, String> tempMap = new HashMap<String, String>();
			String issueNumber = ftaJournal.getIssueNumber();
			String publishDate = ftaJournal.getPublishDate();
			String volume = ftaJournal.getVolume();
			tempMap.put("title", publishDate);
			tempMap.put("URL", ftaJournal.getToCPath());
			tempMap.put("Volume_Issue", "Volume:" + volume + ", Issue Number:"
					+ issueNumber);
			tempMap.put("Volume", volume);
			tempMap.put("Issue", issueNumber);
			tempMap.put("fidSize", ftaJournal.getFullIssueSize() + "");
			// get cover image
			String coverimagePath = getActivity().getExternalFilesDir(null)
					.getAbsolutePath()
					+ "/coverImages/"
					+ corpus
					+ "/"
					+ ftaJournal.getVolume()
					+ "/"
					+ ftaJournal.getIssueNumber().replace(' ', '_')
					+ "/coverImage.gif";
			tempMap.put("CoverImagePath", coverimagePath);
			tempMap.put("publishDate", ftaJournal.getPublishDate());

			String fidPath = ftaJournal.getFullIssuePath();
			// A bundle path of length 0 or 1 counts as no bundle, so such rows carry no
			// IssueBundlePath; a download flag other than 0 omits it as well.
			if (fidPath.length() > 1
					&& ftaJournal.getFullIssueDownloadedFlag() == 0) {
				tempMap.put("IssueBundlePath", fidPath);
			}

			returnVal.add(tempMap);
		}

		return returnVal;
	}

	private void setIssuesDate() {
		// Makes the title date that of the current issue again.
		issuesDate = fidDate;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stores the host as the selection listener; the cast fails for an activity that does not
		// implement ListItemSelectedListener.
		itemSelectedListener = (ListItemSelectedListener) activity;

	}

	/**
	 * Wires the supplement buttons for the supplement found in onActivityCreated: a download
	 * button tagged with the supplement's data and shown only when its bundle can be downloaded,
	 * and an open button that lists the supplement's sections like a regular issue.
	 */
	private void setupSupplementIssueView(final FTAJournal ftaJournal,
			final String suppCorpus) {

		// setup the supplement issue data
		final String supplementIssueVolume = ftaJournal.getVolume();
		final String supplementIssueNumber = ftaJournal.getIssueNumber();
		// build a map with the data and apply (as tag) to the download button
		Map<String, String> supplementIssueDownloadData = new HashMap<String, String>();
		supplementIssueDownloadData.put("IssueBundlePath",
				ftaJournal.getFullIssuePath());
		supplementIssueDownloadData.put("CoverImageSource",
				ftaJournal.getCoverImagePath());
		supplementIssueDownloadData.put("Volume", ftaJournal.getVolume());
		supplementIssueDownloadData.put("Issue", ftaJournal.getIssueNumber());
		supplementIssueDownloadData.put("publishDate",
				ftaJournal.getPublishDate());

		final Button supplementIssueDownloadButton = (Button) getActivity()
				.findViewById(R.id.supliment_issue_layout);

		String corpus = ((JournalSectionsApplicationClass) getActivity()
				.getApplicationContext()).getCorpus();
		String jName = LoginUtil.getJournalNameForConfigJSON(getActivity(),
				corpus);

		boolean fidEnabledInConfig = false;

		// A flag that cannot be read stays false, keeping the download button hidden.
		try {
			fidEnabledInConfig = Boolean.parseBoolean(ConfigUtil.instance()
					.getConfig(jName + ".json", getActivity())
					.getString("isFIDFeatureAvailable"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Visible only when a bundle path exists, the bundle has not been downloaded and the
		// feature is enabled; otherwise the button keeps its layout visibility while still
		// carrying the tag.
		if (ftaJournal.getFullIssuePath().length() > 1
				&& ftaJournal.getFullIssueDownloadedFlag() == 0
				&& fidEnabledInConfig) {
			supplementIssueDownloadButton.setVisibility(View.VISIBLE);

		}
		supplementIssueDownloadButton.setTag(supplementIssueDownloadData);

		// onclick handlers
		final Button supplementIssueButton = (Button) getActivity()
				.findViewById(R.id.supplement_issue_button);
		// The open-supplement button is always shown once a supplement exists.
		supplementIssueButton.setVisibility(View.VISIBLE);
		supplementIssueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Marks the opened list as a supplement before any other state changes.
				SolrenexConstants.isSupplementButtonClicked = true;

				JournalDAO journalDAO = new JournalDAO(getActivity());
				journalDAO.open();
				boolean tocDownloaded = journalDAO.getToCDownloadeFlag(
						suppCorpus, supplementIssueVolume,
						supplementIssueNumber);
				journalDAO.close();

				DownloadHistoryDAO dao1 = new DownloadHistoryDAO(getActivity());
				dao1.open();
				boolean articlesDownloadedFlag = dao1
						.checkArticlesDownloaded(suppCorpus);
				dao1.close();

				// The same two conditions as the current-issue button: a stored table of contents
				// and downloaded articles for the corpus.
				if (tocDownloaded && articlesDownloadedFlag) {
					// Supplement ads: when suppression is required both ad strips are hidden;
					// otherwise each reappears only if its own ad has loaded.
					boolean supplementAdSuppressNeeded = SolrenexConstants
							.supplementAdSuppressNeeded(getActivity());
					RelativeLayout layout = (RelativeLayout) (getActivity()
							.findViewById(R.id.admobLinearLayout));
					layout.setBackgroundColor(Color.WHITE);
					if (supplementAdSuppressNeeded) {

						layout.setVisibility(View.GONE);
						if (getActivity().getResources().getBoolean(
								R.bool.large_screen)) {
							RelativeLayout wlayout = (RelativeLayout) ContentFragment.contentFragment
									.getActivity().findViewById(
											R.id.webviewAdmobLinearLayout);
							wlayout.setVisibility(View.GONE);
						}

					} else {
						if (adLoaded == true) {
							layout.setVisibility(View.VISIBLE);
						}

						if (getActivity().getResources().getBoolean(
								R.bool.large_screen)) {
							if (ContentFragment.contentFragment.adLoaded) {
								RelativeLayout wlayout = (RelativeLayout) ContentFragment.contentFragment
										.getActivity()
										.findViewById(
												R.id.webviewAdmobLinearLayout);
								wlayout.setVisibility(View.VISIBLE);
							}
						}
					}

					// The title date comes from a fresh current-supplement query with the same day
					// limit used in onActivityCreated.
					issuesDate = journalDAO
							.getCurrentSupplement(
									((JournalSectionsApplicationClass) getActivity()
											.getApplicationContext())
											.getCorpus(),
									(supplementIssueLimitDays))
							.getPublishDate();

					issuesBackButton.setVisibility(View.VISIBLE);

					Map<String, String> eventParams = new HashMap<String, String>();
					eventParams.put("Volume", supplementIssueVolume);
					eventParams.put("IssueNumber", supplementIssueNumber);
					FlurryAgent.logEvent("Issue was selected", eventParams);

					// change the content view
					setIssueNumber(supplementIssueNumber);
					// Selection state must be set before populateJournalSectionsFromDatabase reads
					// it; newOnlineSelected is cleared so the Issues highlight shows the issue
					// title.
					setVolume(supplementIssueVolume);
					setIssueSelected(true);
					setNewOnlineSelected(false);
					issuesVolume = supplementIssueVolume;
					issueNumber = supplementIssueNumber;

					// change the view (same code as in onListItemClick)
					changeToLeftListLayout();

					if (leftListLinearLayout.getTag() != null
							&& (leftListLinearLayout.getTag().equals("Podcast") || leftListLinearLayout
									.getTag().equals("tabPodcast"))) {
						// remove the latest podcast from the view.
						for (int l = 0; l < leftListLinearLayout
								.getChildCount(); l++) {
							if (leftListLinearLayout.getChildAt(l) instanceof SolrenexPodcastListView) {
								leftListLinearLayout.getChildAt(l).setVisibility(
										View.GONE);
							} else if (leftListLinearLayout.getChildAt(l) instanceof RelativeLayout) {
								leftListLinearLayout.getChildAt(l).setVisibility(
										View.GONE);
							}
						}
					} else if (leftListLinearLayout.getTag() != null
							&& leftListLinearLayout.getTag().equals("tabPodcast")) {
						podcastRelativeLayout.setVisibility(View.GONE);
					} else if (leftListLinearLayout.getTag() != null
							&& leftListLinearLayout.getTag().equals("References")) {
						// For References this path hides the references layout itself; the Links
						// case hides the links scroll view.
						getActivity().findViewById(R.id.referencesLinearLayout)
								.setVisibility(View.GONE);
					} else if (leftListLinearLayout.getTag() != null
							&& leftListLinearLayout.getTag().equals("Links")) {
						getActivity().findViewById(R.id.leftListLinksScrollView)
								.setVisibility(View.GONE);
					}
					// Same rebuild as the current-issue path: visible list, "Issues" tag, refilled
					// sections, new adapter and every group expanded.
					expandableListView.setVisibility(View.VISIBLE);
					leftListLinearLayout.setTag("Issues");
					journalSections.clear();

					populateJournalSectionsFromDatabase();
					expandableAdapter = new IssueListPublicationExpandableListAdapter(
							journalSections, getActivity(),
							issuesListFragment, leftListLinearLayout,
							expandableListView, "issue");
					expandableListView.setAdapter(expandableAdapter);
					expandableAdapter.notifyDataSetChanged();
					for (int i = 0; i < expandableListView
							.getExpandableListAdapter().getGroupCount(); i++)
						expandableListView.expandGroup(i);

				} else {
					Toast.makeText(getActivity(),
							FrameworkMessages.TOCDownloading, Toast.LENGTH_LONG)
							.show();
					issuesBackButton.setVisibility(View.GONE);
				}

			}
		});

		supplementIssueDownloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Shows the download popup unconditionally for the supplement, with the supplement
				// download button as the screen button the download task updates.
				showDownloadCurrentIssuePopUp(supplementIssueVolume,
						supplementIssueNumber, suppCorpus,
						ftaJournal.getPublishDate(), getActivity(), true, null,
						supplementIssueDownloadButton);

			}
		});

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Opens a recent issue chosen in the list, using the row map built by
		// populateRecentIssuesList.
		super.onListItemClick(l, v, position, id);

		String corpus = ((JournalSectionsApplicationClass) getActivity()
				.getApplicationContext()).getCorpus();

		// The adapter returns the row's Map; its Volume, Issue and publishDate entries drive
		// everything below.
		Map<String, String> selectedItemDetails = (Map<String, String>) l
				.getAdapter().getItem(position);
		// The back button is shown before the checks and hidden again when the table of contents
		// is missing.
		issuesBackButton.setVisibility(View.VISIBLE);
		issuesDate = selectedItemDetails.get("publishDate");
		Log.d("IssuesListFragment", "Index:" + position);
		Log.d("IssuesListFragment", "Title:" + selectedItemDetails.get("title"));
		Log.d("IssuesListFragment", "URL:" + selectedItemDetails.get("URL"));

		issuesVolume = selectedItemDetails.get("Volume");
		issueNumber = selectedItemDetails.get("Issue");

		boolean supplementAdSuppressNeeded = SolrenexConstants
				.supplementAdSuppressNeeded(getActivity());

		JournalDAO DAO = new JournalDAO(getActivity());
		DAO.open();
		// One DAO session reads whether the table of contents is stored and whether the chosen
		// issue is a supplement.
		boolean tocDownloaded = DAO.getToCDownloadeFlag(corpus, issuesVolume,
				issueNumber);
		boolean isSelectedArticleSupplement = DAO.isSelectedArticleSupplement(
				corpus, issueNumber, issuesVolume);
		DAO.close();

		if (isSelectedArticleSupplement) {
			// Only raised here; the back button and the current-issue handler lower it again.
			SolrenexConstants.isSupplementButtonClicked = true;
		}

		// For supplements with suppression the ad strips are hidden; otherwise each returns only
		// if its ad has loaded.
		if (supplementAdSuppressNeeded && isSelectedArticleSupplement) {
			RelativeLayout layout = (RelativeLayout) (getActivity()
					.findViewById(R.id.admobLinearLayout));
			layout.setVisibility(View.GONE);
			if (getActivity().getResources().getBoolean(R.bool.large_screen)) {
				if (ContentFragment.contentFragment.adLoaded) {
					RelativeLayout wlayout = (RelativeLayout) ContentFragment.contentFragment
							.getActivity().findViewById(
									R.id.webviewAdmobLinearLayout);
					wlayout.setVisibility(View.GONE);
				}
			}

		} else {
			if (adLoaded == true) {
				RelativeLayout layout = (RelativeLayout) (getActivity()
						.findViewById(R.id.admobLinearLayout));
				layout.setVisibility(View.VISIBLE);
			}
			if (getActivity().getResources().getBoolean(R.bool.large_screen)) {
				if (ContentFragment.contentFragment.adLoaded) {
					RelativeLayout wlayout = (RelativeLayout) ContentFragment.contentFragment
							.getActivity().findViewById(
									R.id.webviewAdmobLinearLayout);
					wlayout.setVisibility(View.VISIBLE);
				}
			}
		}

		DownloadHistoryDAO dao = new DownloadHistoryDAO(getActivity());
		dao.open();
		boolean articlesDownloadedFlag = dao.checkArticlesDownloaded(corpus);
		dao.close();

		// Opens the issue's sections exactly as the cover click does, and logs the selection
		// afterwards.
		if (tocDownloaded && articlesDownloadedFlag) {
			setIssueNumber(selectedItemDetails.get("Issue"));
			setVolume(selectedItemDetails.get("Volume"));
			setIssueSelected(true);
			changeToLeftListLayout();
			if (leftListLinearLayout.getTag() != null
					&& (leftListLinearLayout.getTag().equals("Podcast") || leftListLinearLayout
							.getTag().equals("tabPodcast"))) {
				// remove the latest podcast from the view.
				for (int li = 0; li < leftListLinearLayout.getChildCount(); li++) {
					if (leftListLinearLayout.getChildAt(li) instanceof SolrenexPodcastListView) {
						leftListLinearLayout.getChildAt(li).setVisibility(
								View.GONE);
					} else if (leftListLinearLayout.getChildAt(li) instanceof RelativeLayout) {
						leftListLinearLayout.getChildAt(li).setVisibility(
								View.GONE);
					}
				}
			} else if (leftListLinearLayout.getTag() != null
					&& leftListLinearLayout.getTag().equals("tabPodcast")) {
				podcastRelativeLayout.setVisibility(View.GONE);
			} else if (leftListLinearLayout.getTag() != null
					&& leftListLinearLayout.getTag().equals("References")) {
				getActivity().findViewById(R.id.referencesLinearLayout)
						.setVisibility(View.GONE);
			} else if (leftListLinearLayout.getTag() != null
					&& leftListLinearLayout.getTag().equals("Links")) {
				getActivity().findViewById(R.id.leftListLinksScrollView)
						.setVisibility(View.GONE);
			}
			expandableListView.setVisibility(View.VISIBLE);
			leftListLinearLayout.setTag("Issues");
			journalSections.clear();
			populateJournalSectionsFromDatabase();
			expandableAdapter = new IssueListPublicationExpandableListAdapter(
					journalSections, getActivity(), issuesListFragment,
					leftListLinearLayout, expandableListView, "issue");
			expandableListView.setAdapter(expandableAdapter);
			expandableAdapter.notifyDataSetChanged();
			for (int i = 0; i < expandableListView
					.getExpandableListAdapter().getGroupCount(); i++)
				expandableListView.expandGroup(i);

			// log issue selection event
			Map<String, String> eventParams = new HashMap<String, String>();
			eventParams.put("Volume", selectedItemDetails.get("Volume"));
			eventParams.put("IssueNumber", selectedItemDetails.get("Issue"));
			FlurryAgent.logEvent("Issue was selected", eventParams);
		} else {
			// Toast for notifying ToC is downloading
			Toast.makeText(getActivity(), FrameworkMessages.TOCDownloading,
					Toast.LENGTH_LONG).show();
			issuesBackButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Show popup for user to click/confirm to download the issue. 
	 * Additionally provides a link for the user to click if he wants to configure offline cache settings. 
	 * @param currentIssuesVolumeNumber
	 * @param currentIssuesIssueNumber
	 * @param currentIssuesJSONName
	 * @param currentIssuesPublishedDate
	 * @param context
	 * @param issuesFlag
	 * @param fid_download_button
	 * @param circularProgressBar
	 */
	public void  showDownloadCurrentIssuePopUp(final String currentIssuesVolumeNumber, final String currentIssuesIssueNumber, final String currentIssuesJSONName, String currentIssuesPublishedDate, final Activity context,boolean issuesFlag, final Button fid_download_button, final Button circularProgressBar){
		
		TextView fidTitle;
		RelativeLayout fidBlackLayoutRelativeLayout;
		
		// One DAO session reads whether this issue's full bundle is downloaded and loads the
		// journal record later tagged on the popup's download area.
		JournalDAO journalDAO = new JournalDAO(context);
		journalDAO.open();
		boolean currentIssueDownloaded = journalDAO.getDownloadeIssueFlag(currentIssuesVolumeNumber, currentIssuesIssueNumber, currentIssuesJSONName);
		boolean fidEnabledInConfig = false;
		try{
			// Any JSON error leaves the feature disabled, and then no popup is shown.
			fidEnabledInConfig = Boolean.parseBoolean(ConfigUtil.instance().getConfig(LoginUtil.getJournalNameForConfigJSON(getActivity(), currentIssuesJSONName)+".json", context).getString("isFIDFeatureAvailable"));
		}catch(JSONException e){
			e.printStackTrace();
		}
		FTAJournal ftaJournalDetails = journalDAO.getJournalDetails(currentIssuesVolumeNumber, currentIssuesIssueNumber, currentIssuesJSONName);
		journalDAO.close();
				
		((JournalSectionsApplicationClass)getActivity().getApplicationContext()).getCorpus();
		
	
		String journalNameBasedJSONConfigFileName = LoginUtil.getJournalNameForConfigJSON(getActivity(), currentIssuesJSONName)+".json";
		boolean showFIDPopupJson = true;
		
		
		// Per-corpus preferences file "<corpus>_tutlist_prefs". firsttime is read and then cleared
		// at once, so only the first call for a corpus copies the config's showFIDPopup into the
		// auto-download preference; later calls keep whatever the user set in the cache settings.
		SharedPreferences tutListSharedPreferences = context.getSharedPreferences(currentIssuesJSONName+"_tutlist_prefs", 0);
		boolean firsttime = tutListSharedPreferences.getBoolean("firsttime", true);
		
		// Mark first time of log-in .
		SharedPreferences.Editor toEdit  = tutListSharedPreferences.edit();
		toEdit.putBoolean("firsttime", false);
		toEdit.commit();
		
		
		try {
			
			// Any failure reading showFIDPopup keeps the default true.
			showFIDPopupJson =  ConfigUtil.instance().getConfig(journalNameBasedJSONConfigFileName, getActivity()).getBoolean("showFIDPopup");						
		} catch (Exception e) {
			
		}
		// On first launch the popup preference follows the journal configuration.
		if(firsttime)  {
			SharedPreferences settings = context.getSharedPreferences(currentIssuesJSONName+"_tutlist_prefs", 0);
	    	SharedPreferences.Editor editor = settings.edit();
	    	editor.putBoolean("pref_cache_auto_download_current_issue", showFIDPopupJson);
			editor.commit();
		}
			
		SharedPreferences cacheSettings = context.getSharedPreferences(currentIssuesJSONName+"_tutlist_prefs", 0);
		boolean fidPopupPref = cacheSettings.getBoolean(
				"pref_cache_auto_download_current_issue",
				true);
		// An explicit tap (issuesFlag true) shows the popup even when the preference is off.
		if (issuesFlag == true) {
			fidPopupPref = true;
		}
		
		
		// Per-corpus flag kept in the application object, so the automatic popup appears at most
		// once per corpus while the process lives.
		boolean currentIssueDownloadPopUpDisplayed = ((JournalSectionsApplicationClass)context.getApplicationContext()).isCurrentIssueDownloadPopUpDisplayed(currentIssuesJSONName);
		
		
		// Trace: at launch issuesFlag is false; with the issue not downloaded, the popup not yet
		// shown, the preference on and the feature enabled, the dialog opens and the flag is set,
		// so the next automatic call shows nothing. A tap skips the shown and preference checks,
		// but a downloaded issue or a disabled feature still shows nothing.
		if (currentIssueDownloaded == false){
		
			if (issuesFlag == true || currentIssueDownloadPopUpDisplayed == false){
				if (fidPopupPref == true && fidEnabledInConfig == true) {
					
					final Dialog fidDialog = new Dialog(context);
					fidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					// Dismissing the dialog with back cancels a download that is already running.
					fidDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

						@Override
						public void onCancel(DialogInterface dialog) {
							if (downloadFullIssueAsync != null ) {
								downloadFullIssueAsync.cancel(true);
							}
						}
					});
					fidDialog.setContentView(R.layout.current_fid_download_dialog);
					RelativeLayout fid_link_to_fid_prefs;
					RelativeLayout titleRelativeLayout;
					String corpus = "";
					try {
						
						fidBlackLayoutRelativeLayout = ((RelativeLayout)fidDialog.findViewById(R.id.fidRelativeLayout));
						JSONObject fidObj = ConfigUtil.instance().getConfig("FID.json", context);
						String foregroundColor = fidObj.getString("backgroundColor");
						fidBlackLayoutRelativeLayout.setBackgroundColor(Color.parseColor(foregroundColor));
						
						titleRelativeLayout = ((RelativeLayout)fidDialog.findViewById(R.id.titleRelativeLayout));
						fid_link_to_fid_prefs = ((RelativeLayout)fidDialog.findViewById(R.id.fid_link_to_fid_prefs));
						
						
						
						// corpus here holds the master config name from CONFIG_PREFERENCES, not
						// the journal corpus.
						corpus = settings.getString("standard", "");
		            	

						JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(corpus+".json",getActivity());
						// The results of these two reads are discarded, but each still throws when
						// its key is missing, which skips the title and link colors below.
						mainConfigJSONObject.getJSONArray("tabBarButtons");

						mainConfigJSONObject.getString("android_text_color");
						String androidBkColor = mainConfigJSONObject.getString("navigationColorMaster");
												
						titleRelativeLayout.setBackgroundColor(Color.parseColor(androidBkColor));
						fid_link_to_fid_prefs.setBackgroundColor(Color.parseColor(androidBkColor));
						
					}catch(JSONException e) {
						e.printStackTrace();
					}
					
					int deviceWidth, deviceHeight;
					// Large screens get a fixed dialog size, 600 × 480 dp on seven-inch tablets
					// and 600 × 700 dp otherwise, converted to pixels (600 dp is 1200 px at
					// density 2.0); phones get a full-screen dialog.
					if(context.getResources().getBoolean(R.bool.large_screen)){					
						if(context.getResources().getBoolean(R.bool.seveninch_screen)){
							deviceWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, context.getResources().getDisplayMetrics());
							deviceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480, context.getResources().getDisplayMetrics());
						} else {
							deviceWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 600, context.getResources().getDisplayMetrics());
							deviceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 700, context.getResources().getDisplayMetrics());
						}
						
						fidDialog.getWindow().setLayout(deviceWidth, deviceHeight);
						
					}
					else{
						fidDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					}
					
					// Stays null when FID.json has no dateFormat.
					String fidDateFormat = null;
					
					JSONObject fidObj = ConfigUtil.instance().getConfig("FID.json",context);
					
					    
					
					try {
						fidTitle = ((TextView)fidDialog.findViewById(R.id.fidTitle));
						fidTitle.setText(fidObj.getString("downloadNavigationTitle"));
						
						
						fidDateFormat = fidObj.getString("dateFormat");
						
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					final ProgressBar fidProgressBar = (ProgressBar) fidDialog.findViewById(R.id.fid_download_popup_progressbar);
					
					ImageView imageView = (ImageView)fidDialog.findViewById(R.id.ImageView01);
					StringBuilder imagePath = new StringBuilder();
					// Same cover path pattern as the cover panel, with spaces in the issue number
					// replaced by underscores.
					imagePath.append(context.getExternalFilesDir(null).getAbsolutePath()).append("/coverImages/").append(currentIssuesJSONName).append("/").append(currentIssuesVolumeNumber).append("/").append(currentIssuesIssueNumber.replace(' ', '_')).append("/coverImage.gif");
					File imageFile = new File(imagePath.toString());
					if(!imageFile.exists()){
						try {
							StringBuilder sb = new StringBuilder();
							sb.append("default_cover_images/").append(currentIssuesJSONName).append(".png");
							imageView.setImageBitmap(BitmapFactory.decodeStream(context.getAssets().open(sb.toString())));
						} catch (IOException e) {							
							e.printStackTrace();
						}
					}
					else{
						imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath.toString()));
					}
					
					TextView fidDateTextView = (TextView)fidDialog.findViewById(R.id.fidDateTextView);
					TextView fidVolumeTextView = (TextView)fidDialog.findViewById(R.id.fidVolumeTextView);
					TextView fidIssueNumberTextView = (TextView)fidDialog.findViewById(R.id.fidIssueNumberTextView);
					TextView tapDownloadTextView = (TextView)fidDialog.findViewById(R.id.tapDownloadTextView);
					
					tapDownloadTextView.setText("Tap download to start downloading issue");
					
					// The published date arrives as yyyy-MM-dd'T'hh:mm:ss and is reformatted with
					// FID.json's dateFormat; an unparseable date leaves the date text empty.
					DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
					
					DateFormat targetFormat = new SimpleDateFormat(fidDateFormat);
					try {
						Date date = originalFormat.parse(currentIssuesPublishedDate);
						String formattedDate = targetFormat.format(date); 
						fidDateTextView.setText(formattedDate.toString());					
					} catch (ParseException e) {
						e.printStackTrace();
					}
					fidVolumeTextView.setText("Volume "+ currentIssuesVolumeNumber);					
					fidIssueNumberTextView.setText("Issue " + currentIssuesIssueNumber);
					
					final Dialog fidDialog_temp = fidDialog;
					LinearLayout downloadFIDIssueLinearLayout = (LinearLayout)fidDialog.findViewById(R.id.downloadFIDIssueLinearLayout);
					// The journal record rides on the download area's tag;
					// DowloadButtonOnclickListener reads it back as an FTAJournal.
					downloadFIDIssueLinearLayout.setTag(ftaJournalDetails);
					downloadFIDIssueLinearLayout.setVisibility(View.VISIBLE);
					
					
					final Button cancelButton = (Button)fidDialog.findViewById(R.id.Button01);					
					cancelButton.setOnClickListener(new View.OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			fidDialog.dismiss();
	            		}           		
	            	});
					
					RelativeLayout linkToSettings = (RelativeLayout) fidDialog.findViewById(R.id.fid_link_to_fid_prefs);
					linkToSettings.setClickable(true);
					// The listener receives the dialog, progress bar, cancel button and status
					// text so the task can show progress and close the popup, plus the screen
					// buttons the caller passed.
					downloadFIDIssueLinearLayout.setOnClickListener(new DowloadButtonOnclickListener(context, fidProgressBar, fidDialog_temp, cancelButton, tapDownloadTextView, fid_download_button, circularProgressBar,linkToSettings));
					
					
					// The settings row and its text both open the cache preferences screen.
					linkToSettings.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							Intent fidPrefIntent = new Intent();
							fidPrefIntent.setClass(context, FTADroidCachePreferencesActivity.class);
							context.startActivity(fidPrefIntent);
						}});
					
					TextView fid_link_to_fid_prefs_textview = (TextView) fidDialog.findViewById(R.id.fid_link_to_fid_prefs_textview);
					fid_link_to_fid_prefs_textview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							Intent fidPrefIntent = new Intent();
							fidPrefIntent.setClass(context, FTADroidCachePreferencesActivity.class);
							context.startActivity(fidPrefIntent);
						
							
						}
					});
					
					// The shown flag is set only after the dialog is shown, so any unmet condition
					// above leaves the automatic popup eligible for the next call.
					fidDialog.show();
        		
				((JournalSectionsApplicationClass)context.getApplicationContext()).setCurrentIssueDownloadPopUpDisplayed(currentIssuesJSONName, true);
				
				 }
			}
		
		
		}
		
		
		
		
	}

	/**
	 * Rebuilds the bottom tab bar from the master config's tabBarButtons. Each entry becomes a
	 * vertical LinearLayout holding a button and a thin underline ImageView; feature entries are
	 * wired by their subtype and recorded in the button, underline and title maps, and every other
	 * entry type becomes the Reference tab.
	 */
	public void setUI(int index){
		
		try {
			String corpus = settings.getString("standard", "");
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(corpus+".json",getActivity());
			// A master config without tabBarButtons throws here, and the old bar stays as it was
			// because removeAllViews runs later.
			JSONArray jsonArray = mainConfigJSONObject.getJSONArray("tabBarButtons");
	        mainConfigJSONObject.getString("android_text_color");
	        String android_text_color = mainConfigJSONObject.getString("android_text_color");
	        String androidBkColor = mainConfigJSONObject.getString("android_bk_color");
			
	        setUIColors(mainConfigJSONObject, androidBkColor);
			
			Map<String, String> tempIdConfigs = new HashMap<String, String>();
			
			//Dynamically add action bar items.
			LinearLayout actionBarLinearLayout = (LinearLayout)getActivity().findViewById(R.id.splitsBottomBarLinearLayout);
			
			
		    	// The old tabs are removed, but the maps keep their earlier entries, which the new
		    	// buttons overwrite key by key.
		    	actionBarLinearLayout.removeAllViews();
			
		    Resources r = getResources();
		    DisplayMetrics metrics = getResources().getDisplayMetrics();
		    float fpixels = metrics.density * 20;
		    int px = (int) (fpixels + 0.5f);
		    
		    
		    // deviceWidth is the underline height of 5 dp and deviceWidthMargin a 10 dp side
		    // margin used only on large screens; at density 2.0 they are 10 px and 20 px.
		    int deviceWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, r.getDisplayMetrics());
		    int deviceWidthMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, r.getDisplayMetrics());
		    
			for(int index_active = 0; index_active < jsonArray.length(); index_active++){
				LinearLayout actionBarChildLinearLayout = new LinearLayout(getActivity());
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if(getActivity().getResources().getBoolean(R.bool.large_screen)){				
						llp.setMargins(deviceWidthMargin, 0, deviceWidthMargin, 0);
				}
				
				actionBarChildLinearLayout.setLayoutParams(llp);
				actionBarChildLinearLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        Button button = new Button(getActivity());
		        button.setLayoutParams(buttonLp);
			    ImageView imageView = new ImageView(getActivity());
		        LinearLayout.LayoutParams imageViewLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
		        		deviceWidth);
		        imageView.setLayoutParams(imageViewLp);
		        actionBarChildLinearLayout.addView(button);
		        actionBarChildLinearLayout.addView(imageView);
		        actionBarLinearLayout.addView(actionBarChildLinearLayout);
				// The button is added to the bar before its config is read, so an entry that
				// throws leaves a blank button and ends the loop.
				JSONObject currentObject = (JSONObject) jsonArray.get(index_active);
				
				String androidTitle = currentObject.getString("title");

				String id = currentObject.getString("id");
				String type = currentObject.getString("type");

				if (type.equals("feature")) {
					
					// tempIdConfigs is refreshed only for feature entries, and only the feature
					// branch reads it.
					tempIdConfigs = ConfigUtil.instance().getIdConfigs(id,getActivity());
					
				}

				
					if (type.equals("feature")) {

						if (tempIdConfigs.get("subtype").equals("Issues")) {
							// Single-instance subtypes use the subtype as key; RSS and Links below
							// append the tab position, so several of them can coexist as "RSS2",
							// "Links4" and so on.
							linkToButtons.put(tempIdConfigs.get("subtype"), button);
							linkToImageView.put(tempIdConfigs.get("subtype"), imageView);
							setIssueButtonsTitle(id);
							
							// For Issues the title map holds the date pattern, which
							// populateJournalSectionsFromDatabase uses to format the panel title.
							linkToTitle.put("Issues", tempIdConfigs.get("dateFormat"));
							
							
							
							ActionBarIssueSectionsButtonOnClickListener actionBarIssueSectionsButtonOnClickListener = new ActionBarIssueSectionsButtonOnClickListener(leftListLinearLayout, podcastsListView, expandableListView, podcastRelativeLayout, journalSections,this, getActivity(),imageView,podcastMediaTitleTextView, webviewLoadingLinearLayout,index_active);
							button.setOnClickListener(actionBarIssueSectionsButtonOnClickListener);
						} else if (tempIdConfigs.get("subtype").equals("AheadOfPrint")) {
							linkToButtons.put(tempIdConfigs.get("subtype"), button);
							linkToImageView.put(tempIdConfigs.get("subtype"), imageView);
							
							linkToTitle.put("AheadOfPrint", tempIdConfigs.get("title"));
							
							
							
							ActionBarPapButtonOnclickListener actionBarPapButtonOnclickListener = new ActionBarPapButtonOnclickListener(leftListLinearLayout, podcastsListView, expandableListView, podcastRelativeLayout, journalSections,this, getActivity(),imageView,podcastMediaTitleTextView, webviewLoadingLinearLayout,index_active);
							button.setOnClickListener(actionBarPapButtonOnclickListener);
						} else if (tempIdConfigs.get("subtype").equals("RSS") && tempIdConfigs.get("format").equals("audio")){
							linkToButtons.put(tempIdConfigs.get("subtype") + index_active, button);
							linkToImageView.put(tempIdConfigs.get("subtype") + index_active, imageView);
							
							linkToTitle.put("RSS" + index_active, tempIdConfigs.get("title"));
							
							
							ActionBarPodcastButtonOnClickListener actionBarPodcastButtonOnClickListener = new ActionBarPodcastButtonOnClickListener(leftListLinearLayout, getActivity(),expandableListView, podcastRelativeLayout, podcastsListView, issuesListFragment,podcastFeeds,imageView, podcastMediaTitleTextView, webviewLoadingLinearLayout,index_active);
							button.setOnClickListener(actionBarPodcastButtonOnClickListener);
						} else if(tempIdConfigs.get("subtype").equals("History")) {
							linkToButtons.put(tempIdConfigs.get("subtype"), button);
							linkToImageView.put(tempIdConfigs.get("subtype"), imageView);
							
							linkToTitle.put("History", tempIdConfigs.get("title"));
							
							
							
							ActionBarHistoryButtonOnClickListener actionBarHistoryButtonOnClickListener = new ActionBarHistoryButtonOnClickListener(leftListLinearLayout, podcastsListView, expandableListView, podcastRelativeLayout, journalSections, this, getActivity(), imageView,podcastMediaTitleTextView, webviewLoadingLinearLayout,index_active);
							button.setOnClickListener(actionBarHistoryButtonOnClickListener);
						} else if(tempIdConfigs.get("subtype").equals("Favorites")){
							linkToButtons.put(tempIdConfigs.get("subtype"), button);
							linkToImageView.put(tempIdConfigs.get("subtype"), imageView);
							linkToTitle.put("Favorites", tempIdConfigs.get("title"));
							
							
							
							ActionBarFavoritesButtonOnClickListener actionBarFavoritesButtonOnClickListener = new ActionBarFavoritesButtonOnClickListener(leftListLinearLayout, podcastsListView, expandableListView, podcastRelativeLayout, journalSections, this, getActivity(), imageView, podcastMediaTitleTextView, webviewLoadingLinearLayout,index_active);
							button.setOnClickListener(actionBarFavoritesButtonOnClickListener);
						} else if(tempIdConfigs.get("subtype").equals("Links")){
							linkToButtons.put(tempIdConfigs.get("subtype") + index_active, button);
							linkToImageView.put(tempIdConfigs.get("subtype") + index_active, imageView);
							
							linkToTitle.put("Links" + index_active, tempIdConfigs.get("title"));

							
							ActionBarLinksButtonOnClickListener actionBarLinksButtonOnClickListener = new ActionBarLinksButtonOnClickListener(leftListLinearLayout, podcastsListView, expandableListView, podcastRelativeLayout, journalSections, this, getActivity(), imageView,podcastMediaTitleTextView, webviewLoadingLinearLayout, id + ".json",index_active);
							button.setOnClickListener(actionBarLinksButtonOnClickListener);
						}
						
						
						
					} else {
						

						// Every non-feature entry shares the "Reference" key, so with several such
						// entries the maps point at the last one.
						linkToButtons.put("Reference", button);
						linkToImageView.put("Reference", imageView);
						
						
						ActionBarReferenceButtonOnClickListener actionBarReferenceButtonOnClickListener = new ActionBarReferenceButtonOnClickListener(leftListLinearLayout,getActivity(),expandableListView, podcastRelativeLayout, podcastsListView, issuesListFragment,imageView,journalSections, podcastMediaTitleTextView, webviewLoadingLinearLayout);
						button.setOnClickListener(actionBarReferenceButtonOnClickListener);
					}
					// Colors, title and tag are applied to every button; the tag is the button's
					// position in tabBarButtons, matching the map keys and listener indexes above.
					button.setBackgroundColor(Color.parseColor(androidBkColor));
					button.setTextColor(Color.parseColor(android_text_color));
					button.setText(androidTitle);
					button.setTag(index_active);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
	}

	public void changeToIssuesListLayout(){
		
		// Shows the issue covers and hides the left list panel.
		RelativeLayout issuesparentRelativeLayout = (RelativeLayout)getActivity().findViewById(R.id.issuesParentLinearLayout);
    	RelativeLayout leftListRelativeLayout = (RelativeLayout)getActivity().findViewById(R.id.leftListRelativeLayout);
    	
    	leftListRelativeLayout.setVisibility(View.GONE);
    	issuesparentRelativeLayout.setVisibility(View.VISIBLE);
	}

	public void changeToLeftListLayout(){
		// The reverse: hides the covers and shows the left list panel.
		RelativeLayout issuesparentRelativeLayout = (RelativeLayout)getActivity().findViewById(R.id.issuesParentLinearLayout);
    	RelativeLayout leftListRelativeLayout = (RelativeLayout)getActivity().findViewById(R.id.leftListRelativeLayout);
    	issuesparentRelativeLayout.setVisibility(View.GONE);
    	leftListRelativeLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		
	}

    /**
     * Builds the sections of the current issue from its stored table-of-contents XML, adding the
     * issue's database articles that the XML does not reference as a final "Articles " section.
     */
    public void populateJournalSectionsFromDatabase() {
        // Marks the list as not favourites, empties it and points navigation at the unfiltered
        // list.
        this.isFavoriteSelected = false;
        journalSections.clear();

        String corpus = ((JournalSectionsApplicationClass) getActivity().getApplicationContext())
                .getCorpus();

        SolrenexConstants.isFiltered = false;
        
        try {
            String standard = settings.getString("standard", "");
            JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(
                    standard + ".json", getActivity());
            String android_selected_text_color = mainConfigJSONObject
                    .getString("android_selected_text_color");
            String android_line_color = mainConfigJSONObject.getString("android_line_color");
            String android_selected_bk_color = mainConfigJSONObject
                    .getString("android_selected_bk_color");
            
            TextView issuesTitle = (TextView) getActivity().findViewById(R.id.issuesTitle);
        

            // With no panel tag or no Issues tab, the Reference tab is highlighted and the title
            // gets linkToTitle.get(""), a key setUI never writes, so it becomes empty. Otherwise
            // the Issues tab is highlighted and the title becomes "<date>, Vol.<volume>,
            // Issue.<issue>".
            if (leftListLinearLayout.getTag() == null || linkToButtons.get("Issues") == null) {
                linkToButtons.get("Reference").setBackgroundColor(
                        Color.parseColor(android_selected_bk_color));
                linkToButtons.get("Reference").setTextColor(
                        Color.parseColor(android_selected_text_color));
                linkToImageView.get("Reference").setVisibility(View.VISIBLE);
                linkToImageView.get("Reference").setBackgroundColor(
                        Color.parseColor(android_line_color));
                issuesTitle.setText(linkToTitle.get(""));
            } else {
                linkToButtons.get("Issues").setBackgroundColor(
                        Color.parseColor(android_selected_bk_color));
                linkToButtons.get("Issues").setTextColor(
                        Color.parseColor(android_selected_text_color));
                linkToImageView.get("Issues").setVisibility(View.VISIBLE);
                linkToImageView.get("Issues").setBackgroundColor(
                        Color.parseColor(android_line_color));
                // The Issues pattern stored by setUI, or "MMM dd, yyyy" when the Issues config has
                // none.
                String datePatterm = linkToTitle.get("Issues");
                if (datePatterm == null) {
                    datePatterm = "MMM dd, yyyy";
                }
                DateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
                DateFormat outputFormatter = new SimpleDateFormat(datePatterm);
                // A date that does not match the input pattern leaves the previous title text in
                // place.
                try {
                    Date date = inputFormatter.parse(issuesDate);
                    issuesTitle.setText(outputFormatter.format(date).toString() + ", Vol."
                            + issuesVolume + ", Issue." + this.issueNumber);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The clear and refresh buttons belong to the history and ahead-of-print lists and are
        // hidden here.
        Button clearButton = (Button) getActivity().findViewById(R.id.clearButton);

        clearButton.setVisibility(View.GONE);

        Button refreshButton = (Button) getActivity().findViewById(R.id.refreshButton);

        refreshButton.setVisibility(View.GONE);

        // open() returns the DAO itself, so the call can be chained.
        JournalDAO journalDAO = new JournalDAO(getActivity()).open();

        // Table of contents XML of the selected issue, keyed by corpus, volume and issue number.
        String issueXMLString = journalDAO.getToCXMLString(corpus, getVolume(), getIssueNumber());
        journalDAO.close();
        ArticleDAO articleDAO = new ArticleDAO(getActivity()).open();
        // The issue's articles as stored in the database; those the XML below does not place are
        // gathered into a final "Articles " section.
        org.solrenex.fta.android.data.ArticleDetails[] dbARticlesData = articleDAO.getMissingArticles(corpus,issueNumber,volume);
        int databaseelementcount = dbARticlesData.length;
        // Records every article looked up while placing citations, null results included, for the
        // leftover comparison. It has 1000 slots; a further lookup throws
        // ArrayIndexOutOfBoundsException, which the surrounding per-section catch swallows, ending
        // that section's placement.
        org.solrenex.fta.android.data.ArticleDetails[] sectionarticles = new org.solrenex.fta.android.data.ArticleDetails[1000];
        int sectionelementcount = 0;
        InputSource inputSource = new InputSource(new StringReader(issueXMLString));
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document document = null;
            document = dBuilder.parse(inputSource);

            // tagname map:group
            NodeList nodeList = document.getElementsByTagName("map:group");
            // the groups shown as sub-sections of their section are not listed again as sections
            java.util.Set<Node> subSectionGroups = new java.util.HashSet<Node>();

            // The loop runs once more than there are groups: on the pass where i equals the count,
            // item returns null and the else branch builds the leftover section.
            for (int i = 0; i <= nodeList.getLength(); i++) {
                Node node = nodeList.item(i);
                JournalSection journalSection = new JournalSection();
                ArrayList<ArticleDetails> articlesForThisSection = new ArrayList<ArticleDetails>();

                if (i < nodeList.getLength()) {
                    // Groups already taken as sub-sections of an earlier section are skipped so
                    // they are not listed twice.
                    if (node.getNodeType() == Node.ELEMENT_NODE && !subSectionGroups.contains(node)) {
                        Element element = (Element) node;
                        // First display-name element anywhere beneath the group; when there is
                        // none, innerXml receives null and returns "", so the section is skipped.
                        Element sectionNameElement = (Element) element
                                .getElementsByTagName("map:display-name").item(0);
                        // innerXml serializes the children, so markup and entity references in the
                        // name are kept as text.
                        String sectionName = this.innerXml(sectionNameElement);
                        // Three marker strings built from byte arrays; the steps below rewrite
                        // each of them in section names and keys.
                        String tick = new String(new byte[] {'&', '#', '1', '2', '8', ';', '&', '#', '1', '5', '3', ';'});
                        String mdash = new String(new byte[] {'&', '#', '1', '2', '8', ';', '&', '#', '1', '4', '7', ';'});
                        String rsquo = new String(new byte[] {'&', '#', '1', '4', '7', ';'});
                            // The first tick marker found after position 0 loses the character
                            // just before it, then every tick marker becomes an apostrophe. For
                            // "Xy" followed by the marker and "s", the marker starts at 2, the 'y'
                            // at 1 is removed, and the name becomes "X's".
                            int splCharPos = sectionName.indexOf(tick);
                            if (splCharPos > 0) {
                                sectionName = new StringBuffer(sectionName).deleteCharAt(
                                        splCharPos - 1).toString();
                            }
                            sectionName = sectionName.replaceAll(tick, "'");
                            // The first rsquo marker after position 0 removes the character seven
                            // places before it; the mdash markers then become " - ".
                            int splCharPos1 = sectionName.indexOf(rsquo);
                            if (splCharPos1 > 0) {
                                sectionName = new StringBuffer(sectionName).deleteCharAt(
                                    splCharPos1 - 7).toString();
                            }
                            sectionName = sectionName.replaceAll(mdash, " - ");
                            // The grouping key gets the same rewriting; sectionAttr below is the
                            // group's lower-cased xml:id, compared later with each nested group's
                            // id.
                            Element sectionAbbElement = (Element) element.getElementsByTagName(
                                    "map:grouping-key").item(0);
                            String sectionAbb = this.innerXml(sectionAbbElement);
                            int splCharPos2 = sectionAbb.indexOf(tick);
                            if (splCharPos2 > 0) {
                                sectionAbb = new StringBuffer(sectionAbb).deleteCharAt(
                                        splCharPos2 - 1).toString();
                            }
                            sectionAbb = sectionAbb.replaceAll(tick, "'");
                            int splCharPos3 = sectionAbb.indexOf(rsquo);
                            if (splCharPos3 > 0) {
                                sectionAbb = new StringBuffer(sectionAbb).deleteCharAt(
                                    splCharPos3 - 7).toString();
                            }
                            sectionAbb = sectionAbb.replaceAll(mdash, " - ");
                            String sectionAttr = element.getAttribute("xml:id");
                            sectionAttr = sectionAttr.toLowerCase();
                            String sectNameMerged = sectionName;
                            // Html.fromHtml only serves to test whether the name has visible text
                            // once newlines are removed; the stored section name keeps its markup.
                            String tempSectName = Html.fromHtml(
                                    sectNameMerged.replace("\n", "").replace("\r", "")).toString();

                            if (tempSectName != null && !tempSectName.equals("")) {
                                // All map:group elements beneath this one, at any depth.
                                NodeList subSectionNodeList = element
                                        .getElementsByTagName("map:group");
                                int subSectNodeCount = 0;
                                // Sums the citation refs inside the first map:citations of each
                                // nested group.
                                for (int j = 0; j < subSectionNodeList.getLength(); j++) {
                                    Node nodetemp = subSectionNodeList.item(j);
                                    Element elementtemp = (Element) nodetemp;
                                    Element citationsElement = (Element) elementtemp
                                            .getElementsByTagName("map:citations").item(0);
                                    NodeList tmpnodeList = citationsElement
                                            .getElementsByTagName("map:citation-ref");
                                    subSectNodeCount = subSectNodeCount + tmpnodeList.getLength();
                                }

                                // Counts every citation ref anywhere under this group.
                                int citationRefNodeCountMain = element.getElementsByTagName(
                                        "map:citation-ref").getLength();
                                // The article Sections may contain a map:citation-ref nodes
                                // between group nodes.
                                int citationRefNodeCount = subSectNodeCount;
                                int subSectionCount = subSectionNodeList.getLength();
                                // Case 1: refs exist both directly and in nested groups and the
                                // totals differ. The first (total − nested) refs of the group's
                                // first map:citations form one untitled subsection; for 10 refs
                                // with 7 inside nested groups, the first 3 are used. The nested
                                // groups are not added to subSectionGroups here, so later passes
                                // list them as sections of their own.
                                if ((citationRefNodeCountMain > 0) && (citationRefNodeCount > 0)
                                        && (citationRefNodeCount != citationRefNodeCountMain)) {
                                    try {
                                    Element citationsElement = (Element) element
                                            .getElementsByTagName("map:citations").item(0);
                                    NodeList citationRefNodes = citationsElement
                                            .getElementsByTagName("map:citation-ref");
                                    SubSectionDetails subSectionDetails = new SubSectionDetails();
                                    // A null title means the subsection has no header row, in the
                                    // list and in the navigation count.
                                    subSectionDetails.setTitle(null);
                                    journalSection.setSectionName(sectionName);

                                    for (int j = 0; j < citationRefNodeCountMain
                                            - citationRefNodeCount; j++) {
                                        Node citationRefNode = citationRefNodes.item(j);
                                        if (citationRefNode.getNodeType() == Node.ELEMENT_NODE) {
                                            citationRefNode = (Element) citationRefNode;
                                            String ID = ((Element) citationRefNode).getAttribute(
                                                    "sass-href").toString();
                                            Log.d("IssuesListFragment", "Citation Ref URL for Section:"+sectionName+"="+ID);
                                            org.solrenex.fta.android.data.ArticleDetails articleData=articleDAO.getArticleDetailsForId(corpus, ID);
                                            sectionarticles[sectionelementcount]=articleData;
                                            sectionelementcount++;

                                            // A null lookup (article not stored) is still recorded
                                            // above but adds nothing to the section.
                                            if (articleData != null) {
                                                articlesForThisSection.add(articleData);
                                                subSectionDetails.addArticleDetails(articleData);
                                             }
                                            }
                                        }
                                    journalSection.addSubSection(subSectionDetails);
                                    journalSection.setArticles(articlesForThisSection);
                                    }
                                    catch (Exception e) {
                                        
                                    }

                                } 
                                else if (subSectionCount > 0) {
                                    // Case 2: nested groups exist and the ref totals match or one
                                    // of them is zero.
                                    try {
                                    Element citationsElement = (Element) element
                                        .getElementsByTagName("map:citations").item(0);
                                    NodeList citationRefNodes = citationsElement
                                        .getElementsByTagName("map:citation-ref");
                                    
                                    journalSection.setSectionName(sectionName);
                                    
                                    if (citationRefNodes.getLength() > 0) {
                                        // Above API 11, refs whose parent is the group element
                                        // itself form a leading untitled subsection, added only
                                        // when it found articles; these lookups are not recorded
                                        // in sectionarticles.
                                        if (!SolrenexConstants.API_LEVEL_11_OR_BELOW) {
                                            SubSectionDetails subSectionDetails = new SubSectionDetails();
                                            for (int k = 0; k < citationRefNodes.getLength(); k++) {
                                                Node citationRefNode = citationRefNodes.item(k);
                                                if (citationRefNode.getNodeType() == Node.ELEMENT_NODE) {
                                                    String ID = ((Element) citationRefNode)
                                                            .getAttribute("sass-href").toString();
                                                    Log.d("IssuesListFragment", "Citation Ref URL for Section:"+sectionName+"="+ID);
                                                    if (element == ((Element) citationRefNode)
                                                            .getParentNode()) {
                                                        ArticleDetails articleDetails = articleDAO
                                                                .getArticleDetailsForId(corpus, ID);

                                                        if (articleDetails != null) {
                                                            articlesForThisSection
                                                                    .add(articleDetails);
                                                            subSectionDetails
                                                                    .addArticleDetails(articleDetails);
                                                        }
                                                    }
                                                }
                                            }

                                            if (subSectionDetails.getArticles().size() > 0) {
                                                journalSection.addSubSection(subSectionDetails);
                                                journalSection
                                                        .setArticles(articlesForThisSection);
                                            }
                                        }
                                    }

                                    // Each nested group becomes one subsection and is marked so
                                    // its own pass is skipped.
                                    for (int j = 0; j < subSectionCount; j++) {
                                        SubSectionDetails subSectionDetails = new SubSectionDetails();

                                        Element element1 = (Element) subSectionNodeList.item(j);
                                        subSectionGroups.add(element1);
                                        Element subSectionNameElement = (Element) element1
                                                .getElementsByTagName("map:display-name").item(0);
                                        String subsectionname = this
                                                .innerXml(subSectionNameElement);
                                        String sectionAttr1 = element1.getAttribute("xml:id");
                                        sectionAttr1 = sectionAttr1.toLowerCase();
                                        // The subsection is titled, and the section flagged as
                                        // having sub-sections, only when the nested group's xml:id
                                        // differs from the section's; a nested group with the same
                                        // id adds its articles without a header row.
                                        if (!sectionAttr.equals(sectionAttr1)) {
                                            subSectionDetails.setTitle(subsectionname);
                                            journalSection.setSubSectionPresent(true);
                                        }
                                        Log.d("IssuesListFragment", sectionName);
                                        Element citationsElement1 = (Element) element1
                                                .getElementsByTagName("map:citations").item(0);
                                        citationRefNodes = citationsElement1
                                                .getElementsByTagName("map:citation-ref");

                                        for (int l = 0; l < citationRefNodes.getLength(); l++) {
                                            Node citationRefNode = citationRefNodes.item(l);
                                            if (citationRefNode.getNodeType() == Node.ELEMENT_NODE) {
                                                String ID = ((Element) citationRefNode)
                                                        .getAttribute("sass-href").toString();
                                                Log.d("IssuesListFragment", "Citation Ref URL for Section:"+sectionName+"="+ID);
                                                // Only refs whose grandparent is this nested group
                                                // are taken, that is refs in its own map:citations,
                                                // not those of deeper groups.
                                                if (element1 == ((Element) citationRefNode)
                                                        .getParentNode().getParentNode()) {
                                                    org.solrenex.fta.android.data.ArticleDetails articleData=articleDAO.getArticleDetailsForId(corpus, ID);
                                                    sectionarticles[sectionelementcount]=articleData;
                                                    sectionelementcount++;
                                                    if (articleData != null) {
                                                        articlesForThisSection.add(articleData);
                                                        subSectionDetails
                                                                .addArticleDetails(articleData);
                                                    }
                                                }
                                            }
                                        }
                                        // Empty subsections are left out; setArticles is called
                                        // again with the same growing list.
                                        if (subSectionDetails.getArticles().size() > 0) {
                                            journalSection.addSubSection(subSectionDetails);
                                            journalSection.setArticles(articlesForThisSection);
                                        }
                                    }
                                    }
                                    catch (Exception e) {
                                        
                                    }
                                } else if (!SolrenexConstants.API_LEVEL_11_OR_BELOW) {
                                    // Case 3: no nested groups, above API 11: all refs of the
                                    // first map:citations form one untitled subsection. On API 11
                                    // or lower the name is never set here and the section is
                                    // dropped at the end of the pass.
                                    try {
                                    Element citationsElement = (Element) element
                                            .getElementsByTagName("map:citations").item(0);
                                    NodeList citationRefNodes = citationsElement
                                            .getElementsByTagName("map:citation-ref");
                                    SubSectionDetails subSectionDetails = new SubSectionDetails();
                                    journalSection.setSectionName(sectionName);
                                    subSectionDetails.setTitle(null);

                                    for (int k = 0; k < citationRefNodes.getLength(); k++) {
                                        Node citationRefNode = citationRefNodes.item(k);
                                        if (citationRefNode.getNodeType() == Node.ELEMENT_NODE) {
                                            citationRefNode = (Element) citationRefNode;
                                            String ID = ((Element) citationRefNode).getAttribute(
                                                    "sass-href").toString();
                                            Log.d("IssuesListFragment", "Citation Ref URL for Section:"+sectionName+"="+ID);
                                            org.solrenex.fta.android.data.ArticleDetails articleData=articleDAO.getArticleDetailsForId(corpus, ID);
                                            sectionarticles[sectionelementcount]=articleData;
                                            sectionelementcount++;
                                            if (articleData != null) {
                                                articlesForThisSection.add(articleData);
                                                subSectionDetails.addArticleDetails(articleData);
                                            }
                                        }
                                    }
                                    journalSection.addSubSection(subSectionDetails);
                                    journalSection.setArticles(articlesForThisSection);
                                    }
                                    catch (Exception e) {
                                        
                                    }
                                }
                            }
                    }
                } else {
                    // Final pass: database articles whose ids match no recorded lookup are
                    // collected, keeping database order. Each database article is compared with
                    // every recorded lookup; null entries throw inside the inner try and are
                    // skipped.
                    ArticleDetails[] notpresentElements = new ArticleDetails[databaseelementcount];
                    int notPresentCount = 0;
                    for(int j=0;j<databaseelementcount;j++){
                        boolean present = false;
                        org.solrenex.fta.android.data.ArticleDetails dbelement = dbARticlesData[j];
                        String dbid = dbelement.getArticleId(); 
                        for(int k=0;k<sectionelementcount;k++){
                            try{
                                org.solrenex.fta.android.data.ArticleDetails  section = sectionarticles[k];
                                String secid = section.getArticleId();
                                if(secid.equals(dbid)){
                                    present = true;
                                    break;
                                }
                            }
                            catch(Exception e){
                                
                            }
                        }
                        if(!present){
                            notpresentElements[notPresentCount] = dbelement;
                            notPresentCount ++;
                        }
                    }
                    //Remaining elements are present in the database and not in section xml
                    if(i== nodeList.getLength() && notPresentCount!=0){
                        // The leftover section is named "Articles " with a trailing space and
                        // holds one untitled subsection.
                        journalSection.setSectionName("Articles ");
                        SubSectionDetails subSectionDetails = new SubSectionDetails();
                        subSectionDetails.setTitle(null);
                        for (int j = 0; j < notPresentCount; j++) {
                            ArticleDetails  articleData = notpresentElements[j];
                            if (articleData != null) {
                                articlesForThisSection.add(articleData);
                                subSectionDetails.addArticleDetails(articleData);
                            }
                        }
                        journalSection.addSubSection(subSectionDetails);
                        journalSection.setArticles(articlesForThisSection);    
                    }
                }
                // Only named sections are kept, each stamped with the selected issue and volume.
                if (journalSection.getSectionName() != null) {
                    journalSection.setIssue(getIssueNumber());
                    journalSection.setVolume(getVolume());
                    journalSections.add(journalSection);
                }
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();

        } catch (SAXException e) {
                    // Unparseable XML: every database article of the issue goes into a single
                    // "Articles " section, so the list still works without a usable table of
                    // contents.
                    JournalSection journalSection = new JournalSection();
                    ArrayList<ArticleDetails> articlesForThisSection = new ArrayList<ArticleDetails>();
                    journalSection.setSectionName("Articles ");
                    SubSectionDetails subSectionDetails = new SubSectionDetails();
                    subSectionDetails.setTitle(null);

                    for (int i = 0; i < databaseelementcount; i++) {
                        ArticleDetails  articleData = dbARticlesData[i];
                        if (articleData != null) {
                            articlesForThisSection.add(articleData);
                            subSectionDetails.addArticleDetails(articleData);
                        }
                    }
                    journalSection.addSubSection(subSectionDetails);
                    journalSection.setArticles(articlesForThisSection);  
            if (journalSection.getSectionName() != null) {
                journalSection.setIssue(getIssueNumber());
                journalSection.setVolume(getVolume());
                journalSections.add(journalSection);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
      articleDAO.close();       
    }

	/**
	 * to get the favorites from the Database
	 */
	public void populateFavouritesFromDatabase() {

		// Favourites list: grouped into date sections; this flag also enables the delete context
		// menu.
		isFavoriteSelected = true;

		// get the selected corpus
		String corpus = ((JournalSectionsApplicationClass) getActivity()
				.getApplicationContext()).getCorpus();

		JSONObject mainConfigJSONObject = new JSONObject();

		// get the selection color configurations from the config file
		try {
			String standard = settings.getString("standard", "");
			// Assigned before the color reads, so a missing color key still leaves the config
			// available for the tab search below.
			mainConfigJSONObject = ConfigUtil.instance().getConfig(
					standard + ".json", getActivity());

			String androidLineColor = mainConfigJSONObject
					.getString("android_line_color");
			String androidSelectedColor = mainConfigJSONObject
					.getString("android_selected_bk_color");
			String androidSelectedTextColor = mainConfigJSONObject
					.getString("android_selected_text_color");

			TextView issuesTitle = (TextView) getActivity().findViewById(
					R.id.issuesTitle);
			// Favorites is highlighted when the panel has a tag and a Favorites tab exists;
			// otherwise the Reference tab is highlighted and the title set to linkToTitle.get(""),
			// a key setUI never fills.
			if (leftListLinearLayout.getTag() != null
					&& linkToButtons.get("Favorites") != null) {
				// for show the main buttons selection
				// favorites tab button
				linkToButtons.get("Favorites").setBackgroundColor(
						Color.parseColor(androidSelectedColor));
				linkToButtons.get("Favorites").setTextColor(
						Color.parseColor(androidSelectedTextColor));
				linkToImageView.get("Favorites").setVisibility(
						View.VISIBLE);
				linkToImageView.get("Favorites")
						.setBackgroundColor(Color.parseColor(androidLineColor));
				issuesTitle.setText(linkToTitle.get("Favorites"));

			} else {
				// reference tab button
				linkToButtons.get("Reference").setBackgroundColor(
						Color.parseColor(androidSelectedColor));
				linkToButtons.get("Reference").setTextColor(
						Color.parseColor(androidSelectedTextColor));
				linkToImageView.get("Reference").setVisibility(
						View.VISIBLE);
				linkToImageView.get("Reference")
						.setBackgroundColor(Color.parseColor(androidLineColor));

				issuesTitle.setText(linkToTitle.get(""));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Clear button
		Button clearButton = (Button) getActivity()
				.findViewById(R.id.clearButton);
		clearButton.setVisibility(View.GONE);

		Button refreshButton = (Button) getActivity().findViewById(
				R.id.refreshButton);
		refreshButton.setVisibility(View.GONE);

		// reset all the filtered data
		SolrenexConstants.isFiltered = false;

		// initialize the Database
		FavouriteDAO favouriteDAO = new FavouriteDAO(getActivity());

		favouriteDAO.open();

		// Favourite entries for the corpus in the order the DAO returns them; the grouping below
		// only joins neighbours, so equal dates merge only when adjacent.
		List<ArticleDetails> favouriteArticlesInfo = favouriteDAO
				.getAllArticles(corpus);
		favouriteDAO.close();

		ArticleDAO articleDAO = new ArticleDAO(getActivity());
		articleDAO.open();

		if (favouriteArticlesInfo.size() > 0) {

			String favoritesConfigFileName = "";
			// find the Favorites config file among the tab bar buttons
			JSONArray tabBarbuttonConfigs = null;
			// Finds the config file of the tab whose feature subtype is Favorites;
			// favoritesConfigFileName stays "" when none matches.
			try {

				if (mainConfigJSONObject.isNull("tabBarButtons"))
					tabBarbuttonConfigs = null;
				else
					tabBarbuttonConfigs = mainConfigJSONObject
							.getJSONArray("tabBarButtons");

				if (tabBarbuttonConfigs != null) {
					for (int i = 0; i < tabBarbuttonConfigs.length(); i++) {
						if (tabBarbuttonConfigs.getJSONObject(i).get("type")
								.equals("feature")) {
							JSONObject featureJSON;
							String featureconfigName = tabBarbuttonConfigs
									.getJSONObject(i).get("id") + ".json";
							featureJSON = ConfigUtil.instance().getConfig(
									featureconfigName, getActivity());

							if (featureJSON != null
									&& !featureJSON.isNull("subtype")
									&& featureJSON
											.getString("subtype")
											.equals("Favorites")) {
								favoritesConfigFileName = tabBarbuttonConfigs
										.getJSONObject(i).getString("id")
										+ ".json";
								break;
							}
						}
					}
				}

			} catch (JSONException e) {
				// Print stack trace for any exception.
				e.printStackTrace();
			}

			/**
			 * for parse the date of the Favorites
			 */
			DateFormat dateFormateRcvd = new SimpleDateFormat("dd,MMM,yyyy");
			// The configured pattern, or "MMM dd, yyyy" when the Favorites config has no
			// dateFormat; a JSON error leaves it null.
			DateFormat configuredDateFormat = null;
			String dateFormat = null;
			// get the latest search date formate from the Favorites config file
			try {
				JSONObject favoritesConfig = ConfigUtil.instance().getConfig(
						favoritesConfigFileName, getActivity());

				if (favoritesConfig.isNull("dateFormat"))
					dateFormat = null;
				else
					dateFormat = favoritesConfig.getString("dateFormat");

				if (dateFormat != null)
					configuredDateFormat = new SimpleDateFormat(dateFormat);
				else
					configuredDateFormat = new SimpleDateFormat("MMM dd, yyyy");
			} catch (JSONException e) {
				// Print stack trace for any exception.
				e.printStackTrace();
			}

			String previousSectionName = "";
			try {

				// The first favourite's formatted date opens the first section.
				String publishDate = favouriteArticlesInfo.get(0)
						.getPublishDate();
				Date recd = dateFormateRcvd.parse(publishDate);
				previousSectionName = configuredDateFormat.format(recd);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			ArrayList<ArticleDetails> articlesForThisSection = new ArrayList<ArticleDetails>();
			JournalSection js = new JournalSection();
			SubSectionDetails sd = new SubSectionDetails();
			// Groups consecutive favourites with the same formatted date. With dates A, A, B the
			// first two join section A, A is closed when B appears, and the lines after the loop
			// add section B. Favourites whose article is no longer in the articles table are
			// skipped.
			for (ArticleDetails details : favouriteArticlesInfo) {

				if (articleDAO.checkEntryInDB(corpus, details.getArticleId())) {

					ArticleDetails articleDetails = articleDAO
							.getArticleForArticleId(corpus,
									details.getArticleId());

					Log.d("IssuesListFragment", "Printing Favourite Journal ID -"
							+ articleDetails.getJournalId());
					Log.d("IssuesListFragment", "Printing Favourite Article ID -"
							+ articleDetails.getArticleId());
					Log.d("IssuesListFragment", "Printing Favourite Text -"
							+ articleDetails.getShortTitle());
					Log.d("IssuesListFragment", "Printing Favourite URL -"
							+ articleDetails.getUrl());
					Log.d("IssuesListFragment", "Printing Favourite Added Date -"
							+ articleDetails.getPublishDate());

					// configure the date format of favorites
					try {

						String historyDate = configuredDateFormat.format(dateFormateRcvd
								.parse(details.getPublishDate()));

						// The article's publishDate is replaced by the display string, so the
						// comparison below is between formatted dates.
						articleDetails.setPublishDate(historyDate);

					} catch (ParseException e) {

						e.printStackTrace();
					}

					if (previousSectionName.equals(articleDetails
							.getPublishDate())) {

						articlesForThisSection.add(articleDetails);

						sd.addArticleDetails(articleDetails);

					} else {

						// Closing a section: it gets the collected articles and subsection, and
						// the issue and volume of the article that starts the next section.
						js.setSectionName(previousSectionName);
						js.setArticles(articlesForThisSection);
						js.addSubSection(sd);
						js.setIssue(articleDetails.getIssueNumber());
						js.setVolume(articleDetails.getVolume());

						journalSections.add(js);
						previousSectionName = articleDetails.getPublishDate();

						js = new JournalSection();
						articlesForThisSection = new ArrayList<ArticleDetails>();

						sd = new SubSectionDetails();
						articlesForThisSection.add(articleDetails);

						sd.addArticleDetails(articleDetails);
					}

				}

			}

			// The last open section is always added, even when no article passed the database
			// check, in which case it has no articles.
			js.setSectionName(previousSectionName);
			js.setArticles(articlesForThisSection);
			js.addSubSection(sd);
			journalSections.add(js);

		}

		articleDAO.close();
	}

	/** Returns the contents of an element as a string. */
	public String innerXml(Element element) {

		StringBuilder sb = new StringBuilder();
		try {

			// To get the inner xml nodes
			NodeList children = element.getChildNodes();

			// serializes each child node, indented and without an XML declaration
			TransformerFactory transfac = TransformerFactory.newInstance();
			// One Transformer serializes each child node on its own; omitting the XML declaration
			// keeps a declaration out of each piece, and indenting may add line breaks, which
			// populateJournalSectionsFromDatabase strips before its emptiness test.
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty("omit-xml-declaration", "yes");
			trans.setOutputProperty("indent", "yes");

			for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
				StringWriter sw = new StringWriter();
				StreamResult result = new StreamResult(sw);
				Node child = children.item(childIndex);
				DOMSource source = new DOMSource(child);

				trans.transform(source, result);

				String xmlString = sw.toString();

				sb.append(xmlString);
			}

		} catch (TransformerException e) {
		} catch (Exception e) {

		}

		// After any failure, including a null element, whatever was appended so far is returned,
		// "" for a null element.
		return sb.toString();
	}

	/**
	 * to get the History from the Database
	 * */
	public void populateHistoryFromDatabase() {

		// History list: the same date grouping as favourites, plus a clear button that deletes the
		// corpus's history.
		isFavoriteSelected = false;

		// get the selected corpus
		String corpus = ((JournalSectionsApplicationClass) getActivity()
				.getApplicationContext()).getCorpus();

		JSONObject mainConfigJSONObject = new JSONObject();

		// get the selection color configurations from the config file
		try {
			String standard = settings.getString("standard", "");
			mainConfigJSONObject = ConfigUtil.instance().getConfig(
					standard + ".json", getActivity());

			String androidLineColor = mainConfigJSONObject
					.getString("android_line_color");
			String androidSelectedColor = mainConfigJSONObject
					.getString("android_selected_bk_color");
			String androidSelectedTextColor = mainConfigJSONObject
					.getString("android_selected_text_color");

			TextView issuesTitle = (TextView) getActivity().findViewById(
					R.id.issuesTitle);
			// History is highlighted when the panel has a tag and a History tab exists; otherwise
			// the Reference tab is highlighted and the title cleared.
			if (leftListLinearLayout.getTag() != null
					&& linkToButtons.get("History") != null) {
				// for show the main buttons selection
				// history tab button
				linkToButtons.get("History").setBackgroundColor(
						Color.parseColor(androidSelectedColor));
				linkToButtons.get("History").setTextColor(
						Color.parseColor(androidSelectedTextColor));
				linkToImageView.get("History").setVisibility(
						View.VISIBLE);
				linkToImageView.get("History").setBackgroundColor(
						Color.parseColor(androidLineColor));
				issuesTitle.setText(linkToTitle.get("History"));

			} else {
				// reference tab button
				linkToButtons.get("Reference").setBackgroundColor(
						Color.parseColor(androidSelectedColor));
				linkToButtons.get("Reference").setTextColor(
						Color.parseColor(androidSelectedTextColor));
				linkToImageView.get("Reference").setVisibility(
						View.VISIBLE);
				linkToImageView.get("Reference")
						.setBackgroundColor(Color.parseColor(androidLineColor));

				issuesTitle.setText("");

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// reset all the filtered data
		SolrenexConstants.isFiltered = false;

		// initialize the Database
		HistoryDAO historyDAO = new HistoryDAO(getActivity());

		historyDAO.open();

		List<ArticleDetails> historyArticleInfo = historyDAO
				.getAllArticles(corpus);
		historyDAO.close();

		Button refreshButton = (Button) getActivity().findViewById(
				R.id.refreshButton);
		refreshButton.setVisibility(View.GONE);

		// Everything below runs only when history exists; otherwise no section is added and the
		// clear button keeps its previous visibility.
		if (historyArticleInfo.size() > 0) {

			// Clear button
			Button clearButton = (Button) getActivity()
					.findViewById(R.id.clearButton);
			clearButton.setVisibility(View.VISIBLE);

			// Set the click listener for the button.
			clearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Deletes every history entry of the corpus, empties journalSections, installs
					// an empty history adapter and disables the button.
					HistoryDAO historyDAO = new HistoryDAO(getActivity());
					historyDAO.open();
					historyDAO.deleteAll(corpus);
					historyDAO.close();

					if (journalSections != null && journalSections.size() > 0) {
						journalSections.clear();
					}

					// rebuild the list with the now empty history
					IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(
							journalSections, getActivity(),
							issuesListFragment, leftListLinearLayout,
							expandableListView, "history");

					expandableListView.setAdapter(expandableAdapter);

					expandableAdapter.notifyDataSetChanged();

					v.setEnabled(false);

					return;
				}

			});

			ArrayList<ArticleDetails> articlesForThisSection = new ArrayList<ArticleDetails>();
			JournalSection js = new JournalSection();
			SubSectionDetails sd = new SubSectionDetails();

			String historyConfigFileName = "";
			// find the History config file among the tab bar buttons
			JSONArray tabBarbuttonConfigs = null;
			try {

				if (mainConfigJSONObject.isNull("tabBarButtons"))
					tabBarbuttonConfigs = null;
				else
					tabBarbuttonConfigs = mainConfigJSONObject
							.getJSONArray("tabBarButtons");

				if (tabBarbuttonConfigs != null) {
					for (int i = 0; i < tabBarbuttonConfigs.length(); i++) {
						if (tabBarbuttonConfigs.getJSONObject(i).get("type")
								.equals("feature")) {
							JSONObject featureJSON;
							String featureconfigName = tabBarbuttonConfigs
									.getJSONObject(i).get("id") + ".json";

							featureJSON = ConfigUtil.instance().getConfig(
									featureconfigName, getActivity());

							if (featureJSON != null
									&& !featureJSON.isNull("subtype")
									&& featureJSON.getString("subtype").equals(
											"History")) {
								historyConfigFileName = tabBarbuttonConfigs
										.getJSONObject(i).getString("id")
										+ ".json";
								break;
							}

						}
					}
				}

			} catch (JSONException e) {
				// Print stack trace for any exception.
				e.printStackTrace();
			}

			/**
			 * for parse the date of the History
			 */
			DateFormat dateFormateRcvd1 = new SimpleDateFormat("dd,MMM,yyyy");
			// Defaults to the received "dd,MMM,yyyy" pattern if reading the History config fails,
			// and to "MMM dd, yyyy" when the config has no dateFormat.
			DateFormat configuredDateFormat = dateFormateRcvd1;
			String dateFormat = null;
			// get the latest search date formate from the history config file
			try {
				JSONObject histortConfigJSON = ConfigUtil.instance().getConfig(
						historyConfigFileName, getActivity());

				if (!histortConfigJSON.isNull("dateFormat")) {
					dateFormat = histortConfigJSON.getString("dateFormat");
					configuredDateFormat = new SimpleDateFormat(dateFormat);
				} else {
					configuredDateFormat = new SimpleDateFormat("MMM dd, yyyy");
				}

			} catch (JSONException e) {
				// Print stack trace for any exception.
				e.printStackTrace();
			}

			String previousSectionName = "";
			// Count tracks the loop position so historyArticleInfo.get(Count) is the current
			// entry; it advances for skipped entries too, keeping the two in step.
			int Count = 0;
			ArticleDAO articleDAO = new ArticleDAO(getActivity());
			articleDAO.open();
			try {

				previousSectionName = configuredDateFormat
						.format(dateFormateRcvd1.parse(historyArticleInfo
								.get(0).getPublishDate()));
			} catch (ParseException e2) {
				// Print stack trace for any exception.
				e2.printStackTrace();
			}

			// Consecutive entries with equal formatted dates share a section; entries whose
			// article is gone are skipped.
			for (ArticleDetails details : historyArticleInfo) {

				if (articleDAO.checkEntryInDB(corpus, details.getArticleId())) {

					ArticleDetails articleDetails = articleDAO
							.getArticleForArticleId(corpus,
									details.getArticleId());

					// configure the date format of histor
					try {

						String historyDate = configuredDateFormat
								.format(dateFormateRcvd1
										.parse(historyArticleInfo.get(Count)
												.getPublishDate()));

						articleDetails.setPublishDate(historyDate);

						Log.d("IssuesListFragment","Printing History Journal ID -"+
						articleDetails.getJournalId());
						Log.d("IssuesListFragment", "Printing History Article ID -"+
						articleDetails.getArticleId());
						Log.d("IssuesListFragment", "Printing History Text -"+
						articleDetails.getShortTitle());
						Log.d("IssuesListFragment", "Printing History URL -"+
						articleDetails.getUrl());
						Log.d("IssuesListFragment", "Printing History Added Date -"+
						articleDetails.getPublishDate());

						if (previousSectionName.equals(articleDetails
								.getPublishDate())) {

							sd.addArticleDetails(articleDetails);

							articlesForThisSection.add(articleDetails);

						} else {

							js.setSectionName(previousSectionName);
							js.setArticles(articlesForThisSection);
							js.addSubSection(sd);

							journalSections.add(js);
							previousSectionName = articleDetails
									.getPublishDate();

							js = new JournalSection();
							articlesForThisSection = new ArrayList<ArticleDetails>();

							sd = new SubSectionDetails();
							articlesForThisSection.add(articleDetails);

							sd.addArticleDetails(articleDetails);

						}

					} catch (ParseException e) {
						// Print stack trace for any exception.
						e.printStackTrace();
					}

				}

				Count++;
			}

			// The last open section is added; unlike favourites, history sections get no issue or
			// volume.
			js.setSectionName(previousSectionName);
			js.setArticles(articlesForThisSection);
			js.addSubSection(sd);

			journalSections.add(js);

			articleDAO.close();
		}

	}

  	public void populatePapFromDataBase(){
  		// Ahead-of-print list. The AheadOfPrint tab's config sets the "sort" mode: "date" groups
  		// articles by formatted publish date using the date-ordered query, any other value groups
  		// them by section name and splits subsections where the subsection name changes.
  		isFavoriteSelected = false;
  		String sortBy  = null;
  		String corpus = ((JournalSectionsApplicationClass)getActivity().getApplicationContext()).getCorpus();
  		 String id = "";
  		try {
  			String standard = settings.getString("standard", "");
  			
				JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard+".json", getActivity());
		
				String android_selected_text_color = mainConfigJSONObject.getString("android_selected_text_color");
				 String android_line_color = mainConfigJSONObject.getString("android_line_color");
				 String android_selected_bk_color = mainConfigJSONObject.getString("android_selected_bk_color");
				 TextView issuesTitle =(TextView)getActivity().findViewById(R.id.issuesTitle);
				 
				 // AheadOfPrint is highlighted when the panel has a tag and that tab exists;
				 // otherwise the Reference tab is highlighted and the title cleared.
				 if(leftListLinearLayout.getTag()!=null && linkToButtons.get("AheadOfPrint") !=null){
					 linkToButtons.get("AheadOfPrint").setTextColor(Color.parseColor(android_selected_text_color));
					 linkToButtons.get("AheadOfPrint").setBackgroundColor(Color.parseColor(android_selected_bk_color));
					 linkToImageView.get("AheadOfPrint").setVisibility(View.VISIBLE);
					 linkToImageView.get("AheadOfPrint").setBackgroundColor(Color.parseColor(android_line_color));
					 issuesTitle.setText(linkToTitle.get("AheadOfPrint"));
					 
				 }else{
				 linkToButtons.get("Reference").setBackgroundColor(Color.parseColor(android_selected_bk_color));
				 linkToButtons.get("Reference").setTextColor(Color.parseColor(android_selected_text_color));
				 linkToImageView.get("Reference").setVisibility(View.VISIBLE);
				 
				 linkToImageView.get("Reference").setBackgroundColor(Color.parseColor(android_line_color));
				 
				 issuesTitle.setText("");
				 
				 }
				 
				 // Finds the config file id of the AheadOfPrint tab; id stays "" when none
				 // matches.
				 JSONArray tabBarbuttonConfigs = mainConfigJSONObject.isNull("tabBarButtons") ? null :
						 (JSONArray)mainConfigJSONObject.getJSONArray("tabBarButtons");
			
					 if(tabBarbuttonConfigs!=null){
						 for(int i=0;i<tabBarbuttonConfigs.length();i++){
							if(tabBarbuttonConfigs.getJSONObject(i).get("type").equals("feature")){
								 String featureConfigName  = tabBarbuttonConfigs.getJSONObject(i).get("id")+".json";
								 JSONObject featureJSON =  ConfigUtil.instance().getConfig(featureConfigName, getActivity());
								 if(featureJSON!=null && !featureJSON.isNull("subtype") && featureJSON.getString("subtype").equals("AheadOfPrint")){
									 id = tabBarbuttonConfigs.getJSONObject(i).getString("id")+".json";
									 
									 break;
								 }
							}
			
						 }
					 }
				// sortBy stays null, which means section grouping, when this read fails.
				sortBy = ConfigUtil.instance().getConfig(id, getActivity()).getString("sort");
  			} catch (JSONException e1) {
				e1.printStackTrace();
			}
  		Button clearButton =(Button)getActivity().findViewById(R.id.clearButton);
		clearButton.setVisibility(View.GONE);
		SolrenexConstants.isFiltered=false;
  		ArticleDAO articleDAO = new ArticleDAO(getActivity());
		articleDAO.open();
		List<ArticleDetails> articlesFromdb = null;
		// Input pattern of the stored publish dates; df is the display pattern from the config,
		// "MMM dd, yyyy" by default.
		DateFormat dateFormateRcvd = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
		SimpleDateFormat df = null;
		try {
			JSONObject papConfig= ConfigUtil.instance().getConfig(id, getActivity());
			if(!papConfig.isNull("dateFormat")){
	    		String dateFormat = papConfig.getString("dateFormat");
	    		df = new SimpleDateFormat(dateFormat);
			}else{
	    		df = new SimpleDateFormat("MMM dd, yyyy");
			
			
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if("date".equals(sortBy)){
			
			articlesFromdb = articleDAO.getAllPAPArticles(corpus,true);
		}else{
			
			articlesFromdb = articleDAO.getAllPAPArticles(corpus);
		}
		
		articleDAO.close();
		JournalSection journalSection = new JournalSection();
		ArrayList<ArticleDetails> articlesForThisSection = new ArrayList<ArticleDetails>();
		SubSectionDetails subSectionDetails = new SubSectionDetails();
		String previousSectionName = null;
		String previousSubSectionName = null;
		
			// No articles: only a toast, and no section is added.
			if(articlesFromdb.size()>=1){
				if("date".equals(sortBy)){
				try {
					previousSectionName = df.format(dateFormateRcvd.parse(articlesFromdb.get(0).getPublishDate()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}else{
				previousSectionName = articlesFromdb.get(0).getSectionName();
			}
				// The first article's subsection name is the starting point for detecting
				// subsection changes.
				previousSubSectionName = articlesFromdb.get(0).getSubSectionName();
				for ( ArticleDetails articleDetails : articlesFromdb) {
					String sectionNameofCurrentArticle =null;
					if("date".equals(sortBy)){
						try {
							sectionNameofCurrentArticle =df.format(dateFormateRcvd.parse(articleDetails.getPublishDate()));	
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}else{
						sectionNameofCurrentArticle = articleDetails.getSectionName();
					}
					
					// Same section: the article joins it. A new non-null subsection name closes
					// the subsection collected so far, gives it the new name as title, adds it and
					// starts a fresh one with this article; articles with a null subsection name
					// stay in the current subsection.
					if(sectionNameofCurrentArticle.equals(previousSectionName)){
						articlesForThisSection.add(articleDetails);
						String subSectionNameofCurrentArticle =  articleDetails.getSubSectionName();
						if(subSectionNameofCurrentArticle!=null && !subSectionNameofCurrentArticle.equals(previousSubSectionName)){
							subSectionDetails.setTitle(subSectionNameofCurrentArticle);
							journalSection.addSubSection(subSectionDetails);
							subSectionDetails = new SubSectionDetails();
							subSectionDetails.addArticleDetails(articleDetails);
							previousSubSectionName = subSectionNameofCurrentArticle;
						}else{
							subSectionDetails.addArticleDetails(articleDetails);
						}
						
						
					}
					else {
						// Section change: the open subsection takes the last subsection name as
						// title and the section is closed with null issue and volume, then a new
						// section starts with this article.
						journalSection.setArticles(articlesForThisSection);
						subSectionDetails.setTitle(previousSubSectionName);
						journalSection.addSubSection(subSectionDetails);
						journalSection.setSectionName(previousSectionName);
						journalSection.setIssue(null);
						journalSection.setVolume(null);
						journalSections.add(journalSection);
						journalSection = new JournalSection();
						articlesForThisSection = new ArrayList<ArticleDetails>();	
						subSectionDetails = new SubSectionDetails();
						articlesForThisSection.add(articleDetails);
						subSectionDetails.addArticleDetails(articleDetails);
						if("date".equals(sortBy)){
							try {
								previousSectionName = df.format(dateFormateRcvd.parse(articleDetails.getPublishDate()));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
						}else{
							previousSectionName = articleDetails.getSectionName();
						}
						
					}
					
					}
				
				// The last section is always added after the loop.
				journalSection.setSectionName(previousSectionName);
				journalSection.setArticles(articlesForThisSection);
				journalSection.addSubSection(subSectionDetails);
				journalSections.add(journalSection);		
				
			}else{
				Toast.makeText(getActivity(), FrameworkMessages.onlineFirstFail, Toast.LENGTH_LONG).show();
				
			}

	}

  	public ArrayList<PodCastFeed> populatePodcastList(int index){
  		// Finds the audio RSS link in the tab config and loads the feed asynchronously into
  		// podcastFeeds; the method returns null in every case, the results arriving through
  		// LoadPodcastAsync.
  		isFavoriteSelected = false;
  		
  	    String RSSFEEDLINK=null;
  	// Get data from the standard config file
  	   
			String standard = settings.getString("standard", "");
			
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard+".json", getActivity());
	
		try {
			
			JSONArray tabJSONArray = mainConfigJSONObject.getJSONArray("tabBarButtons");
			JSONObject tabJSONObject;
			String returnedAction = "";
			// With a tab position, only the tab with that id is considered; with -1 every feature
			// tab is checked and the last audio RSS tab's link wins.
			if(index!=-1){
				returnedAction = returnIdOfIndex(index);	
			}
			
			for(int i=0; i<tabJSONArray.length(); i++){
				tabJSONObject = (JSONObject)tabJSONArray.get(i);
				String id = tabJSONObject.getString("id");
		    	String type = tabJSONObject.getString("type");
		    	
		    	// Get data from sub-module json file
		    	Map<String, String> configs;
		    	if(index!=-1){
		    		if(type.equals("feature") && returnedAction.equals(id) ){
			    		configs = ConfigUtil.instance().getIdConfigs(id, getActivity());
			    		String subtype = configs.get("subtype");
			    		String rssft = configs.get("format");
			    		
			    		if (subtype.equals("RSS") && rssft.equals("audio")){
			    			RSSFEEDLINK = configs.get("link");
			    			
			    			
			    		}
			    	}
		    		
		    	}else{
		    		if(type.equals("feature")){
			    		configs = ConfigUtil.instance().getIdConfigs(id, getActivity());
			    		String subtype = configs.get("subtype");
			    		String rssft = configs.get("format");
			    		
			    		if (subtype.equals("RSS") && rssft.equals("audio")){
			    			RSSFEEDLINK = configs.get("link");
			    			
			    			
			    		}
			    	}
		    	}
		    	
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
				
  		// Clear and refresh do not apply to podcasts.
  		Button clearButton =(Button)getActivity().findViewById(R.id.clearButton);
		clearButton.setVisibility(View.GONE);
		Button refreshButton =(Button)getActivity().findViewById(R.id.refreshButton);
		refreshButton.setVisibility(View.GONE);
		// Offline: only a short toast, and the list keeps its previous content.
		if(FTAUtil.isOnline(getActivity())){
			
		
  		// 30 seconds unless AppMain.json sets timeoutSeconds.
  		int timeoutSeconds = 30;
  		
  		try {
  			JSONObject appMain = ConfigUtil.instance().getConfig("AppMain.json", getActivity());
  			timeoutSeconds = appMain.getInt("timeoutSeconds");
		} catch (JSONException je) {
			Log.d(LoginUtil.class.getName(), "Exception in reading http connection timeout period."+je.getMessage());
		}
  		new LoadPodcastAsync (getActivity(),podcastFeeds,RSSFEEDLINK,podcastArrayAdapter,podcastsListView,issuesListFragment,webviewLoadingLinearLayout,timeoutSeconds,filterText,leftListLinearLayout).execute();
  		
		}else{
			Toast.makeText(getActivity(), FrameworkMessages.podcastNoInternetMessage, Toast.LENGTH_SHORT).show();
		}
		return null;
  		
  	}

  	public int getCurrentChildIndex() {
		return currentChildIndex;
	}

	public void setCurrentChildIndex(int currentChildIndex) {
		
		this.currentChildIndex = currentChildIndex;
	}

	public int getCurrentGroupIndex() {
		return currentGroupIndex;
	}

	public void setCurrentGroupIndex(int currentGroupIndex) {
		
		this.currentGroupIndex = currentGroupIndex;
	}

	/*  
  	 *  Finds the location of a child view in the expandable list view from its
  	 *  group position and child position.
  */
    public int getChildLocation(int groupPosition, int childPosition){
    Log.d("IssuesListFragment","I have got groupPosition,childPosition: "+groupPosition+","+childPosition);
    // Rows are counted as the expanded list lays them out: each group header takes one row and an
    // expanded group's children follow it. temp is the row of the current group's first child,
    // starting at 1 because row 0 is the first header. With group 0 expanded with 3 children and
    // group 1 with 2, rows are H0=0, children 1–3, H1=4, children 5–6, and group 1 child 1 gives 1
    // + 5 = 6.
    int childLocation=0;
		int temp = 1;
	for (int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
		if(expandableListView.isGroupExpanded(i)){
		for (int j = 0; j < expandableListView.getExpandableListAdapter().getChildrenCount(i); j++) {
		Log.d("IssuesListFragment","ChildrenCount from For Loop:"+expandableListView.getExpandableListAdapter().getChildrenCount((i)));
		        childLocation = j + temp ;
				// After the last child, temp moves past this group's children and the next group's
				// header.
				if(j == (expandableListView.getExpandableListAdapter().getChildrenCount(i) -1)){
						temp = temp + (expandableListView.getExpandableListAdapter().getChildrenCount(i)+1);
				}
                if(groupPosition==i&&childPosition==j){
                Log.d("IssuesListFragment","I have returing with i,j and temp as follows "+i+","+j+" and "+temp);
       			 return childLocation; 
                 
                }
		
		}
		}
		else
		{
		// A collapsed group adds only its header row; an expanded group with no children adds
		// nothing, since its inner loop never runs.
		temp = temp + 1;
		}
	}      
	// When the pair is not found, the last computed location is returned.
	return childLocation;
	 
    }

    public ArticleDetails getNextURL(){
    	
    	// Moves to the next article and the list's checked row, or returns null after the last
    	// article of the last group. groupSize counts articles and childSize counts header rows
    	// (the number of subsections when the first is titled, else 0), so valid indexes run from
    	// 0 to groupSize + childSize − 1.
    	int groupSize = 0;
    	int childSize = 0;
    	int lastGroupIndex = 0;
    	List<SubSectionDetails> subsections;
		ArticleDetails articleDetail = null;
		// While filtered, positions refer to SolrenexConstants.journalSections instead of this
		// fragment's list.
		if(SolrenexConstants.isFiltered){
			groupSize = SolrenexConstants.journalSections.get(currentGroupIndex).getArticles().size();
			subsections = SolrenexConstants.journalSections.get(currentGroupIndex).getSubSectionDetails();
			lastGroupIndex = SolrenexConstants.journalSections.size()-1;
			childSize=subsections.get(0).getTitle()!=null?subsections.size():0;
		}else{
			groupSize = journalSections.get(currentGroupIndex).getArticles().size();
			subsections = journalSections.get(currentGroupIndex).getSubSectionDetails();
			lastGroupIndex = journalSections.size()-1;
			childSize=subsections.get(0).getTitle()!=null?subsections.size():0;
			
		}
		
		int filterCurrentPosition = 0;
		// Example: two titled subsections of two articles give rows h, a, a, h, a, a, indexes 0 to
		// 5. From index 2 the next index 3 is a header, nextArticleDetails returns null, so the
		// index moves on to 4 and the checked row skips two rows.
		if (currentChildIndex < (groupSize+childSize-1)) {
			Log.d("IssuesListFragment","Inside If: ");
			currentChildIndex++;
			articleDetail = nextArticleDetails(currentChildIndex, subsections);
			if(subsections.size()>1 && articleDetail==null){
				filterCurrentPosition = expandableListView.getCheckedItemPosition() + 2;
				expandableListView.setItemChecked(filterCurrentPosition, true);
				currentChildIndex++;
				articleDetail = nextArticleDetails(currentChildIndex, subsections);
			}else{
				filterCurrentPosition = expandableListView.getCheckedItemPosition() + 1;
				expandableListView.setItemChecked(filterCurrentPosition, true);
				
			}
			
		} else if (currentChildIndex == (groupSize+childSize-1) && lastGroupIndex > currentGroupIndex) {
			Log.d("IssuesListFragment","Inside Else If: ");
			currentGroupIndex++;
			currentChildIndex = 0;
			if(SolrenexConstants.isFiltered){
			groupSize = SolrenexConstants.journalSections.get(currentGroupIndex).getArticles().size();
			subsections = SolrenexConstants.journalSections.get(currentGroupIndex).getSubSectionDetails();
			lastGroupIndex = SolrenexConstants.journalSections.size()-1;
			childSize=subsections.get(0).getTitle()!=null?subsections.size():0;
			}else{
				groupSize = journalSections.get(currentGroupIndex).getArticles().size();
				subsections = journalSections.get(currentGroupIndex).getSubSectionDetails();
				lastGroupIndex = journalSections.size()-1;
				childSize=subsections.get(0).getTitle()!=null?subsections.size():0;
				
			}
			expandableListView.expandGroup(currentGroupIndex);
			if(childSize>0 && subsections.get(0).getTitle()!=null){
				filterCurrentPosition = expandableListView.getCheckedItemPosition() + 3;
				expandableListView.setItemChecked(filterCurrentPosition, true);
				currentChildIndex++;
			}else{
				filterCurrentPosition = expandableListView.getCheckedItemPosition() + 2;
				expandableListView.setItemChecked(filterCurrentPosition, true);
				
			}
			articleDetail = nextArticleDetails(currentChildIndex, subsections);
		} else {
			Log.d("IssuesListFragment","Inside Null: ");
			// Last article of the last group: there is nothing further.
			articleDetail = null;
		}
		
	
    	return articleDetail;
    	
    }

    // Maps a flat child position, where each titled subsection takes one header row,
    // to its article; returns null when the position falls on a header row.
    protected ArticleDetails nextArticleDetails(int position, List<SubSectionDetails> subSections) {
    	
    	// Walks the subsections, subtracting each one's row count (articles, plus one when
    	// titled). With [titled, 2 articles] and [titled, 1 article]: position 0 is the first
    	// header (null), 1 is article 0, 3 reduces to 0 in the second subsection (its header,
    	// null), and 4 gives its article. Without titles the position is the article index; a
    	// position past the end gives null.
    	int localPosition = position;
        ArticleDetails returnVal = null;
        for (int i = 0; i < subSections.size(); i++) {
            if (localPosition < 0)
                break;

            int subtits = subSections.get(i).getTitle() != null ? 1 : 0;
            if (localPosition < (subSections.get(i).getArticles().size() + subtits))
                if (localPosition == 0 && subtits > 0) {
                    returnVal = null;
                    break;
                } else {
                    ArticleDetails article = subSections.get(i).getArticleDetailsAt((localPosition - subtits));
                    returnVal = article;
                    break;
                }
            else
                localPosition -= (subSections.get(i).getArticles().size() + subtits);
        }

        return returnVal;
    }

    public ArticleDetails getPreviousURL(){
    	
    	
		// Moves to the previous article and the checked row; at the first article of the first
		// group it returns null.
		int groupSize1 = 0;
		List<SubSectionDetails> subsections;
		int childSize=0;
		if(SolrenexConstants.isFiltered){
			groupSize1 = SolrenexConstants.journalSections.get(currentGroupIndex).getArticles().size();
			subsections = SolrenexConstants.journalSections.get(currentGroupIndex).getSubSectionDetails();
			int lastGroupIndex = SolrenexConstants.journalSections.size()-1;
			childSize=subsections.get(0).getTitle()!=null?subsections.size():0;
		}else{
			groupSize1 = journalSections.get(currentGroupIndex).getArticles().size();
			subsections = journalSections.get(currentGroupIndex).getSubSectionDetails();
			int lastGroupIndex = journalSections.size()-1;
			childSize=subsections.get(0).getTitle()!=null?subsections.size():0;
		}
		
		ArticleDetails articleDetail = null;
		// The move into the previous group happens at index 0, or at index 1 when the group starts
		// with a header row, since index 0 is then that header.
		if (currentChildIndex == 0 && currentGroupIndex > 0 || (childSize>0 && currentChildIndex == 1 && currentGroupIndex >0)) {
			Log.d("IssuesListFragment","Inside If of getPreviousURL: ");
			// fetchCount keeps the header count of the group being left; childSize is then
			// recomputed for the previous group.
			int fetchCount=childSize;
			currentGroupIndex = currentGroupIndex - 1;
			int groupSize;
			
			if(SolrenexConstants.isFiltered){
				 groupSize = SolrenexConstants.journalSections.get(currentGroupIndex).getArticles().size();
				 subsections = SolrenexConstants.journalSections.get(currentGroupIndex).getSubSectionDetails();
				 int lastGroupIndex = SolrenexConstants.journalSections.size()-1;
				 childSize=subsections.get(0).getTitle()!=null?subsections.size():0;
			}else{
				 groupSize = journalSections.get(currentGroupIndex).getArticles().size();
				 subsections = journalSections.get(currentGroupIndex).getSubSectionDetails();
				 int lastGroupIndex = journalSections.size()-1;
				 childSize=subsections.get(0).getTitle()!=null?subsections.size():0;
				
			}
			int currentPosition = expandableListView.getCheckedItemPosition();
			int previousPosition = 0;
			// Expanding a collapsed previous group inserts its rows above the current one, so
			// previousPosition adds its article and header count to the checked row.
			if (!expandableListView.isGroupExpanded(currentGroupIndex)) {
				expandableListView.expandGroup(currentGroupIndex);
				previousPosition = groupSize+childSize;
			}
			// The index becomes the previous group's last row: its article count minus one, plus
			// its subsection count when it has sub-sections.
			if(journalSections.get(currentGroupIndex).isSubSectionPresent()){
				currentChildIndex = (journalSections.get(currentGroupIndex).getArticles().size() - 1)+journalSections.get(currentGroupIndex).getSubSectionDetails().size();
			}else{
				currentChildIndex = journalSections.get(currentGroupIndex).getArticles().size() - 1;
			}
			// Leaving a group that has header rows steps the checked row back three (subsection
			// header, group header, last article above it); otherwise back two.
			if(fetchCount> 0){
				expandableListView.setItemChecked(currentPosition +(previousPosition)- 3, true);	
			}else if(childSize>0){
				expandableListView.setItemChecked(currentPosition +(previousPosition)- 2, true);	
			}else{
				expandableListView.setItemChecked(currentPosition +(previousPosition)- 2, true);
			}
			int subsectionSize=0;
			if(childSize>1){
				subsectionSize = subsections.get(childSize-1).getArticles().size();
			}else{
				subsectionSize = subsections.get((childSize!=0?childSize-1:0)).getArticles().size();
			}
			
			// Returns the last article of the previous group's last subsection.
			articleDetail = subsections.get((childSize==0 ?0:childSize-1)).getArticles().get((subsectionSize-1));
		
		
		} else if (currentChildIndex > 0) {
			Log.d("IssuesListFragment","Inside Else If of getPreviousURL: ");
			// Within a group: step back one index; landing on a header row in a group with headers
			// steps back once more and moves the checked row up two.
			currentChildIndex--;
			articleDetail = nextArticleDetails(currentChildIndex, subsections);
			int previCurrentPosition =0;
			if(childSize>0 && articleDetail==null){
				previCurrentPosition = expandableListView.getCheckedItemPosition() - 2;
				expandableListView.setItemChecked(previCurrentPosition, true);
				currentChildIndex--;
				articleDetail = nextArticleDetails(currentChildIndex, subsections);
			}else{
				previCurrentPosition = expandableListView.getCheckedItemPosition() - 1;
				expandableListView.setItemChecked(previCurrentPosition, true);
				
			}
			
		} else {
			Log.d("IssuesListFragment","Inside null of getPreviousURL: ");
			articleDetail = null;
		}
		
    	return articleDetail;
    }

	public void playPodcast(String title , String description, String link , String device  ){
		
		// Replaces the podcast list with the player panel and connects it to PodcastPlayService.
		// With no service yet it starts, binds and registers a receiver; with a different title
		// playing it stops that service before starting the new one; with the same title it shows
		// the current position and state and binds again without restarting playback.
		leftListLinearLayout.removeView(podcastsListView);
		// Tag "tabPodcast" tells the issue handlers to hide the player panel when an issue is
		// opened.
		leftListLinearLayout.setTag("tabPodcast");
		podcastRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.postcastRelativeLayout);
		podcastRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
		
		podcastSeekBar = (SeekBar) getActivity().findViewById(R.id.podcastSeekbar);
		final TextView podcastCurrentDuration = (TextView) getActivity().findViewById(R.id.podcastCurrentDuration);
		final TextView podcastTotalDuration = (TextView) getActivity().findViewById(R.id.podcastTotalDuration);
		TextView podcastTitleTextView = (TextView) getActivity().findViewById(R.id.podcastTitleTextview);
		TextView podcastDescriptionTextView = (TextView) getActivity().findViewById(R.id.podcastDescriptionTextView);
		SeekBar.OnSeekBarChangeListener podcastSeekBarListener = new PodcastOnSeekBarChangeListener(podcastCurrentDuration);
		podcastSeekBar.setOnSeekBarChangeListener(podcastSeekBarListener);
		podcastBackButton = (Button) getActivity().findViewById(R.id.podcastBackButton);
		podcastPlayButton = (Button) getActivity().findViewById(R.id.podcastPlayButton);
		
		Log.d("IssuesListFragment", "podcastTitle - "+title);
		
	    podcastTitleTextView.setText(title);
	    final RelativeLayout podcastLoadingLinearLayout = (RelativeLayout) getActivity().findViewById(R.id.podcastLoadingLinearLayout);
	    podcastDescriptionTextView.setText(description);
	    LinearLayout podcastDescriptionLinearLayout = (LinearLayout) getActivity().findViewById(R.id.podcastDescriptionLinearLayout);
	    LinearLayout podcastPlayButtonLinearLayout = (LinearLayout) getActivity().findViewById(R.id.podcastPlayButtonLinearLayout);
	    
		// Handed to the service connection; its OK button restores the list, unregisters the
		// receiver and unbinds the service.
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	    alertDialog.setTitle("Error Playing Podcast");
	    alertDialog.setMessage("There is an error retrieving content, please try later.");
	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    	
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
        		podcastRelativeLayout.setVisibility(RelativeLayout.GONE);
        		leftListLinearLayout.addView(podcastsListView);
        		getActivity().unregisterReceiver(podcastBroadcastReceiver);
        		
        		getActivity().unbindService(podcastServiceConnection);
        		FTAUtil.isPodcastBackViewVisible = false;

	           return;
	        } });
	    
	    if(PodcastPlayService.podcastPlayerService == null ){
	    	
	    	podcastServiceConnection = new PodcastServiceConnection(
					podcastSeekBar , podcastTotalDuration , podcastCurrentDuration , podcastPlayButton , podcastLoadingLinearLayout,podcastDescriptionLinearLayout,
					podcastPlayButtonLinearLayout,alertDialog);
	    	
	    	// While loading, description and play controls are hidden behind the loading view.
	    	podcastDescriptionLinearLayout.setVisibility(LinearLayout.GONE);
	    	podcastPlayButtonLinearLayout.setVisibility(LinearLayout.GONE);
	    	podcastLoadingLinearLayout.setVisibility(LinearLayout.VISIBLE);
			Intent mIntent = new Intent(getActivity(), PodcastPlayService.class);
			mIntent.putExtra("podcastLink", link);
			mIntent.putExtra("podcastTitle", title);
			mIntent.putExtra("podcastDevice", device);
			getActivity().startService(mIntent);
			
			podcastBroadcastReceiver = new PodcastBroadcastReceiver(podcastCurrentDuration , podcastSeekBar);
			
			getActivity().bindService(mIntent, podcastServiceConnection, getActivity().BIND_AUTO_CREATE);
			// Broadcasts with action "PodcastBroadcast" update the time text and seek bar.
			getActivity().registerReceiver(podcastBroadcastReceiver,
		            new IntentFilter("PodcastBroadcast"));
			
	    }else if(!SolrenexConstants.podCastTitleInPlay.equals(title)){
	    	// stopSelf on the running service ends the previous podcast before the new one starts.
	    	PodcastPlayService.podcastPlayerService.stopSelf();
	    	podcastDescriptionLinearLayout.setVisibility(LinearLayout.GONE);
	    	podcastPlayButtonLinearLayout.setVisibility(LinearLayout.GONE);
	    	podcastLoadingLinearLayout.setVisibility(LinearLayout.VISIBLE);
	    	podcastServiceConnection = new PodcastServiceConnection(
					podcastSeekBar , podcastTotalDuration , podcastCurrentDuration , podcastPlayButton, podcastLoadingLinearLayout,podcastDescriptionLinearLayout,
					podcastPlayButtonLinearLayout,alertDialog);
	    	
			Intent mIntent = new Intent(getActivity(), PodcastPlayService.class);
			mIntent.putExtra("podcastLink", link);
			mIntent.putExtra("podcastTitle", title);
			mIntent.putExtra("podcastDevice", device);
			getActivity().startService(mIntent);
			
			podcastBroadcastReceiver = new PodcastBroadcastReceiver(podcastCurrentDuration , podcastSeekBar);
			
			getActivity().bindService(mIntent, podcastServiceConnection, getActivity().BIND_AUTO_CREATE);
			getActivity().registerReceiver(podcastBroadcastReceiver,
		            new IntentFilter("PodcastBroadcast"));
			}
	    else{
	    	// The requested podcast is already playing: show its current state and rebind to the service
	    	podcastLoadingLinearLayout.setVisibility(LinearLayout.GONE);
			podcastDescriptionLinearLayout.setVisibility(LinearLayout.VISIBLE);
	    	podcastPlayButtonLinearLayout.setVisibility(LinearLayout.VISIBLE);
	    	// Duration and position come straight from the running MediaPlayer in milliseconds and
	    	// are shown through FTAUtil.stringForTime; the play button shows pause while playing.
	    	podcastTotalDuration.setText(FTAUtil.stringForTime(PodcastPlayService.podcastPlayerService.mMediaPlayer.getDuration()));
	    	podcastSeekBar.setMax(PodcastPlayService.podcastPlayerService.mMediaPlayer.getDuration());
	    	podcastSeekBar.setProgress(PodcastPlayService.podcastPlayerService.mMediaPlayer.getCurrentPosition());
	    	podcastCurrentDuration.setText(FTAUtil.stringForTime(PodcastPlayService.podcastPlayerService.mMediaPlayer.getCurrentPosition()));
			if(PodcastPlayService.podcastPlayerService.mMediaPlayer.isPlaying()){
				 podcastPlayButton.setBackgroundResource(R.drawable.pause);
			}else{
				 podcastPlayButton.setBackgroundResource(R.drawable.play);
			}
			
	    	podcastServiceConnection = new PodcastServiceConnection(
					podcastSeekBar , podcastTotalDuration , podcastCurrentDuration , podcastPlayButton , podcastLoadingLinearLayout,podcastDescriptionLinearLayout,
					podcastPlayButtonLinearLayout,alertDialog);
	    	
			Intent mIntent = new Intent(getActivity(), PodcastPlayService.class);
			mIntent.putExtra("podcastLink", link);
			mIntent.putExtra("podcastTitle", title);
			mIntent.putExtra("podcastDevice", device);
			
			podcastBroadcastReceiver = new PodcastBroadcastReceiver(podcastCurrentDuration , podcastSeekBar);
			
			// No startService here, only a new binding and receiver for the running service.
			getActivity().bindService(mIntent, podcastServiceConnection, getActivity().BIND_AUTO_CREATE);
			getActivity().registerReceiver(podcastBroadcastReceiver,
		            new IntentFilter("PodcastBroadcast"));
	    }
	    
	    
	    // The play and back listeners receive the current views, connection and receiver, so they
	    // must be set after those are created above.
	    podcastPlayButton.setOnClickListener(new PodCastPlayButtonOnclickListener(
	    		podcastPlayButton , getActivity() , device , title , link));
	    
	    podcastBackButton.setOnClickListener(new PodcastBackButtonListener(
	    		getActivity() , podcastRelativeLayout , leftListLinearLayout , podcastsListView , podcastBroadcastReceiver,podcastServiceConnection));

	}

	// Initializing the left List Layout
	private void initializeLeftListLayout() {
		// Builds the left panel: the filter box on top, the expandable issue list below it and the
		// podcast list prepared aside, then colors, adapters and the tab bar. This first adapter
		// is created while leftListLinearLayout is still null and is replaced once the panel has
		// been found.
		expandableListView = new SolrenexExpandableListView(getActivity());
		
		// Create the adapter for the expandable list view
		expandableAdapter = new IssueListPublicationExpandableListAdapter(journalSections, getActivity(),
				issuesListFragment, leftListLinearLayout,expandableListView,"issue");

		// Grey dividers; the transparent cache color hint keeps rows from being drawn over a solid
		// color while scrolling.
		int[] colors = { 0xFF888888, 0xFF888888, 0xFF888888 };
		GradientDrawable divider = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		expandableListView.setChildDivider(divider);
		expandableListView.setCacheColorHint(Color.parseColor("#00000000"));

		// Connect the adapter to the expandable list view
		expandableListView.setAdapter(expandableAdapter);
		// Long presses in the list are routed to onCreateContextMenu.
		registerForContextMenu(expandableListView);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		podcastsListView = new SolrenexPodcastListView(getActivity(), getActivity() , new ArrayList<PodCastFeed>());
		
		podcastsListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
		podcastsListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics()));
		podcastsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		podcastsListView.setCacheColorHint(Color.parseColor("#00000000"));

		leftListLinearLayout = (LinearLayout) getActivity().findViewById(R.id.leftListLinearLayout);
		
		webviewLoadingLinearLayout = (LinearLayout) getActivity().findViewById(R.id.webviewLoadingLinearLayout);

		if (podcastsListView != null) {
			if (podcastView == false)
				podcastsListView.setVisibility(View.GONE);
		}
		expandableListView.setTextFilterEnabled(true);
		podcastsListView.setTextFilterEnabled(true);

		LinearLayout.LayoutParams leftListLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		filterText = new EditText(getActivity());
		Button actionBarSearchButton = (Button) getActivity().findViewById(R.id.actionBarSearchButton);

		leftListLinearLayout.addView(filterText, leftListLinearLayoutParams);
		filterText.setSingleLine(true);
		// Always returns false, so Enter is passed on to the EditText; any newline it adds is
		// ignored by filterTextWatcher.
		filterText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					Log.i("event", "captured");
					return false;

				}
				return false;
			}
		});
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setMaxLines(1);
		filterText.setHint("Type to filter");
		filterText.setVisibility(View.GONE);
		filterText.setTextColor(Color.parseColor("#000000"));

		actionBarSearchButton.setOnClickListener(new ActionBarSearchButtonListener(filterText));

		LinearLayout.LayoutParams leftListLinearLayoutParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Added after filterText, so the box sits above the list; the panel starts tagged
		// "Issues".
		leftListLinearLayout.addView(expandableListView, leftListLinearLayoutParams1);
		leftListLinearLayout.setTag("Issues");
		
		String standard = settings.getString("standard", "");
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard + ".json", getActivity());

		try {
			JSONArray tabJSONArray = mainConfigJSONObject.getJSONArray("tabBarButtons");
			JSONObject idConfigs = null;
			// For the Issues feature tab, the first two entries of listHeaderGradient are saved as
			// gradient1 and gradient2 in CONFIG_PREFERENCES; a missing key ends the loop through
			// the JSONException.
			for (int i = 0; i < tabJSONArray.length(); i++) {

				JSONObject tabJSONObject = (JSONObject) tabJSONArray.get(i);
				String id = tabJSONObject.getString("id");

				String type = tabJSONObject.getString("type");

				if (type.equals("feature")) {
					idConfigs = ConfigUtil.instance().getConfig(id + ".json", getActivity());
					
				}
				if (type.equals("feature") && idConfigs.getString("subtype").equals("Issues")) {
					JSONArray idConfigsJSONArray = idConfigs.getJSONArray("listHeaderGradient");

					String gradient1 = idConfigsJSONArray.getString(0);
					String gradient2 = idConfigsJSONArray.getString(1);
					editor.putString("gradient1", gradient1);
					editor.putString("gradient2", gradient2);
					editor.commit();
				}
				

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Replaces the first adapter now that leftListLinearLayout is known.
		expandableAdapter = new IssueListPublicationExpandableListAdapter(journalSections, getActivity(), issuesListFragment ,leftListLinearLayout ,expandableListView ,"issue");
		
		expandableListView.setAdapter(expandableAdapter);
		expandableListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		// Child clicks open articles through IssueListArticleListOnChildClickListener, which
		// receives this fragment and the shared journalSections.
		expandableListView.setOnChildClickListener(new IssueListArticleListOnChildClickListener(expandableListView,getActivity(), journalSections ,this));
		
		
		
		podcastFeeds = new ArrayList<PodCastFeed>();
		
		// The adapter gets podcastFeeds, the same list populatePodcastList hands to
		// LoadPodcastAsync.
		podcastArrayAdapter = new PodCastListAdapter(getActivity(), android.R.layout.simple_list_item_1, podcastFeeds);
		podcastsListView.setAdapter(podcastArrayAdapter);
		
		LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		podcastMediaTitleTextView = new TextView(getActivity());
		
		podcastMediaTitleTextView.setText("Media");
		podcastMediaTitleTextView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getActivity().getResources().getDisplayMetrics()));
		podcastMediaTitleTextView.setBackgroundColor(Color.DKGRAY);
		podcastMediaTitleTextView.setVisibility(LinearLayout.GONE);
		
		// Podcast launch: loads the feed when online, or toasts when offline, hides the issue
		// list, tags the panel "Podcast" and adds the podcast list under the filter box;
		// podcastView is then cleared.
		if(podcastView){
			if(FTAUtil.isOnline(getActivity())){
			getActivity().findViewById(R.id.podcastLoadingLinearLayout).setVisibility(LinearLayout.VISIBLE);
			int index =  returnIndexofId(action);
			populatePodcastList(index);
			
			
			}else{
				
				Button clearButton = (Button)getActivity().findViewById(R.id.clearButton);
				
				clearButton.setVisibility(View.GONE);
				podcastFeeds = new  ArrayList<PodCastFeed>();
				Toast.makeText(getActivity(), FrameworkMessages.podcastNoInternetMessage, Toast.LENGTH_SHORT).show();
			}
			podcastView = false;
			expandableListView.setVisibility(View.GONE);
			leftListLinearLayout.setTag("Podcast") ;
			podcastMediaTitleTextView.setVisibility(LinearLayout.VISIBLE);
			leftListLinearLayout.addView(podcastsListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			
		}
		
		
		
		// Fills the tab bar and the button, underline and title maps that onActivityCreated's
		// branches use next.
		setUI(-1);

		
	}

	public void setPodcastView(boolean podcastView) {
		// Only takes effect when called before initializeLeftListLayout.
		this.podcastView = podcastView;
	}

	/**
	 * Highlights the selected RSS button (or the Reference button) with the configured colors and sets the title text
	 */
	public void setPodCastButtonUI(int index) {
		
	
		try {
			String standard = settings.getString("standard", "");
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard + ".json", getActivity());
		
		
		
		String androidSelectedTextColor = mainConfigJSONObject.getString("android_selected_text_color");
		String androidLineColor = mainConfigJSONObject.getString("android_line_color");

		String androidSelectedColor = mainConfigJSONObject.getString("android_selected_bk_color");


		TextView issuesTitle = (TextView) getActivity().findViewById(R.id.issuesTitle);
		

		
		// RSS tabs are keyed "RSS" plus their position, so index must be the tab's position in
		// tabBarButtons, as returnIndexofId gives; with no tag or no such tab, Reference is
		// highlighted and the title cleared.
		if (leftListLinearLayout.getTag() != null && linkToButtons.get("RSS"+ index) != null){
		linkToButtons.get("RSS"+ index).setBackgroundColor(Color.parseColor(androidSelectedColor));
		linkToButtons.get("RSS"+ index).setTextColor(Color.parseColor(androidSelectedTextColor));
		linkToImageView.get("RSS"+ index).setVisibility(View.VISIBLE);
		linkToImageView.get("RSS"+ index).setBackgroundColor(Color.parseColor(androidLineColor));
		issuesTitle.setText(linkToTitle.get("RSS"+ index));
		}else {
			
			linkToButtons.get("Reference").setBackgroundColor(Color.parseColor(androidSelectedColor));
			linkToButtons.get("Reference").setTextColor(Color.parseColor(androidSelectedTextColor));
			linkToImageView.get("Reference").setVisibility(View.VISIBLE);
			linkToImageView.get("Reference").setBackgroundColor(Color.parseColor(androidLineColor));
			issuesTitle.setText("");
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void setupReferenceButton(LinearLayout referenceLinearLayout) {
		
		// For each featureList entry in tabBarButtons, the first six feature ids are shown on the
		// six fixed reference buttons in order; ids beyond six are ignored, and a second
		// featureList entry reuses the same buttons.
		Button reference_button1 = (Button)getActivity().findViewById(R.id.reference_button1);
		Button reference_button2 = (Button)getActivity().findViewById(R.id.reference_button2);
		Button reference_button3 = (Button)getActivity().findViewById(R.id.reference_button3);
		Button reference_button4 = (Button)getActivity().findViewById(R.id.reference_button4);		
		Button reference_button5 = (Button)getActivity().findViewById(R.id.reference_button5);
		Button reference_button6 = (Button)getActivity().findViewById(R.id.reference_button6);
		
		
		try {
			String standard = settings.getString("standard", "");
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard + ".json", getActivity());

			JSONArray tabJSONArray = mainConfigJSONObject.getJSONArray("tabBarButtons");
			Map<String, String> idConfigs = new HashMap<String, String>();
	
			for (int i = 0; i < tabJSONArray.length(); i++) {

				JSONObject tabJSONObject = (JSONObject) tabJSONArray.get(i);
				String type = tabJSONObject.getString("type");
				if (type.equals("featureList")) {
					
					
					JSONArray featureJSONArray = tabJSONObject.getJSONArray("featureids");
					for (int j = 0; j < featureJSONArray.length(); j++) {
						
						idConfigs = ConfigUtil.instance().getIdConfigs(featureJSONArray.getString(j), getActivity());
						if(j==0){
							
							reference_button1.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button1 , idConfigs.get("title") ,
							idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
						}else if(j==1){
							reference_button2.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button2 , idConfigs.get("title") ,
									idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
							
						}else if(j==2){
							reference_button3.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button3 , idConfigs.get("title") ,
									idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
						}else if(j==3){
							reference_button4.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button4 , idConfigs.get("title") ,
									idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
						}else if(j==4){
							reference_button5.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button5 , idConfigs.get("title") ,
									idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
						}else if(j==5){
							reference_button6.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button6 , idConfigs.get("title") ,
									idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
						}


					}

				

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	private void setReferenceButtonListener(LinearLayout referenceLinearLayout, Button button, String title, String type, String subype, String format, String LinksJSON) {
		
		
		
		// Wires one reference button by subtype. Listeners get a null underline view and index -1
		// because the button is not in the tab bar; an unmatched subtype, or RSS in another
		// format, leaves the button visible with no text or listener set here.
		if (subype.equals("Links")) { 
			button.setText(title);
			button.setOnClickListener(new RegistrationLinksButtonOnClickListener(getActivity(), leftListLinearLayout, referenceLinearLayout, LinksJSON + ".json"));
		}
		else 
		if (subype.equals("Issues")) {
			ActionBarIssueSectionsButtonOnClickListener actionBarIssueSectionsButtonOnClickListener = new ActionBarIssueSectionsButtonOnClickListener(leftListLinearLayout, podcastsListView, expandableListView, podcastRelativeLayout, journalSections, issuesListFragment, getActivity(),null, podcastMediaTitleTextView,webviewLoadingLinearLayout, -1);
			button.setText(title);
			button.setOnClickListener(actionBarIssueSectionsButtonOnClickListener);
		}
		else 
		if (subype.equals("AheadOfPrint")) {
			ActionBarPapButtonOnclickListener actionBarPapButtonOnclickListener = new ActionBarPapButtonOnclickListener(leftListLinearLayout, podcastsListView, expandableListView, podcastRelativeLayout, journalSections, issuesListFragment, getActivity(),null, podcastMediaTitleTextView,webviewLoadingLinearLayout, -1);
			button.setText(title);
			button.setOnClickListener(actionBarPapButtonOnclickListener);	
		}
		else
		if (subype.equals("RSS") && format.equals("audio")) {
			ActionBarPodcastButtonOnClickListener actionBarPodcastButtonOnClickListener = new ActionBarPodcastButtonOnClickListener(leftListLinearLayout,getActivity(),expandableListView,podcastRelativeLayout,podcastsListView,issuesListFragment, null,null,podcastMediaTitleTextView,webviewLoadingLinearLayout, -1);
			button.setText(title);
			button.setOnClickListener(actionBarPodcastButtonOnClickListener);
		}
		else
		if (subype.equals("History")) {			
			ActionBarHistoryButtonOnClickListener actionBarHistoryButtonOnClickListener = new ActionBarHistoryButtonOnClickListener(leftListLinearLayout, podcastsListView, expandableListView, podcastRelativeLayout, journalSections, issuesListFragment, getActivity(),null,podcastMediaTitleTextView, webviewLoadingLinearLayout, -1);
			button.setText(title);
			button.setOnClickListener(actionBarHistoryButtonOnClickListener);
		} 
		else
		if (subype.equals("Favorites")) {			
			ActionBarFavoritesButtonOnClickListener actionBarFavoritesButtonOnClickListener = new ActionBarFavoritesButtonOnClickListener(leftListLinearLayout, podcastsListView, expandableListView, podcastRelativeLayout, journalSections, issuesListFragment, getActivity(),null,podcastMediaTitleTextView, webviewLoadingLinearLayout, -1);
			button.setText(title);
			button.setOnClickListener(actionBarFavoritesButtonOnClickListener);
		} 


	}

	/**
	 * Sets the background colors for the left panel based on the master config 
	 * settings
	 * 
	 * @param mainConfigJSONObject
	 */
	private void setUIColors(JSONObject mainConfigJSONObject, String android_bk_color){

		// Applies the master config's navigation, bar and underline colors, wires the settings
		// button and sets the title text or image. All reads share one try, so a missing key stops
		// the rest, including the settings listener.
		RelativeLayout leftListactionbarLinearLayout = (RelativeLayout) getActivity().findViewById(R.id.leftListactionbarLinearLayout);
		
		try {
			
			String android_navigationColorMaster = mainConfigJSONObject.getString("navigationColorMaster");
			String android_navigationUnderLineColor = mainConfigJSONObject.getString("navigationUnderlineColor");
			/*
			 * Set background colors for left panel
			 */
			/*
			 * Adding line to two buttons
			 */
			getActivity().findViewById(R.id.currentIssuesImageLine).setBackgroundColor(Color.parseColor(mainConfigJSONObject.getString("currentIssueUnderLineColor")));
			getActivity().findViewById(R.id.recentIssuesImageLine).setBackgroundColor(Color.parseColor(mainConfigJSONObject.getString("recentIssueUnderLineColor")));
			
			leftListactionbarLinearLayout.setBackgroundColor(Color.parseColor(android_navigationColorMaster));
			RelativeLayout leftListsplitbarLinearLayout = (RelativeLayout) getActivity().findViewById(R.id.leftListsplitbarLinearLayout);
			leftListsplitbarLinearLayout.setBackgroundColor(Color.parseColor(android_bk_color));
			LinearLayout home_menu = (LinearLayout)getActivity().findViewById(R.id.splitsBottomBarLinearLayout);
			home_menu.setBackgroundColor(Color.parseColor(android_bk_color));

			LinearLayout issuesTopLinearLayout = (LinearLayout)getActivity().findViewById(R.id.issuesTopLinearLayout);
			issuesTopLinearLayout.setBackgroundColor(Color.parseColor(android_navigationColorMaster));
			
			currentIssuesButton.setBackgroundColor(Color.parseColor(android_navigationColorMaster));
			recentIssuesButton.setBackgroundColor(Color.parseColor(android_navigationColorMaster));
			
			/*
			 * Set background colors for right panel action bar
			 */
			RelativeLayout issuesactionbarLinearLayout = (RelativeLayout) getActivity().findViewById(R.id.issuesactionbarLinearLayout);
			Button settingsButton = (Button) issuesactionbarLinearLayout.findViewById(R.id.settingsButton);
			// The settings button logs an analytics event and opens the common preferences screen.
			settingsButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {

					FlurryAgent.logEvent("Settings screen was opened");

			    	//load settings screen
		            Intent prefsIntent = new Intent(getActivity(), FTADroidCommonPreferencesActivity.class);
		            getActivity().startActivity(prefsIntent);
				}
			});
			issuesactionbarLinearLayout.setBackgroundColor(Color.parseColor(android_navigationColorMaster));
			issuesactionbarLinearLayout.findViewById(R.id.issuesUnderLine).setBackgroundColor(Color.parseColor(android_navigationUnderLineColor));
			
			
			/*
			 * Code for setting custom title on action bar
			 */
			TextView customTitleTextView = (TextView)getActivity().findViewById(R.id.customTitleTextView);
			customTitleTextView.setText(mainConfigJSONObject.getString("masterTitle"));
	
			int density = getActivity().getResources().getDisplayMetrics().densityDpi;
			// "null" as a string means no title image. Exactly the 480 and 640 dpi densities load
			// "<name>_high.png" and all others "<name>.png"; for "logo" at 480 dpi that is
			// logo_high.png. A missing asset leaves the text title showing.
			String titleImage = mainConfigJSONObject.getString("masterTitleImage");
			if (titleImage != null && !titleImage.equals("null")) {
				if(density==DisplayMetrics.DENSITY_XXHIGH || density==DisplayMetrics.DENSITY_XXXHIGH) {
					titleImage = titleImage + "_high.png";
				}
				else {
					titleImage = titleImage + ".png";
				}
				ImageView customTitleImageView = (ImageView)getActivity().findViewById(R.id.customTitleImageView);
				customTitleImageView.setImageBitmap(BitmapFactory.decodeStream(getActivity().getAssets().open(titleImage)));
				customTitleTextView.setVisibility(TextView.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public void highlightRemainingButtonsForActionBar(String type, int index) {
	   	try {
	   		
    		// Applies the selected colors to the named tab without resetting the others, which
    		// setUI does by rebuilding the bar. Issues shows the ahead-of-print title while
    		// newOnlineSelected is set; Links uses the "Links" plus position key; AheadOfPrint is
    		// skipped when that tab does not exist.
    		isFavoriteSelected = false;
    		
        	String standard = settings.getString("standard", ""); 
	    	JSONObject mainConfigJSONObject = null;
	    	mainConfigJSONObject = ConfigUtil.instance().getConfig(standard + ".json", getActivity());

        				
			String androidSelectedTextColor = mainConfigJSONObject.getString("android_selected_text_color");
			String androidLineColor = mainConfigJSONObject.getString("android_line_color");
			String androidSelectedColor = mainConfigJSONObject.getString("android_selected_bk_color");

			TextView issuesTitle = (TextView)getActivity().findViewById(R.id.issuesTitle);
						
			if (type.equals("Issues")) {
    			
    			linkToButtons.get("Issues").setBackgroundColor(Color.parseColor(androidSelectedColor));
    			linkToButtons.get("Issues").setTextColor(Color.parseColor(androidSelectedTextColor));
    			linkToImageView.get("Issues").setVisibility(View.VISIBLE);
    			linkToImageView.get("Issues").setBackgroundColor(Color.parseColor(androidLineColor));
    			if (newOnlineSelected) {
    				issuesTitle.setText(linkToTitle.get("AheadOfPrint"));
    			}
    			else {
    				issuesTitle.setText(linkToTitle.get("Issues"));
    			}
    		}
    		else if (type.equals("Reference")){  
    			
    			((Button)getActivity().findViewById(R.id.clearButton)).setVisibility(View.GONE);
    			
    			linkToButtons.get("Reference").setBackgroundColor(Color.parseColor(androidSelectedColor));
    			linkToButtons.get("Reference").setTextColor(Color.parseColor(androidSelectedTextColor));
    			linkToImageView.get("Reference").setVisibility(View.VISIBLE);
    			linkToImageView.get("Reference").setBackgroundColor(Color.parseColor(androidLineColor));
				issuesTitle.setText("Reference");
    		}
    		else if (type.equals("Links")) { 
    			
    			((Button)getActivity().findViewById(R.id.clearButton)).setVisibility(View.GONE);
    			
    			linkToButtons.get("Links"+index).setBackgroundColor(Color.parseColor(androidSelectedColor));
    			linkToButtons.get("Links"+index).setTextColor(Color.parseColor(androidSelectedTextColor));
    			linkToImageView.get("Links"+index).setVisibility(View.VISIBLE);
    			linkToImageView.get("Links"+index).setBackgroundColor(Color.parseColor(androidLineColor));
				issuesTitle.setText(linkToTitle.get("Links"+index));
    		}	    		
    		else if (type.equals("AheadOfPrint"))  { 
    			if (linkToButtons.get("AheadOfPrint")!=null) {
	    			linkToButtons.get("AheadOfPrint").setTextColor(Color.parseColor(androidSelectedTextColor));
					linkToButtons.get("AheadOfPrint").setBackgroundColor(Color.parseColor(androidSelectedColor));
	    			linkToImageView.get("AheadOfPrint").setVisibility(View.VISIBLE);
	    			linkToImageView.get("AheadOfPrint").setBackgroundColor(Color.parseColor(androidLineColor));
	    			issuesTitle.setText(linkToTitle.get("AheadOfPrint"));
    			}
    		}    		 			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set the button titles for the left panel based on the master config file 
	 * settings
	 * @param issuesJsonName
	 */
	private void setIssueButtonsTitle(String issuesJsonName) {

		String currentIssueButtonText = "";
		String recentIssuesButtonText = "";
				
		// Reads the Issues config: builds the recent-issues adapter with the list date format,
		// shows the current issue's date on the cover panel and takes the current and recent
		// button labels from issueTypeButtons.
		String corpus = ((JournalSectionsApplicationClass)this.getActivity().getApplicationContext()).getCorpus();
		
		try {
			// Parses stored publish dates; the output pattern is chosen below.
			DateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd'T'hh:mm:ss");
			
			
			JSONObject issuesConfig = ConfigUtil.instance().getConfig(issuesJsonName + ".json", getActivity());
			//Read the current issue date format to be shown
			String currentIssueConfigDate = null;
			if (!issuesConfig.isNull("currentIssueDateFormat")) {
				currentIssueConfigDate = issuesConfig.getString("currentIssueDateFormat");
			}
			DateFormat formatter2;
			if(currentIssueConfigDate!=null) {
				formatter2 = new SimpleDateFormat(currentIssueConfigDate);
			}
			else {
				formatter2 = new SimpleDateFormat("MMM dd, yyyy");
			}
			/*
			 * Reads the issue date format to be shown for each issue in the list of issues.
			 */
			currentIssueConfigDate = null;
			// formatter2 is replaced here, so the cover date below uses issueListDateFormat or the
			// default as well; currentIssueConfigDate now holds the list format, possibly null,
			// for the row adapter.
			if (!issuesConfig.isNull("issueListDateFormat")) {
				currentIssueConfigDate = issuesConfig.getString("issueListDateFormat");
			}
			if(currentIssueConfigDate!=null) {
				formatter2 = new SimpleDateFormat(currentIssueConfigDate);
			}
			else {
				formatter2 = new SimpleDateFormat("MMM dd, yyyy");
			}
			// This is the adapter the back button later reads getRecentIssueConfigDate from.
			adapter =  new IssueListRowAdapter(getActivity().getApplicationContext(),corpus,getActivity(),new DownloadFullIssueButtonOnClickListener(getActivity()), list, 
					R.layout.issues_list_item,  UI_LIST_FROM, UI_LIST_TO,currentIssueConfigDate);					
			
			listView.setAdapter(adapter);
			
			// Without a current issue, the cover date text is left as it is.
			if(fidDate!=null){
				Date date = formatter.parse(fidDate);				
				currentIssuesPublishDateTextVew.setText(formatter2.format(date).toString());
			}
			
			JSONArray issuesButtonTextArray = ConfigUtil.instance().getConfig(issuesJsonName + ".json", getActivity()).getJSONArray("issueTypeButtons");
			
			// CURRENT and ARCHIVE actions give the two labels; without them, or after an exception
			// above, both buttons are set to "".
			for (int jj = 0; jj< issuesButtonTextArray.length(); jj++) {
				JSONObject buttonJSONObj = issuesButtonTextArray.getJSONObject(jj);
				
				if (buttonJSONObj.getString("action").equals("CURRENT")) {
					currentIssueButtonText = buttonJSONObj.getString("title");
				}
				else if (buttonJSONObj.getString("action").equals("ARCHIVE")) {
					recentIssuesButtonText = buttonJSONObj.getString("title");
				}
				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}  catch (ParseException e) {
			e.printStackTrace();
		}
		currentIssuesButton.setText(currentIssueButtonText);
		recentIssuesButton.setText(recentIssuesButtonText);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		// The delete menu is inflated only for article rows of the favourites list; group rows and
		// other lists get no items.
		super.onCreateContextMenu(menu, v, menuInfo);
		
		ExpandableListView.ExpandableListContextMenuInfo info =
			      (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		
			    int type = ExpandableListView.getPackedPositionType(info.packedPosition);
			    int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
			    int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
			    
			    if(type==ExpandableListView.PACKED_POSITION_TYPE_CHILD && isFavoriteSelected) {
			        MenuInflater inflater = getActivity().getMenuInflater();
			        inflater.inflate(R.menu.favorite_delete_menu, menu);
			        
			    }
			    
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// Deletes the long-pressed favourite. Favourite sections hold one untitled subsection, so
		// the packed child position equals the article's index in getArticles(). The list is
		// rebuilt, expanded and re-tagged "Favourite", and the method always reports the item as
		// handled.
		boolean finalFlag = true;
		

	    ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

	        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
	        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
	  
	        Log.d("", ((ArticleDetails) journalSections.get(groupPosition).getArticles().get(childPosition)).getArticleId());
	        
	        String articleId = ((ArticleDetails) journalSections.get(groupPosition).getArticles().get(childPosition)).getArticleId();
	        
	        
			FavouriteDAO favouriteDAO = new FavouriteDAO(getActivity());
		    
	    	favouriteDAO.open();
	        
	    	favouriteDAO.deleteFavourite(articleId);
	    	
	    	favouriteDAO.close();
			
	    	
	    	if(journalSections.size()>0) {
	    		journalSections.clear();
	    	}
	    	
	    	populateFavouritesFromDatabase();
	    	
	    	IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(journalSections, 
	 				getActivity(), issuesListFragment, leftListLinearLayout, expandableListView, "history");
	  									
	  		expandableListView.setAdapter(expandableAdapter);
	  					    	  		
	  		expandableAdapter.notifyDataSetChanged();
	  		
	  		for(int i=0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
	  			expandableListView.expandGroup(i);
	  		}
	  				
	  		leftListLinearLayout.setTag("Favourite");
	  		finalFlag = true;
	    

	    return finalFlag;

	}

	protected  List<RegistrationLinksSectionData> readLinksFromConfig(String linksJSON) {
    	// Reads <linksJSON>.json: a "links" array of sections, each with sectionTitle and items
    	// holding title, link and fullscreen. After a JSON error the sections finished before it
    	// are returned and the section being read is dropped.
    	JSONObject refLinks = ConfigUtil.instance().getConfig(linksJSON + ".json", getActivity());
    	List<RegistrationLinksSectionData> regLinksDate = new ArrayList<RegistrationLinksSectionData>();

    	try {
    		JSONArray sections = refLinks.getJSONArray("links");
    		
    		for (int i=0 ; i<sections.length() ; i++) {
        		String sectionTitle = sections.getJSONObject(i).getString("sectionTitle");
        		RegistrationLinksSectionData data = new RegistrationLinksSectionData();
        		data.setSectionHeader(sectionTitle);
        		
        		JSONArray links = sections.getJSONObject(i).getJSONArray("items");

           		for (int j=0 ; j<links.length() ; j++) {
           			HashMap<String, String> value = new HashMap<String, String>();

           			value.put("title",links.getJSONObject(j).getString("title"));
           			value.put("link",links.getJSONObject(j).getString("link"));
           			value.put("fullscreen",links.getJSONObject(j).getString("fullscreen"));
           			data.addLinkDetails(value);
        		}

           		regLinksDate.add(data);
        	}

    	} catch (JSONException e) {
    		e.printStackTrace();
		} 
    	
		return regLinksDate;
	}

	public void loadBannerAd(Activity activity) {
    	
		// The master banner loads only when masterBannerAdFlag is "true": from a bundled asset
		// when masterBannerAdsServeAssetLocally is "true", otherwise from the ad server.
		try {
	    	String journalName = LoginUtil.getJournalNameForConfigJSON(activity, ((JournalSectionsApplicationClass)activity.getApplicationContext()).getCorpus());
	    	
	    	JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName + ".json", activity);
			
			if(multiJournalConfigJSONObject.getString("masterBannerAdFlag").equals("true")) {
				if(multiJournalConfigJSONObject.getString("masterBannerAdsServeAssetLocally").equals("true")){
					loadLocalBannerAd(activity);
				}
				else {
					loadBannerAdFromServer(activity);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
    }

    public void loadSquareAd(Activity activity){
    	
		// Square ad source chosen by squareAdsServeAssetLocally; setAd has already checked
		// squareBannerAdFlag.
		try {
	    	String journalName = LoginUtil.getJournalNameForConfigJSON(activity, ((JournalSectionsApplicationClass)activity.getApplicationContext()).getCorpus());
	    	JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName + ".json", activity);
	    	if(multiJournalConfigJSONObject.getString("squareAdsServeAssetLocally").equals("true")){
	    		loadLocalSquareAd(activity);
	    	}
	    	else {
	    		loadSquareAdFromServer(activity);
	    	}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}	
    }

	private void loadLocalBannerAd(final Activity activity) throws JSONException, IOException {


		// Shows a bundled banner image chosen by screen: on large screens 320 dpi uses the TabHigh
		// images and other densities the TabLow ones, portrait when width is less than height;
		// other screens always use TabLowPort. Tapping opens the banner URL in a full-screen web
		// view dialog.
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus());
		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName + ".json", activity);


		String bannerAdImage;
		int density = activity.getResources().getDisplayMetrics().densityDpi;
		WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (activity.getResources().getBoolean(R.bool.large_screen)) {

			if (density == 320) {
				if (display.getWidth() < display.getHeight()) {
					bannerAdImage = multiJournalConfigJSONObject.getString("masterBannerAdImageTabHighPort");
				} else {
					bannerAdImage = multiJournalConfigJSONObject.getString("masterBannerAdImageTabHighLand");
				}
			} else {
				if (display.getWidth() < display.getHeight()) {
					bannerAdImage = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowPort");
				} else {
					bannerAdImage = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowLand");
				}
			}
		} else {
			bannerAdImage = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowPort");
		}
		ImageView masterBannerAdImageView = (ImageView) activity.findViewById(R.id.masterBannerAdImageView);
		masterBannerAdImageView.setVisibility(View.VISIBLE);

		// Marked loaded before decoding, so a missing asset leaves adLoaded true while the
		// IOException goes back to loadBannerAd.
		adLoaded = true;
		masterBannerAdImageView.setImageBitmap(BitmapFactory.decodeStream(activity.getAssets()
				.open(bannerAdImage)));
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("location", "static");
		eventParams.put("journalName", journalName);
		FlurryAgent.logEvent("Ad impression was gained", eventParams);
		masterBannerAdImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.localad_webview);
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				String corpus = ((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus();
				final String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(), corpus);
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("location", "static");
				eventParams.put("journalName", journalName);
				try {
					eventParams.put("URL", multiJournalConfigJSONObject.getString("masterBannerAdURL"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						// Back closes the dialog; returning false still passes the key on.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});
				ImageView removeAdDialogImageView = (ImageView) dialog.findViewById(R.id.removeAdDialogImageView);
				removeAdDialogImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog.findViewById(R.id.internalWebviewLoadingLinearLayout);

				final WebView internalWebView = (WebView) dialog.findViewById(R.id.internalWebView);
				// JavaScript, zoom and wide-viewport settings for the ad page.
				internalWebView.getSettings().setJavaScriptEnabled(true);
				internalWebView.getSettings().setBuiltInZoomControls(true);
				internalWebView.getSettings().setUseWideViewPort(true);
				internalWebView.getSettings().setLoadWithOverviewMode(true);

				final Button backButton = (Button) dialog.findViewById(R.id.in_app_web_view_back_button);
				final Button forwardButton = (Button) dialog.findViewById(R.id.in_app_web_view_forward_button);

				setActionForBackButton(backButton, internalWebView);
				setActionForForwardButton(forwardButton, internalWebView);

				Button in_app_web_view_refresh_button = (Button) dialog.findViewById(R.id.in_app_web_view_refresh_button);
				in_app_web_view_refresh_button.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						internalWebView.reload();

					}
				});

				internalWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// mail links open the mail composer instead of loading in the web view
						if(url.contains("mailto:")) 
						{
							// Links containing "mailto:" open an email compose intent, and every
							// other link loads in the same web view; returning true in both cases
							// keeps the WebView from handling the link itself.
							final MailTo mt = MailTo.parse(url);
							SolrenexConstants.newEmailIntent(activity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
						}
						else {
							view.loadUrl(url);
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// The back and forward buttons follow the web view's history after each
						// page load.
						if (view.canGoBack()){
							backButton.setEnabled(true);
						}
						else {
							backButton.setEnabled(false);
						}
						if (view.canGoForward()){
							forwardButton.setEnabled(true);
						}
						else {
							forwardButton.setEnabled(false);
						}
						internalWebviewLoadingLinearLayout.setVisibility(View.GONE);
					}
				});

				try {
					// The dialog is only shown when the URL key exists.
					internalWebView.loadUrl(multiJournalConfigJSONObject.getString("masterBannerAdURL"));
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadBannerAdFromServer(Activity activity) {
		JSONObject configJSONObject = ConfigUtil.instance().getConfig("AppMain.json", activity);
		try {
			// Creates a banner AdView with AppMain's publisherID, standard banner size on large
			// screens and smart banner elsewhere, centres it in the ad container and requests an
			// ad. A failed load hides the container and falls back to loadBannerAdFromDFPServer,
			// as does a missing publisherID.
			String publisherID = configJSONObject.getString("publisherID");
			if (getResources().getBoolean(R.bool.large_screen)) {
				adView = new AdView(activity);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(publisherID);
			} else {
				adView = new AdView(activity);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(publisherID);
			}
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(lp);
			final RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.admobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.removeView(adView);
			adView.setBackgroundColor(Color.parseColor("#00000000"));
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						// Analytics run inside a try whose exceptions are dropped, so logging
						// cannot disturb the ad.
						adLoaded = true;
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(),
								((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus());
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad impression was gained", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();

					try {
						String corpus = ((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus();
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(), corpus);
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// Marked loaded and hidden before the publisher fallback starts.
					adLoaded = true;
					layout.setVisibility(View.GONE);
					// fall back to the DFP ad
					loadBannerAdFromDFPServer(activity);
				}
			});
		} catch (JSONException e) {
			loadBannerAdFromDFPServer(activity);
			e.printStackTrace();
		}
	}

	private void loadBannerAdFromDFPServer(Activity activity) {
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus());
		// Requests a publisher banner whose ad unit id is read from the same masterBannerAdImage
		// keys used for local images. Large 320 dpi screens get a leaderboard in portrait and a
		// banner in landscape, other large screens a leaderboard in portrait unless seven-inch,
		// and everything else a banner.
		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName + ".json", activity);
		AdSize adSizes[] = new AdSize[1];
		try {
			String appLoadingUnitID;
			int density = activity.getResources().getDisplayMetrics().densityDpi;
			WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (activity.getResources().getBoolean(R.bool.large_screen)) {			
				if (density == 320) {
					if (display.getWidth() < display.getHeight()) {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("masterBannerAdImageTabHighPort");
						adSizes[0] = AdSize.LEADERBOARD;
					} else {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("masterBannerAdImageTabHighLand");
						adSizes[0] = AdSize.BANNER;
					}
				} else {
					if (display.getWidth() < display.getHeight()) {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowPort");
						if (!getResources().getBoolean(R.bool.seveninch_screen)) {
							adSizes[0] = AdSize.LEADERBOARD;
						} else {
							adSizes[0] = AdSize.BANNER;
						}
					} else {
						appLoadingUnitID = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowLand");
						adSizes[0] = AdSize.BANNER;
					}
				}

			} else {
				appLoadingUnitID = multiJournalConfigJSONObject.getString("masterBannerAdImageTabLowPort");
				adSizes[0] = AdSize.BANNER;
			}

			publisherAdView = new PublisherAdView(activity);
			publisherAdView.setAdSizes(adSizes);
			publisherAdView.setAdUnitId(appLoadingUnitID);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			publisherAdView.setLayoutParams(lp);
			final RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.admobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.removeView(publisherAdView);
			publisherAdView.setBackgroundColor(Color.parseColor("#00000000"));
			layout.addView(publisherAdView);

			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			publisherAdView.loadAd(adRequest);

			publisherAdView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						adLoaded = true;
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(),
								((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus());
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad impression was gained", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					try {
						// Opening the ad marks the banner as not loaded, so the container is not
						// reshown automatically afterwards.
						adLoaded = false;
						String corpus = ((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus();
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(), corpus);
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// A failed publisher banner only hides the container; there is no further
					// fallback.
					layout.setVisibility(View.GONE);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadLocalSquareAd(final Activity activity) throws JSONException, IOException {


		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus());
		// Shows the bundled square image named by squareBannerAdImage; tapping opens
		// squareBannerAdURL in the same kind of web view dialog as the banner. This path does not
		// set adLoaded.
		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(journalName + ".json", activity);


		String bannerAdImage = multiJournalConfigJSONObject.getString("squareBannerAdImage");
		int density = activity.getResources().getDisplayMetrics().densityDpi;
		WindowManager wm = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		ImageView masterBannerAdImageView = (ImageView) activity.findViewById(R.id.masterBannerAdImageView);
		masterBannerAdImageView.setVisibility(View.VISIBLE);
		masterBannerAdImageView.setImageBitmap(BitmapFactory.decodeStream(activity.getAssets()
				.open(bannerAdImage)));
		Map<String, String> eventParams = new HashMap<String, String>();
		eventParams.put("location", "static");
		eventParams.put("journalName", journalName);
		FlurryAgent.logEvent("Ad impression was gained", eventParams);
		masterBannerAdImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.localad_webview);
				dialog.getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				Map<String, String> eventParams = new HashMap<String, String>();
				eventParams.put("location", "static");
				eventParams.put("journalName", journalName);

				try {
					eventParams.put("URL", multiJournalConfigJSONObject.getString("squareBannerAdURL"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});
				ImageView removeAdDialogImageView = (ImageView) dialog.findViewById(R.id.removeAdDialogImageView);
				removeAdDialogImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog.findViewById(R.id.internalWebviewLoadingLinearLayout);

				final WebView internalWebView = (WebView) dialog.findViewById(R.id.internalWebView);
				internalWebView.getSettings().setJavaScriptEnabled(true);
				internalWebView.getSettings().setBuiltInZoomControls(true);
				internalWebView.getSettings().setUseWideViewPort(true);
				internalWebView.getSettings().setLoadWithOverviewMode(true);

				final Button backButton = (Button) dialog.findViewById(R.id.in_app_web_view_back_button);
				final Button forwardButton = (Button) dialog.findViewById(R.id.in_app_web_view_forward_button);

				setActionForBackButton(backButton, internalWebView);
				setActionForForwardButton(forwardButton, internalWebView);

				Button in_app_web_view_refresh_button = (Button) dialog.findViewById(R.id.in_app_web_view_refresh_button);
				in_app_web_view_refresh_button.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						internalWebView.reload();

					}
				});

				internalWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// mail links open the mail composer instead of loading in the web view
						if(url.contains("mailto:")) 
						{
							final MailTo mt = MailTo.parse(url);
							SolrenexConstants.newEmailIntent(activity, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
						}
						else {
							view.loadUrl(url);
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						if (view.canGoBack()){
							backButton.setEnabled(true);
						}
						else {
							backButton.setEnabled(false);
						}
						if (view.canGoForward()){
							forwardButton.setEnabled(true);
						}
						else {
							forwardButton.setEnabled(false);
						}
						internalWebviewLoadingLinearLayout.setVisibility(View.GONE);
					}
				});

				try {
					internalWebView.loadUrl(multiJournalConfigJSONObject.getString("squareBannerAdURL"));
					dialog.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadSquareAdFromServer(Activity activity) {
		JSONObject configJSONObject = ConfigUtil.instance().getConfig("AppMain.json", activity);
		try {
			// Square AdView of medium rectangle size with AppMain's publisherID; a failed load
			// clears adLoaded, hides the container and falls back to loadSquareAdFromDFPServer.
			String publisherID = configJSONObject.getString("publisherID");
			adView = new AdView(activity);
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			adView.setAdUnitId(publisherID);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(lp);
			final RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.admobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.removeView(adView);
			adView.setBackgroundColor(Color.parseColor("#00000000"));
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						adLoaded = true;
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(),
								((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus());
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad impression was gained", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();

					try {
						String corpus = ((JournalSectionsApplicationClass) IssuesListFragment.this.getActivity().getApplicationContext()).getCorpus();
						String journalName = LoginUtil.getJournalNameForConfigJSON(IssuesListFragment.this.getActivity(), corpus);
						Map<String, String> eventParams = new HashMap<String, String>();
						eventParams.put("location", "dynamic");
						eventParams.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on", eventParams);
					} catch (Exception e) {
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);
					adLoaded = false;
					// fall back to the DFP ad
					loadSquareAdFromDFPServer(activity);

				}
			});
		} catch (JSONException e) {
			loadSquareAdFromDFPServer(activity);
			e.printStackTrace();
		}
	}

    /**
     * Click handler of the popup's download area: reads the session cookies and login, checks the
     * storage budget for full issues, then starts DownloadFullIssueAsync with the popup views so
     * the task can show progress and update the screen buttons.
     */
    class DowloadButtonOnclickListener implements View.OnClickListener {
        private Activity activity;
        private ProgressBar fidProgressBar;
        private Dialog fidDialog;
        private Button cancelButton;
        private TextView tapDownloadTextView;
        private Button fid_download_button;
        private Button downloadLinearLayout;
        private RelativeLayout fid_link;

        public DowloadButtonOnclickListener(Activity activity,
                ProgressBar progressBar, Dialog dialog,
                Button cancelPartialDownloadButton,
                TextView tapDownloadTextView, Button fid_download_button,
                Button download_availableLinearLayout, RelativeLayout fid_link) {
            this.activity = activity;
            fidDialog = dialog;
            fidProgressBar = progressBar;
            this.cancelButton = cancelPartialDownloadButton;
            this.tapDownloadTextView = tapDownloadTextView;
            this.fid_download_button = fid_download_button;
            this.downloadLinearLayout = download_availableLinearLayout;
            this.fid_link = fid_link;
        }

        @Override
        public void onClick(View view) {
            String corpus = ((JournalSectionsApplicationClass) activity
                    .getApplicationContext()).getCorpus();
            // The corpus's HTTP context holds a BasicCookieStore under "http.cookie-store"; the
            // values of the "login" and "hw_uservoucher" cookies go to the task, the last one wins
            // when a name repeats, and either stays null when absent.
            BasicCookieStore cs = (BasicCookieStore) FTACookieStore
                    .getInstance().getHttpContext(corpus)
                    .getAttribute("http.cookie-store");
            String loginCookie = null;
            String voucherCookie = null;
            List<Cookie> cookies = cs.getCookies();
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals("login"))
                    loginCookie = cookie.getValue();
                if (cookie.getName().equals("hw_uservoucher"))
                    voucherCookie = cookie.getValue();
            }

            LoginDetails loginDetails = LoginUtil.getLoginDetails(corpus,
                    activity);
            // The tag is the FTAJournal set in showDownloadCurrentIssuePopUp.
            FTAJournal data = (FTAJournal) view.getTag();
            String fidUrl = data.getFullIssuePath();
            String imageURL = data.getCoverImagePath();
            String volume = data.getVolume();
            String issueNumber = data.getIssueNumber();
            Long fidSizeforThisIssue = (long) data.getFullIssueSize();
            // The space check runs before anything changes on screen, so a refused download leaves
            // the popup untouched.
            boolean storageSpaceAvailable = spaceAvailableForFID(
                    fidSizeforThisIssue, corpus);
            if (storageSpaceAvailable) {
                Log.d("IssuesListFragment",
                        "Touched the FID button");
                Log.d("IssuesListFragment",
                        "Full Issue download URL:" + fidUrl);
                Log.d("IssuesListFragment", "Image URL:" + imageURL);

                // The request URL gets a fixed base-URL parameter and, when login details are
                // stored, user and code parameters encoded with URLEncoder's platform-default
                // encoding.
                String authorizedURL = fidUrl
                        + "&sass_base_url=http://sass.example";
                SolrenexConstants.returnLoginRequestParamaters(activity);
                if (loginDetails != null) {
                    authorizedURL = authorizedURL + "&user="
                            + URLEncoder.encode(loginDetails.getLoginId()) + "&code="
                            + URLEncoder.encode(loginDetails.getPassword());
                }
                int timeOutInSeconds = 30;
                try {
                    JSONObject allDataFromJSON = ConfigUtil.instance()
                            .getConfig("AppMain.json", activity);
                    timeOutInSeconds = allDataFromJSON.getInt("timeoutSeconds");
                } catch (JSONException je) {
                    Log.d(LoginUtil.class.getName(),
                            "Exception in reading http connection timeout period."
                                    + je.getMessage());
                }

                // hide the download button while the issue is downloading
                view.setVisibility(View.GONE);
                tapDownloadTextView.setText("Downloading...");
                downloadFullIssueAsync = new DownloadFullIssueAsync(
                        fidProgressBar, fidDialog, activity, loginCookie,
                        voucherCookie, view, timeOutInSeconds,
                        tapDownloadTextView, fid_download_button,
                        downloadLinearLayout, fid_link);
                // On API 11 or lower the task gets the plain bundle URL; on newer levels it gets
                // the authorized URL and runs on the thread pool. The other parameters are corpus,
                // volume and issue.
                if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
                    downloadFullIssueAsync.execute(new String[] { fidUrl,
                            corpus, volume, issueNumber });
                } else {
                    downloadFullIssueAsync.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                                    authorizedURL, corpus, volume, issueNumber });

                }

                // From now on the cancel button also cancels the running task.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fidDialog.dismiss();
                        downloadFullIssueAsync.cancel(true);
                    }
                });
                Log.d("IssuesListFragment",
                        "Touched the FID button");
                Log.d("IssuesListFragment",
                        "Full Issue download URL:" + fidUrl);
                Log.d("IssuesListFragment", "Image URL:" + imageURL);

            } else {
                // Over budget: a toast only; the popup stays open because null is passed.
                showSpaceLimitErrr(null);
            }

        }

        private void showLoginCredentialsPopup(Dialog fidDialog) {

            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.logindailog);
            dialog.setTitle("Please provide Credentials");
            dialog.setCancelable(false);
            dialog.show();
            JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass) activity
                    .getApplicationContext());
            String corpus = journalSectionsApplicationClass.getCorpus();
            SharedPreferences preferences = activity.getSharedPreferences(
                    corpus + "_tutlist_prefs",
                    Context.MODE_PRIVATE);
            Log.d("IssuesListFragment",
                    "id_subscription_username: "
                            + preferences.getString(
                                    "id_subscription_username", ""));
            Log.d("IssuesListFragment",
                    "id_subscription_password set: "
                            + !preferences.getString(
                                    "id_subscription_password", "").isEmpty());
            Button submit = (Button) dialog.findViewById(R.id.submitDialog);
            submit.setOnClickListener(new FIDCredentialsButtonOnClickListener(
                    dialog, activity, fidDialog));

            Button cancel = (Button) dialog.findViewById(R.id.cancelDialog);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });

        }

        protected boolean spaceAvailableForFID(Long currentIssueFIDSize,
                String corpus) {
            // Allows a download when the FID folder does not exist yet, or when its current size
            // plus this issue's size stays within the limit chosen in FID_LIMIT_SETTINGS ("500MB"
            // by default), converted by FTASeekBarPreference.labelToBytesMapping. With a 500MB
            // limit, 450 MB stored plus an 80 MB issue exceeds it and the download is refused.
            boolean allowDownload = false;
            File dowloadDir;
            String fidDir;

            fidDir = activity.getExternalFilesDir(null).getAbsolutePath()
                    + "/FID/";

            dowloadDir = new File(fidDir);
            if (dowloadDir.exists()) {
                Long currentFIDSpaceOccupied = FileUtils
                        .sizeOfDirectory(new File(fidDir));
                // limit chosen by the user, 500MB by default
                SharedPreferences settings = activity.getSharedPreferences(
                        "FID_LIMIT_SETTINGS",
                        Context.MODE_PRIVATE);
                Long currentLimitSet = FTASeekBarPreference.labelToBytesMapping
                        .get(settings
                                .getString(
                                        "fid_limit",
                                        "500MB"));
                if ((currentFIDSpaceOccupied + currentIssueFIDSize) > currentLimitSet) {
                    // user has surpassed his allocated FID space
                    allowDownload = false;

                } else {
                    allowDownload = true;
                }

            } else {
                allowDownload = true;
            }

            return allowDownload;
        }

        private void showSpaceLimitErrr(Dialog fidDialog) {
            // Tells the user the download limit is reached and closes the dialog when one is
            // given.
            Toast.makeText(activity, FrameworkMessages.downloadLimitOver,
                    Toast.LENGTH_SHORT).show();
            if (fidDialog != null) {
                fidDialog.dismiss();
            }
        }

    }

    private void loadSquareAdFromDFPServer(final Activity activity) {
        String journalName = LoginUtil
                .getJournalNameForConfigJSON(
                        activity,
                        ((JournalSectionsApplicationClass) activity
                                .getApplicationContext()).getCorpus());
        JSONObject allDataFromJSON = ConfigUtil.instance().getConfig(
                journalName + ".json", activity);

        // Publisher medium rectangle using squareBannerAdImage as its ad unit id; a failed load
        // clears adLoaded and hides the container, with no further fallback.
        try {
            DisplayMetrics metrics = activity.getResources()
                    .getDisplayMetrics();
            int density = metrics.densityDpi;
            WindowManager wm = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            String appLoadingUnitID = allDataFromJSON
                    .getString("squareBannerAdImage");
            publisherAdView = new PublisherAdView(activity);
            publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            publisherAdView.setAdUnitId(appLoadingUnitID);
            RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            adViewRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            publisherAdView.setLayoutParams(adViewRelativeLayoutParams);
            final RelativeLayout layout = (RelativeLayout) activity
                    .findViewById(R.id.admobLinearLayout);
            layout.setVisibility(View.VISIBLE);
            layout.removeView(publisherAdView);
            layout.addView(publisherAdView);
            // Initiate a generic request to load it with an ad.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            publisherAdView.loadAd(adRequest);
            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        adLoaded = true;
                        String journalName = LoginUtil
                                .getJournalNameForConfigJSON(
                                        getActivity(),
                                        ((JournalSectionsApplicationClass) getActivity()
                                                .getApplicationContext())
                                                .getCorpus());
                        String event = "Ad impression was gained";
                        String location = "dynamic";
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("location", location);
                        params.put("journalName", journalName);
                        FlurryAgent.logEvent(event, params);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        String journalName = ((JournalSectionsApplicationClass) getActivity()
                                .getApplicationContext()).getCorpus();
                        String adJournalName = LoginUtil
                                .getJournalNameForConfigJSON(getActivity(),
                                        journalName);
                        String event = "Ad banner was tapped-on";
                        String location = "dynamic";
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("location", location);
                        params.put("journalName", adJournalName);
                        FlurryAgent.logEvent(event, params);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adLoaded = false;
                    layout.setVisibility(View.GONE);
                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void removeAdView() {
        // Removes the AdView if one was created, otherwise the publisher view, and always hides
        // the local ad image; when both views exist only the AdView is removed.
        if (adView != null) {
            RelativeLayout layout = (RelativeLayout) getActivity()
                    .findViewById(R.id.admobLinearLayout);
            layout.removeView(adView);
        } else if (publisherAdView != null) {
            RelativeLayout layout = (RelativeLayout) getActivity()
                    .findViewById(R.id.admobLinearLayout);
            layout.removeView(publisherAdView);
        }
        ImageView imageView = (ImageView) getActivity().findViewById(
                R.id.masterBannerAdImageView);
        imageView.setVisibility(View.GONE);
    }

    public void setAd() {
        String journalName = LoginUtil
                .getJournalNameForConfigJSON(
                        getActivity(),
                        ((JournalSectionsApplicationClass) getActivity()
                                .getApplicationContext()).getCorpus());
        JSONObject allDataFromJSON = ConfigUtil.instance().getConfig(
                journalName + ".json", getActivity());
        // Chooses the ad: a square ad on large screens that are not seven-inch when
        // squareBannerAdFlag is "true", else the master banner when masterBannerAdFlag is "true",
        // else none; earlier ad views are removed first each time. Missing flags count as "false",
        // and any other exception falls back to the banner.
        String squreBannerAdFlag = "false";
        try {
            try {
                squreBannerAdFlag = allDataFromJSON
                        .getString("squareBannerAdFlag");
            } catch (JSONException e) {

            }
            String masterBannerAdFlag = "false";
            try {
                masterBannerAdFlag = allDataFromJSON
                        .getString("masterBannerAdFlag");
            } catch (JSONException e) {

            }
            // square ad only on large screens that are not seven-inch tablets,
            // otherwise fall back to the master banner
            if (squreBannerAdFlag.equals("true")
                    && getResources().getBoolean(R.bool.large_screen)
                    && !getResources().getBoolean(R.bool.seveninch_screen)) {
                removeAdView();
                loadSquareAd(getActivity());
            } else if (masterBannerAdFlag.equals("true")) {
                removeAdView();
                loadBannerAd(getActivity());
            } else {
                removeAdView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadBannerAd(getActivity());
        }
    }

    public static void longInfo(String str) {
        // Logs in 4000-character pieces because logcat cuts long entries; a 9000-character string
        // logs as 4000, 4000 and 1000 characters, one recursive call per piece.
        if (str.length() > 4000) {
            Log.d(IssuesListFragment.class.getSimpleName(),
                    str.substring(0, 4000));
            longInfo(str.substring(4000));
        } else
            Log.d(IssuesListFragment.class.getSimpleName(), str);
    }

    private String modifyTocXML(String body) {
        String modifiedXML = null;
        DocumentBuilderFactory docFactory = DocumentBuilderFactory
                .newInstance();

        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(Html.fromHtml(body).toString());
            NodeList mapsgroupNodeList = doc
                    .getElementsByTagName("map:citations");
            Node groupNode;
            for (int i = 0; i < mapsgroupNodeList.getLength(); i++) {
                groupNode = mapsgroupNodeList.item(i);
                NodeList list = groupNode.getChildNodes();
                for (int j = 0; j < list.getLength(); j++) {
                    Node node = list.item(j);
                    if ("map:group".equals(node.getNodeName())) {
                        groupNode.removeChild(node);
                    }
                }
            }
            TransformerFactory transformerFactory = TransformerFactory
                    .newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(
                    Environment.getExternalStorageDirectory() + File.separator
                            + "test.txt"));
            transformer.transform(source, result);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return modifiedXML;

    }

    private void demoXML(String body) {

        try {

            Document dom;
            InputSource source = new InputSource(new StringReader(body));

            // Make an instance of the DocumentBuilderFactory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // use the factory to take an instance of the document builder
            DocumentBuilder db = dbf.newDocumentBuilder();
            // parse using the builder to get the DOM mapping of the
            // XML file
            dom = db.parse(source);

            // Get reference to maps:citations element.
            NodeList mapsgroupNodeList = dom.getElementsByTagName("map:citations");
            for (int ijk = 0; ijk <= mapsgroupNodeList.getLength(); ijk++) {
                Node mapsgroupNode = mapsgroupNodeList.item(ijk);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int returnIndexofId(String xid) {
        String standard = settings.getString("standard", "");
        JSONObject allDataFromJSON = ConfigUtil.instance().getConfig(
                standard + ".json", getActivity());
        // Returns the position of the tab whose id equals xid, or -1 when none matches or the
        // config cannot be read; for ids [a, b, c], "b" gives 1. A null xid throws
        // NullPointerException.
        try {
            JSONArray tabJSONArray = allDataFromJSON
                    .getJSONArray("tabBarButtons");
            for (int i = 0; i < tabJSONArray.length(); i++) {
                JSONObject object = (JSONObject) tabJSONArray.get(i);
                String id = object.getString("id");
                if (xid.equals(id)) {
                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private String returnIdOfIndex(int index) {
        String standard = settings.getString("standard", "");
        JSONObject allDataFromJSON = ConfigUtil.instance().getConfig(
                standard + ".json", getActivity());
        // The reverse lookup: the id at the given position, or null when the position is outside
        // the array or the config cannot be read.
        try {
            JSONArray tabJSONArray = allDataFromJSON
                    .getJSONArray("tabBarButtons");
            for (int i = 0; i < tabJSONArray.length(); i++) {
                JSONObject object = (JSONObject) tabJSONArray.get(i);
                if (index == i) {
                    return object.getString("id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setActionForBackButton(Button button, final WebView pdf) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back in the ad web view; does nothing without history.
                if (pdf.canGoBack()) {
                    pdf.goBack();
                }
            }
        });

    }

    private void setActionForForwardButton(Button button, final WebView pdf) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pdf.canGoForward()) {
                    // goBackOrForward(+1) steps one page forward.
                    pdf.goBackOrForward(+1);
                }
            }
        });
    }

    public void suppressTocBanner() {
        RelativeLayout layout = (RelativeLayout) getActivity()
                .findViewById(R.id.admobLinearLayout);
        // Hides the ad container; the ad views inside it stay attached.
        layout.setVisibility(View.GONE);

    }
}
