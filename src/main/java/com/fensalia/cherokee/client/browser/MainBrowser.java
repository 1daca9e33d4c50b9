/*
 * Main window: registers close, location, new-window and progress listeners, an item-less context
 * menu and a CallBrowser callback on the inherited browser, loads the URL if one was given, adds a
 * shell close listener and then blocks in the event loop.
 */
package com.fensalia.cherokee.client.browser;

import com.fensalia.cherokee.client.browser.call.CallBrowser;
import com.fensalia.cherokee.client.browser.listener.BrowserCloseWindowListener;
import com.fensalia.cherokee.client.browser.listener.BrowserLocationListener;
import com.fensalia.cherokee.client.browser.listener.BrowserOpenWindowListener;
import com.fensalia.cherokee.client.browser.listener.BrowserProgressListener;
import com.fensalia.cherokee.client.browser.listener.ShellCloseListener;
import com.fensalia.cherokee.client.constant.ClientConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Menu;

public class MainBrowser extends AbstractBaseBrowser {
    public MainBrowser(String url) {
        super(url);
    }

    @Override
    protected void browserShow() {
        browser.addCloseWindowListener(new BrowserCloseWindowListener());
        browser.addLocationListener(new BrowserLocationListener());
        // The new-window listener receives this browser and the shell context before it is
        // registered.
        BrowserOpenWindowListener bowl = new BrowserOpenWindowListener();
        bowl.setBrowser(browser);
        bowl.setDsc(dsc);
        browser.addOpenWindowListener(bowl);
        browser.addProgressListener(new BrowserProgressListener());
        browser.setMenu(new Menu(browser));
        // 出参监听
        new CallBrowser(browser, ClientConstants.API_DCS_CALL_FUNC);
        // 地址赋值
        if (url != null) {
            browser.setUrl(url);
        }
        // Must come before dispatch, which blocks until the shell is disposed.
        addShellListener(dsc, browser);
        dispatch();
    }

    /**
     * On SWT.Close the shell hands this browser to a ShellCloseListener.
     */
    public void addShellListener(DisplayShellContext dsc, Browser browser) {
        dsc.getShell().addListener(SWT.Close, new ShellCloseListener(browser));
    }

}
