/*
 * Opens a login dialog when clicked. It fills the dialog from saved subscription credentials, or
 * from the JSON config file named in the app's settings, and shapes it to match the login items
 * listed in that config. The constructor only stores the views, URL and article that the submit
 * step needs. onClick builds the dialog, adjusts its fields for each config item in order, then
 * hands everything to a LoginCredentialsSubmitButtonListener on the submit button. Two
 * SharedPreferences files are read: one named after the corpus for stored credentials, and
 * "CONFIG_PREFERENCES" for the config file name.
 */
package org.solrenex.fta.android.app.fulltext;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import org.solrenex.fta.android.app.jdenew.ContentFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateLoginButtonListener implements View.OnClickListener {

	String DEBUG_TAG = ValidateLoginButtonListener.class.getName();

	private Activity activity;
	private String fullTextURL;
	private WebView webView;
	private Button favouriteButton;
	private Button validateButton;
	LinearLayout anchorOverlayLinearLayout;
	LinearLayout webviewLinearLayout;
	LinearLayout webviewLoadingLinearLayout;
	ProgressBar webviewLoadingProgressBar;
	Button tablesandfiguresButton;

	TextView webviewLoadingTitle;
	ContentFragment contentFragment;
	private ArticleDetails articleDetails;

	/**
	 * All arguments are stored unchanged and only used later, when onClick passes them to the
	 * submit listener.
	 */
	public  ValidateLoginButtonListener(Activity activity, String fullTextURL,
			Button validateButton, Button favouriteButton, LinearLayout anchorOverlayLinearLayout, Button tablesandfiguresButton,
			WebView webView, ContentFragment contentFragment, LinearLayout webviewLinearLayout, LinearLayout webviewLoadingLinearLayout, TextView webviewLoadingTitle, ProgressBar webviewLoadingProgressBar, ArticleDetails articleDetails) {
		this.activity = activity;
		this.webView = webView;
		this.validateButton = validateButton;
		this.favouriteButton = favouriteButton;
		this.fullTextURL = fullTextURL;
		this.anchorOverlayLinearLayout = anchorOverlayLinearLayout;
		this.contentFragment = contentFragment;

		this.webviewLinearLayout = webviewLinearLayout;
		this.webviewLoadingLinearLayout = webviewLoadingLinearLayout;
		this.webviewLoadingTitle = webviewLoadingTitle;
		this.webviewLoadingProgressBar =webviewLoadingProgressBar;
		this.articleDetails = articleDetails;
		this.tablesandfiguresButton = tablesandfiguresButton;

	}

	@Override
	public void onClick(View v) {
		final Dialog dialog = new Dialog(activity);
		FlurryAgent.logEvent("Login Popup was opened");

		dialog.setContentView(R.layout.logindailog);
		dialog.setTitle("Please provide Credentials");
		// Because the dialog cannot be cancelled, the back key does not close it, so the cancel
		// and submit buttons are the only ways out.
		dialog.setCancelable(false);
		dialog.show();

		final EditText editText1 = (EditText) dialog.findViewById(R.id.loginIdDialog);
		final EditText editText2 = (EditText) dialog.findViewById(R.id.passwordDialog);
		final Button submit = (Button) dialog.findViewById(R.id.submitDialog);

		JournalSectionsApplicationClass journalSectionsApplicationClass = (JournalSectionsApplicationClass) activity
				.getApplicationContext();
		String corpus = journalSectionsApplicationClass.getCorpus();
		// Credentials are kept per corpus, so switching corpus gives a separate saved username and
		// password.
		SharedPreferences prefs = activity.getSharedPreferences(corpus + "_tutlist_prefs", 0);

		Log.d(DEBUG_TAG, "id_subscription_username: "
				+ prefs.getString("id_subscription_username", ""));
		// Only whether a password is stored is logged, shown as "****"; an empty password logs as
		// empty text.
		Log.d(DEBUG_TAG, "id_subscription_password: "
				+ (prefs.getString("id_subscription_password", "").length() > 0 ? "****" : ""));

		//--------- Reading config from the loginSections
		final String PREFS_NAME = "CONFIG_PREFERENCES";
		final String TAG_LOGIN_SECTIONS = "loginSections";
		final String TAG_ITEMS = "items";
		final String TAG_TITLE = "title";
		// Settings preferences
		final SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);
		// The "settings" entry names the config file; if it is missing, the name becomes just
		// ".json".
		String appLoadingJsonFileName = settings.getString("settings","") + ".json";
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(appLoadingJsonFileName, activity);
		// This loads the same file name as the line above; it is the source for the fallback
		// userName and password values.
		JSONObject settingJSON = ConfigUtil.instance().getConfig(settings.getString("settings","") + ".json", activity);

		// Any JSONException, such as a missing "loginSections", "items", "title", "action",
		// "userName" or "password" key, stops the remaining items from being applied. The dialog
		// then keeps whatever was set so far, and the buttons below are still wired.
		try {
			final String TAG_ACTION = "action";


			JSONArray mainSectionArray = mainConfigJSONObject
					.getJSONArray(TAG_LOGIN_SECTIONS);

			for (int i = 0; i < mainSectionArray.length(); i++) {

				JSONObject tabJSONObject = (JSONObject) mainSectionArray.get(i);
				tabJSONObject.getString(TAG_TITLE);
				JSONArray itemsArray = tabJSONObject.getJSONArray(TAG_ITEMS);

				for (int j = 0; j < itemsArray.length(); j++) {

					JSONObject itemsJSONObject = (JSONObject) itemsArray.get(j);
					String title = itemsJSONObject.getString(TAG_TITLE);
					String action = itemsJSONObject.getString(TAG_ACTION);

					// An item matches on either its title or its action. Society ID mode uses one
					// field only: it hides the password box and its label and tags submit as
					// "society".
					if (title.equals("Society ID") || action.equals("Society ID")) {
						String username = prefs.getString("id_subscription_username", "");

						// A saved username wins. Otherwise the config value is used, and a JSON
						// null, which comes back as the text "null", is treated as empty.
						if(username.length()<1){
							username = settingJSON.getString("userName");
							if(username.equals("") || username.equals("null")){
								username = "";
							}
						}

						editText1.setText(username);
						editText2.setVisibility(View.GONE);
						submit.setTag("society");
						TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
						textView1.setText(title);
						TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
						textView2.setVisibility(View.GONE);




						
					}
					else if (title.equals("Username") || action.equals("Username")) {
						// Items are applied in config order, so a later Username item overrides an
						// earlier society tag. For example, items [Username, Password] end with
						// tag "username" and both fields visible.
						String username = prefs.getString("id_subscription_username", "");
						if(username.length()<1){
							username = settingJSON.getString("userName");
							if(username.equals("") || username.equals("null")){
								username = "";
							}
						}

						editText1.setText(username);
						TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);
						textView1.setText(title);
						submit.setTag("username");
					}
					else if (title.equals("Password") || action.equals("Password")) {
						// Masks the typed characters and any prefilled password.
						editText2.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);

						String password = prefs.getString("id_subscription_password", "");

						// Same fallback as for the username: use the stored password, else the
						// config "password", with "null" cleared to empty.
						if(password.length()<1){
							password = settingJSON.getString("password");
							if(password.equals("") || password.equals("null")){
								password = "";
							}
						}
						editText2.setText(password);
						TextView textView2 = (TextView) dialog.findViewById(R.id.textView2);
						textView2.setText(title);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Attached after the dialog is filled, so the submit handler receives the dialog, its
		// submit button and every view captured by the constructor.
		submit.setOnClickListener(new LoginCredentialsSubmitButtonListener(dialog, activity,
				fullTextURL, validateButton, favouriteButton, webView, tablesandfiguresButton,
				anchorOverlayLinearLayout, contentFragment, webviewLinearLayout, webviewLoadingLinearLayout, submit, webviewLoadingProgressBar, articleDetails));

		Button dialogCancelButton = (Button) dialog.findViewById(R.id.cancelDialog);

		dialogCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}
}
