/*
 * Stand-in for the host platform's com.lanronia.talon.core.objectlookup.DatabaseObjectFilter (not available): the
 * typed text of a database object search in a scope; subclasses turn it into an object index selection. search()
 * runs that selection over the objects the scope's servers list in their catalogue (ObjectIndex).
 */
package com.lanronia.talon.core.objectlookup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.ObjectIndex;
import com.lanronia.objectindex.selections.Selection;

public abstract class DatabaseObjectFilter {

    private final String text;
    private final IDatabaseSearchScope scope;

    /** A filter for more text typed after the parent's, in the parent's scope. */
    public DatabaseObjectFilter(String subText, DatabaseObjectFilter parent) {
        this(subText, parent.getSearchScope());
    }

    public DatabaseObjectFilter(String text, IDatabaseSearchScope scope) {
        this.text = text;
        this.scope = scope;
    }

    public String getText() {
        return text;
    }

    public IDatabaseSearchScope getSearchScope() {
        return scope;
    }

    /** The index condition for the text, or null when nothing can match. */
    public abstract Selection getIndexSelection();

    /** The objects of the scope that the selection matches. */
    public List<ObjectIdentifier> search() throws SQLException {
        List<ObjectIdentifier> result = new ArrayList<ObjectIdentifier>();
        Selection selection = getIndexSelection();
        if (selection != null) {
            for (IETDatasource ds : scope.enclosingDatasources()) {
                result.addAll(ObjectIndex.find(ds, selection));
            }
        }
        return result;
    }
}
