package com.lanronia.sqltuner.ui.tests;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Drives the modal dialogs the actions open: the driver runs once the dialog of the type is open. */
final class SourcesDialogs {

    private SourcesDialogs() {
    }

    /**
     * Posts a driver for the next open window of the type, before the call that opens and blocks on it. It
     * gives up after 30 s, so a window that never opens leaves no driver behind for later tests.
     */
    static <T extends Window> void whenOpen(Class<T> type, Consumer<T> driver) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 30000;
        display.timerExec(50, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (type.isInstance(shell.getData()) && shell.isVisible()) {
                        T window = type.cast(shell.getData());
                        try {
                            driver.accept(window);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            window.close();
                        }
                        return;
                    }
                }
                if (System.currentTimeMillis() < end) {
                    display.timerExec(50, this);
                }
            }
        });
    }

    /** The dialog's button of the id. */
    static Button button(Dialog dialog, int id) {
        try {
            Method getButton = Dialog.class.getDeclaredMethod("getButton", int.class);
            getButton.setAccessible(true);
            return (Button) getButton.invoke(dialog, id);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the button as a click does; fails if it is disabled. */
    static void press(Button button) {
        if (!button.isEnabled()) {
            button.getShell().close();
            throw new AssertionError("button disabled: " + button.getText());
        }
        button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
    }

    /** The first control of the class below the composite, depth first. */
    static <C extends Control> C find(Composite parent, Class<C> type) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                C found = find((Composite) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
