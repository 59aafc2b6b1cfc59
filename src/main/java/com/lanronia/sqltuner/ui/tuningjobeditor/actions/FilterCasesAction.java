/*
 * Toolbar action that lets the user pick tuning case categories and narrows the results grid to
 * them. run opens a category selection dialog. The dialog's checked state is loaded from the
 * tuning job's filter style, an integer bit mask in which each category contributes its own mask
 * value. On OK, if the selection changed, every TuningCaseViewerFilter is removed from the grid
 * viewer and one new filter for the checked categories is added. Saving writes the checked
 * categories back into the filter style as the OR of their masks.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.TuningCaseViewerFilter;
import com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.TuningCaseCategorySelectionDialog;
import com.lanronia.talon.ui.ETWorkbenchUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;

public class FilterCasesAction extends TuningJobAction {

	private TuningCaseViewerFilter filter;

    public FilterCasesAction(ETTuningJobEditor tuningJobEditor) {
        super(tuningJobEditor);
        setId("filterBestCases");
        // The disabled state shows the plain filter icon and the enabled state shows the
        // FILTER_ENABLED icon.
        setDisabledImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.FILTER));
        setImageDescriptor(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.FILTER_ENABLED));
        setToolTipText(ETMessages.FilterCasesAction_0);
    }

    @Override
    public void run() {
        new TuningCaseFilterDialog(ETWorkbenchUtil.getActiveWorkbenchShell()).open();
    }
    
    public class TuningCaseFilterDialog extends TuningCaseCategorySelectionDialog {

    	public TuningCaseFilterDialog(Shell parentShell) {
    		super(parentShell);
    	}
    	
    	@Override
    	public void create() {
    		dialogID = "filterBestCases"; //$NON-NLS-1$
    		labelText = ETMessages.FilterCasesAction_1;
    		super.create();
    		getShell().setText(ETMessages.FilterCasesAction_0);
    	}
    	
    	@Override
    	protected Set<EnumUITuningCaseCategory> getCategories() {
    		Set<EnumUITuningCaseCategory> selected = new HashSet<EnumUITuningCaseCategory>();
			int filterStyle = getTuningJobEditor().getTuningJob().getFilterStyle();
			for (EnumUITuningCaseCategory category : EnumUITuningCaseCategory.values()) {
				// A category is preselected when its mask bits overlap the filter style. With
				// masks 1 and 4, a style of 5 selects both categories and a style of 4 selects
				// only the second.
				if((category.getFilterMaskValue() & filterStyle) != 0) {
					selected.add(category);
				}
			}
    		return selected;
    	}
    	
    	@Override
    	protected void saveCategorySelections() {
			// Starting from 0 means that unchecking every category stores a filter style of 0,
			// which getCategories reads back as an empty selection.
			int filterStyle = 0;
			for (EnumUITuningCaseCategory category : EnumUITuningCaseCategory.values()) {
				if(tableViewer.getChecked(category)){
					filterStyle |= category.getFilterMaskValue();
				}
			}
			getTuningJobEditor().getTuningJob().setFilterStyle(filterStyle);
    		super.saveCategorySelections();
    	}
    	
        @Override
        protected void okPressed() {
            if (selectionHasChanged()) {
                //Remove existing tuning case filters
            	for (ViewerFilter filterRemove : getGridViewer().getFilters()) {
                    if (filterRemove instanceof TuningCaseViewerFilter) {
                        getGridViewer().removeFilter(filterRemove);                        
                    }
                }
                // Add a new filter for the checked categories
                filter = new TuningCaseViewerFilter(tableViewer.getCheckedElements());
                getGridViewer().addFilter(filter);
                
            }
            super.okPressed();
        }
    }
}
