/*
 * Base dialog for editing bind variables across tuning cases, which records validation errors that
 * arrive through the BindVariableStateHandler callbacks. invalidate stores an error per case and
 * variable, and validate removes it and shows another remaining error or clears the message. Both
 * then refresh the OK and Apply buttons, which are enabled only while no errors are stored. Apply,
 * and OK while Apply is still enabled, call the subclass's handleChanges. createButtonBar must run
 * before updateButtons, which uses applyButton unchecked.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.dialogs;

import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.BindVariableStateHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public abstract class BindVariableTitleAreaDialog extends TitleAreaDialog implements BindVariableStateHandler {
    /**
     * Id under which the Apply button is registered with createButton, so getButton(APPLY_ID) can
     * also find it.
     */
    public static final int APPLY_ID = 99;
    public static final String APPLY_LABEL = Messages.TunerSQLEditorDialog2_Apply;
    protected final ETTuningJobManager tuningJobManager;
    /**
     * Set by every updateButtons call, including one made after an error is cleared, and reset by
     * performApply.
     */
    protected boolean bindVariablesEdited;
    /**
     * Outer key is the name built by getFullCaseName; the inner map goes from bind variable name
     * to its formatted error. The outer map is kept empty exactly when there are no errors, which
     * isPageValid relies on.
     */
    private Map<String, Map<String, String>> validationMap;
    protected Button applyButton;

    /**
     * Create an instance of the bind variable dialog
     *
     * @param parentShell
     * @param tuningJobManager
     */
    public BindVariableTitleAreaDialog(Shell parentShell, ETTuningJobManager tuningJobManager) {
        super(parentShell);
        this.tuningJobManager = tuningJobManager;
        this.validationMap = new HashMap<String, Map<String, String>>();
    }

    @Override
    public void validate(ETTuningCase tuningCase, ETBindVariable bindVariable) {
        // Cases that have the same name and the same parent names share one entry.
        String tuningCaseName = getFullCaseName(tuningCase);
        Map<String, String> caseMap = this.validationMap.get(tuningCaseName);
        if (caseMap != null) {
            caseMap.remove(bindVariable.getName());
            // Dropping emptied inner maps keeps the outer map empty once the last error is gone.
            if (caseMap.isEmpty()) {
                this.validationMap.remove(tuningCaseName);
            }
        }
        // HashMap order decides which remaining error is shown, so it need not be the newest or
        // the oldest.
        if (!this.validationMap.isEmpty()) {
            for (String caseName : this.validationMap.keySet()) {
                Map<String, String> invalidVariablesForCase = this.validationMap.get(caseName);
                if (!invalidVariablesForCase.isEmpty()) {
                    setErrorMessage(invalidVariablesForCase.values().iterator().next());
                    break;
                }
            }
        } else {
            setErrorMessage(null);
        }
        updateButtons();
    }

    @Override
    public boolean invalidate(ETTuningCase tuningCase, ETBindVariable bindVariable, String errorMessage) {
        String tuningCaseName = getFullCaseName(tuningCase);
        Map<String, String> caseMap = this.validationMap.get(tuningCaseName);
        if (caseMap == null) {
            caseMap = new HashMap<String, String>();
            this.validationMap.put(tuningCaseName, caseMap);
        }
        // For example, case "c1" under parent "p" with error "bad value" gives "c1 ( p ): bad
        // value".
        String completeMessage = MessageFormat.format("{0}: {1}",
                new Object[] { tuningCaseName, errorMessage });
        // A second error for the same variable in the same case replaces the first.
        caseMap.put(bindVariable.getName(), completeMessage);
        setErrorMessage(completeMessage);
        updateButtons();
        // Returns true in every case.
        return true;
    }

    @Override
    public void resetStateForTuningCase(ETTuningCase tuningCase) {
        // Only the stored errors are dropped; the message and buttons stay as they are until the
        // next validate, invalidate or updateButtons call.
        this.validationMap.remove(getFullCaseName(tuningCase));
    }

    private String getFullCaseName(ETTuningCase tuningCase) {
        // Adds up to two ancestor levels. A case "c1" whose parent is "p" and grandparent is "g"
        // gives "c1 ( g.p )"; with no grandparent it gives "c1 ( p )".
        StringBuilder stringBuilder = new StringBuilder(tuningCase.getName());
        if (tuningCase.getParent() != null) {
            stringBuilder.append(" ( ");
            if (tuningCase.getParent().getParent() != null) {
                stringBuilder.append(tuningCase.getParent().getParent().getName());
                stringBuilder.append(".");
            }
            stringBuilder.append(tuningCase.getParent().getName());
            stringBuilder.append(" )");
        }
        return stringBuilder.toString();
    }

    /**
     * Updates the buttons to enabled or disabled given validation
     */
    public void updateButtons() {
        Button okButton = getButton(IDialogConstants.OK_ID);
        // getButton returns null until the button bar exists.
        if (okButton != null) {
            okButton.setEnabled(isPageValid());
        }
        this.bindVariablesEdited = true;
        this.applyButton.setEnabled(isPageValid());
    }

    public boolean isPageValid() {
        return this.validationMap.isEmpty();
    }

    /**
     * Builds two rows: a right-aligned row with only Apply, and below it the standard buttons. The
     * returned lower row is what the dialog treats as its button bar.
     */
    protected Control createButtonBar(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Starts at zero because JFace's createButton adds one column to the parent's GridLayout
        // for each button it creates.
        layout.numColumns = 0;
        layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        layout.marginHeight = 0;
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = 0;
        layout.marginTop = 5;
        composite.setLayout(layout);
        // The Apply row is right-aligned.
        GridData data = new GridData(SWT.END, SWT.BOTTOM, false, false);
        composite.setLayoutData(data);
        composite.setFont(parent.getFont());

        this.applyButton = createButton(composite, APPLY_ID, APPLY_LABEL, false);
        this.applyButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                performApply();
            }
        });
        // Apply stays disabled until the first updateButtons call finds no errors.
        this.applyButton.setEnabled(false);

        Composite bottomComposite = new Composite(parent, SWT.NONE);
        GridLayout bottomLayout = new GridLayout();
        bottomLayout.numColumns = 0;
        bottomLayout.makeColumnsEqualWidth = true;
        bottomLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        bottomLayout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);

        bottomLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        bottomLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);

        bottomComposite.setLayout(bottomLayout);

        data = new GridData(SWT.END, SWT.CENTER, false, false);

        bottomComposite.setLayoutData(data);
        bottomComposite.setFont(parent.getFont());
        createButtonsForButtonBar(bottomComposite);
        // Id 0 is IDialogConstants.OK_ID, so OK also starts disabled until updateButtons runs.
        getButton(0).setEnabled(false);
        return bottomComposite;
    }

    /**
     * Perform a copy of the tuning case
     *
     * @param originalCase
     * @return an
     *         <code>ETTuningCase</code> copy of originalCase
     */
    protected ETTuningCase copyTuningCase(ETTuningCase originalCase) {
        // EcoreUtil.copy gives a detached deep copy, and display text and executable statement are
        // then set explicitly on the copy.
        ETTuningCase copiedCase = EcoreUtil.copy(originalCase);
        copiedCase.setDisplayText(originalCase.getDisplayText());
        // Walks both trees in step, so getAllCases must return the copy's cases in the same order
        // and number as the original's.
        Iterator<ETTuningCase> originalIter = TuningCaseUtils.getAllCases(originalCase).iterator();
        Iterator<ETTuningCase> copiedIter = TuningCaseUtils.getAllCases(copiedCase).iterator();
        while (originalIter.hasNext()) {
            ETTuningCase oCase = originalIter.next();
            ETTuningCase cCase = copiedIter.next();
            cCase.setDisplayText(oCase.getDisplayText());
            cCase.setExecutableStatement(oCase.getExecutableStatement());
        }
        return copiedCase;
    }

    /**
     * A deep copy of the bind variables for editing
     *
     * @param bindVariableToCopy
     * @return a deep copy of the passed in bindVariableToCopy
     */
    protected List<ETBindVariable> copyBindVariables(List<ETBindVariable> bindVariableToCopy) {
        List<ETBindVariable> copiedBindVariables = new ArrayList<ETBindVariable>();
        // Each variable is copied separately, so the result keeps the list order and edits to it
        // leave the originals untouched.
        for (ETBindVariable bindVariable : bindVariableToCopy) {
            copiedBindVariables.add(EcoreUtil.copy(bindVariable));
        }
        return copiedBindVariables;
    }

    /**
     * Apply any changes to the cases statements
     */
    protected void performApply() {
        handleChanges();
        this.bindVariablesEdited = false;
        // Apply stays disabled until a later updateButtons call, so an OK right after Apply does
        // not call handleChanges again.
        this.applyButton.setEnabled(false);
    }

    @Override
    protected void okPressed() {
        // Apply is enabled only after a validation refresh that found no errors and that came
        // after the last apply.
        if (this.applyButton.isEnabled()) {
            handleChanges();
        }
        super.okPressed();
    }

    /**
     * Subclass hook that commits the edits, called from performApply and from okPressed.
     */
    protected abstract void handleChanges();
}
