/*
 * Base JFace wizard that holds the tuning cases and connection pool provider shared by tuning
 * wizards, plus a model helper picked for the datasource's server type and version.
 */
package com.lanronia.sqltuner.ui.wizards;

import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.talon.core.sqlassist.util.ETModelUtil;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;

public abstract class AbstractTuningWizard extends Wizard {
	protected List<ETTuningCase> tuningCases;
	protected IConnectionPoolProvider poolProvider;
	protected ETModelUtil modelUtil;
	
	public AbstractTuningWizard(List<ETTuningCase> tuningCases, IConnectionPoolProvider poolProvider) {
		this.tuningCases = tuningCases;
		this.poolProvider = poolProvider;
		// poolProvider and its datasource must be non-null here, because both are dereferenced in
		// the constructor.
		modelUtil = ETModelUtil.getInstance(
				poolProvider.getDatasource().getServerType(), 
				poolProvider.getDatasource().getServerVersionNumber());
	}
}
