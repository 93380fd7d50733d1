/*
 * Opens a dialog that lists an article's tables and figures and wires its controls. Each click
 * builds a new dialog from the tableandfigures_view layout and hands its views to a
 * TablesAndFiguresListAdapter. It then attaches listeners for back
 * (TablesAndFiguresBackButtonListener), share, cancel share and the optional full-screen toggle.
 * When built for a specific item from an article, it opens that item's detail view at once through
 * TablesAndFiguresListClickListener. The fullScreen flag used by changeDialogDimensions lives on
 * this listener, so it persists across the dialogs it opens.
 */
package org.solrenex.fta.android.app.fulltext;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.TablesAndFiguresListAdapter;
import org.solrenex.fta.android.app.structures.TablesAndFiguresListClickListener;
import org.solrenex.fta.android.data.ArticleDetails;

public class TablesAndFiguresButtonListener implements View.OnClickListener {
	private static String DEBUG_TAG = TablesAndFiguresButtonListener.class.getName();
	private Activity activity;
	private View selected_item=null;
	private int offset_y=0;

	/**
	 * True while the dialog fills the screen; only changeDialogDimensions reads and flips it.
	 */
	private Boolean fullScreen = false;
	/**
	 * Reassigned on every click, so the full-screen toggle always acts on the most recently opened
	 * dialog.
	 */
	private Dialog tablesandfiguresDialog;
	private Button tablesandfiguresFullScreenButton;
	private ArticleDetails articleDetails;
	/**
	 * Row of the list to open directly. It stays -1 with the two-argument constructor, where
	 * fromArticle also stays false, so the value is then never read.
	 */
	private int selectedTableOrFigurePosition = -1;
	private ScrollView tablesandfiguresScrollView;
	/**
	 * Records whether the caption has been slid out, so doAnimation alternates between sliding it
	 * out and back in.
	 */
	private boolean isAnimated = false;
	private boolean fromArticle = false;
	private String articleUrl;

	/**
	 * Used when a caller wants one item opened straight away: the position and url are passed on
	 * to TablesAndFiguresListClickListener.
	 */
	public TablesAndFiguresButtonListener(Activity activity, int selectedTableOrFigurePosition, ArticleDetails articleDetails,
			String url, boolean fromArticle){
		this.activity = activity;
		this.selectedTableOrFigurePosition = selectedTableOrFigurePosition; 
		this.articleDetails = articleDetails;
		this.articleUrl = url;
		this.fromArticle = fromArticle;
	}
	
	/**
	 * Opens the dialog on the plain list with no item preselected.
	 */
	public TablesAndFiguresButtonListener(Activity activity, ArticleDetails articleDetails){
		this.activity  = activity;
		this.articleDetails = articleDetails;
	}

