/*
 * Provides a dialog preference whose slider picks a storage quota from six labelled steps and
 * saves the chosen label in the "fid_limit" string of its own shared preferences file. The
 * constructor adds up the bytes under the parent of the app's external files directory. Each
 * slider move is snapped to a step, and the matching label is shown. The step's byte limit is
 * compared with that total, and the result is kept in showError so a warning can be shown when the
 * touch ends. The OK button writes the shown label; any other button puts the last saved label
 * back.
 */
package org.solrenex.fta.android.app.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.solrenex.fta.android.app.structures.FrameworkMessages;

/**
 *Preference class for slider value in FTA app and sets max space that can be utilized by the device
 *
 */

public class FTASeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener 
{
	
    private SeekBar mSeekBar;
    private TextView mSplashText,mValueText;
    private Context mContext;

    private String mDialogMessage,mSuffix;
    private int mDefault, mMax;
    private String storedSpaceLimitValue;
	/**
	 * Bytes found by dirSize at construction; it stays 0 if the scan threw, so then no step raises
	 * the warning.
	 */
	private long size = 0;
	/**
	 * Maps each label to its snapped slider position, in steps of 20 from 0 to 100; it is read
	 * both when opening the dialog and when saving.
	 */
	private Map<String, Integer> displayToSeekValue = new HashMap<String, Integer>();
	private int mValue = 0;
   	/**
   	 * Set by onProgressChanged and read only by onStopTrackingTouch, so the warning appears once
   	 * per drag, not on every move.
   	 */
   	private boolean showError = false;
   	
	public static final String PREFS_NAME = "FID_LIMIT_SETTINGS";  //Name of the shared preferences file

	/**
     * Label to bytes mapping for quota set by the user to the space values
     */
	public static final Map<String, Long> labelToBytesMapping = new HashMap<String, Long>();
 	static {
 	    labelToBytesMapping.put("500MB", 500L * 1024L * 1024L);
 	    labelToBytesMapping.put("1GB", 1L * 1024L * 1024L * 1024L);
 	    labelToBytesMapping.put("2GB", 2L * 1024L * 1024L * 1024L);
 	    labelToBytesMapping.put("3GB", 3L * 1024L * 1024L * 1024L);
 	    labelToBytesMapping.put("5GB", 5L * 1024L * 1024L * 1024L);
 	    labelToBytesMapping.put("Unlimited", Long.MAX_VALUE);

 	}

    /**
     * Namespace for reading the standard XML attributes in the constructor.
     */
    private static final String androidns="http://schemas.android.com/apk/res/android";

    /**
     * Loads the View for FID preference by the user
     * @param context
     * @param attrs
     */
    public FTASeekBarPreference(Context context,AttributeSet attrs)
    {
		super(context,attrs); 
		mContext = context;

		mDialogMessage = attrs.getAttributeValue(androidns,"dialogMessage");
		mSuffix = attrs.getAttributeValue(androidns,"text");
		mDefault = attrs.getAttributeIntValue(androidns,"defaultValue", 0);
		mMax = attrs.getAttributeIntValue(androidns,"max", 5);
		displayToSeekValue.put("500MB", 0);
		displayToSeekValue.put("1GB", 20);
		displayToSeekValue.put("2GB", 40);
		displayToSeekValue.put("3GB", 60);
		displayToSeekValue.put("5GB", 80);
		displayToSeekValue.put("Unlimited", 100);

        try {
            // Any failure, such as no external storage, is ignored and leaves size at 0.
            size = dirSize(new ContextWrapper(mContext).getExternalFilesDir(null).getParentFile());

        } catch (Exception e) {

        }
	}	
	
	@Override 
    protected View onCreateDialogView() {

        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6,6,6,6);

        mSplashText = new TextView(mContext);
        if (mDialogMessage != null)
            mSplashText.setText(mDialogMessage);
        layout.addView(mSplashText);

        mValueText = new TextView(mContext);
        mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
        mValueText.setTextSize(32);

        // The stored label is used as a key in displayToSeekValue, and the result is unboxed, so
        // it must be one of the six labels.
        storedSpaceLimitValue = getContext().getSharedPreferences(PREFS_NAME, 0).getString("fid_limit", "500MB");
        mValueText.setText(storedSpaceLimitValue);

        params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(mValueText, params);

