package com.lanronia.sqltuner.ui.tuningjobeditor.dialogs;

import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.EnumUITuningCaseCategory;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Generic dialog class to remember which tuning case categories were previously
 * selected by the user when used with check box lists that have multiple
 * checkbox selections such as the settings list box in the 'Filter/Delete
 * non-tuning advisor cases' dialog.
 */
public class TuningCaseCategorySelectionDialog extends TrayDialog {

	/**
	 * Subclasses set dialogID before the dialog area is built. Together with the class, it keys
	 * the saved selections, so the empty default gives one shared entry per class.
	 */
	protected String dialogID = ""; //$NON-NLS-1$
	protected String labelText = ""; //$NON-NLS-1$

	protected CheckboxTableViewer tableViewer;

	private Set<EnumUITuningCaseCategory> originalSelections;

	public TuningCaseCategorySelectionDialog(Shell parentShell) {
		super(parentShell);
	}

	protected void setShellStyle(int newShellStyle) {
		// Resizing is added to whatever style the caller requests.
		super.setShellStyle(newShellStyle | SWT.RESIZE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite superComposite = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(superComposite, SWT.NONE);
		composite.setLayout(new GridLayout());

		Label customizationLabel = new Label(composite, SWT.NONE);
		customizationLabel.setText(labelText);

		tableViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 120;
		gridData.widthHint = 320;

		tableViewer.getTable().setLayoutData(gridData);
		// Rows are sorted by label text, not enum order.
		tableViewer.setSorter(new ViewerSorter());
		tableViewer.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((EnumUITuningCaseCategory) element).getLabel();
			}
		});

		// Must not be null, since contains is called on it for every category.
		Set<EnumUITuningCaseCategory> selected = getCategories();

		// add items to the table
		for (EnumUITuningCaseCategory category : EnumUITuningCaseCategory.values()) {
			tableViewer.add(category);
			tableViewer.setChecked(category, selected.contains(category));
		}

		// take a snapshot of the current state to see if the user made any selection changes
		originalSelections = selected;

		// set the help id on the parent's HelpSystem
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.lanronia.sqltuner.help.tuner_filter_delete_dialog");

		applyDialogFont(parent);

		return superComposite;
	}

	protected boolean selectionHasChanged() {

		// compare the state of the checkboxes with the original states to see if
		// anything has changed
		for (EnumUITuningCaseCategory category : EnumUITuningCaseCategory.values()) {
			// A row exists for every enum value, so checking all values covers every checkbox.
			// This stops at the first difference.
			if (originalSelections.contains(category) && !tableViewer.getChecked(category))
				return true;
			if (!originalSelections.contains(category) && tableViewer.getChecked(category))
				return true;
		}

		return false;
	}

	/**
	 * Save the category selections
	 */
	protected void saveCategorySelections() {

		// A fresh set is built so originalSelections is never changed.
		Set<EnumUITuningCaseCategory> selected = new HashSet<EnumUITuningCaseCategory>();

		for (EnumUITuningCaseCategory category : EnumUITuningCaseCategory.values()) {
			if (tableViewer.getChecked(category)) {
				selected.add(category);
			}
		}

		setCategories(selected);

	}

	/*
	 * Return a list of tuning case categories that should be auto selected in
	 * the list for this dialog from the settings file
	 */
	protected Set<EnumUITuningCaseCategory> getCategories() {
		return SQLTunerUIPlugin.getCategories(dialogID, getClass());
	}

	/*
	 * Set the list of tuning case categories that should be auto selected in
	 * the list for this dialog in the settings file
	 */
	protected void setCategories(Set<EnumUITuningCaseCategory> categories) {
		SQLTunerUIPlugin.setCategories(dialogID, getClass(), categories);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * Method declared on Dialog. Saves the selection states if they changed and
	 * closes the dialog.
	 */
	protected void okPressed() {

		// Settings are written only when some checkbox differs from the loaded state. Cancel never
		// saves.
		if (selectionHasChanged())
			saveCategorySelections();

		super.okPressed();
	}
}
