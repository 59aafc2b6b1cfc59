package com.lanronia.sqltuner.core.utils;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.diagram.emf.EnumIndexProperty;
import com.lanronia.diagram.emf.Index;

/**
 * A kind of index that can be created on a server type (its base type, unique, clustered), with its display text and
 * the CREATE INDEX patterns for it. The patterns are MessageFormat patterns: without a catalog {0} index, {1} schema,
 * {2} table, {3} column; with one {0} index, {1} catalog, {2} schema, {3} table, {4} column.
 */
public final class IndexConfig {

    private static final String NORMAL = "NORMAL"; //$NON-NLS-1$
    private static final String BITMAP = "BITMAP"; //$NON-NLS-1$
    private static final String HASH = "HASH"; //$NON-NLS-1$

    private static final IndexConfig[] ORACLE = {
        new IndexConfig("Index", NORMAL, false, false, "CREATE INDEX {1}.{0} ON {1}.{2} ({3})", null), //$NON-NLS-1$ //$NON-NLS-2$
        new IndexConfig("Unique index", NORMAL, true, false, "CREATE UNIQUE INDEX {1}.{0} ON {1}.{2} ({3})", null), //$NON-NLS-1$ //$NON-NLS-2$
        new IndexConfig("Bitmap index", BITMAP, false, false, "CREATE BITMAP INDEX {1}.{0} ON {1}.{2} ({3})", null) }; //$NON-NLS-1$ //$NON-NLS-2$

    private static final IndexConfig[] SQLSERVER = {
        new IndexConfig("Nonclustered", NORMAL, false, false, "CREATE NONCLUSTERED INDEX {0} ON {1}.{2} ({3})", //$NON-NLS-1$ //$NON-NLS-2$
                "CREATE NONCLUSTERED INDEX {0} ON {1}.{2}.{3} ({4})"), //$NON-NLS-1$
        new IndexConfig("Unique nonclustered", NORMAL, true, false, "CREATE UNIQUE NONCLUSTERED INDEX {0} ON {1}.{2} ({3})", //$NON-NLS-1$ //$NON-NLS-2$
                "CREATE UNIQUE NONCLUSTERED INDEX {0} ON {1}.{2}.{3} ({4})"), //$NON-NLS-1$
        new IndexConfig("Clustered", NORMAL, false, true, "CREATE CLUSTERED INDEX {0} ON {1}.{2} ({3})", //$NON-NLS-1$ //$NON-NLS-2$
                "CREATE CLUSTERED INDEX {0} ON {1}.{2}.{3} ({4})"), //$NON-NLS-1$
        new IndexConfig("Unique clustered", NORMAL, true, true, "CREATE UNIQUE CLUSTERED INDEX {0} ON {1}.{2} ({3})", //$NON-NLS-1$ //$NON-NLS-2$
                "CREATE UNIQUE CLUSTERED INDEX {0} ON {1}.{2}.{3} ({4})") }; //$NON-NLS-1$

    private static final IndexConfig[] DB2 = {
        new IndexConfig("Index", NORMAL, false, false, "CREATE INDEX {1}.{0} ON {1}.{2} ({3})", null), //$NON-NLS-1$ //$NON-NLS-2$
        new IndexConfig("Unique index", NORMAL, true, false, "CREATE UNIQUE INDEX {1}.{0} ON {1}.{2} ({3})", null), //$NON-NLS-1$ //$NON-NLS-2$
        new IndexConfig("Clustering index", NORMAL, false, true, "CREATE INDEX {1}.{0} ON {1}.{2} ({3}) CLUSTER", null) }; //$NON-NLS-1$ //$NON-NLS-2$

    private static final IndexConfig[] POSTGRESQL = {
        new IndexConfig("B-tree index", NORMAL, false, false, "CREATE INDEX {0} ON {1}.{2} ({3})", null), //$NON-NLS-1$ //$NON-NLS-2$
        new IndexConfig("Unique B-tree index", NORMAL, true, false, "CREATE UNIQUE INDEX {0} ON {1}.{2} ({3})", null), //$NON-NLS-1$ //$NON-NLS-2$
        new IndexConfig("Hash index", HASH, false, false, "CREATE INDEX {0} ON {1}.{2} USING HASH ({3})", null) }; //$NON-NLS-1$ //$NON-NLS-2$

    private static final IndexConfig[] GENERIC = {
        new IndexConfig("Index", NORMAL, false, false, "CREATE INDEX {0} ON {1}.{2} ({3})", //$NON-NLS-1$ //$NON-NLS-2$
                "CREATE INDEX {0} ON {1}.{2}.{3} ({4})"), //$NON-NLS-1$
        new IndexConfig("Unique index", NORMAL, true, false, "CREATE UNIQUE INDEX {0} ON {1}.{2} ({3})", //$NON-NLS-1$ //$NON-NLS-2$
                "CREATE UNIQUE INDEX {0} ON {1}.{2}.{3} ({4})") }; //$NON-NLS-1$

    private final String displayText;
    private final String baseType;
    private final boolean unique;
    private final boolean clustered;
    private final String template;
    private final String catalogTemplate;

    private IndexConfig(String displayText, String baseType, boolean unique, boolean clustered, String template,
            String catalogTemplate) {
        this.displayText = displayText;
        this.baseType = baseType;
        this.unique = unique;
        this.clustered = clustered;
        this.template = template;
        this.catalogTemplate = catalogTemplate == null ? template : catalogTemplate;
    }

    /** @return the kinds of index of the server type; the first is the one suggested indexes get */
    public static IndexConfig[] getIndexConfigs(EnumServerType serverType) {
        switch (serverType) {
        case ORACLE:
            return ORACLE;
        case SQLSERVER:
        case SYBASE:
            return SQLSERVER;
        case DB2:
            return DB2;
        case POSTGRESQL:
            return POSTGRESQL;
        default:
            return GENERIC;
        }
    }

    /** @return the display text of the index's kind, "" when none fits */
    public static String getDisplayText(EnumServerType serverType, Index index) {
        IndexConfig config = find(serverType, index);
        return config == null ? "" : config.getDisplayText(); //$NON-NLS-1$
    }

    /** @return the CREATE INDEX pattern for the index, in its catalog form when the index's table has a catalog */
    public static String getCreationScriptTemplate(EnumServerType serverType, Index index) {
        IndexConfig config = find(serverType, index);
        if (config == null) {
            config = getIndexConfigs(serverType)[0];
        }
        return index.getParentIdentifiedObject().getObjectIdentifier().getCatalog() != null ? config.catalogTemplate
                : config.template;
    }

    /** @return the DROP INDEX pattern: {0} index, {1} schema */
    public static String getDropScriptTemplate() {
        return "DROP INDEX {1}.{0}"; //$NON-NLS-1$
    }

    /** The kind with the index's base type (any, when it has none) and its unique and clustered properties. */
    private static IndexConfig find(EnumServerType serverType, Index index) {
        boolean unique = index.getIndexProperties().contains(EnumIndexProperty.UNIQUE);
        boolean clustered = index.getIndexProperties().contains(EnumIndexProperty.CLUSTERED);
        for (IndexConfig config : getIndexConfigs(serverType)) {
            if ((index.getType() == null || config.baseType.equals(index.getType())) && config.unique == unique
                    && config.clustered == clustered) {
                return config;
            }
        }
        return null;
    }

    public String getDisplayText() {
        return displayText;
    }

    public String getBaseType() {
        return baseType;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isClustered() {
        return clustered;
    }
}
