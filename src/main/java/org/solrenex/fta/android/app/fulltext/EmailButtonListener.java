/*
 * Builds and sends an email about either a whole article or a single table or figure when the
 * bound view is clicked. One constructor takes an ArticleDetails for the "articles" type. The
 * other takes a caption, a subject and an image URL for the "tablesandfigures" type, and onClick
 * picks the path by emailType. Each path hides its share popup and fills an HTML template by
 * replacing placeholders with the article URL and with values from AppMain.json and the journal's
 * own JSON config. It then passes subject and body to fireEmailIntent. With subType "self" the
 * mail is addressed to the stored preferred address, and if no address is stored the user is asked
 * first.
 */
package org.solrenex.fta.android.app.fulltext;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.solrenex.fta.android.app.issuelist.IssuesListFragment;
import org.solrenex.fta.android.app.preferences.FTADroidConfigEmailPreferencesActivity;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailButtonListener implements View.OnClickListener {
	static String			DEBUG_TAG	= EmailButtonListener.class.getName();
	/**
	 * Holds the most recently filled-in body as a field so the anonymous dialog listeners can
	 * still read it after the building method has returned.
	 */
	String					textBody;
	/**
	 * String.replace swaps every occurrence, so {ARTICLE_URL} gets the same value in both the href
	 * and the visible link text, and {JOURNAL_TITLE} is filled in both places it appears.
	 */
	protected String		articleBody	= "<a href='{ARTICLE_URL}'>{ARTICLE_URL}</a><br><br>This article link was emailed from the <a href='http://www.publisher.example/'>Acme Publishing</a> Journal Android App for <a href='{JOURNAL_URL}'>{JOURNAL_TITLE}</a><br><br>*"
												+ "*Disclaimer**<br>Acme Publishing and {ORGANIZATION} (publisher of {JOURNAL_TITLE}) are not responsible for the content of this e-mail. Please note that neither the e-mail address nor name of the sender have"
												+ " been verified.";
	/**
	 * The caption leads this body, and emailTablesAndFigures later puts the cleaned image URL in
	 * front of it.
	 */
	protected String		tableandfiguresBody	= "{FIGURE_CAPTION}<br><br>You can read the article abstract at <a href='{ARTICLE_URL}'>{ARTICLE_URL}</a><br><br>This file was emailed from the <a href='http://www.publisher.example/'>Acme Publishing</a> Journal Android App for <a href='{JOURNAL_URL}'>{JOURNAL_TITLE}</a><br><br>*"
												+ "*Disclaimer**<br>Acme Publishing and {ORGANIZATION} (publisher of {JOURNAL_TITLE}) are not responsible for the content of this e-mail. Please note that neither the e-mail address nor name of the sender have"
												+ " been verified.";
	Activity				activity;
	String					emailType;
	String					subType;
	private String	tablesCaption;
	LinearLayout			sharetablesandfiguresLinearLayout;
	private String	tablesandfiguresSubject;
	private LinearLayout	shareJournalLinearLayout;
	private String	tablesUrl;
	private ArticleDetails articleDetails;
	 List<Map<String, String>> tablesAndFiguresMap;

	/**
	 * Leaves the tables-and-figures fields null, so this instance suits emailType "articles". The
	 * layout may be null because emailArticle checks it before hiding it.
	 */
	public EmailButtonListener(Activity activity, String emailType, String subType, LinearLayout shareJournalLinearLayout, ArticleDetails articleDetails) {
		this.activity = activity;
		this.emailType = emailType;
		this.subType = subType;
		this.shareJournalLinearLayout = shareJournalLinearLayout;
		this.articleDetails = articleDetails;
	}

	/**
	 * tablesUrl must not be null, because replace is called on it straight away.
	 */
	public EmailButtonListener(Activity activity, String emailType, String subType, List<Map<String, String>> tablesAndFiguresMap, int position, LinearLayout sharetablesandfiguresLinearLayout,
			String tablesandfiguresSubject, String tablesUrl, String tablesCaption) {
		this.activity = activity;
		this.emailType = emailType;
		this.subType = subType;
		this.tablesAndFiguresMap = tablesAndFiguresMap;
		this.sharetablesandfiguresLinearLayout = sharetablesandfiguresLinearLayout;
		this.tablesandfiguresSubject = tablesandfiguresSubject;
		this.tablesUrl = tablesUrl ;
		// Strips two device-specific query fragments, in this order. For example, a URL ending
		// "fig1?dispform=ios-device&x-solrenex-devicetype=standard" first loses
		// "?dispform=ios-device", leaving "fig1&x-solrenex-devicetype=standard", and the second
		// replace then leaves "fig1".
		this.tablesUrl = tablesUrl.replace("?dispform=ios-device", "");
		this.tablesUrl = this.tablesUrl.replace("&x-solrenex-devicetype=standard","");
		this.tablesCaption = tablesCaption;
	}

	@Override
	public void onClick(View v) {
		// Any other emailType value does nothing. equals is called on emailType, so emailType must
		// be non-null.
		if (emailType.equals("articles")) {
			emailArticle();
		} else if (emailType.equals("tablesandfigures")){
			emailTablesAndFigures();
		}
	}

	/**
	 * Needs articleDetails, so only an instance built with the first constructor can take this
	 * path.
	 */
	private void emailArticle() {
		// Hide the popup
		if (shareJournalLinearLayout != null) {
			shareJournalLinearLayout.setVisibility(View.GONE);
		}
		String subject = null;

		if (SolrenexConstants.isFiltered) {
			subject = articleDetails.getShortTitle();
			String articleURL = articleDetails.getArticleURL();
			// The replacement always starts from the untouched template field, so each click
			// begins again with fresh placeholders rather than the previous click's text.
			textBody = articleBody.replace("{ARTICLE_URL}", articleURL);

			String configFileFullName = "AppMain.json";
			JSONObject configObj = ConfigUtil.instance().getConfig(configFileFullName, activity);
			// A JSONException from any lookup is only printed. Every placeholder after the failing
			// step stays in the sent text; for example, {JOURNAL_TITLE} stays if "organization" is
			// missing.
			try {
				String organizationName = configObj.getString("organization");
				textBody = textBody.replace("{ORGANIZATION}", organizationName);

				// for journal title extraction depending on corpus
				String journalName = null;
				// The journal config file name comes from the corpus held by the application
				// object, so the title follows the currently selected corpus. The cast requires
				// the application context to be a JournalSectionsApplicationClass.
				String selectedCorpus = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();
				String journalJSONName = LoginUtil.getJournalNameForConfigJSON(activity, selectedCorpus);
				journalName = ConfigUtil.instance().getConfig(journalJSONName + ".json", activity).getString("JournalTitle");
				textBody = textBody.replace("{JOURNAL_TITLE}", journalName);
				// for journal title extraction depending on corpus - end

			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
		else {
			subject = articleDetails.getShortTitle();
			String articleURL = articleDetails.getArticleURL();
			textBody = articleBody.replace("{ARTICLE_URL}", articleURL);

			String configFileFullName = "AppMain.json";
			JSONObject configObj = ConfigUtil.instance().getConfig(configFileFullName, activity);
			try {
				String organizationName = configObj.getString("organization");
				textBody = textBody.replace("{ORGANIZATION}", organizationName);

				String journalName = null;
				String selectedCorpus = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();
				String journalJSONName = LoginUtil.getJournalNameForConfigJSON(activity, selectedCorpus);
				journalName = ConfigUtil.instance().getConfig(journalJSONName + ".json", activity).getString("JournalTitle");
				textBody = textBody.replace("{JOURNAL_TITLE}", journalName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (this.subType.equals("self")) {
			FlurryAgent.logEvent("article was shared", null);
			String selectedCorpus = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();

			// load the preferences XML file
			SharedPreferences preferences = activity.getSharedPreferences("tutlist_prefs", Context.MODE_PRIVATE);

			// An empty stored address means none has been set. OK opens the email preferences
			// screen without sending, and Cancel sends with an empty recipient.
			if (preferences.getString("key_preferred_email", "").equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// Copied into a final local so the anonymous Cancel listener can capture the
				// subject.
				final String s = subject;
				builder.setMessage(FrameworkMessages.selfEmailNotConfiguredMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(activity, FTADroidConfigEmailPreferencesActivity.class);
						activity.startActivity(i);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						fireEmailIntent(s, textBody, null);
					}
				});
				// show() does not block, so the check below runs at once and still reads the empty
				// preference; in that case the mail goes out only through the Cancel button.
				AlertDialog alert = builder.show();
			}
			// With an address stored, the mail is sent straight away, and fireEmailIntent places
			// that address as the recipient.
			if (!preferences.getString("key_preferred_email", "").equals("")) {
				fireEmailIntent(subject, textBody, null);
			}

		} else {
			// Non-self shares log the event and send without a recipient, leaving the address to
			// be entered in the mail app.
			FlurryAgent.logEvent("article was shared", null);
			fireEmailIntent(subject, textBody, null);
		}
	}

	/**
	 * Unlike the article path, this one requires a non-null sharetablesandfiguresLinearLayout and
	 * a caption and URL from the second constructor.
	 */
	private void emailTablesAndFigures() {
		// Hide the popup
		sharetablesandfiguresLinearLayout.setVisibility(View.GONE);
		String articleURL;
		// The abstract link belongs to the article currently selected in the issue list. The
		// static fragment's current group and child indexes pick that article from
		// SolrenexConstants.journalSections when filtering is on, and from the fragment's own
		// sections otherwise.
		if (SolrenexConstants.isFiltered) {
			articleURL = SolrenexConstants.journalSections.get(IssuesListFragment.issuesListFragment.getCurrentGroupIndex()).getArticles()
					.get(IssuesListFragment.issuesListFragment.getCurrentChildIndex()).getArticleURL();
		} else {
			articleURL = IssuesListFragment.issuesListFragment.journalSections.get(IssuesListFragment.issuesListFragment.getCurrentGroupIndex()).getArticles().get(IssuesListFragment.issuesListFragment.getCurrentChildIndex())
					.getArticleURL();	
		}
		
		textBody = tableandfiguresBody.replace("{FIGURE_CAPTION}", this.tablesCaption);
		// The finished body reads: image URL, two breaks, caption, two breaks, then the abstract
		// link and the disclaimer.
		textBody = tablesUrl + "<br><br>" + textBody;
		textBody = textBody.replace("{ARTICLE_URL}", articleURL);
		String configFileFullName = "AppMain.json";
		JSONObject configObj = ConfigUtil.instance().getConfig(configFileFullName, activity);
		try {
			String organizationName = configObj.getString("organization");
			textBody = textBody.replace("{ORGANIZATION}", organizationName);


			String journalName = null;
			String selectedCorpus = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();
			String journalJSONName = LoginUtil.getJournalNameForConfigJSON(activity, selectedCorpus);
			journalName = ConfigUtil.instance().getConfig(journalJSONName + ".json", activity).getString("JournalTitle");
			textBody = textBody.replace("{JOURNAL_TITLE}", journalName);

		} catch (JSONException e) {		
			e.printStackTrace();
		}
		// Follows the same self-address flow as emailArticle, but uses the subject given at
		// construction, and no analytics event is logged here.
		if (this.subType.equals("self")) {
			String selectedCorpus = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();

			// load the preferences XML file
			SharedPreferences preferences = activity.getSharedPreferences("tutlist_prefs", Context.MODE_PRIVATE);

			if (preferences.getString("key_preferred_email", "").equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(FrameworkMessages.selfEmailNotConfiguredMessage).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Intent i = new Intent(activity, FTADroidConfigEmailPreferencesActivity.class);
						activity.startActivity(i);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						fireEmailIntent(tablesandfiguresSubject, textBody, null);
					}
				});
				AlertDialog alert = builder.show();
			}
			if (!preferences.getString("key_preferred_email", "").equals("")) {
				fireEmailIntent(tablesandfiguresSubject, textBody, null);
			}

		} else {
			fireEmailIntent(tablesandfiguresSubject, textBody, null);
		}
	}

	/**
	 * Shared final step for both paths. Each call in this class passes null for
	 * attachmentFileName, so none of them attaches a file.
	 */
	@SuppressWarnings("deprecation")
	protected void fireEmailIntent(String subject, String textBody, String attachmentFileName) {
		// Html.fromHtml parses the markup and the concatenation flattens it to plain text. Anchors
		// keep only their visible text, which for the article links is the URL itself.
		textBody = "" + Html.fromHtml(textBody);

		String selectedCorpus = ((JournalSectionsApplicationClass) activity.getApplicationContext()).getCorpus();

		// load the preferences XML file
		SharedPreferences preferences = activity.getSharedPreferences("tutlist_prefs", Context.MODE_PRIVATE);
		String preferredEmail = "";

		// Only "self" mails get a recipient; otherwise EXTRA_EMAIL holds a single empty string.
		if (this.subType.equals("self")) {
			preferredEmail = preferences.getString("key_preferred_email", "");
		}
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// Intent resolution matches on this MIME type, so the chooser offers only apps that accept
		// image/jpeg sends.
		emailIntent.setType("image/jpeg");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { preferredEmail });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, textBody);
		if (attachmentFileName != null) {
			File file = new File(attachmentFileName);
			Uri uri = Uri.parse("file://" + file.getAbsolutePath());
			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}

		// If no app handles the send, startActivity throws ActivityNotFoundException and a short
		// toast is shown instead.
		try {
			activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

}
