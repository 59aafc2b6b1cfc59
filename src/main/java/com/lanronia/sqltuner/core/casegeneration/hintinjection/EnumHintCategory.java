package com.lanronia.sqltuner.core.casegeneration.hintinjection;

import com.lanronia.dbconnection.EnumServerType;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups of hints and setups, each belonging to one server type. The preference page shows a tree of
 * categories when a server has more than one.
 */
@SuppressWarnings("nls")
public enum EnumHintCategory
{
    ORACLE_OPTIMIZER_GOALS(EnumServerType.ORACLE, "Optimizer goals"),
    ORACLE_JOIN_ORDER(EnumServerType.ORACLE, "Join order"),
    ORACLE_QUERY_TRANSFORMATIONS(EnumServerType.ORACLE, "Query transformations"),
    ORACLE_PARALLEL_EXECUTION(EnumServerType.ORACLE, "Parallel execution"),
    SQLSERVER_QUERY_HINTS(EnumServerType.SQLSERVER, "Query hints"),
    DB2_OPTIMIZATION(EnumServerType.DB2, "Optimization"),
    SYBASE_OPTIMIZATION(EnumServerType.SYBASE, "Optimization");

    private final EnumServerType serverType;
    private final String name;

    private EnumHintCategory(EnumServerType serverType, String name)
    {
        this.serverType = serverType;
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public EnumServerType getServerType()
    {
        return serverType;
    }

    /**
     * @return the categories of the given server type, in declaration order (empty for a server without hints)
     */
    public static List<EnumHintCategory> getCategoriesByServer(EnumServerType serverType)
    {
        List<EnumHintCategory> result = new ArrayList<EnumHintCategory>();
        for (EnumHintCategory category : values())
        {
            if (category.serverType == serverType)
            {
                result.add(category);
            }
        }
        return result;
    }
}
