package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

import com.lanronia.dboptimizer.core.connection.IConnectionPoolProvider;
import com.lanronia.diagram.util.PlanCache;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;

import java.util.Properties;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * A tuning job action which uses <code>IConnectionPoolProvider</code> in order
 * to access DB connections.  It also takes care of connecting the Datasource.
 */
public abstract class TuningJobDBAction extends TuningJobAction {

	/**
	 * The object which provides the connection pool.
	 */
	protected IConnectionPoolProvider poolProvider;

	/**
	 * Create the action.
	 * @param tuningJobEditor the tuning job editor.
	 * @param poolProvider the connection pool provider.
	 */
	public TuningJobDBAction(ETTuningJobEditor tuningJobEditor, IConnectionPoolProvider poolProvider) {
		// The connect logic in run uses the pool provider's datasource, not getDatasource().
		super(tuningJobEditor);
		this.poolProvider = poolProvider;
	}

	/**
	 * Run the action.  If the datasource is not connected, then connect it first.
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		
		//Register the action in the PlanCaches reference counter  
		//to ensure if need to use a PlanCache, one is available
		PlanCache.registerPlanCacheUser(PlanCache.TUNINGJOBDBACTION);
		try {
		
			// Register and unregister bracket this method so the plan cache reference count stays
			// balanced on every path.
			IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(poolProvider.getDatasource().getUniqueIdentifier());

			// A datasource that is already connecting is left alone, and runWithConnection is not
			// called.
			if(provider != null && !provider.isConnected() && ! provider.isConnecting()){

				//Check whether the datasource should be connected without prompting the user
				IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
				boolean autoConnect = store.getBoolean("AUTO_CONNECT_DATASOURCE");

				ETDatasourceConnectProgress connectCommand = new ETDatasourceConnectProgress();

				Properties properties = new Properties();
				properties.setProperty("promt.user.on.connect", Boolean.toString(!autoConnect));
				properties.setProperty("block.on.connect", Boolean.TRUE.toString());

				connectCommand.setDatasourceID(poolProvider.getDatasource().getUniqueIdentifier());
				connectCommand.setProperties(properties);
				connectCommand.setCallback(new IConnectCallback(){

					public void onConnect() {

						// Runs the subclass work on the UI thread and waits for it to finish.
						Display.getDefault().syncExec( new Runnable(){

							public void run() {
								TuningJobDBAction.this.runWithConnection();
							}
						});
					}
				});
				// The unregister call below runs once execute returns.
				connectCommand.execute();
			}
			else if(provider != null && provider.isConnected()){
				// Already connected, so the work runs directly on the calling thread.
				runWithConnection();
			}
		
		} finally {
			//UnRegister the action in the PlanCaches reference counter  
			//to ensure the reference counter doesn't become corrupted.
			PlanCache.unregisterPlanCacheUser(PlanCache.TUNINGJOBDBACTION);
		}
	}

	/**
	 * Run using an established connection.  The <code>poolProvider</code> can be
	 * used to get connections.
	 */
	protected abstract void runWithConnection();

}
