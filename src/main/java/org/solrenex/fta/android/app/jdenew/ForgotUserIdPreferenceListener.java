/*
 * Preference click listener that does nothing and returns false, leaving the click to default
 * preference handling.
 */
package org.solrenex.fta.android.app.jdenew;

import android.preference.Preference;

public class ForgotUserIdPreferenceListener implements Preference.OnPreferenceClickListener{

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}
	
}
