/*
 * Supplies the search framework with a new TunerTypesFilter for each call, built from the typed
 * text and the current search scope.
 */
package com.lanronia.sqltuner.ui.search.dbobjects;

import com.lanronia.talon.core.objectlookup.DatabaseObjectFilter;
import com.lanronia.talon.core.objectlookup.ETAbstractDatabaseObjectFilterProvider;
import com.lanronia.talon.core.objectlookup.IDatabaseSearchScope;

public class TunerTypesFilterProvider extends ETAbstractDatabaseObjectFilterProvider
{
	public DatabaseObjectFilter provide( String text, IDatabaseSearchScope scope )
	{
		return new TunerTypesFilter(text, scope);
	}
}
