/*
 * Opens the bind variables editor dialog for the tuning job only when the job has at least one
 * tuning case, the license is not a trial and the job manager has no tasks in process; otherwise
 * run does nothing.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.dboptimizer.core.license.TrialLicenseManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.BindVariablesEditorDialog;

public class OpenBindVariablesEditorAction extends TuningJobAction {
	public static final String OPEN_BIND_VARIABLE_EDITOR = "OPEN_BIND_VARIABLE_EDITOR";

	public OpenBindVariablesEditorAction(ETTuningJobEditor tuningJobEditor) {
		super(tuningJobEditor);
		setId(OPEN_BIND_VARIABLE_EDITOR);
	}

	@Override
	public void run() {
		if ((getTuningJobEditor().getTuningJob().getTuningCases().size() > 0)
				&& !TrialLicenseManager.isTrial()
				&& !getTuningJobEditor().getTuningJobManager().hasTasksInProcess()) {
			new BindVariablesEditorDialog(getTuningJobEditor()).open();
		}
	}
}
