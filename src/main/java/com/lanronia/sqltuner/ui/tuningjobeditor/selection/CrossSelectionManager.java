/*
 * Passes a selection made in one registered ISelector on to every other registered selector, so
 * linked views stay in step. Every method synchronizes on the manager, so registering,
 * unregistering and relaying never interleave.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.selection;

import java.util.LinkedList;
import java.util.List;

public class CrossSelectionManager implements ISelectionListener {

    private List<ISelector> selectors = new LinkedList<>();

    public synchronized void registerSelectionProvider(ISelector selector) {
        // A selector registered twice is ignored, so it is never notified twice.
        if (!selectors.contains(selector)) {
            selectors.add(selector);
            selector.registerSelectionListener(this);
        }
    }

    public synchronized void unregisterSelectionProvider(ISelector selector) {
        selectors.remove(selector);
        selector.unregisterSelectionListener();
    }

    @Override
    public synchronized void elementSelected(ISelector source, Object selection) {
        for (ISelector selector : selectors) {
            // The source is skipped, so a selection is never echoed back to where it came from.
            if (selector != source) {
                selector.elementSelected(source, selection);
            }
        }
    }
}
