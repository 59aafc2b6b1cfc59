/*
 * Collects the fields of a plan guide in a wizard page: its name, a read-only statement, its type,
 * a module, parameters and hints. The calls run in order: createControl builds the widgets,
 * initPage loads the type list, wires the listeners and creates the formatter, and updatePage
 * fills in values when editing and selects the original type. A change of the type combo goes to
 * handlePlanGuideTypeChange, which rebuilds the statement, module, parameters and hints from the
 * stored original values. The combo's data holds the current type, and the statement field's data
 * holds the unformatted SQL that getStatement returns. validatePage runs again after the relevant
 * edits and sets the page's message or error.
 */
package com.lanronia.sqltuner.ui.wizards.planguide;

import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.planguides.EnumPlanGuideType;
import com.lanronia.sqltuner.core.planguides.PlanGuidesUtil;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The page's state is the widgets plus the original values, and each type change starts again from
 * those original values.
 */
public class PlanGuideWizardPage extends WizardPage {

    /* CONSTANTS */
    private static final int SIZING_TEXT_FIELD_WIDTH = 250;
    /**
     * Used as the text limit of the name field, so longer names can't be typed.
     */
    private static final int MAX_SQLSERVER_INDENTIFIER_LENGHT = 128;
    /**
     * getPlanGuideName strips a name only when it starts and ends with this quote.
     */
    private static final String QUOTE = "'"; //$NON-NLS-1$

    /* CONTROLS */
    private Text planGuideNameField;
    private Text statementField;
    private Combo planGuideTypeField;
    private Text moduleField;
    private Text parametersField;
    private Text hintsField;

    /* VALUES */
    private boolean initialized;
    /**
     * In create mode this becomes the module text when the OBJECT type is chosen.
     */
    private String objectName;
    /**
     * Gets its value from setObjectName (SQL for an empty name, OBJECT otherwise) or, when
     * editing, from the edited guide; updatePage selects it in the combo.
     */
    private EnumPlanGuideType originalPlanGuideType;
    /**
     * The base for every type change, so switching back to a type restores the original statement
     * and not the text shown at the moment.
     */
    private String originalStatement;
    /**
     * Starts as the empty string so that parametersField.setText never gets null when nothing else
     * was set.
     */
    private String origialParams = ""; //$NON-NLS-1$
    private String originalHint = ""; //$NON-NLS-1$
    private ETTuningCase tuningCase;
    private ETPlanGuide planGuide;
    /**
     * Fixed in the constructor: a non-null plan guide means the page edits that guide.
     */
    private final boolean isEditMode;
    /**
     * True only from updatePage in edit mode until the first type change, which then just formats
     * the stored statement and keeps the stored parameters and hints instead of working them out
     * again.
     */
    private boolean firstOpen;
    /**
     * Set when a switch to TEMPLATE fails; validatePage shows an error for as long as it stays
     * set.
     */
    private boolean invalidatePlanGuide;
    /**
     * Loaded once by isDuplicatedName and cached for the life of the page.
     */
    private List<String> planGuideNames;
    /**
     * Created in initPage, so it is null until initPage has run.
     */
    private SQLFormatter sqlFormatter;

    /**
     * Passing a null plan guide makes a create page, and passing an existing one makes an edit
     * page.
     */
    protected PlanGuideWizardPage(String pageName, String title, String description, ETPlanGuide planGuide) {
        super(pageName, title, null);
        setDescription(description);
        this.planGuide = planGuide;
        isEditMode = planGuide != null;
    }

    public void setTuningCase(ETTuningCase tuningCase) {
        this.tuningCase = tuningCase;
    }

    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite planGuideGroup = new Composite(composite, SWT.NONE);
        GridLayout groupLayout = new GridLayout();
        planGuideGroup.setLayout(groupLayout);
        GridData groupData = new GridData(SWT.FILL, SWT.TOP, true, false);
        planGuideGroup.setLayoutData(groupData);

        // The data part sits in its own top-aligned group that does not grab vertical space.
        createPlanGuideDataPart(planGuideGroup);

