package com.lanronia.sqltuner.ui.tuningjobeditor.planguides;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the plan guides grid: its input is the array of the case's plan guides, or null.
 */
public class PlanGuidesContentProvider extends ArrayContentProvider {
}
