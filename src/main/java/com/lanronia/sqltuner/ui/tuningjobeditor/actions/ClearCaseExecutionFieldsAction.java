/*
 * Clears execution state and statistics from every case in the tuning job's case trees, optionally
 * after asking the user to confirm. When filterChecked is set, only selected cases are cleared,
 * and the walk stops at any unselected case.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;

import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;

public class ClearCaseExecutionFieldsAction extends TuningJobAction {
    
    
    private boolean filterChecked;
    private boolean shouldPromptUser;
    

	public ClearCaseExecutionFieldsAction(ETTuningJobEditor tuningJobEditor, boolean filterChecked, boolean shouldPromptUser) {
		super(tuningJobEditor);
		
		this.filterChecked = filterChecked;
		this.shouldPromptUser = shouldPromptUser;
		setId("clearExecutionResults"); //$NON-NLS-1$
		setImageDescriptor(ETIconManager.getSharedCachedImageDescriptor(ETSharedImageEnum.CLEAR_RESULTS));
		setDisabledImageDescriptor(ETIconManager.getSharedCachedImageDescriptor(ETSharedImageEnum.CLEAR_RESULTS_DISABLED));
		setToolTipText(ETMessages.ClearCaseExecutionFieldsAction_2);	
	}

	@Override
	public void run() {
	    if (shouldPromptUser) {
	        // A null parent shell is passed. Declining the confirmation leaves every case
	        // unchanged and skips the refresh.
	        if (!MessageDialog.openConfirm(
	                null, ETMessages.ClearCaseExecutionFieldsAction_0, 
	                ETMessages.ClearCaseExecutionFieldsAction_1)) {
	            return;
	        }	            
	    }

        Collection<ETTuningCase> originalCases = getTuningJobEditor().getTuningJobManager().getRootCases();
		for (ETTuningCase originalCase : originalCases) {
			clearExecutionResultsCascade(originalCase);		    
		}
		// Refreshes the view once after all trees have been cleared.
		refresh();		
	}

    private void clearExecutionResultsCascade(ETTuningCase tuningCase) {
        // Returning here skips the case's whole subtree. A selected child under an unselected
        // parent keeps its results.
        if (filterChecked && !tuningCase.isSelected()) {
            return;
        }
        tuningCase.unsetExecutionState();
        tuningCase.unsetStatistics();
        for (ETTuningCase childCase : tuningCase.getChildrenCases()) {
            clearExecutionResultsCascade(childCase);
        }       
    }

}
