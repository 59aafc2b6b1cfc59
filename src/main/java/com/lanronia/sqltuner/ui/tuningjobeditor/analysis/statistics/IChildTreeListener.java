/*
 * Callback through which a nested statistics viewer tells its outer viewer that one of its own
 * rows has been expanded.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis.statistics;

public interface IChildTreeListener {
	void childExpanded();
}
