/*
 * Starts in-place editing of the first selected tuning case in the grid at column index 1; any
 * other selected cases are ignored, and at least one case must be selected.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;

/**
 * Rename the selected tuning case
 */
public class RenameCaseAction extends TuningJobAction {

    public RenameCaseAction(ETTuningJobEditor tuningJobEditor) {
        super(tuningJobEditor);
    }

    @Override
    public void run() {
        ETTuningCase tuningCase = getSelection().get(0);
        getGridViewer().editElement(tuningCase, 1);
    }
}
