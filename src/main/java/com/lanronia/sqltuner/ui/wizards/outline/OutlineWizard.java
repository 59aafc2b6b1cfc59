/*
 * Creates a stored outline for one tuning case. The constructor picks a model util for the
 * datasource's server type and version, builds the input and script preview pages, and sets up a
 * dialog settings section. init must run once the wizard has a container: it loads existing
 * outlines by category, hands them to the input page, restores the saved category and execute
 * choice, and suggests a name. Leaving the input page rebuilds the script from the entered name
 * and category and shows it in the preview. saveOptions writes the category and execute choice
 * back for the next run.
 */
package com.lanronia.sqltuner.ui.wizards.outline;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.outlines.OutlineDAO;
import com.lanronia.sqltuner.core.outlines.script.OutlineScriptBuilder;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard;
import com.lanronia.sqltuner.ui.wizards.ScriptPreviewWizardPage;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Wizard for creating new stored outline for the selected tuning case
 *
 */
public class OutlineWizard extends AbstractCreationWizard implements IPageChangingListener {

	/**
	 * Section and keys in the dialog settings that hold the last chosen category and the execute
	 * flag between runs.
	 */
	private static final String PREFERENCE_SECTION = "OutlineWizard";
    private static final String PREFERED_CATEGORY = "PreferredCategory";
    private static final String PREFERED_ACTION = "PreferredAction";

