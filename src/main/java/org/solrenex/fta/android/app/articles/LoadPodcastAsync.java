/*
 * Loads a podcast RSS feed off the UI thread and shows it in the podcast list with a text filter.
 * onPreExecute hides and empties the list. doInBackground runs a DOMParserAsyncTask on the feed
 * link and blocks until it returns. onPostExecute acts only while the podcast tab (tab_type 6) is
 * selected: it builds a new adapter, attaches an item click listener and the filter watcher, and
 * hides the loading indicator. The watcher filters through the adapter created here, or through
 * the adapter of leftListLinearLayout's first child when none has been created.
 */
package org.solrenex.fta.android.app.articles;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.PodCastListAdapter;
import org.solrenex.fta.android.data.DOMParserAsyncTask;
import org.solrenex.fta.android.data.PodCastFeed;

/*
         * An async task to load the podcasts
		 */
public class LoadPodcastAsync extends
        AsyncTask<Void, Void, Integer> {

    private Activity activity;
    private ArrayList<PodCastFeed> podcastFeeds;
    /**
     * Single feed URL handed to the parser; timeoutInSeconds below is passed to the parser with
     * it.
     */
    private String RSSFEEDLINK;
    private PodCastListAdapter podcastArrayAdapter;
    private SolrenexPodcastListView podcastsListView;
    private IssuesListFragment issuesListFragment;
    private LinearLayout webviewLoadingLinearLayout;
    private int timeoutInSeconds;
    private EditText filterText;
    private LinearLayout leftListLinearLayout;

    public LoadPodcastAsync(Activity activity,
                            ArrayList<PodCastFeed> podcastFeeds, String RSSFEEDLINK,
                            PodCastListAdapter podcastArrayAdapter,
                            SolrenexPodcastListView podcastsListView,
                            IssuesListFragment issuesListFragment,
                            LinearLayout webviewLoadingLinearLayout, int timeoutInSeconds,
                            EditText filterText, LinearLayout leftListLinearLayout ) {
        super();
        this.activity = activity;
        this.podcastFeeds = podcastFeeds;
        this.RSSFEEDLINK = RSSFEEDLINK;
        this.podcastArrayAdapter = podcastArrayAdapter;
        this.podcastsListView = podcastsListView;
        this.issuesListFragment = issuesListFragment;
        this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
        this.timeoutInSeconds = timeoutInSeconds;
        this.filterText = filterText;
        this.leftListLinearLayout = leftListLinearLayout;

    }

    /**
     * do not show podcast UI elements while loading
     */

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // hide and clear the podcast list
        podcastsListView.setVisibility(View.GONE);
        // Selection and adapter are dropped so the previous feed's rows are not shown or
        // selectable until the new feed arrives.
        podcastsListView.clearChoices();
        podcastsListView.setAdapter(null);
    }

    @Override
    protected Integer doInBackground(Void... params) {
        try {
            // On API level 11 or below execute already runs tasks in parallel. Later levels run
            // execute serially, which would queue the parser behind this still-running task, and
            // get() would then never return, so the thread pool is named explicitly.
            if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
                podcastFeeds = (ArrayList<PodCastFeed>) new DOMParserAsyncTask(
                        timeoutInSeconds, activity).execute(RSSFEEDLINK)
                        .get();
            } else {
                podcastFeeds = (ArrayList<PodCastFeed>) new DOMParserAsyncTask(
                        timeoutInSeconds, activity).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, RSSFEEDLINK).get();
            }
        } catch (InterruptedException e) {

            e.printStackTrace();
        } catch (ExecutionException e) {

            e.printStackTrace();
        }
        // The result is 1 in every case, including after a caught exception. When an exception is
        // caught, podcastFeeds keeps the list given to the constructor, and the check in
        // onPostExecute still passes.
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // set the screen to display podcast UI elements
        if( IssuesListFragment.tab_type==6){
        if (result == 1) {
            // the async task has completed
            podcastsListView.setVisibility(View.VISIBLE);
            // This replaces any adapter passed to the constructor, so the watcher's first branch
            // filters the freshly loaded feed.
            podcastArrayAdapter = new PodCastListAdapter(
                    activity,
                    android.R.layout.simple_list_item_1, podcastFeeds);
            podcastsListView.setAdapter(podcastArrayAdapter);
// Initialize the listener for when an item is clicked in the list
            PodcastListItemClickListener podcastListItemClickListener = new PodcastListItemClickListener(
                    (FragmentActivity) activity, podcastFeeds, this.issuesListFragment);
            podcastsListView.setOnItemClickListener(podcastListItemClickListener);
            // initialize filter text listener
            filterText.addTextChangedListener(filterTextWatcher);
        }

        // The activity layout must contain podcastLoadingLinearLayout here, since it is used
        // without a null check.
        activity.findViewById(R.id.podcastLoadingLinearLayout)
                .setVisibility(View.GONE);
        }
    }
    /**
     * Handle text change events
     * filter results
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

       

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            Log.d("onTextChanged", "onTextChanged: " + s + ":" + count);

            // The fallback branch requires leftListLinearLayout's first child to be a
            // SolrenexPodcastListView whose adapter is a PodCastListAdapter; otherwise the casts
            // throw.
            if (podcastArrayAdapter != null) {
                podcastArrayAdapter.getFilter().filter(s);
            } else {
                PodCastListAdapter ioPodCastListAdapter = (PodCastListAdapter) ((SolrenexPodcastListView) leftListLinearLayout
                        .getChildAt(0)).getAdapter();
                ioPodCastListAdapter.getFilter().filter(s);
            }
        }

        // Only onTextChanged acts; the other two callbacks are required by TextWatcher.
        @Override
        public void afterTextChanged(Editable s) {

        }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
    };

}
