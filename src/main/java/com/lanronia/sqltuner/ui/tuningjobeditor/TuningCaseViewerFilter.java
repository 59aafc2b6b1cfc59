package com.lanronia.sqltuner.ui.tuningjobeditor;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.utils.EnumTuningCaseCategory;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.EnumUITuningCaseCategory;

import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides simple tuning cases that carry any of the given UI categories. Every other element passes.
 */
public class TuningCaseViewerFilter extends ViewerFilter {

    private HashSet<EnumUITuningCaseCategory>  filterCategories = new HashSet<EnumUITuningCaseCategory>();
    
    
    /**
     * Each entry must be an EnumUITuningCaseCategory, or the cast throws ClassCastException.
     * Duplicates collapse in the set, and an empty array hides nothing.
     */
    public TuningCaseViewerFilter(Object[] categories) {
        // Select elements which do not match the filter categories.
        //
        // This array is the list of what is NOT selected - select the items which
        // do not match this to get the desired results.
        for (Object category : categories) {
            filterCategories.add((EnumUITuningCaseCategory) category);
        }

    }

    public boolean select(Viewer viewer, Object parentElement, Object element) {

        // The viewer must hold only ETTuningCase elements, or this cast throws.
        ETTuningCase tuningCase = (ETTuningCase) element;
        
        if(tuningCase.getType() == ETTuningCaseType.SIMPLE) {
            List<EnumTuningCaseCategory> coreCategories = TuningCaseUtils.getCategories(tuningCase);
            
            for (EnumTuningCaseCategory coreCat : coreCategories) {
                // A core category that converts to null can never hide the case.
                EnumUITuningCaseCategory categ = TunerUIUtils.convertEnumCategory(coreCat);
                if(categ != null) {
                    // As long as the current element does not match one of the "filter items",
                    // we will select it.
                    if(filterCategories.contains(categ)) {
                        return false;
                    }
                }
            }
        } else {
            // Always select nodes other than simple SQL nodes.
            return true;
        }       
        return true;
    }
    
    /**
     * Returns the live set, so changes to it affect later select calls.
     */
    public HashSet<EnumUITuningCaseCategory> getFilterCategories() {
        return filterCategories;
    }
    
}