        Dialog.applyDialogFont(parent);
        setControl(composite);
    }

    /**
     * Lays out label and control pairs in two columns; in edit mode the name can't be changed and
     * the type combo is disabled.
     */
    private void createPlanGuideDataPart(Composite parent) {
        Composite planGuideComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginTop = 10;
        planGuideComposite.setLayout(layout);
        planGuideComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Label planGuideLabel = new Label(planGuideComposite, SWT.NONE);
        planGuideLabel.setText(ETMessages.PlanGuideWizardPage_0);
        int style = isEditMode ? SWT.BORDER | SWT.READ_ONLY : SWT.BORDER;
        planGuideNameField = new Text(planGuideComposite, style);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        planGuideNameField.setLayoutData(data);
        planGuideNameField.setTextLimit(MAX_SQLSERVER_INDENTIFIER_LENGHT);

        Label statementLabel = new Label(planGuideComposite, SWT.NONE);
        statementLabel.setText(ETMessages.PlanGuideWizardPage_3);
        // The user can't edit the statement; only handlePlanGuideTypeChange writes to it.
        statementField = new Text(planGuideComposite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER
                | SWT.READ_ONLY);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        data.heightHint = 90;
        statementField.setLayoutData(data);

        Label planGuideCategoryLabel = new Label(planGuideComposite, SWT.NONE);
        planGuideCategoryLabel.setText(ETMessages.PlanGuideWizardPage_1);
        planGuideTypeField = new Combo(planGuideComposite, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
        planGuideTypeField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (isEditMode) {
            planGuideTypeField.setEnabled(false);
        }

        Label moduleLabel = new Label(planGuideComposite, SWT.NONE);
        moduleLabel.setText(ETMessages.PlanGuideWizardPage_6);
        moduleField = new Text(planGuideComposite, SWT.BORDER);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        moduleField.setLayoutData(data);

        Label parametersLabel = new Label(planGuideComposite, SWT.NONE);
        parametersLabel.setText(ETMessages.PlanGuideWizardPage_7);
        parametersField = new Text(planGuideComposite, SWT.BORDER);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        parametersField.setLayoutData(data);

        Label hintsLabel = new Label(planGuideComposite, SWT.NONE);
        hintsLabel.setText(ETMessages.PlanGuideWizardPage_8);
        hintsField = new Text(planGuideComposite, SWT.BORDER);
        data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        hintsField.setLayoutData(data);
    }

    /**
     * Must run after createControl, because it uses the widgets, and before updatePage, which
     * selects an item from the list loaded here.
     */
    public void initPage() {
        planGuideTypeField.setItems(EnumPlanGuideType.getTypes());

        planGuideNameField.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                PlanGuideWizardPage.this.setPageComplete(validatePage());
            }
        });

        planGuideTypeField.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                EnumPlanGuideType previousType = (EnumPlanGuideType) planGuideTypeField.getData();
                // The combo is read-only, so its text is always one of the loaded type names,
                // which valueOf turns back into the type.
                EnumPlanGuideType type = EnumPlanGuideType.valueOf(planGuideTypeField.getText());
                // The combo's data holds the type that was last applied, so an event that leaves
                // the type unchanged does not rebuild the fields.
                if (type.equals(previousType)) {
                    return;
                }

                invalidatePlanGuide = !handlePlanGuideTypeChange(type, previousType);
                setPageComplete(validatePage());
            }
        });

        moduleField.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // Only the OBJECT type checks the module, so other types skip validation here.
                if (EnumPlanGuideType.OBJECT.equals(planGuideTypeField.getData())) {
                    setPageComplete(validatePage());
                }
            }
        });

        hintsField.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                // Only the TEMPLATE type checks the hint, so other types skip validation here.
                if (EnumPlanGuideType.TEMPLATE.equals(planGuideTypeField.getData())) {
                    setPageComplete(validatePage());
                }
            }
        });

        sqlFormatter = SQLFormatterFactory.create(getWizard().getParserVersion(),
                SQLFormatOptions.getDefaultSettings());

        // Until this is set, isPageComplete and validatePage return false.
        initialized = true;
    }

    /**
     * Suggests plan guide name based on given plan guide name concatenated with "#" if needed.
     * 
     * @param name
     */
    public void suggestPlanGuideName(String name) {
        // Every try adds a counter to the base name and does not build on the previous try: if
        // "Guide" and "Guide#1" both exist, the result is "Guide#2".
        String currentName = name;
        for (long i = 1; isDuplicatedName(currentName); i++) {
            currentName = new StringBuilder(String.valueOf(name)).append("#").append(i).toString(); //$NON-NLS-1$
        }
        planGuideNameField.setText(currentName);
    }

    private boolean handlePlanGuideTypeChange(EnumPlanGuideType type, EnumPlanGuideType previousType) {
        // The type is stored first, so getPlanGuideType reports the new type even when the
        // conversion below fails.
        planGuideTypeField.setData(type);
        boolean success = true;
        String formattedText = originalStatement;
        String sqlText = originalStatement;
        String parameters = origialParams;
        String hint = originalHint;

        if (!firstOpen) {
            if (type.equals(EnumPlanGuideType.TEMPLATE)) {
                try {
                    // Bind variables are put into the statement before the manager turns it into a
                    // template; element 0 is the template text and element 1 is its parameter
                    // list.
                    String[] templateResult = getWizard().getPlanGuidesManager().getQueryTemplate(
                            PlanGuidesUtil.replaceBindVariablesInStatement(sqlText, tuningCase.getBindVariables()));
                    sqlText = templateResult[0];
                    formattedText = sqlText;
                    try {
                        formattedText = (String) sqlFormatter.format(sqlText).getFormattedObject();
                    } catch (IOException ex) {
                        // In any case we'll use non formatted text. No message as it can be annoying for user.
                    }

                    parameters = templateResult[1];
                    hint = PlanGuidesUtil.getHintForTemplateQuery();
                } catch (SQLException ex) {
                    // On failure none of the fields change, and the caller marks the page invalid.
                    success = false;
                }
            }

            if (type.equals(EnumPlanGuideType.SQL)) {
                // Parameters are worked out from the statement only when bind variables exist;
                // otherwise the original parameters stay.
                if (tuningCase.getBindVariables().size() > 0) {
                    parameters = PlanGuidesUtil.getParametersFromStatement(originalStatement, tuningCase);
                }
            }
        } else {
            // The first change after updatePage only formats the stored statement, so the edited
            // guide's own parameters and hints are shown unchanged.
            firstOpen = false;
            try {
                formattedText = (String) sqlFormatter.format(sqlText).getFormattedObject();
            } catch (IOException ex) {
                // In any case we'll use non formatted text. No message as it can be annoying for user.
            }
        }

        if (success) {
            // The field shows the formatted text, while its data keeps the unformatted SQL that
            // getStatement passes on.
            statementField.setText(formattedText);
            statementField.setData(sqlText);
            moduleField.setText(getModuleOrBatchString(type));
            // The module can be edited only for OBJECT, and parameters are locked for TEMPLATE
            // because the template supplies them.
            moduleField.setEnabled(type == EnumPlanGuideType.OBJECT);
            hintsField.setText(hint);
            parametersField.setText(parameters);
            parametersField.setEnabled(type != EnumPlanGuideType.TEMPLATE);
        }

        return success;
    }

    /**
     * Gives the empty string for any type but OBJECT; for OBJECT it gives the edited guide's
     * module, or in create mode the object name.
     */
    private String getModuleOrBatchString(EnumPlanGuideType type) {
        String value = null;
        if (type.equals(EnumPlanGuideType.OBJECT)) {
            value = isEditMode ? planGuide.getModuleOrBatch() : objectName;
        }
        return value == null ? "" : value; //$NON-NLS-1$
    }

    @Override
    public boolean isPageComplete() {
        if (!initialized) {
            return false;
        }
        if (!validatePage()) {
            return false;
        }
        return super.isPageComplete();
    }

    /**
     * The checks run in order and the first one that fails sets its message; an empty name only
     * shows a prompt and clears the error, while the other failures show an error.
     */
    private boolean validatePage() {
        if (!initialized) {
            return false;
        }
        String planGuideName = getPlanGuideName();
        if (StringUtils.isEmpty(planGuideName)) {
            // Do not set error message on control when empty because we want to clean it.
            setErrorMessage(null);
            setMessage(ETMessages.PlanGuideWizardPage_4);
            return false;
        }
        if (!validateIdentifierNames(planGuideName)) {
            setMessage(null);
            setErrorMessage(ETMessages.PlanGuideWizardPage_5);
            return false;
        } else if (!isEditMode && isDuplicatedName(planGuideName)) {
            setMessage(null);
            setErrorMessage(ETMessages.PlanGuideWizardPage_10);
            return false;
        } else if ((planGuideTypeField.getData() != null && planGuideTypeField.getData().equals(
                EnumPlanGuideType.OBJECT))
                && StringUtils.isEmpty(moduleField.getText())) {
            setMessage(null);
            setErrorMessage(ETMessages.PlanGuideWizardPage_9);
            return false;
        } else if (invalidatePlanGuide) {
            setMessage(null);
            setErrorMessage(ETMessages.PlanGuideWizardPage_2);
            return false;
        } else if (planGuideTypeField.getData() != null && planGuideTypeField.getData().equals(EnumPlanGuideType.TEMPLATE)) {
            String hintText = hintsField.getText();
            // The hint must match one of the two parameterization hints, ignoring case; an empty
            // hint fails too.
            if (StringUtils.isEmpty(hintText)
                    || (!hintText.equalsIgnoreCase(PlanGuidesUtil.PARAMETERIZATION_HINTS[0]) && !hintText
                            .equalsIgnoreCase(PlanGuidesUtil.PARAMETERIZATION_HINTS[1]))) {
                setMessage(null);
                setErrorMessage(MessageFormat.format(ETMessages.PlanGuideWizardPage_11,
                        PlanGuidesUtil.PARAMETERIZATION_HINTS[0], PlanGuidesUtil.PARAMETERIZATION_HINTS[1]));
                return false;
            }
        }
        setMessage(null);
        setErrorMessage(null);
        return true;
    }

    /**
     * The comparison ignores case, so "guide" matches an existing "GUIDE". The list is fetched
     * only once, so guides created after that are not seen.
     */
    public boolean isDuplicatedName(String name) {
        if (planGuideNames == null) {
            planGuideNames = getWizard().getPlanGuidesManager().getPlanGuideNames();
        }
        for (String existingName : planGuideNames) {
            if (existingName.compareToIgnoreCase(name) == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param planGuideName
     * @return true if name of object contains only valid identifier characters
     */
    private boolean validateIdentifierNames(String planGuideName) {
        // A name is valid when delimitIfNecessary leaves it unchanged, meaning it needs no
        // delimiters, and when stripping the delimiters leaves something that is not empty.
        ETModelUtil util = getWizard().getModelUtil();
        String temp = util.delimitIfNecessary(planGuideName);
        String strippedIdentifier = util.stripDelimiters(temp, util.getLeftDelimiter(), util
                .getRightDelimiter());
        return (temp.equals(planGuideName) && !StringUtils.isEmpty(strippedIdentifier));
    }

    public String getPlanGuideName() {
        String name = planGuideNameField.getText();
        // If user update the name directly to be quoted we need to remove them for allow future matching
        if (name.startsWith(QUOTE) && name.endsWith(QUOTE)) {
            ETModelUtil util = getWizard().getModelUtil();
            name = util.stripDelimiters(name, QUOTE, QUOTE);
        }
        return name;
    }

    public EnumPlanGuideType getPlanGuideType() {
        return (EnumPlanGuideType) planGuideTypeField.getData();
    }

    public void setObjectName(String name) {
        this.objectName = name;
        // Picks SQL as the starting type when no object is given and OBJECT otherwise; in edit
        // mode updatePage replaces this with the guide's own type.
        originalPlanGuideType = StringUtils.isEmpty(objectName) ? EnumPlanGuideType.SQL : EnumPlanGuideType.OBJECT;
    }

    public void setOriginalStatement(String originalStatement) {
        this.originalStatement = originalStatement;
    }

    public String getStatement() {
        // This reads the data that handlePlanGuideTypeChange stored, so it gives the raw SQL and
        // not the formatted text shown.
        return statementField.getData().toString();
    }

    public String getModuleOrBatch() {
        return moduleField.getText();
    }

    public String getParameters() {
        return parametersField.getText();
    }

    public void setOriginalHint(String originalHint) {
        this.originalHint = originalHint;
    }

    public String getHints() {
        // The hint text is normalized by fixHintText, the same way updatePage normalizes the
        // stored hint.
        return PlanGuidesUtil.fixHintText(hintsField.getText());
    }

    @Override
    public PlanGuideWizard getWizard() {
        return (PlanGuideWizard) super.getWizard();
    }

    public boolean isEditPage() {
        return isEditMode;
    }

    /**
     * Fill the page with edit plan guide information
     */
    public void updatePage() {
        // Setting firstOpen here makes the type change that follows keep the guide's stored
        // values.
        if (isEditMode) {
            firstOpen = true;
            planGuideNameField.setText(planGuide.getName());
            originalStatement = planGuide.getSqlStatement();
            originalPlanGuideType = planGuide.getType();
            origialParams = (planGuide.getParams() == null ? "" : planGuide.getParams()); //$NON-NLS-1$
            originalHint = (planGuide.getHints() == null ? "" : PlanGuidesUtil.fixHintText(planGuide.getHints())); //$NON-NLS-1$
        }
        // The combo item is chosen by the type's ordinal, so the order of the loaded items has to
        // follow the order of the enum constants.
        planGuideTypeField.select(originalPlanGuideType.ordinal());
        initialized = true;
    }

}
