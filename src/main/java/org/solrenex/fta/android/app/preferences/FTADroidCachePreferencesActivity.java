/*
 * Builds the cache settings screen for the current corpus. It shows how much space the HTTP cache
 * folder under the app's external files directory uses and empties it on request, stores the
 * chosen font size in a separate preferences file, and lists downloaded issues so one can be
 * deleted. onCreate wires these preferences in order, reading downloaded journals through
 * JournalDAO, while getFIDListForListView turns them into ListPreference entries and values held
 * in a ListData. Deleting an issue removes its folder, resets its download flag to 0 and rebuilds
 * the list. changeVisibilityForFIDDownloadFeature then hides the download-related categories
 * unless the journal config enables them.
 */
package org.solrenex.fta.android.app.preferences;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.FTAJournal;
import org.solrenex.fta.android.data.JournalDAO;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         <pre>
 * Activity that is used for setting the preferences of Cache
 * 
 *         </pre>
 */
public class FTADroidCachePreferencesActivity extends PreferenceActivity {

	public static final String DEBUG_TAG = FTADroidCachePreferencesActivity.class
			.getName();
	/**
	 * Parses the publish dates stored with each journal; formatter2 turns the parsed date into the
	 * text shown in the issue list.
	 */
	public static final DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd'T'hh:mm:ss");
	public static final DateFormat formatter2 = new SimpleDateFormat(
			"MMM dd, yyyy");
	/**
	 * Prints at most two decimals, so 1.5 prints as "1.5" and 3.14159 as "3.14".
	 */
	public static final DecimalFormat df = new DecimalFormat("###.##");

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * Set activity to be fixed portrait mode if the device is not a tablet
		 */
		if (!getResources().getBoolean(R.bool.large_screen)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		final JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getApplicationContext();
		final String corpus = journalSectionsApplicationClass.getCorpus();
		// The preference file is per corpus, so corpus "abc" reads and writes "abc_tutlist_prefs";
		// it must be set before addPreferencesFromResource so the inflated preferences bind to
		// that file.
		getPreferenceManager().setSharedPreferencesName(
				corpus + "_" + "tutlist_prefs");
		addPreferencesFromResource(R.xml.prefs_cache);
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(
				"FID.json", FTADroidCachePreferencesActivity.this);
		// If FID.json lacks the key, the JSONException is printed and the activity keeps its
		// default title.
		try {
			setTitle(mainConfigJSONObject
					.getString("settingNavigationTitle"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		File localStorageDir = getExternalFilesDir(null);
		// When external storage is unavailable getExternalFilesDir returns null, the path stays
		// empty, the File does not exist and the reported size stays 0.0.
		String cacheLocation = "";
		if (localStorageDir != null) {
			cacheLocation = localStorageDir.getAbsolutePath() + "/http/";
		}
		final File dir = new File(cacheLocation);
		Double occupiedSpace = 0.0;
		if (dir.exists()) {
			// The long division truncates before the cast, so 5000 bytes becomes 4 and is shown as
			// "4.0kb".
			occupiedSpace = (double) (FileUtils.sizeOfDirectory(dir) / 1024L);
		}
		
		
		final Preference cacheSizePreference = findPreference("id_pref_cache_size_of_cache");
		
		// Font size lives in a file shared by all corpora, falling back to "Medium" when nothing
		// was saved.
		SharedPreferences myPreference = getSharedPreferences("FONT_PREFERENCE",
	            MODE_PRIVATE);
	    String savedFontSize = myPreference.getString("listPref", "Medium");
	    
		ListPreference fontSizePreference = (ListPreference) findPreference("listPref");
		
		fontSizePreference.setDefaultValue(savedFontSize);
		
		fontSizePreference.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
	                @Override
	                public boolean onPreferenceChange(Preference preference, Object newValue) {
	                	
	                	SharedPreferences settings = getSharedPreferences("FONT_PREFERENCE",
	                            MODE_PRIVATE);
	            	    SharedPreferences.Editor editor = settings.edit();
	            	    // commit writes synchronously; returning true also lets the ListPreference
	            	    // store the value in the corpus preference file.
	            	    editor.putString("listPref",(String)newValue);
	            	    editor.commit();
	            	    return true;
	                    
	                }
			}
		);
		
		// Appends the size to the summary text from the XML; the clear handler later keeps only
		// the text up to the first ':' so it can replace the number.
		cacheSizePreference.setSummary(cacheSizePreference.getSummary()
				+ occupiedSpace.toString() + "kb");
		Preference clearCache = (Preference) findPreference("id_pref_cache_clear_cache");
		clearCache
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// Empties the folder but keeps the folder itself, so it normally still
						// exists and its new size is recalculated below.
						clearCacheFolder(dir);
						if (dir.exists()) {
							Log.d(DEBUG_TAG, "Cache Directory Space before deletion:"
									+ FileUtils.sizeOfDirectory(dir));

							Double occupiedSpace = (double) (FileUtils
									.sizeOfDirectory(dir) / 1024L);

							String summary = cacheSizePreference.getSummary()
									.toString();

							// For "Cache size:4.0kb" this keeps "Cache size:" and appends "0.0kb";
							// with no colon, indexOf gives -1, the prefix is empty and only the
							// size remains.
							summary = summary.substring(0,
									summary.indexOf(':') + 1);
							
							cacheSizePreference.setSummary(summary
									+ occupiedSpace.toString() + "kb");
						}

						return true;
					}
				});
		// show all the downloaded issues in a dropdown list
		final ListPreference fidListPreference = (ListPreference) findPreference("pref_cache_fid_list_key");
		fidListPreference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(final Preference preference,
							final Object newValue) {

						// With no downloaded journals the list holds only the placeholder, so no
						// dialog is shown.
						JournalDAO journalDAO = new JournalDAO(
								FTADroidCachePreferencesActivity.this);
						journalDAO.open();
						List<FTAJournal> downloadedJournalDetails = journalDAO
								.getAllDownloadedJournals(corpus);
						journalDAO.close();

						if (downloadedJournalDetails.size() >= 1) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									FTADroidCachePreferencesActivity.this);
							builder.setMessage(
									"Would you like to delete the downloaded issues "
											+ newValue + "?")
									.setCancelable(false)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														final int id) {
													// The DAO is opened again because the list is
													// queried anew when OK is pressed, not reused from
													// when the dialog opened.
													JournalDAO journalDAO = new JournalDAO(
															FTADroidCachePreferencesActivity.this);
													journalDAO.open();
													List<FTAJournal> downloadedJournalDetails = journalDAO
															.getAllDownloadedJournals(corpus);
													if (downloadedJournalDetails
															.size() >= 1) {
														Log.d(DEBUG_TAG,
																"FID to be deleted :"
																		+ newValue);
														// Values have the form "volume_issue" built in
														// getFIDListForListView, so "12_3" gives volume
														// "12", issue "3" and the folder FID/<corpus>/12_3.
														String fidDirName = (String) newValue;
														String[] splitFIDDirName = fidDirName
																.split("_");
														String volume = splitFIDDirName[0];
														String issue = splitFIDDirName[1];
														JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getApplicationContext();
														fidDirName = getExternalFilesDir(
																null)
																.getAbsolutePath()
																+ "/FID/"
																+ journalSectionsApplicationClass
																		.getCorpus()
																+ "/"
																+ fidDirName;
														File f = new File(
																fidDirName);
														deleteDir(f);
														// Flag 0 marks the issue as not downloaded, so the
														// list rebuilt below leaves it out.
														journalDAO
																.updateJournalDownloadFlag(
																		volume,
																		issue,
																		corpus,
																		0);
														journalDAO.close();
														// Replaces the entries on the same ListPreference so
														// the deleted issue disappears without reopening the
														// screen.
														ListData forDeleteFIDListView = getFIDListForListView(corpus);
														((ListPreference) preference)
																.setEntries(forDeleteFIDListView
																		.getFidListEntries());
														((ListPreference) preference)
																.setEntryValues(forDeleteFIDListView
																		.getFidListEntryValues());
													}
												}

												// Deletes children depth first, then the directory
												// itself, because File.delete only removes empty
												// directories.
												protected void deleteDir(File dir) {
													if (dir != null
															&& dir.isDirectory()) {
														for (File file : dir
																.listFiles()) {
															if (file.isDirectory()) {
																deleteDir(file);
															}
															file.delete();
														}
													}
													dir.delete();
												}
											})
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														final DialogInterface dialog,
														final int which) {
													dialog.dismiss();
												}
											}).show();

						}
						// Returning true lets the ListPreference save the chosen value whether or
						// not the dialog is confirmed.
						return true;
					}

				});
		// Fills the issue list once at startup; the OK handler refreshes it after each deletion.
		ListData forDeleteFIDListView = getFIDListForListView(corpus);
		fidListPreference.setEntries(forDeleteFIDListView.getFidListEntries());
		fidListPreference.setEntryValues(forDeleteFIDListView
				.getFidListEntryValues());
		// Runs last so it can remove categories that the code above has already wired.
		changeVisibilityForFIDDownloadFeature();
	}

	/**
	 * Queries downloaded journals for the corpus and builds parallel arrays: a display label and a
	 * "volume_issue" value for each journal whose folder exists on disk, or a single placeholder
	 * pair when the query returns nothing.
	 */
	private ListData getFIDListForListView(final String corpus) {
		CharSequence[] fidListEntries;
		CharSequence[] fidListEntryValues;
		ListData returnVal = new ListData();
		// Get all the downloaded journal details
		JournalDAO journalDAO = new JournalDAO(FTADroidCachePreferencesActivity.this);
		journalDAO.open();
		List<FTAJournal> downloadedJournalDetails = journalDAO
				.getAllDownloadedJournals(corpus);

		// Iterate through each of the downloaded journals and populate the list
		// with values that should be shown in the listView
		if (downloadedJournalDetails.size() > 0) {
			// Arrays are sized for every journal, but only journals whose folder exists fill a
			// slot, and i counts the filled slots.
			fidListEntries = new CharSequence[downloadedJournalDetails.size()];
			fidListEntryValues = new CharSequence[downloadedJournalDetails.size()];

			Date date = null;
			int i = 0;
			for (FTAJournal ftaJournal : downloadedJournalDetails) {
				try {
					// A publish date that fails to parse skips that journal, leaving its slot
					// unfilled.
					date = formatter.parse(ftaJournal.getPublishDate());
					String volNum = ftaJournal.getVolume();
					String issueNumber = ftaJournal.getIssueNumber();
					JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) getApplicationContext();
					String fidDir = getExternalFilesDir(null)
							.getAbsolutePath()
							+ "/FID/"
							+ journalSectionsApplicationClass.getCorpus()
							+ "/" + volNum + "_" + issueNumber;
					File file = new File(fidDir);

					String formattedPublishDate = formatter2.format(date)
							.toString();
					if (file.exists()) {
						// The folder size in bytes is divided by 1048576, so 1572864 bytes shows
						// as "1.5MB" after the date.
						fidListEntries[i] = new StringBuilder().append(
								formattedPublishDate).append("  ").append(
								df.format(FileUtils.sizeOfDirectory(file)
										/ (1024.0 * 1024.0))).append("MB")
								.toString();
						fidListEntryValues[i] = ftaJournal.getVolume() + "_"
								+ ftaJournal.getIssueNumber();
						i++;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Trims unused slots, so 3 journals with 2 existing folders give arrays of length 2;
			// if no folder exists both arrays are empty rather than holding the placeholder.
			fidListEntries = Arrays.copyOf(fidListEntries, i);
			fidListEntryValues = Arrays.copyOf(fidListEntryValues, i);
		} else {
			fidListEntries = new CharSequence[] { "No Issues Downloaded" };
			fidListEntryValues = new CharSequence[] { "" };
		}
		returnVal.setFidListEntries(fidListEntries);
		returnVal.setFidListEntryValues(fidListEntryValues);
		return returnVal;
	}

	/**
	 * Recursively deletes everything inside dir while leaving dir itself in place; null or
	 * non-directory input does nothing.
	 */
	void clearCacheFolder(final File dir) {
		if (dir != null && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isDirectory()) {
					clearCacheFolder(file);
					// A subfolder is emptied first so that its own delete can succeed.
					file.delete();
				} else {
					file.delete();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If AppMain.json lacks the key, the exception is dropped and the session starts with a
		// null key.
		String FLURRY_KEY = null;
		try{
			FLURRY_KEY = ConfigUtil
					.instance()
					.getConfig(
							"AppMain.json",
							FTADroidCachePreferencesActivity.this)
					.getString(
							"flurryAppKeyiPhone");
		}catch (JSONException e){}
		FlurryAgent.onStartSession(
				FTADroidCachePreferencesActivity.this, FLURRY_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session started in onStart, keeping start and end paired per visible
		// period.
		FlurryAgent
				.onEndSession(FTADroidCachePreferencesActivity.this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Method to set the visibility of FID preference features. This method uses
	 * the config JSON file to get the value specified to determine if the FID
	 * feature should be activated.
	 */
	protected void changeVisibilityForFIDDownloadFeature() {
		// Defaults to "false" so any failure reading the config hides the features; only the exact
		// string "false" hides them, and any other value keeps them.
		String isFIDFeatureAvailable = "false";

		try {
			String corpus = ((JournalSectionsApplicationClass) getApplicationContext())
					.getCorpus();
			JSONObject configDetails = ConfigUtil.instance().getConfig(
					LoginUtil.getJournalNameForConfigJSON(
							FTADroidCachePreferencesActivity.this, corpus)
							+ ".json", FTADroidCachePreferencesActivity.this);

			isFIDFeatureAvailable = configDetails
					.getString("isFIDFeatureAvailable");
		} catch (Exception ex) {
			// Exception intentionally ignored
		}

		PreferenceCategory autoDownloadPreferenceCategory = (PreferenceCategory) this
				.findPreference("pref_category_cache_auto_download_current_issue");
		PreferenceCategory cacheListPreferenceCategory = (PreferenceCategory) this
				.findPreference("pref_category_cache_fid_list_key");

		PreferenceCategory spacePreferenceCategory = (PreferenceCategory) this
				.findPreference("pref_category_space");

		PreferenceScreen preferenceScreen = (PreferenceScreen) this
				.findPreference(getString(R.string.key_cache_preferenceScreen));

		
		// Each category is emptied and then detached from the screen, removing its child
		// preferences along with it.
		if (isFIDFeatureAvailable.equals("false")) {
			autoDownloadPreferenceCategory.removeAll();
			preferenceScreen.removePreference(autoDownloadPreferenceCategory);

			cacheListPreferenceCategory.removeAll();
			preferenceScreen.removePreference(cacheListPreferenceCategory);
			
			spacePreferenceCategory.removeAll();
			preferenceScreen.removePreference(spacePreferenceCategory);
		}
	}

	/**
	 * Class to store the listView entries and entry values for FID downloads
	 */
	private class ListData {

		/**
		 * Both arrays stay null until the setters run; getFIDListForListView always sets both
		 * before returning.
		 */
		private CharSequence[] fidListEntries = null;

		private CharSequence[] fidListEntryValues = null;

		public CharSequence[] getFidListEntries() {
			return fidListEntries;
		}

		/**
		 * @param fidListEntries
		 *            the fidListEntries to set
		 */
		public void setFidListEntries(CharSequence[] fidListEntries) {
			this.fidListEntries = fidListEntries;
		}

		/**
		 * @return the fidListEntryValues
		 */
		public CharSequence[] getFidListEntryValues() {
			return fidListEntryValues;
		}

		/**
		 * @param fidListEntryValues
		 *            the fidListEntryValues to set
		 */
		public void setFidListEntryValues(CharSequence[] fidListEntryValues) {
			this.fidListEntryValues = fidListEntryValues;
		}

	}
}