	public void  onClick(View v){
		tablesandfiguresDialog = new Dialog(activity);
		tablesandfiguresDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tablesandfiguresDialog.setContentView(R.layout.tableandfigures_view);
		//Full size layout only on phones, not on large screens
		if (!activity.getResources().getBoolean(R.bool.large_screen)) {
			tablesandfiguresDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}

		// Each map in this list describes one table or figure and becomes one list row through the
		// adapter.
		final List<Map<String, String>> tablesAndFiguresMap = articleDetails.getTablesAndFigures();

		final ListView tablesandfiguresListView = (ListView)tablesandfiguresDialog.findViewById(android.R.id.list);
		tablesandfiguresScrollView = (ScrollView)tablesandfiguresDialog.findViewById(R.id.tablesandfiguresScrollView);
		final WebView tablesandfiguresWebView = (WebView)tablesandfiguresDialog.findViewById(R.id.tableandfigureWebview);
		final Button tablesandfiguresBackButton = (Button)tablesandfiguresDialog.findViewById(R.id.tablesandfiguresBackButton);
		tablesandfiguresFullScreenButton = (Button)tablesandfiguresDialog.findViewById(R.id.tablesandfiguresFullScreenButton);
		TextView tablesandfiguresCaptionTextView = (TextView)tablesandfiguresDialog.findViewById(R.id.tablesandfiguresCaptionTextView);
		final Button tablesandfiguresShareButton = (Button)tablesandfiguresDialog.findViewById(R.id.tablesandfiguresShareButton);
		Button emailSelf = (Button)tablesandfiguresDialog.findViewById(R.id.emailSelfButton);
		Button emailFriend = (Button)tablesandfiguresDialog.findViewById(R.id.emailFriendButton);
		Button cancelShareTables = (Button)tablesandfiguresDialog.findViewById(R.id.cancelShareTables);
		final LinearLayout sharetablesandfiguresLinearLayout = (LinearLayout)tablesandfiguresDialog.findViewById(R.id.sharetablesandfiguresLinearLayout);
		final ProgressBar progressBar = (ProgressBar)tablesandfiguresDialog.findViewById(R.id.progressBar1);


		//If fullscreen can be used on this device then list the event handler
		if (tablesandfiguresFullScreenButton!=null) {
			tablesandfiguresFullScreenButton.setOnClickListener(new View.OnClickListener() {
				@Override
	            public void onClick(View view) {
					changeDialogDimensions();
				}
	        });
		}

		// The adapter receives the detail views as well as the list, so that a row tap can switch
		// the same dialog from the list to that item's detail.
		final TablesAndFiguresListAdapter tablesAndFiguresListAdapter = new TablesAndFiguresListAdapter(activity, android.R.layout.simple_list_item_1, tablesAndFiguresMap, 
				tablesandfiguresListView,  tablesandfiguresWebView, tablesandfiguresBackButton, tablesandfiguresCaptionTextView, tablesandfiguresScrollView, 
				tablesandfiguresShareButton, emailSelf, emailFriend, cancelShareTables, sharetablesandfiguresLinearLayout, tablesandfiguresFullScreenButton, progressBar,null,null, articleDetails);

		//Adding ability to dismiss Share Tables and Figures workflow
		cancelShareTables.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View v) {
				sharetablesandfiguresLinearLayout.setVisibility(View.GONE);				
			}
		});

		tablesandfiguresListView.setAdapter(tablesAndFiguresListAdapter);

		// The dialog is shown before the back and share listeners are attached. This is harmless
		// because all of it runs in one click handler on the main thread, so no tap can arrive in
		// between.
		tablesandfiguresDialog.show();
		
		tablesandfiguresBackButton.setOnClickListener(new TablesAndFiguresBackButtonListener(sharetablesandfiguresLinearLayout, tablesandfiguresShareButton, tablesandfiguresWebView, 
				tablesandfiguresListView, tablesandfiguresBackButton, tablesandfiguresCaptionTextView, tablesandfiguresScrollView, tablesandfiguresFullScreenButton,tablesandfiguresDialog,
				progressBar, null, null));


		//Enabling sharing of tables or figures
		tablesandfiguresShareButton.setOnClickListener(new View.OnClickListener() {			

			@Override
			public void onClick(View v) {
				sharetablesandfiguresLinearLayout.setVisibility(View.VISIBLE);				
			}
		});
		
		// Prepare for the current article from the references dialogue 
		if (fromArticle) {
			TablesAndFiguresListClickListener tablesAndFiguresListClickListener = new TablesAndFiguresListClickListener(activity, tablesandfiguresListView,  tablesandfiguresWebView, tablesandfiguresBackButton, 
					tablesandfiguresCaptionTextView, tablesandfiguresShareButton, emailSelf, emailFriend, sharetablesandfiguresLinearLayout,
					tablesandfiguresScrollView, tablesandfiguresFullScreenButton, progressBar,
					this.selectedTableOrFigurePosition, tablesAndFiguresMap, articleDetails, this.articleUrl);
			// Calling onClick with a null view opens the chosen item's detail right after the
			// dialog appears, so the user lands on that table or figure instead of the list.
			tablesAndFiguresListClickListener.onClick(null);
			
		}
	}
	//Toggles the dialog between full screen and wrapped size
	private void changeDialogDimensions()  {
		// Going from full to wrapped restores WRAP_CONTENT and the enter-full-screen icon, and the
		// other branch sets MATCH_PARENT and the return icon. The icon therefore always shows what
		// the next press will do.
		if (fullScreen) {

			tablesandfiguresDialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tablesandfiguresFullScreenButton.setBackgroundResource(R.drawable.full_screen_dark);
			fullScreen = false;

		} else {
			tablesandfiguresDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			tablesandfiguresFullScreenButton.setBackgroundResource(R.drawable.return_full_screen_dark);
			fullScreen = true;

		}
	}

	//Slides the caption out or back in
	private void doAnimation(final Button hideCaptionButton) {
		if (!isAnimated) {
			Animation transAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right);         
			// setFillAfter keeps the scroll view at the animation's end position; without it the
			// caption would snap back when the slide ends.
			transAnimation.setFillAfter(true);
			transAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// The label changes only when the slide finishes, so it matches the caption's
					// final position.
					hideCaptionButton.setText("Show Caption");
				}
			});
			tablesandfiguresScrollView.startAnimation(transAnimation);

			isAnimated = true;
		} else {
			Animation transAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left);
			transAnimation.setFillAfter(true);
			tablesandfiguresScrollView.startAnimation(transAnimation);
			// The flag flips as the slide starts, not when it ends, so a second press mid-slide
			// starts the opposite slide at once.
			isAnimated = false;
			transAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					hideCaptionButton.setText("Hide Caption");
				}
			});
		}
	} 
	/**
	 * Animation listener that, when an animation ends, moves its view horizontally by mModifier
	 * pixels through layout and shows a toast with the new left and top.
	 */
	public class MyAnimationListener implements Animation.AnimationListener
	{
		View mView;
		int mModifier;
		Context mContext;
		public MyAnimationListener (View v, int modifier, Context c){
			mView = v;
			mModifier = modifier;
			mContext = c;
		}
		public void onAnimationEnd(Animation arg0)
		{
			//Use fixed values for the location and the size otherwise the animation jumps around
			int[] pos =new int[]{mView.getLeft() + mModifier, mView.getTop(),
		    		mView.getRight() + mModifier, mView.getBottom()};
			mView.layout(pos[0], pos[1], pos[2], pos[3]);
			Toast.makeText(mContext, "left="+mView.getLeft()+"\ntop="+mView.getTop(), Toast.LENGTH_SHORT).show();
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {

		}

	}

}
