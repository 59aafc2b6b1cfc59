/*
 * Accepts drops of SQL files onto the tuning job editor and turns each accepted path into a new
 * SQL file source on the editor's tuning job manager. Two transfer kinds are offered: local
 * workbench selections and operating-system file lists. validateDrop looks only at the transfer
 * type, doDropValidate checks the project explorer's current selection, and performDrop checks the
 * dropped data itself, accepting all of it or none. Each accepted path then goes through
 * addSQLFileListEntry, which may update the editor breadcrumb and records the file's last-modified
 * time before the source is added.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results.dnd;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.index.core.ETResourceObject;
import com.lanronia.talon.project.ui.view.ETSQLProjectExplorerView;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * This class is responsible for add the dropped items who are compatible with
 * SQL Editor
 */
public class SQLFileDropAssistant implements ICommonTuningDropAssistant {
	/**
	 * validateTranfer tests these two entries by index, so adding a transfer here also needs a
	 * matching check there.
	 */
	static final Transfer[] FILE_TRANFERS = new Transfer[] { LocalSelectionTransfer.getTransfer(), FileTransfer.getInstance() };

	private ETTuningJobEditor editor;

	public SQLFileDropAssistant(ETTuningJobEditor editor) {
		this.editor = editor;
	}

	/**
	 * A TreeSelection must contain only .sql IFiles or ETResourceObjects of a supported type, and
	 * a String[] must contain only paths ending in .sql, compared case-insensitively. One bad
	 * element nulls toDrop, so a selection of a.sql and b.txt adds nothing and returns false. Any
	 * other data type also returns false. An empty selection or an empty array still yields a
	 * non-null empty array, so the method returns true without adding anything.
	 */
	public boolean performDrop(Object data) {
		String[] toDrop = null;
		if (data instanceof TreeSelection) {
			TreeSelection treeSelection = (TreeSelection) data;
			toDrop = new String[treeSelection.size()];
			Iterator<?> iter = treeSelection.iterator();
			int i = 0;
			while (iter.hasNext()) {
				Object element = iter.next();
				if (element instanceof IFile) {
					IFile file = (IFile) element;
					if ("sql".equalsIgnoreCase(file.getFileExtension())) {
						// The workspace full path, such as /Project/q.sql, is what
						// addSQLFileListEntry later looks up in the workspace root.
						toDrop[i++] = file.getFullPath().toString();
					} else {
						toDrop = null;
						break;
					}
				} else if (element instanceof ETResourceObject) {
					ETResourceObject res = (ETResourceObject) element;
					if (TunerUtils.isResourceTypeSupported(res.getType())) {
						toDrop[i++] = res.getResourcePath();
					} else {
						toDrop = null;
						break;
					}
				} else {
					toDrop = null;
					break;
				}
			}
		} else if (data instanceof String[]) {
			toDrop = (String[]) data;
			for (int i = 0; i < toDrop.length; i++) {
				// A path with no extension yields a null extension, which equalsIgnoreCase treats
				// as a mismatch, so that path rejects the whole drop.
				IPath p = new Path(toDrop[i]);
				if (!"sql".equalsIgnoreCase(p.getFileExtension())) {
					toDrop = null;
					break;
				}
			}
		}

		boolean dropPerformed = false;
		if (toDrop != null) {
			addDroppedFileItems(toDrop);
			dropPerformed = true;
		}

		return dropPerformed;
	}

	/**
	 * Adds one source per path in array order, with no duplicate check here.
	 */
	public void addDroppedFileItems(String[] files) {
		for (int i = 0; i < files.length; i++) {
			addSQLFileListEntry(files[i]);
		}
	}

