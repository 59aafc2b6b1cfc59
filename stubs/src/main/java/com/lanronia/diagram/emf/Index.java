/* Stand-in for the host platform's com.lanronia.diagram.emf.Index (not available): an existing or suggested index of
 * a table of the query model, with what the analysis found out about it. */
package com.lanronia.diagram.emf;

import com.lanronia.dbobject.generic.ObjectIdentifier;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Index {

    private final ObjectIdentifier objectIdentifier;
    private final TableContainer table;
    private final EList<Column> columns = new BasicEList<Column>();
    private final EList<EnumIndexProperty> indexProperties = new BasicEList<EnumIndexProperty>();
    private String name;
    private String type;
    private String ddl;
    private boolean used;
    private boolean candidate;
    private boolean suggested;
    private boolean redundant;
    private boolean usageGuaranteed;

    /**
     * @param objectIdentifier catalog, schema and name of the index
     * @param table the table of the index in the query model
     */
    public Index(ObjectIdentifier objectIdentifier, TableContainer table) {
        this.objectIdentifier = objectIdentifier;
        this.table = table;
        this.name = objectIdentifier.getName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ObjectIdentifier getObjectIdentifier() {
        return objectIdentifier;
    }

    /** @return the table the index is on */
    public TableContainer getParentIdentifiedObject() {
        return table;
    }

    /** @return the table the index is on */
    public ContainerNode getDatabaseObject() {
        return table;
    }

    /** @return the indexed columns in key order */
    public EList<Column> getColumns() {
        return columns;
    }

    public EList<EnumIndexProperty> getIndexProperties() {
        return indexProperties;
    }

    /** @return the index type (an index configuration's base type), null when not set */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** @return the index definition as text */
    public String getDdl() {
        return ddl;
    }

    public void setDdl(String ddl) {
        this.ddl = ddl;
    }

    /** @return whether the execution plan of the statement uses the index */
    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    /** @return whether the index leads with a column the statement filters or joins on, though the plan does not use it */
    public boolean isCandidate() {
        return candidate;
    }

    public void setCandidate(boolean candidate) {
        this.candidate = candidate;
    }

    /** @return whether the index is suggested by the analysis (it does not exist) */
    public boolean isSuggested() {
        return suggested;
    }

    public void setSuggested(boolean suggested) {
        this.suggested = suggested;
    }

    /** @return whether another index of the table leads with the same columns, so this one is not needed */
    public boolean isRedundant() {
        return redundant;
    }

    public void setRedundant(boolean redundant) {
        this.redundant = redundant;
    }

    /** @return whether the server is known to use the suggested index */
    public boolean isUsageGuaranteed() {
        return usageGuaranteed;
    }

    @Override
    public String toString() {
        return name;
    }
}
