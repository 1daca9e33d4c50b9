package com.fensalia.cherokee.client.browser.thread;

import com.fensalia.cherokee.client.browser.MainBrowser;

/**
 * Runs the main window on the calling thread, which becomes its UI thread until the window closes.
 */
public class MainBrowserRunnable implements Runnable {
    private final String url;

    public MainBrowserRunnable(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        MainBrowser mainBrowser = new MainBrowser(url);
        mainBrowser.init();
        mainBrowser.show();
    }
}
