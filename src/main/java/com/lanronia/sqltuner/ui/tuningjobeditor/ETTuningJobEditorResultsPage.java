package com.lanronia.sqltuner.ui.tuningjobeditor;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.license.TrialLicenseManager;
import com.lanronia.dboptimizer.core.license.Workflow;
import com.lanronia.dboptimizer.core.ui.forms.widgets.CustomImageHyperlink;
import com.lanronia.dboptimizer.core.ui.license.Messages;
import com.lanronia.dboptimizer.core.util.OptimizerUtils;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.IMapStateListener;
import com.lanronia.sqltuner.core.tuningjob.ITuningDataJobsListener;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobControllerEvent;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobProcessor;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.IDataSourceChangedListener;
import com.lanronia.sqltuner.core.tuningjob.manager.IModelChangeListener;
import com.lanronia.sqltuner.core.tuningjob.manager.IRunFullJob;
import com.lanronia.sqltuner.core.tuningjob.manager.MessageCategoryEnum;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;
import com.lanronia.sqltuner.core.utils.EnumTuningCaseCategory;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.reporting.util.TuningReportsUtil;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ClearCaseExecutionFieldsAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.EnumUITuningCaseCategory;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ExecuteCasesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.FilterCasesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ReGenerateSelectedCasesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.CollectAnalysisInformation;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.CustomSashForm;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.ETTuningJobEditorAnalysisPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.ETTuningResultsGridViewer;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.SummaryBaseGridViewer;
import com.lanronia.talon.core.contentproviders.ETDBContentProviderEvent;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.support.IETModelChangeEvent;
import com.lanronia.talon.core.support.IETModelChangeListener;
import com.lanronia.talon.epl.nebula.grid.viewer.GridViewerConfiguration;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.support.ETResourceManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.IMessage;
import org.eclipse.ui.forms.IMessageManager;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.themes.ColorUtil;

public class ETTuningJobEditorResultsPage extends AbstractMessagingFormPage implements IModelChangeListener, IJobChangeListener, IDataSourceChangedListener, IETModelChangeListener,IRunFullJob {

	/**
	 * Capacity of collectJobs and the largest number of CollectAnalysisInformation collectors one
	 * MonitorThread creates; with 7 cases, 5 get a collector at once and the other 2 wait in the
	 * case queue.
	 */
	private static final int JOB_NO = 5;
	private static final String COLON = ": "; //$NON-NLS-1$
	/**
	 * The cell modifier and the schema combo listener look this page up through the editor by this
	 * id.
	 */
	public static final String PAGE_ID = "com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage"; //$NON-NLS-1$
	/**
	 * Label placed at index 0 of the catalog combo; choosing it stores a null catalog on the case,
	 * so schema lookups for that case use the job's catalog.
	 */
	public static final String INHERIT = com.lanronia.sqltuner.ui.tuningjobeditor.results.ETMessages.ComboEditingSupport_0;

	/* Notifcation message maximum constant */
    public static final int MAXIMUM_NOTIFICATIONS = 30;

	private ETTuningResultsGridViewer resultsGridViewer;
	private SummaryBaseGridViewer summaryGridViewer;
	/**
	 * Run and filter are enabled only while the page is idle and cancel only while it is busy;
	 * updateActions keeps the three in step.
	 */
	private CustomImageHyperlink filterCasesButton, runButton, cancelButton;
	private Spinner repetitionsSpinner;
	/**
	 * True between aboutToRun and done of the job this page listens to; it makes the cancel button
	 * cancel the execution job rather than the case processors.
	 */
	private boolean executionInProgress;

	private FormToolkit toolkit;

	private Button generateCasesCheck, detailAnalysisCheck, executeCaseCheck;

	private Label trialLabel;
	private Button sameCountCheck;
	private Button sameOrderCheck;
	/**
	 * Collectors of the current analysis run; MonitorThread takes them off to start them, and each
	 * collector is handed this same queue when it is made. Its capacity equals JOB_NO, so put
	 * blocks once five are queued.
	 */
	private BlockingQueue<CollectAnalysisInformation> collectJobs = new ArrayBlockingQueue<>(JOB_NO);
	/**
	 * Progress job shown while the tuning job manager processes case tasks; made on first need by
	 * casesProcessListener and set to null by dispose, which is why its users check it for null.
	 */
	private FakeProcessingJob caseProcessingJob;
	/**
	 * Set when performInternalRefresh starts a MonitorThread and cleared when that thread has seen
	 * all collectors finish, or by stopInternalRefresh; while it is false the thread hands out no
	 * further cases.
	 */
	private boolean detailInProgress;
	/**
	 * Grid header colors made in configureViewer and owned by this page, so dispose releases them.
	 */
	private Color headerBkg, headerHover, headerMouse;
	/**
	 * Every image fetched through getCachedImage or getTunerCachedImage, unregistered from the
	 * icon manager in dispose.
	 */
	protected List<Image> images = new ArrayList<>();
	protected List<Color> colors = new ArrayList<>();
	private ManagerMessages managerMessages;
	private IETContentProvider contentProvider;
	/**
	 * Job-wide schema chooser, shown only for server types in schemaChooserSupportedServers.
	 */
	private ComboViewer schemaChooserCombo;
	private Label schemaChooserComboLabel;
	private List<EnumServerType> schemaChooserSupportedServers;
	/**
	 * Banner label with the winners count and percent improvement, rewritten from WinnerUtil after
	 * execution ends and after generation completes.
	 */
	private Label winnersFoundPercentImproved;

	/**
	 * Runs before createFormContent, so listeners are registered while no widget exists yet;
	 * callbacks that touch widgets therefore check the viewers for null or disposal.
	 */
	public ETTuningJobEditorResultsPage(FormEditor editor) {
		super(editor, PAGE_ID, ETMessages.ETTuningJobEditorResultsPage_0);

		ETTuningJobManager tuningJobManager = getTuningJobManager();

		tuningJobManager.addModelChangeListener(this);
		tuningJobManager.registerOnProcessTasksListener(casesProcessListener);
		// Brings the progress job in line with the manager's current state: when tasks are already
		// running, toEmpty is false and the job is scheduled at once; when none are, the call only
		// creates and names the job.
		casesProcessListener.stateTransition(!tuningJobManager.hasTasksInProcess());
		// The progress job name embeds the editor part name, so a part rename renames the job.
		getEditor().addPropertyListener(new IPropertyListener() {
			@Override
			public void propertyChanged(Object source, int propId) {
				if (propId == IWorkbenchPartConstants.PROP_PART_NAME && caseProcessingJob != null) {
					caseProcessingJob.setName(getJobName());
				}
			}
		});

		managerMessages = new ManagerMessages(this);

		// The content provider of the job's data source, when there is one, reports connects and
		// disconnects to onModelChanged.
		contentProvider = ETConfigurationManager.getContentProviderforDatasource(getDataSourceId());
		if(contentProvider != null) {
			contentProvider.addModelChangeListener(this);
		}

		// Made empty here; createFormContent and later data source events fill it through
		// reinitCache.
		catalogsCache = new CatalogsCache();

		initializeSchemaChooserSupportedServers();
	}

	/**
	 * Only these three server types show the schema chooser; isSchemaChooserSupported checks
	 * membership in this list.
	 */
	private void initializeSchemaChooserSupportedServers() {
		schemaChooserSupportedServers = new ArrayList<>();
		schemaChooserSupportedServers.add(EnumServerType.ORACLE);
		schemaChooserSupportedServers.add(EnumServerType.SQLSERVER);
		schemaChooserSupportedServers.add(EnumServerType.POSTGRESQL);
	}

	private boolean isSQLServer() {
		return EnumServerType.SQLSERVER.equals(getServerType());
	}

	private String getDataSourceId() {
		return getEditor().getTuningJobManager().getDatasourceID();
	}

