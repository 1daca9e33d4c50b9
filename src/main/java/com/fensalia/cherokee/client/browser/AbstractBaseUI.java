/*
 * Base for SWT windows: init builds a Display and a closable, minimizable Shell with icon and
 * title and keeps them in dsc; a subclass's show lays out the shell and calls dispatch, which runs
 * the event loop until the shell is disposed. init must run first, since dispatch, destory and the
 * subclasses read dsc.
 */
package com.fensalia.cherokee.client.browser;

import com.fensalia.cherokee.client.Utils.ResourceUtils;
import com.fensalia.cherokee.client.Utils.ThreadPoolUtils;
import com.fensalia.cherokee.client.constant.ClientConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractBaseUI {
    protected DisplayShellContext dsc;

    public DisplayShellContext getDsc() {
        return this.dsc;
    }

    public void setDsc(DisplayShellContext dsc) {
        this.dsc = dsc;
    }

    public void init() {
        Display display = new Display();
        Shell shell = new Shell(display, SWT.CLOSE | SWT.MIN);
        pullCenter(display, shell, 0);
        Image image = new Image(display, ResourceUtils.getIcon());
        shell.setImage(image);
        display.disposeExec(new Runnable() {
            @Override
            public void run() {
                image.dispose();
            }
        });
        shell.setText(ClientConstants.TITLE);
        this.dsc = new DisplayShellContext(display, shell);
    }

    /**
     * Centres horizontally on the current thread's display, 30 pixels from the top; with a
     * 1920-pixel-wide area and a 300-pixel shell, x = 960 - 150 = 810. Must run on the UI thread,
     * where Display.getCurrent() is not null.
     */
    public void pullCenter(Display display, Shell shell, int offsetY) {
        shell.setLocation(Display.getCurrent().getClientArea().width / 2 - shell.getSize().x / 2, 30);
    }

    public abstract void show();

    public void dispatch() {
        Display display = this.dsc.getDisplay();
        Shell shell = this.dsc.getShell();
        beforeDispatch(shell);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        // Disposing the display also runs the disposeExec task from init, freeing the icon image.
        display.dispose();
        // Lets the tasks already running in the shared pool, including other windows' work, finish.
        synchronized (ThreadPoolUtils.class) {
            ThreadPoolUtils.getCacheExecutor().shutdown();
        }
    }

    protected void beforeDispatch(Shell shell) {
    }

    /**
     * Callable from any thread: the close is queued onto the UI thread by asyncExec, and it ends
     * the dispatch loop.
     */
    public void destory() {
        this.dsc.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                dsc.getShell().close();
            }
        });
    }
}
