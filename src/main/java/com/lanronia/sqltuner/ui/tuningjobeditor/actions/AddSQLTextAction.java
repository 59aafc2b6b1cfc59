/*
 * Opens the SQL editor dialog, and on OK adds the entered statement to the tuning job as a simple
 * source labelled with a fixed message.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.TunerSQLEditorDialog;

import org.eclipse.jface.window.Window;

public class AddSQLTextAction extends TuningJobAction {

	public AddSQLTextAction(ETTuningJobEditor tuningJobEditor) {
		super(tuningJobEditor);
	}

	public void run() {
		TunerSQLEditorDialog dialog = new TunerSQLEditorDialog(getTuningJobEditor());
		int ret = dialog.open();
		if(ret == Window.OK){
			// Cancel adds nothing.
			getTuningJobEditor().getTuningJobManager().createAndAddSimpleNewSource( ETMessages.AddSQLTextAction_0, dialog.getStatement());
		}

	}
}
