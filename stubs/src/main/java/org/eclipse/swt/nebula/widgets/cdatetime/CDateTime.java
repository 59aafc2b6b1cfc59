/*
 * Stand-in for Nebula's CDateTime under its old package name org.eclipse.swt.nebula.widgets.cdatetime (Nebula is
 * not available here): a small replacement built on SWT. A text field showing the selected date in a
 * SimpleDateFormat pattern; commit() takes the typed text as the new selection when it parses. Only the members the
 * plug-in calls.
 */
package org.eclipse.swt.nebula.widgets.cdatetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class CDateTime extends Composite {

    private final Text text;
    private SimpleDateFormat format = new SimpleDateFormat();
    private Date selection;

    public CDateTime(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.SINGLE | (style & SWT.BORDER));
        text.addListener(SWT.DefaultSelection, e -> commit());
        text.addListener(SWT.FocusOut, e -> commit());
    }

    public void setPattern(String pattern) {
        checkWidget();
        format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        show();
    }

    public void setSelection(Date date) {
        checkWidget();
        selection = date;
        show();
    }

    public Date getSelection() {
        checkWidget();
        return selection;
    }

    /** Takes the text being edited as the selection when it parses in the pattern; otherwise shows the selection again. */
    public void commit() {
        checkWidget();
        String typed = text.getText().trim();
        if (typed.isEmpty()) {
            selection = null;
            return;
        }
        try {
            selection = format.parse(typed);
        } catch (ParseException e) {
            show();
        }
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }

    private void show() {
        text.setText(selection == null ? "" : format.format(selection));
    }
}
