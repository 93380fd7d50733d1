/*
 * Support-library Fragment subclass that adds no fields or behaviour of its own.
 */
package org.solrenex.fta.android.app.fid;

import android.support.v4.app.Fragment;

public class FIDFragment extends Fragment{
	
}
