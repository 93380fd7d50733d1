/*
 * Toggles the share panel's visibility on each click.
 */
package org.solrenex.fta.android.app.fulltext;

import android.view.View;
import android.widget.LinearLayout;

public class ShareJournalButtonListener implements View.OnClickListener {
	
	LinearLayout shareJournalLinearLayout;
	
	public ShareJournalButtonListener(LinearLayout shareJournalLinearLayout) {
		this.shareJournalLinearLayout = shareJournalLinearLayout;
	}

	@Override
	public void onClick(View arg0) {
		// Only VISIBLE counts as shown: an INVISIBLE or GONE panel becomes VISIBLE, and a visible
		// one becomes GONE, freeing its layout space.
		if(shareJournalLinearLayout.getVisibility() == View.VISIBLE) {
			shareJournalLinearLayout.setVisibility(View.GONE);
		}
		else {
			shareJournalLinearLayout.setVisibility(View.VISIBLE);
		}
		
	}

}
