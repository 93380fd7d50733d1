/*
 * Application-wide state shared by every screen in the process: the in-memory journal section
 * list, ad and startup flags, per-issue popup flags, and the article handed to a content fragment,
 * all of which reset when the process dies. getCorpus and setCorpus read and write the
 * "tutlist_prefs" preferences, so that value survives restarts. At startup, onCreate initializes
 * Flurry analytics, launches Urban Airship push with a custom notification layout, and copies a
 * saved voucher cookie into the "common" HTTP context, so later requests made through that context
 * carry it.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.CustomLayoutNotificationFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.HttpContext;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.JournalSection;
import org.json.JSONException;

public class JournalSectionsApplicationClass extends Application {
	public boolean isJournalSectionsValueSet;
    public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();
    
	private String corpus="";
    private  boolean alreadyStarted = false;

    private  boolean adStarted = false;
    private  boolean adDisplayed=false;
    /**
     * Keyed by issue identifier; an issue with no entry counts as not yet shown.
     */
    private HashMap<String, Boolean> currentIssueDownloadPopUpDisplayedFlags= new HashMap<String, Boolean>();


    public boolean isAdDisplayed() {
        return adDisplayed;
    }


    public void setAdDisplayed(boolean adDisplayed) {
        this.adDisplayed = adDisplayed;
    }


    public boolean isAdStarted() {
        return adStarted;
    }


    public void setAdStarted(boolean adStarted) {
        this.adStarted = adStarted;
    }

    public  boolean  isAlreadyStarted() {
        return alreadyStarted;
    }

    public  void setAlreadyStarted(boolean alreadyStarted) {
        this.alreadyStarted = alreadyStarted;
    }

	public boolean isJournalSectionsValueSet() {
		return isJournalSectionsValueSet;
	}
	
	public void setJournalSectionsValueSet(boolean isJournalSectionsValueSet) {
		this.isJournalSectionsValueSet = isJournalSectionsValueSet;
	}
	
	public ArrayList<JournalSection> getJournalSections() {
		return journalSections;
	}
	
	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up
	 * here.
	 */
	public void setJournalSections(ArrayList<JournalSection> journalSectionsRead) {
		this.journalSections = journalSectionsRead;
	}
	
	public String getCorpus() {
		// Returns the empty string when no corpus has been saved yet.
		SharedPreferences settings = getSharedPreferences("tutlist_prefs",MODE_PRIVATE);
		return settings.getString("corpus", "");
	}
	
	public void setCorpus(String corpus) {
		SharedPreferences settings = getSharedPreferences("tutlist_prefs",MODE_PRIVATE);
		SharedPreferences.Editor editor1 = settings.edit();
		editor1.putString("corpus", corpus);
		// commit writes synchronously, so a getCorpus call right after this one sees the new
		// value.
		editor1.commit();
	}
	
	public boolean isCurrentIssueDownloadPopUpDisplayed(String issue) {
        Boolean direction = currentIssueDownloadPopUpDisplayedFlags.get(issue);
        // get returns null for an unknown issue, and returning it directly would throw a
        // NullPointerException on unboxing, so null maps to false.
        return (direction != null) ? direction : false;
	}
	
	public void setCurrentIssueDownloadPopUpDisplayed(String issue, boolean currentIssueDownloadPopUpDisplayed) {
		currentIssueDownloadPopUpDisplayedFlags.put(issue, currentIssueDownloadPopUpDisplayed);
	}
	
    public void showUrbanAirshipDialog() {
        // Toast must be shown from a thread with a Looper, normally the main thread; the
        // application context keeps it independent of any activity.
        Toast.makeText(getApplicationContext(), "Urban Airship Notification Recieved", Toast.LENGTH_LONG).show();
    }

    /**
     * Integration with urban Airship;
     *
     */

    @Override
    public void onCreate() {
        super.onCreate();

        String FLURRY_KEY;
        try{
            // The key comes from the AppMain.json config; if reading it raises JSONException, null
            // is passed to FlurryAgent.init.
            FLURRY_KEY = ConfigUtil.instance().getConfig("AppMain.json", this).getString("flurryAppKeyiPhone");
        } catch (org.json.JSONException e){
            FLURRY_KEY = null;
        }
        FlurryAgent.init(this, FLURRY_KEY);

        // Populate AirshipConfigOptions
        AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);

        // Take off
        UAirship.takeOff(this, options);

        // Configure push classes
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
        // The factory takes the status bar icon and the view ids of the custom layout; it is fully
        // set up before being registered with the push manager.
        CustomLayoutNotificationFactory factory =  new CustomLayoutNotificationFactory(this);
        factory.statusBarIconDrawableId = R.drawable.notifications;
        factory.layout = R.layout.notification_layout;
        factory.layoutIconDrawableId = R.drawable.notifications;
        factory.layoutIconId = R.id.icon;
        factory.layoutSubjectId = R.id.subject;
        factory.layoutMessageId = R.id.message;
        UAirship.shared().getPushManager().setNotificationFactory(factory);

        // Restore the stored voucher cookie into the shared cookie store
        SharedPreferences settings = getSharedPreferences("tutlist_prefs",MODE_PRIVATE);
        String voucherCookieStringValue = settings.getString("voucher_cookie", "");
        String voucherDomain = settings.getString("voucher_cookieDomain", "");
        Date expirationDate;
        // When no expiry was saved, the current time is used, so a cookie restored in that case is
        // already at its expiry instant.
        long cookieExpirationDate = settings.getLong("voucher_exp_millseconds", System.currentTimeMillis());
        expirationDate = new Date(cookieExpirationDate);

        // An empty value means no voucher was saved; values of one character are skipped as well.
        if(voucherCookieStringValue.length() > 1){
            BasicClientCookie clientCookie;
            clientCookie = new BasicClientCookie("hw_uservoucher", voucherCookieStringValue);
            clientCookie.setExpiryDate(expirationDate);
            clientCookie.setDomain(voucherDomain);
            HttpContext hContext = FTACookieStore.getInstance().getHttpContext("common");
            // The cast assumes the "common" context holds a BasicCookieStore; adding to this
            // shared store makes the cookie visible to every request that uses that context.
            BasicCookieStore cookieStore = (BasicCookieStore)hContext.getAttribute(ClientContext.COOKIE_STORE);
            cookieStore.addCookie(clientCookie);
        }
        
    }

    /**
     * Null until set; callers set it before the content fragment reads it, which passes the
     * article without a bundle.
     */
    private ArticleDetails articleDetailsForContentFragment;

	public ArticleDetails getArticleDetailsForContentFragment() {
		return articleDetailsForContentFragment;
	}

	public void setArticleDetailsForContentFragment(ArticleDetails articleDetailsForContentFragment) {
		this.articleDetailsForContentFragment = articleDetailsForContentFragment;
	}

}
