/*
 * Backs a list of journals with one row per journal id, binding every row, new or recycled, to the
 * journal name at the same index and its current issue publish date reformatted into
 * multiJournalDateFormat. The whole row gets a tag map of journal id and action and a
 * MultiJournalImageOnclickListener, so tapping a row opens the journal through the same listener
 * the grid adapter attaches to its image views. The row count comes from ArrayAdapter, which is
 * given the same id array.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.data.JournalDAO;

public class MultiJournalListViewAdapter  extends ArrayAdapter<String>{

	private Activity activity;
	private String[] multiJournalStrings;
	private String multiJournalDateFormat;
	private String[] JournalNames;
	private HashMap<String,String> journalIdToActionMap;
	
	public MultiJournalListViewAdapter(Activity activity,int textViewResourceId,
			String[] multiJournalStrings,HashMap<String,String> journalIdToActionMap,
			String[] journalNames, String multiJournalDateFormat) {
		// The id array is passed to ArrayAdapter, which supplies getCount and getItem;
		// JournalNames must be at least as long.
		super(activity,textViewResourceId,multiJournalStrings);
		this.activity = activity;
		this.multiJournalStrings = multiJournalStrings;
		this.journalIdToActionMap = journalIdToActionMap;
		this.JournalNames = journalNames;
		this.multiJournalDateFormat = multiJournalDateFormat;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View multiJournalList;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		HashMap<String, String> journalDataMap = new HashMap<String, String>();
		
		if(convertView == null) {
			multiJournalList = inflater.inflate(R.layout.multi_journal_item_list,null);
		} else {
			multiJournalList = convertView;
		}

	    TextView multiJournalListTextView = (TextView)multiJournalList.findViewById(R.id.multiJournalListTextView);
	    multiJournalListTextView.setText(JournalNames[position]);
	    TextView multijournalListViewDate = (TextView)multiJournalList.findViewById(R.id.multijournalListDateTextView);
		JournalDAO dao = new JournalDAO(activity);
	    
		dao.open();
	    // Dates are parsed with a fixed timestamp pattern and shown in multiJournalDateFormat;
	    // null, empty or unparsable dates leave the date text as it was, including on recycled
	    // rows.
	    String currentIssueDate = dao.getPublishDateForCurrentIssue(multiJournalStrings[position]);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        DateFormat expectedDateFormat = new SimpleDateFormat(multiJournalDateFormat);
        Date currentIssueFormattedDate = null;
        String currentIssueDateStr = "";


        if(currentIssueDate !=null && currentIssueDate.length()>0){
		    try {
				currentIssueFormattedDate = (Date)formatter.parse(currentIssueDate);
				currentIssueDateStr = expectedDateFormat.format(currentIssueFormattedDate);
				multijournalListViewDate.setText(currentIssueDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    }
		
	    dao.close();
	    
	    journalDataMap.put("journalId", multiJournalStrings[position]);
        journalDataMap.put("action", journalIdToActionMap.get(multiJournalStrings[position]));
        // Tag and listener go on the row root, which is the view the listener reads the tag from
        // on click.
        multiJournalList.setTag(journalDataMap);
        multiJournalList.setOnClickListener(new MultiJournalImageOnclickListener(activity));
       
        return multiJournalList;
		
	}

	
}
