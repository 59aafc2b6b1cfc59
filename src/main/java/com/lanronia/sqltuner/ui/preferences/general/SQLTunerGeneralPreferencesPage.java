/*
 * Builds a preference page for the SQL tuner's general settings and moves values between its SWT
 * controls and two stores: the UI plugin's preference store and the configuration-scope node
 * "com.lanronia.sqltuner.core". createContents lays out five groups, each reading its starting
 * values. The three colours and two cost limits are written into the plugin store on every change,
 * so a results grid in the active tuning-job editor redraws at once. Because of that live write,
 * the page keeps the values seen at creation or at the last apply, and performCancel writes them
 * back. performApply, also run by performOk, saves every control and flushes the configuration
 * node.
 */
package com.lanronia.sqltuner.ui.preferences.general;

import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The control fields stay null until createContents builds them, and performDefaults and
 * performApply read them directly, so both need the page's contents to exist first.
 */
public class SQLTunerGeneralPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage
{
	private IPreferenceStore store;
	private ColorSelector colorSelector;
	private ColorSelector bestColorSelector;
	private ColorSelector worseColorSelector;
	private Button alwaysConnect;
	private Button neverConnect;
	private Button promptConnect;
	private Spinner bestColorSpinner;
	private Spinner worseColorSpinner;
	private Button elapsedTimeExceeds;
	private Spinner repetitionsSpinner;
	private Spinner fetchSizeSpinner;
	private Spinner elapsedTimePrecisionSpinner;
	private Button sameCountCheck;
	private Button sameOrderCheck;
	/**
	 * Values as first shown or as last applied; performCancel writes them back to undo the live
	 * edits made through updateEditorColors.
	 */
	private int bestColorSpinerOldValue;
	private int worseColorSpinerOldValue;
	private RGB colorOld;
	private RGB bestColorOld;
	private RGB worseColorOld;
	private Button cost;
	private Button elapsedTime;
	/**
	 * Connection flags captured when the contents are built and refreshed on apply; performCancel
	 * restores them because performDefaults writes these keys straight into the store.
	 */
	private boolean autoConnectOld;
	private boolean promptConnectOld;
	
	public SQLTunerGeneralPreferencesPage()
	{
		// The store is set before being read back, so the store field refers to the plugin store
		// from here on.
		this.setPreferenceStore(SQLTunerUIPlugin.getDefault().getPreferenceStore());
		store = this.getPreferenceStore();
	}

	@Override
	protected Control createContents(Composite parent)
	{
		parent.setLayout(new GridLayout());

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Every group below spans both columns, so the groups stack one per row in the order they
		// are created.
		comp.setLayout(new GridLayout(2, false));
		
		createConnectionGroup(comp);
		createCasesOrderingGroup(comp);
		createColorsGroup(comp);
		createExecutionGroup(comp);
		createDataRequirementGroup(comp);
		
		applyDialogFont(parent);
		
		// Captured here so a cancel can restore the flags after performDefaults has overwritten
		// them in the store.
		autoConnectOld = store.getBoolean("AUTO_CONNECT_DATASOURCE");
		promptConnectOld = store.getBoolean("PROMPT_ON_CONNECT_DATASOURCE");
		// The radio selections are derived from store flags rather than read in the group
		// builders, and they need the buttons to exist, so they run after all groups are built.
		updateConnectSelection();
		updateWinnerCategorySelection();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanronia.sqltuner.help.tuner_job_editor_preferences"); //$NON-NLS-1$

		return null;
	}
	
