/* Stand-in for the host platform's com.lanronia.talon.ui.wizards.sqlproject.ETNewProjectWizardPage (not
 * available): the page of a new SQL project: its name, location and platform. The platforms offered are the
 * licensed ones; the last one picked is read from the dialog settings section NewSQLProjectWizard, key
 * DIALOG_SETTING_PROJECT_DBMS_PLATFORM (its index). */
package com.lanronia.talon.ui.wizards.sqlproject;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.license.ETLicenseManager;

public class ETNewProjectWizardPage extends WizardNewProjectCreationPage
{
    private static final String SECTION = "NewSQLProjectWizard"; //$NON-NLS-1$

    private static final String PLATFORM_KEY = "DIALOG_SETTING_PROJECT_DBMS_PLATFORM"; //$NON-NLS-1$

    private EnumServerType[] platforms;

    private Combo platformCombo;

    public ETNewProjectWizardPage(String pageName)
    {
        super(pageName);
    }

    /** Creates the name and location fields. */
    public void createParentControl(Composite parent)
    {
        super.createControl(parent);
    }

    /**
     * Creates the platform field under the name and location fields.
     *
     * @return a two-column composite holding it, where subclasses add their own fields
     */
    protected Composite createProjectNatureField(Composite parent)
    {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        new Label(container, SWT.NONE).setText("Platform:"); //$NON-NLS-1$
        platformCombo = new Combo(container, SWT.READ_ONLY | SWT.DROP_DOWN);
        platformCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        platforms = ETLicenseManager.getLicensedPlatforms();
        for (EnumServerType platform : platforms)
        {
            platformCombo.add(platform.getName());
        }
        int index = 0;
        IDialogSettings settings = getDialogSettings() == null ? null : getDialogSettings().getSection(SECTION);
        if (settings != null)
        {
            try
            {
                index = settings.getInt(PLATFORM_KEY);
            }
            catch (NumberFormatException e)
            {
                // never saved: the first platform
            }
        }
        if (index >= 0 && index < platforms.length)
        {
            platformCombo.select(index);
        }
        return container;
    }

    /** @return the platform picked, or null when none is (none licensed) */
    public EnumServerType getProjectNature()
    {
        int index = getVendorTypeIndex();
        return index >= 0 ? platforms[index] : null;
    }

    /** @return the index of the platform picked, -1 for none */
    public int getVendorTypeIndex()
    {
        return platformCombo == null ? -1 : platformCombo.getSelectionIndex();
    }
}
