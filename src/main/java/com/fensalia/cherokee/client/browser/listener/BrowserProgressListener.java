package com.fensalia.cherokee.client.browser.listener;

import com.fensalia.cherokee.client.Utils.ResourceUtils;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;

/**
 * Gives each loaded page the client's functions over the JS call bridge.
 */
public class BrowserProgressListener extends ProgressAdapter {

    @Override
    public void completed(ProgressEvent event) {
        ((Browser) event.widget).execute(ResourceUtils.getJsBody());
    }
}
