/*
 * An ArrayAdapter of PodCastFeed items that only passes the context and item layout resource id to
 * its superclass constructor.
 */
package org.solrenex.fta.android.app.structures;

import android.content.Context;
import android.widget.ArrayAdapter;

import org.solrenex.fta.android.data.PodCastFeed;

public class HideViewListAdapter extends ArrayAdapter<PodCastFeed> 
{
	 private static final String DEBUG_TAG = HideViewListAdapter.class.getName();
	 
	public HideViewListAdapter(Context context, int textViewResourceId) 
	{
		super(context, textViewResourceId);
	 }
	
}
