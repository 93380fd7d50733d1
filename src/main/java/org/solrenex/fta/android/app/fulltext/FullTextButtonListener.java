/*
 * Handles a click on the full-text control by putting the article screen into its loading state,
 * storing the full-text address in a shared static, stopping any running abstract task and
 * starting a background UpdateUrlAsyncTask. The constructor only stores the views and data it is
 * given and builds the device-form URL once. setAbstractButtonListener must be called before the
 * first click, because onClick reads the abstract listener's task without a null check. Each click
 * replaces updateUrlAsyncTask with a new task, and the getter exposes that task.
 */
package org.solrenex.fta.android.app.fulltext;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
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
import org.solrenex.fta.android.data.JournalDAO;
import org.json.JSONException;

@SuppressLint("NewApi")
public class FullTextButtonListener implements View.OnClickListener
{
	private Activity activity;
	private WebView viewer;
	private Button validateLoginButton;
	private Button tablesandfiguresButton;
	private LinearLayout anchorOverlayLinearLayout;
	private List<ArticleSectionDetails> anchorAbstractList;
	private String fullTextURL;
	private UpdateUrlAsyncTask updateUrlAsyncTask;
	private ProgressDialog progressDialog;
	private ContentFragment contentFragment;
	private LinearLayout webviewLinearLayout;
	private LinearLayout webviewLoadingLinearLayout;
	private TextView webviewLoadingTitle;
	private ArticleDetails articleDetails;
	private ProgressBar webviewLoadingProgressBar;
	private ImageView actionBarAbstractImageView;
	private ImageView actionBarFullTextImageView;
	private AbstractButtonListener abstractButtonListener;

	String DEBUG_TAG = FullTextButtonListener.class.getName();
	
	/**
	 * Only stores references, so nothing is shown or loaded until onClick. The URL is suffixed
	 * once here: for example, ".../article" is kept as ".../article?dispform=ios-device" and used
	 * on every click.
	 */
	public FullTextButtonListener (Activity activity, 
			WebView viewer, 
			Button validateLoginButton, 
			Button tablesandfiguresButton,
			LinearLayout overlayLinearLayout, 
			List<ArticleSectionDetails> anchorAbstractList, 
			ProgressDialog progressDialog, 
			String fullTextURL, 
			ContentFragment contentFragment, 
			LinearLayout webviewLinearLayout, 
			LinearLayout webviewLoadingLinearLayout, 
			TextView webviewLoadingTitle, 
			ArticleDetails articleDetails, 
			ProgressBar webviewLoadingProgressBar, 
			ImageView abstractImageView, 
			ImageView fullTextImageView
			)
	{
		this.activity = activity;
		this.viewer = viewer;
		this.validateLoginButton = validateLoginButton;
		this.tablesandfiguresButton = tablesandfiguresButton;
		this.anchorOverlayLinearLayout = overlayLinearLayout;
		this.anchorAbstractList = anchorAbstractList;
		this.progressDialog = progressDialog;
		// Request the device rendering of the full text page
		this.fullTextURL = fullTextURL + "?dispform=ios-device";
		this.articleDetails = articleDetails;
		this.contentFragment = contentFragment;
		this.webviewLinearLayout = webviewLinearLayout;
		this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
		this.webviewLoadingTitle = webviewLoadingTitle;
		this.webviewLoadingProgressBar = webviewLoadingProgressBar;
		this.actionBarAbstractImageView = abstractImageView;
		this.actionBarFullTextImageView = fullTextImageView;
	}
	
	public AbstractButtonListener getAbstractButtonListener()
	{
		return abstractButtonListener;
	}

	public void setAbstractButtonListener(AbstractButtonListener abstractButtonListener)
	{
		this.abstractButtonListener = abstractButtonListener;
	}

	/**
	 * Returns the task started by the most recent click, or null if there has been no click and no
	 * setter call.
	 */
	public UpdateUrlAsyncTask getUpdateUrlAsyncTask()
	{
		return updateUrlAsyncTask;
	}

	public void setUpdateUrlAsyncTask(UpdateUrlAsyncTask updateUrlAsyncTask)
	{
		this.updateUrlAsyncTask = updateUrlAsyncTask;
	}

	@Override
	public void onClick(View arg0)
	{
		Log.d(DEBUG_TAG, "Inside FullText Button onClick");
	
		// The web viewer and anchor overlay are hidden while the loading layout shows, and the
		// action bar marker switches from abstract to full text.
		viewer.setVisibility(View.GONE);
		anchorOverlayLinearLayout.setVisibility(View.GONE);
		webviewLoadingLinearLayout.setVisibility(View.VISIBLE);
		this.actionBarAbstractImageView.setVisibility(View.GONE);
		this.actionBarFullTextImageView.setVisibility(View.VISIBLE);
		SolrenexConstants.showInAppUrl = fullTextURL;
		SolrenexConstants.showInAppUrl = this.fullTextURL;
		
		// Volume and issue are parsed from the suffixed URL by ContentFragment's static helpers,
		// and the issue lookup takes the volume just found.
		String journalVolume = ContentFragment.getVolumeFromURL(this.fullTextURL);
		String journalIssue = ContentFragment.getIssueNumberFromURL(this.fullTextURL, journalVolume);
		// The DAO is opened only for this one lookup and closed straight after it.
		JournalDAO journalDAO = new JournalDAO(activity);
		journalDAO.open();
		journalDAO.getDownloadeIssueFlag(journalVolume, journalIssue, articleDetails.getJournalId());
		journalDAO.close();
		// Stop any abstract load still in progress
		if(abstractButtonListener.getUpdateUrlAsyncTask() != null && abstractButtonListener.getUpdateUrlAsyncTask().getStatus() == AsyncTask.Status.RUNNING)
		{
			// Tasks that are pending or already finished are left alone. cancel(true) may also
			// interrupt the running task's thread.
			abstractButtonListener.getUpdateUrlAsyncTask().cancel(true);
		}

		// The 30-second default holds when AppMain.json has no integer timeoutSeconds value,
		// because getInt then throws JSONException and the catch only logs it.
		int timeOutInSeconds = 30;
		try
		{
			timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", activity).getInt("timeoutSeconds");
		} catch (JSONException je)
		{
			Log.d(LoginUtil.class.getName(), "Exception in reading http connection timeout period." + je.getMessage());
		}

		// A new task is built on every click because an AsyncTask instance can be executed only
		// once.
		updateUrlAsyncTask = new UpdateUrlAsyncTask(activity, viewer, validateLoginButton, webviewLoadingLinearLayout, anchorOverlayLinearLayout, 
				articleDetails, true, false, timeOutInSeconds, tablesandfiguresButton);
		// executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run beside other AsyncTasks
		// instead of queuing behind them on the serial executor that execute() uses on newer
		// platforms.
		if (SolrenexConstants.API_LEVEL_11_OR_BELOW)
		{
			updateUrlAsyncTask.execute("");
		} else
		{
			updateUrlAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}

	}
}
