/*
 * Runs a two-page wizard that collects plan guide settings on an input page, turns them into a
 * creation script, and shows that script on a preview page before the base wizard's finish logic
 * runs. The constructor builds both pages and, when the datasource has a content provider, a model
 * utility. createPageControls then calls init, which fills the input page from the first tuning
 * case or one of its ancestors. When a page change starts from the input page, handlePageChanging
 * regenerates the preview text from getScript, and a successful finish notifies the plan guides
 * manager's listeners.
 */
package com.lanronia.sqltuner.ui.wizards.planguide;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.planguides.PlanGuidesManager;
import com.lanronia.sqltuner.core.planguides.PlanGuidesUtil;
import com.lanronia.sqltuner.core.planguides.scripts.PlanGuidesScriptBuilder;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard;
import com.lanronia.sqltuner.ui.wizards.ScriptPreviewWizardPage;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.swt.widgets.Composite;

/**
 *
 * Class: PlanGuideWizard Description: Wizard for creating or editing a plan guide.
 */
public class PlanGuideWizard extends AbstractCreationWizard implements IPageChangingListener
{
    /** Constant PREFERENCE_SECTION */
    private static final String PREFERENCE_SECTION = "PlanGuideWizard"; //$NON-NLS-1$
    /** Constant PREFERED_CATEGORY */
    private static final String PREFERED_CATEGORY = "PreferredCategory"; //$NON-NLS-1$
    /** Constant PREFERED_ACTION */
    private static final String PREFERED_ACTION = "PreferredAction"; //$NON-NLS-1$

    /**
     * Supplies the datasource for parser version lookup and the catalog used when the script is
     * built.
     */
    private ETTuningJobManager tuningManager;
    /**
     * Null when a new plan guide is being created. Otherwise it is the guide being edited, which
     * changes the title and page description and makes init skip seeding the name, hint, statement
     * and object name.
     */
    private ETPlanGuide planGuide;
    private PlanGuideWizardPage inputPage;
    /**
     * performFinish uses this manager to notify listeners once the base finish succeeds.
     */
    private PlanGuidesManager planGuidesManager;

