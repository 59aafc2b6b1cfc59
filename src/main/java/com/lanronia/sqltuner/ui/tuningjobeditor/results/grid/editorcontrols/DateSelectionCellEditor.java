/*
 * Supplies a grid cell editor that edits a date-time value in a CDateTime widget. It takes the
 * value in as a string, parsed with TunerDatatypeUtils.DATEFORMAT, and hands it back as a Date.
 * The other methods use the widget built in createControl, so they assume createControl has
 * already run.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.editorcontrols;

import com.lanronia.sqltuner.core.utils.TunerDatatypeUtils;

import java.text.ParseException;
import java.util.Date;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.nebula.widgets.cdatetime.CDateTime;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DateSelectionCellEditor extends CellEditor {

    private CDateTime cdt;

    public DateSelectionCellEditor(Composite parent) {
        super(parent);
    }

    @Override
    protected Control createControl(Composite parent) {
        cdt = new CDateTime(parent, 32771);
        cdt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true));
        // The widget shows and accepts values to millisecond precision, for example 2000-01-31
        // 13:05:09.250.
        cdt.setPattern("yyyy-MM-dd HH:mm:ss.SSS");
        return cdt;
    }

    @Override
    protected Date doGetValue() {
        // Commits any text still being typed in the widget, so the selection returned below
        // includes it.
        cdt.commit();
        return cdt.getSelection();
    }

    @Override
    protected void doSetFocus() {
        cdt.setFocus();
    }

    @Override
    protected void doSetValue(Object value) {
        // An empty string leaves the current selection as it is. Any other value is cast to String
        // for parsing, so it must be one.
        if (!"".equals(value)) { //$NON-NLS-1$
            Date date = null;
            try {
                date = TunerDatatypeUtils.DATEFORMAT.parse((String)value);
                cdt.setSelection(date);
            } catch (ParseException e) {
                // unparseable values leave the selection unchanged
            }
        }
    }
}
