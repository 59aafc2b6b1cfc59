/*
 * Builds the case generation preference page: an auto-generate checkbox above a tab folder with
 * one hint tab per licensed database platform. On Apply or OK the checked hints and parameters of
 * all tabs are merged into one boolean map and one string map, pushed to the core options
 * singleton and written to the store. The store is set in init, which must run before
 * createContents because both the checkbox and every tab read it.
 */
package com.lanronia.sqltuner.ui.preferences.casegeneration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.casegeneration.CaseGenerationOptions;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.casegeneration.setups.EnumSetupType;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.talon.core.license.ETLicenseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

/**
 * Preference page for case generation.
 */
public class CaseGenerationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Assigned only in init; every read in this class depends on that having run first.
     */
    private IPreferenceStore store;
    private Button chkAutoGenerateCases;
    private TabFolder mTabFolder;
    /**
     * Holds tabs in creation order. It can be empty when no platform is licensed, and then every
     * hint and setup is saved unchecked.
     */
    private List<HintTab> tabs = new ArrayList<HintTab>();
    
    protected Control createContents(Composite parent)
    {
        Font font = parent.getFont();
        Composite mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mainComposite.setFont(font);

        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 10;
        mainComposite.setLayout(layout);
        
        createCaseGenerationSection(mainComposite);

        updateAutoGenerateCaseSelection();
        
        // Create the tab folder
        mTabFolder = new TabFolder(mainComposite, SWT.NONE);
        GridData gd  = new GridData(GridData.FILL_BOTH);
        mTabFolder.setLayoutData(gd);
        mTabFolder.setFont(parent.getFont());
        
        // Tabs follow a fixed order (Oracle, SQL Server, DB2, Sybase), and each is added only if
        // its platform is licensed.
        if (ETLicenseManager.isPlatformSupported(EnumServerType.ORACLE))
            tabs.add(createTab(EnumServerType.ORACLE));
        
        if (ETLicenseManager.isPlatformSupported(EnumServerType.SQLSERVER))
            tabs.add(createTab(EnumServerType.SQLSERVER));
        
        if (ETLicenseManager.isPlatformSupported(EnumServerType.DB2))
            tabs.add(createTab(EnumServerType.DB2));
        
        if (ETLicenseManager.isPlatformSupported(EnumServerType.SYBASE))
            tabs.add(createTab(EnumServerType.SYBASE));

        //apply help context
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.lanronia.sqltuner.help.tuner_generated_cases_preferences"); //$NON-NLS-1$

        return mainComposite;
    }


    /**
     * The tab is given the shared store and builds its controls inside the folder. The leading "&"
     * marks the first letter of the platform name as the tab's mnemonic.
     */
    private HintTab createTab(EnumServerType serverType)
    {
        HintTab newTab = new HintTab(store, serverType);
        TabItem tabItem = new TabItem(mTabFolder, SWT.NONE);
        tabItem.setText("&" + serverType.getName()); //$NON-NLS-1$
        // Attaching the HintTab lets the TabItem be mapped back to its tab object.
        tabItem.setData(newTab);
        tabItem.setControl(newTab.createContents(mTabFolder));
        
        return newTab;
    }

    
    private void createCaseGenerationSection(Composite mainComposite)
    {
        // auto-generate cases checkbox
        chkAutoGenerateCases = new Button(mainComposite, SWT.CHECK);
        chkAutoGenerateCases.setText(ETMessages.CaseGenerationPreferencePage_5);
        chkAutoGenerateCases.setFont(mainComposite.getFont());

        updateAutoGenerateCaseSelection();

        chkAutoGenerateCases.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
    }


    // CONTENT SAVING -----------------------------------------------------------------------------------------------

    private void savePreferences()
    {
        // A hint counts as checked if any tab reports it. For example, a hint checked on the
        // Oracle tab but not on the DB2 tab is saved as true.
        List<Object> checkedHints = new ArrayList<Object>();
        Map<Object, String> params = new HashMap<Object, String>();
        
        for (HintTab tab : this.tabs.toArray(new HintTab[this.tabs.size()]))
        {
            checkedHints.addAll(tab.getCheckedHints());
            // Parameters from later tabs replace earlier entries with the same key, so the last
            // tab in creation order wins.
            params.putAll(tab.getParameters());
        }
        
        // Insertion order puts the auto-generate flag first, then hints and setups in enum order,
        // and the store is written in that order.
        Map<String, Boolean> prefs = new LinkedHashMap<String, Boolean>();
        
        prefs.put(CaseGenerationPreferences.GENERATE_AUTOMATICALLY, this.chkAutoGenerateCases.getSelection());
        
        Map<String, String> options = new HashMap<String, String>();

        for (EnumHintType hintType : EnumHintType.values())
        {
            prefs.put(hintType.name(), checkedHints.contains(hintType));
            // Parameters use the key hint name plus ".params", which keeps them apart from the
            // boolean key of the same hint; hints without parameters get no entry.
            if(hintType.hasParameters())
                options.put(hintType.name() + ".params", params.get(hintType)); //$NON-NLS-1$
        }
                
        for (EnumSetupType setupType : EnumSetupType.values())
            prefs.put(setupType.name(), checkedHints.contains(setupType));
                
        CaseGenerationOptions.getInstance().setPreferences(prefs);
        
        for (String pref : prefs.keySet())
        {
            this.store.setValue(pref, prefs.get(pref));
        }

        CaseGenerationOptions.getInstance().setParameters(options);
        
        for (String hint : options.keySet())
        {
            // A hint with parameters that no tab returned maps to null. Such an entry still goes
            // to the options singleton but is not written to the store.
            if(options.get(hint) != null)
                this.store.setValue(hint, options.get(hint));
        }
        
        this.store.setValue(CaseGenerationPreferences.GENERATE_AUTOMATICALLY, prefs.get(CaseGenerationPreferences.GENERATE_AUTOMATICALLY));
    }
    

    private void updateAutoGenerateCaseSelection()
    {
        this.chkAutoGenerateCases.setSelection(this.store.getBoolean(CaseGenerationPreferences.GENERATE_AUTOMATICALLY));
    }


    /**
     * Only the widgets are reset here, and nothing is written to the store until Apply or OK calls
     * savePreferences.
     */
    @Override
    protected void performDefaults()
    {
        setDefaultPrefs();
        super.performDefaults();
    }
    
    
    private void setDefaultPrefs()
    {
        Map<String, Boolean> prefs = CaseGenerationOptions.getInstance().getDefaultPreferences();
        this.chkAutoGenerateCases.setSelection(prefs.get(CaseGenerationPreferences.GENERATE_AUTOMATICALLY));
        
        for (HintTab tab : this.tabs.toArray(new HintTab[this.tabs.size()]))
        {
            tab.setDefaultPrefs();
        }

    }


    @Override
    protected void performApply()
    {
        savePreferences();
    }


    @Override
    public boolean performOk()
    {
        // Saving happens before the superclass runs, so the page's result comes from
        // super.performOk after the new values are already stored.
        performApply();
        return super.performOk();
    }


    public void init(IWorkbench workbench)
    {
        setPreferenceStore(SQLTunerUIPlugin.getDefault().getPreferenceStore());
        this.store = getPreferenceStore();
    }

}
