/*
 * Toggles the list filter field from the action bar search button. Hiding the field clears its
 * text and re-expands every group of the shared issues list, except when the list type is
 * "Podcast". Showing it focuses the field and asks for the soft keyboard. The field is the one
 * passed in at construction, and the list state is read through IssuesListFragment's static
 * instance.
 */
package org.solrenex.fta.android.app.articles;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.solrenex.fta.android.app.issuelist.IssuesListFragment;

/**
 * This is the handler for whenever the action bar search button is clicked
 */
public class ActionBarSearchButtonListener implements View.OnClickListener {

    TextView filterText = null;

    public ActionBarSearchButtonListener(TextView filterText) {
        this.filterText = filterText;
    }

    @Override
    public void onClick(View v) {
        // toggles the filter field: a second press clears and hides it again
        if (filterText.getVisibility() == View.VISIBLE) {
            this.filterText.setText("");
            this.filterText.setVisibility(View.GONE);
            // expand all groups again
            if (!IssuesListFragment.issuesListFragment.type.equals("Podcast")) {
                // Every group up to the adapter's current count is expanded, so any group that was
                // collapsed while the filter was in use becomes visible again.
                for (int i = 0; i < IssuesListFragment.issuesListFragment.expandableListView
                        .getExpandableListAdapter().getGroupCount(); i++) {
                    IssuesListFragment.issuesListFragment.expandableListView.expandGroup(i);
                }
            }
        } else {
            filterText.setVisibility(View.VISIBLE);
            filterText.requestFocus();
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE; SHOW_IMPLICIT requests
            // the keyboard without forcing it open.
            InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService("input_method");
            mgr.showSoftInput(filterText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void reLoad() {
        if (IssuesListFragment.issuesListFragment.type.equals("Podcast")) {
        } else if (IssuesListFragment.issuesListFragment.type.equals("Issues")) {
        } else if (IssuesListFragment.issuesListFragment.type.equals("Favorites")) {
        } else if (IssuesListFragment.issuesListFragment.type.equals("OnlineFirst")) {
        } else if (IssuesListFragment.issuesListFragment.type.equals("History")) {
        }

    }

} // end listener
