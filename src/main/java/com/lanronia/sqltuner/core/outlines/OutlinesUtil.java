package com.lanronia.sqltuner.core.outlines;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.model.ETTuningCase;

/**
 * Rules for Oracle stored outlines.
 */
@SuppressWarnings("nls")
public final class OutlinesUtil {

    /** The category Oracle uses when none is given. */
    public static final String DEFAULT_CATEGORY = "DEFAULT";

    private OutlinesUtil() {
    }

    /**
     * Whether an outline can carry the plan of the case: only a case made by an Oracle hint, whose
     * hints the outline of the original statement can take over.
     */
    public static boolean shouldApply(ETTuningCase tuningCase) {
        EnumHintType hintType = tuningCase.getHintType();
        return hintType != null && hintType.getCategory().getServerType() == EnumServerType.ORACLE;
    }

    /** The name as Oracle stores it: without the quotes of a quoted name, upper case otherwise. */
    public static String getStoredName(String name) {
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name.toUpperCase();
    }

    /** The name as an identifier: plain when it is an ordinary upper-case name, else in double quotes. */
    public static String delimit(String storedName) {
        return storedName.matches("[A-Z][A-Z0-9_$#]*") ? storedName : "\"" + storedName.replace("\"", "\"\"") + "\"";
    }
}
