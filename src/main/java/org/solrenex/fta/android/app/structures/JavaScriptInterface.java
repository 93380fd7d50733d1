package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.solrenex.fta.android.app.issuelist.IssuesListActivity;
import org.solrenex.fta.android.app.multijournal.MultiJournalInfoActivity;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterface {
    private Activity activity;
    public JavaScriptInterface(Activity activity) {
        this.activity = activity;
    }
    public void showToast(String action) {
        // Only the literal text "null" is skipped; action itself must be non-null.
        if (!action.equals("null")) {
            String FLURRY_KEY;
            try{
                FLURRY_KEY = ConfigUtil.instance().getConfig("AppMain.json", activity).getString("flurryAppKeyiPhone");
            } catch (org.json.JSONException e){
                FLURRY_KEY = null;
            }
            FlurryAgent.onStartSession(activity, FLURRY_KEY);
            FlurryAgent.logEvent("home screen carousel pressed");
            FlurryAgent.onEndSession(activity);

            if(action.contains("feature://")){
                String type="";
                String referenceString="";
                String[] strA = action.split("feature://");
                String groupElement = strA[1];
                referenceString=groupElement;
                if(groupElement.contains(":")){
                    strA = groupElement.split(":");
                    groupElement = strA[0];
                }

                String PREFS_NAME = "CONFIG_PREFERENCES";
                String standard;
                SharedPreferences settings2;
                settings2 = activity.getSharedPreferences(PREFS_NAME, 0);
                standard = settings2.getString("standard", "");
                standard = standard+".json";
                JSONObject standardConfigJSONObject = ConfigUtil.instance().getConfig(standard, activity);
                try {
                    JSONArray standardJSONArray = standardConfigJSONObject.getJSONArray("tabBarButtons");
                    JSONObject buttonJSONObject;
                    String id,subtype,format="";
                    Map<String, String> map = new HashMap<String, String>();
                    for (int i = 0; i < standardJSONArray.length(); i++) {
                        buttonJSONObject = (JSONObject) standardJSONArray.get(i);
                        id = buttonJSONObject.getString("id");
                        type = buttonJSONObject.getString("type");
                        // Every matching button fires its own intent, so duplicate ids start more
                        // than one activity.
                        if(id.equals(groupElement) && (type.equals("feature") || type.equals("featureList"))){
                            map = ConfigUtil.instance().getIdConfigs(id, activity);
                            subtype = map.get("subtype");
                            format = map.get("format");
                            fireIntent(type,subtype,format,referenceString);
                        }

                    }

                } catch (JSONException e) {
                    // A JSON error is printed and swallowed, and no navigation happens for the
                    // buttons not yet reached.
                    e.printStackTrace();
                }

            }
            else{
                openBrowserDialog(action);
            }

        }

    }


    /**
     * Subtypes map to the "type" extra: Issues to Issues, AheadOfPrint to OnlineFirst, RSS to
     * Podcast only for audio, History to History and Favorites to Favorites; an unlisted subtype
     * starts nothing. For "feature", subype must be non-null, and for RSS, format must be non-null
     * too.
     */
    protected void fireIntent(String type, String subype,String format,String referenceString ) {
        if(type.equals("feature")){
            if (subype.equals("Issues")) {
                Intent intent = new Intent(activity, IssuesListActivity.class);
                intent.putExtra("type", "Issues");
                activity.startActivity(intent);
            } else if (subype.equals("AheadOfPrint")) {
                Intent intent = new Intent(activity, IssuesListActivity.class);
                intent.putExtra("type", "OnlineFirst");
                activity.startActivity(intent);
            } else if (subype.equals("RSS")) {
                if (format.equals("audio")) {
                    Intent intent = new Intent(activity, IssuesListActivity.class);
                    intent.putExtra("type", "Podcast");
                    activity.startActivity(intent);
                }
            } else if (subype.equals("History")) {
                Intent intent = new Intent(activity, IssuesListActivity.class);
                intent.putExtra("type", "History");
                activity.startActivity(intent);
            } else if (subype.equals("Favorites")) {
                Intent intent = new Intent(activity, IssuesListActivity.class);
                intent.putExtra("type", "Favorites");
                activity.startActivity(intent);
            }
        }else if (type.equals("featureList")){
            // The full text after the marker, including anything after the colon, is passed on for
            // the reference list.
            Intent intent = new Intent(activity, IssuesListActivity.class);
            intent.putExtra("type", "Reference");
            intent.putExtra("referenceString", referenceString);
            activity.startActivity(intent);
        }
    }
    /**
     * The action text is passed through unchanged as the URL extra.
     */
    protected void openBrowserDialog(String action){
        Intent multiJournalInfoButtonIntent = new Intent(activity,MultiJournalInfoActivity.class);
        multiJournalInfoButtonIntent.putExtra("URL",action);
        activity.startActivity(multiJournalInfoButtonIntent);
    }
}
