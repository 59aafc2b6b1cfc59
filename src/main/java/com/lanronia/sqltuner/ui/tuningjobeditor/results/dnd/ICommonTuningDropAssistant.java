package com.lanronia.sqltuner.ui.tuningjobeditor.results.dnd;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Interface to make an object an assistant responsible for handling drag and
 * drop for common transfers
 */
public interface ICommonTuningDropAssistant {

	/**
	 * Method called by an ViewerDropAdapter to ensure the drop is valid.
	 * 
	 * @param target
	 * @param operation
	 * @param transferType
	 */
	public boolean validateDrop(Object target, int operation, TransferData transferType);

	/**
	 * Method called by the DropAdapter in the dragEnter or dragOver so that the
	 * event can be adjusted appropriately
	 * 
	 * @param event
	 */
	public void doDropValidate(DropTargetEvent event);

	/**
	 * Method called when a drop between the viewer and the assistant have been
	 * determined to valid.
	 * 
	 * @param data
	 */
	public boolean performDrop(Object data);

	/**
	 * Allow the interface to check the transfer type.
	 * 
	 * @param transferType
	 */
	public boolean validateTranfer(TransferData transferType);

	/**
	 * An array of Transfer objects can be setup
	 */
	public Transfer[] getTransfers();

}
