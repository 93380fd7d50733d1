/*
 * Builds a row of small round buttons in an overlay layout, one per section of an article's
 * abstract or full text, selected by the type string "abstract" or "fulltext". Each constructor
 * pairs with one build method. The index constructor feeds createAnchorView(boolean), which looks
 * the article up by group and child index, either in the shared SolrenexConstants.journalSections
 * when filtering is on or in the given list. The ArticleDetails constructor feeds
 * createAnchorView(), which also tints the buttons with a colour taken from config. Touching a
 * button shows a toast with the section name beside it and asks the WebView's page to jump to that
 * section. The tag is stored in the static FTAUtil.anchorValue, so repeated touches on the same
 * section do nothing. The overlay's tag "Added" marks that buttons exist, so the next build clears
 * them first.
 */
package org.solrenex.fta.android.app.fulltext;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.JournalSectionsApplicationClass;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.app.util.LoginUtil;
import org.solrenex.fta.android.data.ArticleDetails;
import org.solrenex.fta.android.data.ArticleSectionDetails;
import org.solrenex.fta.android.data.JournalSection;
import org.json.JSONObject;

/**
 * Creates individual buttons for each anchor tag and adds them to the
 * overlay layout
 */
public class CreateAnchorTagsView {

	Activity activity;
	ArrayList<JournalSection> journalSections;
	/**
	 * Set only by the index-based constructor and used only by createAnchorView(boolean).
	 */
	int currentGroupIndex, currentChildIndex;
	LinearLayout anchorOverlayLinearLayout;
	WebView viewer;
	/**
	 * Must be "abstract" or "fulltext"; any other value leaves the section list null, and the
	 * build then throws NullPointerException at the loop.
	 */
	String type;
	/**
	 * Set only by the ArticleDetails constructor and read only by createAnchorView().
	 */
	private ArticleDetails articleDetails;

	/**
	 * @param activity
	 * @param journalSections
	 * @param currentGroupIndex
	 * @param currentChildIndex
	 * @param anchorOverlayLinearLayout
	 * @param viewer
	 * @param type
	 */
	public CreateAnchorTagsView(Activity activity,
			ArrayList<JournalSection> journalSections, int currentGroupIndex,
			int currentChildIndex, LinearLayout anchorOverlayLinearLayout,
			WebView viewer, String type) {

		this.activity = activity;
		this.journalSections = journalSections;
		this.currentGroupIndex = currentGroupIndex;
		this.currentChildIndex = currentChildIndex;
		this.anchorOverlayLinearLayout = anchorOverlayLinearLayout;
		this.viewer = viewer;
		this.type = type;

	}

