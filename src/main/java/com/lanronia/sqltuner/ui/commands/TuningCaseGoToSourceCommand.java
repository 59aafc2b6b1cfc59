/*
 * Opens the place a tuning case's statement came from and, where it can, highlights the statement
 * there. After setConsumer and setDatasourceID, execute() branches on the source type. A custom
 * source opens a new SQL editor on the statement text for the datasource. A database object source
 * runs the extract action for the object and highlights the statement once the extract job
 * finishes. An SQL file source opens the file from the workspace or the local file system, or
 * activates an editor already open on it. Highlighting goes through openEditorAndRevealText and
 * findAndRevealText, which search the SQL editor's document for the trimmed statement.
 */
package com.lanronia.sqltuner.ui.commands;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbobject.facilities.actions.ActionManager;
import com.lanronia.dbobject.facilities.actions.ActionMap;
import com.lanronia.dbobject.generic.FactoryObjectRoot;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningSourceType;
import com.lanronia.sqltuner.ui.ETMessages;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.actions.ETSimpleActionSelection;
import com.lanronia.talon.ui.actions.thunderbolt.generic.ETExtractAction;
import com.lanronia.talon.ui.support.NonExistingFileEditorInput;
import com.lanronia.talon.ui.support.SQLEditorManager;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Command to go to source for the selected case.
 */

