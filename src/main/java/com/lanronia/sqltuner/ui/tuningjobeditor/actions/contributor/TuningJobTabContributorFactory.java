package com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor;

/**
 * Factory class, based on the tab name, returns the corresponding contributor(s) class(es) for
 * the toolbar/mainmenu actions handler
 */
public final class TuningJobTabContributorFactory {

	// Disabled default constructor to avoid instantiation
	private TuningJobTabContributorFactory() {
	}

	/**
	 * Creates the TuningJobTabContributor depending on the tab id passed
	 * @param tabId
	 * @return TuningJobTabContributor if the tab id matches the available ids
	 */
	public static TuningJobTabContributor createTabContributor(String tabId) {
		// Matching ignores case. An unknown or null id matches neither branch and ends in the
		// exception, so this never returns null.
		if ("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage".equalsIgnoreCase(tabId)) { //$NON-NLS-1$
			return new TuningJobResultsTabContributor();
		}
		if ("com.lanronia.sqltuner.ui.tuningjobeditor.analysisPage".equalsIgnoreCase(tabId)) { //$NON-NLS-1$
			return new TuningJobAnalysisTabContributor();
		}
		throw new IllegalArgumentException(tabId);
	}
}
