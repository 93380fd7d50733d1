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

@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment {

	public interface ListItemSelectedListener {
		void onItemSelected(String p0);
	}

	public static final String DEBUG_TAG = "IssuesListFragment";
	public static IssuesListFragment issuesListFragment = null;
	public static int tab_type = 0;

	public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();

	private boolean isFavoriteSelected = false;
	private boolean issuesSelected = false;

	private boolean newOnlineSelected = false;

	public PublisherAdView publisherAdView;
	public AdView adView;
	public boolean adLoaded;

	/**
	 * Solrenex Const to show the progress dialog box.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	private String volume;
	private String issueNumber;
	private boolean issueSelected;

	public Button issuesBackButton;

	SharedPreferences.Editor editor;
	SharedPreferences settings;

	private ListItemSelectedListener itemSelectedListener;

	private String issuesDate, issuesVolume, issuesNumber;
	private RelativeLayout podcastRelativeLayout;
	private LinearLayout webviewLoadingLinearLayout;

	private TextView podcastMediaTitleTextView = null;

	private TextView currentIssuesPublishDateTextVew;
	private TextView currentIssuesVolume;
	private TextView currentIssueNumber;

	private static final String[] UI_LIST_FROM = { "title", "URL",
			"Volume_Issue" };

	/** Fields for the list row. */
	private static final int[] UI_LIST_TO = { R.id.title };

	/** ArrayList to store the HashMap */
	private ArrayList<Map<String, String>> list;

	/** Adapter with UI fields */
	private SimpleAdapter adapter;

	LinearLayout currentIssuesLinearLayout;

	private String action;
	public int currentChildIndex;
	public int currentGroupIndex;
	public LinearLayout leftListLinearLayout;
	private int maxScrollX;
	PodcastBroadcastReceiver podcastBroadcastReceiver;
	PodcastServiceConnection podcastServiceConnection;
	protected String tempCurrentIssuesImageURL;
	protected String tempIssueNumber;
	protected String tempVolume;
	protected String tutUrl;
	public String type;
	String fidDate = null;
	HashMap<String, Button> linkToButtons = new HashMap<String, Button>();
	HashMap<String, ImageView> linkToImageView = new HashMap<String, ImageView>();
	public HashMap<String, String> linkToTitle = new HashMap<String, String>();
	String PREFS_NAME = "CONFIG_PREFERENCES";
	private int supplementIssueLimitDays = 30;

	/** Rebuilds the expandable list from the shared journal sections and expands every group. */
	public Handler searchResultsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			IssuesListFragment.this.expandableAdapter = new IssueListPublicationExpandableListAdapter(SolrenexConstants.journalSections,
					IssuesListFragment.this.getActivity(), IssuesListFragment.issuesListFragment,
					IssuesListFragment.this.leftListLinearLayout, IssuesListFragment.this.expandableListView,
					(String) IssuesListFragment.this.leftListLinearLayout.getTag());
			IssuesListFragment.this.expandableListView.setAdapter(IssuesListFragment.this.expandableAdapter);
			IssuesListFragment.this.expandableAdapter.notifyDataSetChanged();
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
			if (IssuesListFragment.this.leftListLinearLayout.getTag() != null
					&& (IssuesListFragment.this.leftListLinearLayout.getTag().equals("Issues")
					|| IssuesListFragment.this.leftListLinearLayout.getTag().equals("History")
					|| IssuesListFragment.this.leftListLinearLayout.getTag().equals("Favourite")
					|| IssuesListFragment.this.leftListLinearLayout.getTag().equals("Pap"))) {
				Log.d("onTextChanged", "onTextChanged: " + s + "-" + s.length());
				if (!s.toString().substring(start).contains("\n")) {
					IssuesListFragment.this.expandableAdapter = new IssueListPublicationExpandableListAdapter(IssuesListFragment.this.journalSections,
							IssuesListFragment.this.getActivity(), IssuesListFragment.issuesListFragment,
							IssuesListFragment.this.leftListLinearLayout, IssuesListFragment.this.expandableListView,
							(String) IssuesListFragment.this.leftListLinearLayout.getTag());
					IssuesListFragment.this.expandableListView.setAdapter(IssuesListFragment.this.expandableAdapter);
					IssuesListFragment.this.expandableAdapter.notifyDataSetChanged();
					IssuesListFragment.this.expandableAdapter.getFilter().filter(s);
				}
			}
		}
	};

	@Override
	protected boolean showMenuForThisFragment() {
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

	public EditText filterText;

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
	public SolrenexExpandableListView expandableListView;
	public IssueListPublicationExpandableListAdapter expandableAdapter;

	ArrayList<PodCastFeed> podcastFeeds;
	private DownloadFullIssueAsync downloadFullIssueAsync;

	boolean podcastView = false;
	public boolean isReference = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.commonissues, container, false);
		return view;
	}
}
