package com.lanronia.sqltuner.ui.tuningjobeditor.outlines;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * Content of the outlines grid: its input is the array of the case's outlines, or null.
 */
public class OutlinesContentProvider extends ArrayContentProvider {
}
