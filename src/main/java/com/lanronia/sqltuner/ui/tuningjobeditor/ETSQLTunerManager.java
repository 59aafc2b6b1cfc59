/*
 * Opens a tuning job editor on a datasource in a background job and loads the given SQL statements
 * into it as a new tuning source. Each tune call schedules a StartTunerJob. Its run method opens
 * the editor, connecting the datasource first if needed, and only then fills it in through
 * updateEditor. For SQL Server and Sybase, updateEditor first asks the database for the schema of
 * the parsing user. It then formats the statements, and on the display thread builds the source
 * with catalog, schema, SQL id, child number and bind variables. The fields editorPart and
 * parsingUser are shared state that these steps set and read in order.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.connection.IConnectionPool;
import com.lanronia.dboptimizer.core.tunermanager.IETSQLTunerManager;
import com.lanronia.dboptimizer.core.tunermanager.ISimpleBindVariable;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The Class ETSQLTunerManager.
 */
public class ETSQLTunerManager implements IETSQLTunerManager {

	/**
	 * Platform line separator; each non-Oracle statement is followed by two of them, so statements
	 * are separated by a blank line in the editor text.
	 */
	private static final String LINE_SEP = System.getProperty("line.separator");

	/* (non-Javadoc)
	 * @see com.lanronia.dboptimizer.core.tunermanager.IETSQLTunerManager#tune(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.Long, java.util.List, java.lang.String)
	 */
	public void tune(String dsID, String parsingUser, String defaultDatasource, String sqlId, Long childNo,
		List<ISimpleBindVariable> bindVariables, String... statements) {
		// The current time in the name keeps names of concurrent jobs apart. With isDBObject false
		// and no procedure name, the statements become a plain source rather than a procedure
		// source.
		StartTunerJob job = new StartTunerJob(ETMessages.ETSQLTunerManager_0 + System.currentTimeMillis(), dsID, parsingUser, defaultDatasource, sqlId,
			false, childNo, null,bindVariables, statements);
		// Under Eclipse job semantics, user false means no modal progress dialog, and system false
		// keeps the job visible in the progress view.
		job.setUser(false);
		job.setSystem(false);
		job.schedule();
	}

	/* (non-Javadoc)
	 * @see com.lanronia.dboptimizer.core.tunermanager.IETSQLTunerManager#tune(java.lang.String, java.lang.String, java.lang.String, java.lang.String, boolean, java.lang.Long, java.lang.String, java.util.List, java.lang.String)
	 */
	public void tune(String dsID, String parsingUser, String defaultDatasource, String sqlId, boolean isDBObject,
		Long childNo, String procedureName, List<ISimpleBindVariable> bindVariables, String... statements) {
		// Same as the other tune, except the database-object flag and procedure name are passed
		// through, so updateEditor can build a procedure source.
		StartTunerJob job = new StartTunerJob(ETMessages.ETSQLTunerManager_0 + System.currentTimeMillis(), dsID, parsingUser, defaultDatasource, sqlId,
				isDBObject, childNo, procedureName, bindVariables ,statements);
		job.setUser(false);
		job.setSystem(false);
		job.schedule();
	}

	/**
	 * The Class StartTunerJob.
	 */
	static class StartTunerJob extends Job {
		
