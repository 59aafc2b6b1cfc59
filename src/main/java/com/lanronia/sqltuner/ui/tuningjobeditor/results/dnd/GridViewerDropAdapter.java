/*
 * Drop adapter for the sources grid; it hands all work to a fixed list of assistants, the DB
 * object assistant first and then the SQL file assistant. validateDrop picks the first assistant
 * that accepts the transfer type and keeps it in currentAssistant. performDrop forwards to that
 * assistant, so it depends on validateDrop having run first. dragEnter and dragOver let each
 * matching assistant adjust the event, and getTransfers merges every assistant's transfers for
 * registering the drop target.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results.dnd;

import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Implementation of ViewerDropAdapter to allow the processing in one place for
 * all DD on sources
 */
public class GridViewerDropAdapter extends ViewerDropAdapter {

	private List<ICommonTuningDropAssistant> assistants;
	/**
	 * Set only by validateDrop and kept for later drops; it stays null until some assistant has
	 * accepted a transfer type.
	 */
	private ICommonTuningDropAssistant currentAssistant;

	private ETTuningJobEditor editor;

	public GridViewerDropAdapter(GridTreeViewer viewer, ETTuningJobEditor editor) {
		super(viewer);
		this.editor = editor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#performDrop(java.lang.Object)
	 */
	@Override
	public boolean performDrop(Object data) {
		return currentAssistant.performDrop(data);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ViewerDropAdapter#validateDrop(java.lang.
	 * Object, int, org.eclipse.swt.dnd.TransferData)
	 */
	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		boolean valid = false;

		// Assistants are asked in list order, so when two of them accept the same type, the DB
		// object assistant is chosen.
		for (ICommonTuningDropAssistant assistant : getDropAssistants()) {
			if (assistant.validateDrop(target, operation, transferType)) {
				valid = true;
				currentAssistant = assistant;
				break;
			}
		}

		return valid;
	}

	@Override
	public void dragEnter(DropTargetEvent event) {
		validate(event);
	}

	@Override
	public void dragOver(DropTargetEvent event) {
		validate(event);
	}

	/**
	 * Get a list of valid Transfers from the provided assistants.
	 */
	public Transfer[] getTransfers() {
		List<Transfer> transfers = new ArrayList<>();
		for (ICommonTuningDropAssistant assistant : getDropAssistants()) {
			transfers.addAll(Arrays.asList(assistant.getTransfers()));
		}
		return transfers.toArray(new Transfer[transfers.size()]);
	}

	private void validate(DropTargetEvent event) {
		// Every matching pair of data type and assistant overwrites currentDataType and may change
		// event.detail, so the last match decides the event's final state.
		for (int i = 0; i < event.dataTypes.length; i++) {
			for (ICommonTuningDropAssistant assistant : getDropAssistants()) {
				if (assistant.validateTranfer(event.dataTypes[i])) {
					event.currentDataType = event.dataTypes[i];
					assistant.doDropValidate(event);
				}
			}
		}
	}

	/**
	 * Create a list of assistants
	 */
	private List<ICommonTuningDropAssistant> getDropAssistants() {
		// The list is built on first use and reused afterwards, so every call sees the same
		// assistant instances.
		if (assistants == null) {
			assistants = new ArrayList<>();
			assistants.add(new DBObjectDropAssistant(editor));
			assistants.add(new SQLFileDropAssistant(editor));
		}
		return assistants;
	}

}
