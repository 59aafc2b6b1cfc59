package com.lanronia.sqltuner.ui.tuningjobeditor;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dboptimizer.core.util.OptimizerUtils;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;
import com.lanronia.talon.core.support.ETConfigurationManager;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * ETTuningJobEditorInput is the input for a ETTuningJobEditor, and
 * is the container for a single tuning job.
 * 
 * @see IEditorInput
 */
public class ETTuningJobEditorInput
	implements
		IEditorInput {
	// Pointer to the tuning job that represents the _unique_
	// tuning job for this editor instance.
	private ETTuningJob tuningJob;

	// Counter used for naming new tunings jobs.
	private static int newJobIndex = 1;

	/**
	 * Create a tuning job using an instance of the editor.
	 *
	 * @param datasourceID the datasource ID
	 */
	public ETTuningJobEditorInput(String datasourceID) {
		// Create an empty tuning job object.
		this.tuningJob = ETTuningFactory.eINSTANCE.createETTuningJob();
				
		// Set the name of the tuning job.
		String name = ETMessages.ETTuningJobEditorInput_0 + ((newJobIndex > 1) ? (" " + newJobIndex) : ("")); //$NON-NLS-1$
		// The first input gets the bare name, and later ones append the counter, e.g. the third is
		// named with " 3". The counter is static and never reset, so it counts across all editors.
		newJobIndex++;
		this.tuningJob.setName(name);
		
		// A null ID gives a job that has only a name.
		if (datasourceID != null) {
			tuningJob.setDatasourceID(datasourceID);
			// Set the datasource alias, server name, and server type.
			IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(datasourceID);
			// An unknown ID still sets the datasource ID, but leaves alias, server, catalog and
			// parsing user unset.
			if (datasource != null) {
				tuningJob.setDatasourceAlias(datasource.getAlias());
				tuningJob.setServerName(datasource.getServerName());
				tuningJob.setServerType(datasource.getServerType());
				tuningJob.setServerVersion(datasource.getServerVersion());
				
				// Set the default catalog.
				String catalog = OptimizerUtils.getDefaultCatalog(datasourceID);
				tuningJob.setCatalog(catalog);
					
				// Set the default parsing user for the catalog.
				ETModelUtil modelUtil = ETModelUtil.getInstance(datasource.getServerType(), datasource.getServerVersionNumber());
				// The catalog is delimited as the server type requires before the default-schema
				// lookup. The parsing user therefore follows the catalog set above.
				tuningJob.setParsingUser(OptimizerUtils.getDefaultSchema(modelUtil.delimitIfNecessary(catalog), datasourceID));
			} 
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#exists()
	 */
	public boolean exists() {
		// Returning false keeps this input out of the workbench's recently opened list.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
	 */
	public ImageDescriptor getImageDescriptor() {
		// Get the shared elements image.
		return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ELEMENT);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getName()
	 */
	public String getName() {
		return tuningJob.getName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getPersistable()
	 */
	public IPersistableElement getPersistable() {
		// With no persistable element, the editor is not restored when the workbench restarts.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IEditorInput#getToolTipText()
	 */
	public String getToolTipText() {
		// Get the base name of the tuning job.
		StringBuffer sb = new StringBuffer(getName());

		// Return the tooltip text.
		return sb.toString();
	}

	/**
	 * Get the tuning job associated with this input.
	 * 
	 * @return the tuning job
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		// Only ETTuningJob is adapted; every other class yields null. ETSQLTunerManager relies on
		// this when it casts the result.
		if (adapter == ETTuningJob.class) {
			return tuningJob;
		}
		return null;
	}

}
