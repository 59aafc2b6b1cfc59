/*
 * Lets the user pick one or more database objects from the tuning job's datasource and adds each
 * one to the job as a new object source. The datasource's catalog is set to the job's catalog
 * before the search scope is built, so the dialog searches that catalog. If the user cancels the
 * dialog, nothing is added.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.search.dbobjects.TunerTypesFilterProvider;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.talon.core.objectlookup.ETSingleDatasourceDatabaseSearchScope;
import com.lanronia.talon.core.objectlookup.IDatabaseSearchScope;
import com.lanronia.talon.ui.dialogs.DatabaseObjectViewer;
import com.lanronia.talon.ui.dialogs.ETOpenDatabaseTypeSelectionDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class AddDatabaseObjectAction extends TuningJobAction {
    
	public AddDatabaseObjectAction(ETTuningJobEditor tuningJobEditor) {
		super(tuningJobEditor);
	}

	@Override
    public void run() {

		IETDatasource datasource = getDatasource();
		// This must run before the scope is created so the dialog searches the job's catalog.
		datasource.setCatalog(getTuningJobEditor().getTuningJob().getCatalog());
		IDatabaseSearchScope scope = new ETSingleDatasourceDatabaseSearchScope(getDatasource());
       
        // The dialog settings come from the plugin, and the types filter provider limits which
        // object types are listed.
        ETOpenDatabaseTypeSelectionDialog dialog =
                   new ETOpenDatabaseTypeSelectionDialog(
                           Display.getCurrent().getActiveShell(),
                           SQLTunerUIPlugin.getDefault().getDialogSettings(),
                           scope, new TunerTypesFilterProvider());       
        dialog.setAllowMultipleSelection(true);
        dialog.setTitle(ETMessages.AddDatabaseObjectAction_0);   
        int returnVal = dialog.open();        
        if (returnVal == Window.OK) {
        	Object[] results = dialog.getResult();
        	ObjectIdentifier[] obIds = new ObjectIdentifier[results.length];
        	for (int i = 0; i < results.length; i ++) {
        		// The cast requires every result to be a DatabaseObjectRecord. The identifier is
        		// taken from the record that each one wraps.
        		DatabaseObjectViewer.DatabaseObjectRecord userSelection = (DatabaseObjectViewer.DatabaseObjectRecord) results[i];
                obIds[i] = userSelection.getRecord().getObjectIdentifier();
        	}
        	addObjectIdentifiers(obIds);
        }  
	 
	}
	
 
	/**
	 * Creates one source per identifier, in selection order, and hands each one to the job manager
	 * to add.
	 */
	private void addObjectIdentifiers(ObjectIdentifier[] obIds) {
		for (int i = 0; i < obIds.length; i ++) {
			ETDBObjectSourceType dbsourceType = ETTuningFactory.eINSTANCE.createETDBObjectSourceType();
			dbsourceType.setObjectIdentifier(obIds[i]);
			getTuningJobEditor().getTuningJobManager().createAndAddNewSource(dbsourceType);
		}	
	}

}
