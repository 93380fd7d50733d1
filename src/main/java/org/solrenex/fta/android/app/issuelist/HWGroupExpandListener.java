/*
 * When any group expands, marks one fixed list position as checked. The position and list are
 * fixed at construction, so the highlight does not depend on which group opened.
 */
package org.solrenex.fta.android.app.issuelist;

import android.widget.ExpandableListView;

import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;

class HWGroupExpandListener implements ExpandableListView.OnGroupExpandListener
{
    private int checkPosition;
    private SolrenexExpandableListView expandableListView;

    public HWGroupExpandListener(int checkPosition, SolrenexExpandableListView expandableListView)
    {
      this.checkPosition = checkPosition;
      this.expandableListView = expandableListView;
    }

    @Override
    public void onGroupExpand(int groupPosition)
    {
      // groupPosition is ignored; checkPosition is used as given.
      this.expandableListView.setItemChecked(checkPosition, true);
    }
}
