/*
 * Turns a bind-variable row into the text of one grid column, choosing by the column index; no
 * column gets an image.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results.grid;

import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.utils.TunerDatatypeUtils;

import java.util.Date;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Labels of the bind-variables grid: 0 name, 1 null (shown by the row's check box, so no text),
 * 2 datatype, 3 value, dates in TunerDatatypeUtils.DATEFORMAT.
 */
public class TuningCaseBindVariablesLabelProvider extends LabelProvider implements ITableLabelProvider
{
    public Image getColumnImage(Object element, int columnIndex)
    {
        return null;
    }

    public String getColumnText(Object element, int columnIndex)
    {
        // The cast assumes that only ETBindVariable rows reach this provider; any other element
        // throws ClassCastException.
        ETBindVariable bindVariable = (ETBindVariable) element;
        switch (columnIndex)
        {
            case 0:
                return bindVariable.getName();
            case 2:
                return bindVariable.getType();
            case 3:
                Object value = bindVariable.getValue();
                // Dates are checked before the generic toString so that they appear in the tool's
                // date pattern rather than as Date.toString output.
                if (value instanceof Date)
                {
                    return TunerDatatypeUtils.DATEFORMAT.format((Date) value);
                }
                if (value instanceof byte[])
                {
                    // Byte arrays are decoded with the platform default charset; plain toString
                    // would only show the array's identity.
                    return new String((byte[]) value);
                }
                return value == null ? "" : value.toString(); //$NON-NLS-1$
            default:
                // Column 1 and any unexpected index end here and get empty text.
                return ""; //$NON-NLS-1$
        }
    }
}
