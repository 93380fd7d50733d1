/*
 * A Gallery subclass that adds nothing beyond a constructor taking only a Context.
 */
package org.solrenex.fta.android.app.multijournal;

import android.content.Context;
import android.widget.Gallery;

public class MultiJournalGallery extends Gallery
{
    public MultiJournalGallery(Context context)
    {
        super(context);
    }
}
