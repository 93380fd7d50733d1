/*
 * Shows an article or podcast in the content_fragment layout and drives its screen through the
 * static ContentFragment.contentFragment and the global ad state in TimerSingleton. onCreate reads
 * the "type" extra, wires the ad-dismiss image, may load an article-swipe ad, and applies the
 * saved font size to the fragment's web view. isBackPressed is set on back, whether from the back
 * key or onBackPressed, and cleared in onResume, so onPause can tell leaving with back from going
 * to the background. The back key first closes an open in-page search and finishes the activity
 * only when no search is showing.
 */
package org.solrenex.fta.android.app.jdenew;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.TextSize;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.solrenex.fta.android.app.ads.TimerSingleton;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.service.PodcastPlayService;

public class ContentActivity extends FTABaseFragmentActivity implements OnClickListener{
	private String DEBUG_TAG = ContentActivity.class.getName();
	/**
	 * Content kind from the launching intent's "type" extra; null when the extra is absent, which
	 * onPause tolerates.
	 */
	private String type = null;
	
	/**
	 * True from a back press until the next onResume; onPause reads it to decide whether to pause
	 * the podcast.
	 */
	private boolean isBackPressed = false;
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		setContentView(R.layout.content_fragment);
		FTAUtil.view = "content";
		
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle.
		type = getIntent().getExtras().getString("type");
		
		TimerSingleton.initOutSideTimer();
		
		ImageView removeAdImageView = (ImageView)findViewById(R.id.removeAdImageView);
		// Dismissing the launch ad hides both ad images and reloads the corpus config. On small
		// screens whose page is not still loading, it also restores the action bar, split bar and
		// banner. It then restarts the outer ad timer and stops the inner one.
		removeAdImageView.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						view.setVisibility(View.GONE);
						ImageView appLaunchAdImageView = (ImageView)findViewById(R.id.appLaunchAdImageView);
						appLaunchAdImageView.setVisibility(View.GONE);
						
						
						// Load the JSON config for the current corpus
						String journal = LoginUtil.getJournalNameForConfigJSON(view.getContext(), ((JournalSectionsApplicationClass)view.getContext().getApplicationContext()).getCorpus());
						ConfigUtil.instance().getConfig(journal + ".json", view.getContext());
						
