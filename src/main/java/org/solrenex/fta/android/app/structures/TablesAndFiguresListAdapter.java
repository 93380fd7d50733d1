/*
 * Shows each table or figure entry, a map with "title" and "caption" keys, as a list row with both
 * values rendered from HTML, reusing rows through a ViewHolder kept in the view's tag. The
 * constructor receives the entry list along with the viewer widgets that sit outside the rows,
 * such as the web view, buttons, scroll view and progress bar. For each row, getView passes those
 * widgets and the row's position to a new TablesAndFiguresListClickListener, so tapping the row
 * hides the list and opens that entry in the viewer.
 */
package org.solrenex.fta.android.app.structures;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.data.ArticleDetails;

public class TablesAndFiguresListAdapter extends ArrayAdapter<Map<String, String>>
{
	/**
	 * Passed through to every click listener, which takes the email subject from its short title.
	 */
	private ArticleDetails articleDetails;
	private static final String DEBUG_TAG = TablesAndFiguresListAdapter.class.getName();
	private List<Map<String, String>> tablesAndFiguresMap;
	private LayoutInflater  layoutInflater = null;
	private ListView tablesandfiguresListView = null;
	private WebView tablesandfiguresWebView = null;
	private Button tablesandfiguresBackButton = null;
	private TextView tablesandfiguresCaptionTextView = null;
	private Activity activity;
	private Button tablesandfiguresShareButton;
	private Button emailSelf; 
	private	Button emailFriend; 
	private Button cancelShareTables;
	private LinearLayout sharetablesandfiguresLinearLayout;
	private ScrollView tablesandfiguresScrollView;
	private Button tablesandfiguresFullScreenButton;
	private ProgressBar progressBar;
	private Button hideCaptionButton;
	public TablesAndFiguresListAdapter(Activity activity, int textViewResourceId, List<Map<String, String>> tablesAndFiguresMap,
			ListView tablesandfiguresListView, WebView tablesandfiguresWebView, Button tablesandfiguresBackButton, TextView tablesandfiguresCaptionTextView, ScrollView tablesandfiguresScrollView,
			Button tablesandfiguresShareButton, Button emailSelf, Button emailFriend, Button cancelShareTables, LinearLayout sharetablesandfiguresLinearLayout, Button tablesandfiguresFullScreenButton, 
			ProgressBar progressBar, Button refereshButton,Button hideCaptionButton, ArticleDetails articleDetails) 
	{
		// The same List object backs the ArrayAdapter superclass (row count) and the
		// tablesAndFiguresMap field read in getView. textViewResourceId only reaches the
		// superclass, because getView inflates its own layout.
		super(activity, textViewResourceId, tablesAndFiguresMap);
		// Taken from the activity's system service once, then reused by getView whenever a row is
		// inflated.
		this.layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		this.tablesAndFiguresMap = tablesAndFiguresMap;
		this.tablesandfiguresListView = tablesandfiguresListView;
		this.tablesandfiguresWebView = tablesandfiguresWebView;
		this.tablesandfiguresBackButton = tablesandfiguresBackButton;
		this.tablesandfiguresCaptionTextView = tablesandfiguresCaptionTextView;
		this.tablesandfiguresShareButton = tablesandfiguresShareButton;
		this.emailSelf = emailSelf;
		this.emailFriend = emailFriend;
		this.cancelShareTables = cancelShareTables;
		this.sharetablesandfiguresLinearLayout = sharetablesandfiguresLinearLayout;
		this.tablesandfiguresScrollView = tablesandfiguresScrollView;
		this.tablesandfiguresFullScreenButton = tablesandfiguresFullScreenButton;
		this.progressBar = progressBar;
		this.hideCaptionButton = hideCaptionButton;
		this.articleDetails = articleDetails;
		
	}

	/**
	 * i is the row position and an index into tablesAndFiguresMap; view is a recycled row, or null
	 * when a new row is needed.
	 */
	public View getView(int i, View view, ViewGroup viewgroup) 
	{
		View viewItem = view;
		ViewHolder viewHolder = null;
		// A new row is inflated and its two TextViews are cached in a ViewHolder set as the tag. A
		// recycled row reads its holder back from the tag, so findViewById runs only once per row
		// view.
		if(viewItem == null)
		{
			//Here we are getting the layout that we wish to show
			viewItem = (View)layoutInflater.inflate(R.layout.tablesandfigure_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView)viewItem.findViewById(R.id.tableandfiguresTitle);
			viewHolder.caption = (TextView)viewItem.findViewById(R.id.tableandfiguresCaption);
			viewItem.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) viewItem.getTag();
		}
		Log.d(DEBUG_TAG, "tablesAndFiguresMap.get(position) - " + (String)tablesAndFiguresMap.get(i).get("title"));
		// Each map must hold a non-null "title", because equals is called on it directly.
		String shortTitle = (String)tablesAndFiguresMap.get(i).get("title");
		if(shortTitle.equals("")) {
			if(shortTitle.endsWith(".html"))
			{
				shortTitle = "Table";
			}else
			{
				shortTitle = "Figure";
			}
		}
		// Html.fromHtml turns markup and entities in the title into styled text instead of showing
		// raw tags.
		viewHolder.title.setText(Html.fromHtml(shortTitle));
		String captionString = (String)tablesAndFiguresMap.get(i).get("caption");
		
		// The caption goes through the same HTML conversion, so each map also needs a "caption"
		// value.
		viewHolder.caption.setText(Html.fromHtml(captionString));
		
		// A new listener is built on every bind rather than once per row view. A recycled row now
		// shows a different position i, and keeping its old listener would open the wrong entry.
		TablesAndFiguresListClickListener tablesAndFiguresListClickListener = new TablesAndFiguresListClickListener(activity, tablesandfiguresListView,
				tablesandfiguresWebView, tablesandfiguresBackButton, tablesandfiguresCaptionTextView, tablesandfiguresShareButton,
				emailSelf, emailFriend, sharetablesandfiguresLinearLayout, tablesandfiguresScrollView, tablesandfiguresFullScreenButton, progressBar, i,
				tablesAndFiguresMap, articleDetails);
		viewItem.setOnClickListener(tablesAndFiguresListClickListener);
		
		return viewItem;
	}
	
	/**
	 * Holds the title and caption views of one inflated row. Being static, it keeps no reference
	 * to the adapter.
	 */
	public static class ViewHolder
	{
		public	TextView	title;
		public	TextView	caption;		
	}
	

}
