/*
 * Handles a tap on the abstract control by switching the screen to a loading state, recording the
 * abstract URL in the shared SolrenexConstants.showInAppUrl and starting an UpdateUrlAsyncTask to
 * load it. The paired FullTextButtonListener must be set through setFullTextButtonListener before
 * the first click, because onClick reads its task without a null check and cancels that task if it
 * is still running. The task this click starts is kept here and exposed by getUpdateUrlAsyncTask.
 * The connection timeout comes from AppMain.json and falls back to 30 seconds.
 */
package org.solrenex.fta.android.app.fulltext;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.solrenex.fta.android.app.articles.UpdateUrlAsyncTask;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.ArticleSectionDetails;
import org.json.JSONException;

/**
 * 
 *         This java class contains events which are fired when abstract Button
 *         is clicked
 * 
 */
public class AbstractButtonListener implements OnClickListener {

	/**
	 * Paired listener whose running task is cancelled on each click; it must be non-null by the
	 * time onClick runs.
	 */
	private FullTextButtonListener fullTextButtonListener;
	/**
	 * Task started by the most recent click; each click replaces it without cancelling the
	 * previous one from this field.
	 */
	private UpdateUrlAsyncTask updateUrlAsyncTask;
	/**
	 * Uses FullTextButtonListener's class name, so this listener's log lines appear under that
	 * listener's tag.
	 */
	String DEBUG_TAG = FullTextButtonListener.class.getName();
	private Activity activity;
	private WebView viewer;
	private Button validateLoginButton;
	private Button favouriteButton;
	private Button tablesandfiguresButton;
	private LinearLayout anchorOverlayLinearLayout;
	private String abstractURL;
	private ArticleDetails articleDetails;
	private ContentFragment contentFragment;
	private LinearLayout webviewLoadingLinearLayout;
	private ImageView actionBarAbstractImageView;
	private ImageView actionBarFullTextImageView;

	/**
	 * @param activity
	 * @param viewer
	 * @param validateLoginButton
	 * @param favouriteButton
	 * @param tablesandfiguresButton
	 * @param anchorOverlayLinearLayout
	 * @param anchorAbstractList
	 * @param progressDialog
	 */
	public AbstractButtonListener(Activity activity, WebView viewer,
			Button validateLoginButton, Button favouriteButton,
			Button tablesandfiguresButton,
			LinearLayout anchorOverlayLinearLayout,
			List<ArticleSectionDetails> anchorAbstractList,
			ProgressDialog progressDialog,
			String abstractURL,
			ArticleDetails articleDetails,
			ContentFragment contentFragment,
			LinearLayout webviewLinearLayout,
			LinearLayout webviewLoadingLinearLayout,
			TextView webviewLoadingTitle,
			ProgressBar webviewLoadingProgressBar,
			ImageView actionBarAbstractImageView, 
			ImageView actionBarFullTextImageView
			) {
		this.activity = activity;
		this.viewer = viewer;
		this.validateLoginButton = validateLoginButton;
		this.favouriteButton = favouriteButton;
		this.tablesandfiguresButton = tablesandfiguresButton;
		this.anchorOverlayLinearLayout = anchorOverlayLinearLayout;
		this.abstractURL = abstractURL;
		this.articleDetails = articleDetails;
		this.contentFragment = contentFragment;
		this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
		this.actionBarAbstractImageView = actionBarAbstractImageView;
		this.actionBarFullTextImageView = actionBarFullTextImageView;
	}

	/**
	 * @return the fullTextButtonListener
	 */
	public FullTextButtonListener getFullTextButtonListener() {
		return fullTextButtonListener;
	}

	/**
	 * @param fullTextButtonListener
	 *            the fullTextButtonListener to set
	 */
	public void setFullTextButtonListener(
			FullTextButtonListener fullTextButtonListener) {
		this.fullTextButtonListener = fullTextButtonListener;
	}

	/**
	 * @return the updateUrlAsyncTask
	 */
	public UpdateUrlAsyncTask getUpdateUrlAsyncTask() {
		return updateUrlAsyncTask;
	}

	/**
	 * @param updateUrlAsyncTask
	 *            the updateUrlAsyncTask to set
	 */
	public void setUpdateUrlAsyncTask(UpdateUrlAsyncTask updateUrlAsyncTask) {
		this.updateUrlAsyncTask = updateUrlAsyncTask;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		Log.d(DEBUG_TAG, "Inside Abstract Button onClick");
		// The views are switched to the loading state before the task is built, and the task
		// receives these same views.
		viewer.setVisibility(View.GONE);
		anchorOverlayLinearLayout.setVisibility(View.GONE);
		webviewLoadingLinearLayout.setVisibility(View.VISIBLE);
		validateLoginButton.setVisibility(View.GONE);
		// Other code reading this shared static field will now see the abstract URL.
		SolrenexConstants.showInAppUrl = this.abstractURL;
		tablesandfiguresButton.setVisibility(View.GONE);
		actionBarAbstractImageView.setVisibility(View.VISIBLE);
		actionBarFullTextImageView.setVisibility(View.GONE);
		// The default of 30 seconds stays in effect when reading the config throws JSONException,
		// for example when timeoutSeconds is missing.
		int timeOutInSeconds = 30;
		try {
			timeOutInSeconds = ConfigUtil
					.instance()
					.getConfig(
							"AppMain.json",
							activity).getInt(
							"timeoutSeconds");
		} catch (JSONException je) {
			Log.d(LoginUtil.class.getName(),
					"Exception in reading http connection timeout period."
							+ je.getMessage());
		}
		
		// Only a task in RUNNING state is cancelled; a PENDING or FINISHED task is left alone, and
		// cancel(true) lets its worker thread be interrupted.
		if (fullTextButtonListener.getUpdateUrlAsyncTask() != null && fullTextButtonListener.getUpdateUrlAsyncTask().getStatus() ==  AsyncTask.Status.RUNNING) {
			fullTextButtonListener.getUpdateUrlAsyncTask().cancel(true);
		}
		
		updateUrlAsyncTask = new UpdateUrlAsyncTask(
				activity,
				viewer,
				validateLoginButton,
				webviewLoadingLinearLayout, 
				anchorOverlayLinearLayout,
				articleDetails,
				false,
				false, timeOutInSeconds, null);

		// On API level 11 or below plain execute is used; above that, THREAD_POOL_EXECUTOR makes
		// the task run in parallel with other AsyncTasks instead of queueing on the default serial
		// executor. The empty string is the task's single parameter.
		if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
			updateUrlAsyncTask.execute("");
		} else {
			updateUrlAsyncTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		}

	}

}
