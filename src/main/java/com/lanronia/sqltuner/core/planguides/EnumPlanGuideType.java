package com.lanronia.sqltuner.core.planguides;

/**
 * The scope of a SQL Server plan guide (the @type of sp_create_plan_guide).
 */
public enum EnumPlanGuideType {
    OBJECT, SQL, TEMPLATE;

    /** The constant names in declaration order, so a combo index equals the ordinal. */
    public static String[] getTypes() {
        EnumPlanGuideType[] types = values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].name();
        }
        return names;
    }
}