    private static Log log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), OutlineWizard.class);

    private ETTuningJobManager tuningManager;
    private OutlineWizardPage inputPage;
    /**
     * Maps each outline category to its outline names. init fills it, and the same map instance is
     * handed to the input page for duplicate checks.
     */
    private Map<String, List<String>> outlines;

    public OutlineWizard(List<ETTuningCase> tuningCases, ETTuningJobManager tuningManager) {
        super(tuningCases, tuningManager);
        this.tuningManager = tuningManager;

        setWindowTitle(ETMessages.NewStoredOutlineWizard_2);
        setDefaultPageImageDescriptor(ETIconManager.getSharedCachedImageDescriptor(ETSharedImageEnum.STORED_OUTLINE_WIZARD));

        // retrieve the model util
		IETDatasource datasource = poolProvider.getDatasource();
        IETDBContentProvider contentProvider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(poolProvider.getDatasource().getUniqueIdentifier());
        // modelUtil is assigned only when a content provider is registered for this datasource's
        // identifier.
        if (contentProvider != null) {
            modelUtil = ETModelUtil.getInstance(contentProvider.getNativeDatasource().getServerType(), datasource.getServerVersionNumber());
        }

        inputPage = new OutlineWizardPage("inputPage", ETMessages.NewStoredOutlineWizard_0, ETMessages.NewStoredOutlineWizard_1); //$NON-NLS-1$
        previewPage = new ScriptPreviewWizardPage("previewPage", poolProvider.getDatasource().getUniqueIdentifier(), ETMessages.NewStoredOutlineWizard_5, ETMessages.NewStoredOutlineWizard_6); //$NON-NLS-1$
        objectsCount = 1;

        createPreferenceSection(PREFERENCE_SECTION);
    }
    
    /**
     * Upper-cases the tuning case name as the default outline name. If delimitIfNecessary changes
     * that name, it is not usable as a plain identifier, so a fixed message text is returned
     * instead.
     */
    private String getSuggestedName(ETTuningCase tc) {
        String suggestedName = tc.getName().toUpperCase();
        String delimitedSuggestedName = modelUtil.delimitIfNecessary(suggestedName);
        
        if (!delimitedSuggestedName.equals(suggestedName))
            return ETMessages.NewStoredOutlineWizard_4;

        return suggestedName;
    }

    @Override
	protected void saveOptions() {
        IDialogSettings section = getDialogSettings().getSection(PREFERENCE_SECTION);
        section.put(PREFERED_CATEGORY, inputPage.getOutlineCategory());
        // Stored as the string "true" or "false" and read back with Boolean.valueOf in
        // initPreferenceSettings.
        section.put(PREFERED_ACTION, Boolean.valueOf(previewPage.isExecute()).toString());
    }

    /**
     * This needs the wizard container, because the existing outlines are loaded through
     * getContainer().run. Load failures are only logged. The page is then set up with whatever
     * outlines holds, or with only the default category when nothing was loaded.
     */
    public void init() {
		// Must be set before run so the container shows progress while outlines load.
		setNeedsProgressMonitor(true);

        try {
        	// Runs forked and cancelable off the UI thread; outlines is assigned there and read
        	// again below only after run returns.
        	getContainer().run(true, true, new IRunnableWithProgress() {
				
				public void run(IProgressMonitor monitor) {
					monitor.beginTask(ETMessages.NewStoredOutlineWizard_3, IProgressMonitor.UNKNOWN);
		        	OutlineDAO outlineDAO = new OutlineDAO(poolProvider);
		            outlines = outlineDAO.getOutlines();
		            // Ensures the default category is always offered, even when no stored outline
		            // uses it.
		            addDefaultElement();
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			log.error(e.getMessage());
		} catch (InterruptedException e) {
			log.error(e.getMessage());
		}
        // A failed or interrupted load leaves outlines null, for example when getOutlines returns
        // null and addDefaultElement then throws inside run. In that case the page gets only the
        // default category with no names.
        if (outlines == null) {
            outlines = new HashMap<String, List<String>>();
            addDefaultElement();
        }
        // Has to come before suggestOutlineName, whose duplicate check reads the map stored by
        // initPage.
        inputPage.initPage(outlines);

        initPreferenceSettings();

		inputPage.suggestOutlineName(getSuggestedName(getTuningCase()));
    }

	/**
	 * Keeps any existing list under the default category and only adds an empty one when the key
	 * is absent.
	 */
	private void addDefaultElement() {
		if (!outlines.containsKey(ETMessages.NewStoredOutlineWizardPage_2)) {
			outlines.put(ETMessages.NewStoredOutlineWizardPage_2, new ArrayList<String>());
		}
	}

    /**
     * Defaults to execute on and the first category. The saved category is matched by position in
     * keySet().toArray(), which lines up with the combo items because initPage built them the same
     * way from the same unchanged map. For example, with keys [A, DEFAULT, B] and saved "B", index
     * 2 is selected. An unknown category falls back to index 0.
     */
    private void initPreferenceSettings() {
        boolean isExecute = true;
        int index = 0;

        IDialogSettings section = getDialogSettings().getSection(PREFERENCE_SECTION);
        if (section != null) {
            String prefAction = section.get(PREFERED_ACTION);
            // A missing key means execute; any stored value other than "true" (ignoring case)
            // means no execute.
            isExecute = prefAction == null ? true : Boolean.valueOf(section.get(PREFERED_ACTION)).booleanValue();

            String preferedCateg = section.get(PREFERED_CATEGORY);
            boolean found = false;
            if (!StringUtils.isEmpty(preferedCateg)) {
                String[] outlineCategories = outlines.keySet().toArray(new String[outlines.size()]);
                for (int i = 0; i < outlineCategories.length && !found; i++) {
                	if (outlineCategories[i].equals(preferedCateg)) {
                		index = i;
                		found = true;
                	}
                }
            }
        }

        previewPage.setExecute(isExecute);
        inputPage.select(index);
    }

	public void addPages() {
		addPage(inputPage);
		addPage(previewPage);
	}

	public ETModelUtil getModelUtil() {
		return modelUtil;
	}

	/**
	 * The wizard works only on the first of the tuning cases passed in.
	 */
	public ETTuningCase getTuningCase() {
		return tuningCases.get(0);
	}

	@Override
	protected String getEditorName() {
		return inputPage.getOutline();
	}

	@Override
	protected String getEditorToolTip() {
		return inputPage.getOutline();
	}

	/**
	 * The original statement comes from the nearest ancestor that is not SIMPLE, or from the root
	 * if every ancestor is SIMPLE. The hinted statement comes from the tuning case itself. Bind
	 * variable values are removed from both before they go into the outline script. The tuning
	 * case must have a parent.
	 */
	@Override
	protected String getScript() {
		OutlineScriptBuilder scriptBuilder = new OutlineScriptBuilder();

		ETTuningCase parentCase = getTuningCase().getParent();
		while (parentCase.getType() == ETTuningCaseType.SIMPLE && parentCase.getParent() != null) {
			parentCase = parentCase.getParent();
		}
		String schema = tuningManager.getSchema(getTuningCase());
		ServerIdentifier serverIdentifier = (ServerIdentifier) poolProvider.getDatasource().getData();
		String originalStatement = TuningCaseUtils.removeBindVariablesValues(parentCase, tuningManager, serverIdentifier);
		String hintStatement = TuningCaseUtils.removeBindVariablesValues(getTuningCase(), tuningManager, serverIdentifier);
		
        String script = scriptBuilder.getScript(inputPage.getOutline(), inputPage.getOutlineCategory(), poolProvider.getDatasource().getUniqueIdentifier(),
        							schema, originalStatement, hintStatement);

		// The raw script is formatted for this datasource before it is shown or executed.
		return TunerUIUtils.formatScript(script, poolProvider.getDatasource().getUniqueIdentifier());
	}

	@Override
	protected void showErrorMessage(Throwable t) {
	    // No parent shell is given, so the dialog is not tied to the wizard window.
	    ErrorDialog.openError(null,
	            ETMessages.OutlineWizard_0,
	            ETMessages.OutlineWizard_1,
	            new Status(IStatus.ERROR, "com.lanronia.sqltuner.ui", 0, t.getLocalizedMessage(), t));
	}

	public void handlePageChanging(PageChangingEvent event) {
		// The preview is rebuilt only when leaving the input page, so each edit to the name or
		// category shows up the next time the preview opens.
		if (event.getCurrentPage().equals(inputPage)) {
		    previewPage.setText(getScript());
		}
	}

	@Override
	protected String getHelpID() {
		return "com.lanronia.sqltuner.help.tuner_new_outline_wizard";
	}

}
