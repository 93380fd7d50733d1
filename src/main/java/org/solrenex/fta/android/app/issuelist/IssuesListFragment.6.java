package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.solrenex.fta.android.app.jdenew.FTABaseListFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.IssueListPublicationExpandableListAdapter;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.data.ArticleDAO;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.FavouriteDAO;
import org.solrenex.fta.android.data.HistoryDAO;
import org.solrenex.fta.android.data.JournalSection;
import org.solrenex.fta.android.data.SubSectionDetails;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment {

	public static IssuesListFragment issuesListFragment;

	// to hold the issues list data for all the open sections (can be
	// Issues/Favorites/news etc)
	public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();

	// expandable adapter for the current open section
	public IssueListPublicationExpandableListAdapter expandableAdapter;

	// expandable list view for the current open section
	public SolrenexExpandableListView expandableListView;

	// the main layout for issues list fragment
	public LinearLayout leftListLinearLayout;

	private boolean isFavoriteSelected = false;

	SharedPreferences settings;

	// Buttons list of the all the tabs
	HashMap<String, Button> linkToButtons = new HashMap<String, Button>();

	HashMap<String, ImageView> linkToImageView = new HashMap<String, ImageView>();

	// to get the text from config file
	public HashMap<String, String> linkToTitle = new HashMap<String, String>();

	/**
	 * to get the favorites from the Database
	 */
	public void populateFavouritesFromDatabase() {

		isFavoriteSelected = true;

		// get the selected corpus
		String corpus = ((JournalSectionsApplicationClass) getActivity()
				.getApplicationContext()).getCorpus();

		JSONObject mainConfigJSONObject = new JSONObject();

		// get the selection color configurations from the config file
		try {
			String standard = settings.getString("standard", "");
			mainConfigJSONObject = ConfigUtil.instance().getConfig(
					standard + ".json", getActivity());

			String androidLineColor = mainConfigJSONObject
					.getString("android_line_color");
			String androidSelectedColor = mainConfigJSONObject
					.getString("android_selected_bk_color");
			String androidSelectedTextColor = mainConfigJSONObject
					.getString("android_selected_text_color");

			TextView issuesTitle = (TextView) getActivity().findViewById(
					R.id.issuesTitle);
			if (leftListLinearLayout.getTag() != null
					&& linkToButtons.get("Favorites") != null) {
				// for show the main buttons selection
				// favorites tab button
				linkToButtons.get("Favorites").setBackgroundColor(
						Color.parseColor(androidSelectedColor));
				linkToButtons.get("Favorites").setTextColor(
						Color.parseColor(androidSelectedTextColor));
				linkToImageView.get("Favorites").setVisibility(
						View.VISIBLE);
				linkToImageView.get("Favorites")
						.setBackgroundColor(Color.parseColor(androidLineColor));
				issuesTitle.setText(linkToTitle.get("Favorites"));

			} else {
				// reference tab button
				linkToButtons.get("Reference").setBackgroundColor(
						Color.parseColor(androidSelectedColor));
				linkToButtons.get("Reference").setTextColor(
						Color.parseColor(androidSelectedTextColor));
				linkToImageView.get("Reference").setVisibility(
						View.VISIBLE);
				linkToImageView.get("Reference")
						.setBackgroundColor(Color.parseColor(androidLineColor));

				issuesTitle.setText(linkToTitle.get(""));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Clear button
		Button clearButton = (Button) getActivity()
				.findViewById(R.id.clearButton);
		clearButton.setVisibility(View.GONE);

		Button refreshButton = (Button) getActivity().findViewById(
				R.id.refreshButton);
		refreshButton.setVisibility(View.GONE);

		// reset all the filtered data
		SolrenexConstants.isFiltered = false;

		// initialize the Database
		FavouriteDAO favouriteDAO = new FavouriteDAO(getActivity());

		favouriteDAO.open();

		List<ArticleDetails> favouriteArticlesInfo = favouriteDAO
				.getAllArticles(corpus);
		favouriteDAO.close();

		ArticleDAO articleDAO = new ArticleDAO(getActivity());
		articleDAO.open();

		if (favouriteArticlesInfo.size() > 0) {

			String favoritesConfigFileName = "";
			// find the Favorites config file among the tab bar buttons
			JSONArray tabBarbuttonConfigs = null;
			try {

				if (mainConfigJSONObject.isNull("tabBarButtons"))
					tabBarbuttonConfigs = null;
				else
					tabBarbuttonConfigs = mainConfigJSONObject
							.getJSONArray("tabBarButtons");

				if (tabBarbuttonConfigs != null) {
					for (int i = 0; i < tabBarbuttonConfigs.length(); i++) {
						if (tabBarbuttonConfigs.getJSONObject(i).get("type")
								.equals("feature")) {
							JSONObject featureJSON;
							String featureconfigName = tabBarbuttonConfigs
									.getJSONObject(i).get("id") + ".json";
							featureJSON = ConfigUtil.instance().getConfig(
									featureconfigName, getActivity());

							if (featureJSON != null
									&& !featureJSON.isNull("subtype")
									&& featureJSON
											.getString("subtype")
											.equals("Favorites")) {
								favoritesConfigFileName = tabBarbuttonConfigs
										.getJSONObject(i).getString("id")
										+ ".json";
								break;
							}
						}
					}
				}

			} catch (JSONException e) {
				// Print stack trace for any exception.
				e.printStackTrace();
			}

			/**
			 * for parse the date of the Favorites
			 */
			DateFormat dateFormateRcvd = new SimpleDateFormat("dd,MMM,yyyy");
			DateFormat configuredDateFormat = null;
			String dateFormat = null;
			// get the latest search date formate from the Favorites config file
			try {
				JSONObject favoritesConfig = ConfigUtil.instance().getConfig(
						favoritesConfigFileName, getActivity());

				if (favoritesConfig.isNull("dateFormat"))
					dateFormat = null;
				else
					dateFormat = favoritesConfig.getString("dateFormat");

				if (dateFormat != null)
					configuredDateFormat = new SimpleDateFormat(dateFormat);
				else
					configuredDateFormat = new SimpleDateFormat("MMM dd, yyyy");
			} catch (JSONException e) {
				// Print stack trace for any exception.
				e.printStackTrace();
			}

			String previousSectionName = "";
			try {

				String publishDate = favouriteArticlesInfo.get(0)
						.getPublishDate();
				Date recd = dateFormateRcvd.parse(publishDate);
				previousSectionName = configuredDateFormat.format(recd);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			ArrayList<ArticleDetails> articlesForThisSection = new ArrayList<ArticleDetails>();
			JournalSection js = new JournalSection();
			SubSectionDetails sd = new SubSectionDetails();
			for (ArticleDetails details : favouriteArticlesInfo) {

				if (articleDAO.checkEntryInDB(corpus, details.getArticleId())) {

					ArticleDetails articleDetails = articleDAO
							.getArticleForArticleId(corpus,
									details.getArticleId());

					Log.d("IssuesListFragment", "Printing Favourite Journal ID -"
							+ articleDetails.getJournalId());
					Log.d("IssuesListFragment", "Printing Favourite Article ID -"
							+ articleDetails.getArticleId());
					Log.d("IssuesListFragment", "Printing Favourite Text -"
							+ articleDetails.getShortTitle());
					Log.d("IssuesListFragment", "Printing Favourite URL -"
							+ articleDetails.getUrl());
					Log.d("IssuesListFragment", "Printing Favourite Added Date -"
							+ articleDetails.getPublishDate());

					// configure the date format of favorites
					try {

						String historyDate = configuredDateFormat.format(dateFormateRcvd
								.parse(details.getPublishDate()));

						articleDetails.setPublishDate(historyDate);

					} catch (ParseException e) {

						e.printStackTrace();
					}

					if (previousSectionName.equals(articleDetails
							.getPublishDate())) {

						articlesForThisSection.add(articleDetails);

						sd.addArticleDetails(articleDetails);

					} else {

						js.setSectionName(previousSectionName);
						js.setArticles(articlesForThisSection);
						js.addSubSection(sd);
						js.setIssue(articleDetails.getIssueNumber());
						js.setVolume(articleDetails.getVolume());

						journalSections.add(js);
						previousSectionName = articleDetails.getPublishDate();

						js = new JournalSection();
						articlesForThisSection = new ArrayList<ArticleDetails>();

						sd = new SubSectionDetails();
						articlesForThisSection.add(articleDetails);

						sd.addArticleDetails(articleDetails);
					}

				}

			}

			js.setSectionName(previousSectionName);
			js.setArticles(articlesForThisSection);
			js.addSubSection(sd);
			journalSections.add(js);

		}

		articleDAO.close();
	}

	/** Returns the contents of an element as a string. */
	public String innerXml(Element element) {

		StringBuilder sb = new StringBuilder();
		try {

			// To get the inner xml nodes
			NodeList children = element.getChildNodes();

			// serializes each child node, indented and without an XML declaration
			TransformerFactory transfac = TransformerFactory.newInstance();
			Transformer trans = transfac.newTransformer();
			trans.setOutputProperty("omit-xml-declaration", "yes");
			trans.setOutputProperty("indent", "yes");

			for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
				StringWriter sw = new StringWriter();
				StreamResult result = new StreamResult(sw);
				Node child = children.item(childIndex);
				DOMSource source = new DOMSource(child);

				trans.transform(source, result);

				String xmlString = sw.toString();

				sb.append(xmlString);
			}

		} catch (TransformerException e) {
		} catch (Exception e) {

		}

		return sb.toString();
	}

	/**
	 * to get the History from the Database
	 * */
	public void populateHistoryFromDatabase() {

		isFavoriteSelected = false;

		// get the selected corpus
		String corpus = ((JournalSectionsApplicationClass) getActivity()
				.getApplicationContext()).getCorpus();

		JSONObject mainConfigJSONObject = new JSONObject();

		// get the selection color configurations from the config file
		try {
			String standard = settings.getString("standard", "");
			mainConfigJSONObject = ConfigUtil.instance().getConfig(
					standard + ".json", getActivity());

			String androidLineColor = mainConfigJSONObject
					.getString("android_line_color");
			String androidSelectedColor = mainConfigJSONObject
					.getString("android_selected_bk_color");
			String androidSelectedTextColor = mainConfigJSONObject
					.getString("android_selected_text_color");

			TextView issuesTitle = (TextView) getActivity().findViewById(
					R.id.issuesTitle);
			if (leftListLinearLayout.getTag() != null
					&& linkToButtons.get("History") != null) {
				// for show the main buttons selection
				// history tab button
				linkToButtons.get("History").setBackgroundColor(
						Color.parseColor(androidSelectedColor));
				linkToButtons.get("History").setTextColor(
						Color.parseColor(androidSelectedTextColor));
				linkToImageView.get("History").setVisibility(
						View.VISIBLE);
				linkToImageView.get("History").setBackgroundColor(
						Color.parseColor(androidLineColor));
				issuesTitle.setText(linkToTitle.get("History"));

			} else {
				// reference tab button
				linkToButtons.get("Reference").setBackgroundColor(
						Color.parseColor(androidSelectedColor));
				linkToButtons.get("Reference").setTextColor(
						Color.parseColor(androidSelectedTextColor));
				linkToImageView.get("Reference").setVisibility(
						View.VISIBLE);
				linkToImageView.get("Reference")
						.setBackgroundColor(Color.parseColor(androidLineColor));

				issuesTitle.setText("");

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// reset all the filtered data
		SolrenexConstants.isFiltered = false;

		// initialize the Database
		HistoryDAO historyDAO = new HistoryDAO(getActivity());

		historyDAO.open();

		List<ArticleDetails> historyArticleInfo = historyDAO
				.getAllArticles(corpus);
		historyDAO.close();

		Button refreshButton = (Button) getActivity().findViewById(
				R.id.refreshButton);
		refreshButton.setVisibility(View.GONE);

		if (historyArticleInfo.size() > 0) {

			// Clear button
			Button clearButton = (Button) getActivity()
					.findViewById(R.id.clearButton);
			clearButton.setVisibility(View.VISIBLE);

			// Set the click listener for the button.
			clearButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					HistoryDAO historyDAO = new HistoryDAO(getActivity());
					historyDAO.open();
					historyDAO.deleteAll(corpus);
					historyDAO.close();

					if (journalSections != null && journalSections.size() > 0) {
						journalSections.clear();
					}

					// rebuild the list with the now empty history
					IssueListPublicationExpandableListAdapter expandableAdapter = new IssueListPublicationExpandableListAdapter(
							journalSections, getActivity(),
							issuesListFragment, leftListLinearLayout,
							expandableListView, "history");

					expandableListView.setAdapter(expandableAdapter);

					expandableAdapter.notifyDataSetChanged();

					v.setEnabled(false);

					return;
				}

			});

			ArrayList<ArticleDetails> articlesForThisSection = new ArrayList<ArticleDetails>();
			JournalSection js = new JournalSection();
			SubSectionDetails sd = new SubSectionDetails();

			String historyConfigFileName = "";
			// find the History config file among the tab bar buttons
			JSONArray tabBarbuttonConfigs = null;
			try {

				if (mainConfigJSONObject.isNull("tabBarButtons"))
					tabBarbuttonConfigs = null;
				else
					tabBarbuttonConfigs = mainConfigJSONObject
							.getJSONArray("tabBarButtons");

				if (tabBarbuttonConfigs != null) {
					for (int i = 0; i < tabBarbuttonConfigs.length(); i++) {
						if (tabBarbuttonConfigs.getJSONObject(i).get("type")
								.equals("feature")) {
							JSONObject featureJSON;
							String featureconfigName = tabBarbuttonConfigs
									.getJSONObject(i).get("id") + ".json";

							featureJSON = ConfigUtil.instance().getConfig(
									featureconfigName, getActivity());

							if (featureJSON != null
									&& !featureJSON.isNull("subtype")
									&& featureJSON.getString("subtype").equals(
											"History")) {
								historyConfigFileName = tabBarbuttonConfigs
										.getJSONObject(i).getString("id")
										+ ".json";
								break;
							}

						}
					}
				}

			} catch (JSONException e) {
				// Print stack trace for any exception.
				e.printStackTrace();
			}

			/**
			 * for parse the date of the History
			 */
			DateFormat dateFormateRcvd1 = new SimpleDateFormat("dd,MMM,yyyy");
			DateFormat configuredDateFormat = dateFormateRcvd1;
			String dateFormat = null;
			// get the latest search date formate from the history config file
			try {
				JSONObject histortConfigJSON = ConfigUtil.instance().getConfig(
						historyConfigFileName, getActivity());

				if (!histortConfigJSON.isNull("dateFormat")) {
					dateFormat = histortConfigJSON.getString("dateFormat");
					configuredDateFormat = new SimpleDateFormat(dateFormat);
				} else {
					configuredDateFormat = new SimpleDateFormat("MMM dd, yyyy");
				}

			} catch (JSONException e) {
				// Print stack trace for any exception.
				e.printStackTrace();
			}

			String previousSectionName = "";
			int Count = 0;
			ArticleDAO articleDAO = new ArticleDAO(getActivity());
			articleDAO.open();
			try {

				previousSectionName = configuredDateFormat
						.format(dateFormateRcvd1.parse(historyArticleInfo
								.get(0).getPublishDate()));
			} catch (ParseException e2) {
				// Print stack trace for any exception.
				e2.printStackTrace();
			}

			for (ArticleDetails details : historyArticleInfo) {

				if (articleDAO.checkEntryInDB(corpus, details.getArticleId())) {

					ArticleDetails articleDetails = articleDAO
							.getArticleForArticleId(corpus,
									details.getArticleId());

					// configure the date format of histor
					try {

						String historyDate = configuredDateFormat
								.format(dateFormateRcvd1
										.parse(historyArticleInfo.get(Count)
												.getPublishDate()));

						articleDetails.setPublishDate(historyDate);

						Log.d("IssuesListFragment","Printing History Journal ID -"+
						articleDetails.getJournalId());
						Log.d("IssuesListFragment", "Printing History Article ID -"+
						articleDetails.getArticleId());
						Log.d("IssuesListFragment", "Printing History Text -"+
						articleDetails.getShortTitle());
						Log.d("IssuesListFragment", "Printing History URL -"+
						articleDetails.getUrl());
						Log.d("IssuesListFragment", "Printing History Added Date -"+
						articleDetails.getPublishDate());

						if (previousSectionName.equals(articleDetails
								.getPublishDate())) {

							sd.addArticleDetails(articleDetails);

							articlesForThisSection.add(articleDetails);

						} else {

							js.setSectionName(previousSectionName);
							js.setArticles(articlesForThisSection);
							js.addSubSection(sd);

							journalSections.add(js);
							previousSectionName = articleDetails
									.getPublishDate();

							js = new JournalSection();
							articlesForThisSection = new ArrayList<ArticleDetails>();

							sd = new SubSectionDetails();
							articlesForThisSection.add(articleDetails);

							sd.addArticleDetails(articleDetails);

						}

					} catch (ParseException e) {
						// Print stack trace for any exception.
						e.printStackTrace();
					}

				}

				Count++;
			}

			js.setSectionName(previousSectionName);
			js.setArticles(articlesForThisSection);
			js.addSubSection(sd);

			journalSections.add(js);

			articleDAO.close();
		}

	}

}
