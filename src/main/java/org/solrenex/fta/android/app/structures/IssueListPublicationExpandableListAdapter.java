/*
 * Feeds an expandable table-of-contents list in which each journal section is a group and its
 * subsection headers and article titles are the children. The constructor flattens the sections
 * into parallel arrays: children holds display strings, with headers prefixed by the "%$SUBSECT$%"
 * marker, and list holds the ArticleDetails at the same index, with null at header slots.
 * getChildView maps a flat child position back to a header or an article, either by walking the
 * subsections or, when a section reports none, by reading those arrays directly. The filter
 * searches article titles and hands its matches to the shared SolrenexConstants fields and the
 * fragment's handler instead of changing this adapter's own data. Expanding or collapsing a group
 * logs an analytics event.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.JournalSection;
import org.solrenex.fta.android.data.SubSectionDetails;
import org.json.JSONException;

public class IssueListPublicationExpandableListAdapter extends BaseExpandableListAdapter implements Filterable{
    private String DEBUG_TAG = IssueListPublicationExpandableListAdapter.class.getName();

    String PREFS_NAME = "CONFIG_PREFERENCES";

    /**
     * Section names indexed by group position; the length of this array is the group count.
     */
    private String[] groups;

    /**
     * Per group, the header markers and article short titles in display order; these lengths are
     * the child counts.
     */
    String[][] children;

    /**
     * ArticleDetails aligned index for index with children; slots at header positions stay null.
     */
    ArticleDetails[][]  list;
    ArticleDetails[][]  list1;


    Activity activity;
    private LayoutInflater layoutInflater;
    private IssuesListFragment issueListFragment;

    private LinearLayout leftListLinearLayout;
    private SolrenexExpandableListView expandableListView;

    private String type;
    static int gp=0;
    static int cp=0;
    static int oldgp=0;
    protected  String DEGUB_TAG=IssueListPublicationExpandableListAdapter.class.getName();
    SharedPreferences settings;
    private int subSectionCount,subSectionGroupNum;
    /**
     * Set per group to the counter of that group's last subsection, so it is 1 if that subsection
     * had a title and 0 otherwise.
     */
    int tit[];
    private Filter newFilter;
    private ArrayList<JournalSection> sections;

    public IssueListPublicationExpandableListAdapter (ArrayList<JournalSection> sections,Activity activity,IssuesListFragment issueListFragment,LinearLayout leftListLinearLayout,SolrenexExpandableListView expandableListView,String type) {

        this.activity = activity;
        this.sections = sections;
        groups = new String[sections.size()];
        children = new String[sections.size()][];
        list = new ArticleDetails[sections.size()][];
        list1= new ArticleDetails[sections.size()][];
        tit=new int[sections.size()];


        this.issueListFragment = issueListFragment;

        this.leftListLinearLayout = leftListLinearLayout;
        this.expandableListView = expandableListView;

        this.type = type;
        settings = activity.getSharedPreferences(PREFS_NAME, 0);
        // Every row starts at length zero, which the loop below uses to recognise the first
        // subsection that adds entries.
        for(int x=0;x<sections.size();x++)
        {
            // list[i][j]: i is the group number, j the entry index within that group
    	list[x]= new ArticleDetails[0];
        list1[x]= new ArticleDetails[0];
        }

        int x=0;
        
        int c;
   
            for (JournalSection journalSection : sections) {
                groups[x] = journalSection.getSectionName();
                List<String> titles = new ArrayList<String>();
                int counter=0;
                ArrayList<SubSectionDetails> subSectionDetailsList = journalSection.getSubSectionDetails();
                for (SubSectionDetails subsection	: subSectionDetailsList){
                	 c=0;
                	 counter=0;
                      
                  // Only a non-empty title gets a header entry; untitled subsections contribute
                  // articles only, and getChildView mirrors this rule.
                  if(subsection.getTitle()!=null&&subsection.getTitle().length()>=1){                	  
                	  titles.add("%$SUBSECT$%"+subsection.getTitle());
                      counter++;
                  }

              	ArrayList<ArticleDetails> articles =subsection.getArticles();

              	   // Rows are grown by copying into a larger array; after this block, c equals the
              	   // old length, which is the first free slot.
              	   if(list[x].length==0){
              		 list[x]= new ArticleDetails[articles.size()+counter];
              	  }
              	  else{
              		  c=list[x].length;
              	    	 ArticleDetails[] arr=new ArticleDetails[c];
              	    	for(int n=0;n<c;n++)
              	    		arr[n]=list[x][n];
              	  		list[x]= new ArticleDetails[articles.size()+list[x].length+counter];
              	  		for(int n=0;n<c;n++)
              	    		list[x][n]=arr[n];
              	  	}

              	// Skips the header slot and leaves it null. Example: a titled first subsection
              	// with 2 articles gives length 3 and articles at indexes 1 and 2; a titled second
              	// subsection with 3 articles makes c 3, the length 7, then c 4, with articles at
              	// indexes 4 to 6.
              	for(int m=0;m<counter;m++)
              		c=c+1;
                 for(int l=0;l<articles.size();l++,c++){
                	 titles.add(articles.get(l).getShortTitle());
                	 
                	 ArticleDetails itemAdtl=articles.get(l);
                	 list[x][c]=itemAdtl;

                 }
                  
              }
              // children[x] and list[x] end up the same length, so a child position indexes both.
              children[x]= (String[]) titles.toArray(new String[0]);
              tit[x]=counter;
              String num=""+x+" "+children[x].length+"sas"+list[x].length;
                x++;
              
          }
    }
    
    /**
     * The Flurry key comes from AppMain.json and is null if reading it throws JSONException;
     * expand and collapse log the same event.
     */
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);

        String FLURRY_KEY;
        try{
            FLURRY_KEY = ConfigUtil.instance().getConfig("AppMain.json", activity).getString("flurryAppKeyiPhone");
        } catch (org.json.JSONException e){
            FLURRY_KEY = null;
        }
        FlurryAgent.onStartSession(activity, FLURRY_KEY);
        FlurryAgent.logEvent("toC section was toggled");
        FlurryAgent.onEndSession(activity);

    }

    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);

        String FLURRY_KEY;
        try{
            FLURRY_KEY = ConfigUtil.instance().getConfig("AppMain.json", activity).getString("flurryAppKeyiPhone");
        } catch (org.json.JSONException e){
            FLURRY_KEY = null;
        }
        FlurryAgent.onStartSession(activity, FLURRY_KEY);
        FlurryAgent.logEvent("toC section was toggled");
        FlurryAgent.onEndSession(activity);
    }

    /**
     * Header entries are returned with their marker prefix still attached.
     */
    public Object getChild(int groupPosition, int childPosition) {
        return children[groupPosition][childPosition];
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Header entries count as children, so headers occupy list positions too.
     */
    public int getChildrenCount(int groupPosition) {
        return children[groupPosition].length;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	
    	List<SubSectionDetails> subSectionDetails = sections.get(groupPosition).getSubSectionDetails();
        boolean isSubSectionPresent = sections.get(groupPosition).isSubSectionPresent();
        String TAG_SubSectionColor = "subSectionColor";
		String SubSectionColor = settings.getString(TAG_SubSectionColor, "");
		// k is the offset still to be consumed; it is set to -1 once a row is built, which stops
		// the walk.
		int k=childPosition;
        if (isSubSectionPresent) {
        	for (int i = 0; i<subSectionDetails.size(); i++ ){
        		if(k >= 0){
        		// An untitled subsection has no header row, so adding one makes its first article
        		// land at k=1, as it would after a header.
        		if(subSectionDetails.get(i).getTitle()==null||subSectionDetails.get(i).getTitle().length()<1)
        			k=k+1;
        		// Within this subsection, k=0 is the header and k=n is article n-1.
        		if(k<=(subSectionDetails.get(i).getArticles().size())){
        			// Given the step above, k can only be 0 here when the title is non-empty.
        			if(k==0){
        					if (subSectionDetails.get(i).getTitle()!= null) {
        					
        					layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			            	convertView = layoutInflater.inflate(R.layout.sub_group_row, null);

			            	TextView subSectionTextView = (TextView) convertView.findViewById(R.id.subgroupname);
			            	subSectionTextView.setText(Html.fromHtml(subSectionDetails.get(i).getTitle()));
			            	convertView.setTag("SubSection");
			            		try{
			            			// If the stored color cannot be parsed, the exception is
			            			// swallowed and the default background is kept.
			            			subSectionTextView.setBackgroundColor(Color.parseColor(SubSectionColor));
                                }
                                catch (Exception e){
			            		}
			            	k=-1;
        					}else{
        						k=1;
        					}
			            } else{        
			            	layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			            	convertView = layoutInflater.inflate(R.layout.child_row, null);

			              TextView childTextView = (TextView) convertView.findViewById(R.id.childname);
			              childTextView.setText(Html.fromHtml(subSectionDetails.get(i).getArticleDetailsAt(k-1).getShortTitle()));
			              convertView.setTag(subSectionDetails.get(i).getArticleDetailsAt(k-1));
			              k=-1;
			            }
        		}
        		else{
        			// Skips this subsection's header and all its articles. Example: subsections
        			// with 2 and 3 articles and position 4 give k=4-3=1, which is the first
        			// article of the second subsection.
        			k=k-(subSectionDetails.get(i).getArticles().size()+1);
        		}
        		
        		  }
        	}
        } else {
        	 // A new row is inflated on every call, so recycled views are not reused.
        	 layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		  convertView = layoutInflater.inflate(R.layout.child_row, null);

                TextView childTextView = (TextView) convertView.findViewById(R.id.childname);
                  String title=children[groupPosition][childPosition].toString();
                                          // Marker rows are hidden; their list slot is null, so
                                          // this check has to come before the list read.
                                          boolean val= contains(title,"%$SUBSECT$%");
                                  if(val){
                                          childTextView.setText(Html.fromHtml(children[groupPosition][childPosition]));
                                          childTextView.setVisibility(View.GONE);
                                          convertView.setVisibility(View.GONE);
                                  }
                                  else{
                                          childTextView.setText(Html.fromHtml(list[groupPosition][childPosition].getShortTitle()));
                                          convertView.setTag(list[groupPosition][childPosition]);
                                          convertView.setVisibility(View.VISIBLE);
                                          
                                  }

			
        }
        // If no subsection matches the position, the convertView passed in is returned unchanged.
        return convertView;
    }
    /**
     * Case-insensitive substring test in which a null argument counts as empty.
     */
    public boolean contains(String haystack,String needle){
        // Treat null as empty to avoid NPE.
        if (needle == null) needle = "";
        if (haystack == null) haystack = "";
        haystack = haystack.toLowerCase();
        needle = needle.toLowerCase();
        return haystack.contains(needle);
    }



    public Object getGroup(int groupPosition) {
    	subSectionCount = 0;
        return groups[groupPosition];
    }

    public int getGroupCount() {
        return groups.length;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Inflates a row only when no recycled view is supplied.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.group_row, null);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.groupname);
        tv.setText(Html.fromHtml(getGroup(groupPosition).toString()));

        // Both preferences must hold valid color strings, because Color.parseColor throws
        // IllegalArgumentException otherwise and the exception is not caught here.
        String gr1 = settings.getString("gradient1", "");
	    String gr2 = settings.getString("gradient2", "");
	                                  
	    GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
	        new int[] { Color.parseColor(gr1), Color.parseColor(gr2) });
	    gd.setCornerRadius(0f);
	   	tv.setBackgroundDrawable(gd);
	    
        convertView.setTag("Group");

        return convertView;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * IDs are the group and child positions themselves.
     */
    public boolean hasStableIds() {
        return true;
    }

    /**
     * A single Filter is created on first use and returned on every later call.
     */
    public Filter getFilter() {
        if(newFilter == null)
        {
        	newFilter = new Filter(){

        		@Override
        		protected void publishResults(CharSequence constraint, FilterResults results) {
        			// The results object is ignored; the list is only asked to redraw.
        			notifyDataSetChanged();
        		}

        		@Override
        		protected FilterResults performFiltering(CharSequence constraint) {
        			// The constraint must be non-null; matching is case-insensitive because both
        			// sides are lowercased.
        			String searchString = constraint.toString().toLowerCase();
        			Log.d(DEBUG_TAG,"constraint : "+searchString);
        			
        			FilterResults newFilterResults = new FilterResults();
        			// An empty search only clears isFiltered and leaves
        			// SolrenexConstants.journalSections as it is.
        			if(searchString.equals(""))
        			{   
        				SolrenexConstants.isFiltered = false;
        			}
        			else
        			{
        				if(SolrenexConstants.journalSections != null && SolrenexConstants.journalSections.size()>0)
        					SolrenexConstants.journalSections.clear();
        				// Searches the fragment's static instance list, not the sections given to
        				// this adapter.
        				List<JournalSection> journalSects = IssuesListFragment.issuesListFragment.journalSections;
        				List<JournalSection> returnJournalSects = new ArrayList<JournalSection>();
        				JournalSection jrnlSect = null;
        				SubSectionDetails subSect = null;
        				ArticleDetails artclDtls = null;
        				for(int i = 0;i<journalSects.size();i++){
        					
        					for(int j = 0;j<journalSects.get(i).getSubSectionDetails().size();j++){
        						for(int k = 0;k<journalSects.get(i).getSubSectionAt(j).getArticles().size();k++){
        							artclDtls = journalSects.get(i).getSubSectionAt(j).getArticleDetailsAt(k);
        							if(artclDtls.getShortTitle().toLowerCase().contains(searchString)){
        								// Copies are created only on the first match, so sections
        								// and subsections with no matching article are left out;
        								// each copy holds only the matched articles.
        								if(subSect == null){
        									subSect = new SubSectionDetails();
        									subSect.setTitle (journalSects.get(i).getSubSectionAt(j).getTitle());
        								}
        								if(jrnlSect == null){
        									jrnlSect = new JournalSection();
        									jrnlSect.setSectionName(journalSects.get(i).getSectionName());
        									jrnlSect.setSubSectionPresent(journalSects.get(i).isSubSectionPresent());
        									jrnlSect.setVolume(journalSects.get(i).getVolume());
        									jrnlSect.setIssue(journalSects.get(i).getIssue());	
        								}
        								jrnlSect.addArticleDetails(artclDtls);
        								subSect.addArticleDetails(artclDtls);
        							}
        						}
        						// Closes the current subsection copy once its articles have been
        						// scanned, so the next subsection starts a fresh one.
        						if(subSect != null && jrnlSect != null){
        							jrnlSect.addSubSection(subSect);
        							subSect = null;
        						}
        					}
        					if(jrnlSect != null){
        						returnJournalSects.add(jrnlSect);
        						jrnlSect = null;
        					}
        				}
        				// Example: searching "heart" keeps only a section that has an article
        				// whose short title contains "heart", with that article under a copy of
        				// its subsection.
        				SolrenexConstants.journalSections = (ArrayList<JournalSection>) returnJournalSects;
        				SolrenexConstants.isFiltered = true;
        				// Message 1 tells the fragment to show the new results; newFilterResults
        				// stays empty, so the logged count is 0.
        				IssuesListFragment.issuesListFragment.searchResultsHandler.sendEmptyMessage(1);
        			}			
        			Log.d(DEGUB_TAG, "Filter Results Count " + newFilterResults.count);
        			return newFilterResults;
        		}
        	};
        }
        return newFilter;
    }
    
    /**
     * Returns the adapter's own array rather than a copy.
     */
    public String[][] getAdapterChildren() {
        return children;
    }

}