	private void createCasesOrderingGroup(Composite comp) {
		Group orderCasesGroup = new Group(comp, SWT.LEFT);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		orderCasesGroup.setLayoutData(gd);
		orderCasesGroup.setLayout(new GridLayout(3, false));
		orderCasesGroup.setText(ETMessages.SQLTunerGeneralPreferencesPage_24);
		
		// Cost and elapsed time are radio buttons in one group, so selecting one clears the other;
		// performApply stores the pair as the single COST_WINNER_CATEGORY flag.
		cost = new Button(orderCasesGroup, SWT.RADIO);
		cost.setText(ETMessages.SQLTunerGeneralPreferencesPage_25);
		cost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		elapsedTime = new Button(orderCasesGroup, SWT.RADIO);
		elapsedTime.setText(ETMessages.SQLTunerGeneralPreferencesPage_26);
		elapsedTime.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalAlignment = GridData.BEGINNING;
	}
	
	private void createConnectionGroup(Composite comp) {
		Group connectGroup = new Group(comp, SWT.LEFT);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		connectGroup.setLayoutData(gd);
		connectGroup.setLayout(new GridLayout(3, false));
		connectGroup.setText(ETMessages.SQLTunerGeneralPreferencesPage_4);
				
		// Three radio buttons map onto two store flags; updateConnectSelection and performApply
		// hold the mapping in both directions.
		alwaysConnect = new Button(connectGroup, SWT.RADIO);
		alwaysConnect.setText(ETMessages.SQLTunerGeneralPreferencesPage_5);
		alwaysConnect.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		neverConnect = new Button(connectGroup, SWT.RADIO);
		neverConnect.setText(ETMessages.SQLTunerGeneralPreferencesPage_6);
		neverConnect.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		promptConnect = new Button(connectGroup, SWT.RADIO);
		promptConnect.setText(ETMessages.SQLTunerGeneralPreferencesPage_7);
		gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalAlignment = GridData.BEGINNING;
		promptConnect.setLayoutData(gd);
	}
	
