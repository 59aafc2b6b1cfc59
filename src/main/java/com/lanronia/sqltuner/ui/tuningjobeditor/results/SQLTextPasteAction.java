/*
 * Pastes clipboard text into a new tuning source. run reads plain text from the system clipboard,
 * opens an SQL editor dialog holding it, and on OK adds the edited statement to the job as a new
 * simple source. isEnabled performs the same read, so the action is enabled only while the
 * clipboard offers non-empty text. Both methods open the clipboard field before calling
 * getClipboardText, which reads through it, and dispose it in finally.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.TuningJobAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.TunerSQLEditorDialog;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Shell;

/**
 * The Paste action which pastes it's content into the Tuner Source Editor dialog. 
 *
 */
public class SQLTextPasteAction extends TuningJobAction{  
	
	//Members	
	// A clipboard bound to the editor shell's display is opened for each read in run and
	// isEnabled, and disposed right after.
	private Clipboard clipboard;
	private Shell shell;

    public SQLTextPasteAction(ETTuningJobEditor tuningJobEditor) {
    
        super(tuningJobEditor, ETMessages.SQLTextPasteAction_0);
        shell = tuningJobEditor.getSite().getShell();
    }
	

    @Override
    public void run() {
    	
		String text;
		clipboard = new Clipboard(shell.getDisplay());
		try {
			final TransferData[] availableDataTypes = clipboard.getAvailableTypes();
			text =  getClipboardText(availableDataTypes);
		} finally {
			clipboard.dispose();
		}
		// Null or empty clipboard text opens no dialog.
		if(StringUtils.isNotEmpty(text)){
			// launch editor to edit the text
			final TunerSQLEditorDialog dialog = new TunerSQLEditorDialog(getTuningJobEditor());
			dialog.setStatement(text);
			// Cancelling the dialog adds nothing.
			if (dialog.open() == Dialog.OK) {
			    final String sqlStatement = dialog.getStatement();
			    getTuningJobEditor().getTuningJobManager().createAndAddSimpleNewSource(ETMessages.SQLTextPasteAction_1,sqlStatement);
			}
		}
    }
    
    /**
     * Returns null when none of the offered types is plain text.
     */
    private String getClipboardText(TransferData[] availableDataTypes){
    	   	
    	final Transfer transfer = TextTransfer.getInstance();
    	if (isAvailable(transfer, availableDataTypes)) {
    		final Object[] result = new Object[1];
			// syncExec runs the read on the display's user-interface thread and waits for it; the
			// one-element array carries the result out of the anonymous runnable.
			shell.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					result[0] = clipboard.getContents(transfer);
				}
			});
			return (String) result[0];
    	}
		return null;
    }
    
    private boolean isAvailable(Transfer transfer, TransferData[] availableDataTypes) {
		// Returns true at the first offered type the transfer supports; an empty array yields
		// false.
		for (int i = 0; i < availableDataTypes.length; i++) {
			if (transfer.isSupportedType(availableDataTypes[i])) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isEnabled() {
		clipboard = new Clipboard(shell.getDisplay());
		try {
			final TransferData[] availableDataTypes = clipboard.getAvailableTypes();
			if ((clipboard != null) && (StringUtils.isNotEmpty(getClipboardText(availableDataTypes)))) {
				return true;
			}
			return false;
		} finally {
			clipboard.dispose();
		}
	}
}
