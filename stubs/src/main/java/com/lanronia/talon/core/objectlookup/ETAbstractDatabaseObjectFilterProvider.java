/*
 * Stand-in for the host platform's com.lanronia.talon.core.objectlookup.ETAbstractDatabaseObjectFilterProvider
 * (not available): makes the filter of a database object search from the typed text.
 */
package com.lanronia.talon.core.objectlookup;

public abstract class ETAbstractDatabaseObjectFilterProvider {

    public abstract DatabaseObjectFilter provide(String text, IDatabaseSearchScope scope);
}
