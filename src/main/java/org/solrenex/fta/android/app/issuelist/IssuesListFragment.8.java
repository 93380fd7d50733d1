package org.solrenex.fta.android.app.issuelist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.solrenex.fta.android.app.articles.ActionBarSearchButtonListener;
import org.solrenex.fta.android.app.articles.IssueListArticleListOnChildClickListener;
import org.solrenex.fta.android.app.articles.PodCastPlayButtonOnclickListener;
import org.solrenex.fta.android.app.articles.PodcastBackButtonListener;
import org.solrenex.fta.android.app.articles.PodcastBroadcastReceiver;
import org.solrenex.fta.android.app.articles.PodcastOnSeekBarChangeListener;
import org.solrenex.fta.android.app.articles.PodcastServiceConnection;
import org.solrenex.fta.android.app.jdenew.FTABaseListFragment;
import org.solrenex.fta.android.app.jdenew.SolrenexExpandableListView;
import org.solrenex.fta.android.app.jdenew.SolrenexPodcastListView;
import org.solrenex.fta.android.app.jdenew.R;
import org.solrenex.fta.android.app.structures.FrameworkMessages;
import org.solrenex.fta.android.app.structures.SolrenexConstants;
import org.solrenex.fta.android.app.structures.IssueListPublicationExpandableListAdapter;
import org.solrenex.fta.android.app.structures.PodCastListAdapter;
import org.solrenex.fta.android.app.util.ConfigUtil;
import org.solrenex.fta.android.app.util.FTAUtil;
import org.solrenex.fta.android.data.JournalSection;
import org.solrenex.fta.android.data.PodCastFeed;
import org.solrenex.fta.android.service.PodcastPlayService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles displaying the issue list
 * <p/>
 * Has the issue list display in the beginning
 */
@SuppressLint("NewApi")
public class IssuesListFragment extends FTABaseListFragment {

	private LinearLayout webviewLoadingLinearLayout;
	// The list of journal sections (each with possible articles within it)
	public ArrayList<JournalSection> journalSections = new ArrayList<JournalSection>();
	// The adapter for the issue list view, displays each section and then the articles within it
	public IssueListPublicationExpandableListAdapter expandableAdapter;
	
	public static IssuesListFragment issuesListFragment;
	
	public EditText filterText;
	SharedPreferences settings ; 
	SharedPreferences.Editor editor;
	
	
	// The left hand list of articles and related nodes
	public LinearLayout leftListLinearLayout;
	// The expandable list view (house the issue list)
	public SolrenexExpandableListView expandableListView;
	
	public SolrenexPodcastListView podcastsListView;
	boolean podcastView = false;
	
	ArrayList<PodCastFeed> podcastFeeds;
	public PodCastListAdapter podcastArrayAdapter;
	private RelativeLayout podcastRelativeLayout;
	public SeekBar podcastSeekBar ;
    public Button podcastPlayButton ;
    Button podcastBackButton;
    PodcastServiceConnection podcastServiceConnection;
    PodcastBroadcastReceiver podcastBroadcastReceiver;
    private TextView podcastMediaTitleTextView = null;
	public String type;
	HashMap <String , Button> linkToButtons = new HashMap<String , Button>();
	HashMap <String , ImageView> linkToImageView = new HashMap<String , ImageView>();
	public HashMap <String , String> linkToTitle = new HashMap<String , String>();
	private String action;
	
	
	public void playPodcast(String title , String description, String link , String device  ){
		
		leftListLinearLayout.removeView(podcastsListView);
		leftListLinearLayout.setTag("tabPodcast");
		podcastRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.postcastRelativeLayout);
		podcastRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
		
		podcastSeekBar = (SeekBar) getActivity().findViewById(R.id.podcastSeekbar);
		final TextView podcastCurrentDuration = (TextView) getActivity().findViewById(R.id.podcastCurrentDuration);
		final TextView podcastTotalDuration = (TextView) getActivity().findViewById(R.id.podcastTotalDuration);
		TextView podcastTitleTextView = (TextView) getActivity().findViewById(R.id.podcastTitleTextview);
		TextView podcastDescriptionTextView = (TextView) getActivity().findViewById(R.id.podcastDescriptionTextView);
		SeekBar.OnSeekBarChangeListener podcastSeekBarListener = new PodcastOnSeekBarChangeListener(podcastCurrentDuration);
		podcastSeekBar.setOnSeekBarChangeListener(podcastSeekBarListener);
		podcastBackButton = (Button) getActivity().findViewById(R.id.podcastBackButton);
		podcastPlayButton = (Button) getActivity().findViewById(R.id.podcastPlayButton);
		
