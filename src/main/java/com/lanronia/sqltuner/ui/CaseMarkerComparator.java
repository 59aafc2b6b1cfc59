package com.lanronia.sqltuner.ui;

import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;

import java.util.Comparator;

/**
 * Orders two markers of the same transformation type by the integer in their message; any other
 * pair, including mixed types, compares as equal.
 */
public class CaseMarkerComparator implements Comparator<CaseMarker> {
    @Override
    public int compare(CaseMarker o1, CaseMarker o2) {
        
        if (o1.getType() == ETEnumMarkerType.APPLICABLE_TRANSFORMATION && o2.getType() == ETEnumMarkerType.APPLICABLE_TRANSFORMATION) {

            // Both messages must parse as decimal integers, or Integer.valueOf throws
            // NumberFormatException.
            return Integer.valueOf(o1.getMessage()).intValue() - Integer.valueOf(o2.getMessage()).intValue();

        } else if (o1.getType() == ETEnumMarkerType.NOT_APPLICABLE_TRANSFORMATION
                && o2.getType() == ETEnumMarkerType.NOT_APPLICABLE_TRANSFORMATION){
            
            return Integer.valueOf(o1.getMessage()).intValue() - Integer.valueOf(o2.getMessage()).intValue();
        }
        
        return 0;
    }
}
