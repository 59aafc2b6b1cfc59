/*
 * Adds SQL script files to a tuning job as file sources, picked either from the workspace tree or
 * from the local file system. Both paths build a list of path strings and pass it to addSQLFiles.
 * It adds nothing unless every name has a .sql extension. Each file then becomes an
 * ETSQLFileSourceType that records its path and, when the file can be found, its last-modified
 * time. A workspace file whose editor datasource has a supported server type also updates the
 * editor breadcrumb.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.file.SQLFileExtensionFilter;
import com.lanronia.sqltuner.ui.tuningjobeditor.file.SQLFileValidator;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.utils.ETTalonCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class AddSQLFileAction extends TuningJobAction {
	/**
	 * Chosen at construction. It decides which picker run opens.
	 */
	private EnumSQLFileType sqlFileType;

	public AddSQLFileAction(ETTuningJobEditor tuningJobEditor, EnumSQLFileType sqlFileType) {
		super(tuningJobEditor);
		this.sqlFileType = sqlFileType;
	}

	public enum EnumSQLFileType {
		WORKSPACE, FILE_SYSTEM
	};

	public void run() {
		switch(sqlFileType){
		case FILE_SYSTEM:
			addFilesFromFileSystem();
			break;
		// WORKSPACE goes through this default branch.
		default:
			addFilesFromWorkspace();
			break;
		}
	}

	private void addFilesFromWorkspace() {
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
				Display.getCurrent().getActiveShell(),
				new WorkbenchLabelProvider(),
				new WorkbenchContentProvider());
		dialog.setValidator(new SQLFileValidator());
		// Category 0 for folders and 1 for files sorts folders ahead of files in the tree.
		dialog.setComparator(new ViewerComparator() {
			public int category(Object element) {
				return element instanceof IFile ? 1 : 0;
			}
		});
		dialog.setAllowMultiple(true);
		dialog.setTitle(ETMessages.AddSQLFileAction_0);
		dialog.setMessage(ETMessages.AddSQLFileAction_1);
		dialog.addFilter(new SQLFileExtensionFilter());
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());

		int ret = dialog.open();
		if (ret == Window.OK) {
			Object[] fileList = dialog.getResult();
			String[] fileNames = new String[fileList.length];
			for (int i = 0; i < fileList.length; i++) {
				// Results are cast to IFile, which holds as long as the validator only accepts
				// files. The full path is relative to the workspace, for example "/proj/q.sql".
				fileNames[i] = ((IFile)fileList[i]).getFullPath().toString();
			}
			addSQLFiles(fileNames);
		}
	}

	private void addFilesFromFileSystem() {
		FileDialog fileDialog = new FileDialog(Display.getDefault()
				.getActiveShell(), SWT.MULTI);
		fileDialog.setFilterExtensions(new String[] { "*.sql" }); //$NON-NLS-1$
		fileDialog.setFilterNames(new String[] {ETMessages.AddSQLFileAction_2 });
		fileDialog.open();
		// getFileNames gives bare names only, so each one is joined below with the chosen
		// directory to form an absolute path.
		String[] fileNames = fileDialog.getFileNames();

		// Prefix each file name with the directory chosen in the dialog
		String path = fileDialog.getFilterPath();
		for (int i = 0; i < fileNames.length; i++) {
			fileNames[i] = path + System.getProperty("file.separator") //$NON-NLS-1$
					+ fileNames[i];
		}

		addSQLFiles(fileNames);
	}

	/**
	 * All-or-nothing rule: one name without a .sql extension, compared ignoring case, stops the
	 * whole batch. For example, a.sql and b.txt adds neither file, while A.SQL passes. An empty
	 * array adds nothing.
	 */
	private void addSQLFiles(String[] fileNames) {
		boolean canBeDropped = true;
		// first confirm that each of the files can be added (all must
		// have the .sql extension)
		for (int i = 0; i < fileNames.length; i++) {
			IPath filePath = new Path(fileNames[i]);

			if (!("sql".equalsIgnoreCase(filePath.getFileExtension()))) { //$NON-NLS-1$
				canBeDropped = false;
				break;
			}

		}

		if (canBeDropped) {
			// add the files
			for (int i = 0; i < fileNames.length; i++) {
				addSQLFileListEntry(fileNames[i]);
			}

		}
	}
	
	/**
	 * The datasource lookup is done only for paths that exist in the workspace, because an editor
	 * content provider is looked up by that name.
	 */
	private void addSQLFileListEntry(String tabFileName) {
		IETDatasource ds = null;
        if (ETTalonCore.getWorkspace().getRoot().exists(
        	new Path(tabFileName))) {
			IETContentProvider provider = ETConfigurationManager.getEditorContentProvider(tabFileName);
			if (provider != null) {
				ds = provider.getDatasource();
	        }
        }
        
		IETDatasource datasource = getTuningJobEditor().getTuningJobManager().getDatasource();
		// When the file's own datasource has a supported server type, the breadcrumb is set to the
		// node for the job manager's datasource, not to ds.
		if (ds != null && TunerUtils.isServerTypeSupported(ds.getServerType())) {
			IETDatasourceNode node = ETRootManager.getInstance().getNodebyElement(
					null, ETDatasourceEnum.DATASOURCE,
					datasource);
			getTuningJobEditor().setBreadcrumbInput(node);
		}
		
		ETSQLFileSourceType sourceType = ETTuningFactory.eINSTANCE.createETSQLFileSourceType();
		IPath path = new Path(tabFileName);
		
		sourceType.setPath(path);
		
		// A workspace path is turned into its local file location to read the timestamp. Any other
		// path is read straight from the file system. If neither exists, lastModified is left
		// unset.
		if (ResourcesPlugin.getWorkspace().getRoot().exists(path))
		{
			sourceType.setLastModified(ResourcesPlugin.getWorkspace().getRoot()
					.getFile(path).getLocation().toFile().lastModified());
		}
		else if (path.toFile().exists())
		{
			sourceType.setLastModified(path.toFile().lastModified());
		}

		getTuningJobEditor().getTuningJobManager().createAndAddNewSource(sourceType);
	}
}
