package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.solrenex.fta.android.app.authentication.FTACookieStore;
import org.solrenex.fta.android.app.fid.DownloadFullIssueAsync;
import org.solrenex.fta.android.app.fid.FIDCredentialsButtonOnClickListener;
import org.solrenex.fta.android.app.jdenew.FTABaseListFragment;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.preferences.FTASeekBarPreference;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginDetails;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.FTAJournal;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment {
    private ArrayList<Map<String, String>> list;// issue metadata info
    private String volume;
    private String issueNumber;
    SharedPreferences settings;
    public AdView adView;
    public PublisherAdView publisherAdView;
    public boolean adLoaded;
    private DownloadFullIssueAsync downloadFullIssueAsync;

    class DowloadButtonOnclickListener implements View.OnClickListener {
        private Activity activity;
        private ProgressBar fidProgressBar;
        private Dialog fidDialog;
        private Button cancelButton;
        private TextView tapDownloadTextView;
        private Button fid_download_button;
        private Button downloadLinearLayout;
        private RelativeLayout fid_link;

        public DowloadButtonOnclickListener(Activity activity,
                ProgressBar progressBar, Dialog dialog,
                Button cancelPartialDownloadButton,
                TextView tapDownloadTextView, Button fid_download_button,
                Button download_availableLinearLayout, RelativeLayout fid_link) {
            this.activity = activity;
            fidDialog = dialog;
            fidProgressBar = progressBar;
            this.cancelButton = cancelPartialDownloadButton;
            this.tapDownloadTextView = tapDownloadTextView;
            this.fid_download_button = fid_download_button;
            this.downloadLinearLayout = download_availableLinearLayout;
            this.fid_link = fid_link;
        }

        @Override
        public void onClick(View view) {
            String corpus = ((JournalSectionsApplicationClass) activity
                    .getApplicationContext()).getCorpus();
            BasicCookieStore cs = (BasicCookieStore) FTACookieStore
                    .getInstance().getHttpContext(corpus)
                    .getAttribute("http.cookie-store");
            String loginCookie = null;
            String voucherCookie = null;
            List<Cookie> cookies = cs.getCookies();
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals("login"))
                    loginCookie = cookie.getValue();
                if (cookie.getName().equals("hw_uservoucher"))
                    voucherCookie = cookie.getValue();
            }

            LoginDetails loginDetails = LoginUtil.getLoginDetails(corpus,
                    activity);
            FTAJournal data = (FTAJournal) view.getTag();
            String fidUrl = data.getFullIssuePath();
            String imageURL = data.getCoverImagePath();
            String volume = data.getVolume();
            String issueNumber = data.getIssueNumber();
            Long fidSizeforThisIssue = (long) data.getFullIssueSize();
            boolean storageSpaceAvailable = spaceAvailableForFID(
                    fidSizeforThisIssue, corpus);
            if (storageSpaceAvailable) {
                Log.d("IssuesListFragment",
                        "Touched the FID button");
                Log.d("IssuesListFragment",
                        "Full Issue download URL:" + fidUrl);
                Log.d("IssuesListFragment", "Image URL:" + imageURL);

                String authorizedURL = fidUrl
                        + "&sass_base_url=http://sass.example";
                SolrenexConstants.returnLoginRequestParamaters(activity);
                if (loginDetails != null) {
                    authorizedURL = authorizedURL + "&user="
                            + loginDetails.getLoginId() + "&code="
                            + loginDetails.getPassword();
                }
                int timeOutInSeconds = 30;
                try {
                    JSONObject allDataFromJSON = ConfigUtil.instance()
                            .getConfig("AppMain.json", activity);
                    timeOutInSeconds = allDataFromJSON.getInt("timeoutSeconds");
                } catch (JSONException je) {
                    Log.d(LoginUtil.class.getName(),
                            "Exception in reading http connection timeout period."
                                    + je.getMessage());
                }

                // hide the download button while the issue is downloading
                view.setVisibility(View.GONE);
                tapDownloadTextView.setText("Downloading...");
                downloadFullIssueAsync = new DownloadFullIssueAsync(
                        fidProgressBar, fidDialog, activity, loginCookie,
                        voucherCookie, view, timeOutInSeconds,
                        tapDownloadTextView, fid_download_button,
                        downloadLinearLayout, fid_link);
                if (SolrenexConstants.API_LEVEL_11_OR_BELOW) {
                    downloadFullIssueAsync.execute(new String[] { fidUrl,
                            corpus, volume, issueNumber });
                } else {
                    downloadFullIssueAsync.executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
                                    authorizedURL, corpus, volume, issueNumber });

                }

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fidDialog.dismiss();
                        downloadFullIssueAsync.cancel(true);
                    }
                });
                Log.d("IssuesListFragment",
                        "Touched the FID button");
                Log.d("IssuesListFragment",
                        "Full Issue download URL:" + fidUrl);
                Log.d("IssuesListFragment", "Image URL:" + imageURL);

            } else {
                showSpaceLimitErrr(null);
            }

        }

        private void showLoginCredentialsPopup(Dialog fidDialog) {

            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.logindailog);
            dialog.setTitle("Please provide Credentials");
            dialog.setCancelable(false);
            dialog.show();
            JournalSectionsApplicationClass journalSectionsApplicationClass = ((JournalSectionsApplicationClass) activity
                    .getApplicationContext());
            String corpus = journalSectionsApplicationClass.getCorpus();
            SharedPreferences preferences = activity.getSharedPreferences(
                    corpus + "_tutlist_prefs",
                    Context.MODE_PRIVATE);
            Log.d("IssuesListFragment",
                    "id_subscription_username: "
                            + preferences.getString(
                                    "id_subscription_username", ""));
            Log.d("IssuesListFragment",
                    "id_subscription_password set: "
                            + !preferences.getString(
                                    "id_subscription_password", "").isEmpty());
            Button submit = (Button) dialog.findViewById(R.id.submitDialog);
            submit.setOnClickListener(new FIDCredentialsButtonOnClickListener(
                    dialog, activity, fidDialog));

            Button cancel = (Button) dialog.findViewById(R.id.cancelDialog);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });

        }

        protected boolean spaceAvailableForFID(Long currentIssueFIDSize,
                String corpus) {
            boolean allowDownload = false;
            File dowloadDir;
            String fidDir;

            fidDir = activity.getExternalFilesDir(null).getAbsolutePath()
                    + "/FID/";

            dowloadDir = new File(fidDir);
            if (dowloadDir.exists()) {
                Long currentFIDSpaceOccupied = FileUtils
                        .sizeOfDirectory(new File(fidDir));
                // limit chosen by the user, 500MB by default
                SharedPreferences settings = activity.getSharedPreferences(
                        "FID_LIMIT_SETTINGS",
                        Context.MODE_PRIVATE);
                Long currentLimitSet = FTASeekBarPreference.labelToBytesMapping
                        .get(settings
                                .getString(
                                        "fid_limit",
                                        "500MB"));
                if ((currentFIDSpaceOccupied + currentIssueFIDSize) > currentLimitSet) {
                    // user has surpassed his allocated FID space
                    allowDownload = false;

                } else {
                    allowDownload = true;
                }

            } else {
                allowDownload = true;
            }

            return allowDownload;
        }

        private void showSpaceLimitErrr(Dialog fidDialog) {
            Toast.makeText(activity, FrameworkMessages.downloadLimitOver,
                    Toast.LENGTH_SHORT).show();
            if (fidDialog != null) {
                fidDialog.dismiss();
            }
        }

    }

    public interface ListItemSelectedListener {
        void onItemSelected(String linkUrl);
    }

    private void loadSquareAdFromDFPServer(final Activity activity) {
        String journalName = LoginUtil
                .getJournalNameForConfigJSON(
                        activity,
                        ((JournalSectionsApplicationClass) activity
                                .getApplicationContext()).getCorpus());
        JSONObject allDataFromJSON = ConfigUtil.instance().getConfig(
                journalName + ".json", activity);

        try {
            DisplayMetrics metrics = activity.getResources()
                    .getDisplayMetrics();
            int density = metrics.densityDpi;
            WindowManager wm = (WindowManager) activity
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            String appLoadingUnitID = allDataFromJSON
                    .getString("squareBannerAdImage");
            publisherAdView = new PublisherAdView(activity);
            publisherAdView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            publisherAdView.setAdUnitId(appLoadingUnitID);
            RelativeLayout.LayoutParams adViewRelativeLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            adViewRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            publisherAdView.setLayoutParams(adViewRelativeLayoutParams);
            final RelativeLayout layout = (RelativeLayout) activity
                    .findViewById(R.id.admobLinearLayout);
            layout.setVisibility(View.VISIBLE);
            layout.removeView(publisherAdView);
            layout.addView(publisherAdView);
            // Initiate a generic request to load it with an ad.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            publisherAdView.loadAd(adRequest);
            publisherAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        adLoaded = true;
                        String journalName = LoginUtil
                                .getJournalNameForConfigJSON(
                                        getActivity(),
                                        ((JournalSectionsApplicationClass) getActivity()
                                                .getApplicationContext())
                                                .getCorpus());
                        String event = "Ad impression was gained";
                        String location = "dynamic";
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("location", location);
                        params.put("journalName", journalName);
                        FlurryAgent.logEvent(event, params);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        String journalName = ((JournalSectionsApplicationClass) getActivity()
                                .getApplicationContext()).getCorpus();
                        String adJournalName = LoginUtil
                                .getJournalNameForConfigJSON(getActivity(),
                                        journalName);
                        String event = "Ad banner was tapped-on";
                        String location = "dynamic";
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("location", location);
                        params.put("journalName", adJournalName);
                        FlurryAgent.logEvent(event, params);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    adLoaded = false;
                    layout.setVisibility(View.GONE);
                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void removeAdView() {
        if (adView != null) {
            RelativeLayout layout = (RelativeLayout) getActivity()
                    .findViewById(R.id.admobLinearLayout);
            layout.removeView(adView);
        } else if (publisherAdView != null) {
            RelativeLayout layout = (RelativeLayout) getActivity()
                    .findViewById(R.id.admobLinearLayout);
            layout.removeView(publisherAdView);
        }
        ImageView imageView = (ImageView) getActivity().findViewById(
                R.id.masterBannerAdImageView);
        imageView.setVisibility(View.GONE);
    }

    public void setAd() {
        String journalName = LoginUtil
                .getJournalNameForConfigJSON(
                        getActivity(),
                        ((JournalSectionsApplicationClass) getActivity()
                                .getApplicationContext()).getCorpus());
        JSONObject allDataFromJSON = ConfigUtil.instance().getConfig(
                journalName + ".json", getActivity());
        String squreBannerAdFlag = "false";
        try {
            try {
                squreBannerAdFlag = allDataFromJSON
                        .getString("squareBannerAdFlag");
            } catch (JSONException e) {

            }
            String masterBannerAdFlag = "false";
            try {
                masterBannerAdFlag = allDataFromJSON
                        .getString("masterBannerAdFlag");
            } catch (JSONException e) {

            }
            // square ad only on large screens that are not seven-inch tablets,
            // otherwise fall back to the master banner
            if (squreBannerAdFlag.equals("true")
                    && getResources().getBoolean(R.bool.large_screen)
                    && !getResources().getBoolean(R.bool.seveninch_screen)) {
                removeAdView();
                loadSquareAd(getActivity());
            } else if (masterBannerAdFlag.equals("true")) {
                removeAdView();
                loadBannerAd(getActivity());
            } else {
                removeAdView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadBannerAd(getActivity());
        }
    }

    public static void longInfo(String str) {
        if (str.length() > 4000) {
            Log.d(IssuesListFragment.class.getSimpleName(),
                    str.substring(0, 4000));
            longInfo(str.substring(4000));
        } else
            Log.d(IssuesListFragment.class.getSimpleName(), str);
    }

    private String modifyTocXML(String body) {
        String modifiedXML = null;
        DocumentBuilderFactory docFactory = DocumentBuilderFactory
                .newInstance();

        try {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(Html.fromHtml(body).toString());
            NodeList mapsgroupNodeList = doc
                    .getElementsByTagName("map:citations");
            Node groupNode;
            for (int i = 0; i < mapsgroupNodeList.getLength(); i++) {
                groupNode = mapsgroupNodeList.item(i);
                NodeList list = groupNode.getChildNodes();
                for (int j = 0; j < list.getLength(); j++) {
                    Node node = list.item(j);
                    if ("map:group".equals(node.getNodeName())) {
                        groupNode.removeChild(node);
                    }
                }
            }
            TransformerFactory transformerFactory = TransformerFactory
                    .newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(
                    Environment.getExternalStorageDirectory() + File.separator
                            + "test.txt"));
            transformer.transform(source, result);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return modifiedXML;

    }

    private void demoXML(String body) {

        try {

            Document dom;
            InputSource source = new InputSource(new StringReader(body));

            // Make an instance of the DocumentBuilderFactory
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // use the factory to take an instance of the document builder
            DocumentBuilder db = dbf.newDocumentBuilder();
            // parse using the builder to get the DOM mapping of the
            // XML file
            dom = db.parse(source);

            // Get reference to maps:citations element.
            NodeList mapsgroupNodeList = dom.getElementsByTagName("map:citations");
            for (int ijk = 0; ijk <= mapsgroupNodeList.getLength(); ijk++) {
                Node mapsgroupNode = mapsgroupNodeList.item(ijk);
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int returnIndexofId(String xid) {
        String standard = settings.getString("standard", "");
        JSONObject allDataFromJSON = ConfigUtil.instance().getConfig(
                standard + ".json", getActivity());
        try {
            JSONArray tabJSONArray = allDataFromJSON
                    .getJSONArray("tabBarButtons");
            for (int i = 0; i < tabJSONArray.length(); i++) {
                JSONObject object = (JSONObject) tabJSONArray.get(i);
                String id = object.getString("id");
                if (xid.equals(id)) {
                    return i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    private String returnIdOfIndex(int index) {
        String standard = settings.getString("standard", "");
        JSONObject allDataFromJSON = ConfigUtil.instance().getConfig(
                standard + ".json", getActivity());
        try {
            JSONArray tabJSONArray = allDataFromJSON
                    .getJSONArray("tabBarButtons");
            for (int i = 0; i < tabJSONArray.length(); i++) {
                JSONObject object = (JSONObject) tabJSONArray.get(i);
                if (index == i) {
                    return object.getString("id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setActionForBackButton(Button button, final WebView pdf) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pdf.canGoBack()) {
                    pdf.goBack();
                }
            }
        });

    }

    private void setActionForForwardButton(Button button, final WebView pdf) {
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pdf.canGoForward()) {
                    pdf.goBackOrForward(+1);
                }
            }
        });
    }

    public void suppressTocBanner() {
        RelativeLayout layout = (RelativeLayout) getActivity()
                .findViewById(R.id.admobLinearLayout);
        layout.setVisibility(View.GONE);

    }

}
