/*
 * Starts the client: if ClientUpdate reports an update is needed, an update window runs on a pool
 * thread while getZipFile is called, then the window is closed and ClientUpdate itself is run on
 * the pool; otherwise startMain is called directly.
 */
package com.fensalia.cherokee.client;

import com.fensalia.cherokee.client.Utils.ThreadPoolUtils;
import com.fensalia.cherokee.client.browser.UpdateBrowser;
import com.fensalia.cherokee.client.browser.thread.UpdateClientRunnable;

public class Client {

    static {
        // Runs when the class is initialized, so DCS_DIR is set before main or any ClientUpdate is
        // created.
        System.setProperty("DCS_DIR", ClientUpdate.getCurrentPath());
    }

    public void start() {
        ClientUpdate clientUpdate = new ClientUpdate();
        if (clientUpdate.isNeedUpdate()) {
            UpdateBrowser updateBrowser = new UpdateBrowser();
            ThreadPoolUtils.execute(new UpdateClientRunnable(updateBrowser));
            clientUpdate.getZipFile();
            try {
                // Keeps the update window open three seconds after getZipFile returns; an
                // interrupt just ends the wait early.
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
            updateBrowser.destory();
            ThreadPoolUtils.execute(clientUpdate);
        } else {
            clientUpdate.startMain();
        }
    }

    public static void main(String[] args) {
        Client client = new Client();
        client.start();
    }
}
