package org.solrenex.fta.android.app.articles;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.ContentActivity;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.JournalSection;

/**
 * This is the listener that is notified whenever an article in the list is clicked. If the content fragment is in the layout it is updated, otherwise the content activity is started
 */
public class IssueListArticleListOnChildClickListener implements
        ExpandableListView.OnChildClickListener {
    /**
     * debugging string
     */
    private static String DEBUG_TAG = IssueListArticleListOnChildClickListener.class.getName();

    private SolrenexExpandableListView expandableListView;
    private FragmentActivity activity;
    private ArrayList<JournalSection> journalSections;
    private IssuesListFragment issuesListFragment;

    public IssueListArticleListOnChildClickListener(
            SolrenexExpandableListView expandableListView,
            FragmentActivity activity,
            ArrayList<JournalSection> journalSections,
            IssuesListFragment issuesListFragment) {
        this.expandableListView = expandableListView;
        this.activity = activity;
        this.journalSections = journalSections;
        this.issuesListFragment = issuesListFragment;
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        if (v.getTag() != null) {
            if ("SubSection".equals(v.getTag())) {
                // do nothing
                return false;
            }
        }

        TimerSingleton.numberOfArticleSwipeCurrent++;
        SolrenexConstants.pageLoadingFinished = false;
        this.issuesListFragment.setCurrentChildIndex(childPosition);
        this.issuesListFragment.setCurrentGroupIndex(groupPosition);
        expandableListView.setItemChecked(expandableListView.getPositionForView(v), true);

        //Interact between the fragments that are on the screen can be worked out via the id
        ContentFragment contentFragmentViewer = (ContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.issues_content_fragment);

        //Find the ArticleDetails which was stored on the Tag of the view
        ArticleDetails articleDetails = (ArticleDetails) v.getTag();


        if (articleDetails != null && articleDetails.getSectionName() != null && !(articleDetails.getSectionName().equals(""))) {
            SolrenexConstants.sectionName = articleDetails.getSectionName();
        }

        String urlToLoad = articleDetails.getUrl();


        //If the content fragment exists and is currently visible in the layout
        if (contentFragmentViewer != null && contentFragmentViewer.isInLayout()) {
            //First initialize ArrayList<JournalSection> and set the appropriate boolean value.
            JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity.getApplicationContext();
            journalSectionsApplicationClass.setJournalSections(journalSections);
            journalSectionsApplicationClass.setJournalSectionsValueSet(true);
            journalSectionsApplicationClass.setArticleDetailsForContentFragment(articleDetails);

            contentFragmentViewer.setWebViewUI(articleDetails);

        } else {
            //First initialize ArrayList<JournalSection> and set the appropriate boolean value.
            JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity.getApplicationContext();
            journalSectionsApplicationClass.setJournalSections(journalSections);
            journalSectionsApplicationClass.setJournalSectionsValueSet(true);
            journalSectionsApplicationClass.setArticleDetailsForContentFragment(articleDetails);
			
			/*
			 * Pass extras
			 */
            Intent showContent = new Intent(activity, ContentActivity.class);
            showContent.putExtra("type", "list");
            Log.d(DEBUG_TAG, "On Child clicked");
            activity.startActivity(showContent);
        }
        return false;
    }
}