	private void createColorsGroup(Composite comp) {
		Group colorGroup = new Group(comp, SWT.LEFT);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		colorGroup.setLayoutData(gd);
		// Four columns per row: label, colour button, limit label, limit spinner.
		GridLayout layout = new GridLayout(4, false);
		colorGroup.setLayout(layout);
		colorGroup.setText(ETMessages.SQLTunerGeneralPreferencesPage_8);
		
		Label colorSelectorLabel = new Label(colorGroup, SWT.NONE);
		colorSelectorLabel.setText(ETMessages.SQLTunerGeneralPreferencesPage_0);
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		colorSelectorLabel.setLayoutData(gd);
		
		// One listener is shared by all three colour selectors; each change writes all colours and
		// limits to the store and redraws an open results grid, so the preview follows the dialog
		// before OK or Apply.
		IPropertyChangeListener changeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				updateEditorColors();
			}
		};
		
		colorSelector = new ColorSelector(colorGroup);
		colorSelector.addListener(changeListener);
		// Kept as colorOld so performCancel can undo the live writes made while the page is open.
		colorOld = PreferenceConverter.getColor(store, "COST_COLOR");
		colorSelector.setColorValue(colorOld);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.horizontalAlignment = GridData.BEGINNING;
		colorSelector.getButton().setLayoutData(gd);
		
		// The first colour row has no limit, so two empty labels fill its last two columns and
		// keep the following rows aligned.
		new Label(colorGroup, SWT.NONE);
		new Label(colorGroup, SWT.NONE);

		Label colorSelectorLabel1 = new Label(colorGroup, SWT.NONE);
		colorSelectorLabel1.setText(ETMessages.SQLTunerGeneralPreferencesPage_2);
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		colorSelectorLabel1.setLayoutData(gd);
		
		bestColorSelector = new ColorSelector(colorGroup);
		bestColorSelector.addListener(changeListener);
		bestColorOld = PreferenceConverter.getColor(store, "BEST_COST_COLOR");
		bestColorSelector.setColorValue(bestColorOld);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.horizontalAlignment = GridData.BEGINNING;
		bestColorSelector.getButton().setLayoutData(gd);
		
		colorSelectorLabel1 = new Label(colorGroup, SWT.NONE);
		colorSelectorLabel1.setText(ETMessages.SQLTunerGeneralPreferencesPage_9);
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalIndent = 20;
		colorSelectorLabel1.setLayoutData(gd);
		
		bestColorSpinner = new Spinner(colorGroup, SWT.BORDER);
		// Only the minimum is set, so the SWT default maximum applies, unlike the worse-cost
		// spinner capped at 999.
		bestColorSpinner.setMinimum(1);
		bestColorSpinner.setIncrement(1);
		bestColorSpinner.setPageIncrement(10);
		bestColorSpinerOldValue = store.getInt("BEST_COST_LIMIT");
		bestColorSpinner.setSelection(bestColorSpinerOldValue);
		// Shared by both limit spinners; it routes through the same live update as the colour
		// listener.
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEditorColors();
			}
		};
		bestColorSpinner.addSelectionListener(selectionAdapter);
		
		Label colorSelectorLabel2 = new Label(colorGroup, SWT.NONE);
		colorSelectorLabel2.setText(ETMessages.SQLTunerGeneralPreferencesPage_3);
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		colorSelectorLabel2.setLayoutData(gd);
		
		worseColorSelector = new ColorSelector(colorGroup);
		worseColorSelector.addListener(changeListener);
		worseColorOld = PreferenceConverter.getColor(store, "WORSE_COST_COLOR");
		worseColorSelector.setColorValue(worseColorOld);
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.horizontalAlignment = GridData.BEGINNING;
		worseColorSelector.getButton().setLayoutData(gd);

		colorSelectorLabel1 = new Label(colorGroup, SWT.NONE);
		colorSelectorLabel1.setText(ETMessages.SQLTunerGeneralPreferencesPage_10);
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalIndent = 20;
		colorSelectorLabel1.setLayoutData(gd);
		
		worseColorSpinner = new Spinner(colorGroup, SWT.BORDER);
		worseColorSpinner.setMinimum(1);
		worseColorSpinner.setMaximum(999);
		worseColorSpinner.setIncrement(1);
		worseColorSpinner.setPageIncrement(10);
		worseColorSpinerOldValue = store.getInt("WORSE_COST_LIMIT");
		worseColorSpinner.setSelection(worseColorSpinerOldValue);
		worseColorSpinner.addSelectionListener(selectionAdapter);
	}
	
	private void createExecutionGroup(Composite comp) {
		Group executionGroup = new Group(comp, SWT.LEFT);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		executionGroup.setLayoutData(gd);
		executionGroup.setLayout(new GridLayout(3, false));
		executionGroup.setText(ETMessages.SQLTunerGeneralPreferencesPage_11);
		
		// These execution settings live in the configuration node, not the plugin store; the
		// second argument of each getter is the value used when the key is absent.
		IEclipsePreferences node = new ConfigurationScope().getNode("com.lanronia.sqltuner.core");

		elapsedTimeExceeds = new Button(executionGroup, SWT.CHECK);
		elapsedTimeExceeds.setText(ETMessages.SQLTunerGeneralPreferencesPage_23);
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = GridData.BEGINNING;
		elapsedTimeExceeds.setLayoutData(gd);
		// The check takes one column; the next label spans all three, so it wraps onto a new row.
		elapsedTimeExceeds.setSelection(node.getBoolean("ELAPSED_TIME_EXCEEDS", false));
		
		Label caseExecutionLabel = new Label(executionGroup, SWT.NONE);
		caseExecutionLabel.setText(ETMessages.SQLTunerGeneralPreferencesPage_12);
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalSpan = 3;
		caseExecutionLabel.setLayoutData(gd);
		
		Label repetitionsSpinnerLabel = new Label(executionGroup, SWT.NONE);
		repetitionsSpinnerLabel.setText(ETMessages.SQLTunerGeneralPreferencesPage_15);
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = GridData.BEGINNING;
		repetitionsSpinnerLabel.setLayoutData(gd);
		
		// Range 1 to 1000; unlike the cost limits, this value reaches the store only on Apply or
		// OK.
		repetitionsSpinner = new Spinner(executionGroup, SWT.BORDER);
		repetitionsSpinner.setMinimum(1);
		repetitionsSpinner.setMaximum(1000);
		repetitionsSpinner.setIncrement(1);
		repetitionsSpinner.setPageIncrement(10);
		repetitionsSpinner.setSelection(store.getInt("CASE_EXECUTION_REPETITIONS"));
		
		// Empty label fills the third column so each label and spinner pair stays on its own row.
		new Label(executionGroup, SWT.NONE);

		Label fetchSizeSpinnerLabel = new Label(executionGroup, SWT.NONE);
		fetchSizeSpinnerLabel.setText(ETMessages.SQLTunerGeneralPreferencesPage_16);
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = GridData.BEGINNING;
		fetchSizeSpinnerLabel.setLayoutData(gd);
		
		fetchSizeSpinner = new Spinner(executionGroup, SWT.BORDER);
		fetchSizeSpinner.setMinimum(1);
		fetchSizeSpinner.setMaximum(1000);
		fetchSizeSpinner.setIncrement(1);
		fetchSizeSpinner.setPageIncrement(10);
		fetchSizeSpinner.setSelection(store.getInt("CASE_EXECUTION_FETCH_SIZE"));

		new Label(executionGroup, SWT.NONE);
		
		Label timePrecisionSpinnerLabel = new Label(executionGroup, SWT.NONE);
		timePrecisionSpinnerLabel.setText(ETMessages.SQLTunerGeneralPreferencesPage_18);
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = GridData.BEGINNING;
		timePrecisionSpinnerLabel.setLayoutData(gd);
		
		elapsedTimePrecisionSpinner = new Spinner(executionGroup, SWT.BORDER);
		elapsedTimePrecisionSpinner.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		elapsedTimePrecisionSpinner.setMinimum(0);
		elapsedTimePrecisionSpinner.setMaximum(10);
		elapsedTimePrecisionSpinner.setIncrement(1);
		elapsedTimePrecisionSpinner.setPageIncrement(2);
		// Range 0 to 10; an absent key shows as 2.
		elapsedTimePrecisionSpinner.setSelection(node.getInt("ELAPSED_TIME_PRECISION", 2));
		
		new Label(executionGroup, SWT.NONE);
	}
	
	private void createDataRequirementGroup(Composite comp) {
		Group dataRequirementGroup = new Group(comp, SWT.LEFT);
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, false);
		gd.horizontalSpan = 2;
		dataRequirementGroup.setLayoutData(gd);
		dataRequirementGroup.setLayout(new GridLayout(3, false));
		dataRequirementGroup.setText(ETMessages.SQLTunerGeneralPreferencesPage_19);
		
		// Same node as the execution group; an absent key shows same count on and same order off.
		IEclipsePreferences node = new ConfigurationScope().getNode("com.lanronia.sqltuner.core");

		sameCountCheck = new Button(dataRequirementGroup, SWT.CHECK);
		sameCountCheck.setText(ETMessages.SQLTunerGeneralPreferencesPage_20);
		sameCountCheck.setSelection(node.getBoolean("SAME_COUNT", true));
		
		sameOrderCheck = new Button(dataRequirementGroup, SWT.CHECK);
		sameOrderCheck.setText(ETMessages.SQLTunerGeneralPreferencesPage_21);
		sameOrderCheck.setSelection(node.getBoolean("SAME_ORDER", false));
		
		Label dataRequirementNote = new Label(dataRequirementGroup, SWT.NONE);
		dataRequirementNote.setText(ETMessages.SQLTunerGeneralPreferencesPage_22);
		
		// Each of the three controls has its own layout data. Each spans all three columns and so
		// takes a row of its own.
		gd = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalSpan = 3;
		sameCountCheck.setLayoutData(gd);
		sameOrderCheck.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false, 3, 1));
		dataRequirementNote.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, false, false, 3, 1));
	}
	
	@SuppressWarnings("nls")
	private ETTuningJobEditorResultsPage getTuningJobResultsPage() {
		// Returns the results page only when the active editor is a tuning-job editor showing that
		// page; any other editor gives null and the caller skips the redraw.
		IWorkbenchPage page = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage();
		IEditorPart part = page.getActiveEditor();
		
		if (part instanceof ETTuningJobEditor) {
			Object selectedPage = ((ETTuningJobEditor)part).getSelectedPage();

			if (selectedPage instanceof ETTuningJobEditorResultsPage) {
				return (ETTuningJobEditorResultsPage)selectedPage;
			}
		}
		
		return null;
	}
	
	private void updateEditorColors() {
		// The store is written before the redraw, so the repaint runs after the new colours and
		// limits are already in the plugin store.
		updateStoreValues();

		ETTuningJobEditorResultsPage page = getTuningJobResultsPage();
		if (page != null) {
			page.getCasesGridViewer().getGrid().redraw();
		}
	}
	
	private void updateConnectSelection() {
		// Prompt wins: prompt true selects only promptConnect whatever auto holds; prompt false
		// with auto true selects alwaysConnect; both false selects neverConnect.
		boolean prompt = store.getBoolean("PROMPT_ON_CONNECT_DATASOURCE");
		boolean auto = store.getBoolean("AUTO_CONNECT_DATASOURCE");

		alwaysConnect.setSelection(!prompt && auto);
		neverConnect.setSelection(!prompt && !auto);
		promptConnect.setSelection(prompt);
	}

	private void updateWinnerCategorySelection() {
		// True selects cost and false selects elapsed time, so exactly one of the two radios is
		// on.
		boolean isCostWinnerCategory = store.getBoolean("COST_WINNER_CATEGORY");
		
		cost.setSelection(isCostWinnerCategory);
		elapsedTime.setSelection(!isCostWinnerCategory);
	}

	@Override
	public void init(IWorkbench workbench)
	{
	}

	@Override
	protected void performDefaults()
	{
		// Colours, connection flags and cost limits are written to the store at once, for example
		// both limits become 10; the other controls are reset on screen only and reach storage on
		// Apply or OK.
		PreferenceConverter.setValue(store, "COST_COLOR", PreferenceConverter.getDefaultColor(store, "COST_COLOR"));
		PreferenceConverter.setValue(store, "BEST_COST_COLOR", PreferenceConverter.getDefaultColor(store, "BEST_COST_COLOR"));
		PreferenceConverter.setValue(store, "WORSE_COST_COLOR", PreferenceConverter.getDefaultColor(store, "WORSE_COST_COLOR"));
		store.setValue("AUTO_CONNECT_DATASOURCE", false);
		store.setValue("PROMPT_ON_CONNECT_DATASOURCE", true);
		store.setValue("BEST_COST_LIMIT", 10);
		store.setValue("WORSE_COST_LIMIT", 10);
		
		// The connection radios and colour and limit controls are refreshed from the values just
		// written.
		updateConnectSelection();
		cost.setSelection(true);
		elapsedTime.setSelection(false);
		colorSelector.setColorValue(PreferenceConverter.getColor(store, "COST_COLOR"));
		bestColorSelector.setColorValue(PreferenceConverter.getColor(store, "BEST_COST_COLOR"));
		worseColorSelector.setColorValue(PreferenceConverter.getColor(store, "WORSE_COST_COLOR"));
		bestColorSpinner.setSelection(store.getInt("BEST_COST_LIMIT"));
		worseColorSpinner.setSelection(store.getInt("WORSE_COST_LIMIT"));
		// Elapsed-time check false, precision 2, same count true and same order false match the
		// fallbacks passed to the node getters in the group builders.
		elapsedTimeExceeds.setSelection(false);
		repetitionsSpinner.setSelection(1);
		fetchSizeSpinner.setSelection(10);
		elapsedTimePrecisionSpinner.setSelection(2);
		sameCountCheck.setSelection(true);
		sameOrderCheck.setSelection(false);
		
		// Pushes the reset colours to an open results grid; updateStoreValues rewrites the same
		// values just set.
		updateEditorColors();
		super.performDefaults();
	}

	@Override
	protected void performApply()
	{
		// Live values are committed first, then the old-value fields move up to them, so a later
		// cancel returns to this applied state rather than to the first values.
		updateStoreValues();
		bestColorSpinerOldValue = bestColorSpinner.getSelection();
		worseColorSpinerOldValue = worseColorSpinner.getSelection();
		colorOld = colorSelector.getColorValue();
		bestColorOld = bestColorSelector.getColorValue();
		worseColorOld = worseColorSelector.getColorValue();

		// Only alwaysConnect and promptConnect are saved; neverConnect is the case where both
		// flags are false, matching updateConnectSelection.
		store.setValue("AUTO_CONNECT_DATASOURCE", alwaysConnect.getSelection());
		store.setValue("PROMPT_ON_CONNECT_DATASOURCE", promptConnect.getSelection());
		autoConnectOld = alwaysConnect.getSelection();
		promptConnectOld = promptConnect.getSelection();
		store.setValue("COST_WINNER_CATEGORY", cost.getSelection());
		store.setValue("CASE_EXECUTION_REPETITIONS", repetitionsSpinner.getSelection());
		store.setValue("CASE_EXECUTION_FETCH_SIZE", fetchSizeSpinner.getSelection());
		
		// Same node name the group builders read; these four keys go here and not to the plugin
		// store.
		IEclipsePreferences node = new ConfigurationScope().getNode("com.lanronia.sqltuner.core");
		
		node.putBoolean("ELAPSED_TIME_EXCEEDS", elapsedTimeExceeds.getSelection());
		node.putInt("ELAPSED_TIME_PRECISION", elapsedTimePrecisionSpinner.getSelection());
		node.putBoolean("SAME_COUNT", sameCountCheck.getSelection());
		node.putBoolean("SAME_ORDER", sameOrderCheck.getSelection());
		
		try
		{
			// Flush persists the node; on BackingStoreException the trace is printed and the apply
			// still returns normally.
			node.flush();
		}
		catch (BackingStoreException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the three colours and two limits from the controls into the plugin store; used both
	 * by live updates and by apply.
	 */
	private void updateStoreValues() {
		PreferenceConverter.setValue(store, "COST_COLOR", colorSelector.getColorValue());
		PreferenceConverter.setValue(store, "BEST_COST_COLOR", bestColorSelector.getColorValue());
		PreferenceConverter.setValue(store, "WORSE_COST_COLOR", worseColorSelector.getColorValue());
		store.setValue("WORSE_COST_LIMIT", worseColorSpinner.getSelection());
		store.setValue("BEST_COST_LIMIT", bestColorSpinner.getSelection());
	}
	
	@Override
	public boolean performOk()
	{
		// OK saves exactly as Apply does before the superclass handles the rest.
		performApply();
		return super.performOk();
	}
	
	@Override
	public boolean performCancel() {
		// Undoes the store writes made by live updates and performDefaults, restoring the snapshot
		// taken at creation or last apply; keys written only on apply need no undo.
		PreferenceConverter.setValue(store, "COST_COLOR", colorOld);
		PreferenceConverter.setValue(store, "BEST_COST_COLOR", bestColorOld);
		PreferenceConverter.setValue(store, "WORSE_COST_COLOR", worseColorOld);
		store.setValue("BEST_COST_LIMIT", bestColorSpinerOldValue);
		store.setValue("WORSE_COST_LIMIT", worseColorSpinerOldValue);
		store.setValue("AUTO_CONNECT_DATASOURCE", autoConnectOld);
		store.setValue("PROMPT_ON_CONNECT_DATASOURCE", promptConnectOld);
		
		return super.performCancel();
	}
}
