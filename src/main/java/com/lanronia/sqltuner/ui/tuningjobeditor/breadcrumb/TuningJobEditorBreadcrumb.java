/*
 * Shows a breadcrumb over the datasource tree for a tuning job editor. It lists only datasources
 * whose server type is supported, or that match the inherited serverType when one is set. The
 * breadcrumb registers for model changes on the editor's content provider when its viewer is built
 * and unregisters on dispose. Catalog and datasource switches made through it are forwarded to the
 * editor's results page.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.breadcrumb;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dboptimizer.core.util.OptimizerUtils;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.ui.internal.breadcrumb.BreadcrumbViewer;
import com.lanronia.ui.internal.breadcrumb.CustomBreadcrumb;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class TuningJobEditorBreadcrumb extends CustomBreadcrumb
{
	public TuningJobEditorBreadcrumb( final ETTuningJobEditor editor )
	{
		super( editor );
	}

	protected ETTuningJobEditor getEditor()
	{
		return (ETTuningJobEditor) super.getEditor();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lanronia.ui.internal.breadcrumb.CustomBreadcrumb#createViewer(
	 * org.eclipse.swt.widgets.Composite)
	 */
	protected BreadcrumbViewer createViewer( final Composite parent )
	{
		// The listener is added only when the editor has a content provider; dispose repeats the
		// same check, so adding and removing stay paired.
		if( retrieveEditorContentProvider() != null )
		{
			retrieveEditorContentProvider().addModelChangeListener( this );
		}

		return super.createViewer( parent );
	}

	public void dispose()
	{
		if( retrieveEditorContentProvider() != null )
		{
			retrieveEditorContentProvider().removeModelChangeListener( this );
		}

		super.dispose();
	}

	protected CustomBreadcrumbContentProvider getContentProvider()
	{
		// The anonymous provider caches the last input element and its filtered children in the
		// inherited fLastInputElement and fElements.
		return new CustomBreadcrumbContentProvider( this )
		{
			public Object[] getChildren( final Object inputElement )
			{
				// This is an identity check, so asking again for the same element returns the
				// cached array without rereading or refiltering its children.
				if( inputElement == fLastInputElement )
				{
					return fElements;
				}

				fLastInputElement = inputElement;
				Object[] children = new Object[ 0 ];

				if( inputElement instanceof IETDatasourceNode )
				{
					IETDatasourceNode node = (IETDatasourceNode) inputElement;

					// A datasource node yields no children, so the breadcrumb stops at the
					// datasource level.
					if( !(node.getType().equals( ETDatasourceEnum.DATASOURCE )) )
					{
						children = ((IETDatasourceNode) inputElement).getChildren().toArray();
					}
				}

				// The cache is refreshed even when the result is empty, so a later call with the
				// same input also returns an empty array.
				fElements = filter( children );
				return fElements;
			}

			protected Object[] filter( final Object[] elements )
			{
				ArrayList<Object> filtered = new ArrayList<Object>( elements.length );

				for( Object object : elements )
				{
					// Elements that are not IETDatasourceNode are dropped; non-datasource nodes
					// pass through unfiltered.
					if( object instanceof IETDatasourceNode )
					{
						IETDatasourceNode node = (IETDatasourceNode) object;

						if( node.getType().equals( ETDatasourceEnum.DATASOURCE ) )
						{
							// A datasource node whose data is not an IETDatasource is dropped.
							if( node.getData() instanceof IETDatasource )
							{
								// With no serverType set, any supported platform passes; otherwise
								// only an exact server type match is kept.
								if( serverType == null )
								{
									if( OptimizerUtils.getSupportedPlatforms().contains(
											((IETDatasource) node.getData()).getServerType() ) )
									{
										filtered.add( object );
									}
								}
								else
								{
									if( ((IETDatasource) node.getData()).getServerType().equals( serverType ) )
									{
										filtered.add( object );
									}
								}
							}
						}
						else
						{
							filtered.add( object );
						}
					}
				}

				return filtered.toArray();
			}

			protected boolean hasDatasourceChildren( final IETDatasource datasource )
			{
				boolean hasChildren = false;

				// For the editor's own datasource, children depend on the tuning job having a
				// non-blank catalog. Another datasource has children if it has a good catalog, or
				// else if its content provider is connected. If there is no provider, the result
				// stays false.
				if( retrieveEditorContentProvider().getDatasource().equals( datasource ) )
				{
					if( StringUtils.isNotBlank( getEditor().getTuningJob().getCatalog() ) )
					{
						hasChildren = true;
					}
				}
				else
				{
					if( StringUtils.isNotBlank( datasource.getGoodCatalog() ) )
					{
						hasChildren = true;
					}
					else
					{
						String uniqueIdentifier = datasource.getUniqueIdentifier();

						final IETContentProvider contentProvider = ETConfigurationManager
								.getContentProviderforDatasource( uniqueIdentifier );

						if( contentProvider != null )
						{

							hasChildren = contentProvider.isConnected();
						}
					}
				}

				return hasChildren;
			}
		};
	}

	protected Listener getDisplayFousListener()
	{
		return new Listener()
		{
			public void handleEvent( final Event event )
			{
				// Breadcrumb events call focusGained only when the breadcrumb lacks focus. Other
				// events call focusLost only when the breadcrumb was active and still has focus,
				// and they clear fIsActive first so focusLost fires once.
				if( isBreadcrumbEvent( event ) )
				{
					if( fHasFocus )
					{
						return;
					}

					fIsActive = true;
					focusGained();
				}
				else
				{
					if( !fIsActive )
					{
						return;
					}

					fIsActive = false;

					if( !fHasFocus )
					{
						return;
					}

					focusLost();
				}
			}
		};
	}

	protected IETDBContentProvider retrieveEditorContentProvider()
	{
		return getEditor().getContentProvider();
	}

	protected void onCatalogChange( final String value, final boolean dirty )
	{
		// The page is looked up by its id, and the cast expects that id to map to the results
		// page; the dirty flag is passed on unchanged.
		final ETTuningJobEditorResultsPage resultsPage = (ETTuningJobEditorResultsPage) getEditor().findPage(
				"com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage" );
		resultsPage.changeSelectedCatalog( value, dirty );
	}
	
	protected boolean isSameDatasource( final String newDatasourceID )
	{
		// Datasources are compared by unique identifier, not by object identity.
		return retrieveEditorContentProvider().getDatasource().getUniqueIdentifier().equals( newDatasourceID );
	}

	protected void updateEditorConfiguration( final String newDatasourceID )
	{
		final ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) getEditor().findPage(
				"com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage" );
		page.changeDatasourceID( newDatasourceID );
	}

	protected boolean isCurrentSelectionNotAffected( final IETDatasource affectedDatasource )
	{
		// With no content provider, any datasource change is treated as not affecting the current
		// selection.
		return retrieveEditorContentProvider() == null ? true : !retrieveEditorContentProvider().getDatasource()
				.getUniqueIdentifier().equals( affectedDatasource.getUniqueIdentifier() );
	}

	protected String getEditorCatalog()
	{
		return getEditor().getTuningJob().getCatalog();
	}

	/**
	 * Leaves the tuning job's catalog untouched.
	 */
	protected void cleanEditorCatalog()
	{
		return;
	}

	protected String determineReplacerForDeletedDatasource(final IETDatasource oldDatasource )
	{
		return null;
	}
	
    /**
     * Resource change events are ignored.
     */
    public void resourceChanged( IResourceChangeEvent event )
    {
 	
    	
    }
}