	/**
	 * The name may be a workspace path from the explorer or a filesystem path from an external
	 * drop.
	 */
	private void addSQLFileListEntry(String tabFileName) {
		IETDatasource ds = null;

		// Only workspace paths can yield a datasource through a content provider; external files
		// leave ds null and skip the breadcrumb update.
		if (ETTalonCore.getWorkspace().getRoot().exists(new Path(tabFileName))) {
			IETContentProvider provider = ETConfigurationManager.getEditorContentProvider(tabFileName);
			if (provider != null) {
				ds = provider.getDatasource();
			}
		}

		IETDatasource datasource = editor.getTuningJobManager().getDatasource();

		// Updating the breadcrumb when the dropped file has a supported datasource
		if (ds != null && TunerUtils.isServerTypeSupported(ds.getServerType())) {
			// The node is looked up for the job manager's datasource, not for ds; ds only decides
			// whether the update happens.
			IETDatasourceNode node = ETRootManager.getInstance().getNodebyElement(null, ETDatasourceEnum.DATASOURCE, datasource);
			editor.setBreadcrumbInput(node);
		}

		ETSQLFileSourceType type = ETTuningFactory.eINSTANCE.createETSQLFileSourceType();
		IPath path = new Path(tabFileName);
		type.setPath(path);

		// A workspace path takes its timestamp from the file's local filesystem location.
		// Otherwise the name is treated as a filesystem path, and if neither exists, no
		// last-modified time is set.
		if (ResourcesPlugin.getWorkspace().getRoot().exists(path)) {
			type.setLastModified(ResourcesPlugin.getWorkspace().getRoot().getFile(path).getLocation().toFile().lastModified());
		} else if (path.toFile().exists()) {
			type.setLastModified(path.toFile().lastModified());
		}

		// The source is handed over only after its path and timestamp are set.
		editor.getTuningJobManager().createAndAddNewSource(type);
	}

	/**
	 * This validates the current selection of the project explorer, not the event's data. An empty
	 * or non-tree selection, or a closed explorer, leaves event.detail unchanged, and a missing
	 * viewer rejects the drop.
	 */
	public void doDropValidate(DropTargetEvent event) {
		ETSQLProjectExplorerView view = (ETSQLProjectExplorerView) ETWorkbenchUtil.findView("com.lanronia.talon.project.ui.view.explorer");
		// With the explorer closed, what is dragged comes from elsewhere, such as files from the
		// operating system, which performDrop checks itself.
		if (view == null) {
			return;
		}
		TreeViewer control = view.getViewer();
		if (control != null) {
			if (control.getSelection() instanceof TreeSelection) {
				if (!control.getSelection().isEmpty()) {
					TreeSelection ts = (TreeSelection) control.getSelection();
					Iterator<?> iter = ts.iterator();
					// Applies the same element rules as the tree branch of performDrop; the first
					// unsupported element sets DROP_NONE and ends the check.
					while (iter.hasNext()) {
						Object element = iter.next();
						if (element instanceof IFile) {
							IFile file = (IFile) element;
							if (!"sql".equalsIgnoreCase(file.getFileExtension())) {
								event.detail = DND.DROP_NONE;
								return;
							}
						} else if (element instanceof ETResourceObject) {
							ETResourceObject res = (ETResourceObject) element;
							if (!TunerUtils.isResourceTypeSupported(res.getType())) {
								event.detail = DND.DROP_NONE;
								return;
							}
						} else {
							event.detail = DND.DROP_NONE;
							return;
						}
					}
				}
			}
		} else {
			event.detail = DND.DROP_NONE;
		}
	}

	/**
	 * The target and operation are ignored; only the transfer type decides.
	 */
	public boolean validateDrop(Object target, int operation, TransferData transferType) {
		return validateTranfer(transferType);
	}

	public boolean validateTranfer(TransferData transferType) {
		// The drop is accepted when either of the two transfers supports the type.
		if (!FILE_TRANFERS[0].isSupportedType(transferType) && !FILE_TRANFERS[1].isSupportedType(transferType)) {
			return false;
		}

		return true;
	}

	public Transfer[] getTransfers() {
		return FILE_TRANFERS;
	}
}
