/*
 * Handles drops of database explorer nodes onto the tuning job editor; each dropped object becomes
 * a DB object source added through the editor's tuning job manager. While dragging, doDropValidate
 * checks the nodes selected in the explorer view, not the event data, and refuses the drop unless
 * every node passes canNodeBeDropped. On drop, addDroppedDatabaseItems collects object identifiers
 * and rejects the whole drop if any node is a datasource. If the job has no datasource yet, it
 * points the editor's breadcrumb at the nodes' datasource, then adds sources only when every node
 * matches the manager's datasource ID.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results.dnd;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.talon.core.ETTalonContributorsProvider;
import com.lanronia.talon.core.model.tree.IETTreeNode;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.datasource.explorer.ui.views.dbexplorer.ETNodeTransfer;
import com.lanronia.talon.datasource.explorer.ui.views.dbexplorer.IETDBExplorerControl;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

public class DBObjectDropAssistant implements ICommonTuningDropAssistant {
	/**
	 * The only transfer this assistant accepts, so the adapter routes only explorer-node drags
	 * here.
	 */
	final static Transfer[] DB_TRANSFERS = new Transfer[] { ETNodeTransfer.getInstance() };

	private ETTuningJobEditor editor;

	public DBObjectDropAssistant(ETTuningJobEditor editor) {
		this.editor = editor;
	}

	@Override
	public boolean performDrop(Object data) {
		// The cast assumes the dropped data is an array of explorer tree nodes; a null array is
		// skipped without error.
		IETTreeNode[] toDrop = (IETTreeNode[]) data;
		if (toDrop != null) {
			addDroppedDatabaseItems(toDrop);
		}

		// the sources are added through the tuning job manager
		return false;
	}

	@Override
	public void doDropValidate(DropTargetEvent event) {
		// validate against the nodes selected in the explorer
		IETDBExplorerControl control = (IETDBExplorerControl) ETWorkbenchUtil
				.findView(ETTalonContributorsProvider.getContributorsProvider().getDatasourceExporer().getExplorerViewId())
				.getAdapter(IETDBExplorerControl.class);

		if (control != null) {
			@SuppressWarnings("unchecked")
			Object[] elements = control.getSelectedNodes().toArray();
			// The first selected node that is not a tree node, or that canNodeBeDropped refuses,
			// sets DROP_NONE and stops; if every node passes, event.detail is left unchanged.
			for (int i = 0; i < elements.length; i++) {
				Object o = elements[i];
				if (!(o instanceof IETTreeNode)) {
					event.detail = DND.DROP_NONE;
					return;
				}
				if (!canNodeBeDropped((IETTreeNode) o)) {
					event.detail = DND.DROP_NONE;
					return;
				}
			}
		} else {
			// Without the explorer control the selection cannot be checked, so the drop is
			// refused.
			event.detail = DND.DROP_NONE;
			return;
		}

	}

	@Override
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return validateTranfer(transferType);
	}

	@Override
	public boolean validateTranfer(TransferData transferType) {
		return ETNodeTransfer.getInstance().isSupportedType(transferType);
	}

	@Override
	public Transfer[] getTransfers() {
		return DB_TRANSFERS;
	}

	/**
	 * Rejects a null node. Otherwise requires a supported server type, a non-null model element
	 * and a supported element type. When the job already has a datasource ID, the node must also
	 * share it: with job datasource A, a node from datasource B is refused, while with no job
	 * datasource any supported node passes.
	 */
	private boolean canNodeBeDropped(IETTreeNode node) {
		boolean canBeDropped = true;
		// check for null
		if (node != null) {
			// check server type and element type are supported
			canBeDropped = TunerUtils.isServerTypeSupported(node.getContentProvider().getDatasource().getServerType())
					&& node.getModelElement() != null
					&& TunerUtils.isElementTypeSupported(node.getModelElement().getElementType());
			// if we have a previous ds and can be dropped
			// check datasource is same
			if (canBeDropped && !node.getDatasourceID().equals(getDatasourceID())
					&& getDatasourceID() != null) {
				canBeDropped = false;
			}
		} else {
			canBeDropped = false;
		}
		return canBeDropped;
	}

	private void addDroppedDatabaseItems(IETTreeNode[] nodes) {
		boolean canBeDropped = true;
		// collect the object identifiers of the dropped nodes
		ObjectIdentifier[] obIds = new ObjectIdentifier[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			// Each identifier is read before the datasource check, so the node's model element
			// data must be an ObjectRoot even when the loop then stops on a datasource node.
			obIds[i] = ((ObjectRoot)nodes[i].getModelElement().getData()).getObjectIdentifier();
			// check datasource
			if (nodes[i].getElementType() == ETElementTypeEnum.DATASOURCE) {
				canBeDropped = false;
				break;
			}
		}

		// Each supported node calls changeDatasourceID in turn, so if the nodes come from several
		// supported datasources, the last one is the one the breadcrumb ends on.
		if (canBeDropped && getDatasourceID() == null) {
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i].getElementType() != ETElementTypeEnum.DATASOURCE) {
					String newID = nodes[i].getDatasourceID();

					IETDatasource ds = ETConfigurationManager.getDatasourcebyID(newID);
					// If its a supported datasource then try and change bread
					// crumb
					if (TunerUtils.isServerTypeSupported(ds.getServerType())) {
						changeDatasourceID(newID);
					}
				}
			}
		}

		if (canBeDropped) {
			// check we can modify the tuning source list
			// i.e. all the elements are from the same datasource
			for (int i = 0; i < nodes.length; i++) {
				// One node from another datasource rejects the whole drop, so no partial set of
				// sources is ever added.
				if (!nodes[i].getDatasourceID().equals(getDatasourceID())) {
					canBeDropped = false;
					break;
				}
			}
		}

		if (canBeDropped) {
			addObjectIdentifiers(obIds);
		}
	}

	/**
	 * Creates one DB object source for each identifier, in dropped order, and hands each to the
	 * tuning job manager.
	 */
	private void addObjectIdentifiers(ObjectIdentifier[] obIds) {
		for (int i = 0; i < obIds.length; i++) {
			ETDBObjectSourceType type = ETTuningFactory.eINSTANCE.createETDBObjectSourceType();
			type.setObjectIdentifier(obIds[i]);
			editor.getTuningJobManager().createAndAddNewSource(type);
		}
	}

	private String getDatasourceID() {
		return editor.getTuningJobManager().getDatasourceID();
	}

	@SuppressWarnings("restriction")
	private void changeDatasourceID(String dsID) {
		IETDatasource ds = ETConfigurationManager.getDatasourcebyID(dsID);
		// Finds the explorer tree node for the datasource and makes it the editor's breadcrumb
		// input.
		IETDatasourceNode node = ETRootManager.getInstance().getNodebyElement(null, ETDatasourceEnum.DATASOURCE, ds);
		editor.setBreadcrumbInput(node);
	}

}
