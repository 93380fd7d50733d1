/*
 * Downloads an RSS feed over HTTP on a background thread and turns each channel item into a
 * PodCastFeed with title, description, link, duration and publication date. doInBackground fetches
 * the URL passed as the first parameter, reduces the body to printable ASCII, parses it with DOM
 * and reads each item's child elements. It also appends every item's pubDate to the
 * articlePublishedDate field. sortPodCastFeed takes five parallel string lists, orders them newest
 * first by publication date and rebuilds PodCastFeed objects from them.
 */
package org.solrenex.fta.android.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMParserAsyncTask extends AsyncTask<String, Void, ArrayList<PodCastFeed>> {

	public static String DEBUG_TAG = DOMParserAsyncTask.class.getName();
	/**
	 * These five lists are parallel: index i in each belongs to the same entry, so every reorder
	 * must move all five together.
	 */
	private ArrayList<String> articleTitle = new ArrayList<String>();
	private ArrayList<String> articleDescription = new ArrayList<String>();
	private ArrayList<String> articleLink = new ArrayList<String>();
	private ArrayList<String> articleDuration = new ArrayList<String>();
	private ArrayList<String> articlePublishedDate = new ArrayList<String>();
	private int timeOutInSeconds;
	private Context context;
	
	public DOMParserAsyncTask(int timeOutInSeconds, Context context) {
		this.timeOutInSeconds = timeOutInSeconds;
		this.context = context;	
	}
	@Override
	protected ArrayList<PodCastFeed> doInBackground(String... params) {
		// Create a new HttpClient with Params
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters,
				timeOutInSeconds * 1000);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		// Setup the get request
		HttpGet httpGet = new HttpGet(params[0]);
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		// The three caught exceptions below fall through to return this list, which may then be
		// empty or only partly filled.
		ArrayList<PodCastFeed> podCastFeed = new ArrayList<PodCastFeed>();
		try {
			// Execute the get
			httpResponse = httpClient.execute(httpGet);

			// Get hold of the response entity
			httpEntity = httpResponse.getEntity();
			String xml = new String();

			// Read the XML response, replacing non-printable characters
			xml = EntityUtils.toString(httpEntity, "UTF-8").replaceAll(
					"[^\\x20-\\x7e]", "\\ ");
			// A leading byte-order mark or newline has just turned into a space, and the XML
			// declaration must start the document, so that one space is removed; this only matches
			// exactly one space before this exact declaration.
			xml = xml.replace(" <?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			InputSource is = new InputSource(new StringReader(xml));
			Document doc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(is);
			// Only the first channel element is read; without one, an empty list is returned.
			NodeList nodeList = doc.getElementsByTagName("channel");
			Element linkElement = (Element) nodeList.item(0);
			if (linkElement == null) {
				return podCastFeed;
			}
			NodeList itemList = linkElement.getElementsByTagName("item");
			PodCastFeed podcastFeed=null;;
			for (int ijk = 0; ijk < itemList.getLength(); ijk++) {
				Node item = itemList.item(ijk);
				if (item.getNodeType() == Node.ELEMENT_NODE) {
					Element eElement = (Element) item;
					podcastFeed = new PodCastFeed();
					try{
						// The title is the value of the first child of the first title element,
						// which also covers a CDATA child; a missing element or child throws, and
						// the title becomes "".
						podcastFeed.setTitle(((Element) eElement.getElementsByTagName("title")
								.item(0)).getChildNodes().item(0)
								.getNodeValue());
					}catch(Exception e){
						podcastFeed.setTitle("");
					}
					try{
						podcastFeed.setDescription(((Element) eElement.getElementsByTagName("description")
								.item(0)).getChildNodes().item(0)
								.getNodeValue());						}catch(Exception e){
							podcastFeed.setDescription("");
						}
					// The enclosure's url attribute, usually the media file, is preferred over the
					// link text; if neither exists, no link is set.
					if (eElement.getElementsByTagName("enclosure").getLength() > 0) {
						podcastFeed.setLink(((Element) eElement
								.getElementsByTagName("enclosure").item(0))
								.getAttribute("url"));
					} else if (eElement.getElementsByTagName("link").getLength() > 0) {
						podcastFeed.setLink(((Element) eElement
								.getElementsByTagName("link").item(0))
								.getChildNodes().item(0).getNodeValue());
					}
					// The duration gets " | " appended as a display separator, so "12:34" becomes
					// "12:34 | "; with no itunes:duration element it is "".
					podcastFeed.setDuration((Element) eElement
							.getElementsByTagName("itunes:duration").item(0) == null ? ""
							: (((Element) eElement
									.getElementsByTagName("itunes:duration")
									.item(0)).getTextContent() + " | "));
					// Published dates build up in the field across items in parallel with the
					// returned list.
					articlePublishedDate.add((Element) eElement
							.getElementsByTagName("pubDate").item(0) == null ? ""
							: ((Element) eElement
									.getElementsByTagName("pubDate").item(0))
									.getTextContent());

					podcastFeed.setPubDate((Element) eElement
							.getElementsByTagName("pubDate").item(0) == null ? ""
							: ((Element) eElement
									.getElementsByTagName("pubDate").item(0))
									.getTextContent());	
				}
				podCastFeed.add(podcastFeed);
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return podCastFeed;
	}
	/**
	 * Every index is read from all five lists, so they must all have the same size.
	 */
	private ArrayList<PodCastFeed> sortPodCastFeed(ArrayList<String> articleTitle,
			ArrayList<String> articleDescription, ArrayList<String> articleLink,
			ArrayList<String> articleDuration,
			ArrayList<String> articlePublishedDate) {
		ArrayList<PodCastFeed> podCastFeed = new ArrayList<PodCastFeed>();
		String PREFS_NAME = "CONFIG_PREFERENCES";
		// Mode 0 opens the preferences file in private mode.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);			
        Map<String,String> idConfigs  = new HashMap<String, String>();
        JSONObject tabJSONObject = null;
        String standard = settings.getString("standard", "");
		// The config file name comes from the stored "standard" preference, so a value of "abc"
		// loads "abc.json".
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard + ".json",context);
		try {
			JSONArray   tabJSONArray  =          mainConfigJSONObject.getJSONArray("tabBarButtons");

        	for (int i = 0; i < tabJSONArray.length(); i++) {
				tabJSONObject = (JSONObject) tabJSONArray.get(i);
				String id = tabJSONObject.getString("id");
				// Only feature tabs reload idConfigs; other tab types reuse whatever map the
				// previous iteration left.
				if (tabJSONObject.getString("type").equals("feature")) {
					idConfigs = ConfigUtil.instance().getIdConfigs(id,context);
				} 
				if(idConfigs.get("subtype").equals("RSS")&& idConfigs.get("format").equals("audio")){
				String dateFormat = idConfigs.get("entryDateDestinationFormat");
				Log.d(DEBUG_TAG, "dateFormat " + dateFormat);
				}
			} 
			// Bubble sort: each outer pass moves the oldest remaining entry to the end. With 3
			// entries there are 2 passes, with 2 and then 1 comparisons.
			for (int outer = 0; outer < articleTitle.size() - 1; outer++) {
				for (int inner = 0; inner < articleTitle.size() - outer - 1; inner++) {
					try {
						Date date1;
						Date date2;
						// The second pattern is tried only when the first fails; both dates are
						// then reparsed with it. If that also fails, the pair keeps its order.
						SimpleDateFormat sd1 = new SimpleDateFormat("EEE,dd MMM yyyy hh:mm:ss zzz", Locale.US);
						SimpleDateFormat sd2 =new SimpleDateFormat(
								"EEE, MMM d yyyy hh:mm:ss z", Locale.US);
						try {
							date1 = sd1.parse(articlePublishedDate.get(inner));
							date2 = sd1.parse(articlePublishedDate.get(inner + 1));
						} catch (ParseException e) {
							date1 = sd2.parse(articlePublishedDate.get(inner));
							date2 = sd2.parse(articlePublishedDate.get(inner + 1));
						}	
						Calendar cal1 = Calendar.getInstance();
						Calendar cal2 = Calendar.getInstance();
						cal1.setTime(date1);
						cal2.setTime(date2);						

						// Swapping when the earlier entry is older gives newest-first order.
						if (cal1.before(cal2)) {
							swapEm(articleTitle, inner);
							swapEm(articleDescription, inner);
							swapEm(articleLink, inner);
							swapEm(articleDuration, inner);
							swapEm(articlePublishedDate, inner);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			// The objects are rebuilt in the sorted order from the same index in each list.
			for (int i = 0; i < articleTitle.size(); i++) {
				PodCastFeed podcastFeed = new PodCastFeed();
				podcastFeed.setTitle(articleTitle.get(i));
				podcastFeed.setDescription(articleDescription.get(i));
				podcastFeed.setLink(articleLink.get(i));
				podcastFeed.setDuration(articleDuration.get(i));
				podcastFeed.setPubDate(articlePublishedDate.get(i));
				podCastFeed.add(podcastFeed);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.w(DEBUG_TAG, "JSONException: " + e);
		}
		return podCastFeed;		
	}
	/**
	 * Exchanges positions inner and inner+1; callers keep inner+1 below the list size.
	 */
	private void swapEm(ArrayList<String> article, int inner) {
		String swap = article.get(inner);
		article.set(inner, article.get(inner + 1));
		article.set(inner + 1, swap + "");
	}

}
