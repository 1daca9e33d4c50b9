/*
 * Shows a 300 by 120 update window: a centred message label above an indeterminate progress bar
 * stretched across the width, then runs the event loop until another thread calls destory.
 */
package com.fensalia.cherokee.client.browser;

import com.fensalia.cherokee.client.constant.ClientConstants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class UpdateBrowser extends AbstractBaseUI {

    @Override
    public void show() {
        Shell shell = dsc.getShell();
        // 窗口大小
        shell.setSize(300, 120);
        // Comes after setSize because centring uses the shell's current width.
        pullCenter(dsc.getDisplay(), shell, 0);
        GridLayout shellLayout = new GridLayout();
        shell.setLayout(shellLayout);

        CLabel clabel = new CLabel(shell, SWT.SHADOW_NONE);
        clabel.setAlignment(SWT.CENTER);
        clabel.setText(ClientConstants.MSG_UPDATE);

        ProgressBar pb = new ProgressBar(shell, SWT.HORIZONTAL | SWT.INDETERMINATE);
        GridData pgd = new GridData(GridData.FILL_HORIZONTAL);
        pb.setLayoutData(pgd);
        dispatch();
    }

    @Override
    protected void beforeDispatch(Shell shell) {
    }
}
