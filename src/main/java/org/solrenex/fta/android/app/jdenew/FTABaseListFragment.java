/*
 * List-fragment base that adds a settings item opening the common preferences screen.
 * onActivityCreated enables the options menu. onCreateOptionsMenu inflates options_menu when
 * showMenuForThisFragment allows it and attaches the preferences Intent to the settings item.
 * onOptionsItemSelected then launches the Intent stored on that item, so menu creation must run
 * first.
 */
package org.solrenex.fta.android.app.jdenew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

import org.solrenex.fta.android.app.preferences.FTADroidCommonPreferencesActivity;

public class FTABaseListFragment extends ListFragment{
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The event is logged for every selected item, before the id is checked.
		FlurryAgent.logEvent("Settings screen was opened");
		switch (item.getItemId()) {
		case R.id.settings_option_item:
			getActivity().startActivity(item.getIntent());
			break;
		}
		// Every item is reported as handled, so other fragments and the activity never receive it.
		return true;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(showMenuForThisFragment()){
			inflater.inflate(R.menu.options_menu, menu);
			// preferences screen opened from the settings item
			Intent prefsIntent = new Intent(getActivity().getApplicationContext(), FTADroidCommonPreferencesActivity.class);
			MenuItem preferences = menu.findItem(R.id.settings_option_item).setIcon(R.drawable.settings);
			preferences.setIntent(prefsIntent);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	protected boolean showMenuForThisFragment(){
		return true;
	}
	
}
