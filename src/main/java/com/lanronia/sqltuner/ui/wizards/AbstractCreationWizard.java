/*
 * Base for wizards that build a SQL script for a set of tuning cases and then either run it
 * against the connection pool or open it in a SQL editor, depending on the choice made on the
 * preview page. Subclasses supply the script, help ID, editor name and object count. performFinish
 * drives the flow: it runs runScript in a forked progress operation and records which object
 * indexes succeeded, so getCreatedObjectsCount can report them afterwards.
 */
package com.lanronia.sqltuner.ui.wizards;

import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.utils.SQLExecutionException;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.ui.ETTalonUIPlugin;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.support.SQLEditorManager;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractCreationWizard extends AbstractTuningWizard {
	protected ScriptPreviewWizardPage previewPage;
	/**
	 * Indexes of objects counted as created; performFinish refills it with 0..objectsCount-1
	 * before running and narrows it from the exception on failure.
	 */
	protected List<Integer> successObjectIndexes = new ArrayList<Integer>();
	/**
	 * Set by subclasses; zero makes performFinish close the wizard without doing anything.
	 */
	protected int objectsCount;

	public AbstractCreationWizard(List<ETTuningCase> tuningCases,
			IConnectionPoolProvider poolProvider) {
		super(tuningCases, poolProvider);
	}
	
	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), getHelpID());
	}

	protected abstract String getHelpID();
	
	/**
	 * Splits the script into statements with a fragment manager chosen by the datasource's parser
	 * version, then runs them; a parse IOException is rethrown as SQLExecutionException so
	 * performFinish handles it like an execution failure.
	 */
	protected void runScript(final String script) {
		final IFragmentManager manager = FragmentManagerFactory.createFragmentManager(getParserVersion());
		try {
			manager.parse(script);
		} catch (IOException e) {
			throw new SQLExecutionException(e.getMessage());
		}
		TunerUtils.runStatements(manager.getStatements(), poolProvider, false);
	}

	protected EnumParserVersion getParserVersion() {
		return ETParserVersionSupport.getParserVersionByDatasource(poolProvider.getDatasource());
	}

	public int getCreatedObjectsCount() {
		return successObjectIndexes.size();
	}

	public int getObjectCount() {
		return objectsCount;
	}
	
	protected void saveOptions() { }
	
	protected abstract void showErrorMessage(final Throwable exp);

	public boolean performFinish() {
		
		// With no objects to create the wizard closes without saving options, running the script
		// or opening an editor.
		if (objectsCount == 0) {
			return true;
		}		
		
		saveOptions();
		final String script = getScript();
		// The subclass must assign previewPage before this point is reached.
		if (previewPage.isExecute()) {
			// All indexes are assumed successful up front, e.g. objectsCount 3 gives [0, 1, 2],
			// and only a SQLExecutionException replaces the list with its own successful
			// statements.
			successObjectIndexes = new ArrayList<Integer>();
			for (int i = 0; i < objectsCount; i++) {
				successObjectIndexes.add(i);
			}	
			try {
				// Forked and not cancelable; the runnable runs off the UI thread, calls terminate
				// after the script, and any exception it throws arrives wrapped in
				// InvocationTargetException.
				getContainer().run(true, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							monitor.beginTask(ETMessages.AbstractCreationWizard_0, IProgressMonitor.UNKNOWN);
							runScript(script);					
							terminate();
							monitor.done();
						}
					}
				);
				return true;
			} catch (InvocationTargetException e) {
				Throwable actualException = e.getCause();
				// Prefers the target exception and falls back to the cause.
				if (e.getTargetException() != null) {
					actualException = e.getTargetException();
				}
				if (actualException instanceof SQLExecutionException) {
					successObjectIndexes = ((SQLExecutionException) actualException).getSuccessStatements();
				}
				// Returning false keeps the wizard open after the error is shown.
				showErrorMessage(actualException);
				return false;
			} catch (InterruptedException e) {
				showErrorMessage(e);
				return false;
			}
		}
		// Reached only when the user chose to open the script in an editor.
		openEditor(script);
		return true;
	}

	/**
	 * Hook that runs after the script completes without an exception, still inside the progress
	 * runnable.
	 */
	protected void terminate() { }

	protected abstract String getEditorName();
	
	protected String getEditorToolTip() {
		return getEditorName();
	}

	protected abstract String getScript();
	
	/**
	 * Ensures the named section exists in the plugin dialog settings and hands the whole settings
	 * object to the wizard, so subclasses can look the section up later without a null check.
	 */
	protected void createPreferenceSection(String preferenceSection) {
		IDialogSettings dialogSettings = ETTalonUIPlugin.getDefault().getDialogSettings();
		IDialogSettings section = dialogSettings.getSection(preferenceSection);
		if (section == null) {
			section = dialogSettings.addNewSection(preferenceSection);
		}
		setDialogSettings(dialogSettings);
    }
	
	protected void openEditor(String script) {
		
		final String name = getEditorName();
		
		final String tooltip = getEditorToolTip();
		
		// asyncExec defers opening until the current UI event, such as the finish press, has
		// completed; a null script opens nothing.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (script != null) {
					SQLEditorManager.createNewSQLEditor(
							ETWorkbenchUtil.getActiveWorkbenchWindow(), 
							name, 
							script, 
							tooltip, 
							poolProvider.getDatasource().getUniqueIdentifier(),
							false,
							false);
				}
			}
		});		
	}
}
