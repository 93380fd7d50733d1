/*
 * Supplies grid cells, one per journal id, rebinding each one on every call, whether the view is
 * new or recycled, with the journal name, the current issue publish date reformatted into
 * multiJournalDateFormat, and a cover image. The image view gets a tag map of journal id and
 * action plus a MultiJournalImageOnclickListener, which reads that tag on click to open the
 * journal. Publish dates come from JournalDAO in a fixed timestamp pattern. Cover images come from
 * the external files directory and fall back to a bundled asset.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.data.JournalDAO;

public class MultiJournalGridAdapter extends BaseAdapter{
	
	Activity activity; //Represents the activity that uses this Adapter
	private String[] gridViewTexts;
	private HashMap<String, String> journalIdToActionMap;
	private String[] journalNames;
	private String multiJournalDateFormat;

	public MultiJournalGridAdapter(Activity activity,String[] gridViewTexts, HashMap<String, String> journalIdToActionMap
	        ,String[] journalNames, String multiJournalDateFormat) {
		this.activity = activity;
		this.gridViewTexts = gridViewTexts;
		this.journalIdToActionMap = journalIdToActionMap;
		this.journalNames = journalNames;
		this.multiJournalDateFormat = multiJournalDateFormat;
	}
	
	@Override
	public int getCount() {
		return gridViewTexts.length;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View multiJournalList;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // Recycled views are reused but still rebound below, so each cell reflects its current
	    // position.
	    if (convertView == null) {
			multiJournalList = inflater.inflate(R.layout.multi_journal_item_list,null);
		} else {
			multiJournalList = convertView;
		}

        ImageView multiJournalGridImageView = (ImageView)multiJournalList.findViewById(R.id.multiJournalGridImageView);
        HashMap<String,String> journalDataMap = new HashMap<String,String>();
        journalDataMap.put("journalId", gridViewTexts[position]);
        journalDataMap.put("action", journalIdToActionMap.get(gridViewTexts[position]));
        // The tag goes on the image view rather than the root because that is the view whose click
        // listener reads it.
        multiJournalGridImageView.setTag(journalDataMap);
        
	    TextView multiJournalGridTextView = (TextView)multiJournalList.findViewById(R.id.multiJournalGridTextView); 
	    multiJournalGridTextView.setText(journalNames[position]);
	    
	    Bitmap bitmap = null;
	    TextView multiJournalGridDateTextView = (TextView)multiJournalList.findViewById(R.id.multiJournalGridDateTextView); 
	    // A new listener is created on every bind; each one obtains its own SharedPreferences
	    // editor in its constructor.
	    multiJournalGridImageView.setOnClickListener(new MultiJournalImageOnclickListener(this.activity));
	    
	    JournalDAO dao = new JournalDAO(activity);
	    String currentIssueDate;
	    
	    dao.open();
	    currentIssueDate = dao.getPublishDateForCurrentIssue(gridViewTexts[position]);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        DateFormat expectedDateFormat = new SimpleDateFormat(multiJournalDateFormat);
        Date currentIssueFormattedDate = null;
        String currentIssueDateStr = "";
        if(currentIssueDate !=null && currentIssueDate.length()>0){
		    try {
				currentIssueFormattedDate = (Date)formatter.parse(currentIssueDate);
				currentIssueDateStr = expectedDateFormat.format(currentIssueFormattedDate);
				// The date view is written only here, so when the date is missing or unparsable it
				// keeps whatever text it already had.
				multiJournalGridDateTextView.setText(currentIssueDateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
	    }
	    dao.close();
	    
		try {
            
		    String volume = "-";
            String issueNumber = "-";
            
            // Volume and issue number are looked up only when a publish date exists; otherwise
            // both stay "-" and the path becomes coverImages/<id>/-/-/coverImage.gif.
            if(currentIssueDate !=null && currentIssueDate.length()>0){
            	volume  = dao.getVolumeForCurrentIssue(currentIssueDate,gridViewTexts[position]);
            	issueNumber = dao.getIssueNumberForCurrentIssue(currentIssueDate,gridViewTexts[position]);
            }
		    
		    String pathForImages = null;
		    File externalFileDir = activity.getExternalFilesDir(null);
		    if (externalFileDir != null) {
		        String parentDir = externalFileDir.getAbsolutePath();
		        // Path layout: coverImages/<id>/<volume>/<issue number with spaces as
		        // underscores>/coverImage.gif, e.g. issue "3 Supp" becomes 3_Supp.
		        pathForImages=parentDir+ "/coverImages/" + gridViewTexts[position] + "/" + volume+ "/" + issueNumber.replace(' ', '_') 
		        + "/" + "coverImage.gif";
		    }
		    // With no external files directory or no cover file, the asset
		    // default_cover_images/<id>.png is used; if it is missing, the IOException skips
		    // setImageBitmap and the view keeps its previous bitmap.
		    if(pathForImages == null || !((new File(pathForImages)).exists())){ 
                InputStream iconImageInputStream = activity.getAssets().open("default_cover_images/" + gridViewTexts[position] + ".png");
                bitmap = BitmapFactory.decodeStream(iconImageInputStream);
            }
		    else{
                bitmap = BitmapFactory.decodeFile(pathForImages);
		    }
		    
            multiJournalGridImageView.setImageBitmap(bitmap);

        } catch (IOException e) {
            e.printStackTrace();
        }
		return multiJournalList;
		
	}

}
