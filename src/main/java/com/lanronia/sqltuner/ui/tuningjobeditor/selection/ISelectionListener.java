/*
 * Callback that receives the selector that made a selection and the selected element.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.selection;

public interface ISelectionListener {

    void elementSelected(ISelector source, Object selection);
}
