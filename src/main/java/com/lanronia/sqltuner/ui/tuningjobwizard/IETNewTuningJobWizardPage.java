package com.lanronia.sqltuner.ui.tuningjobwizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * <p>
 * IETNewTuningJobWizardPage
 * </p>
 *         Interface for the page belonging to the new tuning job wizard.
 */
public interface IETNewTuningJobWizardPage extends IWizardPage {

    /**
     * Sets default file name.
     * 
     * @param fileName name of the file
     */
    void setFileName(String fileName);

    /**
     * Returns the file name.
     * 
     * @return the file name
     */
    String getFileName();

    /**
     * Returns the file location.
     * 
     * @return the file location
     */
    String getFileLocation();

    /**
     * Saves the options.
     */
    void saveOptions();
}