    /**
     * Constructor for PlanGuideWizard.
     * 
     * @param tuningCases List<ETTuningCase>
     * @param tuningManager ETTuningJobManager
     * @param planGuide ETPlanGuide
     */
    public PlanGuideWizard(List<ETTuningCase> tuningCases, ETTuningJobManager tuningManager, ETPlanGuide planGuide)
    {
        // Must run first because getTuningCase on the next lines reads the list stored by the
        // superclass. An empty list makes that get(0) throw.
        super(tuningCases, tuningManager);
        this.planGuide = planGuide;
        this.tuningManager = tuningManager;
        this.planGuidesManager = new PlanGuidesManager(tuningManager, getTuningCase(), null);
        setWindowTitle(planGuide == null ? ETMessages.PlanGuideWizard_2 : ETMessages.PlanGuideWizard_9);
        
        setDefaultPageImageDescriptor(ETIconManager
                .getSharedCachedImageDescriptor(ETSharedImageEnum.STORED_OUTLINE_WIZARD));

		// modelUtil is assigned only when a content provider is registered for the datasource's
		// unique identifier. getSuggestedName relies on it.
		IETDatasource datasource=poolProvider.getDatasource();
		IETDBContentProvider contentProvider=(IETDBContentProvider) ETConfigurationManager
				.getContentProviderforDatasource(poolProvider.getDatasource().getUniqueIdentifier());
		if(contentProvider!=null)
		{
			modelUtil=ETModelUtil.getInstance(contentProvider.getNativeDatasource().getServerType(),
											  datasource.getServerVersionNumber());
		}

        // The description matches the title choice above: the create text when planGuide is null,
        // and the edit text otherwise.
        inputPage = new PlanGuideWizardPage("inputPage", ETMessages.PlanGuideWizard_0, //$NON-NLS-1$
                planGuide == null ? ETMessages.PlanGuideWizard_1 : ETMessages.PlanGuideWizard_9, planGuide);

        previewPage = new ScriptPreviewWizardPage("previewPage", poolProvider.getDatasource().getUniqueIdentifier(), //$NON-NLS-1$
                ETMessages.PlanGuideWizard_5, ETMessages.PlanGuideWizard_6);

        objectsCount = 1;

        // saveOptions later fetches the dialog settings section by this same name and writes into
        // it.
        createPreferenceSection(PREFERENCE_SECTION);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard#createPageControls(org.eclipse.swt.widgets.Composite)
     */
    public void createPageControls(Composite pageContainer)
    {
        super.createPageControls(pageContainer);
        // Called after the superclass builds the page controls, so initPage and updatePage have
        // widgets to fill.
        init();
    }

    /**
     * Upper-cases the case name and checks whether the model utility would delimit it. If
     * delimiting changes the text, the fixed PlanGuideWizard_4 message is returned. Otherwise the
     * identifier is appended to the PlanGuideWizard_3 prefix, so a case named case1 that needs no
     * delimiting gives that prefix followed by CASE1.
     */
    private String getSuggestedName(ETTuningCase tuningCase)
    {
    	String identifier = tuningCase.getName().toUpperCase();
    	String temp=modelUtil.delimitIfNecessary(identifier);
    	if(!temp.equals(identifier)){
    		return ETMessages.PlanGuideWizard_4;
    	}
    	return ETMessages.PlanGuideWizard_3 + identifier;
    }

    /*
     * @see com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard#saveOptions()
     */
    protected void saveOptions()
    {
        IDialogSettings section = getDialogSettings().getSection(PREFERENCE_SECTION);

        // Stores the chosen plan guide type as its toString text and the execute choice as the
        // string true or false.
        section.put(PREFERED_CATEGORY, inputPage.getPlanGuideType().toString());
        section.put(PREFERED_ACTION, Boolean.valueOf(previewPage.isExecute()).toString());
    }

    private void init()
    {
        inputPage.initPage();
        ETTuningCase tuningCase = getTuningCase();
        ETTuningCase parentCase = tuningCase.getParent();
        // Climbs through SIMPLE ancestors and stops at the first ancestor of another type or at
        // the topmost one, which may itself be SIMPLE. For a chain of case, SIMPLE parent, and
        // non-SIMPLE grandparent, the loop ends at the grandparent. With no parent, parentCase
        // stays null and the case itself is used below.
        while (parentCase != null && parentCase.getType() == ETTuningCaseType.SIMPLE)
        {
            ETTuningCase parent = parentCase.getParent();
            if (parent != null)
                parentCase = parent;
            else
                break;
        }
        // Seeding happens only for a new guide, so an edited guide keeps the values the page
        // loaded from it.
        if (planGuide == null)
        {
            initPreferenceSettings();
            inputPage.suggestPlanGuideName(getSuggestedName(tuningCase));
            inputPage.setOriginalHint(PlanGuidesUtil.getNameforHint(tuningCase.getHintType()));
            inputPage.setOriginalStatement(parentCase != null ? parentCase.getStatement() : tuningCase.getStatement());
            inputPage.setObjectName(getObjectName(parentCase != null ? parentCase : tuningCase));
        }
        // Runs whether creating or editing, so the page always knows which case the guide targets.
        inputPage.setTuningCase(parentCase != null ? parentCase : tuningCase);
        inputPage.updatePage();
    }

    /**
     * Returns an empty string unless the case's source is a database object that is a procedure,
     * function or trigger. In that case the schema and name are combined by PlanGuidesUtil.
     */
    private String getObjectName(ETTuningCase tuningCase)
    {
        String objectName = ""; //$NON-NLS-1$
        ETCaseSource source = tuningCase.getSource();
        if ((source != null) && (source.getSourceType().getType().equals(ETEnumSourceType.DBOBJECT)))
        {
            // The cast is only reached after the source type's kind was checked as DBOBJECT.
            ObjectIdentifier obj = ((ETDBObjectSourceType) source.getSourceType()).getObjectIdentifier();
            EnumObjectType objType = obj.getType_();  
			if (objType.equals(EnumObjectType.PROCEDURE)
					|| objType.equals(EnumObjectType.FUNCTION)
					|| objType.equals(EnumObjectType.TRIGGER))
            {
                objectName = PlanGuidesUtil.getPlanGuideObjectName(obj.getSchema(), obj.getName());
            }
        }
        return objectName;
    }

    private void initPreferenceSettings()
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages()
    {
        // The input page is added first, which makes it the page whose departure triggers script
        // regeneration in handlePageChanging.
        addPage(inputPage);
        addPage(previewPage);
    }

    public ETModelUtil getModelUtil(){
    	return modelUtil;
    }
    /**
     * @return ETTuningCase
     */
    public ETTuningCase getTuningCase()
    {
        // Only the first tuning case drives this wizard. Any further cases in the list are not
        // read here.
        return tuningCases.get(0);
    }

    /**
     * @return PlanGuidesManager
     */
    public PlanGuidesManager getPlanGuidesManager()
    {
        return planGuidesManager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard#getParserVersion()
     */
    public EnumParserVersion getParserVersion()
    {
        return ETParserVersionSupport.getParserVersionByDatasource(tuningManager.getDatasource());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard#getEditorName()
     */
    protected String getEditorName()
    {
        // Both the editor name and its tooltip use the plan guide name typed on the input page.
        return inputPage.getPlanGuideName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard#getEditorToolTip()
     */
    protected String getEditorToolTip()
    {
        return inputPage.getPlanGuideName();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard#getScript()
     */
    protected String getScript()
    {
        PlanGuidesScriptBuilder scriptBuilder = new PlanGuidesScriptBuilder();
        // Every script input comes from the input page except the catalog, which the tuning
        // manager resolves for the first tuning case. The isEditPage flag is passed so the builder
        // can tell editing apart from creation.
        String script = scriptBuilder.getPlanGuideCreationScript(tuningManager.getCatalog(getTuningCase()), inputPage
                .getPlanGuideName(), inputPage.getStatement(), inputPage.getPlanGuideType(), inputPage
                .getModuleOrBatch(), inputPage.getParameters(), inputPage.getHints(), inputPage.isEditPage());
        // The raw script is formatted for the datasource before it is shown or run.
        return TunerUIUtils.formatScript(script, poolProvider.getDatasource().getUniqueIdentifier());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard#showErrorMessage(java.lang.Throwable)
     */
    protected void showErrorMessage(Throwable e)
    {
        // A null parent shell is passed, and the exception's localized message becomes the status
        // text under the UI plugin identifier.
        ErrorDialog.openError(null, ETMessages.PlanGuideWizard_7, ETMessages.PlanGuideWizard_8, new Status(IStatus.ERROR,
                "com.lanronia.sqltuner.ui", 0, e.getLocalizedMessage(), e)); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IPageChangingListener#handlePageChanging(org.eclipse.jface.dialogs.PageChangingEvent)
     */
    public void handlePageChanging(PageChangingEvent event)
    {
        // The script is rebuilt each time the user leaves the input page, so the preview reflects
        // the latest edits.
        if (event.getCurrentPage().equals(inputPage))
            previewPage.setText(getScript());
    }

    /*
     * @see com.lanronia.sqltuner.ui.wizards.AbstractCreationWizard#getHelpID()
     */
    protected String getHelpID()
    {
        return "com.lanronia.sqltuner.help.tuner_new_plan_guide_wizard"; //$NON-NLS-1$
    }
    
    @Override
    public boolean performFinish() {
    	// Listeners are notified only when the base finish reports success. A failed finish
    	// returns false without notifying them.
    	if(super.performFinish()){
        	planGuidesManager.updateListeners();
        	return true;
        }
        return false;
    }

}
