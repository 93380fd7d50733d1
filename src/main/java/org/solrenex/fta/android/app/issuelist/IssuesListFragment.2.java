package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.articles.ActionBarPapButtonOnclickListener;
import org.solrenex.fta.android.app.articles.RegistrationLinksButtonOnClickListener;
import org.solrenex.fta.android.app.fid.DownloadFullIssueButtonOnClickListener;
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
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.FTAJournal;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.data.JournalSection;
import org.solrenex.fta.android.data.PAPDownloaderAsyn;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This will show a listing of issues.
 */
@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment {

	public static IssuesListFragment issuesListFragment;
	public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();
	// UI elements to show for each row.
	private static final String[] UI_LIST_FROM = { "title", "URL",
			"Volume_Issue" };
	public static int tab_type = 0;
	private static final int UI_LIST_TO[] = { R.id.title };
	private ArrayList<Map<String, String>> list;

	private SimpleAdapter adapter;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	protected String tempCurrentIssuesImageURL;
	private String issuesVolume;
	private String issueNumber;
	private String issuesDate;
	protected String tutUrl;
	protected String tempVolume;
	protected String tempIssueNumber;
	public SolrenexExpandableListView expandableListView;
	public IssueListPublicationExpandableListAdapter expandableAdapter;
	public LinearLayout leftListLinearLayout;

	public String type;
	private TextView currentIssueNumber;
	private TextView currentIssuesVolume;
	public Button issuesBackButton;
	private TextView currentIssuesPublishDateTextVew;

	Button currentIssuesButton;
	Button recentIssuesButton;
	LinearLayout currentIssuesLinearLayout;
	RelativeLayout recentIssuesLinearLayout;
	ImageView currentIssuesImageView;
	ListView listView;
	public SolrenexPodcastListView podcastsListView;
	String PREFS_NAME = "CONFIG_PREFERENCES";

	private LinearLayout webviewLoadingLinearLayout;
	private TextView podcastMediaTitleTextView = null;
	private RelativeLayout podcastRelativeLayout;
	public EditText filterText;
	public boolean adLoaded;
	String fidDate = null;
	private String action;
	private int supplementIssueLimitDays = 30;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(IssuesListFragment.class.getSimpleName(), "onCreate");

		issuesListFragment = this;
		type = getActivity().getIntent().getExtras().getString("type");
		action = ((String) (getActivity().getIntent().getExtras().getString(
				"action")));
		settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
		editor = settings.edit();

		RelativeLayout issuesParentLinearLayout = (RelativeLayout) getActivity()
				.findViewById(R.id.issuesParentLinearLayout);

		String standard = settings.getString("standard", "");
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
			isFIDAvailable = Boolean
					.parseBoolean(ConfigUtil.instance().
							getConfig(LoginUtil.getJournalNameForConfigJSON(getActivity(),
									corpus)
									+ ".json", getActivity()).getString("isFIDFeatureAvailable"));
		} catch (Exception je) {
			isFIDAvailable = false;
		}
		
		try {
			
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

		final JournalDAO journalDataSource = new JournalDAO(getActivity());
		journalDataSource.open();
		currentFTAJournal = journalDataSource.getCurrentIssue(corpus,
				isSupplementalJournal);
		if(!isSupplementalJournal && showSupplementIssue)
			supplementFTAJournal=journalDataSource.getCurrentSupplement(corpus,
					supplementIssueLimitDays);
			

		// Getting all recent journals from database to show in recent screen.
		recentFTAJournals = journalDataSource.getReentIssues(corpus,supplementFTAJournal,
				showSupplementIssue);
		journalDataSource.close();

		final SimpleDateFormat localDateFormat = new SimpleDateFormat(
				"dd MMM, yyyy");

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
		
		if(supplementFTAJournal!=null)
			setupSupplementIssueView(supplementFTAJournal,corpus);

		if (null != currentFTAJournal) {
			fidDate = currentFTAJournal.getPublishDate();
			issuesDate = currentFTAJournal.getPublishDate();
			tutUrl = currentFTAJournal.getToCPath();
			tempVolume = currentFTAJournal.getVolume();
			tempIssueNumber = currentFTAJournal.getIssueNumber();
			issuesVolume = tempVolume;
			issueNumber = tempIssueNumber;
			tempCurrentIssuesImageURL = currentFTAJournal.getCoverImagePath();
			final HashMap<String, String> currentIssueDownloadData = new HashMap<String, String>();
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
			String path = imageFileName.append(
					coverImageFile.getAbsolutePath()).append(
					"/coverImages/" + corpus + "/"
							+ currentFTAJournal.getVolume() + "/"
							+ currentFTAJournal.getIssueNumber().replace(' ', '_')
							+ "/coverImage.gif").toString();
			currentIssueDownloadData.put("CoverImageSource", path);
			currentIssueDownloadData.put("Volume",currentFTAJournal.getVolume());
			currentIssueDownloadData.put("Issue", currentFTAJournal.getIssueNumber());
			currentIssueDownloadData.put("fidSize",currentFTAJournal.getFullIssueSize()+"");
			
			final String fidDate2=fidDate;
			downloadCurrentIssueLinearLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDownloadCurrentIssuePopUp(tempVolume, tempIssueNumber,
									corpus, fidDate2, getActivity(), true,
									null,downloadCurrentIssueLinearLayout);
						}

					});

			String imagesPath = "";
			File externalFileFolder = getActivity().getExternalFilesDir(null);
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

			currentIssuesButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {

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
					boolean tocDownloaded = journalDataSource
							.getToCDownloadeFlag(corpus, tempVolume,
									tempIssueNumber);
					journalDataSource.close();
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
						setIssueNumber(tempIssueNumber);
						setVolume(tempVolume);
						setIssueSelected(true);
						issuesVolume = tempVolume;
						issueNumber = tempIssueNumber;
						changeToLeftListLayout();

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

						for (int i2 = 0; i2 < expandableListView
								.getExpandableListAdapter().getGroupCount(); i2++) {
							expandableListView.expandGroup(i2);
						}
					} else {
						Toast.makeText(getActivity(),
								FrameworkMessages.TOCDownloading,
								Toast.LENGTH_LONG).show();
						issuesBackButton.setVisibility(View.GONE);
					}
				}

			};

			currentIssuesImageView.setOnClickListener(imageOnClickListener);
			selectCurrentIssueButton.setOnClickListener(imageOnClickListener);
			showDownloadCurrentIssuePopUp(tempVolume, tempIssueNumber, corpus,
					fidDate, getActivity(), false, null,downloadCurrentIssueLinearLayout);

		} else {
			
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
				if(adLoaded)
					admobLinearLayout.setVisibility(View.VISIBLE);
				if (getActivity().getResources().getBoolean(R.bool.large_screen)
						&& ContentFragment.contentFragment.adLoaded) {
					final RelativeLayout webviewAdmobLinearLayout = (RelativeLayout) ContentFragment.contentFragment
							.getActivity().findViewById(
									R.id.webviewAdmobLinearLayout);
					webviewAdmobLinearLayout.setVisibility(View.VISIBLE);
				}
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
				TimerSingleton.numberOfArticleSwipeCurrent = 0;
				setNewOnlineSelected(false);
				

				try {
					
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
				adapter = new IssueListRowAdapter(getActivity()
						.getApplicationContext(), corpus,getActivity(),
						new DownloadFullIssueButtonOnClickListener(
								getActivity()),list,
						R.layout.issues_list_item, UI_LIST_FROM, UI_LIST_TO,
						((IssueListRowAdapter) adapter)
								.getRecentIssueConfigDate());
				listView.setAdapter(adapter);
				leftListRelativeLayout.setVisibility(View.GONE);
				issuesParentLinearLayout.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
				setUI(-1);
				setIssueSelected(false);
				if (filterText != null) {
					filterText.setText("");
					filterText.setVisibility(View.GONE);
				}

			}
		});

		try {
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
						boolean papDownloadedFlag = downloadHistoryDAO
								.checkPAPArticlesDownloaded(journalId);
						downloadHistoryDAO.close();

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

		if (getResources().getBoolean(R.bool.large_screen)) {
			downloadButton.setWidth(300);
			selectCurrent.setWidth(300);
			downloadSupplementButton.setWidth(300);
			supplementTextView.setWidth(300);
			newOnlineButton.setWidth(300);
		}

		// Setting the text color of download, supplement and select.
		try {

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

		setAd();

		if (type.equals("Issues")) {
			FTAUtil.squareAdDispable = true;
			tab_type = 3;
		}

		if (type.equals("Podcast")) {
			setPodcastView(true);
			tab_type = 6;
		}

		initializeLeftListLayout();

		Log.d(IssuesListFragment.class.getSimpleName(), type);
		if (!type.equals("Issues")) {
			if (type.equals("Favorites")) {
				tab_type = 1;
				changeToLeftListLayout();
				populateFavouritesFromDatabase();
				IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(
						journalSections, getActivity(), issuesListFragment,
						leftListLinearLayout, expandableListView, "favorites");
				expandableListView.setAdapter(expandableAdapter);
				expandableAdapter.notifyDataSetChanged();
				leftListLinearLayout.setTag("Favourite");

				for (int i2 = 0; i2 < expandableListView
						.getExpandableListAdapter().getGroupCount(); i2++) {
					expandableListView.expandGroup(i2);
				}

			} else if (type.equals("OnlineFirst")) {
				tab_type = 5;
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
					FTAUtil.isLinksAdded = true;
				}
			}

		}
	}
}
