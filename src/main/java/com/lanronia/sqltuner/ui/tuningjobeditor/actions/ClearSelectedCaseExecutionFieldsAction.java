/*
 * Clears execution state and statistics only on the currently selected cases. Their children are
 * not touched, and the view is refreshed afterwards.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;

public class ClearSelectedCaseExecutionFieldsAction extends TuningJobAction {
    
	public ClearSelectedCaseExecutionFieldsAction(ETTuningJobEditor tuningJobEditor) {
		super(tuningJobEditor);
	}
	
	@Override
	public void run() {
		for (ETTuningCase tuningCase : getSelection()) {
		    tuningCase.unsetExecutionState();
			tuningCase.unsetStatistics();
		}
		
		refresh();		
	}

}
