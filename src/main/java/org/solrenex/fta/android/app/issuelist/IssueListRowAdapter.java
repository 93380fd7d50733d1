/*
 * Builds each row of an issue list from a map of strings. It turns the "title" timestamp into a
 * display date and rewrites the volume and issue text. It also shows or hides a download button
 * for the whole issue. The button appears only when the row has a non-empty "IssueBundlePath" and
 * the journal's JSON config, found through the corpus, sets "isFIDFeatureAvailable" to true. A
 * click on it opens a download pop-up through the static instance on IssuesListFragment.
 */
package org.solrenex.fta.android.app.issuelist;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.json.JSONException;

public class IssueListRowAdapter extends SimpleAdapter
{
  public static final int TOUCH_RECT_DELTA = 1;
  // Infra variables
  private LayoutInflater layoutInflater;
  /**
   * Optional SimpleDateFormat pattern for the row date; the setter can change it, and each getView
   * call reads it again.
   */
  private String recentIssueConfigDate;
  private Context context;
  private Activity activity;
  private String corpus;

  private View.OnClickListener clickListener;
  public static String DEBUG_TAG = IssueListRowAdapter.class.getName();

  public String getRecentIssueConfigDate()
  {
    return recentIssueConfigDate;
  }

  public void setRecentIssueConfigDate(String recentIssueConfigDate)
  {
    this.recentIssueConfigDate = recentIssueConfigDate;
  }


  public IssueListRowAdapter(Context context, String corpus, Activity activity, View.OnClickListener onclickListener,
      List<? extends Map<String, ?>> data, int resource, String[] from, int[] to, String recentIssueConfigDate)
  {
    super(context, data, resource, from, to);
    this.context = context;
    this.corpus = corpus;
    this.activity = activity;
    this.clickListener = onclickListener;
    this.layoutInflater = LayoutInflater.from(context);
    this.recentIssueConfigDate = recentIssueConfigDate;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    // Only a fresh row is inflated; a recycled row keeps its old child state, so every branch
    // below sets both the text and the button state again.
    if (convertView == null)
    {
      convertView = layoutInflater.inflate(R.layout.issues_list_item, null);
    }
    
    final ViewHolder viewHolder = new ViewHolder();
    final Map<String, String> rowData = (Map<String, String>)super.getItem(position);
    
    viewHolder.title = (TextView) convertView.findViewById(R.id.issue_date);

    SimpleDateFormat formatter2 = null;
    // When no pattern is configured, dates are shown with the "MMM dd, yyyy" pattern.
    if (recentIssueConfigDate != null)
    {
      formatter2 = new SimpleDateFormat(recentIssueConfigDate);
    }
    else 
    {
      formatter2 = new SimpleDateFormat("MMM dd, yyyy");
    }
    
    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
    
    // If parsing fails, date stays null and the raw title text is shown unchanged.
    Date date = null;
    try
    {
      date = (Date)formatter.parse(rowData.get("title"));
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    viewHolder.title.setText(date != null ? formatter2.format(date).toString() : rowData.get("title"));
    viewHolder.title.setTag(rowData);

    viewHolder.Volume_Issue = (TextView) convertView.findViewById(R.id.volume_issue);

    // For example, "Volume 12,Issue Number:3" first becomes "Volume 12 /Issue Number:3" and then
    // "Volume 12 /Issue 3".
    String volumeIssue = rowData.get("Volume_Issue").replace(",", " /")
        .replace("Issue Number:", "Issue ");
    viewHolder.Volume_Issue.setText(volumeIssue);
    
    final String fullIssueDownloadURL = rowData.get("IssueBundlePath");

    // Stays false when the key is missing or fails to parse, which hides the button; only the text
    // "true", in any letter case, turns it on.
    boolean fidEnabledInConfig = false;
    try
    {
      fidEnabledInConfig = Boolean.parseBoolean
          (ConfigUtil.instance().getConfig(LoginUtil.getJournalNameForConfigJSON(context, corpus)
                      + ".json", activity).getString("isFIDFeatureAvailable"));

    }
    catch (JSONException je) {
      je.printStackTrace();
    }

    if( fullIssueDownloadURL!= null && fullIssueDownloadURL.length() > 0 && fidEnabledInConfig){
      viewHolder.fid_download_button = (Button)  convertView.findViewById(R.id.fid_download_button);
      viewHolder.fid_download_button.setTag(rowData);
      viewHolder.fid_download_button.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v) {
            try {
              // The holder's button is passed on so the pop-up can act on this row's own button.
              IssuesListFragment.issuesListFragment.showDownloadCurrentIssuePopUp(rowData.get("Volume"),
                  rowData.get("Issue"), corpus, rowData.get("publishDate"), activity, true, viewHolder.fid_download_button, null);
            }
            catch (Exception e) {

            }
          }
       });
      viewHolder.fid_download_button.setVisibility(View.VISIBLE);
    }
    else
    {
      viewHolder.fid_download_button = (Button)  convertView.findViewById(R.id.fid_download_button);
      // A recycled row may still hold a previous row's click handler, so it is cleared before the
      // button is hidden.
      viewHolder.fid_download_button.setOnClickListener(null);
      viewHolder.fid_download_button.setVisibility(View.GONE);
    }

    convertView.setTag(rowData);

  return (convertView);
  }  
  

  /**
   * Groups the row's child views; a new holder is built on each getView call and is captured by
   * the button's click handler.
   */
  static class ViewHolder
  {
    TextView title;
    TextView Volume_Issue;
    Button fid_download_button;
  }
}
