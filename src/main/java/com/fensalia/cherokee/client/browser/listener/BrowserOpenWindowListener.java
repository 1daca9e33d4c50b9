package com.fensalia.cherokee.client.browser.listener;

import com.fensalia.cherokee.client.browser.DisplayShellContext;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * A page's window.open or target=_blank link gets a new client window on the main window's
 * Display; GTK allows only one Display.
 */
public class BrowserOpenWindowListener implements OpenWindowListener {
    private Browser browser;
    private DisplayShellContext dsc;

    public void setBrowser(Browser browser) {
        this.browser = browser;
    }

    public void setDsc(DisplayShellContext dsc) {
        this.dsc = dsc;
    }

    @Override
    public void open(WindowEvent event) {
        event.browser = openWindow(dsc.getShell(), browser.getStyle());
    }

    /**
     * Opens a window like the opener's (title, icon, size) holding a new Browser, which closes
     * its window on window.close().
     */
    public static Browser openWindow(Shell opener, int style) {
        Shell shell = new Shell(opener.getDisplay());
        shell.setText(opener.getText());
        shell.setImage(opener.getImage());
        shell.setSize(opener.getSize());
        shell.setLayout(new FillLayout());
        Browser newBrowser = new Browser(shell, style);
        newBrowser.addCloseWindowListener(new BrowserCloseWindowListener());
        shell.open();
        return newBrowser;
    }
}
