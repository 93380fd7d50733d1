package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.FTABaseListFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.IssueListPublicationExpandableListAdapter;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.FTAJournal;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.data.JournalSection;
import org.json.JSONException;

@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment {

	public IssueListPublicationExpandableListAdapter expandableAdapter;
	public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();
	public LinearLayout leftListLinearLayout;
	public Button issuesBackButton;
	public static IssuesListFragment issuesListFragment;
	public boolean adLoaded;
	private String volume, issueNumber;
	private String issuesVolume, issuesDate;
	private ListItemSelectedListener itemSelectedListener;
	private RelativeLayout podcastRelativeLayout;
	public SolrenexExpandableListView expandableListView;
	String fidDate = null;
	private int supplementIssueLimitDays = 30;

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
			if (fidPath.length() > 1
					&& ftaJournal.getFullIssueDownloadedFlag() == 0) {
				tempMap.put("IssueBundlePath", fidPath);
			}

			returnVal.add(tempMap);
		}

		return returnVal;
	}

	private void setIssuesDate() {
		issuesDate = fidDate;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		itemSelectedListener = (ListItemSelectedListener) activity;

	}

	public interface ListItemSelectedListener {
		void onItemSelected(String url);
	}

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

		try {
			fidEnabledInConfig = Boolean.parseBoolean(ConfigUtil.instance()
					.getConfig(jName + ".json", getActivity())
					.getString("isFIDFeatureAvailable"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		if (ftaJournal.getFullIssuePath().length() > 1
				&& ftaJournal.getFullIssueDownloadedFlag() == 0
				&& fidEnabledInConfig) {
			supplementIssueDownloadButton.setVisibility(View.VISIBLE);

		}
		supplementIssueDownloadButton.setTag(supplementIssueDownloadData);

		// onclick handlers
		final Button supplementIssueButton = (Button) getActivity()
				.findViewById(R.id.supplement_issue_button);
		supplementIssueButton.setVisibility(View.VISIBLE);
		supplementIssueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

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

				if (tocDownloaded && articlesDownloadedFlag) {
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

				showDownloadCurrentIssuePopUp(supplementIssueVolume,
						supplementIssueNumber, suppCorpus,
						ftaJournal.getPublishDate(), getActivity(), true, null,
						supplementIssueDownloadButton);

			}
		});

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		String corpus = ((JournalSectionsApplicationClass) getActivity()
				.getApplicationContext()).getCorpus();

		Map<String, String> selectedItemDetails = (Map<String, String>) l
				.getAdapter().getItem(position);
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
		boolean tocDownloaded = DAO.getToCDownloadeFlag(corpus, issuesVolume,
				issueNumber);
		boolean isSelectedArticleSupplement = DAO.isSelectedArticleSupplement(
				corpus, issueNumber, issuesVolume);
		DAO.close();

		if (isSelectedArticleSupplement) {
			SolrenexConstants.isSupplementButtonClicked = true;
		}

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
}
