/* Stand-in for the host platform's com.lanronia.diagram.emf.Relationship (not available): a join condition of the
 * statement between a column of one table or view and a column of another. */
package com.lanronia.diagram.emf;

public class Relationship extends ReferredElement {

    private final Column sourceColumn;
    private final Column targetColumn;
    private final Relationship parent;

    /**
     * @param parent the relationship this one is derived from (an indirect one), or null
     */
    public Relationship(Column sourceColumn, Column targetColumn, Relationship parent) {
        this.sourceColumn = sourceColumn;
        this.targetColumn = targetColumn;
        this.parent = parent;
    }

    public boolean isIndirect() {
        return parent != null;
    }

    public Relationship getParent() {
        return parent;
    }

    public ContainerNode getSourceObject() {
        return sourceColumn.getDatabaseObject();
    }

    public ContainerNode getTargetObject() {
        return targetColumn.getDatabaseObject();
    }
}
