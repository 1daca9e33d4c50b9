package com.fensalia.cherokee.client.browser;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The Display and Shell of one window, made together by AbstractBaseUI.init().
 */
public class DisplayShellContext {
    private final Display display;
    private final Shell shell;

    public DisplayShellContext(Display display, Shell shell) {
        this.display = display;
        this.shell = shell;
    }

    public Display getDisplay() {
        return display;
    }

    public Shell getShell() {
        return shell;
    }
}
