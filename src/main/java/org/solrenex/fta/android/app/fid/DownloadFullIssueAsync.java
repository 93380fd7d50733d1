/*
 * Downloads one journal issue's full bundle as a zip in the background and reports progress
 * against a size stored in the local database. On the UI thread it then either unpacks the bundle
 * and flags the issue as downloaded, or shows a failure or login path. doInBackground sets fields
 * that onPostExecute later reads: volume, issueNumber, corpus, httpConnectionStatusCode and
 * fidSuccess. A 401 hides the host dialog and opens a credentials popup. That 401 comes from the
 * server, from an authentication-challenge error, or from a config that requires a stored
 * username. The host dialog's preference links are made unclickable in onPreExecute and clickable
 * again in onPostExecute.
 */
package org.solrenex.fta.android.app.fid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.JournalDAO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFullIssueAsync extends AsyncTask<String, Integer, String> {
	private ProgressBar progressBar;
	private Dialog dialog;
	private Context context;
	private String loginCookie;
	private String voucherCookie;
	private String issueNumber;
	private String volume;
	private String corpus;
	/**
	 * Set to the server's response code, or forced to 401 when a login is needed and -1 when the
	 * device is offline. It stays 0 if neither happens, which onPostExecute treats as a generic
	 * failure.
	 */
	private int httpConnectionStatusCode;
	private boolean fidSuccess; //will be set to true once the whole bundle has been downloaded
	/**
	 * Used only as the read timeout, in milliseconds after multiplying by 1000. For example, 30
	 * gives 30000 ms.
	 */
	private int timeoutSeconds;
	public static String DEBUG_TAG = DownloadFullIssueAsync.class.getName();
	/**
	 * Made visible again on every failure path and hidden only after a successful unpack.
	 */
	private View viewToBeMadeInvisible; 
	private TextView tapDownloadTextView;
	private Button fid_download_button;
	private Button downloadCurrentIssueLinearLayout;
	private RelativeLayout fid_link_to_fid_prefs;

	/**
	 * A non-empty loginCookie takes precedence over voucherCookie when the request headers are
	 * built in doInBackground.
	 */
	public DownloadFullIssueAsync(ProgressBar progressBar, Dialog dialog, Context context, String loginCookie, String voucherCookie, View viewToBeMadeInvisible, int timeoutSeconds, TextView tapToDownloadTextView, Button fidDownloadButton, Button downloadScrollingIssueLayout, RelativeLayout fid_prefs) {
		this.progressBar = progressBar;
		this.dialog = dialog;
		this.context = context;
		this.loginCookie = loginCookie;
		this.voucherCookie = voucherCookie;
		this.viewToBeMadeInvisible = viewToBeMadeInvisible;	
		this.timeoutSeconds = timeoutSeconds;
		this.tapDownloadTextView = tapToDownloadTextView;
		this.fid_download_button = fidDownloadButton;
		this.downloadCurrentIssueLinearLayout = downloadScrollingIssueLayout;
		this.fid_link_to_fid_prefs = fid_prefs;
	}


	/**
	 * The links are locked for the whole run, and onPostExecute unlocks them before it checks any
	 * result.
	 */
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.findViewById(R.id.fid_link_to_fid_prefs).setClickable(false);
		dialog.findViewById(R.id.fid_link_to_fid_prefs_textview).setClickable(false);
	};

	/**
	 * Expects aurl as URL, corpus, volume and issue number in indices 0 to 3. It always returns
	 * null and reports its outcome through fields. The target directory is the external files
	 * directory plus FID, corpus and volume_issue; for example corpus abc, volume 12 and issue 3
	 * give .../FID/abc/12_3.
	 */
	@Override
	protected String doInBackground(String... aurl) {
		int count;

		volume = aurl[2];
		issueNumber = aurl[3];
		corpus = aurl[1];
		String fileName = context.getExternalFilesDir(null).getAbsolutePath()+"/FID/"+corpus+"/"+volume+"_"+issueNumber;
		
		//Get the config file
		JSONObject configJSONObject = ConfigUtil.instance().getConfig("AppMain.json",context);
		// When AppMain.json sets removeIPAuthentication to "true" and no username is stored, the
		// network is never touched. The method reports 401 so onPostExecute opens the login popup.
		String removeIPAuthentication;
		try {
			removeIPAuthentication = configJSONObject.getString("removeIPAuthentication");
			JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) context.getApplicationContext();
			// The preference file name uses the corpus from the application object, not aurl[1],
			// which is what the field holds.
			String corpus = journalSectionsApplicationClass.getCorpus();		
			SharedPreferences settings = context.getSharedPreferences(corpus+"_"+"tutlist_prefs", 0);
			String userName = settings.getString("id_subscription_username", "");
			if(userName.equals("") && removeIPAuthentication.equals("true")){
				httpConnectionStatusCode = 401;				
				return null;
			}
		} catch (JSONException e1) {
			// If the config key is missing, the check is skipped and the download goes ahead.
			e1.printStackTrace();
		}
		try {
			URL url = new URL(aurl[0]);
			URLConnection conexion = url.openConnection();	
			HttpURLConnection connection = (HttpURLConnection)conexion;
			connection.setReadTimeout(timeoutSeconds*1000);

			// The server receives exactly one cookie: either the login cookie or the voucher
			// cookie.
			if (loginCookie!=null && loginCookie.length()>0){
				connection.addRequestProperty("Cookie", "login="+loginCookie);
			}else{
				connection.addRequestProperty("Cookie", "hw_uservoucher="+voucherCookie);
			}

			connection.connect();
			JournalDAO journalDAO = new JournalDAO(context);
			journalDAO.open();		
			// The expected size comes from the database, not from the response. It drives both the
			// progress bar and the completeness check below.
			int lenghtOfFile=journalDAO.getIssueBundleSize(corpus, issueNumber, volume);
			journalDAO.close();
			try {
				httpConnectionStatusCode = connection.getResponseCode();
			} catch (IOException e) {			
				e.printStackTrace();}
			Log.d("httpConnectionStatusCode: ", httpConnectionStatusCode+"");

			Log.d("ANDRO_ASYNC", "Length of file: " + lenghtOfFile);
			// Any status other than 200 leaves the file system untouched, and onPostExecute
			// chooses the message.
			if(httpConnectionStatusCode !=200){ // status not 200

			}else{
				InputStream input = new BufferedInputStream(connection.getInputStream());

				// An existing issue directory is renamed and then deleted, so each download starts
				// in an empty directory.
				if(new File(fileName).exists()){
					//rename first
					new File(fileName).renameTo(new File(fileName+"_rename"));	
					//delete
					FileUtils.deleteDirectory(new File(fileName+"_rename"));
				}

				if(!new File(fileName).exists()){
					new File(fileName).mkdirs();
				}

				// Buffer of 1024*1280 = 1,310,720 bytes, reused for each read.
				byte data[] = new byte[1024*1280];
				long total = 0;
				FileOutputStream fos = new FileOutputStream(new File(fileName+"/zip.zip"));
				BufferedOutputStream output = new BufferedOutputStream(fos);

				while ((count = input.read(data)) != -1) {	

					// Publishes the running byte total alongside the expected size. The total is
					// cast to int for the progress call.
					total += Math.max(count, 0);
					publishProgress((int)total, lenghtOfFile);
					output.write(data,0,count);	

				}
				//Flush and close all the streams
				output.close();
				input.close();
				//Check if download was successful
				if(total>0 && total>=lenghtOfFile && lenghtOfFile>0){
					// Requires a known expected size and at least that many bytes. For example,
					// 5,000,000 expected and 5,000,000 read succeeds, while an expected size of 0
					// in the database never succeeds.
					fidSuccess = true;
				}
			}

		} catch (FileNotFoundException e) {	
			// The status code stays as read and fidSuccess stays false, so onPostExecute takes a
			// failure path.
			e.printStackTrace();
		} catch (IOException e) {
			// An IOException while offline becomes -1 and later shows the no-connection message.
			// This only happens when a status text view was supplied.
			if(!FTAUtil.isOnline((Activity)context) &&tapDownloadTextView!=null){
				httpConnectionStatusCode=-1;
			}
			// This exception text is mapped to 401 so the login popup opens, even though no
			// response code was read.
			if(e.toString().contains("Received authentication challenge is null")){
				httpConnectionStatusCode=401;
			}
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Builds a non-cancelable login popup whose fields and labels come from the loginSections
	 * array of the settings JSON. Its submit button is handed to
	 * FIDCredentialsButtonOnClickListener along with the hidden download dialog.
	 */
	private void showLoginCredentialsPopup(final Dialog fidDialog,final Activity context){
		final Dialog dialog = new Dialog(context);
		
		FlurryAgent.logEvent("Login Popup was opened");
		String PREFS_NAME = "CONFIG_PREFERENCES";

		final String TAG_LOGIN_SECTIONS = "loginSections";
		String TAG_ITEMS = "items";
		String TAG_TITLE = "title";
		String TAG_ACTION = "action";


		dialog.setContentView(R.layout.logindailog);

		dialog.setTitle("Please provide Credentials");

		dialog.setCancelable(false);


		//Wider dialog on seven inch screens
		if(context.getResources().getBoolean(R.bool.seveninch_screen)==true){				
			// On seven-inch screens the popup is given a fixed width of 320 dp, converted to
			// pixels for the display; its height wraps its content.
			float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, context.getResources().getDisplayMetrics());
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = (int) width;			
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(lp);
		}


		// Views are looked up from the popup's content after it is shown.
		dialog.show();



		EditText inputUsername = (EditText) dialog.findViewById(R.id.loginIdDialog);
		final EditText inputPassword = (EditText) dialog.findViewById(R.id.passwordDialog);
		
		final Button submit = (Button) dialog.findViewById(R.id.submitDialog);
		
		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) context.getApplicationContext();
		String corpus = journalSectionsApplicationClass.getCorpus();	

		SharedPreferences settings = context.getSharedPreferences(corpus+"_"+"tutlist_prefs", 0);
		Log.d(DEBUG_TAG, "id_subscription_username: "+settings.getString("id_subscription_username", ""));
		
		// The settings JSON file name is the value stored under "settings" in CONFIG_PREFERENCES
		// plus ".json". Both config objects below load that same file.
		SharedPreferences control = context.getSharedPreferences(PREFS_NAME, 0);
		String controlFile = control.getString("settings", "");

		String jsonFileName = controlFile + ".json";
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(jsonFileName, context);
		JSONObject settingJSON = ConfigUtil.instance().getConfig(controlFile + ".json", context);

		JSONObject itemsJSONObject;
		try {			
			JSONArray mainSectionArray = mainConfigJSONObject.getJSONArray(TAG_LOGIN_SECTIONS);
			
			// Each item in each section is matched on its title or its action. A later match
			// overwrites the labels and fields that an earlier one set.
			for (int i = 0; i < mainSectionArray.length(); i++) {
				JSONObject tabJSONObject = (JSONObject) mainSectionArray.get(i);
				String title = tabJSONObject.getString(TAG_TITLE);

				JSONArray itemsArray = tabJSONObject.getJSONArray(TAG_ITEMS);

				for (int j = 0; j < itemsArray.length(); j++) {
					itemsJSONObject = (JSONObject) itemsArray.get(j);

					title = itemsJSONObject.getString(TAG_TITLE);
					String action = itemsJSONObject.getString(TAG_ACTION);
					// Society ID mode uses a single field: the password input and its label are
					// hidden, and submit is tagged "society".
					if (title.equals("Society ID") || action.equals("Society ID")){
						// Prefill order is the stored username first, then userName from the
						// settings JSON. A literal "null" string is treated as empty.
						String inputUserNameText=settings.getString("id_subscription_username", "");						
						if(inputUserNameText.length()<1){
							inputUserNameText=settingJSON.getString("userName");
							if(inputUserNameText.equals("") || inputUserNameText.equals("null"))
								inputUserNameText="";
						}
						
						inputUsername.setText(inputUserNameText);
						inputPassword.setVisibility(View.GONE);

						submit.setTag("society");
						TextView TextViewComp = (TextView) dialog.findViewById(R.id.textView1);
						TextViewComp.setText(title);

						TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
						textView2.setVisibility(View.GONE);
										

					} else if (title.equals("Username") || action.equals("Username")){
						String inputUserNameText=settings.getString("id_subscription_username", "");						
						if(inputUserNameText.length()<1){
							inputUserNameText=settingJSON.getString("userName");
							if(inputUserNameText.equals("") || inputUserNameText.equals("null"))
								inputUserNameText="";
						}
						inputUsername.setText(inputUserNameText);

						TextView TextViewComp = (TextView) dialog.findViewById(R.id.textView1);
						TextViewComp.setText(title);
						submit.setTag("username");
					} else if (title.equals("Password") || action.equals("Password")){
						// Masks the password input; the prefill falls back from the stored
						// password to the JSON password in the same way as the username.
						inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						String inputPasswordText=settings.getString("id_subscription_password", "");
						if(inputPasswordText.length()<1){
							inputPasswordText=settingJSON.getString("password");
							if(inputPasswordText.equals("") || inputPasswordText.equals("null"))
								inputPasswordText="";
						}
						inputPassword.setText(inputPasswordText);


						TextView TextViewComp = (TextView) dialog.findViewById(R.id.textView2);
						TextViewComp.setText(title);
					}						

				}	

			}	

		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		// The listener receives fidDialog so it can act on the hidden download dialog after the
		// credentials are submitted.
		submit.setOnClickListener(new FIDCredentialsButtonOnClickListener(dialog, context, fidDialog));
		
		Button cancel = (Button) dialog.findViewById(R.id.cancelDialog);		

		// Cancel dismisses only the login popup. The download dialog hidden in onPostExecute is
		// not shown again here.
		cancel.setOnClickListener(new View.OnClickListener(){

			public void onClick(View arg0) {
				dialog.dismiss();			
			}	 		

		});		
	}


	/**
	 * values[0] is the number of bytes downloaded and values[1] is the expected size. The megabyte
	 * text uses integer division before formatting, so 2,621,440 bytes shows as "2MB".
	 */
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		DecimalFormat df = new DecimalFormat("#.##");
		String fileSizeString =  df.format(new Double(values[1] / (1024 * 1024))); 
		Double downloadedFileSize = new Double(values[0] / (1024 * 1024));
		String downloadedFileSizeString = df.format(downloadedFileSize) +"MB";
		tapDownloadTextView.setText("Downloaded "+ downloadedFileSizeString+" of "+fileSizeString+"MB");

		long downloaded= values[0];
		if(downloaded<=0){
			Log.d(DEBUG_TAG, "Value 1:++++++++++"+values[0]);
			Log.d(DEBUG_TAG, "Value 2:----------"+values[1]);
		}
		long tobeDownloaded = values[1];
		//The expected size may be unknown (0)
		if(tobeDownloaded > 0){
			// Computes a whole-number percentage; the guard above avoids dividing by zero. For
			// example, 2,621,440 of 10,485,760 bytes gives 25.
			long progess1 = (downloaded*100)/(tobeDownloaded);
			progressBar.setProgress((int)progess1);
		}

	}

	/**
	 * Chooses the user-facing outcome from httpConnectionStatusCode and fidSuccess, which
	 * doInBackground set.
	 */
	@Override
	protected void onPostExecute(String unused) {
		dialog.findViewById(R.id.fid_link_to_fid_prefs).setClickable(true);
		dialog.findViewById(R.id.fid_link_to_fid_prefs_textview).setClickable(true);

		if(httpConnectionStatusCode !=200) {
			if(httpConnectionStatusCode == 404){
				tapDownloadTextView.setText("Full Issue bundle not found.");			

			}else if(httpConnectionStatusCode == 401){
				// Login details are fetched once before and once after the popup is built. The
				// download dialog is hidden so the popup replaces it on screen.
				LoginUtil.getLoginDetails(corpus,(Activity)context);
				//Initiate the login credentials from Credentials popup
				dialog.hide();
				showLoginCredentialsPopup(dialog,(Activity)context);
				LoginUtil.getLoginDetails(corpus,(Activity)context);

				if(tapDownloadTextView != null){
					tapDownloadTextView.setText("Tap download to start downloading issue");
				}

			}else if(httpConnectionStatusCode < 0) {
				// Reached only for the -1 that doInBackground sets when the device is offline.
				tapDownloadTextView.setText("Download Failed. No Internet Connection.");				
			}
			// If no branch above changed the "Downloading..." text, for example for a 500 or an
			// unread status of 0, it becomes a generic retry message.
			viewToBeMadeInvisible.setVisibility(View.VISIBLE);
			if(tapDownloadTextView.getText().toString().equals("Downloading...")){
				Log.d(DEBUG_TAG, "FID httpConnectionStatus code :" + httpConnectionStatusCode);
				tapDownloadTextView.setText("Download Failed. Please try again.");
			}
		}else{
			//The server answered with 200

			String fileName = context.getExternalFilesDir(null).getAbsolutePath()+"/FID/"+corpus+"/"+volume+"_"+issueNumber;
			byte data[] = new byte[1024*1280];
			if(fidSuccess){
				try {

					// Extracts into the same issue directory that holds zip.zip.
					ZipInputStream zin = new ZipInputStream(new FileInputStream(fileName+"/zip.zip"));
					String baseDirPath = new File(fileName).getCanonicalPath() + File.separator;

					ZipEntry ze = null;

					while ((ze = zin.getNextEntry()) != null) {
						File unzipFile = new File(fileName,ze.getName());
						// Entries that resolve outside the issue directory, such as "../x", are
						// skipped.
						if (!unzipFile.getCanonicalPath().startsWith(baseDirPath)) {
							continue;
						}

						if (ze.isDirectory()) {
							unzipFile.mkdirs();

						} else {


							// Creates parent directories first, because a file entry may arrive
							// before any directory entry for its folder.
							unzipFile.getParentFile().mkdirs();
							FileOutputStream fileOutputStream = new FileOutputStream(unzipFile);
							int count;
							while((count= zin.read(data))!=-1){
								fileOutputStream.write(data,0,count);
							}
							fileOutputStream.flush();
							fileOutputStream.close();

						}

					}

					// The archive is deleted only after every entry has been written.
					FileUtils.forceDelete(new File(fileName+"/zip.zip"));

				} catch(IOException e) {
					// On failure, files already extracted are left in place and the progress bar
					// is reset.
					e.printStackTrace();
					if(tapDownloadTextView != null){
						tapDownloadTextView.setText("Downloading failed, Please try later");
					}
					viewToBeMadeInvisible.setVisibility(View.VISIBLE);
					progressBar.setProgress(0);
					return;
				}

				//Mark the issue as downloaded
				JournalDAO journalDAO = new JournalDAO(context);
				journalDAO.open();
				journalDAO.updateJournalDownloadFlag(volume, issueNumber, corpus, 1);
				journalDAO.close();


				// If flurryAppKeyiPhone is missing, a null key is passed to the analytics session.
				String FLURRY_KEY = null;
				try {
					FLURRY_KEY = ConfigUtil.instance().getConfig("AppMain.json", context).getString("flurryAppKeyiPhone");					
				} catch (JSONException e) {					
				}		
				
				// The session is opened and closed around this single success event, which carries
				// the volume and issue number.
				FlurryAgent.onStartSession(context, FLURRY_KEY);
				Map<String, String> fullIssueDict = new HashMap<String, String>();	
				fullIssueDict.put("Volume", volume);
				fullIssueDict.put("IssueNumber", issueNumber);
				FlurryAgent.logEvent("full issue successfully downloaded",fullIssueDict);
				FlurryAgent.onEndSession(context);

				// Hides the download controls, so an issue that succeeded cannot be started again
				// from this screen.
				viewToBeMadeInvisible.setVisibility(View.GONE);
				if(tapDownloadTextView != null){
					tapDownloadTextView.setText("Download Successful");
				}

				if(fid_download_button != null){				
					fid_download_button.setVisibility(View.GONE);
				}

				if(downloadCurrentIssueLinearLayout != null){
					downloadCurrentIssueLinearLayout.setVisibility(View.GONE);
				}

			}else{
				//The download failed because of not complete data.

				if(tapDownloadTextView != null){
					// Reached when fewer bytes than expected were read, or when the expected size
					// was 0. The whole issue directory is removed so nothing partial remains.
					tapDownloadTextView.setText("Downloading failed, Please try later");
				}
				viewToBeMadeInvisible.setVisibility(View.VISIBLE);
				progressBar.setProgress(0);
				//Check if a directory Created exists, delete it
				try {
					FileUtils.deleteDirectory(new File(fileName));
				} catch (IOException e) {				
					e.printStackTrace();
				}



			}
		}



	}	

}
