/*
 * Starts a tuning job from the SQL in a text editor: the selected text or, when nothing is
 * selected, the whole document. run(IAction) schedules a background Job whose only work is to post
 * a Runnable to the display thread. That Runnable finds the editor and reads the SQL. It resolves
 * a datasource the same way the new tuning job action does and copies the SQL editor's catalog
 * into the tuning job. It then opens the tuning job editor and adds the SQL there as a new source.
 * The part field, set by setActiveEditor or setActivePart or else filled from the active editor,
 * is the only state shared between the action and its job.
 */
package com.lanronia.sqltuner.ui.actions;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorInput;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.resources.SQLEditorConfigElement;
import com.lanronia.talon.core.support.resources.SQLEditorConfigModel;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.support.SQLEditorManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Action that opens a new tuning job editor for the SQL of the active editor.  Used both in menu and popup.
 */
public class TuneSQLAction extends Action implements IEditorActionDelegate,
        IObjectActionDelegate {

    /**
     * active part ( site for this action )
     */
    private IEditorPart part;

    /**
     * Constructor
     */
    public TuneSQLAction() {
        // The same message serves as the action label, the job name and the title of the error
        // dialogs.
        super(ETMessages.TuneSQLAction_0);
    }


    /*
    * (non-Javadoc)
    *
    * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface
    * .action.IAction, org.eclipse.ui.IEditorPart)
    */
    public void setActiveEditor(final IAction action, final IEditorPart targetEditor) {
        // A null target leaves the job to fall back to the workbench's active editor when it runs.
        part = targetEditor;

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.action.Action#run(org.eclipse.jface.action.IAction)
     */
    public void run(final IAction action) {
        // Define the job - which just opens the new editor.
        final Job job = new TuneSQLJob();

        // Marked neither a user job nor a system job, so it runs in the background without a
        // progress dialog but still appears in the progress view.
        job.setUser(false);
        job.setSystem(false);
        job.schedule();
    }

    public void selectionChanged(final IAction action, final ISelection selection) {
    }

    public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
        // Only editor parts are kept; any other part, such as a view, leaves the previously stored
        // editor in place.
        if ( targetPart instanceof IEditorPart ) {
            this.part = (IEditorPart)targetPart;
        }

    }

    /**
     * The job itself does no editor work; it posts everything to the UI thread, because editors,
     * selections and dialogs must be accessed there.
     */
    private class TuneSQLJob extends Job{

       public TuneSQLJob() {
            super(ETMessages.TuneSQLAction_0);

        }

        @Override
        protected IStatus run(final IProgressMonitor monitor) {
            // The monitor gets an unknown amount of work and is marked done right after the
            // Runnable is posted, so the job reports completion before the editor has opened.
            monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                	try {
                		// When no editor arrived through the delegate methods, the active editor
                		// of the active window is used and kept in the field for later runs.
                		if (part == null) {
                			part = ETWorkbenchUtil.getActiveWorkbenchWindow()
                			.getActivePage().getActiveEditor();
                		}
	
	
                		ITextEditor editor = null;
	
                		// Multi-page SQL editors expose their text page through getSQLEditor; any
                		// other part is cast straight to ITextEditor, and a part that is not one
                		// makes the cast fail into the outer catch.
                		if (part instanceof IMultiPageSQLEditor) {
                			editor = (ITextEditor) ((IMultiPageSQLEditor) part)
                				.getSQLEditor();
                		} else {
                			editor = (ITextEditor) part;
                		}
	
                		// The document comes from the part's adapter, not from the inner text
                		// editor, so the part itself must adapt to IDocument.
                		IDocument sqlDocument = part.getAdapter(IDocument.class);
	
                		int offset = 0;
                		// By default the region covers the whole document, from offset 0 for its
                		// full length.
                		int length = sqlDocument.getLength();

                		ISelection selection = editor.getSelectionProvider()
                			.getSelection();

                		ITextSelection textSelection = null;

                		if (selection instanceof ITextSelection) {
                			textSelection = (ITextSelection) selection;
                		}

                		// if text is selected, use only that text as the SQL to tune
                		if (textSelection != null && !textSelection.isEmpty()
                			&& textSelection.getLength() > 0) {
                			// For example, a 25-character selection starting at offset 40 tunes
                			// only characters 40 to 64.
                			offset = textSelection.getOffset();
                			length = textSelection.getLength();
                		}

                		Region selectedRegion = new Region(offset, length);
	
                		String sqlText=null;
                		try{
                			// If the region falls outside the document, sqlText stays null, and
                			// that null is still passed on as the new source's text.
                			sqlText =sqlDocument.get(selectedRegion.getOffset(), selectedRegion.getLength());
            			}catch(BadLocationException b){
            				//Ignore error
            			}
	
                		IETContentProvider contentProvider = null;
                		
                		// The SQL editor's own content provider is preferred, so the datasource
                		// follows that editor; only other editors fall back to the globally
                		// current provider.
                		if (editor instanceof ISQLEditor)
                			contentProvider = ((ISQLEditor) editor).getContentProvider();
                		else
                			contentProvider = ETConfigurationManager.getCurrentContentProvider();
	
                		IETDatasource selDatasouce = null;

                		// If valid content provider is found then take its datasource
                		if (contentProvider != null)
                			selDatasouce = contentProvider.getDatasource();

                		ETTuningJobEditorInput input = null;

                		// Unsupported server types give a null identifier; when no datasource is
                		// selected, the first configured one is used, or null when none exist.
                		if (selDatasouce != null) {
                			input = new ETTuningJobEditorInput(TunerUtils
                				.isServerTypeSupported(selDatasouce.getServerType()) ? selDatasouce
                				.getUniqueIdentifier()
                				: null);
                		} else {
                			// Get all the data sources and pick the first one
                			IETDatasource[] datasources = ETConfigurationManager
                			.getDatasources();
	
                			input = new ETTuningJobEditorInput(datasources.length > 0 ? datasources[0]
                				.getUniqueIdentifier()
                				: null);
                		}
	
                		// The catalog is copied only for SQL editors whose input adapts to a
                		// tuning job; it is looked up in the SQL editor configuration by the id of
                		// the source editor's input.
                		if ( (editor instanceof ISQLEditor) && ( input.getAdapter(ETTuningJob.class) != null ) ) {
                		
                			SQLEditorConfigModel configModel = ETConfigurationManager.getSQLEditorConfigModel();
                			SQLEditorConfigElement editorConfigElement = configModel.getConfigElement(SQLEditorManager.getEditorInputID(part.getEditorInput()));
                			ETTuningJob job = (ETTuningJob)input.getAdapter(ETTuningJob.class);
                			job.setCatalog(editorConfigElement.getCatalog());
                		}
	
                		try {
                			final ETTuningJobEditor newEditor = (ETTuningJobEditor) ETWorkbenchUtil
                				.getActiveWorkbenchWindow().getActivePage()
                				.openEditor(input,
                					"com.lanronia.sqltuner.ui.tuningjob.editor");
                			// The opened part is cast to the tuning job editor so the SQL can be
                			// added as a new simple source named by TuneSQLAction_1.
                			newEditor.getTuningJobManager().createAndAddSimpleNewSource(ETMessages.TuneSQLAction_1, sqlText);
                		} catch (PartInitException e) {
                			// Failures to create the editor are printed and shown in a dialog
                			// titled with the action name.
                			e.printStackTrace();
                			MessageDialog.openError(Display.getDefault().getActiveShell(), ETMessages.TuneSQLAction_0, e.getLocalizedMessage());
                		}
                	} catch (Exception e) {
                		// Any other failure is printed and reported to the user.
                		e.printStackTrace();
                		// Failures from any earlier step, such as a failed cast or a null
                		// document, end up here and are reported the same way.
                		MessageDialog.openError(Display.getDefault().getActiveShell(), ETMessages.TuneSQLAction_0, e.getLocalizedMessage());
                	}
                }
            });
            // Returns OK at once; errors raised inside the Runnable surface only through dialogs,
            // never in the job's status.
            monitor.done();
            return Status.OK_STATUS;
        }
    }

}