        mSeekBar = new SeekBar(mContext);
        mSeekBar.setOnSeekBarChangeListener(this);
        layout.addView(mSeekBar, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

        // mMax comes from the "max" attribute, which defaults to 5.
        mSeekBar.setMax(mMax);
        mSeekBar.setProgress(displayToSeekValue.get(storedSpaceLimitValue));

        return layout;
    }
    
	@Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            SharedPreferences settings = getContext().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            // The label in mValueText, set by onProgressChanged, is the one saved, not the raw
            // slider value.
            storedSpaceLimitValue = mValueText.getText().toString();
            mSeekBar.setProgress(displayToSeekValue.get(storedSpaceLimitValue));
            editor.putString("fid_limit",storedSpaceLimitValue);
            editor.commit();
        }
        else {
            // Cancelling drops the unsaved choice, so the text and slider show the saved label
            // again.
            mValueText.setText(storedSpaceLimitValue);
            mSeekBar.setProgress(displayToSeekValue.get(storedSpaceLimitValue));
        }
        super.onClick(dialog, which);
	}


    @Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
	        super.onSetInitialValue(restore, defaultValue);
	        if (restore) {
				// mValue is only kept for getProgress; the quota itself is stored as the string
				// under "fid_limit".
				mValue = shouldPersist() ? getPersistedInt(mDefault) : 0;
	        }
	        else {
				mValue = (Integer)defaultValue;
			}
	}  

	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Each band snaps to its upper step. For example, 15 becomes 20 and "1GB". The setProgress
		// call fires this listener again with 20, which falls in the same band, so it stops there.
		// With size 1.5 GiB, 1610612736 ≥ 1073741824, so showError becomes true. Values above 100
		// change nothing.
		if (value <= 10) {
			seek.setProgress(0);
			mValueText.setText("500MB");
			// 524288000 is 500 × 1024 × 1024, the same as the "500MB" entry in
			// labelToBytesMapping; the later limits match their labels in the same way.
			if (size < 524288000L)
				showError = false;
			else
				showError = true;
		}
		else if(value > 10 && value <= 20) {
			seek.setProgress(20);
			mValueText.setText("1GB");
			if (size < 1073741824L)
				showError = false;
			else
				showError = true;

		}
		else if(value > 20 && value <= 40) {
			seek.setProgress(40);
			mValueText.setText("2GB");
			if (size < 2147483648L)
				showError = false;
			else
				showError = true;

		}
		else if(value > 40 && value <= 60) {
			seek.setProgress(60);
			mValueText.setText("3GB");
			if (size < 3221225472L)
				showError = false;
			else
				showError = true;

		}
		else if(value > 60 && value <= 80) {
			seek.setProgress(80);
			mValueText.setText("5GB");
			if (size < 5368709120L)
				showError = false;
			else
				showError = true;

		}
		else if(value > 80 && value <= 100) {
			seek.setProgress(100);
			mValueText.setText("Unlimited");
			// "Unlimited" never warns, whatever the size.
			showError = false;
		}
	}

	public void onStartTrackingTouch(SeekBar seek) {}

	public void onStopTrackingTouch(SeekBar seek) {
        if (showError) {
            String alerttitle = FrameworkMessages.settingFidErrorTitle;
            String alertMessage = FrameworkMessages.settingFidErrorMessage;
            AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
            alertDialog.setTitle(alerttitle);
            alertDialog.setMessage(alertMessage);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.cancel();
                }
            });
            alertDialog.show();
        }
	}
	
    public void setMax(int max) { mMax = max; }
	public int getMax() { return mMax; }
	
	public void setProgress(int progress) 
    { 
		mValue = progress;
        // The seek bar exists only after onCreateDialogView, so before that only mValue changes.
        if (mSeekBar != null)
			mSeekBar.setProgress(progress);
    }
	public int getProgress() { return mValue; }
	
	/**
	 * Walks the tree with an explicit stack instead of recursion. Subfolders are pushed and file
	 * lengths are added to result, so every nested file is counted once.
	 */
	private static long dirSize(File dir) 
	{
		long result = 0;
        Stack<File> dirlist = new Stack<File>();
        dirlist.clear();
        dirlist.push(dir);
        while(!dirlist.isEmpty())
        {
            File dirCurrent = dirlist.pop();
	        File[] fileList = dirCurrent.listFiles();
	        for(int i = 0; i < fileList.length; i++)
	        {
	            if(fileList[i].isDirectory())
	                dirlist.push(fileList[i]);
	            else
	                result += fileList[i].length();
	        }
        }
        return result;
    }
 }
