/* Stand-in for the host platform's com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor (not
 * available): an editor whose pages hold a SQL editor. */
package com.lanronia.talon.core.model.sqleditor;

public interface IMultiPageSQLEditor {

    String getEditorID();

    Object getObjectID();

    /** @return the SQL editor page, or null when there is none */
    ISQLEditor getSQLEditor();

    boolean isDisposed();

    void setNewActivePage(int pageIndex);

    int getMode();

    void update();

    boolean checkAndReconfigureResultsOutput(boolean reconfigureIfNeeded);
}
