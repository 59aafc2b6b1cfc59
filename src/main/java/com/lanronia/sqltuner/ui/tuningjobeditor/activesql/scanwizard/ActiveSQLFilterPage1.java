package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.scanwizard;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqltuner.core.sga.EnumMetrics;
import com.lanronia.sqltuner.core.sga.StatisticsQueryInfo;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.ETMessages;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.FiltersModel;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.PopulateSGAFiltersOperation;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * First page of the ActiveSQL Filter wizard
 */
public class ActiveSQLFilterPage1 extends WizardPage {

	/**
	 * The logger is static and shared by all instances of this page.
	 */
	private static Log log=ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), ActiveSQLFilterPage1.class);

	/**
	 * The minimum number of retrieved queries
	 */
	private static final int MIN_NUMBER_RETRIEVED_QUERIES=0;

	// Wizard reference
	private ActiveSQLFilterWizard activeSQLFilterWizard;
	// Filters used to populate comboboxes
	private FiltersModel advancedFilters;
	// Spinner that handles the maximum queries retrieved from the SGA
	private Label maxRetrievedQueriesLbl;
	private Spinner maxRetrievedQueriesSpinner;
	// Combobox that handles the metrics to order queries
	private ComboViewer cboMetric;
	// Comboboxes that handles filters
	private Combo cboSchema, cboUser, cboModule, cboAction, cboService;
	// Flag that indicates if the filters have changed
	private boolean filtersChanged;

	// Constructor
	protected ActiveSQLFilterPage1(String pageName, String title, String description) {
		// The image is always null here, and the description is set separately after the super
		// call.
		super(pageName, title, null);
		setDescription(description);
		advancedFilters=new FiltersModel();
	}

	/**
	 * Creates the label passed
	 * @param parent
	 * @param text
	 * @return the label
	 */
	private Label createLabel(Composite parent, String text) {
		Label label=new Label(parent, SWT.NONE);
		label.setText(text);
		GridData gd=new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING, GridData.VERTICAL_ALIGN_BEGINNING, false, false);
		label.setLayoutData(gd);
		return label;
	}

	/**
	 * Creates the combo
	 * @param parent
	 * @return the combo
	 */
	private Combo createEmptyCombo(Composite parent) {
		Combo combo=new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		return combo;
	}

	/**
	 * Create group with general filter widgets
	 * @param parent
	 * @param text
	 */
	private void createGeneralFiltersGroup(Composite parent, String text) {
		// The page only works inside an ActiveSQLFilterWizard; any other wizard fails this cast.
		IDialogSettings dialogSetting=((ActiveSQLFilterWizard)getWizard()).getDialogSettings();
		// General filters
		Group grpGeneral=new Group(parent, SWT.NONE);
		grpGeneral.setText(text);
		grpGeneral.setLayout(new GridLayout(2, false));
		GridData grpGeneralData=new GridData(SWT.FILL, SWT.FILL, true, false);
		grpGeneral.setLayoutData(grpGeneralData);
		// Max number of records to be retrieved
		maxRetrievedQueriesLbl=createLabel(grpGeneral, ETMessages.ActiveSQLFilterPage1_0);
		// Control Decoration	
		ControlDecoration controlDecoration=new ControlDecoration(maxRetrievedQueriesLbl, SWT.RIGHT | SWT.TOP);
		controlDecoration.setDescriptionText(ETMessages.ActiveSQLFilterPage1_1);
		controlDecoration.setShowHover(true);
		controlDecoration.setShowOnlyOnFocus(false);
		FieldDecoration contentProposalImage=FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION);
		controlDecoration.setImage(contentProposalImage.getImage());
		// The metric combo further down gets its own GridData with the same settings.
		GridData gd=new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalIndent=5;
		// Spinner
		maxRetrievedQueriesSpinner=new Spinner(grpGeneral, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		maxRetrievedQueriesSpinner.setFont(parent.getFont());
		maxRetrievedQueriesSpinner.setLayoutData(gd);
		// The maximum has no limit
		maxRetrievedQueriesSpinner.setMinimum(MIN_NUMBER_RETRIEVED_QUERIES);
		maxRetrievedQueriesSpinner.setMaximum(Integer.MAX_VALUE);
		// The stored value must parse as an int; getInt has no default value to fall back on.
		maxRetrievedQueriesSpinner.setSelection(dialogSetting.getInt("MAX_RETRIEVED_QUERIES")); //$NON-NLS-1$
		// Label to indicate ORDER BY
		createLabel(grpGeneral, ETMessages.ActiveSQLFilterPage1_2);
		// Order by filters
		activeSQLFilterWizard=(ActiveSQLFilterWizard)getWizard();
		// The metrics offered depend on the server version. A metric appears in the combo only if
		// it is available and has a label below.
		EnumMetrics[] availableMetrics=EnumMetrics.getAvailableMetrics(activeSQLFilterWizard.getCurrentDatasource().getServerVersionNumber());
		List<EnumMetrics> availableMetricsList=Arrays.asList(availableMetrics);
		// EnumMap keeps enum declaration order, but the sorter set later reorders the entries by
		// their label text.
		final EnumMap<EnumMetrics, String> orderingStatisticsMap=new EnumMap<EnumMetrics, String>(EnumMetrics.class);

		if (availableMetricsList.contains(EnumMetrics.EXECUTIONS)) {
			orderingStatisticsMap.put(EnumMetrics.EXECUTIONS, ETMessages.ActiveSQLFilterPage1_3);
		}
		if (availableMetricsList.contains(EnumMetrics.ELAPSED_TIME)) {
			orderingStatisticsMap.put(EnumMetrics.ELAPSED_TIME, ETMessages.ActiveSQLFilterPage1_4);
		}
		if (availableMetricsList.contains(EnumMetrics.LOGICAL_IO)) {
			orderingStatisticsMap.put(EnumMetrics.LOGICAL_IO, ETMessages.ActiveSQLFilterPage1_5);
		}
		if (availableMetricsList.contains(EnumMetrics.PHYSICAL_READS)) {
			orderingStatisticsMap.put(EnumMetrics.PHYSICAL_READS, ETMessages.ActiveSQLFilterPage1_6);
		}
		if (availableMetricsList.contains(EnumMetrics.CPU_TIME)) {
			orderingStatisticsMap.put(EnumMetrics.CPU_TIME, ETMessages.ActiveSQLFilterPage1_7);
		}
		if (availableMetricsList.contains(EnumMetrics.USER_IO_WAIT_TIME)) {
			orderingStatisticsMap.put(EnumMetrics.USER_IO_WAIT_TIME, ETMessages.ActiveSQLFilterPage1_8);
		}
		cboMetric=new ComboViewer(grpGeneral, SWT.READ_ONLY);
		GridData cboMetricGd=new GridData(SWT.FILL, SWT.FILL, true, false);
		cboMetricGd.horizontalIndent=5;
		cboMetric.getCombo().setLayoutData(cboMetricGd);
		cboMetric.setContentProvider(new IStructuredContentProvider() {

			@Override
			public Object[] getElements(Object inputElement) {
				// The input must be an EnumMetrics array, as passed to setInput below.
				return (EnumMetrics[])inputElement;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		cboMetric.setLabelProvider(new ILabelProvider() {

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void dispose() {
			}

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public String getText(Object element) {
				// Every element shown is a key of the map, so each one has a label here.
				return orderingStatisticsMap.get((EnumMetrics)element);
			}

			@Override
			public Image getImage(Object element) {
				return null;
			}
		});
		// The default ViewerSorter orders the entries alphabetically by the text from the label
		// provider.
		cboMetric.setSorter(new ViewerSorter());
		// The metric is the last one loaded from settings, or "execution" if it is not valid
		EnumMetrics metric=null;
		try {
			// A stored name that matches no constant falls back to EXECUTIONS.
			metric=EnumMetrics.valueOf(dialogSetting.get("SORT_BY_METRIC")); //$NON-NLS-1$
		}
		catch (IllegalArgumentException e) {
			metric=EnumMetrics.EXECUTIONS;
		}
		// Except if this metric is not available in the DB version
		if (!availableMetricsList.contains(metric)) {
			metric=EnumMetrics.EXECUTIONS;
		}
		// setInput must come before setSelection, or the viewer has no element that matches the
		// metric to select.
		cboMetric.setInput(orderingStatisticsMap.keySet().toArray(new EnumMetrics[0]));
		cboMetric.setSelection(new StructuredSelection(metric), true);
	}

	/**
	 * Creates the filters panel to handle powerful filtering
	 * @param parent
	 * @param text
	 */
	private void createAdvancedFiltersGroup(Composite parent, String text) {
		// Advanced filters
		Group grpFilters=new Group(parent, SWT.NONE);
		grpFilters.setText(text);
		grpFilters.setLayout(new GridLayout(2, false));
		GridData grpFiltersData=new GridData(SWT.FILL, SWT.FILL, true, false);
		grpFilters.setLayoutData(grpFiltersData);
		// Filter per username
		createLabel(grpFilters, ETMessages.ActiveSQLFilterPage1_10);
		cboUser=createEmptyCombo(grpFilters);
		// Filter per schema name
		createLabel(grpFilters, ETMessages.ActiveSQLFilterPage1_9);
		cboSchema=createEmptyCombo(grpFilters);
		// Filter per module
		createLabel(grpFilters, ETMessages.ActiveSQLFilterPage1_11);
		cboModule=createEmptyCombo(grpFilters);
		// Filter per action
		createLabel(grpFilters, ETMessages.ActiveSQLFilterPage1_12);
		cboAction=createEmptyCombo(grpFilters);
		// Filter per service
		createLabel(grpFilters, ETMessages.ActiveSQLFilterPage1_13);
		cboService=createEmptyCombo(grpFilters);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container=new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));

		// Create widgets (combos, spinner...)
		createGeneralFiltersGroup(container, ETMessages.ActiveSQLFilterPage1_14);
		createAdvancedFiltersGroup(container, ETMessages.ActiveSQLFilterPage1_15);

		// Set page definition
		setControl(container);
		// This runs after every child is created so that the dialog font reaches all of them.
		Dialog.applyDialogFont(container);
	}

	// Populate combos to set new filters
	public void setAdvancedFilters() {
		activeSQLFilterWizard=(ActiveSQLFilterWizard)getWizard();
		// Populate filters
		try {
			// The progress monitor is enabled before run so the container shows progress for the
			// operation.
			activeSQLFilterWizard.setNeedsProgressMonitor(true);
			// Forked and cancelable. The operation fills the tab model's FiltersModel in place,
			// and populateFilterCombos reads that same object afterwards.
			getContainer().run(true, true, new PopulateSGAFiltersOperation(activeSQLFilterWizard.getCurrentDatasource(),
					activeSQLFilterWizard.getActiveSQLTabModel().getFiltersModel()));
		}
		catch (InvocationTargetException ex) {
			log.error(ex.getMessage(), ex);
		}
		catch (InterruptedException e) {
		}
		// This runs even after a failure or a cancel, using whatever the filters model holds by
		// then.
		populateFilterCombos();
	}

	// Transfers the filters to the model
	public void populateStatististicsInfo() {
		// activeSQLFilterWizard is assigned in createGeneralFiltersGroup or setAdvancedFilters, so
		// one of them must run first.
		StatisticsQueryInfo statisticsQueryInfo=activeSQLFilterWizard.getActiveSQLTabModel().getStatisticsQueryInfo();
		// Each value that differs sets filtersChanged and is copied into the model. This method
		// never clears the flag; only setFiltersChanged does.
		if (statisticsQueryInfo.getMaxRetrievedQueries()!=getMaxNrStmtsValue()) {
			filtersChanged=true;
			statisticsQueryInfo.setMaxRetrievedQueries(getMaxNrStmtsValue());
		}
		if (statisticsQueryInfo.getOrderingMetric()!=getMetricComboValue()) {
			filtersChanged=true;
			statisticsQueryInfo.setOrderingMetric(getMetricComboValue());
		}
		// A null stored value counts as a change, so the first transfer always flags the string
		// filters as changed.
		if (statisticsQueryInfo.getUserFilterValue()==null || !statisticsQueryInfo.getUserFilterValue().equals(getUserComboValue())) {
			filtersChanged=true;
			statisticsQueryInfo.setUserFilterValue(getUserComboValue());
		}
		if (statisticsQueryInfo.getActionFilterValue()==null || !statisticsQueryInfo.getActionFilterValue().equals(getActionComboValue())) {
			filtersChanged=true;
			statisticsQueryInfo.setActionFilterValue(getActionComboValue());
		}
		if (statisticsQueryInfo.getModuleFilterValue()==null || !statisticsQueryInfo.getModuleFilterValue().equals(getModuleComboValue())) {
			filtersChanged=true;
			statisticsQueryInfo.setModuleFilterValue(getModuleComboValue());
		}
		if (statisticsQueryInfo.getSchemaFilterValue()==null || !statisticsQueryInfo.getSchemaFilterValue().equals(getSchemaComboValue())) {
			filtersChanged=true;
			statisticsQueryInfo.setSchemaFilterValue(getSchemaComboValue());
		}
		if (statisticsQueryInfo.getServiceFilterValue()==null || !statisticsQueryInfo.getServiceFilterValue().equals(getServiceComboValue())) {
			filtersChanged=true;
			statisticsQueryInfo.setServiceFilterValue(getServiceComboValue());
		}
	}

	// Populate filter combos and load filters from settings
	private void populateFilterCombos() {
		// This replaces the page's own FiltersModel from the constructor with the tab model's, so
		// later reads see the fetched values.
		advancedFilters=activeSQLFilterWizard.getActiveSQLTabModel().getFiltersModel();
		// An unsupported filter leaves its combo disabled with no items, and loadSettings skips
		// disabled combos.
		if (advancedFilters.isParsingSchemaFilterSupported()) {
			cboSchema.setItems(createItems(advancedFilters.getSchemaStringsFilter()));
		}
		else {
			cboSchema.setEnabled(false);
		}
		cboUser.setItems(createItems(advancedFilters.getUserStringsFilter()));
		cboModule.setItems(createItems(advancedFilters.getModuleStringsFilter()));
		cboAction.setItems(createItems(advancedFilters.getActionStringsFilter()));
		if (advancedFilters.isServiceFilterSupported()) {
			cboService.setItems(createItems(advancedFilters.getServiceStringsFilter()));
		}
		else {
			cboService.setEnabled(false);
		}
		// Select the items in the comboboxes according to the filters loaded from settings
		loadSettings();
	}

	// Creates the sorted combo items, with an empty entry added to the filters
	private String[] createItems(List<String> filters) {
		// The empty entry is added to the caller's list itself, so the model's filter list also
		// contains it. Example: [SYS, APP] becomes ["", APP, SYS], with the empty string sorted
		// first.
		filters.add(""); //$NON-NLS-1$
		Collections.sort(filters);
		return filters.toArray(new String[filters.size()]);
	}

	// Gets the metric combo value
	public EnumMetrics getMetricComboValue() {
		// Returns null when nothing is selected.
		if (!cboMetric.getSelection().isEmpty()) {
			IStructuredSelection strSelection=(IStructuredSelection)cboMetric.getSelection();
			EnumMetrics metric=(EnumMetrics)strSelection.getFirstElement();
			return metric;
		}
		return null;
	}

	// Gets the schema combo value
	public String getSchemaComboValue() {
		return cboSchema.getText();
	}

	// Gets the user combo value
	public String getUserComboValue() {
		return cboUser.getText();
	}

	// Gets the action combo value
	public String getActionComboValue() {
		return cboAction.getText();
	}

	// Gets the module combo value
	public String getModuleComboValue() {
		return cboModule.getText();
	}

	// Gets the service combo value
	public String getServiceComboValue() {
		return cboService.getText();
	}

	// Gets the maximum number of queries to be retrieved
	public int getMaxNrStmtsValue() {
		return maxRetrievedQueriesSpinner.getSelection();
	}

	// Return true if some filter has changed
	public boolean isFiltersChanged() {
		return filtersChanged;
	}

	// Sets whether some filter has changed
	public void setFiltersChanged(boolean filtersChanged) {
		this.filtersChanged=filtersChanged;
	}

	// Save settings
	public void saveSettings() {
		// WizardPage takes these settings from the wizard, so this is the same store that
		// loadSettings reads.
		IDialogSettings dialogSetting=getDialogSettings();
		dialogSetting.put("SCHEMA_NAME", getSchemaComboValue()); //$NON-NLS-1$
		dialogSetting.put("ACTION", getActionComboValue()); //$NON-NLS-1$
		dialogSetting.put("SERVICE", getServiceComboValue()); //$NON-NLS-1$
		dialogSetting.put("MODULE", getModuleComboValue()); //$NON-NLS-1$
		dialogSetting.put("USER_NAME", getUserComboValue()); //$NON-NLS-1$
		// The keys must match the ones read in loadSettings and createGeneralFiltersGroup.
		dialogSetting.put("MAX_RETRIEVED_QUERIES", getMaxNrStmtsValue()); //$NON-NLS-1$
		dialogSetting.put("SORT_BY_METRIC", getMetricComboValue().name()); //$NON-NLS-1$
	}

	// Load settings
	private void loadSettings() {
		IDialogSettings dialogSetting=((ActiveSQLFilterWizard)getWizard()).getDialogSettings();
		// A saved value is restored only if it is among the fetched entries for that combo, and
		// only if the combo is enabled.
		if (cboSchema.isEnabled() && advancedFilters.getSchemaStringsFilter().contains(dialogSetting.get("SCHEMA_NAME"))) { //$NON-NLS-1$
			cboSchema.setText(dialogSetting.get("SCHEMA_NAME")); //$NON-NLS-1$
		}
		if (advancedFilters.getUserStringsFilter().contains(dialogSetting.get("USER_NAME"))) { //$NON-NLS-1$
			cboUser.setText(dialogSetting.get("USER_NAME")); //$NON-NLS-1$
		}
		if (cboService.isEnabled() && advancedFilters.getServiceStringsFilter().contains(dialogSetting.get("SERVICE"))) { //$NON-NLS-1$
			cboService.setText(dialogSetting.get("SERVICE")); //$NON-NLS-1$
		}
		if (advancedFilters.getActionStringsFilter().contains(dialogSetting.get("ACTION"))) { //$NON-NLS-1$
			cboAction.setText(dialogSetting.get("ACTION")); //$NON-NLS-1$
		}
		if (advancedFilters.getModuleStringsFilter().contains(dialogSetting.get("MODULE"))) { //$NON-NLS-1$
			cboModule.setText(dialogSetting.get("MODULE")); //$NON-NLS-1$
		}
		// The spinner is set again here because loadSettings runs after every fetch of the
		// filters.
		maxRetrievedQueriesSpinner.setSelection(dialogSetting.getInt("MAX_RETRIEVED_QUERIES")); //$NON-NLS-1$
		EnumMetrics metric=null;
		try {
			metric=EnumMetrics.valueOf(dialogSetting.get("SORT_BY_METRIC")); //$NON-NLS-1$
		}
		catch (IllegalArgumentException e) {
			metric=EnumMetrics.EXECUTIONS;
		}
		// As at creation, the restored metric is checked against the metrics offered for the
		// server version.
		if (!Arrays.asList((EnumMetrics[])cboMetric.getInput()).contains(metric)) {
			metric=EnumMetrics.EXECUTIONS;
		}
		cboMetric.setSelection(new StructuredSelection(metric), true);
	}
}
