/*
 * Supplies grid rows from a Set of SGAStatistics passed as viewer input and keeps a reference to
 * that set, so removeSGAStatement can drop a statement from both the set and the grid.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.activesql.scanwizard;

import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.SGAStatistics;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ETTuningActiveSQLContentProvider implements
			IStructuredContentProvider
	{
		// our current collection of sga stmts
		private Set<SGAStatistics> sGAStmtsSet;
		
		
		public ETTuningActiveSQLContentProvider()
		{
			// Placeholder that the first getElements call replaces with the viewer input.
			sGAStmtsSet = new LinkedHashSet<SGAStatistics>();
		}		
		
		public Object[] getElements(Object inputElement)
		{
			// The input must be a Set of SGAStatistics; any other type fails the cast.
			sGAStmtsSet = (Set<SGAStatistics>) inputElement;
			return sGAStmtsSet.toArray();
		}

		@Override
		public void dispose()
		{
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			
		}

		public void removeSGAStatement(ETTuningActiveSQLGridViewer activeSQLGridViewer,
				SGAStatistics stmt)
		{
			// Removes the statement from the kept input set first, then removes its row from the
			// viewer.
			sGAStmtsSet.remove(stmt);
			activeSQLGridViewer.remove(stmt);
		}
	}
