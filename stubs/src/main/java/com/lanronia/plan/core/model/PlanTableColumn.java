/* Stand-in for the host platform's com.lanronia.plan.core.model.PlanTableColumn (not available): an extra
 * column of the execution-plan grid. */
package com.lanronia.plan.core.model;

public class PlanTableColumn {

    private String columnLabel;
    private String align = "left"; //$NON-NLS-1$
    private int decimalCount;

    public String getColumnLabel() {
        return columnLabel;
    }

    public void setColumnLabel(String columnLabel) {
        this.columnLabel = columnLabel;
    }

    /** @return "left", "right" or "center" */
    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public int getDecimalCount() {
        return decimalCount;
    }

    public void setDecimalCount(int decimalCount) {
        this.decimalCount = decimalCount;
    }
}