		Log.d("IssuesListFragment", "podcastTitle - "+title);
		
	    podcastTitleTextView.setText(title);
	    final RelativeLayout podcastLoadingLinearLayout = (RelativeLayout) getActivity().findViewById(R.id.podcastLoadingLinearLayout);
	    podcastDescriptionTextView.setText(description);
	    LinearLayout podcastDescriptionLinearLayout = (LinearLayout) getActivity().findViewById(R.id.podcastDescriptionLinearLayout);
	    LinearLayout podcastPlayButtonLinearLayout = (LinearLayout) getActivity().findViewById(R.id.podcastPlayButtonLinearLayout);
	    
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
	    alertDialog.setTitle("Error Playing Podcast");
	    alertDialog.setMessage("There is an error retrieving content, please try later.");
	    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    	
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
        		podcastRelativeLayout.setVisibility(RelativeLayout.GONE);
        		leftListLinearLayout.addView(podcastsListView);
        		getActivity().unregisterReceiver(podcastBroadcastReceiver);
        		
        		getActivity().unbindService(podcastServiceConnection);
        		FTAUtil.isPodcastBackViewVisible = false;

	           return;
	        } });
	    
	    if(PodcastPlayService.podcastPlayerService == null ){
	    	
	    	podcastServiceConnection = new PodcastServiceConnection(
					podcastSeekBar , podcastTotalDuration , podcastCurrentDuration , podcastPlayButton , podcastLoadingLinearLayout,podcastDescriptionLinearLayout,
					podcastPlayButtonLinearLayout,alertDialog);
	    	
	    	podcastDescriptionLinearLayout.setVisibility(LinearLayout.GONE);
	    	podcastPlayButtonLinearLayout.setVisibility(LinearLayout.GONE);
	    	podcastLoadingLinearLayout.setVisibility(LinearLayout.VISIBLE);
			Intent mIntent = new Intent(getActivity(), PodcastPlayService.class);
			mIntent.putExtra("podcastLink", link);
			mIntent.putExtra("podcastTitle", title);
			mIntent.putExtra("podcastDevice", device);
			getActivity().startService(mIntent);
			
			podcastBroadcastReceiver = new PodcastBroadcastReceiver(podcastCurrentDuration , podcastSeekBar);
			
			getActivity().bindService(mIntent, podcastServiceConnection, getActivity().BIND_AUTO_CREATE);
			getActivity().registerReceiver(podcastBroadcastReceiver,
		            new IntentFilter("PodcastBroadcast"));
			
	    }else if(!SolrenexConstants.podCastTitleInPlay.equals(title)){
	    	PodcastPlayService.podcastPlayerService.stopSelf();
	    	podcastDescriptionLinearLayout.setVisibility(LinearLayout.GONE);
	    	podcastPlayButtonLinearLayout.setVisibility(LinearLayout.GONE);
	    	podcastLoadingLinearLayout.setVisibility(LinearLayout.VISIBLE);
	    	podcastServiceConnection = new PodcastServiceConnection(
					podcastSeekBar , podcastTotalDuration , podcastCurrentDuration , podcastPlayButton, podcastLoadingLinearLayout,podcastDescriptionLinearLayout,
					podcastPlayButtonLinearLayout,alertDialog);
	    	
			Intent mIntent = new Intent(getActivity(), PodcastPlayService.class);
			mIntent.putExtra("podcastLink", link);
			mIntent.putExtra("podcastTitle", title);
			mIntent.putExtra("podcastDevice", device);
			getActivity().startService(mIntent);
			
			podcastBroadcastReceiver = new PodcastBroadcastReceiver(podcastCurrentDuration , podcastSeekBar);
			
			getActivity().bindService(mIntent, podcastServiceConnection, getActivity().BIND_AUTO_CREATE);
			getActivity().registerReceiver(podcastBroadcastReceiver,
		            new IntentFilter("PodcastBroadcast"));
			}
	    else{
	    	// The requested podcast is already playing: show its current state and rebind to the service
	    	podcastLoadingLinearLayout.setVisibility(LinearLayout.GONE);
			podcastDescriptionLinearLayout.setVisibility(LinearLayout.VISIBLE);
	    	podcastPlayButtonLinearLayout.setVisibility(LinearLayout.VISIBLE);
	    	podcastTotalDuration.setText(FTAUtil.stringForTime(PodcastPlayService.podcastPlayerService.mMediaPlayer.getDuration()));
	    	podcastSeekBar.setMax(PodcastPlayService.podcastPlayerService.mMediaPlayer.getDuration());
	    	podcastSeekBar.setProgress(PodcastPlayService.podcastPlayerService.mMediaPlayer.getCurrentPosition());
	    	podcastCurrentDuration.setText(FTAUtil.stringForTime(PodcastPlayService.podcastPlayerService.mMediaPlayer.getCurrentPosition()));
			if(PodcastPlayService.podcastPlayerService.mMediaPlayer.isPlaying()){
				 podcastPlayButton.setBackgroundResource(R.drawable.pause);
			}else{
				 podcastPlayButton.setBackgroundResource(R.drawable.play);
			}
			
	    	podcastServiceConnection = new PodcastServiceConnection(
					podcastSeekBar , podcastTotalDuration , podcastCurrentDuration , podcastPlayButton , podcastLoadingLinearLayout,podcastDescriptionLinearLayout,
					podcastPlayButtonLinearLayout,alertDialog);
	    	
			Intent mIntent = new Intent(getActivity(), PodcastPlayService.class);
			mIntent.putExtra("podcastLink", link);
			mIntent.putExtra("podcastTitle", title);
			mIntent.putExtra("podcastDevice", device);
			
			podcastBroadcastReceiver = new PodcastBroadcastReceiver(podcastCurrentDuration , podcastSeekBar);
			
			getActivity().bindService(mIntent, podcastServiceConnection, getActivity().BIND_AUTO_CREATE);
			getActivity().registerReceiver(podcastBroadcastReceiver,
		            new IntentFilter("PodcastBroadcast"));
	    }
	    
	    
	    podcastPlayButton.setOnClickListener(new PodCastPlayButtonOnclickListener(
	    		podcastPlayButton , getActivity() , device , title , link));
	    
	    podcastBackButton.setOnClickListener(new PodcastBackButtonListener(
	    		getActivity() , podcastRelativeLayout , leftListLinearLayout , podcastsListView , podcastBroadcastReceiver,podcastServiceConnection));

	}
	// Initializing the left List Layout
	private void initializeLeftListLayout() {
		expandableListView = new SolrenexExpandableListView(getActivity());
		
		// Create the adapter for the expandable list view
		expandableAdapter = new IssueListPublicationExpandableListAdapter(journalSections, getActivity(),
				issuesListFragment, leftListLinearLayout,expandableListView,"issue");

		int[] colors = { 0xFF888888, 0xFF888888, 0xFF888888 };
		GradientDrawable divider = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
		expandableListView.setChildDivider(divider);
		expandableListView.setCacheColorHint(Color.parseColor("#00000000"));

		// Connect the adapter to the expandable list view
		expandableListView.setAdapter(expandableAdapter);
		registerForContextMenu(expandableListView);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		podcastsListView = new SolrenexPodcastListView(getActivity(), getActivity() , new ArrayList<PodCastFeed>());
		
		podcastsListView.setDivider(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
		podcastsListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources().getDisplayMetrics()));
		podcastsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		podcastsListView.setCacheColorHint(Color.parseColor("#00000000"));

		leftListLinearLayout = (LinearLayout) getActivity().findViewById(R.id.leftListLinearLayout);
		
		webviewLoadingLinearLayout = (LinearLayout) getActivity().findViewById(R.id.webviewLoadingLinearLayout);

		if (podcastsListView != null) {
			if (podcastView == false)
				podcastsListView.setVisibility(View.GONE);
		}
		expandableListView.setTextFilterEnabled(true);
		podcastsListView.setTextFilterEnabled(true);

		LinearLayout.LayoutParams leftListLinearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		filterText = new EditText(getActivity());
		Button actionBarSearchButton = (Button) getActivity().findViewById(R.id.actionBarSearchButton);

		leftListLinearLayout.addView(filterText, leftListLinearLayoutParams);
		filterText.setSingleLine(true);
		filterText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					Log.i("event", "captured");
					return false;

				}
				return false;
			}
		});
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setMaxLines(1);
		filterText.setHint("Type to filter");
		filterText.setVisibility(View.GONE);
		filterText.setTextColor(Color.parseColor("#000000"));

		actionBarSearchButton.setOnClickListener(new ActionBarSearchButtonListener(filterText));

		LinearLayout.LayoutParams leftListLinearLayoutParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		leftListLinearLayout.addView(expandableListView, leftListLinearLayoutParams1);
		leftListLinearLayout.setTag("Issues");
		
		String standard = settings.getString("standard", "");
		JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard + ".json", getActivity());

		try {
			JSONArray tabJSONArray = mainConfigJSONObject.getJSONArray("tabBarButtons");
			JSONObject idConfigs = null;
			for (int i = 0; i < tabJSONArray.length(); i++) {

				JSONObject tabJSONObject = (JSONObject) tabJSONArray.get(i);
				String id = tabJSONObject.getString("id");

				String type = tabJSONObject.getString("type");

				if (type.equals("feature")) {
					idConfigs = ConfigUtil.instance().getConfig(id + ".json", getActivity());
					
				}
				if (type.equals("feature") && idConfigs.getString("subtype").equals("Issues")) {
					JSONArray idConfigsJSONArray = idConfigs.getJSONArray("listHeaderGradient");

					String gradient1 = idConfigsJSONArray.getString(0);
					String gradient2 = idConfigsJSONArray.getString(1);
					editor.putString("gradient1", gradient1);
					editor.putString("gradient2", gradient2);
					editor.commit();
				}
				

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		expandableAdapter = new IssueListPublicationExpandableListAdapter(journalSections, getActivity(), issuesListFragment ,leftListLinearLayout ,expandableListView ,"issue");
		
		expandableListView.setAdapter(expandableAdapter);
		expandableListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		
		expandableListView.setOnChildClickListener(new IssueListArticleListOnChildClickListener(expandableListView,getActivity(), journalSections ,this));
		
		
		
		podcastFeeds = new ArrayList<PodCastFeed>();
		
		podcastArrayAdapter = new PodCastListAdapter(getActivity(), android.R.layout.simple_list_item_1, podcastFeeds);
		podcastsListView.setAdapter(podcastArrayAdapter);
		
		LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		podcastMediaTitleTextView = new TextView(getActivity());
		
		podcastMediaTitleTextView.setText("Media");
		podcastMediaTitleTextView.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getActivity().getResources().getDisplayMetrics()));
		podcastMediaTitleTextView.setBackgroundColor(Color.DKGRAY);
		podcastMediaTitleTextView.setVisibility(LinearLayout.GONE);
		
		if(podcastView){
			if(FTAUtil.isOnline(getActivity())){
			getActivity().findViewById(R.id.podcastLoadingLinearLayout).setVisibility(LinearLayout.VISIBLE);
			int index =  returnIndexofId(action);
			populatePodcastList(index);
			
			
			}else{
				
				Button clearButton = (Button)getActivity().findViewById(R.id.clearButton);
				
				clearButton.setVisibility(View.GONE);
				podcastFeeds = new  ArrayList<PodCastFeed>();
				Toast.makeText(getActivity(), FrameworkMessages.podcastNoInternetMessage, Toast.LENGTH_SHORT).show();
			}
			podcastView = false;
			expandableListView.setVisibility(View.GONE);
			leftListLinearLayout.setTag("Podcast") ;
			podcastMediaTitleTextView.setVisibility(LinearLayout.VISIBLE);
			leftListLinearLayout.addView(podcastsListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			
		}
		
		
		
		setUI(-1);

		
	}

	public void setPodcastView(boolean podcastView) {
		this.podcastView = podcastView;
	}

	/**
	 * Highlights the selected RSS button (or the Reference button) with the configured colors and sets the title text
	 */
	public void setPodCastButtonUI(int index) {
		
	
		try {
			String standard = settings.getString("standard", "");
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard + ".json", getActivity());
		
		
		
		String androidSelectedTextColor = mainConfigJSONObject.getString("android_selected_text_color");
		String androidLineColor = mainConfigJSONObject.getString("android_line_color");

		String androidSelectedColor = mainConfigJSONObject.getString("android_selected_bk_color");


		TextView issuesTitle = (TextView) getActivity().findViewById(R.id.issuesTitle);
		

		
		if (leftListLinearLayout.getTag() != null && linkToButtons.get("RSS"+ index) != null){
		linkToButtons.get("RSS"+ index).setBackgroundColor(Color.parseColor(androidSelectedColor));
		linkToButtons.get("RSS"+ index).setTextColor(Color.parseColor(androidSelectedTextColor));
		linkToImageView.get("RSS"+ index).setVisibility(View.VISIBLE);
		linkToImageView.get("RSS"+ index).setBackgroundColor(Color.parseColor(androidLineColor));
		issuesTitle.setText(linkToTitle.get("RSS"+ index));
		}else {
			
			linkToButtons.get("Reference").setBackgroundColor(Color.parseColor(androidSelectedColor));
			linkToButtons.get("Reference").setTextColor(Color.parseColor(androidSelectedTextColor));
			linkToImageView.get("Reference").setVisibility(View.VISIBLE);
			linkToImageView.get("Reference").setBackgroundColor(Color.parseColor(androidLineColor));
			issuesTitle.setText("");
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void setupReferenceButton(LinearLayout referenceLinearLayout) {
		
		Button reference_button1 = (Button)getActivity().findViewById(R.id.reference_button1);
		Button reference_button2 = (Button)getActivity().findViewById(R.id.reference_button2);
		Button reference_button3 = (Button)getActivity().findViewById(R.id.reference_button3);
		Button reference_button4 = (Button)getActivity().findViewById(R.id.reference_button4);		
		Button reference_button5 = (Button)getActivity().findViewById(R.id.reference_button5);
		Button reference_button6 = (Button)getActivity().findViewById(R.id.reference_button6);
		
		
		try {
			String standard = settings.getString("standard", "");
			JSONObject mainConfigJSONObject = ConfigUtil.instance().getConfig(standard + ".json", getActivity());

			JSONArray tabJSONArray = mainConfigJSONObject.getJSONArray("tabBarButtons");
			Map<String, String> idConfigs = new HashMap<String, String>();
	
			for (int i = 0; i < tabJSONArray.length(); i++) {

				JSONObject tabJSONObject = (JSONObject) tabJSONArray.get(i);
				String type = tabJSONObject.getString("type");
				if (type.equals("featureList")) {
					
					
					JSONArray featureJSONArray = tabJSONObject.getJSONArray("featureids");
					for (int j = 0; j < featureJSONArray.length(); j++) {
						
						idConfigs = ConfigUtil.instance().getIdConfigs(featureJSONArray.getString(j), getActivity());
						if(j==0){
							
							reference_button1.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button1 , idConfigs.get("title") ,
							idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
						}else if(j==1){
							reference_button2.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button2 , idConfigs.get("title") ,
									idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
							
						}else if(j==2){
							reference_button3.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button3 , idConfigs.get("title") ,
									idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
						}else if(j==3){
							reference_button4.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button4 , idConfigs.get("title") ,
									idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
						}else if(j==4){
							reference_button5.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button5 , idConfigs.get("title") ,
									idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
						}else if(j==5){
							reference_button6.setVisibility(View.VISIBLE);
							setReferenceButtonListener(referenceLinearLayout , reference_button6 , idConfigs.get("title") ,
									idConfigs.get("type") , idConfigs.get("subtype") , idConfigs.get("format") , featureJSONArray.getString(j));
						}


					}

				

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
