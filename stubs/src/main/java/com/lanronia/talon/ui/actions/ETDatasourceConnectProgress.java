/*
 * Stand-in for the host platform's com.lanronia.talon.ui.actions.ETDatasourceConnectProgress (not available):
 * connects a datasource's content provider, after a Yes/No prompt with a "remember" toggle when the property
 * "promt.user.on.connect" is true, in the caller's thread when "block.on.connect" is true (else in a job), and
 * not at all when neither a prompt is asked nor "auto.connect" allows it. The callback runs after a successful
 * connect.
 */
package com.lanronia.talon.ui.actions;

import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;

public class ETDatasourceConnectProgress {

    private String datasourceID;
    private Properties properties = new Properties();
    private IConnectCallback callback;
    private boolean toogleState;
    private boolean canceled;

    public void setDatasourceID(String datasourceID) {
        this.datasourceID = datasourceID;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public void setCallback(IConnectCallback callback) {
        this.callback = callback;
    }

    /** The "remember my decision" toggle of the prompt. */
    public void setToogleState(boolean toogleState) {
        this.toogleState = toogleState;
    }

    public boolean isToogleState() {
        return toogleState;
    }

    /** True when the user declined the prompt or no connect was allowed. */
    public boolean isCanceled() {
        return canceled;
    }

    public void execute() {
        final IETDBContentProvider provider = (IETDBContentProvider) ETConfigurationManager
                .getContentProviderforDatasource(datasourceID);
        if (provider == null) {
            canceled = true;
            return;
        }
        boolean prompt = Boolean.parseBoolean(properties.getProperty("promt.user.on.connect"));
        boolean block = Boolean.parseBoolean(properties.getProperty("block.on.connect"));
        boolean autoConnect = Boolean.parseBoolean(properties.getProperty("auto.connect", "true"));
        Display display = Display.getCurrent();
        if (prompt) {
            final Display ui = Display.getDefault();
            ui.syncExec(new Runnable() {
                public void run() {
                    MessageDialogWithToggle dialog = MessageDialogWithToggle.openYesNoQuestion(ui.getActiveShell(),
                            "Connect", "Connect to datasource " + provider.getDatasource().getAlias() + "?",
                            "Remember my decision", toogleState, null, null);
                    toogleState = dialog.getToggleState();
                    canceled = dialog.getReturnCode() != IDialogConstants.YES_ID;
                }
            });
            if (canceled) {
                return;
            }
        } else if (!autoConnect) {
            canceled = true;
            return;
        }
        if (block) {
            final Object[] error = new Object[1];
            Runnable connect = new Runnable() {
                public void run() {
                    error[0] = provider.connect();
                }
            };
            if (display != null) {
                BusyIndicator.showWhile(display, connect);
            } else {
                connect.run();
            }
            finish(provider, error[0]);
        } else {
            Job job = new Job("Connecting to " + provider.getDatasource().getAlias()) {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    finish(provider, provider.connect());
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
        }
    }

    private void finish(IETDBContentProvider provider, final Object error) {
        if (error == null) {
            if (callback != null) {
                callback.onConnect();
            }
            return;
        }
        final String message = "Cannot connect to " + provider.getDatasource().getAlias() + ": "
                + (error instanceof Throwable ? ((Throwable) error).getMessage() : error);
        final Display display = Display.getDefault();
        display.asyncExec(new Runnable() {
            public void run() {
                MessageDialog.openError(display.getActiveShell(), "Connect", message);
            }
        });
    }
}
