/*
 * Base fragment that enables options-menu participation once its activity exists;
 * showMenuForThisFragment defaults to true.
 */
package org.solrenex.fta.android.app.jdenew;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class FTABaseFragment extends Fragment{
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	protected boolean showMenuForThisFragment(){
		return true;
	}
}
