package com.lanronia.sqltuner.ui.tuningjobeditor.breadcrumb;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.ui.internal.breadcrumb.CustomBreadcrumb;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the tuning job editor's breadcrumb. Its elements are the datasource nodes the user can switch
 * to, passed through {@link #filter(Object[])}; a datasource node has children (a catalog crumb) when
 * {@link #hasDatasourceChildren(IETDatasource)} says so. Subclasses give the children and the rules.
 */
public class CustomBreadcrumbContentProvider implements ITreeContentProvider
{
	protected final CustomBreadcrumb breadcrumb;

	/** The element whose children were computed last, and those children. */
	protected Object fLastInputElement;
	protected Object[] fElements;

	public CustomBreadcrumbContentProvider( final CustomBreadcrumb breadcrumb )
	{
		this.breadcrumb = breadcrumb;
	}

	/**
	 * @return the nodes of the registered datasources that pass the filter
	 */
	public Object[] getElements( final Object inputElement )
	{
		IETDatasource[] datasources = ETConfigurationManager.getDatasources();
		Object[] nodes = new Object[ datasources.length ];
		for( int i = 0; i < datasources.length; i++ )
		{
			nodes[ i ] = ETRootManager.getInstance().getNodebyElement( null, ETDatasourceEnum.DATASOURCE, datasources[ i ] );
		}
		return filter( nodes );
	}

	public Object[] getChildren( final Object parentElement )
	{
		return new Object[ 0 ];
	}

	public Object getParent( final Object element )
	{
		return null;
	}

	public boolean hasChildren( final Object element )
	{
		if( element instanceof IETDatasourceNode && ((IETDatasourceNode) element).getData() instanceof IETDatasource )
		{
			return hasDatasourceChildren( (IETDatasource) ((IETDatasourceNode) element).getData() );
		}
		return getChildren( element ).length > 0;
	}

	/**
	 * @return the elements to show; all of them here
	 */
	protected Object[] filter( final Object[] elements )
	{
		return elements;
	}

	/**
	 * @return whether the datasource has catalogs to choose from; none here
	 */
	protected boolean hasDatasourceChildren( final IETDatasource datasource )
	{
		return false;
	}
}
