/*
 * A fragment with no state or logic that only shows the tempissuefragment layout.
 */
package org.solrenex.fta.android.app.issuelist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.solrenex.fta.android.app.jdenew.R;

public class TempIssueListFragment extends Fragment 
{
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)   
  {
    // Passes false so the layout is not attached here; the fragment system adds the returned view
    // to the container itself.
    return inflater.inflate(R.layout.tempissuefragment, container, false);
  }
}
