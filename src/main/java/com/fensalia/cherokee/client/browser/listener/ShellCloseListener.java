package com.fensalia.cherokee.client.browser.listener;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * On the shell's Close event the page is asked first (its beforeunload may refuse); the shell
 * closes only when the browser agrees.
 */
public class ShellCloseListener implements Listener {
    private final Browser browser;

    public ShellCloseListener(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void handleEvent(Event event) {
        event.doit = browser.close();
    }
}
