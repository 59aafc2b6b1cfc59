/*
 * Wizard page that shows a script read-only with SQL syntax support and lets the user choose,
 * through two radio buttons, between executing it and opening it in an editor. The choice lives in
 * isExecute; it can be set through setExecute before the controls exist and is copied to the
 * buttons when createControl builds them. Wizards read the choice with isExecute and load the
 * script with setText once the controls are created.
 */
package com.lanronia.sqltuner.ui.wizards;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.text.sql.SQLEditorEnvironment;
import com.lanronia.ui.text.sql.SQLProjectionViewer;
import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class ScriptPreviewWizardPage extends WizardPage {
	private String datasourceID;
	private SQLProjectionViewer textViewer;
	private Document document;
	private Button execute;
	private Button openEditor;
	/**
	 * Defaults to executing; the radio button listeners keep it in step with the selection.
	 */
	private boolean isExecute = true;
	
	public ScriptPreviewWizardPage(String pageName, String datasourceID, String title, String description) {
		super(pageName, title, null);
		
		this.datasourceID = datasourceID;

		setDescription(description);
	}

	public void createControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		// Three columns: the label and the two radio buttons share the first row, and the text
		// area spans all three columns below them.
		container.setLayout(new GridLayout(3, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
		
		createButtons(container);
		createStyledText(container);
				
		setControl(container);
		Dialog.applyDialogFont(parent);
		// Applies any choice made through setExecute before the buttons existed.
		setButtonsState(isExecute);
	}

	private void createButtons(Composite container) {
		
		Label label = new Label(container, SWT.NONE);
		label.setText(ETMessages.ScriptPreviewWizardPage_0);
		
		execute = new Button(container, SWT.RADIO);
		execute.setText(ETMessages.ScriptPreviewWizardPage_1);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.horizontalIndent = 20;
		execute.setLayoutData(gd);
		execute.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isExecute = true;
			}
		});
		
		openEditor = new Button(container, SWT.RADIO);
		openEditor.setText(ETMessages.ScriptPreviewWizardPage_2);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.horizontalIndent = 20;
		openEditor.setLayoutData(gd);		
		openEditor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isExecute = false;
			}
		});		
	}

	protected void createStyledText(Composite composite) {
		
		// The viewer is created with the READ_ONLY style, and setEditable(false) below also blocks
		// edits made through the viewer.
		textViewer = new SQLProjectionViewer(composite, null, null, true,
				SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.FULL_SELECTION);
		EnumParserVersion parserVersion = getParserVersion();
		
		document = new Document();
		textViewer.setDocument(document);
		StyledText styledTextPreview = textViewer.getTextWidget();

		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 3;
		styledTextPreview.setLayoutData(gridData);
		// MOD1 maps to Ctrl or Command depending on the platform, which gives select-all in the
		// preview.
		styledTextPreview.setKeyBinding(SWT.MOD1 | 'A', ST.SELECT_ALL);		
		
		Font font = JFaceResources.getTextFont();
		styledTextPreview.setFont(font);

		SQLSourceViewerConfiguration configuration = new SQLSourceViewerConfiguration();
		// The same parser version drives both the highlighting configuration and the document
		// setup.
		configuration.setParserVersion(parserVersion);
		textViewer.configure(configuration);
		SQLEditorEnvironment.setupDocument(document, parserVersion, SQLEditorPlugin.getDefault().getPreferenceStore());
		textViewer.setEditable(false);
	}
	
	/**
	 * Uses the parser of the datasource with this ID when it can be found, otherwise the default
	 * Oracle parser; e.g. a null or unknown ID falls back to Oracle.
	 */
	private EnumParserVersion getParserVersion() {
		if (datasourceID != null && ETConfigurationManager.getDatasourcebyID(this.datasourceID) != null) {
			return ETParserVersionSupport.getParserVersionByDatasource(
					ETConfigurationManager.getDatasourcebyID(this.datasourceID));
		}
		return ETParserVersionSupport.getDefaultParser(EnumServerType.ORACLE);
	}

	/**
	 * Only valid after createControl, because the document is created there.
	 */
	public void setText(String content) {
		document.set(content);
	}
	
	/**
	 * Clears the text and unconfigures the viewer, so it has the same createControl precondition
	 * as setText.
	 */
	public void dispose() {
		document.set(""); //$NON-NLS-1$
		textViewer.unconfigure();
	}
	
	public boolean isExecute() {
		return isExecute;
	}
	
	public void setExecute(boolean isExecute) {
		this.isExecute = isExecute;
		// The buttons are null before createControl, so at that stage only the flag is stored.
		if (execute != null) {
			setButtonsState(isExecute);
		}
	}
	
	private void setButtonsState(boolean isExecute) {
		execute.setSelection(isExecute);
		openEditor.setSelection(!isExecute);
	}
}
