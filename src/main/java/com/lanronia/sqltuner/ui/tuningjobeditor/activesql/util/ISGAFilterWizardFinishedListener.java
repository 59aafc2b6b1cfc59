package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util;

/**
 * Notification interface for when the SGAFilterWizard closes.
 */
public interface ISGAFilterWizardFinishedListener {

    /**
     * This method gets called when the wizard closes.
     */
    void wizardFinished();

}
