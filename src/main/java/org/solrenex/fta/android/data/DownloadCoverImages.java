/*
 * Downloads one cover image per entry of the first array passed to the task, on a background
 * thread, into a directory per journal, volume and issue under the activity's external files
 * directory. Each image is streamed into a temporary file and then renamed to its final name, so
 * the final file only appears once a copy has finished. Entries whose final file already exists
 * are skipped, which makes re-running the task cheap. The timeout given to the constructor becomes
 * the read timeout, and the task publishes no progress or result.
 */
package org.solrenex.fta.android.data;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadCoverImages extends AsyncTask<CoverImageDetails[], Void, Void> {
    public static String DEBUG_TAG = DownloadCoverImages.class.getName();
    private Activity activity;
    private int timeoutInSeconds;

    public DownloadCoverImages(Activity activity, int timeoutInSeconds) {
        this.activity = activity;
        this.timeoutInSeconds = timeoutInSeconds;
    }
    @Override
    protected Void doInBackground(CoverImageDetails[]... params) {
        for (int i = 0; i < (params[0].length); i++) {
            String corpus = params[0][i].getJournalID();
            String volume = params[0][i].getVolume();
            String issue = params[0][i].getIssueNumber();
            Log.d(DEBUG_TAG, "creating local directory for corpus:" + corpus + " volume:" + volume + " issue:" + issue);
            // Spaces would otherwise land in the directory path, e.g. issue "Supplement 1" becomes
            // folder "Supplement_1".
            String issueForDirectoryName = issue.replace(' ', '_');
            //To create the coverImage within the package name folder in android/data directory
            File localStorageDir = this.activity.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable; that entry is
            // then only logged and the loop moves on.
            if(localStorageDir!=null){
                String localStorageLocation = (localStorageDir.getAbsolutePath() + "/coverImages/" + corpus + "/" + volume + "/" + issueForDirectoryName + "/");
                File localE = new File(localStorageLocation);
                // mkdirs also creates every missing parent, such as coverImages and the journal
                // and volume folders.
                if (!localE.exists()) {
                    new File(localStorageLocation).mkdirs();
                }

                // Joined with "&", so the extra parameter extends the query string already on the
                // cover image URL.
                String coverImageURString = params[0][i].getCoverImageURL()+"&ext=png";
                String fileExtension = ".gif";
                String tempFileExtension = ".tmp";
                File localFile = new File(localStorageLocation + "coverImage" + fileExtension);
                File localTempFile = new File(localStorageLocation + "coverImage" + tempFileExtension);
                Log.d(DEBUG_TAG, "Downloading cover image:" + coverImageURString);
                if (!localFile.exists()) {
                    try {
                        URL url = new URL(coverImageURString);
                        // The cast needs an http or https URL; the timeout is converted to
                        // milliseconds, e.g. 30 seconds gives 30000.
                        URLConnection conexion = url.openConnection();
                        ((HttpURLConnection) conexion).setReadTimeout(timeoutInSeconds*1000);
                        // send an empty User-Agent header
                        ((HttpURLConnection) conexion).setRequestProperty("User-Agent", "");

                        conexion.connect();

                        InputStream input = new BufferedInputStream(conexion.getInputStream());

                        // Buffer of 204800 bytes; each read fills up to that many.
                        byte data[] = new byte[200 * 1024];
                        OutputStream output = new BufferedOutputStream(new FileOutputStream(localTempFile));

                        int count;
                        // Only the count actually read is written, and -1 marks the end of the
                        // stream.
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                        output.close();
                        input.close();
                        // Renaming after both streams are closed keeps a half-written download
                        // under the .tmp name, which the next attempt overwrites because
                        // FileOutputStream truncates it.
                        localTempFile.renameTo(localFile);
                    } catch (MalformedURLException e) {
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                else{
                    Log.d(DEBUG_TAG, "file already exists: "+localFile);
                }
            }else{
                Log.e(DEBUG_TAG, "Local storage Absolute path is returned null while downloading coverimage for "+corpus+" volume number:"+volume+" and Issue Number:"+issueForDirectoryName);

            }
        }
        return null;
    }

}
