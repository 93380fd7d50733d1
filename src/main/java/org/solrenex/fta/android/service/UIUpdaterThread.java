/*
 * Refreshes the play service's display once per second: run calls DisplayLoggingInfo and reposts
 * itself to the Handler after 1000 ms, so later runs happen on the handler's thread.
 */
package org.solrenex.fta.android.service;

import android.os.Handler;

public class UIUpdaterThread extends Thread {

    private static String DEBUG_TAG = UIUpdaterThread.class.getName();
    private Handler handler;
    private PodcastPlayService playService;
    private boolean stopTread = false;

    public UIUpdaterThread(PodcastPlayService playService, Handler handler) {
        this.playService = playService;
        this.handler = handler;
    }

    @Override
    public synchronized void start() {
        super.start();
    }

    @Override
    public void run() {
        // Setting the flag stops the loop only at the next run, which then neither displays nor
        // reposts.
        if (!stopTread) {
            playService.DisplayLoggingInfo();
            handler.postDelayed(this, 1000);
        }

    }

    public boolean isStopTread() {
        return stopTread;
    }

    public void setStopTread(boolean stopTread) {
        this.stopTread = stopTread;
    }
}
