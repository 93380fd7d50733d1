/*
 * Supplies gallery cells, one per journal id in gridViewTexts, each showing the journal name at
 * the same index, its current issue publish date reformatted into the configured pattern, and a
 * cover image. A cell is built and bound only when no recycled view is passed in; a recycled view
 * is returned unchanged. Each new cell carries a tag map with the journal id and its action from
 * journalIdToActionMap, which a click handler can read back with getTag. Cover images are looked
 * up under the app's external files directory and fall back to a bundled asset.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.data.JournalDAO;

public class MultiJournalGalleryAdapter extends BaseAdapter {
	
	public static String DEBUG_TAG = MultiJournalGalleryAdapter.class.getName();
	
	Activity activity; //Represents the activity that uses this Adapter
	/**
	 * Journal ids, one per cell; the item count and every per-position lookup use this array, so
	 * journalNames must be at least as long.
	 */
	private String[] gridViewTexts;
	private String[] journalNames;
	/**
	 * SimpleDateFormat pattern used to display the current issue's publish date.
	 */
	private String multiJournalDateFormat;
	/**
	 * Maps journal id to action name; an id with no entry puts null into the cell's tag map.
	 */
	private HashMap<String, String> journalIdToActionMap;
	
	/** Constructor for MultiJournalGalleryAdapter.
	 * @param activity is the current activity
	 * @param gridViewTexts are the journal ids
	 */
	public MultiJournalGalleryAdapter(Activity activity, String[] gridViewTexts, String[] journalNames, HashMap<String, 
                    String> journalIdToActionMap, String multiJournalDateFormat) {
		this.activity = activity;
		this.gridViewTexts = gridViewTexts;
		this.journalNames = journalNames;
		this.journalIdToActionMap = journalIdToActionMap;
		this.multiJournalDateFormat = multiJournalDateFormat;
	}
	
	@Override
	public int getCount() {
		return gridViewTexts.length;
	}
	
	@Override
	public Object getItem(int position) {
		// Items are not exposed here; a cell is identified by the tag map set in getView rather
		// than by getItem or getItemId.
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View multiJournalGalleryList;
		LayoutInflater inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Binding happens only for a freshly inflated view; a recycled convertView is returned as
		// is, keeping the content and tag it got when first inflated.
		if(convertView == null) 
		{
			multiJournalGalleryList = inflater.inflate(R.layout.multi_journal_gallery_list,null);
			ImageView multiJournalGridImageView;
			multiJournalGridImageView = (ImageView) multiJournalGalleryList.findViewById(R.id.multiJournalGalleryList);
			
			TextView multiJournalGridTextView;
			multiJournalGridTextView = (TextView) multiJournalGalleryList.findViewById(R.id.multiJournalGalleryTextView);
			TextView multiJournalGalleryDateTextView = (TextView) multiJournalGalleryList.findViewById(R.id.multiJournalGalleryDateTextView);
            Bitmap iconBitmap = null;
            HashMap<String, String> journalDataMap = new HashMap<String, String>();
            journalDataMap.put("journalId", gridViewTexts[position]);
            journalDataMap.put("action", journalIdToActionMap.get(gridViewTexts[position]));
            // The tag is set on the root cell view, so a listener attached to the cell receives
            // this map from getTag.
            multiJournalGalleryList.setTag(journalDataMap);
			
			multiJournalGridTextView.setText(journalNames[position]);
			
			 
		    JournalDAO dao = new JournalDAO(activity);
		    String currentIssueDate;
		    
		    dao.open();
		    currentIssueDate = dao.getPublishDateForCurrentIssue(gridViewTexts[position]);
            // The stored publish date is parsed with a fixed timestamp pattern and reformatted
            // into multiJournalDateFormat; on ParseException the date view keeps its layout
            // default.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
            DateFormat expectedDateFormat = new SimpleDateFormat(multiJournalDateFormat);
            Date currentIssueFormattedDate = null;
            String currentIssueDateStr = "";
            // Null or empty dates skip parsing and leave the date view untouched.
            if(currentIssueDate !=null && currentIssueDate.length()>0){
			    try {
					currentIssueFormattedDate = (Date)formatter.parse(currentIssueDate);
					currentIssueDateStr = expectedDateFormat.format(currentIssueFormattedDate);
					multiJournalGalleryDateTextView.setText(currentIssueDateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
		    }
		    dao.close();
			
			try {
	            			    
			    // Both default to "-" when there is no current issue date, so the path still has
			    // every segment, e.g. coverImages/abc/-/-/coverImage.gif.
			    String volume = "-";
	            String issueNumber = "-";
	            currentIssueDate = dao.getPublishDateForCurrentIssue(gridViewTexts[position]);
	            if(currentIssueDate !=null && currentIssueDate.length()>0){
	            	volume  = dao.getVolumeForCurrentIssue(currentIssueDate,gridViewTexts[position]);
	            	issueNumber = dao.getIssueNumberForCurrentIssue(currentIssueDate,gridViewTexts[position]);
	            }
	            
	            String pathForPackageFiles = null;

	            File externalFileDir = activity.getExternalFilesDir(null);
	            if (externalFileDir != null) {
	                pathForPackageFiles = externalFileDir.getAbsolutePath();
	            } else {
	                Log.d(DEBUG_TAG, "External Files Director is null");
	            }

	            String pathForImages = null;
	            if (pathForPackageFiles != null) {
	                // Example: id abc, volume 12, issue "3 Supp" gives <external files
	                // dir>/coverImages/abc/12/3_Supp/coverImage.gif; spaces in the issue number
	                // become underscores.
	                pathForImages = pathForPackageFiles + "/coverImages/" + gridViewTexts[position] + "/" + volume + "/" + issueNumber.replace(' ', '_')
	                    + "/coverImage.gif";
	            } else {
	                Log.d(DEBUG_TAG, "Absolute path for External Files Director is null");
	            }

	            // Falls back to the asset default_cover_images/<id>.png when there is no external
	            // files directory or no cover file there; if that asset is absent, open throws
	            // IOException, caught below, and setImageBitmap is skipped.
	            if (pathForImages == null || !(new File(pathForImages)).exists()) {
	                iconBitmap = BitmapFactory.decodeStream(activity.getAssets().open(
	                        "default_cover_images/" + gridViewTexts[position] + ".png"));
	            } else {
	                iconBitmap = BitmapFactory.decodeFile(pathForImages);
	            }
                 
                // setting image to ImageView
                multiJournalGridImageView.setImageBitmap(iconBitmap);

	        } catch (IOException e) {
	            e.printStackTrace();
	        }
			
		}
		else{
			multiJournalGalleryList = convertView;
		}
		
		return multiJournalGalleryList;
	}
}
