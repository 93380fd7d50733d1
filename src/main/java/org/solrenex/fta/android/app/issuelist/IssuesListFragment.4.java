package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import org.solrenex.fta.android.app.articles.ActionBarFavoritesButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarHistoryButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarIssueSectionsButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarLinksButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarPapButtonOnclickListener;
import org.solrenex.fta.android.app.articles.ActionBarPodcastButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarReferenceButtonOnClickListener;
import org.solrenex.fta.android.app.fid.DownloadFullIssueAsync;
import org.solrenex.fta.android.app.jdenew.FTABaseListFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.preferences.FTADroidCachePreferencesActivity;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.FTAJournal;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.data.JournalSection;
import org.solrenex.fta.android.data.PodCastFeed;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This part covers the popup offering to download the current issue, and the building of the tab buttons in the bottom action bar.
 */
@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment{

	
	public static IssuesListFragment issuesListFragment;

	private DownloadFullIssueAsync downloadFullIssueAsync;
	
	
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
		
		JournalDAO journalDAO = new JournalDAO(context);
		journalDAO.open();
		boolean currentIssueDownloaded = journalDAO.getDownloadeIssueFlag(currentIssuesVolumeNumber, currentIssuesIssueNumber, currentIssuesJSONName);
		boolean fidEnabledInConfig = false;
		try{
			fidEnabledInConfig = Boolean.parseBoolean(ConfigUtil.instance().getConfig(LoginUtil.getJournalNameForConfigJSON(getActivity(), currentIssuesJSONName)+".json", context).getString("isFIDFeatureAvailable"));
		}catch(JSONException e){
			e.printStackTrace();
		}
		FTAJournal ftaJournalDetails = journalDAO.getJournalDetails(currentIssuesVolumeNumber, currentIssuesIssueNumber, currentIssuesJSONName);
		journalDAO.close();
				
		((JournalSectionsApplicationClass)getActivity().getApplicationContext()).getCorpus();
		
	
		String journalNameBasedJSONConfigFileName = LoginUtil.getJournalNameForConfigJSON(getActivity(), currentIssuesJSONName)+".json";
		boolean showFIDPopupJson = true;
		
		
		SharedPreferences tutListSharedPreferences = context.getSharedPreferences(currentIssuesJSONName+"_tutlist_prefs", 0);
		boolean firsttime = tutListSharedPreferences.getBoolean("firsttime", true);
		
		// Mark first time of log-in .
		SharedPreferences.Editor toEdit  = tutListSharedPreferences.edit();
		toEdit.putBoolean("firsttime", false);
		toEdit.commit();
		
		
		try {
			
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
		if (issuesFlag == true) {
			fidPopupPref = true;
		}
		
		
		boolean currentIssueDownloadPopUpDisplayed = ((JournalSectionsApplicationClass)context.getApplicationContext()).isCurrentIssueDownloadPopUpDisplayed(currentIssuesJSONName);
		
		
		if (currentIssueDownloaded == false){
		
			if (issuesFlag == true || currentIssueDownloadPopUpDisplayed == false){
				if (fidPopupPref == true && fidEnabledInConfig == true) {
					
					final Dialog fidDialog = new Dialog(context);
					fidDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
						
						
						
						corpus = settings.getString("standard", "");
		            	

						JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(corpus+".json",getActivity());
						mainConfigJSONObject.getJSONArray("tabBarButtons");

						mainConfigJSONObject.getString("android_text_color");
						String androidBkColor = mainConfigJSONObject.getString("navigationColorMaster");
												
						titleRelativeLayout.setBackgroundColor(Color.parseColor(androidBkColor));
						fid_link_to_fid_prefs.setBackgroundColor(Color.parseColor(androidBkColor));
						
					}catch(JSONException e) {
						e.printStackTrace();
					}
					
					int deviceWidth, deviceHeight;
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
					downloadFIDIssueLinearLayout.setOnClickListener(new DowloadButtonOnclickListener(context, fidProgressBar, fidDialog_temp, cancelButton, tapDownloadTextView, fid_download_button, circularProgressBar,linkToSettings));
					
					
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
					
					fidDialog.show();
        		
				((JournalSectionsApplicationClass)context.getApplicationContext()).setCurrentIssueDownloadPopUpDisplayed(currentIssuesJSONName, true);
				
				 }
			}
		
		
		}
		
		
		
		
	}
	
	
	
	
	
	public String type;

	public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();
	public LinearLayout leftListLinearLayout;
	public SolrenexExpandableListView expandableListView;
	public SolrenexPodcastListView podcastsListView;
	private RelativeLayout podcastRelativeLayout;
	SharedPreferences settings;
	private TextView podcastMediaTitleTextView = null;
	private LinearLayout webviewLoadingLinearLayout;
	
	/* Just like, expandableListView, podcastsListView and podcastRelativeLayout are visible, based on their tab 
	 * action listener, the issues list selects Podcast/ListView/ExpandableList */
	/* Hash map that stores mapping between Issues list object and Button and it is populated based on tab config json*/
	HashMap<String, Button> linkToButtons = new HashMap<String, Button>();
	/* Hash map that stores mapping between Issues list object and Imageview and it is populated based on tab config json*/
	HashMap<String, ImageView> linkToImageView = new HashMap<String, ImageView>();


	/* Populated based on tab configuration */
	public HashMap<String, String> linkToTitle= new HashMap<String,String>();


	ArrayList<PodCastFeed> podcastFeeds;
		
	
	
	
	
	
	
	
	
	public void setUI(int index){
		
		try {
			String corpus = settings.getString("standard", "");
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(corpus+".json",getActivity());
			JSONArray jsonArray = mainConfigJSONObject.getJSONArray("tabBarButtons");
	        mainConfigJSONObject.getString("android_text_color");
	        String android_text_color = mainConfigJSONObject.getString("android_text_color");
	        String androidBkColor = mainConfigJSONObject.getString("android_bk_color");
			
	        setUIColors(mainConfigJSONObject, androidBkColor);
			
			Map<String, String> tempIdConfigs = new HashMap<String, String>();
			
			//Dynamically add action bar items.
			LinearLayout actionBarLinearLayout = (LinearLayout)getActivity().findViewById(R.id.splitsBottomBarLinearLayout);
			
			
		    	actionBarLinearLayout.removeAllViews();
			
		    Resources r = getResources();
		    DisplayMetrics metrics = getResources().getDisplayMetrics();
		    float fpixels = metrics.density * 20;
		    int px = (int) (fpixels + 0.5f);
		    
		    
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
				JSONObject currentObject = (JSONObject) jsonArray.get(index_active);
				
				String androidTitle = currentObject.getString("title");

				String id = currentObject.getString("id");
				String type = currentObject.getString("type");

				if (type.equals("feature")) {
					
					tempIdConfigs = ConfigUtil.instance().getIdConfigs(id,getActivity());
					
				}

				
					if (type.equals("feature")) {

						if (tempIdConfigs.get("subtype").equals("Issues")) {
							linkToButtons.put(tempIdConfigs.get("subtype"), button);
							linkToImageView.put(tempIdConfigs.get("subtype"), imageView);
							setIssueButtonsTitle(id);
							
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
						

						linkToButtons.put("Reference", button);
						linkToImageView.put("Reference", imageView);
						
						
						ActionBarReferenceButtonOnClickListener actionBarReferenceButtonOnClickListener = new ActionBarReferenceButtonOnClickListener(leftListLinearLayout,getActivity(),expandableListView, podcastRelativeLayout, podcastsListView, issuesListFragment,imageView,journalSections, podcastMediaTitleTextView, webviewLoadingLinearLayout);
						button.setOnClickListener(actionBarReferenceButtonOnClickListener);
					}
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
		
		RelativeLayout issuesparentRelativeLayout = (RelativeLayout)getActivity().findViewById(R.id.issuesParentLinearLayout);
    	RelativeLayout leftListRelativeLayout = (RelativeLayout)getActivity().findViewById(R.id.leftListRelativeLayout);
    	
    	leftListRelativeLayout.setVisibility(View.GONE);
    	issuesparentRelativeLayout.setVisibility(View.VISIBLE);
	}
	public void changeToLeftListLayout(){
		RelativeLayout issuesparentRelativeLayout = (RelativeLayout)getActivity().findViewById(R.id.issuesParentLinearLayout);
    	RelativeLayout leftListRelativeLayout = (RelativeLayout)getActivity().findViewById(R.id.leftListRelativeLayout);
    	issuesparentRelativeLayout.setVisibility(View.GONE);
    	leftListRelativeLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		
	}
}
