package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.solrenex.fta.android.app.articles.LoadPodcastAsync;
import org.solrenex.fta.android.app.jdenew.FTABaseListFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.structures.PodCastListAdapter;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.JournalSection;
import org.solrenex.fta.android.data.PodCastFeed;
import org.solrenex.fta.android.data.SubSectionDetails;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment {

	public SolrenexExpandableListView expandableListView;
	public PodCastListAdapter podcastArrayAdapter;
	public SolrenexPodcastListView podcastsListView;
	
	SharedPreferences settings;
	
	public LinearLayout leftListLinearLayout;
	public EditText filterText;
	
	public static IssuesListFragment issuesListFragment;
	
	private LinearLayout webviewLoadingLinearLayout;
	private boolean isFavoriteSelected = false;
	
	public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();
	HashMap<String,Button> linkToButtons  = new HashMap<String,Button>();
	HashMap<String,ImageView> linkToImageView  = new HashMap<String,ImageView>();
	public  HashMap<String,String> linkToTitle  = new HashMap<String,String>();
	public String type ;
	ArrayList<PodCastFeed> podcastFeeds; 
	
	

  	public void populatePapFromDataBase(){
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
				
				journalSection.setSectionName(previousSectionName);
				journalSection.setArticles(articlesForThisSection);
				journalSection.addSubSection(subSectionDetails);
				journalSections.add(journalSection);		
				
			}else{
				Toast.makeText(getActivity(), FrameworkMessages.onlineFirstFail, Toast.LENGTH_LONG).show();
				
			}

	}
  	
  	public ArrayList<PodCastFeed> populatePodcastList(int index){
  		isFavoriteSelected = false;
  		
  	    String RSSFEEDLINK=null;
  	// Get data from the standard config file
  	   
			String standard = settings.getString("standard", "");
			
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard+".json", getActivity());
	
		try {
			
			JSONArray tabJSONArray = mainConfigJSONObject.getJSONArray("tabBarButtons");
			JSONObject tabJSONObject;
			String returnedAction = "";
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
				
  		Button clearButton =(Button)getActivity().findViewById(R.id.clearButton);
		clearButton.setVisibility(View.GONE);
		Button refreshButton =(Button)getActivity().findViewById(R.id.refreshButton);
		refreshButton.setVisibility(View.GONE);
		if(FTAUtil.isOnline(getActivity())){
			
		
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
  	
  	public int currentChildIndex;
  	public int currentGroupIndex;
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
    int childLocation=0;
		int temp = 1;
	for (int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
		if(expandableListView.isGroupExpanded(i)){
		for (int j = 0; j < expandableListView.getExpandableListAdapter().getChildrenCount(i); j++) {
		Log.d("IssuesListFragment","ChildrenCount from For Loop:"+expandableListView.getExpandableListAdapter().getChildrenCount((i)));
		        childLocation = j + temp ;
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
		temp = temp + 1;
		}
	}      
	return childLocation;
	 
    }
  	
    public ArticleDetails getNextURL(){
    	
    	int groupSize = 0;
    	int childSize = 0;
    	int lastGroupIndex = 0;
    	List<SubSectionDetails> subsections;
		ArticleDetails articleDetail = null;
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
			articleDetail = null;
		}
		
	
    	return articleDetail;
    	
    }
    
    // Maps a flat child position, where each titled subsection takes one header row,
    // to its article; returns null when the position falls on a header row.
    protected ArticleDetails nextArticleDetails(int position, List<SubSectionDetails> subSections) {
    	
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
                localPosition -= (subSections.get(i).getArticles().size() + 1);
        }

        return returnVal;
    }
    
    public ArticleDetails getPreviousURL(){
    	
    	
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
		if (currentChildIndex == 0 && currentGroupIndex > 0 || (childSize>0 && currentChildIndex == 1 && currentGroupIndex >0)) {
			Log.d("IssuesListFragment","Inside If of getPreviousURL: ");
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
			if (!expandableListView.isGroupExpanded(currentGroupIndex)) {
				expandableListView.expandGroup(currentGroupIndex);
				previousPosition = groupSize+childSize;
			}
			if(journalSections.get(currentGroupIndex).isSubSectionPresent()){
				currentChildIndex = (journalSections.get(currentGroupIndex).getArticles().size() - 1)+journalSections.get(currentGroupIndex).getSubSectionDetails().size();
			}else{
				currentChildIndex = journalSections.get(currentGroupIndex).getArticles().size() - 1;
			}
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
			
			articleDetail = subsections.get((childSize==0 ?0:childSize-1)).getArticles().get((subsectionSize-1));
		
		
		} else if (currentChildIndex > 0) {
			Log.d("IssuesListFragment","Inside Else If of getPreviousURL: ");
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

}
