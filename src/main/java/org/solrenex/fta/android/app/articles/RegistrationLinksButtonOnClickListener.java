/*
 * Replaces the references list with the link sections read from the named links config. onClick
 * hides the references scroll view, rebuilds the left links column with one inflated
 * header-and-list block per section, and marks the links as added. RegistrationLinksSectionData
 * carries each section's header and link maps. RegistrationLinksListAdapter turns each map into a
 * row whose tap opens a mail chooser or the in-app web view.
 */
package org.solrenex.fta.android.app.articles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.preferences.FTADroidInternalWebviewActivity;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.util.FTAUtil;

/**
 * A Links button of the Reference screen: shows the links of its config in sections, in place of
 * the references list.
 */
public class RegistrationLinksButtonOnClickListener implements View.OnClickListener {

	private Activity activity;
	private LinearLayout leftListLinearLayout;
	/**
	 * Holds the view with id referencesScrollView, which each click hides.
	 */
	private LinearLayout referenceLinearLayout;
	/**
	 * Name of the links config handed to the reader; its sections are shown in the order the
	 * reader returns them.
	 */
	private String linksJsonFileName;

	public RegistrationLinksButtonOnClickListener(Activity activity, LinearLayout leftListLinearLayout,
			LinearLayout referenceLinearLayout, String linksJsonFileName) {
		this.activity = activity;
		this.leftListLinearLayout = leftListLinearLayout;
		this.referenceLinearLayout = referenceLinearLayout;
		this.linksJsonFileName = linksJsonFileName;
	}

	@Override
	public void onClick(View v) {
		referenceLinearLayout.findViewById(R.id.referencesScrollView).setVisibility(View.GONE);

		// the Links tab reads the same config format
		List<RegistrationLinksSectionData> links = new ActionBarLinksButtonOnClickListener(null, null, null, null,
				null, null, activity, null, null, null, linksJsonFileName, -1).readLinksFromConfig();

		LinearLayout leftListLinksLinearLayout = (LinearLayout) activity.findViewById(R.id.leftListLinksLinearLayout);
		// Old sections are removed first, so a second click rebuilds the column instead of adding
		// a second copy of every section.
		leftListLinksLinearLayout.removeAllViews();
		activity.findViewById(R.id.leftListLinksScrollView).setVisibility(View.VISIBLE);
		leftListLinearLayout.setTag("Links");

		for (RegistrationLinksSectionData registrationLinksSectionData : links) {
			// Inflated with no parent; the block gets its layout params only when it is added to
			// the column below.
			LinearLayout linksSectionHeaderAndList = (LinearLayout) activity.getLayoutInflater()
					.inflate(R.layout.links_layout, null);
			TextView registrationLinkListHeader = (TextView) linksSectionHeaderAndList
					.findViewById(R.id.registration_links_list_header);
			registrationLinkListHeader.setText(registrationLinksSectionData.getSectionHeader());

			ListView registrationLinksListView = (ListView) linksSectionHeaderAndList
					.findViewById(R.id.registration_link_list_view);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) registrationLinksListView.getLayoutParams();
			// The list gets a fixed height of 25 dp per link, converted to pixels with the screen
			// density. For example, 4 links give 100 dp, which is 200 px at a density of 2.0, and
			// an empty section gets height 0.
			params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					registrationLinksSectionData.getLinks().size() * 25, activity.getResources().getDisplayMetrics());
			// The adapter is backed by the section's own link list.
			registrationLinksListView.setAdapter(new RegistrationLinksListAdapter(activity,
					R.id.registration_links_list_row_text, R.id.registration_links_list_row_text,
					registrationLinksSectionData.getLinks()));
			leftListLinksLinearLayout.addView(linksSectionHeaderAndList);
		}
		// Set only after every section has been added, so an exception earlier in the loop leaves
		// it unchanged.
		FTAUtil.isRegLinksAdded = true;
	}

	/**
	 * One section of links: its header and its links (maps with "title", "link", "fullscreen").
	 */
	public static class RegistrationLinksSectionData {

		private String sectionHeader;
		/**
		 * Starts empty, so addLinkDetails works on a new section, and links keep the order they
		 * were added in.
		 */
		private List<HashMap<String, String>> links = new ArrayList<HashMap<String, String>>();

		public String getSectionHeader() {
			return sectionHeader;
		}

		public void setSectionHeader(String sectionHeader) {
			this.sectionHeader = sectionHeader;
		}

		public void addLinkDetails(HashMap<String, String> linkDetails) {
			links.add(linkDetails);
		}

		/**
		 * Returns the list itself, not a copy, and the adapter shows it directly.
		 */
		public List<HashMap<String, String>> getLinks() {
			return links;
		}
	}

	/**
	 * The rows of a section of links: each shows its title and opens its link, a mailto: link in
	 * a mail, any other in the in-app web view.
	 */
	public static class RegistrationLinksListAdapter extends ArrayAdapter<HashMap<String, String>> {

		private Context context;

		public RegistrationLinksListAdapter(Context context, int resource, int textViewResourceId,
				List<HashMap<String, String>> links) {
			super(context, resource, textViewResourceId, links);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and both its text and its click listener are replaced, so
			// nothing from its earlier item is left behind.
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(context).inflate(R.layout.registration_links_list_row_layout, parent, false);
			}
			// Captured as final, so the listener reads the link of this row's item.
			final HashMap<String, String> linkDetails = getItem(position);
			TextView rowText = (TextView) row.findViewById(R.id.registration_links_list_row_text);
			rowText.setText(linkDetails.get("title"));
			row.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String url = linkDetails.get("link");
					// Any link containing "mailto:" anywhere is parsed as a mail link. Its to,
					// subject, body and cc fill a new mail, and a null cc is left off.
					if (url.contains("mailto:")) {
						MailTo mt = MailTo.parse(url);
						SolrenexConstants.newEmailIntent(context, mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
					} else {
						// Every other link opens in the internal web view activity, passed as the
						// "url" extra.
						Intent intent = new Intent(context, FTADroidInternalWebviewActivity.class);
						intent.putExtra("url", url);
						context.startActivity(intent);
					}
				}

			});
			return row;
		}
	}
}
