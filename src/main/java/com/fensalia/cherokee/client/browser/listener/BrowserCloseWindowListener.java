package com.fensalia.cherokee.client.browser.listener;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.CloseWindowListener;
import org.eclipse.swt.browser.WindowEvent;

/**
 * A page's window.close() closes the shell that holds its browser.
 */
public class BrowserCloseWindowListener implements CloseWindowListener {

    @Override
    public void close(WindowEvent event) {
        ((Browser) event.widget).getShell().close();
    }
}
