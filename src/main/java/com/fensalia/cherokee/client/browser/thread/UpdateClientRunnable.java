package com.fensalia.cherokee.client.browser.thread;

import com.fensalia.cherokee.client.browser.UpdateBrowser;

/**
 * Runs the update window on the calling thread until destory() closes it.
 */
public class UpdateClientRunnable implements Runnable {
    private final UpdateBrowser updateBrowser;

    public UpdateClientRunnable(UpdateBrowser updateBrowser) {
        this.updateBrowser = updateBrowser;
    }

    @Override
    public void run() {
        updateBrowser.init();
        updateBrowser.show();
    }
}
