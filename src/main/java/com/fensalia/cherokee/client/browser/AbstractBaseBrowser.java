package com.fensalia.cherokee.client.browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * A window holding one Browser that fills the shell; subclasses load their page in browserShow().
 */
public abstract class AbstractBaseBrowser extends AbstractBaseUI {
    protected String url;
    protected Browser browser;

    public AbstractBaseBrowser(String url) {
        this.url = url;
    }

    @Override
    public void show() {
        Shell shell = dsc.getShell();
        // 窗口大小
        shell.setSize(1200, 800);
        pullCenter(dsc.getDisplay(), shell, 0);
        shell.setLayout(new FillLayout());
        browser = new Browser(shell, SWT.NONE);
        browserShow();
    }

    protected abstract void browserShow();
}