	/**
	 * Follows the manager's in-process task map: a transition to non-empty schedules the progress
	 * job, a transition to empty cancels it and, when a run asked for it, starts case execution.
	 */
	final private IMapStateListener casesProcessListener = new IMapStateListener() {

		@Override
		public void stateTransition(boolean toEmpty) {
			// An empty in-process map alone is not enough: when tasks still wait in the manager's
			// queue or in-process set the transition is ignored, so the progress job keeps running
			// between batches.
			if (toEmpty && (!getTuningJobManager().isTasksQueueEmpty() || !getTuningJobManager().isOnTasksProcessEmpty())) {
				return;
			}

			// The job is made once and reused; its two hooks just delegate to the tuning job
			// manager.
			if (caseProcessingJob == null) {
				caseProcessingJob = new FakeProcessingJob("") { //$NON-NLS-1$

					@Override
					void cancelProcessors() {
						getTuningJobManager().cancelProcessors();
					}

					@Override
					public boolean hasCommandsInProcess() {
						return getTuningJobManager().hasTasksInProcess();
					}
				};
				// Not a user job, so the platform runs it in the background without opening a
				// progress dialog.
				caseProcessingJob.setUser(false);
				// The job counts in the data jobs manager as a CASE_GENERATION job from just
				// before it runs until it is done.
				caseProcessingJob.addJobChangeListener(new JobChangeAdapter() {
					@Override
					public void aboutToRun(IJobChangeEvent event) {
						getTuningJobManager().getTuningDataJobsManager().registerJob(TuningDataJobTypeEnum.CASE_GENERATION, caseProcessingJob);
					}

					@Override
					public void done(IJobChangeEvent event) {
						getTuningJobManager().getTuningDataJobsManager().unregisterJob(TuningDataJobTypeEnum.CASE_GENERATION, caseProcessingJob);
					}
				});
			}

			// Renamed on every transition, since the tuning job name or the part name may have
			// changed since the job was made.
			caseProcessingJob.setName(getJobName());

			if (!toEmpty) {
				// Scheduling a job that is already running makes the platform run it again once
				// the current run ends.
				caseProcessingJob.schedule();
			}
			else {
				// Set by doRun or runFullJob when generation must be followed by execution; it is
				// cleared before the action runs so a later empty transition does not execute
				// again. syncExec runs the action on the UI thread and holds this listener until
				// it returns.
				if (runGeneratedCases) {
					runGeneratedCases = false;
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							new ExecuteCasesAction(getEditor()).run();
						}
					});
				}
				// Cancelling ends the polling loop in run, which then cancels the processors and
				// restores the buttons.
				caseProcessingJob.cancel();
			}
		}
	};

	@SuppressWarnings("checkstyle:visibilitymodifier")
	private abstract class FakeProcessingJob extends Job {

		/**
		 * Monitor of the current run; null until run starts, which is why handlerChanged checks
		 * getMonitor before calling updateMessage.
		 */
		private IProgressMonitor mon;

		/**
		 * Latest message for each processor, in the order the processors last reported.
		 */
		private Map<TuningJobProcessor, String> messages;
		/**
		 * Every read and write of messages holds this lock.
		 */
		private Object messagesMapLock = new Object();

		public FakeProcessingJob(String name) {
			super(name);
			messages = new LinkedHashMap<>();
		}

		abstract public boolean hasCommandsInProcess();

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			mon = monitor;
			// The number of tasks is not known ahead, so the monitor is indeterminate.
			monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);

			// Disables run and filter and enables cancel on the UI thread; the viewer check covers
			// a job scheduled from the constructor before the form exists, and a page already
			// disposed.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (resultsGridViewer != null && !resultsGridViewer.getControl().isDisposed()) {
						updateActions();
					}
				}
			});

			// Polls every 100 ms until the manager reports no tasks in process or the user
			// cancels; an interrupt just leads to the next check.
			while (hasCommandsInProcess() && !monitor.isCanceled()) {
				try {
					Thread.sleep(100);
				}
				catch (InterruptedException e) {
					// NOP
				}
			}

			// Runs on both exits; after a user cancel it stops the processors still working.
			cancelProcessors();

			// Restores the buttons now that the tasks are over.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (resultsGridViewer != null && !resultsGridViewer.getControl().isDisposed()) {
						updateActions();
					}
				}
			});
			monitor.done();
			return Status.OK_STATUS;
		}

		abstract void cancelProcessors();

		public IProgressMonitor getMonitor() {
			return mon;
		}

		/**
		 * Removing first moves the processor to the end of the LinkedHashMap; put on an existing
		 * key would keep its old place and its message would not count as the newest.
		 */
		private void addMessage(TuningJobProcessor processor, String message) {
			removeMessage(processor);
			synchronized (messagesMapLock) {
				messages.put(processor, message);
			}
		}

		private void removeMessage(TuningJobProcessor processor) {
			synchronized (messagesMapLock) {
				messages.remove(processor);
			}
		}

		/**
		 * A null message drops the processor's entry. The map is copied under the lock and its
		 * last value becomes the task name: after A, B and then A again, the order is B, A and A's
		 * message shows; an empty map blanks the task name. mon must be set, so callers invoke
		 * this only once the job has started.
		 */
		public void updateMessage(TuningJobProcessor processor, String message) {
			if (message == null) {
				removeMessage(processor);
			}
			else {
				addMessage(processor, message);
			}

			// keep insertion order so the most recent message is shown
			Map<TuningJobProcessor, String> tempMessages;
			synchronized (messagesMapLock) {
				tempMessages = new LinkedHashMap<>(messages);
			}

			if (!tempMessages.isEmpty()) {
				mon.setTaskName((String) tempMessages.values().toArray()[tempMessages.size() - 1]);
			}
			else {
				mon.setTaskName(""); //$NON-NLS-1$
			}
		}
	}

	@Override
	protected void createFormContent(IManagedForm managedForm) {
		// Builds the page top down: the option panel, then a vertical sash whose first pane holds
		// the summary grid of cases and whose second holds the middle title row and the results
		// grid.
		ScrolledForm form = managedForm.getForm();
		this.toolkit = managedForm.getToolkit();

		form.setText(ETMessages.ETTuningJobEditorResultsPage_0);
		form.setImage(getCachedImage(ETSharedImageEnum.COLUMN));

		toolkit.decorateFormHeading(form.getForm());
		form.getBody().setLayout(new GridLayout());
		ETTuningJobManager tuningJobManager = getTuningJobManager();

		createTopPanel(form.getBody());

		final CustomSashForm sash = new CustomSashForm(form.getBody(), SWT.VERTICAL);
		sash.setData("form", managedForm); //$NON-NLS-1$

		GridData gds = new GridData(SWT.FILL, SWT.FILL, true, true);
		gds.widthHint = 40;
		sash.setLayoutData(gds);

		Composite summaryGridComposite = toolkit.createComposite(sash, SWT.DOUBLE_BUFFERED);
		GridData summaryGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		summaryGridData.widthHint = 40;
		summaryGridComposite.setLayoutData(summaryGridData);
		GridLayout summaryGridLayout = new GridLayout();
		summaryGridComposite.setLayout(summaryGridLayout);

		summaryGridViewer = new SummaryBaseGridViewer(this, summaryGridComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.DOUBLE_BUFFERED);
		toolkit.adapt(summaryGridViewer.getControl(), false, false);
		summaryGridViewer.setInput(tuningJobManager);

		// Items are rebuilt each time the editor gains focus, from the selected row's case, so the
		// list follows that case's current catalog. For SQLSERVER, SYBASE and POSTGRESQL the
		// schemas come from the case catalog, or from the job catalog when the case has none;
		// other server types use one schema list without a catalog.
		ComboBoxCellEditor schemaComboBoxCellEditor = new ComboBoxCellEditor(summaryGridViewer.getGrid(), new String[] {}, SWT.READ_ONLY) {
			@Override
			protected void doSetFocus() {
				List<String> results = new ArrayList<>();
				ETTuningCase tCase = (ETTuningCase) summaryGridViewer.getGrid().getSelection()[0].getData();
				EnumServerType serverType = getServerType();
				if (serverType.equals(EnumServerType.SQLSERVER) || serverType.equals(EnumServerType.SYBASE) || serverType.equals(EnumServerType.POSTGRESQL)) {
					if (tCase.getCatalog() != null) {
						results = getCatalogsCache().getSchemasForCatalog(tCase.getCatalog());
					}
					else {
						results = getCatalogsCache().getSchemasForCatalog(getTuningJobManager().getCatalog());
					}
				}
				else {
					results = getCatalogsCache().getSchemasForOracleAndDB2();
				}
				
				String schema = getTuningJobManager().getSchema(tCase);
				// With an empty list the case's effective schema is still offered, so the combo
				// has something to show.
				if (results.isEmpty() && !StringUtils.isEmpty(schema)) {
					results.add(schema);
				}
				setItems(results.toArray(new String[0]));

				// A case without its own schema selects index 0; otherwise the index of its
				// schema, which is -1 when the name is not in the list.
				if (tCase.getSchema() == null) {
					setValue(0);
				}
				else {
					setValue(results.indexOf(schema));
				}

				super.doSetFocus();
			}
		};

		schemaComboBoxCellEditor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
		// INHERIT goes in front of the catalogs, so catalog i of the cache sits at combo index i +
		// 1. With catalogs [a, b] and a case catalog of b the items are [INHERIT, a, b] and the
		// value is 2; a null catalog selects INHERIT.
		ComboBoxCellEditor catalogComboBoxCellEditor = new ComboBoxCellEditor(summaryGridViewer.getGrid(), new String[] {}, SWT.READ_ONLY) {
			@Override
			protected void doSetFocus() {
				ETTuningCase tCase = (ETTuningCase) summaryGridViewer.getGrid().getSelection()[0].getData();
				List<String> results = getCatalogsCache().getCatalogs();
				String catalog = getTuningJobManager().getCatalog(tCase);
				if (results.isEmpty() && !StringUtils.isEmpty(catalog)) {
					results.add(catalog);
				}
				results.add(0, INHERIT);
				setItems(results.toArray(new String[0]));

				if (tCase.getCatalog() == null) {
					setValue(0);
				}
				else {
					setValue(results.indexOf(catalog));
				}

				super.doSetFocus();
			}
		};

		catalogComboBoxCellEditor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);

		// Only column 2 (catalog) and column 3 (schema) are editable; the array position is the
		// column index.
		summaryGridViewer.setCellEditors(new CellEditor[] { null, null, catalogComboBoxCellEditor, schemaComboBoxCellEditor, null, null, null, null, null, null, null });
		summaryGridViewer.setCellModifier(new ICellModifier() {
			@Override
			public void modify(Object element, String property, Object value) {
				ETTuningCase tCase = (ETTuningCase) ((GridItem) element).getData();
				boolean modified = false;
				// The property is the column index as a string, matching the position in the cell
				// editor array.
				int propertyIndex = Integer.valueOf(property);
				EnumServerType serverType = getServerType();
				if (serverType.equals(EnumServerType.SQLSERVER) || serverType.equals(EnumServerType.SYBASE) || serverType.equals(EnumServerType.POSTGRESQL)) {
					switch (propertyIndex) {
						// The combo index maps back to the cache by removing the INHERIT offset:
						// index 2 with catalogs [a, b] gives b, index 0 gives INHERIT. A negative
						// index means no choice and leaves the case unchanged.
						case 2:
							int catalogIndex = (int) value;
							if (catalogIndex >= 0) {
								String newCatalog;
								if (catalogIndex == 0) {
									newCatalog = INHERIT;
								}
								else {
									newCatalog = getCatalogsCache().getCatalogs().get(catalogIndex - 1);
								}
								// A change counts when a catalog is set where none was or when the
								// name differs; INHERIT is stored as null.
								if (tCase.getCatalog() == null && newCatalog != INHERIT) {
									modified = true;
								}
								else if (tCase.getCatalog() == null && newCatalog == INHERIT) {
									modified = false;
								}
								else if (!tCase.getCatalog().equals(newCatalog)) {
									modified = true;
								}
								tCase.setCatalog((newCatalog == INHERIT ? null : newCatalog));
							}
							// Schemas belong to a catalog, so a changed catalog drops the case
							// schema.
							if (modified) {
								tCase.setSchema(null);
							}
							break;
						// The schema index is looked up in the schemas of the case catalog, or of
						// the data source catalog when the case has none.
						case 3:
							int schemaIndex = (int) value;
							if (schemaIndex >= 0) {
								String newSchema;
								if (tCase.getCatalog() == null) {
									String catalog = tuningJobManager.getDatasource().getCatalog();
									newSchema =  getCatalogsCache().getSchemasForCatalog(catalog).get(schemaIndex);
								}
								else {
									newSchema =  getCatalogsCache().getSchemasForCatalog(tCase.getCatalog()).get(schemaIndex);
								}
								if (tCase.getSchema() == null) {
									if (newSchema != INHERIT) {
										modified = true;
									}
									tCase.setSchema((newSchema == INHERIT ? null : newSchema));
								}
								else if (!tCase.getSchema().equals(newSchema)) {
									modified = true;
									tCase.setSchema((newSchema == INHERIT ? null : newSchema));
								}
							}
							break;
					}
				}
				else { // serverType is Oracle or DB2
					// Only column 3 is handled here, with indexes into the same catalog-free
					// schema list the editor showed.
					if (propertyIndex == 3) {
						int schemaIndex = (int) value;
						if (schemaIndex >= 0) {
							String newSchema = getCatalogsCache().getSchemasForOracleAndDB2().get(schemaIndex);
							if (tCase.getSchema() == null) {
								if (newSchema != INHERIT) {
									modified = true;
								}
								tCase.setSchema((newSchema == INHERIT ? null : newSchema));
							}
							else if (!tCase.getSchema().equals(newSchema)) {
								modified = true;
								tCase.setSchema((newSchema == INHERIT ? null : newSchema));
							}
						}
					}
				}

				// A real change updates the context statements of the edited case and of every
				// case getAllCases returns for it, clears all form messages, reparses and
				// refreshes the summary grid later on the UI thread.
				if (modified) {
					final ETTuningJobEditorResultsPage resultsPage = (ETTuningJobEditorResultsPage) getEditor().findPage(PAGE_ID);
					for (ETTuningCase tuningCase : TuningCaseUtils.getAllCases(tCase)) {
						TuningCaseUtils.updateContextStatements(tuningCase, tuningJobManager, true);
					}
					resultsPage.clearMessages(null);
					ETTuningJobUtil.getInstance().reparseAndResetTuningCase(resultsPage);
					refreshViewer();
				}
			}

			@Override
			public Object getValue(Object element, String property) {
				// The combo editors set their index themselves in doSetFocus, so the value from
				// here does not pick the shown item.
				return 0;
			}

			@Override
			public boolean canModify(Object element, String property) {
				// Editing is allowed only while the job's data source provider reports a
				// connection.
				IETDBContentProvider provider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(getDataSourceId());
				if (provider.isConnected()) {
					return true;
				}
				else {
					return false;
				}
			}
		});

		Composite gridComposite = toolkit.createComposite(sash, SWT.DOUBLE_BUFFERED);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 40;
		gridComposite.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridComposite.setLayout(gridLayout);

		// The middle title row goes above the results grid in the same pane.
		createMiddlePanel(gridComposite);

		resultsGridViewer = new ETTuningResultsGridViewer(this, gridComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.DOUBLE_BUFFERED);
		// Needs both viewers, so it runs only after the results grid exists.
		configureViewer();

		toolkit.adapt(resultsGridViewer.getControl(), false, false);
		resultsGridViewer.setInput(tuningJobManager);

		IETDatasource datasource = getTuningJobManager().getDatasource();
		// Without a data source the extended statistics setting is left as the viewer has it.
		if (datasource != null) {
			resultsGridViewer.setExtendedStatisticsEnabled(TunerUIUtils.isExtendedStatisticsEnable(datasource), datasource.getServerType());
		}

		summaryGridViewer.setResultsGrid(resultsGridViewer);
		// Fills the catalogs cache for the job's data source before the combo editors can ask it.
		catalogsCache.reinitCache(summaryGridViewer.getTuningJobManager().getDatasourceID(), false);

		sash.hookResizeListener();
		// The summary pane gets 30 and the results pane 70 parts of the height.
		sash.setWeights(new int[] { 30, 70 });
		toolkit.adapt(sash);

		// restore the persisted best case filtering selection
		Set<EnumUITuningCaseCategory> selectedCategories = SQLTunerUIPlugin.getCategories("filterBestCases", FilterCasesAction.TuningCaseFilterDialog.class); //$NON-NLS-1$
		// The filter gets the persisted categories at once, so the grid opens already filtered.
		resultsGridViewer.addFilter(new TuningCaseViewerFilter(selectedCategories.toArray()));

		// The same categories are folded into a bitmask on the tuning job: with two selected
		// categories whose masks are m1 and m2 the style is m1 | m2, and with none it is 0.
		int filterStyle = 0;
		for (EnumUITuningCaseCategory categ : EnumUITuningCaseCategory.values()) {
			if (selectedCategories.contains(categ)) {
				filterStyle |= categ.getFilterMaskValue();
			}
		}
		getEditor().getTuningJob().setFilterStyle(filterStyle);

		toolkit.decorateFormHeading(form.getForm());

		IToolBarManager manager = form.getToolBarManager();

		// The contributor is pointed at this editor before it adds its actions to the form
		// toolbar, so those actions act on this job.
		EditorActionBarContributor contributor = (EditorActionBarContributor) getEditorSite().getActionBarContributor();
		contributor.setActiveEditor(getEditor());
		contributor.contributeToToolBar(manager);

		updateActions();
		form.updateToolBar();

		// Registered after the top panel exists, since dataSourceChanged shows or hides the schema
		// chooser widgets.
		getTuningJobManager().addDataSourceChangedListener(this);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(managedForm.getForm(), "com.lanronia.sqltuner.help.tuner_editor_generated_cases_tab"); //$NON-NLS-1$
		addHyperlinkListener();
	}// end create

	//Set the header colors of the two grids
	private void configureViewer() {
		FormColors formColors = getManagedForm().getToolkit().getColors();
		Display display = Display.getDefault();
		RGB whiteRGB, blackRGB, bgRGB, borderRGB;
		whiteRGB = display.getSystemColor(SWT.COLOR_WHITE).getRGB();
		blackRGB = display.getSystemColor(SWT.COLOR_BLACK).getRGB();
		bgRGB = formColors.getColor("org.eclipse.ui.forms.TB_BG").getRGB(); //$NON-NLS-1$
		borderRGB = formColors.getColor("org.eclipse.ui.forms.BORDER").getRGB(); //$NON-NLS-1$

		// ColorUtil.blend weighs its first color by the given percent: the header background is 15
		// % form border over 85 % white, hover is 10 % toolbar background over white, and
		// mouse-down is 96 % toolbar background over black.
		headerBkg = new Color(Display.getCurrent(), ColorUtil.blend(borderRGB, whiteRGB, 15));
		headerHover = new Color(Display.getCurrent(), ColorUtil.blend(bgRGB, whiteRGB, 10));
		headerMouse = new Color(Display.getCurrent(), ColorUtil.blend(bgRGB, blackRGB, 96));
		GridViewerConfiguration viewerConfiguration = new GridViewerConfiguration();
		viewerConfiguration.setHeaderBackgroundColor(headerBkg);
		viewerConfiguration.setHeaderHoverColor(headerHover);
		viewerConfiguration.setHeaderMouseDownColor(headerMouse);

		// Both grids share one configuration and therefore the same three colors.
		resultsGridViewer.configure(viewerConfiguration);
		summaryGridViewer.configure(viewerConfiguration);
	}

	private void refreshViewer() {
		// Runs the refresh later on the UI thread, so it may be called from any thread;
		// refresh(true) also updates labels of existing rows.
		summaryGridViewer.getControl().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				summaryGridViewer.refresh(true);
			}
		});
	}

	private EnumServerType getServerType() {
		return getEditor().getTuningJob().getServerType();
	}

	/*
	 * When a message link of the form is entered or clicked, the case that
	 * produced the message is selected in the summary grid or the results grid.
	 */
	private void addHyperlinkListener() {
		getManagedForm().getForm().getForm().addMessageHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkExited(HyperlinkEvent e) {
				// Leaving a link clears the summary selection that hovering made.
				summaryGridViewer.setSelection(null);
			}
			
			@Override
		    public void linkEntered(HyperlinkEvent e) {
				// Hovering a link does the same as clicking it.
				linkActivated(e);
		    }

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Only the severity of the first message in the link counts; the case is not
				// matched to that message's text.
				IMessage firstMessage = ((IMessage[]) e.getHref())[0];
				// Walks the results grid rows in order and stops at the first case with a marker
				// of the same severity.
				for (GridItem item : resultsGridViewer.getGrid().getItems()) {
					if ((item.getData() != null) && (((ETTuningCase) item.getData()).getMarkers()).size() > 0) {
						for (CaseMarker marker : ((ETTuningCase) item.getData()).getMarkers()) {
							boolean match = false;
							// Marker type values 0, 2, 3 and 4 pair with error messages, 1 and 6
							// with warnings; any other value never matches and the next marker is
							// tried.
							switch (marker.getType().getValue()) {
								case 0:
								case 2:
								case 3:
								case 4:
									match = firstMessage.getMessageType() == IMessageProvider.ERROR;
									break;
								case 1:
								case 6:
									match = firstMessage.getMessageType() == IMessageProvider.WARNING;
									break;
							}
							if (!match) {
								continue;
							}

							ISelection selection = new StructuredSelection(item.getData());
							// Values 0, 4 and 6 select the case in the summary grid with reveal;
							// value 3 selects it in the results grid, opens it in the SQL editor
							// and then also runs the results selection with reveal below it; the
							// rest select it in the results grid.
							switch (marker.getType().getValue()) {
								case 0:
								case 4:
								case 6:
									summaryGridViewer.setSelection(selection, true);
									break;
								case 3:
									resultsGridViewer.setSelection(new StructuredSelection(item.getData()));
									getEditor().openSQLEditor((ETTuningCase) item.getData());
								case 1:
								default:
									resultsGridViewer.setSelection(selection, true);
									break;
							}
							return;
						}
					}
				}
			}

		});
	}

	protected Image getCachedImage(ETSharedImageEnum image) {
		// Every image handed out is recorded in images so dispose can unregister it.
		Image img = ETIconManager.getPluginImage(SQLTunerUIPlugin.getSharedImageInfo(image).getImageFile());
		images.add(img);
		return img;
	}

	protected Image getTunerCachedImage(ETSharedImageEnum image) {
		// Same bookkeeping as getCachedImage, for the shared tuner icons.
		Image img = ETIconManager.getSharedCachedImage(image);
		images.add(img);
		return img;
	}

	private void createMiddlePanel(Composite body) {
		// Three columns: a title, the winners label centered in the spare width, and the filter
		// button at the right edge.
		GridLayout layout = new GridLayout(3, false);

		Composite parent = toolkit.createComposite(body);
		parent.setLayout(layout);

		GridData gd = new GridData(SWT.FILL, SWT.LEFT, true, false);
		parent.setLayoutData(gd);

		Label titleLabel = new Label(parent, SWT.NONE);
		titleLabel.setText(ETMessages.ETTuningJobEditorResultsPage_18);
		titleLabel.setBackground(body.getBackground());
		Font font = JFaceResources.getBannerFont();
		titleLabel.setFont(font);

		winnersFoundPercentImproved = new Label(parent, SWT.NONE);
		winnersFoundPercentImproved.setBackground(body.getBackground());
		winnersFoundPercentImproved.setFont(font);
		// Shown until execution or generation finishes and WinnerUtil writes the real figures.
		winnersFoundPercentImproved.setText("Winners found: 0 Percent improved: 0.00 %"); //$NON-NLS-1$				

		gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
		winnersFoundPercentImproved.setLayoutData(gd);

		filterCasesButton = new CustomImageHyperlink(parent, SWT.PUSH);
		filterCasesButton.setToolTipText(ETMessages.ETTuningJobEditorResultsPage_19);
		filterCasesButton.setCursor(parent.getCursor());
		filterCasesButton.setImage(getTunerCachedImage(ETSharedImageEnum.FILTER_ENABLED));
		toolkit.adapt(filterCasesButton);

		gd = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		filterCasesButton.setLayoutData(gd);

		// Reacts to mouse down rather than a hyperlink event; updateActions disables the button
		// while the page is busy.
		filterCasesButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				new FilterCasesAction(getEditor()).run();
			}
		});
	}

	private void createTopPanel(Composite body) {
		// Builds the option row in an eight-column grid and copies each option from the tuning job
		// model into its widget; the widget listeners then write changes back to the model.
		GridLayout layout = new GridLayout(8, false);

		Composite parent = toolkit.createComposite(body);
		layout.horizontalSpacing = 20;
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		parent.setLayout(layout);

		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 40;

		parent.setLayoutData(gd);

		Composite leftPanel = toolkit.createComposite(parent);
		layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginRight = 30;
		leftPanel.setLayout(layout);

		gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		leftPanel.setLayoutData(gd);

		Label titleLabel = new Label(leftPanel, SWT.NONE);
		titleLabel.setText(ETMessages.ETTuningJobEditorResultsPage_1);
		titleLabel.setBackground(body.getBackground());
		Font font = JFaceResources.getBannerFont();
		titleLabel.setFont(font);

		Object e = getEditorInput();

		// An input of type ETTuningJobEditorInput turns case generation on in both the check and
		// the model.
		boolean isNew = e instanceof ETTuningJobEditorInput;

		generateCasesCheck = new Button(parent, SWT.CHECK);
		generateCasesCheck.setText(ETMessages.ETTuningJobEditorResultsPage_14);
		generateCasesCheck.setBackground(body.getBackground());
		if (isNew) {
			generateCasesCheck.setSelection(true);
			getTuningJobManager().getTuningJob().setGenerateCases(true);
		}
		generateCasesCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		detailAnalysisCheck = new Button(parent, SWT.CHECK);
		detailAnalysisCheck.setText(ETMessages.ETTuningJobEditorResultsPage_15);
		detailAnalysisCheck.setBackground(body.getBackground());
		detailAnalysisCheck.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		GridLayout spinnerLayout = new GridLayout(3, false);
		spinnerLayout.marginWidth = 0;
		spinnerLayout.marginHeight = 0;
		spinnerLayout.verticalSpacing = 0;

		Composite spinnerComposite = new Composite(parent, SWT.NONE);
		spinnerComposite.setLayout(spinnerLayout);
		spinnerComposite.setBackground(body.getBackground());

		gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		spinnerComposite.setLayoutData(gd);

		executeCaseCheck = new Button(spinnerComposite, SWT.CHECK);
		executeCaseCheck.setText(ETMessages.ETTuningJobEditorResultsPage_16);
		executeCaseCheck.setBackground(body.getBackground());

		repetitionsSpinner = new Spinner(spinnerComposite, SWT.BORDER);
		// Repetitions run from 1 to 1000, stepping by 10 on page keys.
		repetitionsSpinner.setMinimum(1);
		repetitionsSpinner.setMaximum(1000);
		repetitionsSpinner.setIncrement(1);
		repetitionsSpinner.setPageIncrement(10);

		Label spinnerLabel = new Label(spinnerComposite, SWT.NONE);
		spinnerLabel.setText(ETMessages.ETTuningJobEditorResultsPage_17);
		spinnerLabel.setBackground(body.getBackground());

		// -1 marks iterations never set: the preference value is shown and written back after the
		// spinner has clamped it to 1..1000, so a stored 0 becomes 1.
		if (getTuningJobManager().getTuningJob().getIterationsNumber() == -1) {
			IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
			repetitionsSpinner.setSelection(store.getInt("CASE_EXECUTION_REPETITIONS")); //$NON-NLS-1$
			getTuningJobManager().getTuningJob().setIterationsNumber(repetitionsSpinner.getSelection());
		}
		else {
			repetitionsSpinner.setSelection(getTuningJobManager().getTuningJob().getIterationsNumber());
		}

		if (getTuningJobManager().getTuningJob().isGenerateCases() || isNew) {
			generateCasesCheck.setSelection(true);
		}
		else {
			generateCasesCheck.setSelection(false);
		}

		if (getTuningJobManager().getTuningJob().isDetailAnalysis()) {
			detailAnalysisCheck.setSelection(true);
		}
		else {
			detailAnalysisCheck.setSelection(false);
		}

		if (getTuningJobManager().getTuningJob().isExecutionIterations()) {
			executeCaseCheck.setSelection(true);
		}
		else {
			executeCaseCheck.setSelection(false);
		}

		generateCasesCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getTuningJobManager().getTuningJob().setGenerateCases(generateCasesCheck.getSelection());
			}
		});

		detailAnalysisCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getTuningJobManager().getTuningJob().setDetailAnalysis(detailAnalysisCheck.getSelection());
			}
		});

		// Added before the confirmation listener from createDataRequirementOptions, so it runs
		// first: it resets same count to true and same order to false, and the confirmation
		// listener then overwrites all three model values from the final widget states.
		executeCaseCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getTuningJobManager().getTuningJob().setExecutionIterations(executeCaseCheck.getSelection());
				if (executeCaseCheck.getSelection()) {
					getTuningJobManager().getTuningJob().setSameCount(true);
					getTuningJobManager().getTuningJob().setSameOrder(false);
				}
				else {
					getTuningJobManager().getTuningJob().setSameCount(false);
					getTuningJobManager().getTuningJob().setSameOrder(false);
				}
			}
		});

		// Fires on every change, typed or by the arrows, so the model always holds the shown
		// count.
		repetitionsSpinner.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				getTuningJobManager().getTuningJob().setIterationsNumber(repetitionsSpinner.getSelection());
			}
		});

		createActionButtons(parent);
		// In trial mode a dark red line tells whether tuning is still available and with how many
		// uses; handlerChanged rewrites it after each controller event.
		if (TrialLicenseManager.isTrial()) {
			trialLabel = new Label(body, SWT.NONE);
			trialLabel.setText(TrialLicenseManager.canUse(Workflow.TUNE) ? Messages.bind(Messages.TrialLicenseUtil_TUNE_AVAIL, Integer.valueOf(TrialLicenseManager.getUsageCount(Workflow.TUNE))) : Messages.TrialLicenseUtil_TUNE_UNAVAIL);
			trialLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_RED));
			trialLabel.setBackground(body.getBackground());

			gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
			gd.horizontalIndent = 5;

			trialLabel.setLayoutData(gd);
		}

        // Must run before the listeners below, because it creates the schema combo and the two
        // data requirement checks they attach to.
        createDataRequirementOptions(body);

        // Added after the combo's own listener from createSchemaChooserCombo, so a new choice
        // first goes through changeSelectedSchema and is then stored as the job schema.
        schemaChooserCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				setTuningJobSchema();
			}
        });

		sameCountCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getTuningJobManager().getTuningJob().setSameCount(sameCountCheck.getSelection());
			}
		});

		// The warning listener on this check was added earlier, so it may uncheck the box before
		// this listener stores the final state.
		sameOrderCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getTuningJobManager().getTuningJob().setSameOrder(sameOrderCheck.getSelection());
			}
		});

		// A saved schema is reselected only when the freshly filled combo lists it; otherwise the
		// combo keeps the selection populateSchemasInComboBox made.
		if (getTuningJobManager().getTuningJob().getSchema() != null) {
			int index = schemaChooserCombo.getCombo().indexOf(getTuningJobManager().getTuningJob().getSchema());
			if (index != -1) {
				schemaChooserCombo.getCombo().select(index);
			}
		}

		// Same count shows checked only when the model says so and execution is on; with execution
		// off both data requirement checks are cleared and disabled.
		if (getTuningJobManager().getTuningJob().isSameCount() && executeCaseCheck.getSelection()) {
			sameCountCheck.setSelection(true);
		}
		else {
			sameCountCheck.setSelection(false);
			if (!executeCaseCheck.getSelection()) {
				sameCountCheck.setEnabled(false);
			}
		}

		if (getTuningJobManager().getTuningJob().isSameOrder() && executeCaseCheck.getSelection()) {
			sameOrderCheck.setSelection(true);
		}
		else {
			sameOrderCheck.setSelection(false);
			if (!executeCaseCheck.getSelection()) {
				sameOrderCheck.setEnabled(false);
			}
		}
	}

	private void createDataRequirementOptions(Composite body) {
		Composite parent = toolkit.createComposite(body);
		// Four-column row holding the schema chooser and the same count and same order checks.
		// SWT.DEFAULT is -1, so the height hint works out to 28 pixels.
		GridLayout layout = new GridLayout(4, false);
		parent.setLayout(layout);
		parent.setBackground(body.getBackground());

		GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gd.widthHint = 742;
		gd.heightHint = Math.max(SWT.DEFAULT, 28);
		gd.horizontalIndent = -1;
		parent.setLayoutData(gd);

		createSchemaChooserCombo(parent, gd);

		@SuppressWarnings("deprecation")
		ConfigurationScope scope = new ConfigurationScope();
		scope.getNode("com.lanronia.sqltuner.core"); //$NON-NLS-1$

		createDataRequirementOptionsListener();

		sameCountCheck = new Button(parent, SWT.CHECK);
		sameCountCheck.setText(ETMessages.ETTuningJobEditorResultsPage_21);
		sameCountCheck.setBackground(body.getBackground());

		sameCountCheck.setLayoutData(gd);

		sameOrderCheck = new Button(parent, SWT.CHECK);
		sameOrderCheck.setText(ETMessages.ETTuningJobEditorResultsPage_22);
		sameOrderCheck.setBackground(body.getBackground());

		sameOrderCheck.setLayoutData(gd);

        addDataRequirementListeners();
	}

	private void addDataRequirementListeners() {
        // The warning goes on same order only; execution gets the confirmation dialog, which also
        // sets both data requirement checks.
        SelectionAdapter listener = createDataRequirementOptionsListener();
		sameOrderCheck.addSelectionListener(listener);

        SelectionAdapter execListener = createExecutionCaseListener();
		executeCaseCheck.addSelectionListener(execListener);
	}

	private SelectionAdapter createDataRequirementOptionsListener() {
		// Checking a box asks for confirmation in a modal warning: OK keeps it, Cancel unchecks
		// it, and unchecking needs no prompt. Setting the selection in code sends no new selection
		// event, so the prompt does not repeat.
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent se) {
				Button source = (Button) se.getSource();
				boolean selection = source.getSelection();
				if (selection) {
					MessageBox warning = new MessageBox(source.getShell(), SWT.ICON_WARNING | SWT.OK | SWT.CANCEL | SWT.APPLICATION_MODAL);
					warning.setText(ETMessages.ETTuningJobEditorResultsPage_1);
					warning.setMessage(ETMessages.ETTuningJobEditorResultsPage_23);
					source.setSelection(warning.open() == SWT.OK);
				}
			}
		};
	}

	private SelectionAdapter createExecutionCaseListener() {
		// Checking execution asks a yes/no question with a help link; button index 0 is Yes, so
		// any other result, including closing the dialog, unchecks the box.
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent se) {
				Button source = (Button) se.getSource();
				boolean selection = source.getSelection();
				if (selection) {
					MessageDialog md = new MessageDialog(ETWorkbenchUtil.getActiveWorkbenchWindow().getShell(), ETMessages.ETTuningJobEditorResultsPage_1, null,
														 ETMessages.ETTuningJobEditorResultsPage_25, MessageDialog.QUESTION, new String[] { "Yes", "No" }, 0) { //$NON-NLS-1$ //$NON-NLS-2$

						@Override
						protected Control createCustomArea(Composite parent) {
							// The link opens an address from the message bundle in the external
							// browser; any failure there is ignored and the dialog stays open.
							Link link = new Link(parent, SWT.WRAP);
							link.setText(ETMessages.ETTuningJobEditorResultsPage_26);
							link.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent event) {
									try {
										IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
										IWebBrowser browser = browserSupport.getExternalBrowser();
										URL url = new URL(ETMessages.ETTuningJobEditorResultsPage_27);
										browser.openURL(url);
									}
									catch (Exception e) {
										//Do nothing
									}
								}
							});
							return link;
						}
					};
					int result = md.open();
					source.setSelection((result == 0) ? true : false);
					selection = source.getSelection();
					// Accepted: the data requirement checks take their values from the core
					// plug-in's configuration preferences, same count true and same order false
					// when unset.
					if (selection) {
						@SuppressWarnings("deprecation")
						ConfigurationScope scope = new ConfigurationScope();
						IEclipsePreferences preferences = scope.getNode("com.lanronia.sqltuner.core"); //$NON-NLS-1$
						sameCountCheck.setSelection(preferences.getBoolean("SAME_COUNT", true)); //$NON-NLS-1$
						sameOrderCheck.setSelection(preferences.getBoolean("SAME_ORDER", false)); //$NON-NLS-1$
					}
				}
				else {
					// Unchecked execution clears both data requirement checks.
					sameCountCheck.setSelection(false);
					sameOrderCheck.setSelection(false);
				}
				// On every path the two checks are enabled only with execution on, and the model
				// takes all three final states.
				sameCountCheck.setEnabled(selection);
				sameOrderCheck.setEnabled(selection);
				getTuningJobManager().getTuningJob().setExecutionIterations(selection);
				getTuningJobManager().getTuningJob().setSameCount(sameCountCheck.getSelection());
				getTuningJobManager().getTuningJob().setSameOrder(sameOrderCheck.getSelection());
			}
		};
	}

	public int getNumberOfExecutionIterations() {
		// Reads the spinner, so it is valid only once the form content exists.
		return repetitionsSpinner.getSelection();
	}

	private void createActionButtons(Composite parent) {
		// Two image links: run starts doRun, and cancel, disabled until updateActions sees work,
		// stops whatever is in progress.
		GridLayout actionsLayout = new GridLayout(2, false);
		actionsLayout.marginHeight = 0;
		actionsLayout.marginWidth = 0;
		actionsLayout.verticalSpacing = 0;
		Composite actionsComposite = new Composite(parent, SWT.NONE);
		actionsComposite.setLayout(actionsLayout);

		GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
		actionsComposite.setLayoutData(gd);
		actionsComposite.setBackground(parent.getBackground());

		runButton = new CustomImageHyperlink(actionsComposite, SWT.PUSH);
		runButton.setToolTipText(ETMessages.ETTuningJobEditorResultsPage_4);
		runButton.setCursor(parent.getCursor());
		runButton.setImage(getTunerCachedImage(ETSharedImageEnum.RUN_JOB));
		toolkit.adapt(runButton);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		runButton.setLayoutData(gd);

		runButton.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				doRun();
			}
		});

		cancelButton = new CustomImageHyperlink(actionsComposite, SWT.PUSH);
		cancelButton.setCursor(parent.getCursor());
		cancelButton.setToolTipText(ETMessages.ETTuningJobEditorResultsPage_5);
		cancelButton.setImage(getTunerCachedImage(ETSharedImageEnum.STOP_JOB));
		cancelButton.setEnabled(false);

		gd = new GridData(SWT.FILL, SWT.CENTER, false, false);
		cancelButton.setLayoutData(gd);
		toolkit.adapt(cancelButton);

		cancelButton.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {

				// While execution runs the execution job is cancelled, otherwise the case
				// processors are; either way the analysis collectors are stopped too.
				if (executionInProgress) {
					getTuningJobManager().getExecutionJob().cancel();
				}
				else {
					getTuningJobManager().cancelProcessors();
				}
				stopInternalRefresh();
			}
		});
	}

	/**
	 * Set when a run generates cases and must execute them afterwards; casesProcessListener reads
	 * and clears it once the manager's tasks drain.
	 */
	private boolean runGeneratedCases;

	private void doRun() {
		// Starts the chosen steps on the checked cases of the summary grid. With generate, execute
		// and analysis all on, generation starts now, execution waits for the generation tasks to
		// drain, and analysis starts at once on the analyzable checked cases.
		if (!isChecked()) {
			return;
		}

		boolean executedCases = false;
		summaryGridViewer.setGeneratingComplete(false);
		List<ETTuningCase> allCases = new ArrayList<>();
		for (GridItem item : summaryGridViewer.getGrid().getItems()) {
			if (item.getData() != null) {
				ETTuningCase tcase = (ETTuningCase) item.getData();
				if ((tcase != null) && tcase.isSelected()) {
					allCases.add(tcase);
				}
			}
		}
		// Generation also runs when the results grid is still empty, so checking only execute on a
		// fresh job first generates and then executes.
		if ((getCasesGridViewer().getGrid().getRootItems().length == 0) || generateCasesCheck.getSelection()) {
			if (executeCaseCheck.getSelection()) {
				executedCases = true;
				runGeneratedCases = true;
			}
			new ReGenerateSelectedCasesAction(getEditor(), allCases).run();
		}
		// Execution without generation clears the earlier execution fields first and runs at once.
		if (!executedCases && executeCaseCheck.getSelection()) {
			new ClearCaseExecutionFieldsAction(getEditor(), true, false).run();
			new ExecuteCasesAction(getEditor()).run();
		}
		if (detailAnalysisCheck.getSelection()) {
			performInternalRefresh(TunerUtils.filterAnalyzableCases(allCases, getTuningJobManager()));
		}
	}

    /**
     * Generation sets runGeneratedCases, so execution follows when the generation tasks drain,
     * whether or not CASE_EXECUTION is in jobTypes. The filtered cases are updated once generation
     * or execution reports done; the analysis of the cases and their children then starts, or at
     * once when neither generation nor execution is asked.
     */
    @Override
	public void runFullJob(final List<ETTuningCase> cases, final Set<TuningDataJobTypeEnum> jobTypes) {
    		boolean executedCases = false;
    		if (jobTypes.contains(TuningDataJobTypeEnum.CASE_GENERATION)) {
            new ReGenerateSelectedCasesAction(getEditor(), cases).run();
            executedCases = true;
            runGeneratedCases = true;
    		}
        if (!executedCases && jobTypes.contains(TuningDataJobTypeEnum.CASE_EXECUTION)) {
            new ClearCaseExecutionFieldsAction(getEditor(), true, false).run();
            new ExecuteCasesAction(getEditor()).run();
            executedCases = true;
        }

        // Analysis alone starts now on the given cases and their direct children.
        if (!executedCases && jobTypes.contains(TuningDataJobTypeEnum.ANALYSIS)) {
            performInternalRefresh(TunerUtils.filterAnalyzableCases(getCasesForAnalysis(cases), getTuningJobManager()));
        }
        else if (executedCases) {
        		final boolean updateFilteredCases = executedCases;
            // Registered for each call and removed by itself after the first generation or
            // execution job reports done; reports of other job types leave it registered.
            getTuningJobManager().getTuningDataJobsManager().registerJobStatusListener(new ITuningDataJobsListener() {
				@Override
				public void notifyJobStarted(TuningDataJobTypeEnum jobType) {
					// We don't care about this type
				}

				@Override
				public void notifyJobDone(TuningDataJobTypeEnum jobType) {
					final ITuningDataJobsListener listener = this;
					// The follow-up runs on the UI thread, since it reads the results grid filter
					// and may start analysis.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
                        public void run() {
                        		if (jobType == TuningDataJobTypeEnum.CASE_GENERATION ||
                        			jobType == TuningDataJobTypeEnum.CASE_EXECUTION) {
                        			if (updateFilteredCases) {
                        				List<EnumTuningCaseCategory> filters = getCoreFilterCategories();
                        				TuningReportsUtil.updateFilteredCases(getTuningJobManager(), filters);
                        			}
                        			if (jobTypes.contains(TuningDataJobTypeEnum.ANALYSIS)) {
                        				performInternalRefresh(TunerUtils.filterAnalyzableCases(getCasesForAnalysis(cases), getTuningJobManager()));
                        			}
                        			getTuningJobManager().getTuningDataJobsManager().unregisterJobStatusListener(listener);
                        			return;
                        		}
                        		
                        }
                    });
                }
            });
        }
    }

	private boolean isChecked() {
		// Checks, in order, that at least one step is chosen and that at least one case is checked
		// in the summary grid, telling the user in an information dialog and returning false when
		// either fails.
		if (!generateCasesCheck.getSelection() && !detailAnalysisCheck.getSelection() && !executeCaseCheck.getSelection()) {
			MessageDialog.openInformation(getSite().getShell(), ETMessages.ETTuningJobEditorResultsPage_2, ETMessages.ETTuningJobEditorResultsPage_3);
			return false;
		}

		boolean itemChecked = false;
		for (GridItem item : summaryGridViewer.getGrid().getItems()) {
			if (item.getData() != null) {
				ETTuningCase tcase = (ETTuningCase) item.getData();
				if ((tcase != null) && tcase.isSelected()) {
					itemChecked = true;
					break;
				}
			}
		}

		if (!itemChecked) {
			MessageDialog.openInformation(getSite().getShell(), ETMessages.ETTuningJobEditorResultsPage_2, ETMessages.ETTuningJobEditorResultsPage_8);
			return false;
		}
		return true;
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);

		// Becoming active rebuilds the form messages and the button states, since generateMessages
		// does nothing while the page is inactive.
		if (active) {
			managerMessages.generateMessages();
			updateActions();
		}
	}

	@Override
	public void updateFormSelection() {
		summaryGridViewer.getGrid().setFocus();
	}

	public ETTuningResultsGridViewer getCasesGridViewer() {
		return resultsGridViewer;
	}

	public SummaryBaseGridViewer getSummaryBaseGridViewer() {
		return summaryGridViewer;
	}

	public void addTuningSource(ETCaseSource source) {
		ETTuningJobManager manager = getTuningJobManager();
		manager.addTuningSource(source);
	}

	@Override
	public void dispose() {
		// Teardown order: the task listener goes first so no new transition schedules the progress
		// job; then running jobs are cancelled, icons and listeners released, both viewers and the
		// header colors disposed, and the base page last.
		getTuningJobManager().unregisterOnProcessTasksListener(casesProcessListener);

		if (caseProcessingJob != null) {
			caseProcessingJob.cancel();
		}
		// Nulled so callbacks still in flight find no job.
		caseProcessingJob = null;

		if (getTuningJobManager().getExecutionJob() != null) {
			getTuningJobManager().getExecutionJob().cancel();
		}

		for (Image image : images) {
			if (image != null && !image.isDisposed()) {
				ETIconManager.unregisterImage(image);
			}
		}

		ETResourceManager.unregisterColors(colors);

		getEditor().getTuningJobManager().removeModelChangeListener(this);
		if (contentProvider != null) {
			contentProvider.removeModelChangeListener(this);
		}

		if (resultsGridViewer != null) {
			resultsGridViewer.dispose();
		}
		if (summaryGridViewer != null) {
			summaryGridViewer.dispose();
		}
		if (headerBkg != null) {
			headerBkg.dispose();
		}
		if (headerHover != null) {
			headerHover.dispose();
		}
		if (headerMouse != null) {
			headerMouse.dispose();
		}

		super.dispose();
	}

	private String getJobName() {
		// A job named Q1 in an editor part named Q1.tjob gives "Q1 (Q1.tjob)".
		return getTuningJobManager().getTuningJob().getName() + " (" + getEditor().getPartName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void updateActions() {
    // The page is idle only with no manager tasks in process, no execution running and no analysis
    // running; run and filter follow idle and cancel the opposite. It touches widgets, so it must
    // run on the UI thread; callers off that thread wrap it in syncExec.
    boolean state = !getTuningJobManager().hasTasksInProcess() && !executionInProgress && !detailInProgress;
		runButton.setEnabled(state);
		filterCasesButton.setEnabled(state);
		cancelButton.setEnabled(!state);
	}

	@Override
	public void awake(IJobChangeEvent event) {
	}

	@Override
	public void aboutToRun(IJobChangeEvent event) {
		// The flag is set before the UI update, and syncExec keeps the calling thread until the
		// buttons show the busy state.
		executionInProgress = true;
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				updateActions();
			}
		});
	}

	@Override
	public void running(IJobChangeEvent event) {
	}

	@Override
	public void done(IJobChangeEvent event) {
		// On the UI thread, refreshes the results grid and recomputes the winners label, laying
		// out its parent since the text width changes; buttons are restored only while the summary
		// grid is alive.
		executionInProgress = false;
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				if (resultsGridViewer != null && !resultsGridViewer.getControl().isDisposed()) {
					resultsGridViewer.refresh();
                    WinnerUtil instance = WinnerUtil.getInstance();
                    instance.calculateValues(resultsGridViewer);
					winnersFoundPercentImproved.setText(instance.getLabelText(instance.getWinnersFound(), instance.getPercentImproved()));
					winnersFoundPercentImproved.getParent().layout();
				}
				if (summaryGridViewer != null && !summaryGridViewer.getControl().isDisposed()) {
					summaryGridViewer.refresh();
					updateActions();
				}
			}
		});
	}

	@Override
	public void scheduled(IJobChangeEvent event) {
	}

	@Override
	public void sleeping(IJobChangeEvent event) {
	}

	// Reacts to tuning job events: shows progress messages, expands and completes
	// the generated cases in the results grid and clears messages after reparsing
	@Override
	public void handlerChanged(TuningJobControllerEvent event) {
		String message = null;

		switch (event.getEventType()) {
			case TuningJobControllerEvent.PARSING:
			case TuningJobControllerEvent.ANALYZING:
			case TuningJobControllerEvent.GENERATING:
			case TuningJobControllerEvent.EXECUTING:
			case TuningJobControllerEvent.REPARSING:
			case TuningJobControllerEvent.REFRESHING:
				// Progress events become "name: text", so a target named S1 with the message
				// "parsing" gives "S1: parsing"; they reach the progress job only once it has a
				// monitor, keyed by the processor of the event's target.
				message = event.getData().getName() + COLON + event.getMessage();
				if ((caseProcessingJob != null) && (caseProcessingJob.getMonitor() != null)) {
					TuningJobProcessor processor = getTuningJobManager().getProcessorForTarget(event.getData());
					caseProcessingJob.updateMessage(processor, message);
				}
				break;
			case TuningJobControllerEvent.GENERATION_DONE:
				// Later on the UI thread, each top-level row is expanded and pending child cases
				// are generated.
				ETWorkbenchUtil.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if ((resultsGridViewer != null) && !resultsGridViewer.getControl().isDisposed()) {
							for (GridItem gridItem : resultsGridViewer.getGrid().getItems()) {
								// Only rows without a parent are handled here.
								if (gridItem.getParentItem() == null) {
									gridItem.setExpanded(true);
									GridItem[] subItems = gridItem.getItems();
									// Rows whose children include cases: a non-SIMPLE,
									// non-COST_GROUP case whose single child is a placeholder
									// (null name or "...") loses the placeholder and has its cases
									// generated, and the same is done one level deeper for its
									// children.
									if ((subItems.length > 1) || ((subItems.length == 1) && (subItems[0].getData() != null) && (subItems[0].getData() instanceof ETTuningCase))) {
										for (GridItem item : subItems) {
											Object gridData = item.getData();
											if (gridData instanceof ETTuningCase) {
												ETTuningCase etTuningCase = (ETTuningCase) gridData;
												if ((etTuningCase.getType() != ETTuningCaseType.SIMPLE) && (etTuningCase.getType() != ETTuningCaseType.COST_GROUP)) {
													if ((etTuningCase.getChildrenCases().size() == 1) && ((etTuningCase.getChildrenCases().get(0).getName() == null) || etTuningCase.getChildrenCases().get(0).getName().equals("..."))) { //$NON-NLS-1$
														etTuningCase.getChildrenCases().remove(0);
														getTuningJobManager().generateCases(etTuningCase);
													}
													List<ETTuningCase> childrenCases = etTuningCase.getChildrenCases();
													for (ETTuningCase childCase : childrenCases) {
														if ((childCase.getType() != ETTuningCaseType.SIMPLE) && (childCase.getType() != ETTuningCaseType.COST_GROUP) && (childCase.getChildrenCases().size() == 1) && ((childCase.getChildrenCases().get(0).getName() == null) || childCase.getChildrenCases().get(0).getName().equals("..."))) { //$NON-NLS-1$
															childCase.getChildrenCases().remove(0);
															getTuningJobManager().generateCases(childCase);
														}
													}
												}
											}
										}
										continue;
									}
									// Rows without case children: every non-SIMPLE, non-COST_GROUP
									// child of the row's own case gets its cases generated.
									Object gridData = gridItem.getData();
									if (gridData instanceof ETTuningCase) {
										ETTuningCase etTuningCase = (ETTuningCase) gridData;
										List<ETTuningCase> childrenCases = etTuningCase.getChildrenCases();
										for (ETTuningCase childCase : childrenCases) {
											if ((childCase.getType() != ETTuningCaseType.SIMPLE) && (childCase.getType() != ETTuningCaseType.COST_GROUP)) {
												getTuningJobManager().generateCases(childCase);
											}
										}
									}
								}
							}
						}
						// Then the grid is refreshed and the winners label recomputed as after
						// execution.
						if ((resultsGridViewer != null) && !resultsGridViewer.getControl().isDisposed()) {
							resultsGridViewer.refresh();
                            WinnerUtil instance = WinnerUtil.getInstance();
                            instance.calculateValues(resultsGridViewer);
                            winnersFoundPercentImproved.setText(instance.getLabelText(instance.getWinnersFound(), instance.getPercentImproved()));
                            winnersFoundPercentImproved.getParent().layout();
						}
					}
				});
				break;
			case TuningJobControllerEvent.REPARSE_DONE:
				// Reparsing is done, so all form messages are cleared on the UI thread.
				final ETTuningJobEditorResultsPage resultsPage = this;
				ETWorkbenchUtil.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						resultsPage.clearMessages(null);
					}
				});
				break;

			default:
				// Do nothing for event type not handled in this page
				break;
		}

		// In trial mode every controller event refreshes the usage label on the UI thread and
		// updates the summary grid menu.
		if (TrialLicenseManager.isTrial()) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if ((trialLabel != null) && !trialLabel.isDisposed()) {
						trialLabel.setText(TrialLicenseManager.canUse(Workflow.TUNE) ? Messages.bind(Messages.TrialLicenseUtil_TUNE_AVAIL, Integer.valueOf(TrialLicenseManager.getUsageCount(Workflow.TUNE))) : Messages.TrialLicenseUtil_TUNE_UNAVAIL);
					}
				}
			});
			if (summaryGridViewer != null) {
				summaryGridViewer.updateMenu();
			}
		}
	}

	@Override
	public void modelChanged(Notification notification) {

		switch (notification.getEventType()) {
			case Notification.ADD:
			case Notification.ADD_MANY:
			case Notification.REMOVE:
			case Notification.REMOVE_MANY:
				// Adding or removing a case enables the bind variable editor action only while
				// root cases exist.
				if ((notification.getNewValue() == null && notification.getOldValue() instanceof ETTuningCase) || (notification.getNewValue() instanceof ETTuningCase && notification.getOldValue() == null)) {
					getEditor().getActionBarContributor().setEnabled(getEditor(), "OPEN_BIND_VARIABLE_EDITOR", !getTuningJobManager().getRootCases().isEmpty()); //$NON-NLS-1$
				}
				// Messages are rebuilt when a case is removed, or when a bind variable or
				// transformation marker is added to a case or removed.
				if ((notification.getNewValue() == null && notification.getOldValue() instanceof ETTuningCase) || (notification.getNotifier() instanceof ETTuningCase && notification.getNewValue() instanceof CaseMarker && isToolbarMessageType((CaseMarker) notification.getNewValue())) || (notification.getOldValue() instanceof CaseMarker && isToolbarMessageType((CaseMarker) notification.getOldValue()))) {
					managerMessages.generateMessages();
				}
				break;
		}

		// Setting a value equal to the job's name on the tuning job renames the progress job.
		if (notification.getNotifier() instanceof ETTuningJob && (notification.getNewValue() != null) && notification.getNewValue().equals(getTuningJobManager().getTuningJob().getName()) && (caseProcessingJob != null)) {
			caseProcessingJob.setName(getJobName());
		}

		// Feature ids 14, 11 and 10 also rebuild messages; when the new value is a case with no
		// old value, the rebuild skips reparsing.
		if ((notification.getFeatureID(CaseMarker.class) == 14)
        || (notification.getFeatureID(Boolean.class) == 11)
        || (notification.getFeatureID(Boolean.class) == 10)){
			
			if((notification.getOldValue() == null)&& (notification.getNewValue() instanceof ETTuningCase)){
				managerMessages.generateMessagesButDontReparseCase();
			}else{
				managerMessages.generateMessages();
			}
		}
	}

	private boolean isToolbarMessageType(CaseMarker marker) {
		// True only for BIND_VARIABLE, APPLICABLE_TRANSFORMATION and NOT_APPLICABLE_TRANSFORMATION
		// markers; null gives false.
		if (marker == null) {
			return false;
		}

		if (marker.getType() != ETEnumMarkerType.BIND_VARIABLE && marker.getType() != ETEnumMarkerType.APPLICABLE_TRANSFORMATION && marker.getType() != ETEnumMarkerType.NOT_APPLICABLE_TRANSFORMATION) {
			return false;
		}

		return true;
	}

	/** The cases and their children, each once. */
	private List<ETTuningCase> getCasesForAnalysis(List<ETTuningCase> cases) {
		List<ETTuningCase> casesForAnalysis = new ArrayList<>();
		for (ETTuningCase acase : cases) {
			casesForAnalysis.add(acase);
			// Only direct children are added: A with children B and C gives [A, B, C], and
			// grandchildren of A are left out.
			casesForAnalysis.addAll(acase.getChildrenCases());
		}
		return casesForAnalysis;
	}

	/**
	 * Feeds the analysis cases to at most JOB_NO collectors and waits for all of them: the
	 * constructor gives each of up to five new collectors one case, and run starts queued
	 * collectors, handing a collector that has already run the next case. With seven cases, five
	 * start with a case each and the last two go to collectors found executed in the queue.
	 */
	private class MonitorThread extends Thread {

		/**
		 * Cases not yet given to a collector.
		 */
		private BlockingQueue<ETTuningCase> tCases;

		/** Every collector this thread made, taken off the queue or not. */
		private List<CollectAnalysisInformation> collectors = new ArrayList<>();

		public MonitorThread(BlockingQueue<ETTuningCase> tCases) {
			this.tCases = tCases;
			initQueue();
		}

		private void initQueue() {
			// Collectors left from an earlier run are dropped so that put finds room; put would
			// block on a full queue.
			collectJobs.clear();
			int i = 0;
			// initial setup
			while ((tCases.size() > 0) && (i < JOB_NO)) {
				try {
					CollectAnalysisInformation collector = new CollectAnalysisInformation(tCases.poll(), analysisPage, collectJobs);
					collectors.add(collector);
					collectJobs.put(collector);
					i++;
				}
				catch (InterruptedException e) {
					// NOP
				}
			}
		}

		@Override
		public void run() {
			while (true) {

				try {

					// With nothing queued it waits 250 ms before draining again.
					if (collectJobs.size() == 0) {
						sleep(250);
					}
					while (collectJobs.size() > 0) {
						CollectAnalysisInformation cai = collectJobs.poll();
						if (cai != null) {
							// A collector that has already run takes the next waiting case before
							// it is started again.
							if (cai.wasExecuted()) {
								cai.setTuningCase(tCases.poll());
							}
							cai.startJob();
						}
					}
				}
				catch (InterruptedException e) {
					// NOP
				}

				// Loops while cases remain and analysis was not stopped; stopInternalRefresh
				// clears detailInProgress to end the loop early.
				if ((tCases.size() > 0) && detailInProgress) {
					continue;
				}
				else {
					break;
				}
			}

			boolean waiting = true;
			// Waits until every collector has finished its case. A running collector is off the
			// queue until it is done, so the collectors are asked, not the queue.
			while (waiting) {
				try {
					sleep(250);
				}
				catch (InterruptedException e) {
					/* NOP */ }
				waiting = false;
				for (CollectAnalysisInformation cai : collectors) {
					if (cai.wasExecuted() == false) {
						waiting = true;
						break;
					}
				}
			}
			// Clears the busy flag and updates the buttons on the UI thread once the collectors
			// have run, unless the page is closed by then.
			detailInProgress = false;
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					if (!runButton.isDisposed()) {
						updateActions();
					}
				}
			});
		}
	}

	private void stopInternalRefresh() {
		// Clears the flag so MonitorThread hands out no more cases, and cancels the job of each
		// collector still held in collectJobs.
		detailInProgress = false;
		for (CollectAnalysisInformation infoJob : collectJobs) {
			infoJob.getJob().cancel();
		}
	}

	public void performInternalRefresh(List<ETTuningCase> tuningCases) {
		// Starts detail analysis on the given cases. Without a connection it only asks the editor
		// to connect, so that call starts no analysis; without a data source nothing happens.
		if (analysisPage == null) {
			resetAnalysisPageReference();
		}
		IETDatasource ds = getTuningJobManager().getDatasource();
		if (ds != null) {
			if (!TunerUIUtils.isDataSourceConnected(ds.getUniqueIdentifier())) {
				getEditor().connectToProvider(true, true, null);
			}
			else {
				if (tuningCases.size() > 0) {
					// The queue is sized to the case count, so addAll fits exactly;
					// detailInProgress is set before the thread starts so updateActions below sees
					// the page as busy.
					BlockingQueue<ETTuningCase> tCases = new ArrayBlockingQueue<>(tuningCases.size());
					tCases.addAll(tuningCases);
					MonitorThread thread = new MonitorThread(tCases);
					detailInProgress = true;
					thread.start();
				}
				// Buttons are updated even for an empty list, when no thread starts.
				updateActions();
			}
		}
	}

	public boolean isDetailInProgress() {
		return detailInProgress;
	}

	/**
	 * Turns the markers of the root cases into form messages of the TUNING_JOB category, or into a
	 * single warning when not connected.
	 */
	private class ManagerMessages {
		private ETTuningJobEditorResultsPage resultsPage;

		public ManagerMessages(ETTuningJobEditorResultsPage etTuningJobEditorResultsPage) {
			resultsPage = etTuningJobEditorResultsPage;
		}

		private String getMessageForCase(ETTuningCase tcase, CaseMarker marker) {
			// A case named S1 gives "S1: " followed by the marker's text.
			return tcase.getName() + COLON + TunerUIUtils.getMessageFromMarker(marker);
		}

		public void generateMessages() {
			generateMessages(true);
		}
		
		public void generateMessagesButDontReparseCase() {
			generateMessages(false);
		}


		private void generateMessages(final boolean reparseCase) {
			// The connection state is read on the calling thread and the form work done later on
			// the UI thread, only while the page is active. Auto update is off while messages are
			// added and back on, with one update, at every exit.
			final IManagedForm managedForm = resultsPage.getManagedForm();
			final boolean isConnected = isDatasourceConnected();
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if ((managedForm != null) && resultsPage.isActive()) {
						IMessageManager manager = managedForm.getMessageManager();
						manager.setAutoUpdate(false);

						int messageCounter = 0;
						int maxType = IMessageProvider.NONE;

						ETTuningJobManager casesManager = resultsPage.getTuningJobManager();
						Iterator<ETTuningCase> iterator = casesManager.getRootCases().iterator();
						// After a data source change with root cases present, all messages are
						// cleared and the summary grid refreshed; the flag is reset and the cases
						// reparsed only when reparseCase is true, so a call without reparse leaves
						// the flag for a later call. With no root cases nothing happens and the
						// flag stays.
						if (resultsPage.isDataSourceChanged()) {
							if (casesManager.getRootCases().size() > 0) {
								resultsPage.clearMessages(null);
								if(reparseCase) {
									resultsPage.setDatasourceChanged(false);
									ETTuningJobUtil.getInstance().reparseAndResetTuningCase(resultsPage);
								}
								refreshViewer();
							}

						}
						else {
							// When checkForNullEntries reports true for TUNING_JOB nothing is
							// rebuilt.
							if (checkForNullEntries(MessageCategoryEnum.TUNING_JOB)) {
								manager.setAutoUpdate(true);
								return;
							}
							// Disconnected with cases: the category holds one warning in place of
							// per-marker messages.
							if (!isConnected && iterator.hasNext()) {
								resultsPage.clearMessages(MessageCategoryEnum.TUNING_JOB);
								String message = ETMessages.ETTuningJobEditorResultsPage_7;
								resultsPage.addMessage(null, IMessageProvider.WARNING, MessageCategoryEnum.TUNING_JOB, message);
							} else {
								// Old TUNING_JOB messages are cleared only when the first marker
								// is met, so if no scanned case has a marker the previous messages
								// stay.
								boolean firstDelete = true;
								while (iterator.hasNext()) {
									ETTuningCase tcase = iterator.next();
									if (tcase.isTransformable() || !tcase.isValid()) {
										// Only transformable or invalid cases are scanned, over a
										// copy of their markers.
										List<CaseMarker> markers = new ArrayList<>(tcase.getMarkers());
										Iterator<CaseMarker> iterator2 = markers.iterator();
										while (iterator2.hasNext()) {
											if (firstDelete) {
												resultsPage.clearMessages(MessageCategoryEnum.TUNING_JOB);
												firstDelete = false;
											}
											CaseMarker marker = iterator2.next();
											// IMessageProvider ranks NONE 0, INFORMATION 1,
											// WARNING 2 and ERROR 3. messageCounter counts markers
											// of the most severe type seen so far and restarts at
											// 1 when a more severe one appears; less severe
											// markers are still shown but not counted. After 29
											// warnings a 30th warning gives "..." and ends the
											// rebuild, while an error in its place restarts the
											// count at 1 and is shown.
											int messageType = getMessageType(marker);
											if (messageType == maxType) {
												messageCounter++;
											}

											if (maxType < messageType) {
												messageCounter = 1;
												maxType = messageType;
											}

											if (messageCounter == MAXIMUM_NOTIFICATIONS) {
												resultsPage.addMessage(tcase, maxType, MessageCategoryEnum.TUNING_JOB, "..."); //$NON-NLS-1$
												manager.setAutoUpdate(true);
												manager.update();
												return;
											}
											else {
												String message = getMessageForCase(tcase, marker);
												resultsPage.addMessage(tcase, messageType, MessageCategoryEnum.TUNING_JOB, message);
											}
										}
									}
								}
							}
						}
						manager.setAutoUpdate(true);
						manager.update();
					}
				}
			});
		}

		private boolean isDatasourceConnected() {
			// Asks by the data source ID currently set on the editor's tuning job manager.
			String datasourceId = resultsPage.getEditor().getTuningJobManager().getDatasourceID();
			return TunerUIUtils.isDataSourceConnected(datasourceId);
		}

		private int getMessageType(CaseMarker marker) {
			// Unknown marker types default to information. Type values 0, 3 and 8 give errors, 1
			// and 6 warnings, and 7 a warning when connected or an error when not, judged at the
			// time of the call.
			int messageType = IMessageProvider.INFORMATION;
			switch (marker.getType().getValue()) {
				case 0:
				case 3:
				case 8:
					messageType = IMessageProvider.ERROR;
					break;
				case 1:
				case 6:
					messageType = IMessageProvider.WARNING;
					break;

				case 7:
					messageType = isDatasourceConnected() ? IMessageProvider.WARNING : IMessageProvider.ERROR;
					break;
			}
			return messageType;
		}
	}

	/**
	 * Only content provider events of a connect or a disconnect are handled, and only while the
	 * page is active. Both reload the catalogs cache and clear messages. A connect also updates
	 * the context statements of every case.
	 */
	public void onModelChanged(final IETModelChangeEvent event) {
		if (event instanceof ETDBContentProviderEvent && ((event.getEventType() == ETDBContentProviderEvent.CONNECTED) || (event.getEventType() == ETDBContentProviderEvent.DISCONNECTED))) {
			// The work runs later on the UI thread, and isActive is checked there, not when the
			// event arrives.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (isActive()) {
							catalogsCache.reinitCache(summaryGridViewer.getTuningJobManager().getDatasourceID(), true);
					    clearMessages(null);
					    
					    // A connect recomputes the context statements of every case under each
					    // root, using the two-argument updateContextStatements.
					    if (event.getEventType() == ETDBContentProviderEvent.CONNECTED) {
						    for (ETTuningCase rootCase : summaryGridViewer.getTuningJobManager().getRootCases()) {
						    	for (ETTuningCase tuningCase : TuningCaseUtils.getAllCases(rootCase)) {
									TuningCaseUtils.updateContextStatements(tuningCase, getTuningJobManager());
								}
						    }
					    }
					    
						summaryGridViewer.refresh();
						managerMessages.generateMessages();
					}
				}
			});
		}
	}

	/**
	 * Set when the data source, catalog or schema changes; generateMessages resets it once it
	 * reparses.
	 */
	private boolean datasourceChanged;
	private CatalogsCache catalogsCache;

	/**
	 * Looked up by id from the editor on first need rather than in the constructor.
	 */
	private ETTuningJobEditorAnalysisPage analysisPage;

	public void resetAnalysisPageReference() {
		// Stays null when the editor has no page with that id.
		analysisPage = (ETTuningJobEditorAnalysisPage) getEditor().findPage("com.lanronia.sqltuner.ui.tuningjobeditor.analysisPage"); //$NON-NLS-1$
	}

	public CatalogsCache getCatalogsCache() {
		return catalogsCache;
	}

	public ETTuningJobEditorAnalysisPage getAnalysisPage() {
		if(analysisPage == null) {
			resetAnalysisPageReference();
		}
		return analysisPage;
	}

	@Override
	public void dataSourceChanged(String newDataSourceID) {
		// The flag is set before generateMessages, whose UI work reads it later; then the catalogs
		// cache is reloaded for the new source and the schema chooser shown only for supported
		// server types and refilled without a refresh.
		datasourceChanged = true;
		managerMessages.generateMessages();
		catalogsCache.reinitCache(newDataSourceID, true);
		schemaChooserComboLabel.setVisible(isSchemaChooserSupported());
		schemaChooserCombo.getControl().setVisible(isSchemaChooserSupported());
		populateSchemasInComboBox();
	}
	
	private boolean isSchemaChooserSupported() {
		return schemaChooserSupportedServers.contains(getServerType());
	}

	public void setDatasourceChanged(boolean changed) {
		this.datasourceChanged = changed;
	}

	public boolean isDataSourceChanged() {
		return datasourceChanged;
	}

	public void changeDatasourceID(String newDatasourceID) {
		// Changes the manager only for a non-null ID different from the current one.
		if(newDatasourceID != null && !newDatasourceID.equals(getDataSourceId())) {
			getTuningJobManager().setDatasourceUniqueIdentifier(newDatasourceID);
		}
	}

	public void changeSelectedCatalog(String newCatalog, boolean dirty) {
		ETTuningJobManager manager = getTuningJobManager();

		// Switches when the new catalog differs from the manager's or from the data source's:
		// running processors and jobs are cancelled first, both catalogs set, the parsing user set
		// to the catalog's default schema, every case's context statements recomputed and the
		// schema combo refilled with a refresh. With both at sales, hr switches while sales does
		// not, but a dirty sales still marks the data source changed below.
		if(newCatalog != null && ((!newCatalog.equals(manager.getCatalog()) || (!newCatalog.equals(manager.getDatasource().getCatalog()))))) {
			manager.cancelProcessors();
			manager.getTuningDataJobsManager().cancelAllRunningJobs();
			manager.setCatalog(newCatalog);
			manager.getDatasource().setCatalog(newCatalog);
			manager.setParsingUser(OptimizerUtils.getDefaultSchema(newCatalog, manager.getDatasourceID()));
			for (ETTuningCase rootCase : manager.getRootCases()) {
				for (ETTuningCase tuningCase : TuningCaseUtils.getAllCases(rootCase)) {
					TuningCaseUtils.updateContextStatements(tuningCase , manager);
				}
			}
			populateSchemasInComboBox(true);
		}
		if(dirty && newCatalog != null) {
			datasourceChanged = true;
			managerMessages.generateMessages();
			getTuningJobManager().resetConnectionPool();
		}
	}

	public void changeSelectedSchema(String newSchema, boolean dirty) {
		ETTuningJobManager manager = getTuningJobManager();

		// Always cancels running processors and jobs, then sets the schema on the job and on every
		// case under each root, replacing per-case schemas chosen in the summary grid; a null
		// schema clears them.
		manager.cancelProcessors();
		manager.getTuningDataJobsManager().cancelAllRunningJobs();

		manager.setSchemaForTuningJob(newSchema);
		for (ETTuningCase rootCase : manager.getRootCases()) {
			for (ETTuningCase tuningCase : TuningCaseUtils.getAllCases(rootCase)) {
				tuningCase.setSchema(newSchema);
			}
		}
		refreshViewer();

		// Only a dirty, non-null schema marks the data source changed, rebuilds messages and
		// resets the connection pool.
		if(dirty && newSchema != null) {
			datasourceChanged = true;
			managerMessages.generateMessages();
			getTuningJobManager().resetConnectionPool();
		}
	}

	/**
	 * Returns the core tuning case categories matching the current filter of the results grid.
	 *
	 * @return The core categories, or null if the results grid has no category filter
	 */
	public List<EnumTuningCaseCategory> getCoreFilterCategories() {
		// Obtain the categories from the viewer and translate them from UI to core categories
		Set<EnumUITuningCaseCategory> filterCategories = null;
		List<EnumTuningCaseCategory> coreCategories = new ArrayList<>();

		ViewerFilter[] filters = getCasesGridViewer().getFilters();
		// Only the filter at index 1 is looked at; when it is not a TuningCaseViewerFilter the
		// result is null, while a filter with an empty category set gives an empty list.
		if (filters[1] instanceof TuningCaseViewerFilter) {
			filterCategories = ((TuningCaseViewerFilter) filters[1]).getFilterCategories();
		}

		// Convert each UI category to its core counterpart
		if (filterCategories != null) {
			for (EnumUITuningCaseCategory uiCaseCat : filterCategories) {
				coreCategories.add(TunerUIUtils.convertToCoreCategory(uiCaseCat));
			}
			return coreCategories;
		}
		return null;
	}

	private void createSchemaChooserCombo(Composite parent, GridData gd) {
		// Label and combo share the caller's GridData and stay hidden unless the server type is
		// supported. The combo is filled, with a refresh only for SQLSERVER, and its first
		// selection saved to the job before the listener is added, so filling it does not call
		// changeSelectedSchema.
		schemaChooserComboLabel = new Label(parent, SWT.RIGHT);
		schemaChooserComboLabel.setText(ETMessages.ETTuningJobEditorResultsPage_24);
		schemaChooserComboLabel.setBackground(parent.getBackground());
		schemaChooserComboLabel.setVisible(isSchemaChooserSupported());
		schemaChooserComboLabel.setLayoutData(gd);
		schemaChooserCombo = new ComboViewer(parent, SWT.READ_ONLY);
		schemaChooserCombo.setContentProvider(ArrayContentProvider.getInstance());
		schemaChooserCombo.getControl().setLayoutData(gd);
		populateSchemasInComboBox(isSQLServer());
		setTuningJobSchema();
		schemaChooserCombo.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) event.getSelection();
				// Resolves this page through the editor and applies the choice as a dirty schema
				// change.
				final ETTuningJobEditorResultsPage resultsPage = (ETTuningJobEditorResultsPage)getEditor().findPage(PAGE_ID);
				if(selection != null && selection.getFirstElement() != null) {
					resultsPage.changeSelectedSchema(selection.getFirstElement().toString(), true);
				}

			}
		});
		schemaChooserCombo.getControl().setVisible(isSchemaChooserSupported());
	}

	private void setTuningJobSchema() {
		// Stores the first selected element, or null when nothing is selected.
		getTuningJobManager().getTuningJob().setSchema((String)((StructuredSelection)schemaChooserCombo.getSelection()).getFirstElement());
	}

	public void populateSchemasInComboBox() {
		populateSchemasInComboBox(false);
	}

	private void populateSchemasInComboBox(boolean refresh) {
		// Does nothing for unsupported server types. The previous choice is the job schema when
		// set, else the combo selection. After the input is replaced by the provider's cached
		// schema names, a refresh or a previous choice no longer listed selects the server's
		// default schema if it has one; otherwise the previous choice is kept. With names [A, B]
		// and job schema B, a plain call keeps B and a refreshing call picks the default.
		if (isSchemaChooserSupported()) {
			String dataSourceId = getDataSourceId();
			IETDBContentProvider provider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(dataSourceId);
			String[] schemas = provider.getCachedSchemaNames(refresh);
			String currentSelection = (String)((StructuredSelection)schemaChooserCombo.getSelection()).getFirstElement();
			if (getTuningJobManager().getTuningJob().getSchema() != null) {
				currentSelection = getTuningJobManager().getTuningJob().getSchema();
			}
			schemaChooserCombo.setInput(schemas);
			if(refresh || !Arrays.asList(schemas).contains(currentSelection)) { // Refreshing, or the old selection is no longer available
				// Fall back to the default schema of the data source, if there is one
				String defaultSchema = getDefaultSchemaForSchemaCombo(dataSourceId);
				if(defaultSchema != null) {
					schemaChooserCombo.setSelection(new StructuredSelection(defaultSchema));
				}
			}
			else { // The old selection appears to be accessible from the current database context
				schemaChooserCombo.setSelection(new StructuredSelection(currentSelection));
			}
		}
	}

	private String getDefaultSchemaForSchemaCombo(String dataSourceId) {
		// Server type values 2 and 16 ask OptimizerUtils for the default schema without a catalog
		// and 4 with the job catalog; any other value gives null and so no default selection.
		switch (getServerType().getValue()) {
		case 2:
			return OptimizerUtils.getDefaultSchema(null, dataSourceId);
		case 4:
			return OptimizerUtils.getDefaultSchema(getEditor().getTuningJob().getCatalog(), dataSourceId);
		case 16:
			return OptimizerUtils.getDefaultSchema(null, dataSourceId);
		default:
			return null;
		}
	}

	public boolean isSameCountChecked() {
		// Reads the widget, not the model, so it is valid only once the form content exists.
		return sameCountCheck.getSelection();
	}

	public boolean isSameOrderChecked() {
		return sameOrderCheck.getSelection();
	}

	public Label getWinnersFoundPercentImproved() {
		return winnersFoundPercentImproved;
	}

	public void setWinnersFoundPercentImproved(String text) {
		winnersFoundPercentImproved.setText(text);
	}
}
