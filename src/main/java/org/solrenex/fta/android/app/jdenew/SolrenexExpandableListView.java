/*
 * An ExpandableListView that reacts to pinch gestures: pinching out expands every group and
 * pinching in collapses them. Each scale callback also logs an analytics event through Flurry. The
 * listener changes the list held by the static IssuesListFragment.issuesListFragment, not this
 * view, so that fragment, its list and its adapter must exist before a pinch.
 */
package org.solrenex.fta.android.app.jdenew;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ExpandableListView;

import com.flurry.android.FlurryAgent;

import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.json.JSONException;

public class SolrenexExpandableListView extends ExpandableListView{
	private static String DEBUG_TAG = "SolrenexExpandableListView";
	private ScaleGestureDetector mScaleDetector;
	private float mPosX;
	private float mPosY;

	public SolrenexExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener(context));
	}
	public SolrenexExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener(context));
	}
	public SolrenexExpandableListView(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener(context));
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Let the ScaleGestureDetector inspect all events.
		mScaleDetector.onTouchEvent(ev);
		// The result is true if either the list or the detector consumes the event. When the list
		// returns false, the detector is given the same event a second time.
		return super.onTouchEvent(ev) || mScaleDetector.onTouchEvent(ev);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(mPosX, mPosY);
		canvas.restore();
	}

	private class ScaleListener
	extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private Context context;
		
		public ScaleListener(Context context){
			this.context = context;
		}
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			Log.d(DEBUG_TAG, "detector: " + detector.getScaleFactor());
			float scaleValue = detector.getScaleFactor();
			// If the config lookup throws JSONException, the key stays null and the session is
			// still started with it.
			String FLURRY_KEY = null;
			try {
				FLURRY_KEY = ConfigUtil.instance().getConfig(
						"AppMain.json", context)
						.getString("flurryAppKeyiPhone");
			} catch (JSONException e) {
			}
			// A session is opened and closed around one event on every onScale call, and onScale
			// fires repeatedly during a single pinch.
			FlurryAgent.onStartSession(context, FLURRY_KEY);
			FlurryAgent.logEvent("toC section was toggled");

			// method to stop the session
			FlurryAgent.onEndSession(context);
			// Pinch out expands all groups, pinch in collapses them
			if(scaleValue > 1){
				// A factor above 1 means the fingers moved apart. For example, 1.05 expands all
				// groups, while 0.95, or exactly 1.0, collapses them. The group count is reread
				// from the adapter on every pass.
				for (int i = 0; i < IssuesListFragment.issuesListFragment.
						expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
					IssuesListFragment.issuesListFragment.
					expandableListView.expandGroup(i);
				}
			}else{
				for (int i = 0; i < IssuesListFragment.issuesListFragment.
						expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
					IssuesListFragment.issuesListFragment.
					expandableListView.collapseGroup(i);
				}
			}
			// Returning true marks the scale as consumed, so the next factor is measured from this
			// event.
			return true;
		}
	}
	
}
