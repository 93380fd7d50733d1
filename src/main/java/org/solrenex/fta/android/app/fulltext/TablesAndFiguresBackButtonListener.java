/*
 * Returns the tables-and-figures dialog from a single item's detail view to the list. It hides the
 * web view, caption scroller, share controls and progress bar, and shows the list again. It
 * receives every view it touches through its constructor from TablesAndFiguresButtonListener,
 * which attaches it to the dialog's back button.
 */
package org.solrenex.fta.android.app.fulltext;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import org.solrenex.fta.android.app.jdenew.R;

public class TablesAndFiguresBackButtonListener implements View.OnClickListener{

	private ProgressBar progressBar;
	private Button refereshButton;
	private Button hideCaptionButton;
	LinearLayout sharetablesandfiguresLinearLayout;
	Button tablesandfiguresShareButton;
	WebView tablesandfiguresWebView;
	ListView tablesandfiguresListView;
	Button tablesandfiguresBackButton;
	TextView tablesandfiguresCaptionTextView;
	private ScrollView tablesandfiguresScrollView;
	private Button tablesandfiguresFullScreenButton;
	private Dialog tablesandfiguresDialog;

	public TablesAndFiguresBackButtonListener(
			LinearLayout sharetablesandfiguresLinearLayout,
			Button tablesandfiguresShareButton,
			WebView tablesandfiguresWebView,
			ListView tablesandfiguresListView, Button tablesandfiguresBackButton,
			TextView tablesandfiguresCaptionTextView, ScrollView tablesandfiguresScrollView, 
			Button tablesandfiguresFullScreenButton,Dialog tablesandfiguresDialog,
			ProgressBar progressBar, Button refereshButton, Button hideCaptionButton) {
		super();
		this.sharetablesandfiguresLinearLayout = sharetablesandfiguresLinearLayout;
		this.tablesandfiguresShareButton = tablesandfiguresShareButton;
		this.tablesandfiguresWebView = tablesandfiguresWebView;
		this.tablesandfiguresListView = tablesandfiguresListView;
		this.tablesandfiguresBackButton = tablesandfiguresBackButton;
		this.tablesandfiguresCaptionTextView = tablesandfiguresCaptionTextView;
		this.tablesandfiguresScrollView = tablesandfiguresScrollView;
		this.tablesandfiguresFullScreenButton = tablesandfiguresFullScreenButton;
		this.tablesandfiguresDialog = tablesandfiguresDialog;
		this.progressBar = progressBar;
		this.refereshButton = refereshButton;
		this.hideCaptionButton = hideCaptionButton;
	}

	@Override
	public void onClick(View v) {

		// v is the back button itself, which hides itself because it has no role while the list is
		// showing.
		v.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		sharetablesandfiguresLinearLayout.setVisibility(View.GONE);
		tablesandfiguresShareButton.setVisibility(View.GONE);
		tablesandfiguresWebView.setVisibility(View.GONE);
		tablesandfiguresListView.setVisibility(View.VISIBLE);
		tablesandfiguresScrollView.setVisibility(View.GONE);
		// The full-screen button may be absent from the layout, and then the dialog size is left
		// alone. When it is present, the dialog shrinks back to wrapped size, the button gets the
		// enter-full-screen image again and is hidden while the list shows.
		if (tablesandfiguresFullScreenButton!=null) {
			tablesandfiguresDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tablesandfiguresFullScreenButton.setBackgroundResource(R.drawable.full_screen_dark);
			tablesandfiguresFullScreenButton.setVisibility(View.GONE);
		}
	}

}
