/*
 * A FragmentActivity whose onCreate only calls the superclass and sets no layout.
 */
package org.solrenex.fta.android.app.jdenew;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class DemoActivity extends FragmentActivity{
	
	String TAG = "DemoActivity";
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
	}
}
