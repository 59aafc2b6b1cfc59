package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqlengine.SQLEngineException;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETOracleSGASourceType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.sga.EnumMetrics;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.scanwizard.ActiveSQLFilterWizard;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.ISGAFilterWizardFinishedListener;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.RetrieveSGAData;
import com.lanronia.sqltuner.ui.tuningjobeditor.activesql.util.SGAStatistics;
import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Connects the tuning job's datasource if needed, checks SGA access rights, opens the Active SQL
 * wizard, and on finish adds the selected statements as tuning sources.
 */
public class ScanSGAAction extends TuningJobAction implements ISGAFilterWizardFinishedListener {

	/**
	 * When the rights check fails with this vendor error code, an information message is shown
	 * instead of the error dialog.
	 */
	private static final int VENDOR_ERROR_CODE = 942;

	/**
	 * The wizard which opens after connection succeeds
	 */
	private ActiveSQLFilterWizard activeSQLFilterWizard;
	/**
	 * The exception which occurs when checking the SGA access rights
	 */
	private SQLEngineException sqlEngineException;

	public ScanSGAAction(ETTuningJobEditor tuningJobEditor) {
		super(tuningJobEditor);
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// A null provider, or one that is still connecting, leads to neither a connect attempt nor
		// the wizard.
		IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(getDatasource().getUniqueIdentifier());
		//If the datasource is not currently connected, then
		//connect the datasource first and then open the
		//Active SQL Wizard. if the datasource is already
		//connected then directly open the wizard
		if(provider != null && !provider.isConnected() && !provider.isConnecting()){
			//Check whether the datasource should be connected without prompting the user
			IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
			boolean autoConnect = store.getBoolean("AUTO_CONNECT_DATASOURCE");

			ETDatasourceConnectProgress connectCommand = new ETDatasourceConnectProgress();

			Properties properties = new Properties();
			// Prompting is the inverse of the auto-connect preference; the property keys are used
			// exactly as spelled.
			properties.setProperty("promt.user.on.connect", Boolean.toString(!autoConnect));
			properties.setProperty("block.on.connect", Boolean.TRUE.toString());

			connectCommand.setDatasourceID(getDatasource().getUniqueIdentifier());
			connectCommand.setProperties(properties);
			connectCommand.setCallback(new IConnectCallback(){

				public void onConnect() {

					// The wizard opens dialogs, so whichever thread the callback arrives on hands
					// the work to the UI thread and waits.
					Display.getDefault().syncExec( new Runnable(){

						public void run() {
							openWizard();
						}
					});
				}
			});
			connectCommand.execute();
		} else if(provider != null && provider.isConnected()){
			openWizard();
		}
	}

	/**
	 * Adds the statements selected in the Active SQL Wizard as tuning sources.
	 */
	public void wizardFinished() {
		// Depends on openWizard having created the wizard, since this listener is registered only
		// there.
		List<SGAStatistics> sgaStats = activeSQLFilterWizard.getSelectedSGAStmts();
		final List<ETCaseSource> oracleSGASourceList = new LinkedList<ETCaseSource>();

		//Get the bind variables for each selected SQL.
		//For Oracle 10.2 and above versions
		RetrieveSGAData sgaBVData = new RetrieveSGAData(getDatasource());

		for (SGAStatistics stat : sgaStats) {
			try {
				ETOracleSGASourceType type = ETTuningFactory.eINSTANCE.createETOracleSGASourceType();
				type.setStatement(stat.getSql());
				ETCaseSource oracleSGASource = getTuningJobEditor().getTuningJobManager().createNewSource(type);
				oracleSGASource.setSchema(stat.getSchema());
				// Bind variables are fetched only from version 10.2 on; older servers get sources
				// without them.
				if(getDatasource().getServerVersionNumber().compareTo(ServerVersion.V10_2)>=0){
					List<ETBindVariable> vars = sgaBVData.getBindVariablesforSGA(stat.getMetricValue(EnumMetrics.SQL_ID),stat.getMetricValue(EnumMetrics.CHILD_NO),new NullProgressMonitor());
					oracleSGASource.getGlobalBindVariables().addAll(vars);
				}

				oracleSGASourceList.add(oracleSGASource);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		//Open up another thread while adding the case sources to the job editor
		Runnable target = new Runnable() {

			public void run() {
				getTuningJobEditor().getTuningJobManager().addTuningSources(oracleSGASourceList);
			}
		};
		// The list is fully built before the thread starts and is not touched afterwards, so the
		// worker reads a finished list.
		new Thread(target).start();

	}

	/**
	 * Checks the SGA access rights while showing a busy indicator and then
	 * opens the Active SQL Wizard for the current datasource, or reports
	 * why it cannot be opened.
	 */
	private void openWizard() {
		final RetrieveSGAData sgaData = new RetrieveSGAData(getDatasource());

		// showWhile runs the check on this thread and returns when it is done, so the field is set
		// before it is read below.
		BusyIndicator.showWhile(PlatformUI.getWorkbench().getDisplay(), new Runnable() {
			public void run() {
				try {
					sqlEngineException = sgaData.getExceptionCheckingSGARights();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});

		// A null exception means the rights check passed.
		if (sqlEngineException == null) {
			activeSQLFilterWizard = new ActiveSQLFilterWizard(getDatasource());
			activeSQLFilterWizard.addWizardFinishedListener(this);
			WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), activeSQLFilterWizard);
			wizardDialog.addPageChangingListener(activeSQLFilterWizard);
			// A non-blocking open lets init run after the dialog is shown.
			wizardDialog.setBlockOnOpen(false);
			wizardDialog.open();

			activeSQLFilterWizard.init();
		}
		else if (sqlEngineException.getErrorCode() == VENDOR_ERROR_CODE) {
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					ETMessages.ScanSGAAction_0, ETMessages.ScanSGAAction_1);
		}
		else {
			// Any other failure is reported as an error.
			MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					ETMessages.ScanSGAAction_0,ETMessages.ScanSGAAction_2 + ETMessages.ScanSGAAction_3);
		}
	}
}
