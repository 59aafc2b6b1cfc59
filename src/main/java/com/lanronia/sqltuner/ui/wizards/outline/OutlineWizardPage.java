/*
 * Collects the outline name and category for OutlineWizard. createControl builds the widgets, but
 * validation stays off until initPage supplies the existing outlines and hooks modify listeners;
 * until then the page never completes. Names and categories are upper-cased unless quoted, and
 * they are checked with the wizard's model util. suggestOutlineName adds #n suffixes until the
 * name clashes with no existing outline in any category.
 */
package com.lanronia.sqltuner.ui.wizards.outline;

import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for stored outline creation
 *
 */
public class OutlineWizardPage extends WizardPage {

	private final static int SIZING_TEXT_FIELD_WIDTH = 250;
	/**
	 * Both text fields are capped at 30 characters, and suggestOutlineName trims the base name so
	 * name plus suffix fit.
	 */
	private final static int MAX_ORACLE_INDENTIFIER_LENGHT = 30;
	private final static String QUOTE = "\"";

	private Text outlineField;
	private Combo outlineCategoryField;
	private Map<String, List<String>> outlines;
	/**
	 * False until initPage runs; both isPageComplete and validatePage return false before then.
	 */
	private boolean initialized;

	protected OutlineWizardPage(String pageName, String title, String description) {
		// No image descriptor is passed, so the wizard's default page image is used.
		super(pageName, title, null);
		setDescription(description);
	}

	public void createControl(Composite parent) {
		 // create the composite to hold the widgets
        initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);

        // create the desired layout for this wizard page
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite outlineGroup = new Composite(composite, SWT.NONE);

		GridLayout layout = new GridLayout();
		outlineGroup.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
		outlineGroup.setLayoutData(data);

		createWarningPart(outlineGroup);
		createOutlineDataPart(outlineGroup);

		Dialog.applyDialogFont(parent);

