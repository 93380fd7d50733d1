/*
 * Shows a home screen of several journals, built from a JSON config whose name comes from the
 * launching intent's "multiJournalName" extra. onCreate reads that config to colour the title bar
 * and backgrounds. It also builds parallel arrays of journal ids and titles, plus a map from
 * journal id to action name. These feed a gallery and, when the layout has them, a grid or list
 * adapter, and two toggle listeners switch between the gallery and the grid or list. Tapping the
 * centred gallery item records the chosen journal in the application object, copies the action's
 * settings into shared preferences, clears and re-downloads pending articles when online, and
 * opens the ad activity.
 */
package org.solrenex.fta.android.app.multijournal;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.HashMap;

import org.solrenex.fta.android.app.ads.MultiJournalAdActivity;
import org.solrenex.fta.android.app.jdenew.FTABaseFragmentActivity;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.structures.MultiJournalGalleryAdapter;
import org.solrenex.fta.android.app.structures.MultiJournalGridAdapter;
import org.solrenex.fta.android.app.structures.MultiJournalListViewAdapter;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.DownloadHistoryDAO;
import org.solrenex.fta.android.data.JournalDAO;
import org.solrenex.fta.android.data.PAPDownloaderAsyn;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiJournal extends FTABaseFragmentActivity
{
	/**
	 * Preferences file opened in onCreate.
	 */
	SharedPreferences settings;	
	/**
	 * A single editor is shared by the gallery click handler and setArticleColor, so both rely on
	 * onCreate having run first.
	 */
	SharedPreferences.Editor editor;
	
	String PREFS_NAME = "CONFIG_PREFERENCES";	
	/**
	 * Kept as a field so the item-click handler can compare a tapped position with the gallery's
	 * current selection.
	 */
	Gallery multiJournalGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multi_journal_view);
		
		JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass) getApplicationContext());		

		// Clears the application-wide started flag each time this screen is created.
		journalSectionsApplicationClass.setAlreadyStarted(false);	

		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		editor = settings.edit();

		String multiJournalName = getIntent().getStringExtra("multiJournalName");
		JSONObject multiJournalConfigJSONObject;
		JSONArray journalIdJSONArray;
        // Both arrays stay null if the config cannot be read or parsed, and are then passed to the
        // adapters as null.
        String[] gridViewTexts = null;
        String[] journalNames = null;

        String multiJournalDateFormat = null;

        // Maps each journal id to its action config name; a repeated journal id keeps only the
        // last action.
        HashMap<String, String> journalIdToActionMap = new HashMap<String, String>();
		try 
		{
			// The "coverFlowImages" array holds one object per journal with "journalId", "title"
			// and "action" entries.
			multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(multiJournalName + ".json", this);
			journalIdJSONArray = multiJournalConfigJSONObject.getJSONArray("coverFlowImages");

			String homeBackgroundImage = multiJournalConfigJSONObject.getString("homeBackgroundImage");

            // isNull is true both for a missing key and for a JSON null, so either case ends up
            // with the default pattern below.
            if(multiJournalConfigJSONObject.isNull("dateFormat"))
            {
                multiJournalDateFormat = null;
            }
            else
            {
                multiJournalDateFormat = multiJournalConfigJSONObject.getString("dateFormat");
            }

            if(multiJournalDateFormat == null)
            {
                multiJournalDateFormat = "MMM dd, yyyy";
            }

            // getString turns a JSON null into the text "null", so that string means no
            // background. Despite the key name, the value is parsed as a colour string such as
            // "#RRGGBB", and it is applied only when SolrenexConstants.API_LEVEL_11_OR_BELOW is
            // false.
            if(!homeBackgroundImage.equals("null") && !SolrenexConstants.API_LEVEL_11_OR_BELOW)
            {
                @SuppressWarnings("deprecation")
                RelativeLayout multiJournalMainRelativeLayout = (RelativeLayout) this.findViewById(R.id.multiJournalMainRelativeLayout);
                multiJournalMainRelativeLayout.setBackgroundColor(Color.parseColor(multiJournalConfigJSONObject.getString("homeBackgroundImage")));
            }

            @SuppressWarnings("deprecation")
			TextView customTitleTextView = (TextView) this.findViewById(R.id.customTitleTextView);
			customTitleTextView.setText(multiJournalConfigJSONObject.getString("navigationTitle"));
			customTitleTextView.setTextColor(Color.parseColor(multiJournalConfigJSONObject.getString("titleTextColor")));
			String titleImage = multiJournalConfigJSONObject.getString("titleImage");
			// As with the background, the text "null" means there is no title image, so the text
			// title stays visible.
			if(titleImage == null || titleImage.equals("null"))
			{
			}
			else
            {
                ImageView customTitleImageView = (ImageView) this.findViewById(R.id.customTitleImageView);
                int density = getResources().getDisplayMetrics().densityDpi;

                if (titleImage != null && !titleImage.equals("null")) {
                    // Picks the larger asset on 480 and 640 dpi screens. For example, a base name
                    // "logo" becomes "logo_high.png" at 480 dpi and "logo.png" at 320 dpi.
                    if (density == 480 || density == 640) {
                        titleImage = titleImage + "_high.png";
                    } else {
                        titleImage = titleImage + ".png";
                    }
                    // A missing asset throws IOException, which jumps to the catch below and skips
                    // the remaining styling and the building of the journal arrays.
                    customTitleImageView.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(titleImage)));
                    // Once the image is set, the text title is hidden so only one title shows.
                    customTitleTextView.setVisibility(View.GONE);
                }
            }

			@SuppressWarnings("deprecation")
			RelativeLayout multiJournalRelativeLayout = (RelativeLayout) this.findViewById(R.id.multiJournalRelativeLayout);
			multiJournalRelativeLayout.setBackgroundColor(Color.parseColor(multiJournalConfigJSONObject.getString("navigationColor")));
			multiJournalRelativeLayout.findViewById(R.id.multiJournalUnderLine).setBackgroundColor(Color.parseColor(
					multiJournalConfigJSONObject.getString("navigationUnderlineColor")));

			// The arrays are index-aligned: entry i of gridViewTexts is a journal id and entry i
			// of journalNames is that journal's title.
			gridViewTexts = new String[journalIdJSONArray.length()];
            journalNames = new String[journalIdJSONArray.length()];

            for(int i = 0; i<journalIdJSONArray.length(); i++)
                {
                    gridViewTexts[i] = journalIdJSONArray.getJSONObject(i).getString("journalId");
                    journalNames[i] = journalIdJSONArray.getJSONObject(i).getString("title");

					journalIdToActionMap.put(gridViewTexts[i],
						journalIdJSONArray.getJSONObject(i).getString("action"));
                }

		} 
		catch (JSONException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

        //Get button resources
        Button multiJournalCoverViewButton = (Button) this.findViewById(R.id.multiJournalCoverViewButton);
        Button multiJournalGridViewButton  = (Button) this.findViewById(R.id.multiJournalGridViewButton);

		//list view
		ListView multiJournalListView = (ListView) this.findViewById(R.id.multiJournalListView);

		//Get button resources
		Button multiJournalInfoButton = (Button) this.findViewById(R.id.multiJournalInfoButton);

		// Opens a full-screen dialog showing the bundled about page, with a loading overlay shown
		// from page start until page finish.
		multiJournalInfoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                FlurryAgent.logEvent("information screen was opened", null);

                final Dialog dialog = new Dialog(MultiJournal.this);
                dialog.setContentView(R.layout.internal_webview);
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                dialog.show();

                final LinearLayout internalWebviewLoadingLinearLayout = (LinearLayout) dialog.findViewById(R.id.internalWebviewLoadingLinearLayout);
                WebView internalWebView = (WebView) dialog.findViewById(R.id.internalWebView);

                internalWebView.getSettings().setJavaScriptEnabled(true);
                internalWebView.getSettings().setBuiltInZoomControls(true);

                internalWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        internalWebviewLoadingLinearLayout.setVisibility(View.VISIBLE);
                    }

                    // Keeps followed links inside this dialog's WebView instead of handing them to
                    // another app.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return super.shouldOverrideUrlLoading(view, url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        internalWebviewLoadingLinearLayout.setVisibility(View.GONE);
                        super.onPageFinished(view, url);
                    }
                });
                internalWebView.loadUrl("file:///android_asset/html/about.html");
            }
        });

		// The list view is looked up by id and may be absent from the layout in use, so its
		// adapter is set only when the view is found.
		if(multiJournalListView != null)
		{
            //Convert px to dp for resource equalization
            int listDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 238, getResources().getDisplayMetrics());
			int gridDimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 318, getResources().getDisplayMetrics());

			multiJournalListView.setAdapter(new MultiJournalListViewAdapter(this, android.R.layout.simple_list_item_1
					, gridViewTexts, journalIdToActionMap, journalNames, multiJournalDateFormat));
		}

		GridView multiJournalGridView = (GridView) this.findViewById(R.id.multiJournalGridView);
		// Like the list view, the grid view is only wired up when the current layout contains it.
		if(multiJournalGridView != null)
		{
			multiJournalGridView.setAdapter(new MultiJournalGridAdapter(this, gridViewTexts, journalIdToActionMap, journalNames, multiJournalDateFormat) );
		}

        multiJournalGallery = (Gallery) this.findViewById(R.id.multiJournalGallery);
        // Unlike the list and grid, the gallery is expected in every layout and is used without a
        // null check.
        multiJournalGallery.setAdapter(new MultiJournalGalleryAdapter(this, gridViewTexts, journalNames, journalIdToActionMap, multiJournalDateFormat));
		setupListeners(multiJournalGallery);
		// Reports selection changes during a fling, so getSelectedItemPosition follows the centred
		// item while it scrolls.
		multiJournalGallery.setCallbackDuringFling(true);

        // Both toggle listeners share the same three views; when a grid exists it takes precedence
        // over the list.
        multiJournalCoverViewButton.setOnClickListener(new MultiJournalCoverViewButtonListener(multiJournalGridView, multiJournalListView, multiJournalGallery));
        multiJournalGridViewButton.setOnClickListener(new MultiJournalGridViewButton(multiJournalGridView, multiJournalListView, multiJournalGallery));
	}
	
	@Override
	protected void onResume()
	{
        super.onResume();
	}

    /**
     * Wires the gallery's click and selection listeners. A click acts only on the centred item: it
     * prepares the journal named in the item's tag, stores the settings from that journal's action
     * config, refreshes its pending articles and then opens the ad activity.
     */
    private void setupListeners(Gallery mCoverFlow){

        // Handle click.
        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // First check if it is the centred item
                if(multiJournalGallery.getSelectedItemPosition() == position)
                {
                    // Handle the click
                    @SuppressWarnings("unchecked")
                    HashMap<String,String> tagValue = (HashMap<String, String>)view.getTag();

                    DownloadHistoryDAO downloadHistoryDAO = new DownloadHistoryDAO(MultiJournal.this);
                    downloadHistoryDAO.open();
                    String corpus = tagValue.get("journalId");
                    // Checks the download history for this journal's assets; the DAO is opened
                    // just before and closed right after.
                    downloadHistoryDAO.checkAssetsDownloaded(corpus);
                    downloadHistoryDAO.close();

                    // The journal's own config file is named after the journal name that LoginUtil
                    // resolves for this id.
                    String journalNameBasedJSONConfigFileName = LoginUtil.getJournalNameForConfigJSON(MultiJournal.this, corpus)+".json";

                    try
                    {
                        // The "isSuppJournal" flag of that config selects how the current issue is
                        // looked up.
                        boolean isSupplementalJournal = ConfigUtil.instance().getConfig(journalNameBasedJSONConfigFileName, MultiJournal.this).getBoolean("isSuppJournal");
                        JournalDAO journalDAO = new JournalDAO(MultiJournal.this);
                        journalDAO.open();
                        journalDAO.getCurrentIssue(corpus, isSupplementalJournal);
                        journalDAO.close();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    ((JournalSectionsApplicationClass) getApplicationContext()).setCorpus(tagValue.get("journalId"));

                    // An action of "null" means the item has no action config, so nothing past
                    // storing the corpus happens.
                    if(!(tagValue.get("action")).equals("null"))
                    {
                        try
                        {
                            JSONObject multiJournalConfigJSONObject = ConfigUtil.instance().getConfig(tagValue.get("action") + ".json", MultiJournal.this);
                            String settings_name = multiJournalConfigJSONObject.getString("settings");
                            editor.putString("settings", settings_name);
                            editor.putString("standard", multiJournalConfigJSONObject.getString("standard"));
                            // commit writes "settings" and "standard" synchronously, before the
                            // login call that follows.
                            editor.commit();

                            LoginUtil.loginCredentials(MultiJournal.this);

                            setArticleColor(multiJournalConfigJSONObject, settings_name);

                            String interfaceType = multiJournalConfigJSONObject.getString("interfaceType");

                            // Default of 30 seconds, used when AppMain.json has no readable
                            // "timeoutSeconds".
                            int timeOutInSeconds = 30;

                            try
                            {
                                timeOutInSeconds = ConfigUtil.instance().getConfig("AppMain.json", MultiJournal.this).getInt("timeoutSeconds");
                            }
                            catch (JSONException je)
                            {
                                Log.d(LoginUtil.class.getName(), "Exception in reading http connection timeout period." + je.getMessage());
                            }

                            // Removes the journal's stored articles and clears its PAPARTICLES
                            // download flag before any new download starts.
                            ArticleDAO articleDAO = new ArticleDAO(MultiJournal.this);
                            articleDAO.open();
                            articleDAO.deleteAllPAPArticlesForJournalId(tagValue.get("journalId"));
                            downloadHistoryDAO.removeDownloadFlag(tagValue.get("journalId"), DownloadHistoryDAO.PAPARTICLES);
                            articleDAO.close();

                            // When offline, no download starts, but the ad activity is still
                            // opened below.
                            if(FTAUtil.isOnline(MultiJournal.this))
                            {
                                //Download PAP as the cover flow item is clicked.
                                PAPDownloaderAsyn papDownloaderAsyn = new PAPDownloaderAsyn(tagValue.get("journalId"), MultiJournal.this, timeOutInSeconds);
                                // On newer platforms execute() runs tasks one at a time; the
                                // thread-pool executor lets this download run alongside other
                                // tasks.
                                if(SolrenexConstants.API_LEVEL_11_OR_BELOW)
                                {
                                    papDownloaderAsyn.execute(null, null, null);
                                }
                                else
                                {
                                    papDownloaderAsyn.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
                                }
                            }

                            // The "interfaceType" and "home" values from the action config are
                            // handed on to the ad activity.
                            Intent intent = new Intent(MultiJournal.this, MultiJournalAdActivity.class);
                            intent.putExtra("interfaceType", interfaceType);
                            intent.putExtra("home", multiJournalConfigJSONObject.getString("home"));
                            startActivity(intent);
                        }
                        catch (JSONException e)
                        {
                        }

                    }
                }
            }
        });

        mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

	/**
	 * Copies "articleSelectionColor" and "subSectionColor" from the action config into preferences
	 * and writes "settings" again. If a key is missing, the JSONException skips the commit, but
	 * any values already put stay pending in the shared editor and are written by its next commit.
	 */
	private void setArticleColor(JSONObject mainConfigJSONObject, String settings_name)
	{
    	final String TAG_ArticleSelectionColor = "articleSelectionColor";
    	final String TAG_SubSectionColor = "subSectionColor";   	
		
    	try 
    	{
            editor.putString(TAG_ArticleSelectionColor, mainConfigJSONObject.getString(TAG_ArticleSelectionColor));
            editor.putString(TAG_SubSectionColor, mainConfigJSONObject.getString(TAG_SubSectionColor));
            editor.putString("settings", settings_name);
            editor.commit();
		} 
		catch (JSONException e)
    	{
			e.printStackTrace();
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d(MultiJournal.class.getName(), "**************** Called onDestroy ************");
    }

    @Override
    public void onBackPressed()
    {
        // Ends the whole app process instead of finishing the activity, so back on this screen
        // exits the app along with its other activities and any running downloads.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
