/*
 * Edits the bind variables of every tuning case in a job inside a resizable dialog, working on
 * copies so the job itself changes only when handleChanges writes differences back. The
 * constructor copies the cases into a working job and resets the shared
 * BindVariableUtil.VARIABLE_MAP. Setting the tree input runs
 * BindVariableContentProvider.getElements, which fills that map and gives the synthetic root case
 * every variable whose name has a single type across all cases. The label provider then gives each
 * tree row an embedded bind-variable table. A checked row edits its own values, an unchecked row
 * follows the root, and the validate and invalidate overrides push root values down to following
 * cases through applyStateToChildCases.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.dialogs;

import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningCaseDeltaChangeEnum;
import com.lanronia.sqltuner.core.utils.TunerDatatypeUtils;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.TuningCaseBindVariablesTableViewer;
import com.lanronia.talon.epl.nebula.grid.viewer.GridViewerConfiguration;
import com.lanronia.talon.ui.support.ETResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.nebula.jface.gridviewer.GridTreeViewer;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.themes.ColorUtil;

public class BindVariablesEditorDialog extends BindVariableTitleAreaDialog {
	/**
	 * Dialog-settings key that stores the button id last chosen in the go-global prompt; a stored
	 * 4, the id given to the Yes to All button, suppresses the prompt.
	 */
	private static final String USE_GLOBAL_BIND_VARIABLE_STATE = "USE_GLOBAL_BIND_VARIABLE_STATE";
	/**
	 * The editor's job; only handleChanges writes to its cases.
	 */
	private ETTuningJob originalTuningJob;
	/**
	 * Root Variable that represents all of our variables at the tuning job level
	 */
	private ETTuningCase rootCase;
	/**
	 * Every color fetched through getColorFromManager, kept so close can unregister the whole list
	 * from ETResourceManager.
	 */
	private List<Color> colors;
	/**
	 * Size that PageLayout always reports for the tree container, whatever the size hints.
	 */
	private Point fixedPageSize = new Point(650, 380);
	/**
	 * One table viewer per rendered case, keyed by the working-job case; only cases with at least
	 * one bind variable get an entry, and whether the root has one decides if check toggles do
	 * anything.
	 */
	private Map<ETTuningCase, TuningCaseBindVariablesTableViewer> variableViewers = new HashMap<ETTuningCase, TuningCaseBindVariablesTableViewer>();
	/**
	 * Bold variant of the case-name label font, created when the first row is rendered and
	 * disposed together with the tree container.
	 */
	protected Font fontBold;
	
	/**
	 * Holds the copied cases; every edit made in the dialog lands here first.
	 */
	private ETTuningJob workingTuningJob;

	public BindVariablesEditorDialog(ETTuningJobEditor tuningJobEditor) {
		super(tuningJobEditor.getSite().getShell(), tuningJobEditor.getTuningJobManager());
		originalTuningJob = tuningJobEditor.getTuningJob();
		// A fresh job holding only copied cases, so edits can be dropped without touching the
		// original.
		workingTuningJob = ETTuningFactory.eINSTANCE.createETTuningJob();
		List<ETTuningCase> tuningCases = originalTuningJob.getTuningCases();
		for (ETTuningCase etTuningCase : tuningCases) {
			workingTuningJob.getTuningCases().add(copyTuningCase(etTuningCase));
		}
		colors = new ArrayList<Color>();
		// Synthetic top row of the tree; it belongs to no job and receives its variables in
		// getElements.
		rootCase = ETTuningFactory.eINSTANCE.createETTuningCase();
		rootCase.setName(Messages.BindVariablesEditorDialog_0);
		// VARIABLE_MAP is static, so entries left by an earlier dialog are cleared before
		// getElements refills it.
		BindVariableUtil.VARIABLE_MAP.clear();
	}

	@Override
	protected Control createContents(Composite parent) {
		// super.createContents builds the dialog area, so the tree rows and their viewers exist
		// before this loop runs.
		Control control = super.createContents(parent);
		for (Map.Entry<ETTuningCase, TuningCaseBindVariablesTableViewer> entry : variableViewers.entrySet()) {
			// Only nested cases are validated here; top-level cases and the root have a null
			// parent and are skipped.
			if (entry.getKey().getParent() != null) {
				entry.getValue().validateCase(entry.getKey(), entry.getKey().getBindVariables(), true);
			}
		}
		return control;
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.BindVariablesEditorDialog_1);
	}

	@Override
	protected void handleChanges() {
		// Both walks must yield matching cases in the same order, because workingIter.next() is
		// called once per original case; this holds because the working cases are copies made in
		// the constructor.
		Iterator<ETTuningCase> originalIter = TuningCaseUtils.getAllCases(originalTuningJob.getTuningCases()).iterator();
		Iterator<ETTuningCase> workingIter = TuningCaseUtils.getAllCases(workingTuningJob.getTuningCases()).iterator();
		while (originalIter.hasNext()) {
			ETTuningCase originalCase = originalIter.next();
			ETTuningCase workingCase = workingIter.next();
			boolean clearVars = false;
			// Only same-named variables are compared. A difference in the null flag, type or value
			// of any one of them replaces the case's whole list and refreshes that case.
			for (ETBindVariable workingVar : workingCase.getBindVariables()) {
				for (ETBindVariable originalVar : originalCase.getBindVariables()) {
					if (originalVar.getName().equals(workingVar.getName())) {
						if ((originalVar.isUseNull() != workingVar.isUseNull()) || !originalVar.getType().equals(workingVar.getType())
								|| (originalVar.getValue() == null ? workingVar.getValue() != null : !originalVar.getValue().equals(workingVar.getValue()))) {
							clearVars = true;
							break;
						}
					}
				}
				if (clearVars) {
					break;
				}
			}
			if (clearVars) {
				//start with a clean slate
				originalCase.getBindVariables().clear();
				// Copies are added so the original job never shares variable objects with the
				// working job.
				originalCase.getBindVariables().addAll(copyBindVariables(workingCase.getBindVariables()));
				// Change processing and the manager refresh run only for cases whose list was
				// replaced; unchanged cases are left alone.
				TunerUIUtils.processCustomCaseChanges(originalCase, originalTuningJob.getDatasourceID(), originalCase.getStatement(), false);
				tuningJobManager.refreshCases(TuningCaseDeltaChangeEnum.VARIABLES_VALUE, new ETTuningCase[]{originalCase});
			}
		}
	}
	
	@Override
	public boolean close() {
		IDialogSettings dialogSettings = SQLTunerUIPlugin.getDialogSettings(null, this.getClass());
		// Any value other than 4 makes the go-global prompt show again, so a Yes to All answer
		// lasts only for this dialog session.
		dialogSettings.put(USE_GLOBAL_BIND_VARIABLE_STATE, 12);
		ETResourceManager.unregisterColors(colors);
		return super.close();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		setTitleImage(ETIconManager.getSharedCachedImage(ETSharedImageEnum.TUNING_CASE));
		setTitle(Messages.BindVariablesEditorDialog_1);
		setMessage(Messages.BindVariablesEditorDialog_2);

		Composite container = new Composite(composite, SWT.DOUBLE_BUFFERED);
		container.setLayout(new PageLayout());
		// The bold font is created lazily while rows render, so it is released when the tree
		// container is disposed.
		container.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (fontBold != null && !fontBold.isDisposed()) {
					fontBold.dispose();
				}
			}
		});
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		GridTreeViewer bigTree = new GridTreeViewer(container, 2948);
		bigTree.setContentProvider(new BindVariableContentProvider());
		bigTree.setComparator(new ViewerComparator() {	
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				// Cases sort by category first and then by name, with a null name treated as
				// empty; any other pair of elements falls back to the default ordering.
				if ((e1 instanceof ETTuningCase) && (e2 instanceof ETTuningCase)) {
					int cat1 = category(e1);
					int cat2 = category(e2);
					if (cat1 != cat2) {
						return cat1 - cat2;
					}
					String name1 = ((ETTuningCase) e1).getName();
					String name2 = ((ETTuningCase) e2).getName();
					if (name1 == null)
						name1 = ""; //$NON-NLS-1$
					if (name2 == null)
						name2 = ""; //$NON-NLS-1$
					return getComparator().compare(name1, name2);
				}
				return super.compare(viewer, e1, e2);
			}			
		});
		bigTree.getGrid().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// Row selection is off; interaction goes through each row's check box and its embedded
		// table.
		bigTree.getGrid().setSelectionEnabled(false);

		// Single tree column with a check box: a checked case edits its own values, an unchecked
		// one follows the root.
		GridViewerColumn column = new GridViewerColumn(bigTree, new GridColumn(bigTree.getGrid(), SWT.CHECK));
		column.getColumn().setWidth(620);
		column.getColumn().setTree(true);
		column.setLabelProvider(new CellLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				final GridItem item = (GridItem) cell.getItem();
				// Each call builds a new composite for the row and lays it over column 0 with this
				// GridEditor.
				GridEditor editor = new GridEditor(item.getParent());
				final ETTuningCase tuningCase = (ETTuningCase) item.getData();
				Composite caseContainer = new Composite(item.getParent(), SWT.DOUBLE_BUFFERED);
				caseContainer.setLayout(new GridLayout());
				caseContainer.setBackground(item.getParent().getBackground());
				caseContainer.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
				// setEnabled cascades to the children, so disabling a row also disables its labels
				// and table.
				Composite bvViewerComposite = new Composite(caseContainer, SWT.DOUBLE_BUFFERED) {
					@Override
					public void setEnabled(boolean enabled) {
						super.setEnabled(enabled);
						Control[] children = getChildren();
						for (Control control : children) {
							control.setEnabled(enabled);
						}
					}
					
				};
				GridLayout layout = new GridLayout(2, false);
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				bvViewerComposite.setLayout(layout);
				bvViewerComposite.setBackground(item.getParent().getBackground());
				bvViewerComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
				Label caseName = new Label(bvViewerComposite, SWT.NONE);
				caseName.setBackground(item.getParent().getBackground());
				GridData layoutData = new GridData(SWT.LEFT, SWT.TOP, false, false);
				caseName.setLayoutData(layoutData);
				// The first row rendered derives the bold font from its label's font; later rows
				// reuse it.
				if (BindVariablesEditorDialog.this.fontBold == null) {
					BindVariablesEditorDialog.this.fontBold = caseName.getFont();
					FontData[] fontData = BindVariablesEditorDialog.this.fontBold.getFontData();
					for (int i = 0; i < fontData.length; i++) {
						fontData[i].setStyle(SWT.BOLD);
					}
					BindVariablesEditorDialog.this.fontBold = new Font(caseName.getDisplay(), fontData);
				}
				caseName.setFont(BindVariablesEditorDialog.this.fontBold);
				caseName.setText(tuningCase.getName());
				caseName.setToolTipText(tuningCase.getExecutableStatement());
				caseName.setEnabled(false);
				
				// The root row shows only its name; case rows add their display text in
				// parentheses.
				if (tuningCase != BindVariablesEditorDialog.this.rootCase) {
					Label caseText = new Label(bvViewerComposite, SWT.NONE);
					caseText.setText(MessageFormat.format("( {0} )", tuningCase.getDisplayText())); //$NON-NLS-1$
					caseText.setToolTipText(tuningCase.getExecutableStatement());
					caseText.setBackground(item.getParent().getBackground());
					caseText.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
					caseText.setEnabled(false);
				}
				if (!tuningCase.getBindVariables().isEmpty()) {
					Composite bvTableComposite = new Composite(bvViewerComposite, SWT.DOUBLE_BUFFERED);
					GridLayout gridLayout = new GridLayout();
					gridLayout.marginHeight = 0;
					gridLayout.marginWidth = 0;
					bvTableComposite.setLayout(gridLayout);
					bvTableComposite.setBackground(item.getParent().getBackground());
					bvTableComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
					TuningCaseBindVariablesTableViewer bindVariablesViewer = new TuningCaseBindVariablesTableViewer(bvTableComposite, SWT.DOUBLE_BUFFERED | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI, BindVariablesEditorDialog.this.originalTuningJob.getDatasourceID());
					BindVariablesEditorDialog.this.configureViewer(bindVariablesViewer);
					bindVariablesViewer.setupEditingSupport(TunerDatatypeUtils.getDataTypes(BindVariablesEditorDialog.this.originalTuningJob.getDatasourceID()), BindVariablesEditorDialog.this.originalTuningJob.getDatasourceID());
					// Registered so applyStateToChildCases and the check listener can later find
					// and refresh this case's table.
					variableViewers.put(tuningCase, bindVariablesViewer);
					bindVariablesViewer.setInput(tuningCase);
					// The root row is always checked and grayed, and its table stays enabled.
					if (tuningCase == BindVariablesEditorDialog.this.rootCase) {
						item.setChecked(true);
						item.setGrayed(true);
						bvViewerComposite.setEnabled(true);
					} else {
						// Nested cases start unchecked; a top-level case starts checked when it
						// appears in getSourceCases(name, false) for any of its variable names,
						// and then registers all of its names with false.
						boolean enableControls = false;
						if (tuningCase.getParent() == null) {
							List<ETBindVariable> bindVariables = tuningCase.getBindVariables();
							for (ETBindVariable etBindVariable : bindVariables) {
								List<ETTuningCase> sourceCases = BindVariableUtil.getSourceCases(etBindVariable.getName(), false);
								if (sourceCases.contains(tuningCase)) {
									enableControls = true;
									//Checked by default, so add all of the variables that will in turn be changed
									List<ETBindVariable> caseVariables = tuningCase.getBindVariables();
									for (ETBindVariable caseVariable : caseVariables) {
										BindVariableUtil.addBindVariable(caseVariable.getName(), tuningCase, false);
									}
									break;
								}
							}
						}
						item.setChecked(enableControls);
						bvTableComposite.setEnabled(enableControls);
						bvViewerComposite.setEnabled(enableControls);
					}
					
					//addCheckBoxSelectionListener
					cell.getControl().addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event event) {
							if ((event.detail == SWT.CHECK) && (event.item == item)) {
								// The box has already flipped when this runs, so
								// globallyModifiable is true when the user has just unchecked the
								// row.
								boolean globallyModifiable = !item.getChecked();
								if ((tuningCase == BindVariablesEditorDialog.this.rootCase)
										|| (BindVariablesEditorDialog.this.variableViewers.get(BindVariablesEditorDialog.this.rootCase) == null)) {
									//Nothing to update for the root case or when the root viewer was not instantiated.
									item.setChecked(globallyModifiable);
									return;
								}
								
								boolean shouldContinue = true;
								if (globallyModifiable) {
									// We are going from being a child to a global case. Give the user the choice to update all of the children globally as well.
									IDialogSettings dialogSettings = SQLTunerUIPlugin.getDialogSettings(null, BindVariablesEditorDialog.class);
									String useGlobalState = dialogSettings.get(USE_GLOBAL_BIND_VARIABLE_STATE);
			
									// A stored 4 means Yes to All was chosen earlier, so the
									// prompt is skipped; any other answer, Yes included, is stored
									// and the prompt shows again on the next uncheck.
									if ((useGlobalState == null) || (Integer.valueOf(useGlobalState) != 4)) {
										MessageDialog messageDialog = new MessageDialog(getShell(), Messages.BindVariablesEditorDialog_3, null, Messages.BindVariablesEditorDialog_4, MessageDialog.CONFIRM, null, 1) {
			
											@Override
											protected void createButtonsForButtonBar(Composite parentComposite) {
												createButton(parentComposite, 4, IDialogConstants.YES_TO_ALL_LABEL, false);
												createButton(parentComposite, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
												createButton(parentComposite, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);
											}
										};
										int returnCode = messageDialog.open();
										dialogSettings.put(USE_GLOBAL_BIND_VARIABLE_STATE, returnCode);
										// Only No stops the change; Yes and Yes to All both
										// continue.
										if (returnCode == IDialogConstants.NO_ID) {
											shouldContinue = false;
										}
									}
								}
								//a check was made
								TuningCaseBindVariablesTableViewer variableViewer = BindVariablesEditorDialog.this.variableViewers.get(tuningCase);
								if (variableViewer != null) {
									variableViewer.setSelection(null);
									
									if (shouldContinue) {
										List<ETBindVariable> caseVariables = tuningCase.getBindVariables();
										for (ETBindVariable caseVariable : caseVariables) {
											if (globallyModifiable) {
												//since it is now globally modifiable, give it topmost level viewer type and value
												List<ETBindVariable> globalVariables = BindVariablesEditorDialog.this.rootCase.getBindVariables();
												for (ETBindVariable globalVariable : globalVariables) {
													if (globalVariable.getName().equals(caseVariable.getName())) {
														// Values are copied only from a root variable with
														// the same name and type; a name whose type differs
														// between cases has no root variable, so the case
														// keeps its own values.
														if (globalVariable.getType().equals(caseVariable.getType())) {
															caseVariable.setUseNull(globalVariable.isUseNull());
															caseVariable.setType(globalVariable.getType());
															caseVariable.setValue(globalVariable.getValue());
															BindVariablesEditorDialog.this.validate(tuningCase, caseVariable);
															variableViewer.setBackgroundColor(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
															variableViewer.refresh(caseVariable, true);
														}
													}
												}
											}
											
											//update the map
											BindVariableUtil.addBindVariable(caseVariable.getName(), tuningCase, globallyModifiable);
											if (!globallyModifiable && BindVariableUtil.getSourceCases(caseVariable.getName(), true).isEmpty()) {
												//No more children, so the parent can disable it
												BindVariablesEditorDialog.this.validate(BindVariablesEditorDialog.this.rootCase, caseVariable);
												TuningCaseBindVariablesTableViewer rootViewer = BindVariablesEditorDialog.this.variableViewers.get(BindVariablesEditorDialog.this.rootCase);
												// Every root row whose text equals the variable name
												// gets the normal list background back.
												GridItem[] items = rootViewer.getGrid().getItems();
												for (GridItem gridItem : items) {
													if (gridItem.getText().equals(caseVariable.getName())) {
														rootViewer.setBackgroundColor(gridItem, rootViewer.getControl().getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
													}
												}
											}
										}
										
										// A case that now follows the root is locked, and a case
										// that edits locally is unlocked.
										bvTableComposite.setEnabled(!globallyModifiable);
										bvViewerComposite.setEnabled(!globallyModifiable);
										if (tuningCase == BindVariablesEditorDialog.this.rootCase) {
											caseName.setEnabled(true);
										}
			
									} else {
										//reset the check box
										item.setChecked(globallyModifiable);
										// Controls are set to match the restored box; for example,
										// answering No leaves the row checked and editable.
										bvTableComposite.setEnabled(globallyModifiable);
										bvViewerComposite.setEnabled(globallyModifiable);
									}
									
								}
							}
						}
					});
				} else {
					// A case without variables has nothing to edit: its box is grayed and any
					// toggle is undone at once.
					item.setGrayed(true);
					
					//addCheckBoxSelectionListener
					cell.getControl().addListener(SWT.Selection, new Listener() {
						public void handleEvent(Event event) {
							if ((event.detail == SWT.CHECK) && (event.item == item)) {
								//checkbox was checked
								item.setChecked(!item.getChecked());
							}
						}
					});
					
				}
				// Row height follows the packed composite's preferred height, so the embedded
				// table fits in the row.
				caseContainer.pack();
				int height= caseContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT, false).y;
				item.setHeight(height);
				editor.grabHorizontal= true;
				editor.grabVertical= true;
				editor.setEditor(caseContainer, item, 0);
			}
		});
		// setInput runs getElements, which fills VARIABLE_MAP and the root's variables; the expand
		// check below depends on that having happened.
		bigTree.setInput(workingTuningJob);
		bigTree.collapseAll();
		// If any map entry holds false for some case, the tree opens two levels deep so those rows
		// are visible; otherwise it stays collapsed at the root.
		Collection<Map<ETTuningCase, Boolean>> values = BindVariableUtil.VARIABLE_MAP.values();
		for (Map<ETTuningCase, Boolean> map : values) {
			if (map.values().contains(false)) {
				bigTree.expandToLevel(2);
				break;
			}
		}
		bigTree.getGrid().setLinesVisible(true);
		bigTree.getGrid().setHeaderVisible(false);
		return composite;

	}

	private void configureViewer(TuningCaseBindVariablesTableViewer bindVariablesViewer) {

		// Header colors derive from the widget background: unchanged when idle, mixed with white
		// for hover and with black for mouse-down, each fetched through getColorFromManager so
		// close can release it.
		final Display display = Display.getDefault();
		RGB whiteRGB = display.getSystemColor(SWT.COLOR_WHITE).getRGB();
		RGB blackRGB = display.getSystemColor(SWT.COLOR_BLACK).getRGB();

		RGB bgRGB = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB();
		GridViewerConfiguration viewerConfiguration = new GridViewerConfiguration();

		viewerConfiguration.setHeaderBackgroundColor(getColorFromManager(bgRGB));
		viewerConfiguration.setHeaderHoverColor(getColorFromManager(ColorUtil.blend(bgRGB, whiteRGB, 50)));
		viewerConfiguration.setHeaderMouseDownColor(getColorFromManager(ColorUtil.blend(bgRGB, blackRGB, 96)));

		bindVariablesViewer.configure(viewerConfiguration);
		// This dialog is passed as the viewer's state handler; its validate and invalidate
		// overrides below add propagation to the following cases.
		bindVariablesViewer.setBindVariableStateHandler(this);
	}

	/**
	 * Keeps the tree container at fixedPageSize regardless of its content and stretches every
	 * child over the whole client area.
	 */
	private class PageLayout extends Layout {
		
		@Override
		public Point computeSize(Composite composite, int wHint, int hHint, boolean force) {
			return new Point(fixedPageSize.x, fixedPageSize.y);
		}

		@Override
		public void layout(Composite composite, boolean force) {
			Rectangle rect= composite.getClientArea();
			Control[] children= composite.getChildren();
			for (int i= 0; i < children.length; i++)
				children[i].setSize(rect.width, rect.height);
		}
	}
	
	/**
	 * Each call records the color even when the manager hands back one already in the list; close
	 * unregisters the whole list.
	 */
	protected Color getColorFromManager(RGB rgb) {
		Color c = ETResourceManager.getColor(rgb);
		colors.add(c);
		return c;
	}
	
	/**
	 * Marks the variable valid through the parent class, then copies its null flag, type and value
	 * into the following cases below tuningCase (or into every following case when tuningCase is
	 * the root) and validates them too.
	 */
	@Override
	public void validate(ETTuningCase tuningCase, ETBindVariable bindVariable) {
		super.validate(tuningCase, bindVariable);
		applyStateToChildCases(tuningCase, bindVariable, true);
	}
	
	@Override
	public boolean invalidate(ETTuningCase tuningCase, ETBindVariable bindVariable, String errorMessage) {
		// On the root, invalidation happens only while at least one case still follows that
		// variable name; otherwise nothing is marked and false is returned. Invalid values are
		// still copied to the following cases, but those cases are not validated.
		boolean returnValue = false;
		if ((tuningCase != rootCase) || !BindVariableUtil.getSourceCases(bindVariable.getName(), true).isEmpty()) {
			returnValue = super.invalidate(tuningCase, bindVariable, errorMessage);
			applyStateToChildCases(tuningCase, bindVariable, false);
		}
		return returnValue;
	}
	
	/**
	 * Walks up the parent chain and is true only when parentCase is a strict ancestor; for C under
	 * B under A, (C, A) checks B, recurses to (B, A) and finds A, while a top-level case always
	 * gives false.
	 */
	private boolean caseHasParentCaseAsAncestor(ETTuningCase sourceCase, ETTuningCase parentCase) {
		ETTuningCase parent = sourceCase.getParent();
		if (parent == null) {
			return false;
		}
		if (parent == parentCase) {
			return true;
		}
		return caseHasParentCaseAsAncestor(parent, parentCase);
	}

	private void applyStateToChildCases(ETTuningCase parentCase, ETBindVariable bindVariable, boolean validateChildren) {
		// Only cases registered as following this name are touched; under a non-root parent they
		// are further limited to that parent's descendants.
		List<ETTuningCase> sourceCases = BindVariableUtil.getSourceCases(bindVariable.getName(), true);
		if (sourceCases != null) {
			for (ETTuningCase sourceCase : sourceCases) {
				if ((parentCase == rootCase) || caseHasParentCaseAsAncestor(sourceCase, parentCase)) {
					List<ETBindVariable> caseVariables = sourceCase.getBindVariables();
					for (ETBindVariable caseVariable : caseVariables) {
						if (caseVariable.getName().equals(bindVariable.getName())) {
							caseVariable.setUseNull(bindVariable.isUseNull());
							caseVariable.setType(bindVariable.getType());
							caseVariable.setValue(bindVariable.getValue());
							if (validateChildren) {
								// super.validate is used so that validating a child does not start
								// another round of propagation through this class's validate.
								super.validate(sourceCase, caseVariable);
							}
							TuningCaseBindVariablesTableViewer variableViewer = variableViewers.get(sourceCase);
							// Rows not yet rendered have no viewer and disposed viewers are
							// skipped, but the model values change either way.
							if (variableViewer != null && !variableViewer.getControl().isDisposed()) {
								variableViewer.refresh(caseVariable, true);
							}
							// Only the first variable with that name in each case is updated.
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Presents a tree whose single top element is rootCase, with the job's top-level cases under
	 * it and their nested cases below them; getParent always returns null.
	 */
	class BindVariableContentProvider implements ITreeContentProvider {

		private void recursivelyAddTuningCases(Collection<ETTuningCase> elements, ETTuningCase etTuningCase) {
			elements.add(etTuningCase);
			for (ETTuningCase childCase : etTuningCase.getChildrenCases()) {
				recursivelyAddTuningCases(elements, childCase);
			}
		}
		
		public Object[] getElements(Object inputElement) {
			// Cases are gathered depth-first, so every variable at every level is scanned.
			Collection<ETTuningCase> elements = new ArrayList<ETTuningCase>();			
			for (ETTuningCase etTuningCase : BindVariablesEditorDialog.this.workingTuningJob.getTuningCases()) {
				recursivelyAddTuningCases(elements, etTuningCase);				
			}
			// Keys compare by name and then type and ignore the value, so the first case seen with
			// a given name and type owns that key.
			Map<ETBindVariable, ETTuningCase> uniqueNameAndTypeMap = new TreeMap<ETBindVariable, ETTuningCase>(new Comparator<ETBindVariable>() {
				@Override
				public int compare(ETBindVariable bv1, ETBindVariable bv2) {
					int sameName = bv1.getName().compareTo(bv2.getName());
					if (sameName == 0) {
						return bv1.getType().compareTo(bv2.getType());
					}
					return sameName;
				}
			});
			
			Collection<ETBindVariable> duplicateNameList = new ArrayList<ETBindVariable>();
			
			for (ETTuningCase etTuningCase : elements) {
				List<ETBindVariable> caseVariables = etTuningCase.getBindVariables();
				for (ETBindVariable etBindVariable : caseVariables) {
					ETBindVariable variableCopy = BindVariableUtil.copy(etBindVariable);
					if (!uniqueNameAndTypeMap.containsKey(variableCopy)) {
						uniqueNameAndTypeMap.put(variableCopy, etTuningCase);
						boolean duplicateNameExists = false;
						// Example: case A holds x of type T1 and case B holds x of type T2. A's
						// copy is new and finds only itself, so A is registered true. B's copy is
						// new and finds A's key with another type, so both copies join
						// duplicateNameList, B is registered false, and so is A if it is
						// top-level.
						for (ETBindVariable globalVariable : uniqueNameAndTypeMap.keySet()) {
							if (globalVariable.getName().equals(variableCopy.getName())) {
								if (!globalVariable.getType().equals(variableCopy.getType())) {
									//add the original global variable now as well!
									duplicateNameExists = true;
									duplicateNameList.add(variableCopy);
									duplicateNameList.add(globalVariable);
									BindVariableUtil.addBindVariable(variableCopy.getName(), etTuningCase, false);
									ETTuningCase globallyModifiableCase = uniqueNameAndTypeMap.get(globalVariable);
									if (globallyModifiableCase.getParent() == null) {
										BindVariableUtil.addBindVariable(globalVariable.getName(), globallyModifiableCase, false);
									}
								}
							}
						}
						if (!duplicateNameExists) {
							BindVariableUtil.addBindVariable(variableCopy.getName(), etTuningCase, true);
						}
					} else {
						// A name and type that has already been seen registers this case as
						// following, with true.
						BindVariableUtil.addBindVariable(variableCopy.getName(), etTuningCase, true);
					}
				}
			}
			
			//uncheck all of the sub items so that the user sees that they have to choose these
			for (ETBindVariable duplicateNameVariable : duplicateNameList) {
				List<ETTuningCase> sourceCases = BindVariableUtil.getSourceCases(duplicateNameVariable.getName(), true);
				for (ETTuningCase enabledCase : sourceCases) {
					//Only top level cases are updated here
					if (enabledCase.getParent() == null) {
						BindVariableUtil.addBindVariable(duplicateNameVariable.getName(), enabledCase, false);
					}
				}
				//the enabled cases are handled above, so remove this one from the global variables
				uniqueNameAndTypeMap.remove(duplicateNameVariable);
			}
			
			// Only names with a single type across all cases become root variables, since names
			// with duplicate types were removed above; in the example, neither copy of x reaches
			// the root.
			BindVariablesEditorDialog.this.rootCase.getBindVariables().addAll(uniqueNameAndTypeMap.keySet());
			// The flat list served only the variable scan; the viewer gets rootCase as its lone
			// top element.
			elements.clear();
			elements.add(BindVariablesEditorDialog.this.rootCase);
			return elements.toArray();
		}

		public void dispose() {
		}	
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		
		public Object[] getChildren(Object parentElement) {
			// Under the root come the working job's top-level cases; any other case lists its own
			// child cases.
			if (parentElement == BindVariablesEditorDialog.this.rootCase) {
				return BindVariablesEditorDialog.this.workingTuningJob.getTuningCases().toArray();
			}
			return ((ETTuningCase) parentElement).getChildrenCases().toArray();
		}

		public Object getParent(Object element) {
			return null;
		}

		public boolean hasChildren(Object element) {
			// The root always reports children; other cases report children only when they have
			// child cases.
			if (element == BindVariablesEditorDialog.this.rootCase) {
				return true;
			}
			return !((ETTuningCase) element).getChildrenCases().isEmpty();
		}
	}
	
}
