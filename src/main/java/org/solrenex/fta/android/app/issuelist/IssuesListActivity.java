/*
 * Hosts the journal's issue list, shows its timed and banner ads, and downloads a whole issue as a
 * zip archive into app storage. Tapping an issue's download view reads the issue data from the
 * view's tag and adds the stored login to the bundle URL. It then starts DownloadZipFileAsync,
 * which shows a progress dialog and unpacks the archive under corpus/volume_issue. On success the
 * task marks the issue as downloaded through JournalDAO; on failure or cancel it deletes the
 * folder. Configuration changes pick a square or banner ad, served from local assets or an ad
 * unit, with publisher ad units as a fallback, and on large screens re-lay out the list. State is
 * shared through static fields on TimerSingleton, SolrenexConstants, FTAUtil and the fragment's
 * adView and publisherAdView.
 */
package org.solrenex.fta.android.app.issuelist;

import static org.solrenex.fta.android.app.issuelist.IssuesListFragment.issuesListFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.MailTo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.FTABaseFragmentActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.preferences.FTADroidCachePreferencesActivity;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginDetails;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.service.PodcastPlayService;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IssuesListActivity - Shows the list of journal issues, downloads full issue
 * bundles and displays the banner and square ads.
 */
public class IssuesListActivity extends FTABaseFragmentActivity implements
		IssuesListFragment.ListItemSelectedListener, OnClickListener {

	/**
	 * Log tag for the activity's lifecycle and click messages; the download task logs its progress
	 * under its own tag.
	 */
	public static final String DEBUG_TAG = "IssuesListActivity";

	/**
	 * Intent extra key for what the screen should show; onCreate reads it with SHOW_PODCAST as the
	 * default.
	 */
	public static final String SHOW_INTENT = "WHAT_TO_SHOW";
	public static final int SHOW_ARTICLES = 0;
	public static final int SHOW_PODCAST = 1;
	/**
	 * 1 << 1 evaluates to 2, so SHOW_ARTICLES through SHOW_ONLINE_FIRST take the distinct values 0
	 * to 4.
	 */
	public static final int SHOW_HISTORY = 1 << 1;
	public static final int SHOW_FAVORITES = 3;
	public static final int SHOW_ONLINE_FIRST = 4;
	public static ContentFragment contentFragment;
	/**
	 * Set in onCreate from the inflated layout. onPause and onDestroy read it to reach the podcast
	 * play button, receiver and service connection, and check it for null first.
	 */
	public static IssuesListFragment issueListFragment;

	/**
	 * Progress bar inside the download dialog. It is assigned only when onCreateDialog builds that
	 * dialog and is then updated by the task's onProgressUpdate, so progress can show only after
	 * the dialog exists.
	 */
	private ProgressBar progressBar;

	/**
	 * Volume and issue of the most recently tapped issue. onClick sets them before the task
	 * starts, and onCreateDialog reads them to build the cover image path.
	 */
	private String volume;
	private String issueNumber;

	/**
	 * Dialog id passed to showDialog and dismissDialog. onCreateDialog builds the download dialog
	 * for this id and returns null for any other id.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread.
	 * AsyncTask makes the worker's writes visible to that later callback. Each run resets it to
	 * false before deciding the result.
	 */
	private boolean fidSuccess = false;

	/**
	 * Latest download task, kept so the dialog's cancel button can cancel it; every tap replaces
	 * the reference with a new task.
	 */
	private DownloadZipFileAsync downloadZipFileAsync;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		// Window features must be requested before setContentView; the platform throws if a
		// feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.issues_list_fragment);
		// The list fragment is declared in the layout, so it exists once setContentView has
		// inflated it.
		issueListFragment = (IssuesListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.issues_list_fragment);

		((JournalSectionsApplicationClass) getApplicationContext())
				.setAlreadyStarted(false);

		LoginUtil.loginCredentials(IssuesListActivity.this);
		final String corpus = ((JournalSectionsApplicationClass) getApplicationContext())
				.getCorpus();
		final String journalName = LoginUtil
				.getJournalNameForConfigJSON(IssuesListActivity.this, corpus);

		// Per-journal settings live in "<journalName>.json"; for example, a journal name "abc"
		// loads "abc.json" through ConfigUtil.
		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
				.getConfig(journalName + ".json", IssuesListActivity.this);
		try {
			// The value arrives as a string and is parsed to an int. "0" leaves the timer off, and
			// any other value, such as "30000", is stored unchanged in millisInFuture before the
			// timer is built and started. A missing key throws JSONException, which also skips the
			// remove-ad listener below, because both share this try.
			String timeTriggeredElapsedTime = multiJournalConfigJSONObject
					.getString("timeTriggeredElapsedTime");

			if (Integer.parseInt(timeTriggeredElapsedTime) != 0) {
				TimerSingleton.millisInFuture = Integer
						.parseInt(timeTriggeredElapsedTime);
				TimerSingleton.initOutSideTimer();

				if (TimerSingleton.countDownTimer != null) {
					TimerSingleton.countDownTimer.start();
				}
			}

			// Close control shown over the launch ad; its handler tears down the current ad and
			// restarts the ad cycle.
			ImageView removeAdImageView = (ImageView) findViewById(R.id.removeAdImageView);

			removeAdImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The tapped close control hides itself first, so it disappears even if a
					// later step fails.
					view.setVisibility(View.GONE);
					// The divider is reached through the static issuesListFragment's activity. Any
					// exception, such as a null fragment or a missing view, is swallowed so the
					// rest of the teardown still runs.
					try {
						issuesListFragment.getActivity()
								.findViewById(R.id.dividerImageView)
								.setVisibility(View.VISIBLE);
					} catch (Exception e) {

					}
					if (getResources().getBoolean(R.bool.large_screen)) {
						TimerSingleton.handleOrientation(IssuesListActivity.this);
					}
					ImageView appLaunchAdImageView = (ImageView) findViewById(R.id.appLaunchAdImageView);
					RelativeLayout admobLinearLayout = (RelativeLayout) findViewById(R.id.webviewAdmobLinearLayout);
					// findViewById returns null when the current layout has no view with this id,
					// so the webview ad container is shown only when it exists.
					if (admobLinearLayout != null) {
						admobLinearLayout.setVisibility(View.VISIBLE);
					}
					// Ad state sits on the application object held by TimerSingleton, so clearing
					// both flags here is seen by every screen that reads them.
					TimerSingleton.journalSectionsApplicationClass
							.setAdDisplayed(false);
					TimerSingleton.journalSectionsApplicationClass
							.setAdStarted(false);
					appLaunchAdImageView.setVisibility(View.GONE);

					// Calling cancel before start restarts the outer countdown from its full
					// duration instead of letting the old count run on.
					if (TimerSingleton.countDownTimer != null) {
						TimerSingleton.countDownTimer.cancel();
						TimerSingleton.countDownTimer.start();
					}
					// Both the flag and the inner countdown are stopped so no in-progress ad
					// display continues after the dismissal.
					TimerSingleton.startAdFlag = false;
					if (TimerSingleton.insideCountDownTimer != null) {
						TimerSingleton.insideCountDownTimer.cancel();
					}

					WebView internalAdWebView = (WebView) findViewById(R.id.internalAdWebView);
					internalAdWebView.setVisibility(View.GONE);
					// An empty adType leaves no ad type recorded as current.
					TimerSingleton.adType = "";

				}
			});
		} catch (JSONException e1) {
		}

		try {
			// The swipe count is stored as a string in the config; for example, "5" becomes 5. A
			// missing key sets 0 through the catch below.
			TimerSingleton.numberOfArticleSwipeRequired = Integer
					.parseInt(multiJournalConfigJSONObject
							.getString("numberOfArticleSwipe"));
		} catch (JSONException e) {
			TimerSingleton.numberOfArticleSwipeRequired = 0;
		}

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int rotation = display.getRotation();

		// Defaults to SHOW_PODCAST when the launching intent has no SHOW_INTENT extra.
		int whatToShow = getIntent().getIntExtra(SHOW_INTENT, SHOW_PODCAST);

	}

	/** Called from IssuesListFragment when a list item is selected */
	@Override
	public void onItemSelected(String tutUrl) {

		Intent tutIntent = new Intent();
		tutIntent.putExtra("ToC_URL", tutUrl);
	}

	/**
	 * The tapped view carries the issue's data as a Map tag with the keys IssueBundlePath,
	 * CoverImagePath, Volume, Issue and publishDate. The same view is handed to the task, which
	 * hides it once the download succeeds.
	 */
	public void onClick(View v) {

		@SuppressWarnings("unchecked")
		Map<String, String> data = (Map<String, String>) v.getTag();

		String fidUrl = data.get("IssueBundlePath");
		String imageURL = data.get("CoverImagePath");
		volume = data.get("Volume");
		issueNumber = data.get("Issue");
		String publishDate = data.get("publishDate");

		// Index 0 holds the query parameter name for the login id and index 1 the name for the
		// password.
		String[] userCode = SolrenexConstants.returnLoginRequestParamaters(this);

		// the subscriber's stored login (or the config's), as the issues list sends it
		LoginDetails loginDetails = LoginUtil.getLoginDetails(
				((JournalSectionsApplicationClass) getApplicationContext()).getCorpus(), this);
		String authorizedURL = fidUrl;
		if (loginDetails != null) {
			authorizedURL = fidUrl + "?" + userCode[0] + "="
				+ URLEncoder.encode(loginDetails.getLoginId()) + "&" + userCode[1] + "="
				+ URLEncoder.encode(loginDetails.getPassword());
		}


		// The corpus becomes the first folder under the app's external files directory, where the
		// issue is unpacked.
		final String corpus = ((JournalSectionsApplicationClass) getApplicationContext())
				.getCorpus();
		// On the older API branch plain execute is used. The other branch runs the task on the
		// thread pool executor, so it does not queue behind other AsyncTasks on the default serial
		// executor.
		if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
			downloadZipFileAsync = (DownloadZipFileAsync) new DownloadZipFileAsync(
					this, v).execute(authorizedURL, corpus, volume, issueNumber);
		} else {
			// Parameter order is a contract with doInBackground, which reads aurl[0] as the URL,
			// aurl[1] as the corpus, aurl[2] as the volume and aurl[3] as the issue.
			downloadZipFileAsync = (DownloadZipFileAsync) new DownloadZipFileAsync(
					this, v).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { authorizedURL, corpus, volume, issueNumber });
		}
		Log.d(DEBUG_TAG, "Touched the FID button");
		// Logs the bare bundle URL, not authorizedURL, so the credentials stay out of the log.
		Log.d(DEBUG_TAG, "Full Issue download URL:" + fidUrl);
		Log.d(DEBUG_TAG, "Image URL:" + imageURL);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These statics outlive the activity, so resetting them here makes the next launch of this
		// screen start from cleared flags and an empty section name.
		SolrenexConstants.isFidAvailable = false;

		Log.d(DEBUG_TAG, "-----------------On Destroy Called-----------------");

		FTAUtil.isRegLinksAdded = false;
		FTAUtil.isLinksAdded = false;
		SolrenexConstants.pageLoadingFinished = false;
		SolrenexConstants.sectionName = "";

		// Podcast cleanup runs only while a service instance exists.
		if (PodcastPlayService.podcastPlayerService != null) {
			if (issueListFragment != null
					&& issueListFragment.podcastBroadcastReceiver != null) {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered. Catching it here lets stopSelf and the state reset below still run.
				try {
					unregisterReceiver(issueListFragment.podcastBroadcastReceiver);					
					unbindService(issueListFragment.podcastServiceConnection);

				} catch (Exception podcastBroadcastReceiverException) {
					Log.d(DEBUG_TAG, podcastBroadcastReceiverException + "");
				}
			}

			// Unbinding comes first because a started service that still has bound clients keeps
			// running after stopSelf until they unbind.
			PodcastPlayService.podcastPlayerService.stopSelf();

			// Shared podcast state is set to finished with no title in play.
			SolrenexConstants.podCastTitleInPlay = "";
			SolrenexConstants.isPodcastCompleted = true;

			// Stops the service's UI update thread; any exception is logged so destruction carries
			// on.
			try {
				PodcastPlayService.podcastPlayerService.sendUpdatesToUI
						.setStopTread(true);
			} catch (Exception unknownThreadException) {
				Log.d(DEBUG_TAG, "Thread Exception - "
						+ unknownThreadException);
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(DEBUG_TAG, "-----------------On Pause Called-----------------");

		// The checks short-circuit left to right, and each one guards the reference used by the
		// next. Playback is paused only when the fragment, its button, the service and its player
		// all exist and the player is playing.
		if(issueListFragment!=null
				&& issueListFragment.podcastPlayButton!=null
				&& PodcastPlayService.podcastPlayerService!=null 
				&& PodcastPlayService.podcastPlayerService.mMediaPlayer!=null
				&& PodcastPlayService.podcastPlayerService.mMediaPlayer.isPlaying()) {
			PodcastPlayService.podcastPlayerService.mMediaPlayer.pause();
			// The button switches to the play image so that it offers to resume the paused audio.
			issueListFragment.podcastPlayButton.setBackgroundResource(R.drawable.play);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Managed dialogs are created once per id and then reused by showDialog. This setup,
		// including the cover image lookup, therefore runs only when the dialog is first built.
		final Dialog fidDialog;
		switch (id) {
		case DIALOG_DOWNLOAD_PROGRESS:
			fidDialog = new Dialog(this); // init dialog
			fidDialog.setContentView(R.layout.current_fid_download_dialog);
			fidDialog.setTitle("Downloading File ...");
			// Not cancelable, so the back key cannot dismiss the dialog mid-download; only the
			// cancel button below stops it.
			fidDialog.setCancelable(false);
			progressBar = (ProgressBar) fidDialog
					.findViewById(R.id.fid_download_popup_progressbar);
			ImageView fidImageView = (ImageView) fidDialog
					.findViewById(R.id.ImageView01);
			final String corpus = ((JournalSectionsApplicationClass) getApplicationContext())
					.getCorpus();
			// The cover path is built from the corpus, volume and issue, with spaces in the issue
			// replaced by underscores. Volume "12" and issue "3 Suppl" give
			// ".../corpus/coverImages/12/3_Suppl/coverImage.gif". decodeFile returns null for a
			// missing file, which leaves the image empty.
			fidImageView.setImageBitmap(BitmapFactory
					.decodeFile(getExternalFilesDir(null).getAbsolutePath()
							+ "/"
							+ corpus
							+ "/coverImages/"
							+ volume
							+ "/"
							+ (issueNumber).replace(' ', '_')
							+ "/"
							+ "coverImage.gif"));
			Button cancelButton = (Button) fidDialog
					.findViewById(R.id.Button01);
			final Dialog dialog = fidDialog;
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// cancel(true) interrupts the worker, and AsyncTask then calls onCancelled
					// instead of onPostExecute, which deletes the partly written folder.
					dialog.cancel();
					downloadZipFileAsync.cancel(true);
				}
			});
			RelativeLayout linkToSettings = (RelativeLayout) fidDialog
					.findViewById(R.id.fid_link_to_fid_prefs);
			// Opens the cache preferences screen on top of the dialog without stopping the running
			// download.
			linkToSettings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent fidPrefIntent = new Intent();
					fidPrefIntent.setClass(getApplicationContext(),
							FTADroidCachePreferencesActivity.class);
					startActivity(fidPrefIntent);
				}
			});
			fidDialog.show();
			break;
		default:
			// Ids other than DIALOG_DOWNLOAD_PROGRESS produce no dialog.
			fidDialog = null;
		}

		return fidDialog;
	}

	/**
	 * Inner, non-static task, so it calls the activity's showDialog, dismissDialog,
	 * getExternalFilesDir and progressBar directly. It takes the URL, corpus, volume and issue as
	 * its parameters and reports percentage progress as strings.
	 */
	class DownloadZipFileAsync extends AsyncTask<String, String, String> {
		/**
		 * Folder this run unpacks into. onPostExecute and onCancelled use it to delete the folder
		 * on failure, so it must be set at the start of doInBackground.
		 */
		private String fidDirectory;
		/**
		 * These shadow the activity's fields of the same names and are filled from the task
		 * parameters, so onPostExecute flags the issue this task downloaded, even if another tap
		 * has since changed the activity's values.
		 */
		private String issueNumber;
		private String volume;
		/**
		 * Used as an Activity when reading AppMain.json, so callers must pass an activity; onClick
		 * passes this.
		 */
		private Context context;
		/**
		 * The tapped download view, hidden after a successful download.
		 */
		private View view;

		public DownloadZipFileAsync(Context applicationContext, View v) {
			context = applicationContext;
			view = v;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground. The activity's volume and issueNumber
			// are already set by onClick, so the dialog can find the cover image.
			showDialog(DIALOG_DOWNLOAD_PROGRESS);
		}

		/**
		 * Deletes depth-first: each subfolder is emptied recursively before its own delete call,
		 * because File.delete fails on a non-empty directory. The folder passed in is deleted
		 * last.
		 */
		private void deleteDir(File dirName) {
			if (dirName != null && dirName.isDirectory()) {
				File[] children = dirName.listFiles();
				for (File child : children) {
					if (child.isDirectory()) {
						deleteDir(child);
					}
					child.delete();
				}
			}
			dirName.delete();
		}

		@Override
		protected String doInBackground(String... aurl) {

			volume = aurl[2];
			issueNumber = aurl[3];
			// The target folder is externalFilesDir/corpus/volume_issue; corpus "abc", volume "12"
			// and issue "3" give ".../abc/12_3".
			String dirName = (getExternalFilesDir(null).getAbsolutePath() + "/"
					+ aurl[1] + "/" + aurl[2] + "_" + aurl[3]);
			fidDirectory = dirName;

			File dir = new File(dirName);
			// Any earlier copy is wiped first so files from a previous download cannot mix with
			// this one.
			if (dir.exists()) {
				deleteDir(dir);
			}
			int count;
			try {

				// Defaults to 30 seconds unless AppMain.json supplies timeoutSeconds. A missing
				// key is logged and the default is kept.
				int timeOutInSeconds = 30;
				try {
					JSONObject remoteSourceJSONObject = ConfigUtil.instance()
							.getConfig("AppMain.json",
									(Activity) context);
					timeOutInSeconds = remoteSourceJSONObject
							.getInt("timeoutSeconds");

				} catch (JSONException je) {
					Log.d(LoginUtil.class.getName(),
							"Exception in reading http connection timeout period."
									+ je.getMessage());
				}

				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				// Seconds are converted to milliseconds; for example, 30 becomes 30000.
				conexion.setReadTimeout(timeOutInSeconds * 1000);

				conexion.connect();

				// getContentLength returns -1 when the server sends no length.
				int lenghtOfFile = conexion.getContentLength();
				Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

				// url.openStream opens a fresh connection, separate from conexion, so the length
				// comes from the first request and the archive bytes from the second.
				ZipInputStream zis = new ZipInputStream(url.openStream());

				// Entries are resolved against this folder, so it must exist before any file entry
				// is written.
				if (!(new File(dirName).exists())) {
					new File(dirName).mkdirs();
				}

				// Each read fills at most this buffer, and the bytes copied are added to total.
				byte[] data = new byte[40240];
				long total = 0;
				ZipEntry ze = zis.getNextEntry();
				// The canonical form resolves ".." segments and links, so it can be compared
				// directly with each entry's canonical path.
				String canonicalDirName = new File(dirName).getCanonicalPath();

				while (ze != null) {
					File file = new File(dirName, ze.getName());
					String canonicalFilePath = file.getCanonicalPath();
					// An entry is accepted only if its resolved path is the folder itself or lies
					// inside it. Adding the separator stops a sibling such as ".../12_3x" from
					// matching the prefix ".../12_3". Any other entry throws IOException, which
					// ends the run as a failure and deletes the folder.
					if (!canonicalFilePath.equals(canonicalDirName)
							&& !canonicalFilePath.startsWith(canonicalDirName
									+ File.separator)) {
						throw new IOException("Zip entry outside target directory: "
								+ ze.getName());
					}
					// Non-directory entries are written as files. Directory entries not yet on
					// disk are created with mkdirs. A file whose parent folder does not exist
					// makes FileOutputStream throw, which fails the download.
					if (!ze.isDirectory() || file.exists()) {
						FileOutputStream output = new FileOutputStream(file);
						// On a ZipInputStream, read returns -1 at the end of the current entry,
						// not the end of the archive; getNextEntry then moves on.
						while ((count = zis.read(data)) != -1) {
							total += count;
							// total counts decompressed bytes, while lenghtOfFile is the length of
							// the downloaded response. For example, 20120 bytes against a length
							// of 40240 gives (20120*100)/40240 = 50. Multiplying before dividing
							// keeps integer precision, and the long arithmetic avoids overflow.
							publishProgress("" + (int) ((total * 100) / lenghtOfFile));
							output.write(data, 0, count);
						}
						output.flush();
						output.close();
					} else {
						file.mkdirs();
					}

					ze = zis.getNextEntry();
				}

				zis.close();
				fidSuccess = false;
				// Success needs some data and at least as many unpacked bytes as the reported
				// length. 500000 unpacked bytes against a length of 400000 passes. With an unknown
				// length of -1, any nonzero total passes.
				if (total > 0 && total >= lenghtOfFile) {
					fidSuccess = true;
				}
			} catch (Exception e) {
				Log.e("Download failed..", "" + e.getMessage());
				fidSuccess = false;
			}
			// The result travels through fidSuccess rather than the return value.
			return null;
		}

		protected void onProgressUpdate(String... progress) {
			Log.d("ANDRO_ASYNC", progress[0]);
			// Runs on the UI thread and turns the string percentage back into an int for the bar.
			progressBar.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String unused) {
			// Dismisses by the same id the managed dialog was shown with in onPreExecute.
			dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
			if (fidSuccess) {
				// Sets the issue's download flag to 1 for this task's volume, issue and current
				// corpus, closing the DAO right after the single update.
				JournalDAO m_JournalService = new JournalDAO(context);
				m_JournalService.open();
				m_JournalService.updateJournalDownloadFlag(volume, issueNumber,
						((JournalSectionsApplicationClass) getApplicationContext()).getCorpus(), 1);
				m_JournalService.close();
				// Hiding the tapped view removes the control that started this download.
				view.setVisibility(View.GONE);
			} else
				deleteDir(new File(fidDirectory));
		}

		@Override
		protected void onCancelled() {
			// Runs in place of onPostExecute after cancel, so the partial folder is removed here.
			deleteDir(new File(fidDirectory));
			super.onCancelled();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// FLURRY_KEY stays null when AppMain.json has no flurryAppKeyiPhone entry, and the session
		// is started with that value.
		String FLURRY_KEY = null;
		try {
			FLURRY_KEY = ConfigUtil.instance()
					.getConfig("AppMain.json", IssuesListActivity.this)
					.getString("flurryAppKeyiPhone");

		} catch (JSONException je) {

		}
		// Paired with onEndSession in onStop, so each visible period of the activity is one
		// analytics session.
		FlurryAgent.onStartSession(this, FLURRY_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Runs only for configuration changes the activity declares it handles; for other changes
		// the system recreates the activity instead.
		Log.d(DEBUG_TAG, "Config changed" + newConfig.orientation);
		String orientationType;

		// Any orientation other than portrait, including undefined, is treated as "land".
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientationType = "port";
		} else {
			orientationType = "land";
		}

		final String corpus = ((JournalSectionsApplicationClass) getApplicationContext())
				.getCorpus();
		JournalDAO journalDAO = new JournalDAO(this);
		journalDAO.open();

		journalDAO.close();

		boolean isSupplementAdSuppressNeeded;
		boolean isArticleAdSuppressNeeded;

		// Both suppression checks are computed up front; article suppression alone, or supplement
		// suppression while the supplement button is clicked, skips every ad load below.
		isSupplementAdSuppressNeeded = SolrenexConstants
				.supplementAdSuppressNeeded(IssuesListActivity.this);
		isArticleAdSuppressNeeded = SolrenexConstants
				.aricleAdSuppressNeeded(IssuesListActivity.this);

		if (isArticleAdSuppressNeeded
				|| (SolrenexConstants.isSupplementButtonClicked && isSupplementAdSuppressNeeded)) {

		} else {
			final String journalName = LoginUtil.getJournalNameForConfigJSON(
					IssuesListActivity.this, ((JournalSectionsApplicationClass) getApplicationContext())
							.getCorpus());
			JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
					.getConfig(journalName + ".json", IssuesListActivity.this);

			try {
				// The square ad is used only when the flag is "true" and the screen is large but
				// not seven-inch; otherwise, and when the key is missing, a banner is loaded.
				if (multiJournalConfigJSONObject.getString(
						"squareBannerAdFlag").equals("true")
						&& getResources().getBoolean(R.bool.large_screen)
						&& !getResources().getBoolean(R.bool.seveninch_screen)) {
					// The old ad view is removed before each load so the new one does not stack on
					// top of it.
					removeAdView();
					loadSquareAd(IssuesListActivity.this);
				} else {
					removeAdView();
					loadBannerAd(IssuesListActivity.this, orientationType);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				removeAdView();
				loadBannerAd(IssuesListActivity.this, orientationType);
			}

			// The article banner loads in both the square and banner cases, into its own
			// container.
			loadMasterBannerAd(IssuesListActivity.this, orientationType);
		}
		// Null on layouts without the toggle button; the listener is attached only when it exists.
		final Button orientationButton = (Button) findViewById(R.id.orientationButton);

		if (orientationButton != null) {
			orientationButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing FTAUtil.view makes the large-screen branch below treat the screen
					// as not showing content at the next rotation.
					FTAUtil.view = "";
					// Toggles the list: a visible list is hidden, and a hidden list is shown at
					// full size from the top, covering the content.
					if (issuesListFragment.getActivity()
							.findViewById(R.id.issues_list_fragment)
							.getVisibility() == View.VISIBLE) {
						issuesListFragment.getActivity()
								.findViewById(R.id.issues_list_fragment)
								.setVisibility(View.GONE);
					} else {
						int deviceWidth = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 300,
								getResources().getDisplayMetrics());
						RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT);
						lllp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						issuesListFragment.getActivity()
								.findViewById(R.id.issues_list_fragment)
								.setLayoutParams(lllp);
						issuesListFragment.getActivity()
								.findViewById(R.id.issues_list_fragment)
								.setVisibility(View.VISIBLE);
					}
				}
			});
		}

		// Large screens re-lay out the list on each rotation unless a timed ad is running, in
		// which case that ad is reloaded for the new orientation.
		if (getResources().getBoolean(R.bool.large_screen)) {

			if (TimerSingleton.journalSectionsApplicationClass.isAdStarted()) {
				TimerSingleton.loadAd(IssuesListActivity.this,
						TimerSingleton.adType);
			} else {
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					// In portrait with content open, the list is hidden and the toggle button lets
					// the user bring it back.
					if (FTAUtil.view.equals("content")) {
						issuesListFragment.getActivity()
								.findViewById(R.id.issues_list_fragment)
								.setVisibility(View.GONE);
						orientationButton.setVisibility(View.VISIBLE);
					} else {

						// Otherwise the list fills the screen below the launch ad bar and the
						// toggle is not needed.
						RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT);

						lllp.addRule(RelativeLayout.BELOW,
								R.id.appLaunchAdLinearLayout);
						issuesListFragment.getActivity()
								.findViewById(R.id.issues_list_fragment)
								.setLayoutParams(lllp);
						issuesListFragment.getActivity()
								.findViewById(R.id.issues_list_fragment)
								.setVisibility(View.VISIBLE);
						orientationButton.setVisibility(View.GONE);
					}
				} else {
					issuesListFragment.getActivity()
							.findViewById(R.id.issues_list_fragment)
							.setVisibility(View.VISIBLE);

					// In landscape the list becomes a fixed-width column beside the content.
					// applyDimension multiplies by the display density, so 400dp on a density-2.0
					// screen gives 800 pixels, and seven-inch screens use 325dp instead.
					int deviceWidth;
					if (getResources().getBoolean(R.bool.seveninch_screen)) {
						deviceWidth = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 325,
								getResources().getDisplayMetrics());
					} else {
						deviceWidth = (int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 400,
								getResources().getDisplayMetrics());
					}

					RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(
							deviceWidth, LayoutParams.FILL_PARENT);

					lllp.addRule(RelativeLayout.BELOW,
							R.id.appLaunchAdLinearLayout);
					issuesListFragment.getActivity()
							.findViewById(R.id.issues_list_fragment)
							.setLayoutParams(lllp);
					issuesListFragment.getActivity()
							.findViewById(R.id.issues_list_fragment)
							.setVisibility(View.VISIBLE);
					orientationButton.setVisibility(View.GONE);
				}

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves in-article search mode on large screens; only when no search field is
		// visible does it leave the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getResources().getBoolean(R.bool.large_screen)
					&& ContentFragment.contentFragment.searchInWebViewEditText
							.getVisibility() == View.VISIBLE) {
				ContentFragment.contentFragment.searchInWebViewEditText
						.setVisibility(View.GONE);
				ContentFragment.contentFragment.abstractLinearLayout
						.setVisibility(View.VISIBLE);
				ContentFragment.contentFragment.fullTextLinearLayout
						.setVisibility(View.VISIBLE);
				ContentFragment.contentFragment.searchInWebViewButton
						.setVisibility(View.VISIBLE);
				ContentFragment.contentFragment.shareJournalButton
						.setVisibility(View.VISIBLE);
				ContentFragment.contentFragment.favouriteButton
						.setVisibility(View.VISIBLE);
				// Clears search highlights through a JavaScript function on the loaded page before
				// the search text is emptied.
				ContentFragment.contentFragment.viewer
						.loadUrl("javascript:jp_removeAllHighlights()");
				ContentFragment.contentFragment.searchInWebViewNext
						.setVisibility(View.GONE);
				ContentFragment.contentFragment.searchInWebViewPrev
						.setVisibility(View.GONE);
				ContentFragment.contentFragment.searchCountText
						.setVisibility(View.GONE);
				ContentFragment.contentFragment.searchInWebViewEditText
						.setText("");
				ContentFragment.contentFragment.searchInWebViewEditText
						.setCompoundDrawables(null, null, null, null);
			} else {

				// Leaving the screen stops the ad timer and clears the selected issue, volume and
				// view state so the next entry starts fresh.
				if (TimerSingleton.countDownTimer != null) {
					TimerSingleton.countDownTimer.cancel();
				}
				TimerSingleton.startAdFlag = false;

				SolrenexConstants.selectedIssueNumber = "";
				SolrenexConstants.selectedVolumeNumber = "";
				SolrenexConstants.isSupplementButtonClicked = false;
				FTAUtil.view = "";
				FTAUtil.currentOrRecent = "";
				FTAUtil.squareAdDispable = false;
				// When Journal_Type is "Single" the whole process is killed; other journal types
				// just finish this activity.
				if (SolrenexConstants.Journal_Type.equals("Single")) {
					android.os.Process.killProcess(android.os.Process.myPid());
				} else
					finish();
			}
			// Returning true consumes the back key in both branches, so the default back handling
			// never runs.
			return true;
		}
		// All other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Banner ads load only when masterBannerAdFlag is "true"; masterBannerAdsServeAssetLocally
	 * then picks a bundled image or an ad unit. Config and asset errors are printed and leave no
	 * banner.
	 */
	private void loadBannerAd(final Activity activity, String orientationType) {
		try {
			String journalName = LoginUtil.getJournalNameForConfigJSON(
					activity,
					((JournalSectionsApplicationClass) activity
							.getApplicationContext()).getCorpus());
			JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
					.getConfig(journalName + ".json", activity);
			if (multiJournalConfigJSONObject.getString("masterBannerAdFlag")
					.equals("true")) {
				if (multiJournalConfigJSONObject.getString(
						"masterBannerAdsServeAssetLocally").equals("true")) {
					loadLocalBannerAd(activity);
				} else {
					loadBannerAdFromServer(activity, orientationType);
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks a bundled banner image for the screen, shows it in masterBannerAdImageView, logs an
	 * impression, and makes a tap open the ad's URL in a full-screen web dialog.
	 */
	private void loadLocalBannerAd(final Activity activity) throws JSONException,
			IOException {
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity
						.getApplicationContext()).getCorpus());
		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
				.getConfig(journalName + ".json", activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();

		int screenSize = dm.densityDpi;
		String localAdImagePath = "";
		Display display = ((WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (activity.getResources().getBoolean(R.bool.large_screen)) {
			// 320 dpi is the platform's extra-high density bucket; on large screens it selects the
			// "High" images and any other density the "Low" ones.
			if (screenSize == 320) {
				// Portrait is detected as width less than height; a 1600x2560 display at 320 dpi
				// picks masterBannerAdImageTabHighPort.
				if (display.getWidth() < display.getHeight()) {
					localAdImagePath = multiJournalConfigJSONObject
							.getString("masterBannerAdImageTabHighPort");
				} else {
					localAdImagePath = multiJournalConfigJSONObject
							.getString("masterBannerAdImageTabHighLand");
				}

			} else {

				if (display.getWidth() < display.getHeight()) {

					localAdImagePath = multiJournalConfigJSONObject
							.getString("masterBannerAdImageTabLowPort");
				} else {
					localAdImagePath = multiJournalConfigJSONObject
							.getString("masterBannerAdImageTabLowLand");
				}

			}
		} else {
			// Screens that are not large always use the low-density portrait image, whatever their
			// orientation.
			localAdImagePath = multiJournalConfigJSONObject
					.getString("masterBannerAdImageTabLowPort");
		}

		ImageView masterBannerAdImageView = (ImageView) activity
				.findViewById(R.id.masterBannerAdImageView);
		masterBannerAdImageView.setVisibility(View.VISIBLE);

		// The config value is a path inside the app's assets; a missing asset throws IOException
		// up to loadBannerAd.
		InputStream inputStream = activity.getAssets().open(localAdImagePath);
		masterBannerAdImageView.setImageBitmap(BitmapFactory
				.decodeStream(inputStream));

		Map<String, String> flurryAdParam = new HashMap<String, String>();
		flurryAdParam.put("location", "static");
		flurryAdParam.put("journalName", journalName);

		// "static" in the location field marks bundled ads; ad-unit loads log "dynamic".
		FlurryAgent.logEvent("Ad impression was gained", flurryAdParam);
		masterBannerAdImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				final Dialog dialog = new Dialog(activity);
				// Title removal must come before setContentView for the same reason as in
				// onCreate.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.localad_webview);
				dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				Map<String, String> flurryAdParam = new HashMap<String, String>();
				flurryAdParam.put("location", "static");
				flurryAdParam.put("journalName", journalName);
				try {
					flurryAdParam.put("URL",
							multiJournalConfigJSONObject
									.getString("masterBannerAdURL"));
				} catch (JSONException e2) {

					e2.printStackTrace();
				}

				// The tap event also records the ad URL when the config has one; a missing URL is
				// only printed.
				FlurryAgent.logEvent("Ad banner was tapped-on", flurryAdParam);
				// Back dismisses the dialog, and returning false lets the dialog's own back
				// handling run as well.
				dialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});

				ImageView removeAdDialogImageView = (ImageView) dialog
						.findViewById(R.id.removeAdDialogImageView);
				// In-app webview button funtionality.
				removeAdDialogImageView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog
						.findViewById(R.id.internalWebviewLoadingLinearLayout);

				final WebView internalWebView = (WebView) dialog
						.findViewById(R.id.internalWebView);
				// JavaScript, zoom controls, wide viewport and overview mode let the ad page lay
				// out at full width and be zoomed.
				internalWebView.getSettings().setJavaScriptEnabled(true);
				internalWebView.getSettings().setBuiltInZoomControls(true);
				internalWebView.getSettings().setUseWideViewPort(true);
				internalWebView.getSettings().setLoadWithOverviewMode(true);

				Button backButton = (Button) dialog
						.findViewById(R.id.in_app_web_view_back_button);
				Button forwardButton = (Button) dialog
						.findViewById(R.id.in_app_web_view_forward_button);
				// Back and forward buttons move through this web view's history; onPageFinished
				// below enables each only when that move is possible.
				setActionForBackButton(backButton, internalWebView);
				setActionForForwardButton(forwardButton, internalWebView);

				final Button in_app_web_view_refresh_button = (Button) dialog
						.findViewById(R.id.in_app_web_view_refresh_button);

				in_app_web_view_refresh_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								internalWebView.reload();
							}
						});

				internalWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						internalWebviewLoadingLinearLayout
								.setVisibility(View.VISIBLE);
					}

					// mailto links go to an email intent built from the parsed recipient, subject,
					// body and cc; every other link loads inside this same web view. Returning
					// true tells the WebView not to load the URL itself.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						
						// If link is email >>> send to email intent
						if (url.contains("mailto:")) {
							MailTo mt = MailTo.parse(url);
							
							SolrenexConstants.newEmailIntent(
									activity,
				                    mt.getTo(),
				                    mt.getSubject(),
				                    mt.getBody(),
				                    mt.getCc());
						} else {
							view.loadUrl(url);
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView webview, final String url) {
						super.onPageFinished(webview, url);
						// The buttons are refreshed after every page load because history changes
						// with each navigation.
						if (webview.canGoBack() == true) {
							backButton.setEnabled(true);
						} else {
							backButton.setEnabled(false);
						}
						if (webview.canGoForward() == true) {
							forwardButton.setEnabled(true);
						} else {
							forwardButton.setEnabled(false);
						}
						internalWebviewLoadingLinearLayout
								.setVisibility(View.GONE);

					}
				});

				// The dialog is shown only after the URL is read, so a missing masterBannerAdURL
				// leaves the tap with no visible dialog.
				try {
					internalWebView.loadUrl(multiJournalConfigJSONObject
							.getString("masterBannerAdURL"));

					dialog.show();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Requests a banner using AppMain.json's publisherID as the ad unit. On load failure, or when
	 * publisherID is missing, it falls back to the publisher ad unit path.
	 */
	private void loadBannerAdFromServer(Activity activity, String orientationType) {
		JSONObject remoteSourceJSONObject = ConfigUtil.instance().getConfig(
				"AppMain.json", activity);
		try {
			String publisherID = remoteSourceJSONObject
					.getString("publisherID");

			// Large landscape screens get the fixed-size banner; all other cases get the smart
			// banner, which adapts to the screen width.
			if (getResources().getBoolean(R.bool.large_screen)
					&& orientationType.equals("land")) {
				// Stored on the fragment so removeAdView can detach it at the next configuration
				// change.
				issuesListFragment.adView = new AdView(activity);
				issuesListFragment.adView.setAdSize(AdSize.BANNER);
				issuesListFragment.adView.setAdUnitId(publisherID);
			} else {
				issuesListFragment.adView = new AdView(activity);
				issuesListFragment.adView.setAdSize(AdSize.SMART_BANNER);
				issuesListFragment.adView.setAdUnitId(publisherID);
			}

			RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			adViewRelativeLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			issuesListFragment.adView
					.setLayoutParams(adViewRelativeLayoutParams);

			// The container is made visible before the load; the failure handler hides it again.
			final RelativeLayout layout = (RelativeLayout) activity
					.findViewById(R.id.admobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.removeView(issuesListFragment.adView);
			layout.addView(issuesListFragment.adView);
			// loadAd starts an asynchronous request, so the listener attached next still receives
			// its callbacks.
			issuesListFragment.adView.loadAd(new AdRequest.Builder().build());

			issuesListFragment.adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(
										activity,
										((JournalSectionsApplicationClass) activity
												.getApplicationContext())
												.getCorpus());

						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);

						FlurryAgent.logEvent("Ad impression was gained",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					try {
						String currentOpenedJournal = ((JournalSectionsApplicationClass) activity.getApplicationContext())
								.getCorpus();
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(activity,
										currentOpenedJournal);
						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}

				// On failure the empty container is hidden and the publisher ad unit is tried, and
				// that path shows the container again.
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);
					loadBannerAdFromDFPServer(activity);
				}
			});
		} catch (JSONException e) {
			// A missing publisherID skips the first request entirely and goes straight to the
			// publisher ad unit.
			loadBannerAdFromDFPServer(activity);
			e.printStackTrace();
		}
	}

	/**
	 * Publisher ad fallback for the banner. The config keys that name asset images in
	 * loadLocalBannerAd are read here as ad unit ids, and the ad size is chosen alongside each
	 * one.
	 */
	private void loadBannerAdFromDFPServer(final Activity activity) {
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity
						.getApplicationContext()).getCorpus());
		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
				.getConfig(journalName + ".json", activity);
		try {
			// setAdSizes takes an array of sizes, and each branch fills its single slot.
			AdSize adSize[] = new AdSize[1];
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			int screenSize = dm.densityDpi;
			String bannerAdImagePath = "";

			Display display = ((WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			// Size table: large 320 dpi portrait gets LEADERBOARD and landscape BANNER. Other
			// large portrait screens get LEADERBOARD, or BANNER when seven-inch. Other large
			// landscape screens and all smaller screens get BANNER.
			if (activity.getResources().getBoolean(R.bool.large_screen)) {
				if (screenSize == 320) {
					if (display.getWidth() < display.getHeight()) {
						bannerAdImagePath = multiJournalConfigJSONObject
								.getString("masterBannerAdImageTabHighPort");
						adSize[0] = AdSize.LEADERBOARD;
					} else {
						bannerAdImagePath = multiJournalConfigJSONObject
								.getString("masterBannerAdImageTabHighLand");
						adSize[0] = AdSize.BANNER;
					}

				} else {
					if (display.getWidth() < display.getHeight()) {
						bannerAdImagePath = multiJournalConfigJSONObject
								.getString("masterBannerAdImageTabLowPort");
						if (!getResources().getBoolean(
								R.bool.seveninch_screen)) {
							adSize[0] = AdSize.LEADERBOARD;
						} else {
							adSize[0] = AdSize.BANNER;
						}

					} else {
						bannerAdImagePath = multiJournalConfigJSONObject
								.getString("masterBannerAdImageTabLowLand");
						adSize[0] = AdSize.BANNER;
					}

				}
			} else {
				bannerAdImagePath = multiJournalConfigJSONObject
						.getString("masterBannerAdImageTabLowPort");
				adSize[0] = AdSize.BANNER;
			}
			// Stored in publisherAdView, a field separate from adView.
			issuesListFragment.publisherAdView = new PublisherAdView(activity);
			issuesListFragment.publisherAdView.setAdSizes(adSize);
			issuesListFragment.publisherAdView.setAdUnitId(bannerAdImagePath);

			RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			adViewRelativeLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			issuesListFragment.publisherAdView
					.setLayoutParams(adViewRelativeLayoutParams);

			final RelativeLayout layout = (RelativeLayout) activity
					.findViewById(R.id.admobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.removeView(issuesListFragment.publisherAdView);
			layout.addView(issuesListFragment.publisherAdView);
			issuesListFragment.publisherAdView
					.loadAd(new PublisherAdRequest.Builder().build());

			issuesListFragment.publisherAdView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(
										activity,
										((JournalSectionsApplicationClass) activity
												.getApplicationContext())
												.getCorpus());

						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);

						FlurryAgent.logEvent("Ad impression was gained",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					try {
						String currentOpenedJournal = ((JournalSectionsApplicationClass) activity.getApplicationContext())
								.getCorpus();
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(activity,
										currentOpenedJournal);
						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}

				// No further fallback here; a failed publisher ad just hides the container.
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Chooses between a bundled square image and a square ad unit from squareAdsServeAssetLocally.
	 * The caller has already checked squareBannerAdFlag and the screen size.
	 */
	private void loadSquareAd(Activity activity) {
		try {
			String journalName = LoginUtil.getJournalNameForConfigJSON(
					activity,
					((JournalSectionsApplicationClass) activity
							.getApplicationContext()).getCorpus());
			JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
					.getConfig(journalName + ".json", activity);
			if (multiJournalConfigJSONObject.getString("squareAdsServeAssetLocally")
					.equals("true")) {
				loadLocalSquareAd(activity);
			} else {
				loadSquareAdFromServer(activity);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like loadLocalBannerAd, but one square image serves every density and orientation, and
	 * a tap opens squareBannerAdURL.
	 */
	private void loadLocalSquareAd(final Activity activity) throws JSONException,
			IOException {
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity
						.getApplicationContext()).getCorpus());
		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
				.getConfig(journalName + ".json", activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();

		int screenSize = dm.densityDpi;
		String localAdImagePath = "";
		Display display = ((WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
	
			// squareBannerAdImage is read without any density or orientation choice.
			localAdImagePath = multiJournalConfigJSONObject
					.getString("squareBannerAdImage");

		// The square image reuses the banner's image view, so removeAdView hides either one.
		ImageView masterBannerAdImageView = (ImageView) activity
				.findViewById(R.id.masterBannerAdImageView);
		masterBannerAdImageView.setVisibility(View.VISIBLE);

		InputStream inputStream = activity.getAssets().open(localAdImagePath);
		masterBannerAdImageView.setImageBitmap(BitmapFactory
				.decodeStream(inputStream));

		Map<String, String> flurryAdParam = new HashMap<String, String>();
		flurryAdParam.put("location", "static");
		flurryAdParam.put("journalName", journalName);

		FlurryAgent.logEvent("Ad impression was gained", flurryAdParam);
		masterBannerAdImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				final Dialog dialog = new Dialog(activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.localad_webview);
				dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				Map<String, String> flurryAdParam = new HashMap<String, String>();
				flurryAdParam.put("location", "static");
				flurryAdParam.put("journalName", journalName);
				try {
					flurryAdParam.put("URL",
							multiJournalConfigJSONObject
									.getString("masterBannerAdURL"));
				} catch (JSONException e2) {

					e2.printStackTrace();
				}

				FlurryAgent.logEvent("Ad banner was tapped-on", flurryAdParam);
				dialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});

				ImageView removeAdDialogImageView = (ImageView) dialog
						.findViewById(R.id.removeAdDialogImageView);
				// In-app webview button funtionality.
				removeAdDialogImageView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog
						.findViewById(R.id.internalWebviewLoadingLinearLayout);

				final WebView internalWebView = (WebView) dialog
						.findViewById(R.id.internalWebView);
				internalWebView.getSettings().setJavaScriptEnabled(true);
				internalWebView.getSettings().setBuiltInZoomControls(true);
				internalWebView.getSettings().setUseWideViewPort(true);
				internalWebView.getSettings().setLoadWithOverviewMode(true);

				Button backButton = (Button) dialog
						.findViewById(R.id.in_app_web_view_back_button);
				Button forwardButton = (Button) dialog
						.findViewById(R.id.in_app_web_view_forward_button);
				setActionForBackButton(backButton, internalWebView);
				setActionForForwardButton(forwardButton, internalWebView);

				final Button in_app_web_view_refresh_button = (Button) dialog
						.findViewById(R.id.in_app_web_view_refresh_button);

				in_app_web_view_refresh_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								internalWebView.reload();
							}
						});

				internalWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						internalWebviewLoadingLinearLayout
								.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						// If link is email >>> send to email intent
						if (url.contains("mailto:")) {
							MailTo mt = MailTo.parse(url);

							SolrenexConstants.newEmailIntent(activity,
									mt.getTo(), mt.getSubject(), mt.getBody(),
									mt.getCc());
						} else {
							view.loadUrl(url);
						}
						return true;
					}

					@Override
					public void onPageFinished(WebView webview, final String url) {
						super.onPageFinished(webview, url);
						if (webview.canGoBack() == true) {
							backButton.setEnabled(true);
						} else {
							backButton.setEnabled(false);
						}
						if (webview.canGoForward() == true) {
							forwardButton.setEnabled(true);
						} else {
							forwardButton.setEnabled(false);
						}
						internalWebviewLoadingLinearLayout
								.setVisibility(View.GONE);

					}
				});

				// As with the banner, a missing squareBannerAdURL means the dialog is never shown.
				try {
					internalWebView.loadUrl(multiJournalConfigJSONObject
							.getString("squareBannerAdURL"));

					dialog.show();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Requests a medium rectangle, 300 by 250, from the publisherID ad unit, falling back to the
	 * square publisher ad on failure or a missing id.
	 */
	private void loadSquareAdFromServer(Activity activity) {
		JSONObject remoteSourceJSONObject = ConfigUtil.instance().getConfig(
				"AppMain.json", activity);
		try {
			String publisherID = remoteSourceJSONObject
					.getString("publisherID");

			issuesListFragment.adView = new AdView(activity);
			issuesListFragment.adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			issuesListFragment.adView.setAdUnitId(publisherID);

			RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			adViewRelativeLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			issuesListFragment.adView
					.setLayoutParams(adViewRelativeLayoutParams);

			final RelativeLayout layout = (RelativeLayout) activity
					.findViewById(R.id.admobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.removeView(issuesListFragment.adView);
			layout.addView(issuesListFragment.adView);
			issuesListFragment.adView.loadAd(new AdRequest.Builder().build());

			issuesListFragment.adView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(
										activity,
										((JournalSectionsApplicationClass) activity
												.getApplicationContext())
												.getCorpus());

						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);

						FlurryAgent.logEvent("Ad impression was gained",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					try {
						String currentOpenedJournal = ((JournalSectionsApplicationClass) activity.getApplicationContext())
								.getCorpus();
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(activity,
										currentOpenedJournal);
						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);
					loadSquareAdFromDFPServer(activity);

				}
			});
		} catch (JSONException e) {
			loadSquareAdFromDFPServer(activity);
			e.printStackTrace();
		}
	}

	/**
	 * Square fallback: the ad unit id is the squareBannerAdImage value, and the size is always a
	 * medium rectangle.
	 */
	private void loadSquareAdFromDFPServer(final Activity activity) {
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity
						.getApplicationContext()).getCorpus());
		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
				.getConfig(journalName + ".json", activity);
		try {

			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			int screenSize = dm.densityDpi;
			String bannerAdImagePath = "";

			Display display = ((WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			
						bannerAdImagePath = multiJournalConfigJSONObject
								.getString("squareBannerAdImage");
					
			issuesListFragment.publisherAdView = new PublisherAdView(activity);
			issuesListFragment.publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
			issuesListFragment.publisherAdView.setAdUnitId(bannerAdImagePath);

			RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			adViewRelativeLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			issuesListFragment.publisherAdView
					.setLayoutParams(adViewRelativeLayoutParams);

			final RelativeLayout layout = (RelativeLayout) activity
					.findViewById(R.id.admobLinearLayout);
			layout.setVisibility(View.VISIBLE);
			layout.removeView(issuesListFragment.publisherAdView);
			layout.addView(issuesListFragment.publisherAdView);
			issuesListFragment.publisherAdView
					.loadAd(new PublisherAdRequest.Builder().build());

			issuesListFragment.publisherAdView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(
										activity,
										((JournalSectionsApplicationClass) activity
												.getApplicationContext())
												.getCorpus());

						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);

						FlurryAgent.logEvent("Ad impression was gained",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					try {
						String currentOpenedJournal = ((JournalSectionsApplicationClass) activity.getApplicationContext())
								.getCorpus();
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(activity,
										currentOpenedJournal);
						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The article banner uses its own flags, articleBannerAdFlag and
	 * articleBannerAdsServeAssetLocally, independent of the master banner settings.
	 */
	private void loadMasterBannerAd(Activity activity, String orientationType) {
		try {
			String journalName = LoginUtil.getJournalNameForConfigJSON(
					activity,
					((JournalSectionsApplicationClass) activity
							.getApplicationContext()).getCorpus());

			JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
					.getConfig(journalName + ".json", activity);
			if (multiJournalConfigJSONObject.getString("articleBannerAdFlag")
					.equals("true")) {
				if (multiJournalConfigJSONObject.getString(
						"articleBannerAdsServeAssetLocally").equals("true")) {
					loadMasterLocalBannerAd(activity);
				} else {
					loadMasterBannerAdFromServer(activity, orientationType);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same image selection as loadLocalBannerAd with the articleBanner keys. The image goes into
	 * articleBannerAdImageView, and a tap opens articleBannerAdURL in a dialog without navigation
	 * buttons.
	 */
	private void loadMasterLocalBannerAd(final Activity activity) throws JSONException,
			IOException {
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity
						.getApplicationContext()).getCorpus());

		final JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
				.getConfig(journalName + ".json", activity);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();

		int screenSize = dm.densityDpi;
		String localAdImagePath = "";
		Display display = ((WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Large 320 dpi screens use the "High" images and other large densities the "Low" ones;
		// width less than height picks the portrait variant.
		if (activity.getResources().getBoolean(R.bool.large_screen)) {
			if (screenSize == 320) {
				if (display.getWidth() < display.getHeight()) {

					localAdImagePath = multiJournalConfigJSONObject
							.getString("articleBannerAdImageTabHighPort");
				} else {
					localAdImagePath = multiJournalConfigJSONObject
							.getString("articleBannerAdImageTabHighLand");
				}

			} else {
				if (display.getWidth() < display.getHeight()) {
					localAdImagePath = multiJournalConfigJSONObject
							.getString("articleBannerAdImageTabLowPort");
				} else {
					localAdImagePath = multiJournalConfigJSONObject
							.getString("articleBannerAdImageTabLowLand");
				}
			}
		} else {
			localAdImagePath = multiJournalConfigJSONObject
					.getString("articleBannerAdImageTabLowPort");
		}

		ImageView articleBannerAdImageView = (ImageView) activity
				.findViewById(R.id.articleBannerAdImageView);
		// a phone's issues screen has no article pane, so no article banner
		if (articleBannerAdImageView == null) {
			return;
		}
		articleBannerAdImageView.setVisibility(View.VISIBLE);

		InputStream inputStream = activity.getAssets().open(localAdImagePath);
		articleBannerAdImageView.setImageBitmap(BitmapFactory
				.decodeStream(inputStream));

		articleBannerAdImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(android.view.View v) {
				final Dialog dialog = new Dialog(activity);
				dialog.setContentView(R.layout.localad_webview);
				dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);

				dialog.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						return false;
					}
				});

				ImageView removeAdDialogImageView = (ImageView) dialog
						.findViewById(R.id.removeAdDialogImageView);
				// In-app webview button funtionality.
				removeAdDialogImageView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog
						.findViewById(R.id.internalWebviewLoadingLinearLayout);

				final WebView internalWebView = (WebView) dialog
						.findViewById(R.id.internalWebView);
				internalWebView.getSettings().setJavaScriptEnabled(true);
				internalWebView.getSettings().setBuiltInZoomControls(true);
				internalWebView.getSettings().setUseWideViewPort(true);
				internalWebView.getSettings().setLoadWithOverviewMode(true);

				internalWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						internalWebviewLoadingLinearLayout
								.setVisibility(View.VISIBLE);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return super.shouldOverrideUrlLoading(view, url);
					}

					@Override
					public void onPageFinished(WebView webview, final String url) {
						super.onPageFinished(webview, url);
						internalWebviewLoadingLinearLayout
								.setVisibility(View.GONE);

					}
				});

				// A missing articleBannerAdURL is printed and the dialog stays hidden.
				try {
					internalWebView.loadUrl(multiJournalConfigJSONObject.getString(
							"articleBannerAdURL"));
					dialog.show();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Places the article ad unit in webviewAdmobLinearLayout, the container that onCreate's
	 * remove-ad handler shows again.
	 */
	private void loadMasterBannerAdFromServer(Activity activity,
			String orientationType) {
		JSONObject remoteSourceJSONObject = ConfigUtil.instance().getConfig(
				"AppMain.json", activity);
		try {
			String publisherID = remoteSourceJSONObject
					.getString("publisherID");

			// Seven-inch large screens get FULL_BANNER, other large screens LEADERBOARD, and
			// smaller screens SMART_BANNER.
			AdView adView = null;
			if (getResources().getBoolean(R.bool.large_screen)) {
				if (getResources().getBoolean(R.bool.seveninch_screen)) {
					adView = new AdView(activity);
					adView.setAdSize(AdSize.FULL_BANNER);
					adView.setAdUnitId(publisherID);
				} else {
					adView = new AdView(activity);
					adView.setAdSize(AdSize.LEADERBOARD);
					adView.setAdUnitId(publisherID);
				}

			} else {
				adView = new AdView(activity);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(publisherID);
			}

			RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			adViewRelativeLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(adViewRelativeLayoutParams);

			final RelativeLayout layout = (RelativeLayout) activity
					.findViewById(R.id.webviewAdmobLinearLayout);

			layout.removeView(adView);
			layout.addView(adView);
			final AdView adView1 = adView;
			adView.loadAd(new AdRequest.Builder().build());

			// This listener only logs impressions and taps and has no load-failure handler.
			adView1.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(
										activity,
										((JournalSectionsApplicationClass) activity
												.getApplicationContext())
												.getCorpus());

						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);

						FlurryAgent.logEvent("Ad impression was gained",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					try {
						String currentOpenedJournal = ((JournalSectionsApplicationClass) activity.getApplicationContext())
								.getCorpus();
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(activity,
										currentOpenedJournal);
						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}
			});
		} catch (JSONException e) {
			// The publisher fallback runs only when publisherID is missing from AppMain.json.
			loadMasterBannerAdFromDFPServer(activity);
			e.printStackTrace();
		}
	}

	/**
	 * Publisher ad for the article banner, with its ad unit taken from the articleBannerAdImage
	 * keys.
	 */
	private void loadMasterBannerAdFromDFPServer(Activity activity) {
		String journalName = LoginUtil.getJournalNameForConfigJSON(activity,
				((JournalSectionsApplicationClass) activity
						.getApplicationContext()).getCorpus());
		JSONObject multiJournalConfigJSONObject = ConfigUtil.instance()
				.getConfig(journalName + ".json", activity);
		try {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			int screenSize = dm.densityDpi;
			String bannerAdImagePath = "";
			AdSize adSize[] = new AdSize[1];
			Display display = ((WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			// Size table: large 320 dpi portrait gets LEADERBOARD and landscape BANNER. Other
			// large screens get LEADERBOARD in either orientation, or BANNER when seven-inch.
			// Smaller screens get BANNER.
			if (activity.getResources().getBoolean(R.bool.large_screen)) {
				if (screenSize == 320) {
					if (display.getWidth() < display.getHeight()) {
						bannerAdImagePath = multiJournalConfigJSONObject
								.getString("articleBannerAdImageTabHighPort");
						adSize[0] = AdSize.LEADERBOARD;
					} else {
						bannerAdImagePath = multiJournalConfigJSONObject
								.getString("articleBannerAdImageTabHighLand");
						adSize[0] = AdSize.BANNER;
					}

				} else {
					if (display.getWidth() < display.getHeight()) {
						bannerAdImagePath = multiJournalConfigJSONObject
								.getString("articleBannerAdImageTabLowPort");
						if (!getResources().getBoolean(
								R.bool.seveninch_screen)) {
							adSize[0] = AdSize.LEADERBOARD;
						} else {
							adSize[0] = AdSize.BANNER;
						}
					} else {
						bannerAdImagePath = multiJournalConfigJSONObject
								.getString("articleBannerAdImageTabLowLand");
						if (!getResources().getBoolean(
								R.bool.seveninch_screen)) {
							adSize[0] = AdSize.LEADERBOARD;
						} else {
							adSize[0] = AdSize.BANNER;
						}
					}
				}
			} else {
				bannerAdImagePath = multiJournalConfigJSONObject
						.getString("articleBannerAdImageTabLowPort");
				adSize[0] = AdSize.BANNER;
			}

			PublisherAdView adView = new PublisherAdView(activity);
			adView.setAdSizes(adSize);
			adView.setAdUnitId(bannerAdImagePath);

			RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			adViewRelativeLayoutParams
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
			adView.setLayoutParams(adViewRelativeLayoutParams);

			final RelativeLayout layout = (RelativeLayout) activity
					.findViewById(R.id.webviewAdmobLinearLayout);

			// The new view has no parent yet, so removeView finds nothing and addView attaches it
			// once.
			layout.removeView(adView);
			layout.addView(adView);
			final PublisherAdView adView1 = adView;
			adView.loadAd(new PublisherAdRequest.Builder().build());

			adView1.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(
										activity,
										((JournalSectionsApplicationClass) activity
												.getApplicationContext())
												.getCorpus());

						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);

						FlurryAgent.logEvent("Ad impression was gained",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					try {
						String currentOpenedJournal = ((JournalSectionsApplicationClass) activity.getApplicationContext())
								.getCorpus();
						String journalName = LoginUtil
								.getJournalNameForConfigJSON(activity,
										currentOpenedJournal);
						Map<String, String> flurryAdParam = new HashMap<String, String>();
						flurryAdParam.put("location", "dynamic");
						flurryAdParam.put("journalName", journalName);
						FlurryAgent.logEvent("Ad banner was tapped-on",
								flurryAdParam);
					} catch (Exception flurryError) {

					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the banner ad view and hides the local banner image.
	 */
	public void removeAdView() {
		// Acts only when the fragment holds an adView. It detaches that view from
		// admobLinearLayout and hides the bundled-image view that the banner and square ads share.
		if (issuesListFragment.adView != null) {

			final RelativeLayout layout = (RelativeLayout) findViewById(R.id.admobLinearLayout);
			layout.removeView(issuesListFragment.adView);
			ImageView masterBannerAdImageView = (ImageView) findViewById(R.id.masterBannerAdImageView);
			masterBannerAdImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Back button for inApp webView
	 */
	private void setActionForBackButton(Button backButton,
			final WebView inAppWebView) {
		// Back moves only when the web view has history behind the current page, so a tap on the
		// first page does nothing.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inAppWebView.canGoBack() == true) {
					inAppWebView.goBack();
				}
			}
		});
	}

	/**
	 * Forward button for InApp webView
	 */
	private void setActionForForwardButton(Button forwardButton,
			final WebView inAppWebView) {
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inAppWebView.canGoForward() == true) {
					// A step of 1 moves one page forward in history, the same as goForward.
					inAppWebView.goBackOrForward(1);
				}
			}
		});
	}
}