		setControl(composite);
	}

	private void createWarningPart(Composite parent) {
        Composite labelComposite = new Composite(parent, SWT.NONE);
        labelComposite.setLayout(new GridLayout(2, false));
        labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));

        Label iconLabel = new Label(labelComposite, SWT.NONE);
        GridData gd = new GridData();
        gd.verticalAlignment = SWT.TOP;
        iconLabel.setLayoutData(gd);
        
        Image img = ETIconManager.getImage(ETIconManager.getSharedCachedImageDescriptor(ETSharedImageEnum.DESC_OVR_WARNING));
        iconLabel.setImage(img);

        Label infoLabel = new Label(labelComposite, SWT.WRAP);
        infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        infoLabel.setText(ETMessages.OutlineWizardPage_InfoText);
	}

	private void createOutlineDataPart(Composite parent) {
		Composite outlineComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		outlineComposite.setLayout(layout);
		outlineComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		Label outlineLabel = new Label(outlineComposite, SWT.NONE);
		outlineLabel.setText(ETMessages.NewStoredOutlineWizardPage_0);

		outlineField = new Text(outlineComposite, SWT.BORDER);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		outlineField.setLayoutData(data);
		outlineField.setTextLimit(MAX_ORACLE_INDENTIFIER_LENGHT);

		Label outlineCategoryLabel = new Label(outlineComposite, SWT.NONE);
		outlineCategoryLabel.setText(ETMessages.NewStoredOutlineWizardPage_1);

		// DROP_DOWN lets the user type a new category as well as pick an existing one.
		outlineCategoryField = new Combo(outlineComposite, SWT.DROP_DOWN | SWT.BORDER);
		outlineCategoryField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		outlineCategoryField.setTextLimit(MAX_ORACLE_INDENTIFIER_LENGHT);
	}

	/**
	 * Combo items follow the map's keySet iteration order, which the wizard's select(index)
	 * depends on. Each edit to either field revalidates the page and updates its complete state.
	 */
	public void initPage(Map<String, List<String>> outlines) {
		this.outlines = outlines;
		outlineCategoryField.setItems(outlines.keySet().toArray(new String[outlines.size()]));

        ModifyListener listener = new ModifyListener() {
            public void modifyText(ModifyEvent event) { 
                setPageComplete(validatePage());
            }
        };
        outlineField.addModifyListener(listener);
        outlineCategoryField.addModifyListener(listener);
        
        initialized = true;
	}

	/**
	 * Tries the plain value first, then value#0, value#1 and so on. Each try keeps only as much of
	 * the value as fits in 30 characters with the suffix; for a 30-character clashing name the
	 * first try is its first 28 characters plus "#0". Every setText fires the modify listener, so
	 * the page is revalidated each time.
	 */
	public void suggestOutlineName(String value) {
		outlineField.setText(value);
		
		long count = 0;
		while (isDuplicatedName()) {
			String suffix = "#" + count++;
			outlineField.setText(StringUtils.left(value, MAX_ORACLE_INDENTIFIER_LENGHT - suffix.length()) + suffix);
		}
	}

    public void select(int index) {
        outlineCategoryField.select(index);
    }

    /**
     * An empty entry means the default category. A quoted entry is kept as typed, and anything
     * else is upper-cased, so "my_cat" becomes "MY_CAT".
     */
    public String getOutlineCategory() {
        String category = outlineCategoryField.getText();

		if (StringUtils.isEmpty(category)) {
			return ETMessages.NewStoredOutlineWizardPage_2;
		} else if (category.startsWith(QUOTE) && category.endsWith(QUOTE)) {
            return category;
        } else {
        	return category.toUpperCase();
        }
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
     * An empty name only gets an info message, not an error, because the user has not finished
     * typing. Identifier checks run only when a name is present and set their own error text. On
     * success both messages are cleared.
     */
    private boolean validatePage() {
    	if (!initialized) {
    		return false;
    	}

		if (StringUtils.isEmpty(getOutline())) {
			setErrorMessage(null);
			setMessage(ETMessages.NewStoredOutlineWizardPage_4);
			return false;
		}

        if (!validateIdentifierNames()) {
			return false;
		}

    	setMessage(null);
		setErrorMessage(null);
		return true;
    }

	/**
	 * Checks every category, so a name clashes even if it exists in another category. The
	 * normalized name from getOutline is compared ignoring case, and null category lists are
	 * skipped.
	 */
	public boolean isDuplicatedName() {
		for (String categoryName : outlines.keySet()) {
			List<String> categoryOutlines = outlines.get(categoryName);
			if (categoryOutlines != null) {
				for (String outline : categoryOutlines) {
					if (outline.equalsIgnoreCase(getOutline())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * The outline name is checked first; a failure there gives error text 5. If it passes, the
	 * category gets the same test unless it equals the default category ignoring case, and a
	 * category failure gives error text 6.
	 */
	private boolean validateIdentifierNames() {
		ETModelUtil util = ((OutlineWizard) getWizard()).getModelUtil();
		String temp = getOutline();
		String tempDelimited = util.delimitIfNecessary(temp);

		// names that would need delimiters are rejected, as are names that are empty without them
		String tempStripped = util.stripDelimiters(tempDelimited, util.getLeftDelimiter(), util.getRightDelimiter());
		if (temp.equals(tempDelimited) && !StringUtils.isEmpty(tempStripped)) {
			temp = getOutlineCategory();

			if (temp.equalsIgnoreCase(ETMessages.NewStoredOutlineWizardPage_2)) {
				return true;
			}

			tempDelimited = util.delimitIfNecessary(temp);
			tempStripped = util.stripDelimiters(tempDelimited, util.getLeftDelimiter(), util.getRightDelimiter());

            if (temp.equals(tempDelimited) && !StringUtils.isEmpty(tempStripped)) {
                return true;
            } else {
				setMessage(null);
            	setErrorMessage(ETMessages.NewStoredOutlineWizardPage_6);
    			return false;
			}
		}

		setMessage(null);
		setErrorMessage(ETMessages.NewStoredOutlineWizardPage_5);
		return false;
	}

	/**
	 * Text in quotes that is already all upper case has its quotes stripped, so "\"ABC\"" becomes
	 * ABC. Quoted text with any lower case is returned with its quotes, and unquoted text is
	 * upper-cased.
	 */
	public String getOutline() {
        String outline = outlineField.getText();

        if (outline.startsWith(QUOTE) && outline.endsWith(QUOTE)) {
        	if (outline.equals(outline.toUpperCase())) {
            	ETModelUtil util = ((OutlineWizard) getWizard()).getModelUtil();
                outline = util.stripDelimiters(outline, QUOTE, QUOTE);
        	}
            return outline;
        } else {
            return outline.toUpperCase();
        }
	}

}