public class TuningCaseGoToSourceCommand extends Action{

    
    /**
     * Log
     */
    private static Log log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(),
            TuningCaseGoToSourceCommand.class);
    
    /**
     * The tuning case whose source is shown
     */
    private ETTuningCase tuningCase;


    
    /**
     * ID of the datasource the case belongs to
     */
    private String datasourceID;
    
    /**
     * Must be called before execute, which reads the case's source and statement.
     */
    public void setConsumer(ETTuningCase tuningCaseConsumer)
    {
        this.tuningCase = tuningCaseConsumer;
    }
    
    /**
     * @param dsId
     *            the datasource ID to set
     */
    public void setDatasourceID(String dsId) {
        // The custom and database object branches return without doing anything when this is null
        // or names no configured datasource.
        this.datasourceID = dsId;
    }

    /**
     * Execute this command. Method to determine what should happen if user request to go to source for a case.
     */
    public void execute()
    {
    	ETTuningSourceType sourceType = tuningCase.getSource().getSourceType();
    	// The statement is trimmed once here and used as the search text wherever it is
    	// highlighted.
    	String statementText = tuningCase.getStatement().trim();

        if (sourceType.getType().equals(ETEnumSourceType.CUSTOM)) {

        	// The custom branch also needs a non-empty statement; with a null or empty one nothing
        	// opens.
        	if(tuningCase == null || datasourceID == null
        			|| ETConfigurationManager.getDatasourcebyID(datasourceID) == null
        			|| StringUtils.isEmpty(tuningCase.getStatement())) {
        		return;
        	}

            final String pContent = tuningCase.getStatement();
            final String pEditorTitle = ETMessages.TuningCaseGoToSourceCommand_0;
            final String pEditorTooltip = ETMessages.TuningCaseGoToSourceCommand_0;
            // Editor creation is posted to the display thread, so execute returns before the new
            // SQL editor exists.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if(pContent != null) {
                        SQLEditorManager.createNewSQLEditor(
                                ETWorkbenchUtil.getActiveWorkbenchWindow(),
                                pEditorTitle, 
                                pContent, 
                                pEditorTooltip,
                                datasourceID, 
                                false, 
                                false);
                    }
                }
            });
        } else if (sourceType.getType().equals(ETEnumSourceType.DBOBJECT)) {
        	// A DBOBJECT type is cast to ETDBObjectSourceType; a source without an object
        	// identifier does nothing.
        	ETDBObjectSourceType dbsource = (ETDBObjectSourceType)sourceType;
        	if(dbsource.getObjectIdentifier() != null) {
                if(datasourceID == null || 
                        ETConfigurationManager.getDatasourcebyID(datasourceID) == null) {
                    return;
                }
                ObjectIdentifier objectIdentifier =  dbsource.getObjectIdentifier();
                // The content provider for the datasource is cast to a database provider because
                // its native datasource is needed to look up actions for the object's type.
                IETDBContentProvider provider = 
                    (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(datasourceID);

                ActionMap actionMap = ActionManager.getActionMap(
                        provider.getNativeDatasource(),objectIdentifier.getType());

                // The extract action is looked up by name in the action map for that datasource
                // and object type.
                com.lanronia.dbobject.facilities.actions.Action tbAction = actionMap.getAction("Extract"); // Get extract action

                Collection<ObjectRoot> objectRoots = new ArrayList<ObjectRoot>();
                // The selection holds exactly one object root, built from the identifier and
                // paired with the provider.
                objectRoots.add(FactoryObjectRoot.create(objectIdentifier));

                ETSimpleActionSelection sas = new ETSimpleActionSelection(objectRoots, provider);
                

                ETExtractAction extractAction = new ETExtractAction();
                
                extractAction.initialize(tbAction, sas);
                
                // once the extract has opened the SQL editor, highlight the statement in it
                extractAction.getJob().addJobChangeListener(new JobChangeAdapter() {

					// When the extract job ends, the UI work runs synchronously on the display
					// thread; the statement is searched only if the active part is then the
					// multi-page SQL editor, otherwise nothing is highlighted.
					@Override
					public void done(IJobChangeEvent event) {
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								IWorkbenchPage activePage = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
								ISQLEditor sqlEditor = null;
								if (activePage.getActivePartReference().getId().equals("com.lanronia.ui.editors.MultiPageSQLEditor")) {
									sqlEditor = ((IMultiPageSQLEditor)activePage.getActiveEditor()).getSQLEditor();
									findAndRevealText(sqlEditor, statementText);
								}
							}
						});
					}
                	
                });
                
                // The listener is registered before run, so it is already attached when the
                // extract job finishes.
                extractAction.run();
        	}
        }
        else if (sourceType.getType().equals(ETEnumSourceType.SQLFILE)) {
        	// open editor
        	IWorkbenchPage activePage = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
        	// The SQL file branch acts only when the tuning job editor is the active part; from
        	// any other part it does nothing.
        	String partId = activePage.getActivePartReference().getId();
        	IEditorPart part = null;
        	ISQLEditor sqlEditor = null;
			try {
				if (partId.equals("com.lanronia.sqltuner.ui.tuningjob.editor")) { 
					IPath path = ((ETSQLFileSourceType) sourceType).getPath();
					// Check if the sql file is in the workspace.
					if (ResourcesPlugin.getWorkspace().getRoot().exists(path)) {
						// A workspace file is opened in the multi-page SQL editor by id, and the
						// highlight follows only if that editor then became the active part.
						IFile file = ETTalonCore.getWorkspace().getRoot().getFile(path);
						part = activePage.openEditor(new FileEditorInput(file), "com.lanronia.ui.editors.MultiPageSQLEditor");
						activePage = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
						if (activePage.getActivePartReference().getId().equals("com.lanronia.ui.editors.MultiPageSQLEditor")) {
							sqlEditor = ((IMultiPageSQLEditor)part).getSQLEditor();
							findAndRevealText(sqlEditor, statementText);
						}
					} else {
						// check if file is already opened
						part = null;
						// For a path outside the workspace, an open editor whose input is a
						// NonExistingFileEditorInput with the same path is activated and reused,
						// and execute returns at the first match.
						IEditorReference[] editors = activePage.getEditorReferences();
						for(int j = 0 ; j < editors.length; j++) {
							IEditorReference ref = editors[j];
							// getEditor(false) does not restore editors that are not yet
							// instantiated, so those give a null part and are skipped.
							part = ref.getEditor(false);
							Object input = null;
							if (part != null)
								input = part.getEditorInput();

							if (input instanceof NonExistingFileEditorInput) {
								NonExistingFileEditorInput finput = (NonExistingFileEditorInput) input;
								if (finput.getFilePath().equals(path))
                                                {
                                                    //first open the file, then highlight text
                                                    activePage.activate(part);
                                                    //the editor is open
                                                    openEditorAndRevealText(part, statementText);
                                                    return;
                                                } 
							}
						}
						// With no matching open editor, the path is opened from the local file
						// system in the editor IDE chooses for it, and the statement is then
						// highlighted.
						IFileStore fileStore = EFS.getLocalFileSystem().getStore(path);
						if (fileStore.fetchInfo().exists()) {
							try {
								part = IDE.openEditorOnFileStore(activePage, fileStore);
								openEditorAndRevealText(part, statementText);
							} catch (PartInitException e) {
								log.error(e, e);
								return;
							}
						} else {
							// A missing file only produces a warning naming the file.
							MessageDialog.openWarning(null, ETMessages.GoToSourceCommand_0, ETMessages.bind(ETMessages.GoToSourceCommand_1, fileStore.getName()));
							return;
						}
					}
				}
			} catch (PartInitException e) {
				// Failures to open the workspace file are logged only.
				log.error(e, e);
			}
		}
        
	}
    
	// Find the sql statement in the source code 
	private void openEditorAndRevealText(IEditorPart part,String statementText) {
		// Highlights only when the active part is the multi-page SQL editor and a part was passed
		// in; the given part itself is cast to IMultiPageSQLEditor.
		IWorkbenchPage activePage = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
		ISQLEditor sqlEditor = null;
		if (activePage.getActivePartReference().getId().equals("com.lanronia.ui.editors.MultiPageSQLEditor")) {
			if (part != null) {
				sqlEditor = ((IMultiPageSQLEditor)part).getSQLEditor();
				findAndRevealText(sqlEditor, statementText);
			}
		}
	}
	
    private static void findAndRevealText(ISQLEditor sqlEditor, String text) {
        FindReplaceDocumentAdapter searchAdapter = new FindReplaceDocumentAdapter(sqlEditor.getDocument());
        IRegion region = null;
        try {
            // Searches forward from offset 0, ignoring case, without whole-word matching, treating
            // the text literally; only the first occurrence is found.
            region = searchAdapter.find(0, text, true, false, false, false);
        } catch (BadLocationException e) {
        }

        // When the text is not found or the search throws, region stays null and the selection is
        // left as it was; otherwise the editor is cast to TextEditor to select and scroll to the
        // match.
        if (region != null) {
            ((TextEditor) sqlEditor).selectAndReveal(region.getOffset(), region.getLength());
        }
    }
	
}
