/*
 * A WebView that, on each touch, hides the share panel of the current content fragment if it is
 * showing, then offers the event to a gesture detector before WebView's own handling. It reads the
 * static ContentFragment.contentFragment instance, so that fragment and its panel must exist
 * before the view is touched.
 */
package org.solrenex.fta.android.app.jdenew;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class SolrenexContentWebview extends WebView{
	String TAG = "SolrenexContentWebview";
	String DEBUG_TAG = "SolrenexContentWebview";
	
	private Context context;
	private GestureDetector gestureDetector;
	
	LinearLayout splitbarLinearLayout;
	
	public SolrenexContentWebview(Context context) {
		super(context);
		this.context = context;
		// The listener receives this view and its context.
		gestureDetector = new GestureDetector(context, new WebViewGestureListener(this, this.context));
	}

	public SolrenexContentWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		gestureDetector = new GestureDetector(context, new WebViewGestureListener(this, this.context));
	}

	public SolrenexContentWebview(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
	    // Masking with ACTION_MASK drops the pointer index bits, so the action is compared by type
	    // alone.
	    switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN: {
	            Log.d(DEBUG_TAG, "Inside Touch");
	            break;
	        }
	    }
	    Log.d(TAG, "Touched------");
    	if(ContentFragment.contentFragment.shareJournalLinearLayout.getVisibility() == View.VISIBLE){
    		ContentFragment.contentFragment.shareJournalLinearLayout.setVisibility(View.GONE);
    	}
        // Short-circuit: when the detector consumes the event, WebView's own touch handling never
        // sees it.
        return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
	}
}
