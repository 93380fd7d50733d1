/*
 * Shows podcast feed entries as rows with a title, a duration and a reformatted publication date,
 * and filters those rows by title. The constructor copies the incoming entries into originalItems
 * and reads the date display pattern from the stored standard's JSON config. The same list is
 * given to ArrayAdapter and kept as podcastList, so the filter's clear and add calls rewrite the
 * list that getView reads. originalItems stays the full set that every search starts from.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.data.PodCastFeed;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PodCastListAdapter extends ArrayAdapter<PodCastFeed> {
	private static final String DEBUG_TAG = PodCastListAdapter.class.getName();
	private LayoutInflater layoutInflater;
	private ArrayList<PodCastFeed> podcastList;
	/**
	 * The full, unfiltered entries. performFiltering reads only from here, never from podcastList.
	 */
	private ArrayList<PodCastFeed> originalItems = new ArrayList<PodCastFeed>();
	/**
	 * Output pattern for publication dates. It stays null unless an audio RSS feature in the
	 * config sets it, and on null getView uses MMM dd, yyyy.
	 */
	private String dateFormat;

	public PodCastListAdapter(Activity listActivity, int textViewResourceId,
			ArrayList<PodCastFeed> podcastList) {

		super(listActivity, textViewResourceId, podcastList);
		layoutInflater = (LayoutInflater) listActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.podcastList = podcastList;
		// Copies the entries before any filtering, so an empty query can bring every entry back.
		cloneItems(podcastList);
	    final String PREFS_NAME = "CONFIG_PREFERENCES";
	    SharedPreferences settings = listActivity.getSharedPreferences(PREFS_NAME, 0);
	    settings.edit();
	    Map<String,String> idConfigs = new HashMap<String,String>();
	    
	    // When no standard is stored, the key is empty; the name plus .json selects the config
	    // file to load.
	    String standard = settings.getString("standard", "");
		JSONObject config = ConfigUtil.instance().getConfig(standard + ".json", listActivity);
		try {
		 JSONArray tabJSONArray = config.getJSONArray("tabBarButtons");
 			for (int i = 0; i < tabJSONArray.length(); i++) {
			    JSONObject tabJSONObject = (JSONObject) tabJSONArray.get(i);
 				String id = tabJSONObject.getString("id");
 				String type = tabJSONObject.getString("type");
 				// idConfigs is replaced only on feature tabs. Any other tab is checked against the
 				// last feature tab's settings, or against the empty map if no feature tab has come
 				// yet.
 				if (type.equals("feature")) {
 					idConfigs = ConfigUtil.instance().getIdConfigs(id, listActivity);
 				}
 				String subType = idConfigs.get("subtype");
 				String format = idConfigs.get("format");
 				// the date format of the audio RSS feature is used for the publication dates
 				if ("RSS".equals(subType) && "audio".equals(format)) {
 					// A later matching tab overwrites an earlier one, so the last audio RSS
 					// feature wins. The value is null if that feature has no dateFormat key.
 					dateFormat = idConfigs.get("dateFormat");
 				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Copies only references; the PodCastFeed objects are shared with podcastList.
	 */
	protected void cloneItems(ArrayList<PodCastFeed> items) {
	    Iterator<PodCastFeed> iterator = items.iterator();
	    while (iterator.hasNext()) {
	      PodCastFeed gi = iterator.next();
	      originalItems.add(gi);
	    }
	}

	public static class ViewHolder {
	      public TextView title;
	      public TextView duration;
	      public TextView podcastPubDate;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row and caches its three TextViews only for a new row. A recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.podcast_list_item,
					null);

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.podcastTitle);
			holder.duration = (TextView) convertView
					.findViewById(R.id.podcastTotalDuration);
			holder.podcastPubDate = (TextView) convertView
					.findViewById(R.id.podcastPubDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PodCastFeed record = podcastList.get(position);
		if (record != null) {
			holder.title.setText(record.getTitle());
			holder.duration.setText(record.getDuration());
			// The first pattern expects the day before the month with no space after the comma.
			// The second expects the month before the day. A ParseException from the first one
			// triggers the second.
			SimpleDateFormat sdfSource1 = new SimpleDateFormat(
					"EEE,dd MMM yyyy hh:mm:ss zzz", Locale.US);
			SimpleDateFormat sdfSource2 = new SimpleDateFormat(
					"EEE, MMM d yyyy hh:mm:ss z", Locale.US);
			Date dateObject;
			try {
				try {
				    dateObject = sdfSource1.parse(record.getPubDate());
				} catch (ParseException e) {
					dateObject = sdfSource2.parse(record.getPubDate());
				}
					SimpleDateFormat sdfDestination;
					if (dateFormat != null) {
						sdfDestination = new SimpleDateFormat(dateFormat);
					} else {
						sdfDestination = new SimpleDateFormat(
								"MMM dd, yyyy");
				    }
				    holder.podcastPubDate.setText("" + sdfDestination.format(dateObject));
				    
			} catch (ParseException e) {
				// If both patterns fail, the date is cleared so a recycled row does not keep an
				// older entry's date.
				e.printStackTrace();
				holder.podcastPubDate.setText("");
			}
		}

		return convertView;
	}

	public Filter getFilter() {
	    PodCastItemFilter podCastFilter = null;
	    if (podCastFilter == null)
	    	podCastFilter = new PodCastItemFilter();
	    return podCastFilter;
	}

	private class PodCastItemFilter extends Filter {

		  // Lock object
		  private final Object mLock = new Object();

		  /**
		   * Matching ignores case and looks for a substring anywhere in the title, not a prefix. A
		   * query of Ab becomes ab and keeps a title such as Lab Notes. A null or empty query
		   * returns originalItems itself.
		   */
		  @Override
		  protected FilterResults performFiltering(CharSequence prefix) {

		    FilterResults results = new FilterResults();

		    if (prefix == null || prefix.length() == 0) {
		      synchronized (mLock) {
		        results.values = originalItems;
		        results.count = originalItems.size();
		      }
		    }
		    else {
		      synchronized (mLock) {
		        String prefixString = prefix.toString().toLowerCase();

		        ArrayList<PodCastFeed> filteredItems = new ArrayList<PodCastFeed>();
		        ArrayList<PodCastFeed> localItems = new ArrayList<PodCastFeed>();
		        // Filters a copy of originalItems, so the loop runs over a fixed snapshot.
		        localItems.addAll(originalItems);
		        final int count = localItems.size();

		        for (int i = 0; i < count; i++) {
		          final PodCastFeed item = localItems.get(i);
		          final String itemName = item.getTitle().toString().toLowerCase();

		          if (itemName.contains(prefixString)) {
		            filteredItems.add(item);
		          }
		        }

		        results.values = filteredItems;
		        results.count = filteredItems.size();
		      }
		    }

		    return results;
		  }

		  @SuppressWarnings("unchecked")
		  @Override
		  protected void publishResults(CharSequence prefix, FilterResults results) {
		    synchronized (mLock) {
		      ArrayList<PodCastFeed> localItems = (ArrayList<PodCastFeed>)results.values;
		      PodCastListAdapter.this.notifyDataSetChanged();
		      PodCastListAdapter.this.clear();
		      for(Iterator<PodCastFeed> iterator = localItems.iterator(); iterator.hasNext();) {
		        PodCastFeed gi = iterator.next();
		        PodCastListAdapter.this.add(gi);
		      }
		    }
		  }
	}
}
