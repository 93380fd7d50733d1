/*
 * ListView for a list of podcast feeds. Only the three-argument constructor stores the feeds and
 * builds a ScaleGestureDetector around a ScaleListener given the activity, this view and the
 * feeds. The two layout-inflation constructors leave the feeds and the detector null.
 */
package org.solrenex.fta.android.app.jdenew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

import java.util.ArrayList;

import org.solrenex.fta.android.app.structures.ScaleListener;
import org.solrenex.fta.android.data.PodCastFeed;

public class SolrenexPodcastListView extends ListView{
	private static String DEBUG_TAG = SolrenexPodcastListView.class.getName();
	private float mPosX;
	private float mPosY;
	ArrayList<PodCastFeed> podcastFeeds;
	private ScaleGestureDetector mScaleDetector;
	private Activity activity;
	
	public SolrenexPodcastListView(Context context ,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public SolrenexPodcastListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SolrenexPodcastListView(Context context, Activity activity, ArrayList<PodCastFeed> podcastFeeds) {
		super(context);
		this.podcastFeeds = podcastFeeds;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener(activity, this, podcastFeeds));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// save and restore bracket the translation by mPosX and mPosY so it does not carry over to
		// later drawing on the same canvas.
		canvas.save();
		canvas.translate(mPosX, mPosY);
		canvas.restore();
	}

	
}
