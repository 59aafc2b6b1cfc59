package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.ui.tuningjobeditor.TuningCaseViewerFilter;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.EnumUITuningCaseCategory;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Provides content to a tree viewer which displays a list of all Tuning Cases
 * in a tuning job.
 * 
 */
public class ETTuningResultsContentProvider implements ITreeContentProvider {
	
	/**
	 * Its current filters decide whether hasChildren hides a case's subtree.
	 */
	private StructuredViewer parentViewer;
	
	public ETTuningResultsContentProvider(StructuredViewer parentViewer) {
		this.parentViewer = parentViewer;
	}

	@Override
	public void dispose() {
		// nothing to dispose
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// the input is ignored -- the getElements() method is used instead to
		// obtain root tuning cases from an ETTuningJobManager
	}

	@Override
	public Object[] getElements(Object inputElement) {
	    //root nodes? always display
		if (inputElement instanceof ETTuningJobManager) {
			ETTuningJobManager jobManager = (ETTuningJobManager) inputElement;
			return (jobManager.getRootCases().toArray());
		} 
		
		// Any input other than a manager must be an ETTuningCase. Anything else throws
		// ClassCastException, and null throws NullPointerException.
		return ((ETTuningCase)inputElement).getChildrenCases().toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return getElements(parentElement);
	}

	@Override
	public Object getParent(Object element) {
	    //already a root node
		if (element instanceof ETTuningJobManager) {
			return null;
		}
		    
        // Root cases are those whose parent is null, as hasChildren relies on, so the manager is
        // never reported as a parent.
        return ((ETTuningCase)element).getParent();
		
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof ETTuningJobManager) {
			ETTuningJobManager jobManager = (ETTuningJobManager) element;
			return (!jobManager.getRootCases().isEmpty());
		}
		
		//If any filters based on EnumUITuningCaseCategory.SAME_EXPLAIN_PLAN are active, and element is a SIMPLE case which
		//is not a root node, make sure to hide its subtree
		
		boolean filterActive = false;
		
		// Only a TuningCaseViewerFilter that includes SAME_EXPLAIN_PLAN counts, and the first
		// match is enough.
		for(ViewerFilter f : parentViewer.getFilters()) {
			if((f instanceof TuningCaseViewerFilter) && ((TuningCaseViewerFilter)f).getFilterCategories().contains(EnumUITuningCaseCategory.SAME_EXPLAIN_PLAN)) {
				filterActive = true;
				break;
			}
		}
		
		if((((ETTuningCase)element).getType() == ETTuningCaseType.SIMPLE) && (((ETTuningCase)element).getParent() != null) && filterActive) {
			// This only removes the expander; getChildren still returns the child cases if asked.
			return false;
		}
		
        return !((ETTuningCase)element).getChildrenCases().isEmpty();
	}
}