		/** The log. */
		static Log log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), ETSQLTunerManager.class);

		/** The editor part. */
		IEditorPart editorPart;

		/** The datasource ID. */
		private final String datasourceID;
		
		/** The parsing user. */
		String parsingUser;
		
		/** The is DB object. */
		boolean isDBObject;

		/** The statements. */
		private final String[] statements;

		/** The default catalog. */
		final String defaultCatalog;
		
		/** The sql id. */
		final String sqlId;
		
		/** The child no. */
		final Long childNo;
		
		/** The bind variables. */
		final List<ISimpleBindVariable> bindVariables;
		
		/** The procedure name. */
		final String procedureName;

		/**
		 * Instantiates a new start tuner job.
		 * 
		 * @param name
		 *            the name
		 * @param dsID
		 *            the ds id
		 * @param parsingUser
		 *            the parsing user
		 * @param defaultCatalog
		 *            the default catalog
		 * @param sqlId
		 *            the sql id
		 * @param isDBObject
		 *            the is db object
		 * @param childNo
		 *            the child no
		 * @param procedureName
		 *            the procedure name
		 * @param bindVariables
		 *            the bind variables
		 * @param stmnts
		 *            the stmnts
		 */
		public StartTunerJob(String name, String dsID, String parsingUser, String defaultCatalog, String sqlId, boolean isDBObject,
				Long childNo, String procedureName, List<ISimpleBindVariable> bindVariables, String... stmnts) {
			super(name);
			this.datasourceID = dsID;
			this.parsingUser = parsingUser;
			this.defaultCatalog = defaultCatalog;
			this.statements = stmnts;
			this.sqlId = sqlId;
			this.childNo = childNo;
			this.isDBObject = isDBObject;
			this.procedureName = procedureName;
			this.bindVariables = bindVariables;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// -1 is IProgressMonitor.UNKNOWN, so the progress is shown as indeterminate.
			monitor.beginTask(getName(), -1);
			openEditor();
			// editorPart is set only by doOpenEditor. If no content provider exists, the
			// datasource is still connecting, or opening the editor failed, it stays null and the
			// statements are not loaded.
			if (editorPart != null) {
				updateEditor();
			}
			monitor.done();
			// Returns OK in every case; failures are only logged, not reported through the status.
			return Status.OK_STATUS;
		}

		/**
		 * Open editor.
		 */
		private void openEditor() {
			// if neccessary, connect to database
			IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(datasourceID);
			// Without a content provider for the datasource, nothing is opened.
			if (provider != null) {
				if (provider.isConnected()) {
					// Already connected, so the editor opens right away on this job thread.
					doOpenEditor();
				} else if (!provider.isConnected() && !provider.isConnecting()) {
					// The datasource is disconnected: connect it first and open the editor once connected.
					IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
					// When auto-connect is enabled, the user is not prompted on connect; the
					// preference value is inverted into the prompt property below.
					boolean autoConnect = store.getBoolean("AUTO_CONNECT_DATASOURCE");

					ETDatasourceConnectProgress connectCommand = new ETDatasourceConnectProgress();
					
					// The connect command blocks until the connection has been made.
					Properties properties = new Properties();

					// Property keys are kept exactly as spelled here, since the connect command
					// reads them by these strings.
					properties.setProperty("promt.user.on.connect", Boolean.toString(!autoConnect));
					properties.setProperty("block.on.connect", Boolean.TRUE.toString());
					connectCommand.setDatasourceID(datasourceID);
					connectCommand.setProperties(properties);
					// The editor is opened from the connect callback, so it only happens once the
					// connection exists.
					connectCommand.setCallback(new IConnectCallback() {
						public void onConnect() {
							doOpenEditor();
						}
					});
					// The connect command runs on the display thread, and syncExec makes this job
					// thread wait until execute returns.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							connectCommand.execute();
						}
					});
				}
			}
		}

		/**
		 * Do open editor.
		 */
		final void doOpenEditor() {
			// Each call builds a new editor input, which creates a fresh tuning job with its own
			// name.
			final IWorkbenchWindow window = ETWorkbenchUtil.getActiveWorkbenchWindow();
			final ETTuningJobEditorInput editorInput = new ETTuningJobEditorInput(datasourceID);

			// The catalog passed to tune replaces the datasource default only when it is
			// non-empty.
			if (defaultCatalog != null && defaultCatalog.length() > 0) {
				((ETTuningJob)editorInput.getAdapter(ETTuningJob.class)).setCatalog(defaultCatalog); // default catalog
			}

			// Opening an editor must happen on the UI thread. syncExec guarantees editorPart is
			// assigned before run checks it; an exception is logged and leaves editorPart null.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					try {
						editorPart = window.getActivePage().openEditor(
								editorInput, "com.lanronia.sqltuner.ui.tuningjob.editor");
					} catch (Exception e) {
						log.error(e);
					}
				}
			});
		}

		/**
		 * Update editor.
		 */
		private void updateEditor() {

			IETDatasource ds = ETConfigurationManager.getDatasourcebyID(datasourceID);

			// Get default parsing user for SQL Server / Sybase
			if (ds.getServerType() == EnumServerType.SQLSERVER || ds.getServerType() == EnumServerType.SYBASE) {
				// Assumes the editor opened under the tuning job editor id is an
				// ETTuningJobEditor.
				ETTuningJobEditor editor = (ETTuningJobEditor) editorPart;
				IConnectionPool connectionPool = editor.getTuningJobManager().getConnectionPool();
				Connection connection = connectionPool.checkoutConnection();
				try {
					// Auto-commit is saved and forced on for the lookup query; the inner finally
					// restores it before the connection goes back to the pool.
					boolean autoCommit = connection.getAutoCommit();
					connection.setAutoCommit(true);
					Statement stmt = connection.createStatement();
					String command;
					if (ds.getServerType() == EnumServerType.SQLSERVER) {
						// The message patterns take the catalog and parsing user. The Sybase
						// pattern uses the user three times.
						command = MessageFormat.format(ETMessages.ETSQLTunerManager_2, defaultCatalog, parsingUser);
					} else {
						command = MessageFormat.format(ETMessages.ETSQLTunerManager_3, defaultCatalog, parsingUser,
							parsingUser, parsingUser);
					}
					try {
						stmt.execute(command);
						ResultSet rs = stmt.getResultSet();
						// Only the first column of the first row is used. An empty result keeps
						// the parsingUser that was passed in.
						String schema = rs.next() ? rs.getString(1) : null;
						rs.close();
						if (schema != null) {
							parsingUser = schema;
						}
					} finally {
						stmt.close();
						connection.setAutoCommit(autoCommit);
					}
				} catch (SQLException e) {
					// ignore
				} finally {
					// The connection is checked back in after auto-commit is restored, or after a failure.
					connectionPool.checkinConnection(connection);
				}
			}

			// append ";" and new line to statements to show in text area
			String formatedStatements = ""; //$NON-NLS-1$
			// Oracle statements are not formatted
			if(!ds.getServerType().equals(EnumServerType.ORACLE)){
				// For example, statements {"select 1", "select 2"} become "select 1;" and "select
				// 2;", each followed by two line separators, before the whole script is formatted
				// for this datasource.
				StringBuilder textForEditor = new StringBuilder();

				for (String string : statements) {
					textForEditor.append(string).append(';').append(LINE_SEP).append(LINE_SEP);
				}

				formatedStatements =  TunerUIUtils.formatScript(textForEditor.toString(), datasourceID);
			}
			// Oracle uses only the first statement, unformatted, so at least one statement is
			// required. Any further statements are not used.
			final String inputStatements = ds.getServerType().equals(EnumServerType.ORACLE) ? statements[0] : formatedStatements;

			// asyncExec lets run finish and return OK before the source is built on the UI thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						final ETTuningJobEditor editor = (ETTuningJobEditor) editorPart;
						// Sets the editor breadcrumb to this datasource's tree node.
						IETDatasourceNode node = ETRootManager.getInstance().getNodebyElement(null, ETDatasourceEnum.DATASOURCE, ds);
						editor.setBreadcrumbInput(node);
						final ETCaseSource source;

						if (isDBObject ) {
							ETDBObjectSourceType dbSource = ETTuningFactory.eINSTANCE.createETDBObjectSourceType();

							// object identifier (uses the parsing user as schema)
							ObjectIdentifier objIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
							objIdentifier.setCatalog(defaultCatalog);
							// For a procedure source, the schema-resolved parsingUser becomes the
							// procedure's schema.
							objIdentifier.setSchema(parsingUser);
							objIdentifier.setType(EnumObjectType.PROCEDURE);
							objIdentifier.setName(procedureName);
							dbSource.setObjectIdentifier(objIdentifier);
							source = editor.getTuningJobManager().createNewSource(dbSource, ETMessages.ETSQLTunerManager_4, inputStatements);
						} else {
							source = editor.getTuningJobManager().createSimpleNewSource(ETMessages.ETSQLTunerManager_1, inputStatements);
						}

						// catalog, schema, sqlId
						source.setCatalog(defaultCatalog);
						source.setSchema(parsingUser);
						source.setSqlId(sqlId);

						if (childNo != null) {
							// The Long child number is narrowed to int with intValue.
							source.setChildNo(new Integer(childNo.intValue()));
						}

						// A null bind list is skipped. Each simple bind variable is copied field
						// by field into a model bind variable on the source's global list.
						if (bindVariables != null ) {
							for (ISimpleBindVariable simplifiedBindVar : bindVariables) {
								ETBindVariable bindVariable = ETTuningFactory.eINSTANCE.createETBindVariable();
								bindVariable.setName(simplifiedBindVar.getName());
								bindVariable.setType(simplifiedBindVar.getType());					
								bindVariable.setValue(simplifiedBindVar.getValue());
								bindVariable.setPosition(simplifiedBindVar.getPosition());
								
								source.getGlobalBindVariables().add(bindVariable);
							}
						}

						// add the tuning source in a separate thread
						Runnable target = new Runnable() {
							public void run() {
								editor.getTuningJobManager().addTuningSource(source);
							}
						};

						// addTuningSource runs on its own thread rather than on the UI thread.
						new Thread(target).start();
					} catch (Exception e) {
						// Any failure while building the source is both printed and logged, and
						// the source is not added.
						e.printStackTrace();
						log.error(e);
					}
				}
			});
		}
	}

}