	/**
	 * Unlike the other constructor, this one also installs a touch listener on the overlay.
	 */
	public CreateAnchorTagsView(Activity activity,
			ArticleDetails articleDetails,
			LinearLayout anchorOverlayLinearLayout, WebView viewer, String type) {
		this.activity = activity;
		this.anchorOverlayLinearLayout = anchorOverlayLinearLayout;
		this.articleDetails = articleDetails;
		this.viewer = viewer;
		this.type = type;
		// This is to remove touch event in anchor overlay layout
		this.anchorOverlayLinearLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("Printing from anchorOverlayLinearLayout - ", "Touched");
				// Returning true consumes every touch on the overlay's empty space, so it is not
				// handed on as an unhandled touch.
				return true;
			}
		});

	}

	/***
	 * Builds the anchor buttons for the sections of the selected article in
	 * the journal sections list.
	 */
	public void createAnchorView(boolean flag) {

		List<ArticleSectionDetails> anchorAbstractList = null;

		// When filtering is on, the indices are applied to the shared static list rather than the
		// list given to the constructor, so they must be valid for that list or get throws
		// IndexOutOfBoundsException.
		if (SolrenexConstants.isFiltered) {
			if (type.equals("abstract")) {
				anchorAbstractList = ((ArticleDetails) SolrenexConstants.journalSections
						.get(currentGroupIndex).getArticles()
						.get(currentChildIndex)).getAbstractSections();
			} else if (type.equals("fulltext")) {
				anchorAbstractList = ((ArticleDetails) SolrenexConstants.journalSections
						.get(currentGroupIndex).getArticles()
						.get(currentChildIndex)).getFullTextSections();
			}
		} else {
			if (type.equals("abstract")) {
				anchorAbstractList = ((ArticleDetails) journalSections.get(currentGroupIndex)
						.getArticles().get(currentChildIndex))
						.getAbstractSections();
			} else if (type.equals("fulltext")) {
				anchorAbstractList = ((ArticleDetails) journalSections.get(currentGroupIndex)
						.getArticles().get(currentChildIndex))
						.getFullTextSections();
			}
		}

		// Button width and height are 20dp converted to pixels; at a display density of 2.0 that
		// is 40px.
		int sixDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, activity.getResources().getDisplayMetrics());

		LinearLayout.LayoutParams webviewLinearLayoutParams = new LinearLayout.LayoutParams(
				sixDP, sixDP);

		// A 2dp margin on every side means each button takes 24dp along the layout, for example
		// 48px at density 2.0.
		int fourDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				2, activity.getResources().getDisplayMetrics());
		webviewLinearLayoutParams.setMargins(fourDP, fourDP, fourDP, fourDP);

		// Maps section name to anchor tag. If two sections share a name, the later put wins, so
		// both buttons jump to the last section's tag.
		final HashMap<String, String> anchorHashMap = new HashMap<String, String>();

		// Old buttons are removed only when an earlier build tagged the overlay "Added"; any other
		// children are left in place.
		if (anchorOverlayLinearLayout.getTag() != null
				&& anchorOverlayLinearLayout.getTag().toString()
						.equals("Added")) {
			anchorOverlayLinearLayout.removeAllViews();
		}

		for (int k = 0; k < anchorAbstractList.size(); k++) {

			final Button button = new Button(activity);

			button.setBackgroundResource(R.drawable.round_shape);
			anchorHashMap.put(anchorAbstractList.get(k).getSectionName(),
					anchorAbstractList.get(k).getTag());
			// The section name stored as the button tag is the key the touch handler uses to look
			// up the anchor.
			button.setTag(anchorAbstractList.get(k).getSectionName());

			// onTouch runs for every motion event of a gesture (down, move, up), and returning
			// true consumes them all, so the anchorValue check is what limits each gesture to one
			// jump.
			button.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {

					String anchorTag = anchorHashMap.get(button.getTag()
							.toString());

					// FTAUtil.anchorValue must be non-null, or equals throws. Because it is
					// static, touching the same section twice in a row is ignored, even across
					// rebuilt overlays, until another section is chosen.
					if (!FTAUtil.anchorValue.equals(anchorTag)) {

						FTAUtil.anchorValue = anchorTag;

						LayoutInflater inflater = activity.getLayoutInflater();
						// The root passed here is looked up in the activity; if toast_layout_root
						// is absent there, findViewById returns null and the layout is inflated
						// without a parent.
						View layout = inflater.inflate(
								R.layout.custom_toast,
								(ViewGroup) activity
										.findViewById(R.id.toast_layout_root));

						final Toast toast = new Toast(activity);
						toast.setView(layout);

						TextView customToastTextView = (TextView) layout
								.findViewById(R.id.customToastTextView);

						customToastTextView.setText(button.getTag() + "");

						int[] location = new int[2];
						button.getLocationOnScreen(location);

						Log.d("location[0]", ": " + location[0]);
						Log.d("location[1]", ": " + location[1]);

						// Place the toast 180dp left of and 15dp above the button
						int x = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								180, activity.getResources()
								.getDisplayMetrics());
						int y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								15, activity.getResources()
								.getDisplayMetrics());

						toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0]
								- x, location[1] - y);

						toast.setDuration(Toast.LENGTH_SHORT);

						toast.show();

						// Runs the page's getLocationHash function with the section tag; nothing
						// happens unless the loaded page defines that function.
						viewer.loadUrl("javascript:getLocationHash('"
								+ anchorTag + "')");

					}
					return true;
				}
			});
			anchorOverlayLinearLayout.addView(button,
					webviewLinearLayoutParams);
			anchorOverlayLinearLayout.setTag("Added");
		}

		// An empty list hides the overlay and clears the tag. Any old buttons were already removed
		// above, so the next build has nothing to clear.
		if (anchorAbstractList.size() > 0) {
			anchorOverlayLinearLayout.setVisibility(View.VISIBLE);
			anchorOverlayLinearLayout.setTag("Added");
		} else {
			anchorOverlayLinearLayout.setVisibility(View.GONE);
			anchorOverlayLinearLayout.setTag("");
		}

	}
	
	/***
	 * Builds the anchor buttons for the sections of the given article details.
	 */
	public void createAnchorView() {

		List<ArticleSectionDetails> anchorAbstractList = null;

		if (type.equals("abstract")) {
			anchorAbstractList = articleDetails.getAbstractSections();
		} else if (type.equals("fulltext")) {
			anchorAbstractList = articleDetails.getFullTextSections();
		}
		int sixDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				20, activity.getResources().getDisplayMetrics());

		LinearLayout.LayoutParams webviewLinearLayoutParams = new LinearLayout.LayoutParams(
				sixDP, sixDP);

		int fourDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				2, activity.getResources().getDisplayMetrics());
		webviewLinearLayoutParams.setMargins(fourDP, fourDP, fourDP, fourDP);

		final HashMap<String, String> anchorHashMap = new HashMap<String, String>();

		if (anchorOverlayLinearLayout.getTag() != null
				&& anchorOverlayLinearLayout.getTag().toString()
						.equals("Added")) {
			anchorOverlayLinearLayout.removeAllViews();
		}
		
		// The colour is looked up once per build; null keeps the drawable's own colour for every
		// button.
		String anchorViewColor = getCreateAnchorViewColor();
		for (int k = 0; k < anchorAbstractList.size(); k++) {

			final Button button = new Button(activity);

			button.setBackgroundResource(R.drawable.round_shape);
			if(anchorViewColor != null) {
				// This cast requires round_shape to be a shape drawable. A colour string that
				// Color.parseColor cannot read throws IllegalArgumentException here, outside any
				// try block.
				GradientDrawable bgShape = (GradientDrawable)button.getBackground();
				bgShape.setColor(Color.parseColor(anchorViewColor));
			}
			anchorHashMap.put(anchorAbstractList.get(k).getSectionName(),
					anchorAbstractList.get(k).getTag());
			button.setTag(anchorAbstractList.get(k).getSectionName());

			button.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {

					String anchorTag = anchorHashMap.get(button.getTag()
							.toString());

					if (!FTAUtil.anchorValue.equals(anchorTag)) {

						FTAUtil.anchorValue = anchorTag;

						LayoutInflater inflater = activity.getLayoutInflater();
						View layout = inflater.inflate(
								R.layout.custom_toast,
								(ViewGroup) activity
										.findViewById(R.id.toast_layout_root));

						final Toast toast = new Toast(activity);
						toast.setView(layout);

						TextView customToastTextView = (TextView) layout
								.findViewById(R.id.customToastTextView);

						customToastTextView.setText(button.getTag() + "");

						int[] location = new int[2];
						button.getLocationOnScreen(location);

						Log.d("location[0]", ": " + location[0]);
						Log.d("location[1]", ": " + location[1]);

						// Place the toast 180dp left of and 15dp above the button
						int x = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								180, activity.getResources()
								.getDisplayMetrics());
						int y = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
								15, activity.getResources()
								.getDisplayMetrics());

						toast.setGravity(Gravity.TOP | Gravity.LEFT, location[0]
								- x, location[1] - y);

						toast.setDuration(Toast.LENGTH_SHORT);

						toast.show();

						viewer.loadUrl("javascript:getLocationHash('"
								+ anchorTag + "')");

					}
					return true;
				}
			});
			anchorOverlayLinearLayout.addView(button,
					webviewLinearLayoutParams);
			anchorOverlayLinearLayout.setTag("Added");
		}

		if (anchorAbstractList.size() > 0) {
			anchorOverlayLinearLayout.setVisibility(View.VISIBLE);
			anchorOverlayLinearLayout.setTag("Added");
		} else {
			anchorOverlayLinearLayout.setVisibility(View.GONE);
			anchorOverlayLinearLayout.setTag("");
		}

	}
	/**
	 * Chains two config reads. The journal config, named from the corpus, gives a "standard" name,
	 * and the config file of that name gives navigationColorMaster. Any exception along the way is
	 * swallowed and null is returned.
	 */
	public String getCreateAnchorViewColor() {
		
		// The application context must be a JournalSectionsApplicationClass; this cast sits
		// outside the try block, so a ClassCastException here is not swallowed.
		String corpus = ((JournalSectionsApplicationClass)activity.getApplicationContext()).getCorpus();
		String historyListNavigationColor = null;
		
		
		try {
			String standard = ConfigUtil.instance().getConfig(LoginUtil.getJournalNameForConfigJSON(activity, corpus) + ".json",activity).getString("standard");
			JSONObject appMainJsonObject = ConfigUtil.instance().getConfig(standard + ".json",activity);
			historyListNavigationColor = appMainJsonObject.getString("navigationColorMaster");
		} catch (Exception e) {
		}
		
		
		return historyListNavigationColor;
	}
}
