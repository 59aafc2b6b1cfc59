package com.lanronia.sqltuner.ui.tuningjobeditor;

import java.util.Comparator;

class ValueComparator implements Comparator<String>{
    
    
    /**
     * Sorts the INHERIT string before all other values; the rest are compared ignoring case.
     */
    public int compare (String s1, String s2){
        // Null arguments throw NullPointerException, since equals is called on each string
        // directly.
        if (s1.equals(ETTuningJobEditorResultsPage.INHERIT))
            return s2.equals(ETTuningJobEditorResultsPage.INHERIT) ? 0 : -1;
        else if  (s2.equals(ETTuningJobEditorResultsPage.INHERIT))
            return 1;
        else {
            return s1.compareToIgnoreCase(s2);
        }
    }

}
