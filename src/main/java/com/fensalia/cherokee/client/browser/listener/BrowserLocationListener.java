package com.fensalia.cherokee.client.browser.listener;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;

/**
 * Prints the URL of each top-level page the browser goes to.
 */
public class BrowserLocationListener extends LocationAdapter {

    @Override
    public void changed(LocationEvent event) {
        if (event.top) {
            System.out.println("location: " + event.location);
        }
    }
}
