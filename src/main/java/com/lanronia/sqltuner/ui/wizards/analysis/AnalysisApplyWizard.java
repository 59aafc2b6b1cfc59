/*
 * Single-page wizard that previews a formatted script and remembers whether the user prefers
 * executing it or opening it in an editor. The constructor creates the preview page and ensures
 * the preference section exists. init restores the stored choice, createPageControls fills the
 * preview, and performFinish only stores the choice, leaving the caller to act on isExecute after
 * the wizard closes.
 */
package com.lanronia.sqltuner.ui.wizards.analysis;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.wizards.ScriptPreviewWizardPage;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.ui.ETTalonUIPlugin;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

public class AnalysisApplyWizard extends Wizard {
		 
	private static final String PREFERENCE_SECTION = "AnalysisApplyWizard"; //$NON-NLS-1$
	private static final String PREFERED_ACTION = "PreferredAction"; //$NON-NLS-1$

	protected ScriptPreviewWizardPage previewPage;
	protected String datasourceID;
	private String runnableScript;	
	
	public AnalysisApplyWizard(String dsID, String script, String windowTitle, String pageTitle, String pageDescription) {
		datasourceID = dsID;
		runnableScript = script;
		setWindowTitle(windowTitle);
		setDefaultPageImageDescriptor(ETIconManager.getSharedCachedImageDescriptor(ETSharedImageEnum.APPLY_WIZARD));
				
		previewPage = new ScriptPreviewWizardPage("previewPage", datasourceID, pageTitle, pageDescription); //$NON-NLS-1$
		// Must run before saveOptions, which uses the section without a null check.
		createPreferenceSection(PREFERENCE_SECTION);
	}
	
	protected void createPreferenceSection(String preferenceSection) {
		IDialogSettings dialogSettings = ETTalonUIPlugin.getDefault().getDialogSettings();
		IDialogSettings section = dialogSettings.getSection(preferenceSection);
		if (section == null) {
			section = dialogSettings.addNewSection(preferenceSection);
		}
		setDialogSettings(dialogSettings);
    }

   
	protected EnumParserVersion getParserVersion() {
		if (datasourceID != null && ETConfigurationManager.getDatasourcebyID(this.datasourceID) != null) {
			return ETParserVersionSupport.getParserVersionByDatasource(
					ETConfigurationManager.getDatasourcebyID(this.datasourceID));
		}
		// Same datasource lookup and Oracle fallback as the preview page.
		return ETParserVersionSupport.getDefaultParser(EnumServerType.ORACLE);
	}
	
	@Override
	public boolean performFinish() {
		saveOptions();
		return true;
	}
		
	protected void saveOptions() {
		IDialogSettings section = getDialogSettings().getSection(PREFERENCE_SECTION);
		// Stored as the text "true" or "false".
		section.put(PREFERED_ACTION, Boolean.valueOf(previewPage.isExecute()).toString());
	}
	
	/**
	 * Restores the saved choice into the preview page; without this call the page keeps its
	 * default of executing.
	 */
	public void init() {
		initPreferenceSettings();
	}
	
	private void initPreferenceSettings() {
		boolean isExecute = true;
		IDialogSettings section = getDialogSettings().getSection(PREFERENCE_SECTION);
		if(section != null ) {
			String prefAction = section.get(PREFERED_ACTION);
			// A missing value means execute; any stored text other than "true", ignoring case,
			// means open in the editor.
			isExecute = prefAction == null ? true : Boolean.valueOf(section.get(PREFERED_ACTION)).booleanValue();
		}
		previewPage.setExecute(isExecute);
	}
	
	@Override
	public void addPages() {
		addPage(previewPage);
	}
	
	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);
		// The page controls must exist first, because setText writes into the document created by
		// the page's createControl.
		previewPage.setText(getScript());
	}

	protected String getScript() {
		// The script is formatted for the datasource before it is displayed.
		return TunerUIUtils.formatScript(runnableScript, datasourceID);
	}
	
	public boolean isExecute(){
		return previewPage.isExecute();
	}
	
}
