package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.solrenex.fta.android.app.articles.ActionBarFavoritesButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarHistoryButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarIssueSectionsButtonOnClickListener;
import org.solrenex.fta.android.app.articles.ActionBarPapButtonOnclickListener;
import org.solrenex.fta.android.app.articles.ActionBarPodcastButtonOnClickListener;
import org.solrenex.fta.android.app.articles.RegistrationLinksButtonOnClickListener;
import org.solrenex.fta.android.app.articles.RegistrationLinksButtonOnClickListener.RegistrationLinksSectionData;
import org.solrenex.fta.android.app.fid.DownloadFullIssueButtonOnClickListener;
import org.solrenex.fta.android.app.jdenew.FTABaseListFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.preferences.FTADroidCommonPreferencesActivity;
import org.solrenex.fta.android.app.structures.IssueListPublicationExpandableListAdapter;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.FavouriteDAO;
import org.solrenex.fta.android.data.JournalSection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment{

	Button currentIssuesButton,recentIssuesButton;
	private static final String [] UI_LIST_FROM  = new String []{"title", "URL","Volume_Issue"} ;
	private static final int []  UI_LIST_TO = new int [] {R.id.title} ;
	private ArrayList<Map<String, String>>  list ;
	private SimpleAdapter adapter;
	ListView listView;
	public SolrenexExpandableListView  expandableListView;
	public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();
	private TextView currentIssuesPublishDateTextVew;
	private boolean isFavoriteSelected = false;
	private RelativeLayout podcastRelativeLayout;
	public SolrenexPodcastListView podcastsListView;
	private TextView podcastMediaTitleTextView = null;
	private boolean newOnlineSelected = false;
	private LinearLayout webviewLoadingLinearLayout;
	String fidDate = null;
	public LinearLayout leftListLinearLayout;
	SharedPreferences settings;
	public static IssuesListFragment issuesListFragment;
	
	HashMap<String, Button> linkToButtons = new HashMap<String,Button>();
	HashMap<String, ImageView> linkToImageView = new HashMap<String,ImageView>();
	public HashMap<String, String> linkToTitle = new HashMap<String,String>();
	
	private void setReferenceButtonListener(LinearLayout referenceLinearLayout, Button button, String title, String type, String subype, String format, String LinksJSON) {
		
		
		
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
				
		String corpus = ((JournalSectionsApplicationClass)this.getActivity().getApplicationContext()).getCorpus();
		
		try {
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
			if (!issuesConfig.isNull("issueListDateFormat")) {
				currentIssueConfigDate = issuesConfig.getString("issueListDateFormat");
			}
			if(currentIssueConfigDate!=null) {
				formatter2 = new SimpleDateFormat(currentIssueConfigDate);
			}
			else {
				formatter2 = new SimpleDateFormat("MMM dd, yyyy");
			}
			adapter =  new IssueListRowAdapter(getActivity().getApplicationContext(),corpus,getActivity(),new DownloadFullIssueButtonOnClickListener(getActivity()), list, 
					R.layout.issues_list_item,  UI_LIST_FROM, UI_LIST_TO,currentIssueConfigDate);					
			
			listView.setAdapter(adapter);
			
			if(fidDate!=null){
				Date date = formatter.parse(fidDate);				
				currentIssuesPublishDateTextVew.setText(formatter2.format(date).toString());
			}
			
			JSONArray issuesButtonTextArray = ConfigUtil.instance().getConfig(issuesJsonName + ".json", getActivity()).getJSONArray("issueTypeButtons");
			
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
    
    
}
