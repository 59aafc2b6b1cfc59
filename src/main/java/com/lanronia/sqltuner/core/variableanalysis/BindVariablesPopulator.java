package com.lanronia.sqltuner.core.variableanalysis;

import java.util.Locale;

import com.lanronia.sqltuner.core.utils.TunerDatatypeUtils;

/** Maps the type text a server reports for a bind variable to the tuner's type name. */
public final class BindVariablesPopulator {

    private BindVariablesPopulator() {
    }

    /**
     * @param rawType a type as a server reports it, e.g. {@code VARCHAR2(32)}
     * @return the known type of that name without its length or precision, or the undefined type
     */
    public static String getDefaultDataType(String rawType, String datasourceID) {
        if (rawType == null) {
            return TunerDatatypeUtils.getUndefinedType(datasourceID);
        }
        String name = rawType.replaceAll("\\([^)]*\\)", "").trim(); //$NON-NLS-1$ //$NON-NLS-2$
        if (TunerDatatypeUtils.getDatatypeByName(name, datasourceID) != null) {
            return TunerDatatypeUtils.getDatatypeByName(name, datasourceID).getName();
        }
        if (TunerDatatypeUtils.getDatatypeByName(name.toUpperCase(Locale.ENGLISH), datasourceID) != null) {
            return name.toUpperCase(Locale.ENGLISH);
        }
        return TunerDatatypeUtils.getUndefinedType(datasourceID);
    }
}
