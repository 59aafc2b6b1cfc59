/*
 * An abstract grid tree viewer that lists the tuning cases of a tuning job and gives them a
 * context menu, keyboard and mouse handlers, an editor for case names and busy markers. The
 * constructor calls a fixed series of hooks: subclasses build the columns, set the provider and
 * the notification handler, and may add optional menu items. It then turns on selection, makes
 * column 1 the sort column and wires the listeners and the editing support. Each time the menu is
 * detected, the enabled state of its items is worked out again from the selection, the job
 * manager's execution state and whether the datasource can be found. Colors and images taken
 * through the cache helpers are recorded so they can be released later, and the job manager is
 * only known once setInput has run.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ui.ProductHelper;
import com.lanronia.dboptimizer.core.license.TrialLicenseManager;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.IModelChangeListener;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningCaseDeltaChangeEnum;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.core.variableanalysis.ProcessedStatement;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.commands.TuningCaseGoToSourceCommand;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ClearSelectedCaseExecutionFieldsAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.DeleteSelectedCasesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ExecuteSelectedCasesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ReGenerateSelectedCasesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.RenameCaseAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ScanSGAAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor.Messages;
import com.lanronia.talon.core.actions.ETExplainPlanActionParameter;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTreeViewer;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;
import com.lanronia.talon.ui.actions.ETExplainPlanAction;
import com.lanronia.talon.ui.support.ETResourceManager;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.nebula.jface.gridviewer.GridViewerEditor;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.themes.ColorUtil;

public abstract class BaseGridViewer extends CustomGridTreeViewer {
	/**
	 * Used only by handleInvalidCase, to warn about a case that cannot be explained.
	 */
	private static Log log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), ETTuningResultsGridViewer.class);

	/**
	 * Set in the constructor to column 1 with no sort direction; subclasses and callers read it
	 * through getSortColumn.
	 */
	protected GridColumn sortColumn;

	/**
	 * Registered with the job manager in setInput, so it must be assigned before then; this class
	 * never assigns it itself.
	 */
	protected IModelChangeListener updater;

	/**
	 * Data key on a GridItem; its value is Boolean.TRUE while the item is busy, and the key is
	 * cleared otherwise.
	 */
	protected static final String BUSY_ITEM = "BUSY_ITEM";

	/**
	 * Filled by getCachedColor and passed to ETResourceManager.unregisterColors when the grid is
	 * disposed; each call appends, so the same color can appear more than once.
	 */
	protected List<Color> colors = new LinkedList<Color>();

	/**
	 * Filled by getCachedImage and unregistered in dispose().
	 */
	protected final List<Image> images = new ArrayList<Image>();

	protected ETTuningJobEditorResultsPage page;

	protected Menu menu;

	/**
	 * Set only in setInput; until then getTuningJobManager returns null.
	 */
	private ETTuningJobManager manager;

	private IAction addScanSGAAction;

	/**
	 * Created only when the product is not the SQL query tuner, and null otherwise; the
	 * menu-detect listener checks for null before using it.
	 */
	private MenuItem scanOracleSGA;

	/**
	 * The steps run in order, and each overridden hook runs while this constructor is still
	 * executing, before any subclass field initializers. The page is stored first because the menu
	 * handlers and getFormColors reach the editor through it. setupEditingSupport runs last so it
	 * sees the final column count.
	 */
	public BaseGridViewer(ETTuningJobEditorResultsPage page, Composite parent, int style) {
		super(parent, style);
		this.page = page;
		initFields();
		initializeGridControl();
		initNotificationHandler();
		initDND();
		initContextMenu();
		getGrid().setSelectionEnabled(true);
		setProvider();
		// Needs initializeGridControl to have created at least two columns.
		sortColumn = getGrid().getColumn(1);
		sortColumn.setSort(SWT.NONE);
		addListeners();
		setupEditingSupport();
	}

	/**
	 * Called after the context menu is built and before the sort column is chosen; subclasses
	 * install their content and label providers here.
	 */
	public abstract void setProvider();

	/**
	 * The first hook, called before the grid control is built.
	 */
	public void initFields() {
		// Do nothing here
	}

	/**
	 * Called after the grid control is built; subclasses are expected to assign the updater here
	 * so that setInput can register it.
	 */
	public abstract void initNotificationHandler();

	/**
	 * Called after the notification handler and before the context menu is built.
	 */
	protected void initDND() {
		// do nothing here
	}

	public GridColumn getSortColumn() {
		return sortColumn;
	}

	/**
	 * Assumes every column label provider that a subclass installs is an
	 * OverviewColumnLabelProvider; any other type makes this cast throw ClassCastException.
	 */
	@Override
	public OverviewColumnLabelProvider getLabelProvider(int columnIndex) {
		return (OverviewColumnLabelProvider) super.getLabelProvider(columnIndex);
	}

	/**
	 * Must create the grid columns, at least two of them, because the constructor and
	 * setupEditingSupport index column 1.
	 */
	protected abstract void initializeGridControl();

	/**
	 * Get a/the cached color for a given RGB
	 */
	public Color getCachedColor(RGB rgb) {
		// The color comes from the shared resource manager and is recorded so that disposing the
		// grid releases it again.
		Color color = ETResourceManager.getColor(rgb);
		colors.add(color);
		return color;
	}

	public Color getBackgroundColorForRenderer() {
		// Blends the form border color with white, with 15 percent weight on the border color. For
		// example, a border channel of 100 against white's 255 gives (15*100 + 85*255)/100, about
		// 231, a pale tint.
		RGB borderRGB = getFormColors().getColor("org.eclipse.ui.forms.BORDER").getRGB();

		RGB whiteRGB = Display.getDefault().getSystemColor(SWT.COLOR_WHITE).getRGB();

		return getCachedColor(ColorUtil.blend(borderRGB, whiteRGB, 15));
	}

	protected FormColors getFormColors() {
		// Requires the page's editor and its form toolkit to exist when this is called.
		return page.getEditor().getToolkit().getColors();
	}

	protected void initContextMenu() {
		// The menu is parented to the grid and filled once; later changes only switch items on or
		// off in the menu-detect listener.
		menu = new Menu(getGrid());

		// set the original menu, change it (if necessary) when needed
		getGrid().setMenu(menu);
		populateMenu(menu);
	}

	/**
	 * Items appear in the order they are created. Subclass hooks add their items at fixed points:
	 * the five source hooks at the top, and addCasesItems just before Explain Plan.
	 */
	protected final void populateMenu(Menu menu) {

		addRefreshSource(menu);
		addNewSqlText(menu);
		addExtractFromDatabaseObject(menu);
		addImportFromFileWorkspace(menu);
		addimportFromFileSystem(menu);

		// The Scan SGA item and its separator are added only when the product is not the SQL query
		// tuner.
		if (!ProductHelper.isProductSQLQueryTuner()) {
			scanOracleSGA = new MenuItem(menu, SWT.PUSH);
			addScanOracleSGA(menu, scanOracleSGA);
		}
		final MenuItem itemGenerate = new MenuItem(menu, SWT.PUSH);
		itemGenerate.setText(ETMessages.ETTuningResultsGridViewer_6);
		itemGenerate.setImage(getCachedImage(ETSharedImageEnum.GENERATE_CASES_SMALL));
		itemGenerate.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new ReGenerateSelectedCasesAction(page.getEditor(), getSelectedCases()).run();
			}
		});

		final MenuItem itemAnalysis = new MenuItem(menu, SWT.PUSH);
		itemAnalysis.setText(ETMessages.ETTuningResultsGridViewer_18);
		itemAnalysis.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the cases that TunerUtils reports as analyzable, for this job manager, are
				// passed on to the page's internal refresh.
				page.performInternalRefresh(TunerUtils.filterAnalyzableCases(getSelectedCases(), getTuningJobManager()));
			}
		});

		final MenuItem itemExecute = new MenuItem(menu, SWT.PUSH);
		itemExecute.setText(ETMessages.ResultsBaseGridViewer_14);
		itemExecute.setImage(getCachedImage(ETSharedImageEnum.EXECUTE_SQL));
		itemExecute.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<ETTuningCase> cases = getSelectedCases();
				// Clears the previous execution fields of the selected cases before running them,
				// so old statistics are not left next to the new ones.
				ClearSelectedCaseExecutionFieldsAction cscefa = new ClearSelectedCaseExecutionFieldsAction(page.getEditor());
				cscefa.setSelection(cases);
				cscefa.run();
				ExecuteSelectedCasesAction esca = new ExecuteSelectedCasesAction(page.getEditor());
				// When a subclass returns true from shouldIncludeChildrenInSelection, the list
				// built by TuningCaseUtils.getAllCases is executed instead of the bare selection.
				esca.setSelection(shouldIncludeChildrenInSelection() ? TuningCaseUtils.getAllCases(cases) : cases);
				esca.run();
			}
		});

		final MenuItem itemClear = new MenuItem(menu, SWT.PUSH);
		itemClear.setText(ETMessages.ResultsBaseGridViewer_10);
		itemClear.setImage(getCachedImage(ETSharedImageEnum.CLEAR_RESULTS));
		itemClear.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClearSelectedCaseExecutionFieldsAction cscefa = new ClearSelectedCaseExecutionFieldsAction(page.getEditor());
				cscefa.setSelection(getSelectedCases());
				cscefa.run();
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		final MenuItem itemEdit = new MenuItem(menu, SWT.PUSH);
		itemEdit.setText(ETMessages.ETTuningResultsGridViewer_15);
		itemEdit.setImage(getCachedImage(ETSharedImageEnum.SQL_EDITOR));
		itemEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				edit();
			}
		});

		final MenuItem itemGoToSource = new MenuItem(menu, SWT.PUSH);
		itemGoToSource.setText(com.lanronia.sqltuner.ui.ETMessages.GoToSourceCommand_0);
		itemGoToSource.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TuningCaseGoToSourceCommand command = new TuningCaseGoToSourceCommand();
				// Acts on the first selected case only; the menu-detect listener enables this item
				// only for a single selected case that has a source.
				command.setConsumer(getSelectedCases().get(0));
				command.setDatasourceID(getDatasourceID());
				command.execute();
			}
		});
		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem itemCopy = new MenuItem(menu, SWT.PUSH);
		itemCopy.setText(ETMessages.ETTuningResultsGridViewer_17);
		itemCopy.setImage(getCachedImage(ETSharedImageEnum.COPY));
		itemCopy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				copyFromSelectedItems();
			}
		});

		// Paste action from grid.
		final IAction pasteAction = getPasteAction();
		// The Paste item exists only when a subclass supplies a paste action; otherwise itemPaste
		// stays null and the menu-detect listener skips it.
		MenuItem itemPaste = pasteAction != null ? new MenuItem(menu, SWT.PUSH) : null;
		if (pasteAction != null) {
			itemPaste.setText(pasteAction.getText());
			itemPaste.setImage(getCachedImage(ETSharedImageEnum.PASTE));
			itemPaste.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					pasteAction.run();
				}
			});
		}

		final MenuItem itemRemove = new MenuItem(menu, SWT.PUSH);
		itemRemove.setText(ETMessages.ResultsBaseGridViewer_9);
		itemRemove.setImage(getCachedImage(ETSharedImageEnum.DELETE));
		itemRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DeleteSelectedCasesAction dsca = new DeleteSelectedCasesAction(page.getEditor());
				dsca.setSelection(getSelectedCases());
				dsca.run();
			}
		});

		final MenuItem itemRename = new MenuItem(menu, SWT.PUSH);
		itemRename.setText(ETMessages.ResultsBaseGridViewer_18);
		itemRename.setImage(getCachedImage(ETSharedImageEnum.RENAME_DATASOURCE_GROUP));
		itemRename.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				RenameCaseAction rca = new RenameCaseAction(page.getEditor());
				rca.setSelection(getSelectedCases());
				rca.run();
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem itemCloneCase = new MenuItem(menu, SWT.PUSH);
		itemCloneCase.setText(ETMessages.ResultsBaseGridViewer_21);
		// This is only the starting state; each menu-detect event sets it again.
		itemCloneCase.setEnabled(!TrialLicenseManager.isTrial());
		itemCloneCase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] selectedElements = ((ITreeSelection) getSelection()).toArray();
				// Clones only when exactly one element is selected; any other selection does
				// nothing.
				if (selectedElements.length == 1) {
					ETTuningCase tuningCase = (ETTuningCase) selectedElements[0];
					getTuningJobManager().createAndAddClonedCase(ETMessages.ResultsBaseGridViewer_23, tuningCase);
				}
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		addCasesItems(menu);

		final MenuItem itemExplainPlan = new MenuItem(menu, SWT.PUSH);
		itemExplainPlan.setText(ETMessages.ResultsBaseGridViewer_13);
		itemExplainPlan.setImage(getCachedImage(ETSharedImageEnum.EXPLAIN_PLAN));
		itemExplainPlan.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final String datasourceID = getDatasourceID();
				// Returns silently when there is no content provider for the datasource.
				final IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(datasourceID);

				if (contentProvider == null) {
					return;
				}

				// Tries to connect when needed, and checks again afterwards, because the
				// connection attempt may still leave the provider unconnected.
				checkConnected(contentProvider, datasourceID);

				if (!contentProvider.isConnected()) {
					return;
				}

				final Object[] selection = ((ITreeSelection) getSelection()).toArray();
				// Reads the first element before the length is checked; the menu-detect listener
				// enables this item only for one or two selected cases that are not placeholders.
				final ETTuningCase tuningCase = (ETTuningCase) selection[0];

				// Holds the schema of each case; two cases in the same schema leave a single
				// entry.
				final Set<String> users = new HashSet<String>();
				users.add(getTuningJobManager().getSchema(tuningCase));
				if (selection.length == 1) {

					// A case with semantic, semantic-table or bind-variable markers is only logged
					// as a warning, and no plan dialog opens.
					if (isTuningCaseInvalid(tuningCase)) {
						handleInvalidCase(tuningCase);
					} else {
						final ProcessedStatement stmt = getTuningJobManager().extractExplainPlanStatement(tuningCase);
						final String leftStatement = stmt.getProcessedStatement();

						// Single-case form: the right-hand statement, setup and cleanup arguments
						// are null.
						ETExplainPlanActionParameter param = new ETExplainPlanActionParameter(datasourceID, getTuningJobManager().getCatalog(tuningCase),
								leftStatement, tuningCase.getSetupStatements(), tuningCase.getCleanupStatements(), null, null, null, users, tuningCase.getSqlId(), null);

						// explain plan dialog
						// initialize the statement dialog
						param.setLeftInitialStatement(stmt.getInitialStatement());
						param.setLeftSetupStatements(tuningCase.getSetupStatements());
						param.setLeftCleanupStatements(tuningCase.getCleanupStatements());
						// inject id and partition info
						param.setLeftStatementId(tuningCase.getId());
						param.setLeftChildNo(tuningCase.getChildNo() != null ? tuningCase.getChildNo().toString() : null);

						new ETExplainPlanAction(param, 2, tuningCase.getDisplayText(), true, null).run();
					}
				} else if (selection.length == 2) {
					final ETTuningCase tuningCase2 = (ETTuningCase) selection[1];
					users.add(getTuningJobManager().getSchema(tuningCase2));
					if (isTuningCaseInvalid(tuningCase)) {
						handleInvalidCase(tuningCase);
					} else if (isTuningCaseInvalid(tuningCase2)) {
						handleInvalidCase(tuningCase2);
					} else {
						final ProcessedStatement stmt1 = getTuningJobManager().extractExplainPlanStatement(tuningCase);
						final String leftStatement = stmt1.getProcessedStatement();

						final ProcessedStatement stmt2 = getTuningJobManager().extractExplainPlanStatement(tuningCase2);
						final String rightStatement = stmt2.getProcessedStatement();

						ETExplainPlanActionParameter param = new ETExplainPlanActionParameter(datasourceID, getTuningJobManager().getCatalog(tuningCase),
								leftStatement, tuningCase.getSetupStatements(), tuningCase.getCleanupStatements(), rightStatement, tuningCase2.getSetupStatements(),
								tuningCase2.getCleanupStatements(), users, tuningCase.getSqlId(), tuningCase2.getSqlId());

						// explain plan dialog
						// initialize the statement dialog
						param.setLeftInitialStatement(stmt1.getInitialStatement());
						param.setLeftSetupStatements(tuningCase.getSetupStatements());
						param.setLeftCleanupStatements(tuningCase.getCleanupStatements());
						// inject id and partition info
						param.setLeftStatementId(tuningCase.getId());
						param.setLeftChildNo(tuningCase.getChildNo() != null ? tuningCase.getChildNo().toString() : null);
						param.setLeftName(tuningCase.getName());

						// initialize the statement dialog
						param.setRightInitialStatement(stmt2.getInitialStatement());
						param.setRightSetupStatements(tuningCase2.getSetupStatements());
						param.setRightCleanupStatements(tuningCase2.getCleanupStatements());

						// inject id and partition info
						param.setRightStatementId(tuningCase2.getId());
						param.setRightChildNo(tuningCase2.getChildNo() != null ? tuningCase2.getChildNo().toString() : null);
						param.setRightName(tuningCase2.getName());

						new ETExplainPlanAction(param, 2, null, true, null).run();
					}
				}
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		final MenuItem itemPreferences = new MenuItem(menu, SWT.PUSH);
		itemPreferences.setText(ETMessages.ETTuningResultsGridViewer_5);
		itemPreferences.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The first id becomes the page that is selected when the dialog opens, and the
				// dialog shows only the listed pages.
				String[] displayed = new String[] { "com.lanronia.sqltuner.general.preferences", //$NON-NLS-1$ 
						"com.lanronia.sqltuner.casegeneration.preferences", //$NON-NLS-1$ 

				};

				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(Display.getDefault().getActiveShell(), displayed[0], displayed, null);

				dialog.open();
			}
		});

		// Runs each time the menu is about to show and works out every item's enabled state from
		// the current selection and state.
		getGrid().addMenuDetectListener(new MenuDetectListener() {

			public void menuDetected(MenuDetectEvent e) {
				final boolean isSelectionNotEmpty = getGrid().getSelectionCount() > 0;
				boolean isMultipleSelection = false;
				// Execution counts as not in progress when there is no execution job or the job is
				// in any state other than RUNNING, including waiting or sleeping.
				boolean isExecutionNotInProgress = getTuningJobManager().getExecutionJob() == null || (getTuningJobManager().getExecutionJob().getState() != Job.RUNNING);
				boolean isExecutionFieldsNotEmpty = false;
				boolean isSelectionNotBusy = true;
				boolean canRename = false;
				boolean hasFakeNode = false;
				boolean isOKForCustomCase = false;
				boolean isCustomCaseSelected = false;

				final Object[] selectedElements = ((ITreeSelection) getSelection()).toArray();
				// Starts as true only when the grid has a selection, and is then cleared by the
				// parent and child checks below.
				boolean canGenerateCases = isSelectionNotEmpty;
				if (selectedElements.length != 1) {
					isMultipleSelection = true;
				}

				for (Object selectedElement : selectedElements) {
					ETTuningCase selectedCase = (ETTuningCase) selectedElement;
					// A case with no statement is a placeholder node, and it disables most items.
					if (selectedCase.getStatement() == null) {
						hasFakeNode = true;
					}

					if (canGenerateCases) {
						for (Object othereElement : selectedElements) {
							ETTuningCase otherCase = (ETTuningCase) othereElement;
							// Selecting both a case and its direct parent disables generation; for
							// example, selecting a root together with one of its children.
							if ((selectedCase == otherCase.getParent()) || (otherCase == selectedCase.getParent())) {
								canGenerateCases = false;
								break;
							}
						}
					}
				}

				for (Object selectedElement : selectedElements) {
					ETTuningCase selectedCase = (ETTuningCase) selectedElement;

					if (!isExecutionFieldsNotEmpty && selectedCase.isSetStatistics()) {
						isExecutionFieldsNotEmpty = true;
					}

					// A case whose only child has no statement is treated as having a placeholder
					// child and is not searched for executing children.
					boolean hasFakeChild = (selectedCase.getChildrenCases().size() == 1) && (selectedCase.getChildrenCases().get(0).getStatement() == null);
					if (selectedCase.getExecutionState() == ETEnumCaseExecution.EXECUTING) {
						isSelectionNotBusy = false;
					} else if (!selectedCase.isProcessed() && (selectedCase.getChildrenCases().size() > 0) && !hasFakeChild) {
						for (ETTuningCase childCase : selectedCase.getChildrenCases()) {
							if (childCase.getExecutionState() == ETEnumCaseExecution.EXECUTING) {
								isSelectionNotBusy = false;
								break;
							}
						}
					}

					ETTuningCase element = (ETTuningCase) selectedElement;
					// Generation is also disabled when any selected case is a SIMPLE case that has
					// a parent.
					if (canGenerateCases && (element.getParent() != null) && (element.getType() == ETTuningCaseType.SIMPLE)) {
						canGenerateCases = false;
					}
				}

				if (selectedElements.length == 1) {
					final ETTuningCase tuningCase = (ETTuningCase) selectedElements[0];
					// Only a single top-level case can be renamed.
					if (tuningCase.getParent() == null) {
						canRename = true;
					}
				}

				if (selectedElements.length == 1) {
					final ETTuningCase tuningCase = (ETTuningCase) selectedElements[0];
					if ((tuningCase.getSource() != null) && (tuningCase.getSource().getSourceType().getType() == ETEnumSourceType.CUSTOM)) {
						isCustomCaseSelected = true;
					}
					isOKForCustomCase = !StringUtils.isEmpty(tuningCase.getStatement());
				}

				// This is false only when a single case with a CUSTOM source and an empty
				// statement is selected; for any other selection it is true.
				isOKForCustomCase = !isCustomCaseSelected || (isCustomCaseSelected && isOKForCustomCase);

				// The datasource counts as available only when its id is set and the configuration
				// manager can resolve it.
				final boolean isDatasourceAvailable = (getDatasourceID() != null) && (ETConfigurationManager.getDatasourcebyID(getDatasourceID()) != null);

				if (scanOracleSGA != null) {
					// Enabled only when the active editor's datasource is Oracle, as
					// isServerTypeOracle decides.
					scanOracleSGA.setEnabled(isServerTypeOracle());
				}

				itemGenerate.setEnabled(canGenerateCases && isDatasourceAvailable && !hasFakeNode && !getTuningJobManager().hasTasksInProcess());
				itemGoToSource.setEnabled(selectedElements.length == 1 && ((ETTuningCase) selectedElements[0]).getSource() != null);
				itemEdit.setEnabled(!hasFakeNode && selectedElements.length == 1 && !TrialLicenseManager.isTrial() && isSelectionNotBusy && isDatasourceAvailable && !getTuningJobManager().hasTasksInProcess());
				itemExecute.setEnabled(!hasFakeNode && isSelectionNotEmpty && isExecutionNotInProgress && isSelectionNotBusy && isDatasourceAvailable && !getTuningJobManager().hasTasksInProcess());
				itemAnalysis.setEnabled(isDatasourceAvailable && !hasFakeNode && isSelectionNotEmpty && !page.isDetailInProgress());
				itemRemove.setEnabled(isSelectionNotEmpty && isSelectionNotBusy && !hasFakeNode);
				itemClear.setEnabled(isSelectionNotEmpty && isExecutionNotInProgress && isExecutionFieldsNotEmpty && !getTuningJobManager().hasTasksInProcess());

				// The label changes to the comparison text when exactly two cases are selected.
				itemExplainPlan.setText((selectedElements.length == 2) ? ETMessages.ETTuningResultsGridViewer_11 : ETMessages.ResultsBaseGridViewer_13);
				itemCopy.setEnabled(!getSelection().isEmpty());
				// Allows one or two cases; isSelectionNotEmpty rules out zero.
				itemExplainPlan.setEnabled(selectedElements.length < 3 && !hasFakeNode && isSelectionNotEmpty && isDatasourceAvailable && isOKForCustomCase);
				itemRename.setEnabled(canRename);
				// isMultipleSelection is true for any count other than one, so an empty selection
				// also disables cloning.
				itemCloneCase.setEnabled(!isMultipleSelection && !TrialLicenseManager.isTrial());

				if (pasteAction != null) {
					itemPaste.setEnabled(pasteAction.isEnabled());
				}
			}
		});
	}

	/**
	 * Reads the active workbench editor rather than this viewer's page, and returns false when
	 * that editor is not a tuning job editor, has no datasource id, or its datasource cannot be
	 * resolved.
	 */
	private boolean isServerTypeOracle() {
		boolean isOracle = false;
		final IEditorPart editorPart = ETWorkbenchUtil.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if (editorPart instanceof ETTuningJobEditor) {
			ETTuningJobEditor tuningJobEditor = (ETTuningJobEditor) editorPart;
			String dataSourceID = tuningJobEditor.getTuningJobManager().getDatasourceID();

			if (dataSourceID != null) {
				IETDatasource datasource = ETConfigurationManager.getDatasourcebyID(dataSourceID);
				if (datasource != null) {
					isOracle = datasource.getServerType().equals(EnumServerType.ORACLE);
				}
			}
		}

		return isOracle;
	}

	/**
	 * Built from the data of the grid's selected items, in the grid's selection order; items with
	 * no data are skipped.
	 */
	private List<ETTuningCase> getSelectedCases() {
		List<ETTuningCase> cases = new ArrayList<ETTuningCase>();

		for (GridItem item : getGrid().getSelection()) {
			if (item.getData() != null) {
				ETTuningCase tcase = (ETTuningCase) item.getData();
				if (tcase != null) {
					cases.add(tcase);
				}
			}
		}
		return cases;
	}

	/**
	 * Opens the SQL editor only for a single selection. A return value of 1 from openSQLEditor
	 * makes the manager refresh that case's text, and any other value leaves the case alone.
	 */
	protected final void edit() {
		final Object[] selectedElements = ((ITreeSelection) getSelection()).toArray();

		if (selectedElements.length == 1) {
			final ETTuningCase tuningCase = (ETTuningCase) selectedElements[0];

			if (page.getEditor().openSQLEditor(tuningCase) == 1) {
				page.getEditor().getTuningJobManager().refreshCases(TuningCaseDeltaChangeEnum.TEXT, new ETTuningCase[] { tuningCase });
			}
		}

	}

	/**
	 * Hook for extra case items, placed just before Explain Plan; empty by default.
	 */
	protected void addCasesItems(final Menu menu) {
	}

	/**
	 * Hook for a menu item near the top of the menu; empty by default.
	 */
	protected void addNewSqlText(final Menu menu) {
	}

	/**
	 * Hook for a menu item near the top of the menu; empty by default.
	 */
	protected void addExtractFromDatabaseObject(final Menu menu) {
	}

	/**
	 * Hook for a menu item near the top of the menu; empty by default.
	 */
	protected void addImportFromFileWorkspace(final Menu menu) {
	}

	/**
	 * Hook for a menu item near the top of the menu; empty by default.
	 */
	protected void addimportFromFileSystem(final Menu menu) {
	}

	/**
	 * Gives the item created in populateMenu its text, icon and action, then adds a separator
	 * right after it.
	 */
	protected void addScanOracleSGA(final Menu menu, final MenuItem scanOracleSGA) {
		scanOracleSGA.setText(Messages.TuningJobResultsTabContributor_4);
		scanOracleSGA.setImage(ETIconManager.getImage(ETIconManager.getPluginImageDescriptor(ETSharedImageEnum.ACTIVESQL)));
		addWidgetListener(scanOracleSGA, new ScanSGAAction(page.getEditor()));

		new MenuItem(menu, SWT.SEPARATOR);
	}

	/**
	 * The same action instance runs on every selection of the item.
	 */
	protected void addWidgetListener(final MenuItem menuItem, final Action action) {
		menuItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}

		});
	}

	protected void addRefreshSource(final Menu menu) {
		// Do nothing here
	}

	protected String getDatasourceID() {
		// Read through the page's job manager on every call, rather than from the manager field.
		return page.getTuningJobManager().getDatasourceID();
	}

	private static void handleInvalidCase(ETTuningCase tuningCase) {
		// Collapses each run of whitespace into one space so multi-line SQL is logged on one line;
		// for example "SELECT *\n  FROM t" becomes "SELECT * FROM t". The statement must not be
		// null.
		final String statement = tuningCase.getStatement().replaceAll("\\s+", " ");
		log.warn(MessageFormat.format(ETMessages.ETTuningResultsGridViewer_16, statement));
	}

	protected static boolean isTuningCaseInvalid(ETTuningCase tcase) {
		// Any one of the three marker types is enough to make the case invalid.
		if (TuningCaseUtils.containsMarkerType(tcase, ETEnumMarkerType.SEMANTIC) ||
				TuningCaseUtils.containsMarkerType(tcase, ETEnumMarkerType.SEMANTIC_TABLE) ||
				TuningCaseUtils.containsMarkerType(tcase, ETEnumMarkerType.BIND_VARIABLE)) {
			return true;
		}
		return false;
	}

	/**
	 * Rows are copied in the grid's display order, not selection order, and only for items whose
	 * case is in the selection. Each visible column adds its text followed by a tab, so empty
	 * cells keep the columns lined up, and each row ends with a carriage return. For example, two
	 * visible columns holding "1" and "q1" give "1\tq1\t\r".
	 */
	protected void copyFromSelectedItems() {
		String content = "";
		ISelection selection = getSelection();
		int columnCount = getGrid().getColumnCount();
		for (GridItem item : getGrid().getItems()) {
			if (item.getData() != null && item.getData() instanceof ETTuningCase) {
				if (((StructuredSelection) selection).toList().contains(item.getData())) {
					for (int column = 0; column < columnCount; column++) {
						if (getGrid().getColumn(column).isVisible()) {
							if (item.getText(column).length() > 0) {
								content += item.getText(column);
							}
							content += "\t";
						}
					}
					content += "\r";
				}
			}
		}
		// The clipboard is disposed in the finally block, even when setting the contents fails.
		Clipboard clipboard = new Clipboard(Display.getDefault());
		try {
			clipboard.setContents(new Object[] { content }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * Called while the menu is built during construction; the default of null means no Paste item
	 * is created.
	 */
	protected IAction getPasteAction() {
		return null;
	}

	protected void addListeners() {
		final Grid grid = getGrid();

		grid.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// The Delete key runs the same delete action as the Remove menu item, provided
				// something is selected.
				if (e.keyCode == SWT.DEL && !getSelection().isEmpty()) {
					DeleteSelectedCasesAction dsca = new DeleteSelectedCasesAction(page.getEditor());
					dsca.setSelection(getSelectedCases());
					dsca.run();
				}
			}
		});

		grid.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(MouseEvent e) {
				// A right click first calls updateMenuOnRightClick. A click on an already selected
				// item that fits either case below, left button alone or right button with at most
				// one item selected, is then handled.
				final Point pt = new Point(e.x, e.y);
				final GridItem item = grid.getItem(pt);

				final boolean isLeftButtonPressed = e.button == 1;
				final boolean isRightButtonPressed = e.button == 3;
				// MOD1 is Ctrl (Command on macOS) and MOD2 is Shift.
				final boolean isCtrlOrShiftPressed = (e.stateMask & SWT.MOD1) != 0 || (e.stateMask & SWT.MOD2) != 0;

				if (isRightButtonPressed) {
					updateMenuOnRightClick();
				}
				if ((item != null && !item.isDisposed() && isLeftButtonPressed && !isCtrlOrShiftPressed && grid.isSelected(item))
						|| (item != null && !item.isDisposed() && isRightButtonPressed && (!isRightButtonPressed || !isCtrlOrShiftPressed) && (!isRightButtonPressed || grid.getSelection().length <= 1) && grid.isSelected(item))) {
					if (item.isDisposed()) {
						return;
					}
					final ETTuningCase tuningCase = (ETTuningCase) item.getData();
					// Expanding and then collapsing a collapsed SIMPLE case one level makes the
					// viewer create its child items while the row stays collapsed.
					if (tuningCase != null && !getExpandedState(tuningCase) && tuningCase.getType() == ETTuningCaseType.SIMPLE) {
						expandToLevel(tuningCase, 1);
						collapseToLevel(tuningCase, 1);
					}
					return;
				}
			}

		});

		grid.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				// Releases the colors gathered by getCachedColor; images are released separately
				// in dispose().
				ETResourceManager.unregisterColors(colors);
			}
		});

		grid.addListener(SWT.MouseDoubleClick, new Listener() {

			public void handleEvent(Event event) {
				final Object[] selectedElements = ((ITreeSelection) getSelection()).toArray();

				// Double-click opens the SQL editor only for a single selection, outside trial
				// mode and while the manager has no tasks in process.
				if (selectedElements.length == 1 && !TrialLicenseManager.isTrial() && !getTuningJobManager().hasTasksInProcess()) {
					edit();
				}
			}
		});
	}

	/**
	 * Hook called on each right mouse-down before the click is handled; empty by default.
	 */
	protected void updateMenuOnRightClick() {

	}

	/**
	 * Hook for checking or unchecking all rows; empty by default.
	 */
	public void setCheckAll(boolean check) {

	}

	public void setInput(ETTuningJobManager manager) {
		// The viewer input is set before the field is stored. Each call adds the updater to the
		// new manager's listeners.
		setInput((Object) manager);
		this.manager = manager;
		manager.addModelChangeListener(updater);
	}

	@Override
	protected void doUpdateItem(final Widget widget, Object element, boolean fullMap) {
		super.doUpdateItem(widget, element, fullMap);
		if (!(widget instanceof GridItem)) {
			return;
		}
		final GridItem gridItem = (GridItem) widget;

		final ETTuningCase tuningCase = (ETTuningCase) element;
		// A placeholder child, one with no statement under a non-SIMPLE parent, gets no check box.
		final boolean isFakeChildItem = (tuningCase.getParent() != null) && (tuningCase.getParent().getType() != ETTuningCaseType.SIMPLE) && (tuningCase.getStatement() == null);

		gridItem.setCheckable(1, !isFakeChildItem);
		gridItem.setChecked(1, tuningCase.isSelected());

		// Rows without a statement get no relative values.
		if (tuningCase.getStatement() == null) {
			return;
		}

		final BigDecimal relativeCost = TuningCaseUtils.getRelativeValue(tuningCase, "Cost");
		// The relative cost and elapsed time are stored as item data under the keys "4" and "6".
		gridItem.setData(String.valueOf(4), relativeCost);
		final BigDecimal relativeElapsedTime = TuningCaseUtils.getRelativeValue(tuningCase, "ElapsedTime");
		gridItem.setData(String.valueOf(6), relativeElapsedTime);

	}

	// mark element as busy, if needed
	void setBusyElement(Object element, boolean isBusy) {
		// Does nothing when the viewer has no item for the element.
		final GridItem item = (GridItem) findItem(element);
		if (item != null) {
			setBusyItem(item, isBusy);
		}
	}

	protected void setBusyItem(GridItem item, boolean isBusy) {
		if (item.isDisposed()) return;
		// True is boxed to Boolean.TRUE; false stores null, which removes the key.
		item.setData(BUSY_ITEM, isBusy ? isBusy : null);
	}

	protected boolean isBusyItem(final GridItem item) {
		// Only a stored Boolean.TRUE counts as busy; a missing key means not busy.
		if (item.getData(BUSY_ITEM) != null && item.getData(BUSY_ITEM).equals(Boolean.TRUE)) {
			return true;
		}
		return false;
	}

	protected boolean isBusyElement(final Object element) {
		final GridItem item = (GridItem) findItem(element);
		// An element with no item in the viewer counts as not busy.
		return item != null ? isBusyItem(item) : false;
	}

	protected boolean shouldIncludeChildrenInSelection() {
		// With the default of false, Execute runs exactly the selected cases.
		return false;
	}

	protected Image getCachedImage(ETSharedImageEnum image) {
		// Each image is recorded so that dispose() unregisters it, even when the same image is
		// taken more than once.
		Image img = ETIconManager.getSharedCachedImage(image);
		images.add(img);
		return img;
	}

	public ETTuningJobManager getTuningJobManager() {
		return manager;
	}

	public void dispose() {
		// Unregisters the images and disposes the context menu if it still exists.
		ETIconManager.unregisterImages(images);

		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
	}

	/**
	 * Set up the cell editor for the case name column.
	 */
	public void setupEditingSupport() {

		// Each column's property is its index as a string, "0", "1" and so on, so the cell
		// modifier receives the index.
		int columnCount = getGrid().getColumnCount();
		String[] columnProperties = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columnProperties[i] = String.valueOf(i);
		}

		setColumnProperties(columnProperties);

		// Only column 1 gets an editor, a text editor for the case name; every other slot stays
		// null and cannot be edited.
		CellEditor[] editors = new CellEditor[columnCount];
		// Case number don't have editor
		editors[1] = new TextCellEditor(getGrid());//Case name
		setCellEditors(editors);

		setCellModifier(new ICellModifier() {

			public boolean canModify(Object element, String property) {
				// Only top-level cases can be renamed, whatever the column.
				if (((ETTuningCase) element).getParent() == null)
					return true;
				else
					return false;
			}

			public Object getValue(Object element, String property) {
				// Returns the case name for every property.
				return ((ETTuningCase) element).getName();
			}

			public void modify(Object element, String property, Object value) {

				// The element passed to modify is the grid item, not the case, so the case is
				// taken from the item's data.
				ETTuningCase tuningCase = (ETTuningCase) ((GridItem) element).getData();
				String newName = (String) value;
				String oldName = tuningCase.getName();
				// An unchanged name returns early; the old name must not be null.
				if (oldName.equals(newName)) {
					return;
				}
				// A name rejected by the naming manager shows a warning and keeps the old name.
				if (!getTuningJobManager().getNamingManager().isValidName(newName)) {
					MessageDialog.openWarning(Display.getDefault().getActiveShell(), ETMessages.ResultsBaseGridViewer_19, ETMessages.ResultsBaseGridViewer_12);
					return;
				}
				// The naming manager is updated from the old name to the new one before the case
				// is renamed and its row refreshed.
				getTuningJobManager().getNamingManager().modifyName(oldName, newName);
				tuningCase.setName(newName);
				refresh(tuningCase);
			}

		});

		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(this) {
			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {

				// Mouse events, including double-click selection events, are decided here: they
				// start editing only on a column whose editor is a ComboBoxCellEditor. A null
				// editor slot fails both checks.
				if (event.sourceEvent instanceof MouseEvent && getCellEditors() != null) {
					ViewerCell cell = (ViewerCell) event.getSource();
					int columnIndex = cell.getColumnIndex();
					boolean isCatalogEditor = getCellEditors()[columnIndex] instanceof ComboBoxCellEditor;
					boolean isSchemaEditor = getCellEditors()[columnIndex] instanceof ComboBoxCellEditor;
					if ((isCatalogEditor || isSchemaEditor)) {
						return true;
					} else
						return false;
				}

				// Events that are not mouse events start editing when triggered programmatically,
				// by double-click selection, or by pressing Enter.
				if (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
						|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
						|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)) {
					return true;
				}

				return false;

			}

		};

		// Tab moves between cells across and down, and stays within the current row when it
		// reaches the end; keyboard activation is also enabled.
		GridViewerEditor.create(this, actSupport, ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_VERTICAL
				| ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_CYCLE_IN_ROW);
	}

	/**
	 * A case cannot be edited while any case in its tree is executing. Otherwise it can be edited
	 * when it is processed, or when it is an unprocessed top-level case with no children.
	 */
	protected boolean canEdit(Object element) {

		if (!(element instanceof ETTuningCase)) {
			return false;
		}
		ETTuningCase tuningCase = (ETTuningCase) element;

		// check if any tuning cases from this tree are busy
		if (isExecuteBusy(tuningCase)) {
			return false;
		}

		if (tuningCase.isProcessed()) {
			return true;
		}
		if (!tuningCase.isProcessed() && tuningCase.getParent() == null && tuningCase.getChildrenCases().size() == 0) {
			return true;
		}
		return false;
	}

	protected String getSQLDisplayText(ETTuningCase tuningCase) {
		// The statement is trimmed and formatted for the current datasource; it must not be null.
		String sqlText = tuningCase.getStatement().trim();
		return TunerUIUtils.formatScript(sqlText, getDatasourceID());
	}

	/**
	 * Busy means the case that is executing right now shares this case's root. For example, when
	 * child C of root R is executing, every case under R counts as busy.
	 */
	protected boolean isExecuteBusy(Object element) {
		final ETTuningCase rootForExpandedCase = TuningCaseUtils.getRoot((ETTuningCase) element);
		ETTuningCase currentExecutingCase = null;
		if (getTuningJobManager().getExecutionJob() != null) {
			currentExecutingCase = getTuningJobManager().getExecutionJob().getCurrentExecutingCase();
		}
		// check if any tuning cases from this tree are busy
		if (currentExecutingCase != null && rootForExpandedCase.equals(TuningCaseUtils.getRoot(currentExecutingCase))) {
			return true;
		}
		return false;
	}

	/**
	 * Runs a connect command only when the provider is not connected, with both properties set to
	 * "true"; the caller checks the connection again afterwards.
	 */
	private void checkConnected(final IETContentProvider contentProvider, final String datasourceID) {
		if (!contentProvider.isConnected()) {
			final ETDatasourceConnectProgress connectCommand = new ETDatasourceConnectProgress();
			final Properties properties = new Properties();
			properties.setProperty("promt.user.on.connect", Boolean.TRUE.toString());
			properties.setProperty("block.on.connect", Boolean.TRUE.toString());
			connectCommand.setDatasourceID(datasourceID);
			connectCommand.setProperties(properties);
			connectCommand.execute();
		}
	}
}
