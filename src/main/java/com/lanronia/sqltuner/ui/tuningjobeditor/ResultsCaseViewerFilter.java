package com.lanronia.sqltuner.ui.tuningjobeditor;

import com.lanronia.sqltuner.core.model.ETTuningCase;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * ViewerFilter for result case views.
 * 
 */
public class ResultsCaseViewerFilter extends ViewerFilter {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Every element must be an ETTuningCase. Child cases are always shown, whatever their
		// selection state.
		ETTuningCase tCase = (ETTuningCase) element;
		// Exclude main tuning cases that are not selected.
		if (tCase.getParent() == null &&
			!tCase.isSelected()) {
			return false;
		} else {
			return true;
		}
	}
}
