/*
 * Click handler that switches the journal screen to cover-flow mode: it hides the grid, or the
 * list when there is no grid, and shows the gallery.
 */
package org.solrenex.fta.android.app.multijournal;

import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

public class MultiJournalCoverViewButtonListener implements View.OnClickListener
{
    GridView multiJournalGridView;
    ListView multiJournalListView;
    Gallery multiJournalGallery;

    public MultiJournalCoverViewButtonListener(GridView multiJournalGridView, ListView multiJournalListView, Gallery multiJournalGallery)
    {
        this.multiJournalGridView = multiJournalGridView;
        this.multiJournalListView = multiJournalListView;
        this.multiJournalGallery = multiJournalGallery;
    }

    @Override
    public void onClick(View view) 
    {
        // The list is hidden only when the grid is null, so in that case the list must be
        // non-null.
        if(multiJournalGridView != null)
        {
            multiJournalGridView.setVisibility(View.GONE);
        }
        else
        {
            multiJournalListView.setVisibility(View.GONE);
        }
        multiJournalGallery.setVisibility(View.VISIBLE);
    }
}
