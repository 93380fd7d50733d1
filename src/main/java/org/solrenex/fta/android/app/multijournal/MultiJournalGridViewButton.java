/*
 * Click handler that does the reverse of the cover-view listener: it hides the gallery and shows
 * the grid view, or the list view when no grid exists.
 */
package org.solrenex.fta.android.app.multijournal;

import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

public class MultiJournalGridViewButton implements View.OnClickListener
{
    GridView multiJournalGridView;
    ListView multiJournalListView;
    Gallery multiJournalGallery;

    public MultiJournalGridViewButton(GridView multiJournalGridView, ListView multiJournalListView, Gallery multiJournalGallery)
    {
        this.multiJournalGridView = multiJournalGridView;
        this.multiJournalListView = multiJournalListView;
        this.multiJournalGallery = multiJournalGallery;
    }

    @Override
    public void onClick(View view) 
    {
        multiJournalGallery.setVisibility(View.GONE);
        // The grid takes precedence; the list is only shown when the grid is null, so the list
        // must then be non-null.
        if(multiJournalGridView != null)
        {
            multiJournalGridView.setVisibility(View.VISIBLE);
        }
        else
        {
            multiJournalListView.setVisibility(View.VISIBLE);
        }
    }
}