						ProgressBar webviewLoadingProgressBar = (ProgressBar)findViewById(R.id.webviewLoadingProgressBar);
						// Large screens skip the layout restore, and so does a page whose loading
						// spinner is still visible.
						if(!getResources().getBoolean(R.bool.large_screen) && !webviewLoadingProgressBar.isShown()){
							try{
								RelativeLayout admobLinearLayout = (RelativeLayout)findViewById(R.id.webviewAdmobLinearLayout);
								// Show admob layout only when the ad has been loaded
								if(null != admobLinearLayout && null != ContentFragment.contentFragment && ContentFragment.contentFragment.adLoaded){
									admobLinearLayout.setVisibility(LinearLayout.VISIBLE);
								}
								RelativeLayout contentactionbarLinearLayout =
										(RelativeLayout)findViewById(R.id.contentactionbarLinearLayout);

								LinearLayout splitbarLinearLayout = (LinearLayout)findViewById(R.id.splitbarLinearLayout);
								splitbarLinearLayout.setVisibility(View.VISIBLE);
								contentactionbarLinearLayout.setVisibility(View.VISIBLE);


								LinearLayout webviewLinearLayout = (LinearLayout)findViewById(R.id.webviewLinearLayout);
								// MATCH_PARENT with BELOW the action bar and ABOVE the split bar
								// makes the web view fill exactly the space between the two bars
								// just made visible.
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.MATCH_PARENT);
								lp.addRule(RelativeLayout.BELOW, R.id.contentactionbarLinearLayout);
								lp.addRule(RelativeLayout.ABOVE, R.id.splitbarLinearLayout);
								webviewLinearLayout.setLayoutParams(lp);
							}
							catch(Exception e){

							}
						}

						
						if(TimerSingleton.countDownTimer != null){
							// cancel followed by start restarts the countdown from its full
							// duration instead of letting it continue.
							TimerSingleton.countDownTimer.cancel();
							TimerSingleton.countDownTimer.start();
						}
						
						TimerSingleton.startAdFlag = false;
						if(null != TimerSingleton.insideCountDownTimer){
							TimerSingleton.insideCountDownTimer.cancel();
						}
						
						// Clearing these flags marks that no ad is showing or pending.
						TimerSingleton.journalSectionsApplicationClass.setAdDisplayed(false);
						TimerSingleton.journalSectionsApplicationClass.setAdStarted(false);
						TimerSingleton.adType = "";
					}
				}
				);
		JournalSectionsApplicationClass journalSectionsApplicationClass = 
				((JournalSectionsApplicationClass)getApplicationContext());
		journalSectionsApplicationClass.getCorpus();
		JournalDAO journalDAO = new JournalDAO(this);
		journalDAO.open();
		journalDAO.close();
		boolean supplementAdSuppressNeeded = SolrenexConstants.supplementAdSuppressNeeded(ContentActivity.this);
		boolean aricleAdSuppressNeeded = SolrenexConstants.aricleAdSuppressNeeded(this);
		// A required count of 0 turns swipe ads off. Otherwise an ad is due only on exact
		// equality, e.g. required 3 and current 3, after which the counter resets to 0.
		if(TimerSingleton.numberOfArticleSwipeRequired != 0){
			if(TimerSingleton.numberOfArticleSwipeCurrent == TimerSingleton.numberOfArticleSwipeRequired){

				if(!aricleAdSuppressNeeded){
					// Supplement suppression applies only while the supplement button is flagged
					// as clicked. Article suppression blocks the ad in every case.
					if(!(SolrenexConstants.isSupplementButtonClicked && supplementAdSuppressNeeded)){
						TimerSingleton.loadAd(ContentActivity.this, "articleSwipe");
					}
				}

				if(TimerSingleton.countDownTimer != null){
					TimerSingleton.countDownTimer.cancel();
					TimerSingleton.countDownTimer.start();
				}
				TimerSingleton.startAdFlag = false;
				TimerSingleton.numberOfArticleSwipeCurrent = 0;
			}
		}

		//Code to maintain state of text size post first load
		SharedPreferences appPrefs = getSharedPreferences("FONT_PREFERENCE", MODE_PRIVATE);  
		// A missing preference reads as "Medium". Any value other than Large, Medium or Small
		// leaves the web view's text size untouched.
		String myListPreference = appPrefs.getString("listPref", "Medium");
		
		// Expects ContentFragment.contentFragment and its viewer to be set by the time
		// setContentView returns; otherwise this line throws.
		WebSettings webviewSettings = ContentFragment.contentFragment.viewer.getSettings();
		
		if(myListPreference.equals("Large")){
			webviewSettings.setTextSize(TextSize.LARGER);
		}else if(myListPreference.equals("Medium")){
			webviewSettings.setTextSize(TextSize.NORMAL);
		}else if(myListPreference.equals("Small")){
			webviewSettings.setTextSize(TextSize.SMALLER);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the flag so a later pause caused by backgrounding is not mistaken for leaving
		// with back.
		isBackPressed = false;
	}
	
	/**
	 * Pauses podcast playback when the activity goes to the background,
	 * unless it is being left with the back button.
	 * */
	@Override
	protected void onPause() {
		super.onPause();
		// Playback is paused only if every check passes: type is "podcast", the service exists,
		// the user is not leaving with back, and the player is currently playing. The play icon is
		// swapped so the button matches the paused state.
		if(type != null){
			if(type.equals("podcast")){
				if(PodcastPlayService.podcastPlayerService != null){
					if(!isBackPressed){
						if(PodcastPlayService.podcastPlayerService.mMediaPlayer.isPlaying()){
							PodcastPlayService.podcastPlayerService.mMediaPlayer.pause();
							ContentFragment.contentFragment.podcastPlayButton.setBackgroundResource(R.drawable.play);
						}
					}
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super so onPause, which runs once the activity starts finishing, sees it as a
		// back exit.
		isBackPressed = true;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Clears the global loading flag so the next content screen does not start out as already
		// loaded.
		SolrenexConstants.pageLoadingFinished = false;
	}
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	// The flag is set even when back only closes the search, and onResume does not run
		    	// again in that case.
		    	isBackPressed = true;
		    	// The search counts as open only when its edit text and the action bar are both
		    	// visible. Closing it hides the search controls and restores the abstract,
		    	// full-text and search buttons. It also clears highlights through the page's
		    	// jp_removeAllHighlights script and empties the query text and its drawables.
		    	if(ContentFragment.contentFragment.searchInWebViewEditText != null 
		    			&& ContentFragment.contentFragment.searchInWebViewEditText.getVisibility() == View.VISIBLE
		    			&& ContentFragment.contentFragment.actionbarLinearLayout.getVisibility() == View.VISIBLE){
		    		ContentFragment.contentFragment.searchInWebViewEditText.setVisibility(View.GONE);
			    	ContentFragment.contentFragment.abstractLinearLayout.setVisibility(View.VISIBLE);
			    	ContentFragment.contentFragment.fullTextLinearLayout.setVisibility(View.VISIBLE);
			    	ContentFragment.contentFragment.searchInWebViewButton.setVisibility(View.VISIBLE);
		    		ContentFragment.contentFragment.viewer.loadUrl("javascript:jp_removeAllHighlights()");
		    		ContentFragment.contentFragment.searchInWebViewNext.setVisibility(View.GONE);
			    	ContentFragment.contentFragment.searchInWebViewPrev.setVisibility(View.GONE);
			    	ContentFragment.contentFragment.searchCountText.setVisibility(View.GONE);
			    	ContentFragment.contentFragment.searchInWebViewEditText.setText("");
			    	ContentFragment.contentFragment.searchInWebViewEditText.setCompoundDrawables(null, null, null, null);
		    	}else{
		    		finish();
		    		// Undoes the "content" marker that onCreate stored in FTAUtil.view.
		    		FTAUtil.view = "";
		    	}
		        // Returning true on both paths keeps the default back handling from running.
		        return true;
		    }
		    return super.onKeyDown(keyCode, event);
	    }

	/**
	 * Clicks reaching the activity itself do nothing; the ad image has its own listener.
	 */
	@Override
	public void onClick(View v) {
		
	}
	  
}
