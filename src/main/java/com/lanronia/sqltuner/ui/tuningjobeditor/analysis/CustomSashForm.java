package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.ui.forms.IManagedForm;

/**
 * A SashForm inside a form page: when it or one of its parts is resized (the sash moved), the IManagedForm stored
 * under the data key "form" is reflowed. Its sashes can be locked.
 */
public class CustomSashForm extends SashForm {

    private static final String FORM = "form"; //$NON-NLS-1$

    private boolean reflowing;

    public CustomSashForm(Composite parent, int style) {
        super(parent, style);
    }

    /** Enables or disables moving the sashes. */
    public void setSashEnabled(boolean enabled) {
        for (Control child : getChildren()) {
            if (child instanceof Sash) {
                child.setEnabled(enabled);
            }
        }
    }

    /** Reflows the form of the data key "form" whenever this sash form or one of its parts (created so far) is resized. */
    public void hookResizeListener() {
        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                Object form = getData(FORM);
                if (reflowing || !(form instanceof IManagedForm) || isDisposed()) {
                    return;
                }
                reflowing = true;
                try {
                    ((IManagedForm) form).reflow(true);
                } finally {
                    reflowing = false;
                }
            }
        };
        addListener(SWT.Resize, listener);
        for (Control child : getChildren()) {
            if (!(child instanceof Sash)) {
                child.addListener(SWT.Resize, listener);
            }
        }
    }
}
