/*
 * A selection participant that receives selections and reports its own to one registered listener.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.selection;

public interface ISelector extends ISelectionListener {

    void registerSelectionListener(ISelectionListener listener);

    void unregisterSelectionListener();
}
