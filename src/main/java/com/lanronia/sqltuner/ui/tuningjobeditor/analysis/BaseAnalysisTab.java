/*
 * Supplies the shared frame for analysis tabs of the tuning job editor: subclasses provide the
 * viewer, execution script, selection text and check-all behaviour, and this class wires common
 * controls around them. createButtons and initContextMenu build refresh and execute controls, plus
 * check-all and uncheck-all menu items for checkbox tabs, and register them by integer type so
 * that updateActions can enable a button and its menu twin together. apply opens a wizard on the
 * execution script and then either runs the subclass's execute or opens the script in a new SQL
 * editor. Header and renderer colours are cached in the colors list and released by dispose.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.ui.forms.widgets.CustomImageHyperlink;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.wizards.analysis.AnalysisApplyWizard;
import com.lanronia.talon.epl.nebula.grid.viewer.GridViewerConfiguration;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.support.ETResourceManager;
import com.lanronia.talon.ui.support.SQLEditorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.themes.ColorUtil;

public abstract class BaseAnalysisTab {

	/**
	 * Keyed by button/menu type: 0 refresh, 1 execute, 4 check all, 5 uncheck all. Buttons exist
	 * only for 0 and 1, while itemMap can hold 0, 1, 4 and 5; updateAction looks the same type up
	 * in both maps and skips whichever map lacks it.
	 */
	private Map<Integer, CustomImageHyperlink> buttonMap = new HashMap<Integer, CustomImageHyperlink>();
	private Map<Integer, MenuItem> itemMap = new HashMap<Integer, MenuItem>();
	
	protected ETTuningJobEditorAnalysisPage analysisPage;
	/**
	 * Every colour returned by getCachedColor is recorded here, and dispose passes this list to
	 * the resource manager to unregister.
	 */
	protected List<Color> colors = new ArrayList<Color>();
	
	/**
	 * While non-null and in any state other than Job.NONE (waiting, sleeping or running),
	 * updateActions disables refresh; cancelRefresh cancels it.
	 */
	protected Job refreshJob;

	/**
	 * While non-null and in any state other than Job.NONE, canExecute returns false, so execute
	 * stays disabled until the job ends.
	 */
	protected Job executeJob;

	/**
	 * Page size handed to the apply wizard dialog: 550 pixels wide by 300 high.
	 */
	private static final int HEIGHT = 300;
	private static final int WIDTH = 550;

	public BaseAnalysisTab(ETTuningJobEditorAnalysisPage page) {
		analysisPage = page;
	}

	/**
	 * Creates the tab's controls in parent and returns its top composite. Tabs that are built
	 * with a managed form instead (the index tab: createControl) do not support it.
	 */
	public Composite createContents(Composite parent) {
		throw new UnsupportedOperationException();
	}
	
	protected void createButtons(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(4, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		comp.setLayout(layout);
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		adapt(comp);
		
		// The filler grabs the spare horizontal space, so the controls created after it sit at the
		// right end of the row.
		Composite filler = new Composite(comp, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.horizontalSpan = 1;
		filler.setLayoutData(gd);
		filler.setLayout(new GridLayout());
		adapt(filler);
		
		// button/menu type 0: refresh
		CustomImageHyperlink refresh = AnalysisTabButtonManager.createButton(comp, 0);
		// Registered under type 0 so that updateActions enables or disables it together with the
		// refresh menu item.
		buttonMap.put(0, refresh);
		refresh.setToolTipText(getLabelForRefresh());
		refresh.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// connect=true makes refresh connect the datasource first when it is not already
				// connected.
				refresh(true, true);
			}
		});
		adapt(refresh);

		AnalysisTabButtonManager.addSeparator(comp);

		// button/menu type 1: execute
		CustomImageHyperlink execute = AnalysisTabButtonManager.createButton(comp, 1);
		buttonMap.put(1, execute);
		execute.setToolTipText(getLabelForExecute());
		execute.addHyperlinkListener(new HyperlinkAdapter() {
			@Override
			public void linkActivated(HyperlinkEvent e) {
				apply();
			}
		});
		adapt(execute);
	}
	

	/**
	 * Counts only an Object[] input; any other input, null included, gives 0, which disables check
	 * all and uncheck all.
	 */
	protected int getModelItemCount() {
		if(getViewer().getInput() instanceof Object[]) {
			return ((Object[])getViewer().getInput()).length;
		} else {
			return 0;
		}
	}

	/**
	 * False while an execute job is pending or running; otherwise true only for a non-null script
	 * of length above zero.
	 */
	protected boolean canExecute() {
		if(executeJob != null && executeJob.getState() != Job.NONE) {
			return false;
		}
		
		String executingScript = getExecutionScript();
		if(executingScript != null && executingScript.length() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * With the default false, initContextMenu creates no Edit item.
	 */
	protected boolean canEdit() {
		return false;
	}

	/**
	 * With the default true, the context menu gets check-all, uncheck-all and execute items.
	 */
	protected boolean hasCheckBoxes() {
		return true;
	}

	/**
	 * Returns at once if the page control is disposed. Otherwise the work runs later on the UI
	 * thread (unless the page is disposed by then), so item counts and job states are read when
	 * the runnable runs, not when this is called.
	 */
	public void updateActions() {
		if(analysisPage.getPartControl().isDisposed()) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if(analysisPage.getPartControl().isDisposed()) {
					return;
				}
				int itemCount = getModelItemCount();
				// 4: check all, 5: uncheck all
				updateAction(4, itemCount > 0);
				updateAction(5, itemCount > 0);
				// Refresh is enabled only when no refresh job is active and a tuning case is
				// selected.
				boolean refreshEnabled = true;
				if(refreshJob != null && refreshJob.getState() != Job.NONE) {
					refreshEnabled = false;
				}
				if(analysisPage.getSelectedTuningCase() == null) {
					refreshEnabled = false;
				}
				updateAction(0, refreshEnabled);
				updateAction(1, canExecute());
			}
		});
	}
	
	public void cancelRefresh() {
		if(refreshJob != null) {
			refreshJob.cancel();
		}
	}
	
	/**
	 * Either lookup may be null (for example, no items 4 and 5 when hasCheckBoxes is false) or
	 * disposed; both cases are skipped.
	 */
	private void updateAction(int type, boolean enabled) {
		CustomImageHyperlink btn = buttonMap.get(type);
		if(btn != null && !btn.isDisposed()) {
			btn.setEnabled(enabled);
		}
		MenuItem item = itemMap.get(type);
		if(item != null && !item.isDisposed()) {
			item.setEnabled(enabled);
		}
	}
	
	protected String getLabelForUncheckAll() {
		return AnalysisTabButtonManager.getLabelForButton(5);
	}

	protected String getLabelForCheckAll() {
		return AnalysisTabButtonManager.getLabelForButton(4);
	}

	protected String getLabelForExecute() {
		return AnalysisTabButtonManager.getLabelForButton(1);
	}

	protected String getLabelForRefresh() {
		return AnalysisTabButtonManager.getLabelForButton(0);
	}

	/**
	 * Must not return null: copyToClipboard calls length() on the result.
	 */
	abstract protected String getSelectionTextContent();

	/**
	 * Needs getViewer to return a viewer with a control. Refresh and Copy are always added, Edit
	 * only when canEdit is true, and check all, uncheck all and execute only when hasCheckBoxes is
	 * true; each typed item goes into itemMap for updateAction.
	 */
	protected void initContextMenu() {
		Menu menu = new Menu(getViewer().getControl());

		final MenuItem itemRefresh = new MenuItem(menu, SWT.PUSH);
		itemRefresh.setText(getLabelForRefresh());
		itemMap.put(0, itemRefresh);
		itemRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refresh(true, true);
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		final MenuItem itemCopy = new MenuItem(menu, SWT.PUSH);
		itemCopy.setText(ETMessages.BaseAnalysisTab_3);
		itemCopy.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				copyToClipboard();
			}
		});

		// Final so that the menu-detect listener can reach it; null when canEdit is false.
		final MenuItem itemEdit;
		if(canEdit()) {
			itemEdit = new MenuItem(menu, SWT.PUSH);
			itemEdit.setText(ETMessages.BaseAnalysisTab_4);
			itemEdit.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					edit();
				}
			});
		} else {
			itemEdit = null;
		}
		
		if(hasCheckBoxes()) {
			new MenuItem(menu, SWT.SEPARATOR);
	
			MenuItem itemCheckAll = new MenuItem(menu, SWT.PUSH);
			itemCheckAll.setText(getLabelForCheckAll());
			itemMap.put(4, itemCheckAll);
			itemCheckAll.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					internalSetAllChecked(true);
				}
			});
	
			final MenuItem itemUncheckAll = new MenuItem(menu, SWT.PUSH);
			itemUncheckAll.setText(getLabelForUncheckAll());
			itemMap.put(5, itemUncheckAll);
			itemUncheckAll.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					internalSetAllChecked(false);
				}
			});
	
			new MenuItem(menu, SWT.SEPARATOR);
	
			MenuItem itemExecute = new MenuItem(menu, SWT.PUSH);
			itemExecute.setText(getLabelForExecute());
			itemMap.put(1, itemExecute);
			itemExecute.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					apply();
				}
			});
		}
		
		getViewer().getControl().setMenu(menu);

		// Runs each time the menu is about to show, so Copy (and Edit) enable only for a non-empty
		// selection at that moment.
		getViewer().getControl().addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				boolean selectionNotEmpty = !getViewer().getSelection().isEmpty();
				itemCopy.setEnabled(selectionNotEmpty);
				if(canEdit() && itemEdit != null) {
					itemEdit.setEnabled(selectionNotEmpty);
				}
			}
		});

		// The key check needs every modifier bit of the stroke in stateMask but ignores extra
		// ones: with Ctrl+Shift held, CTRL & (CTRL|SHIFT) equals CTRL, so it still copies. If
		// parsing fails, no copy shortcut is installed.
		try {
			final KeyStroke copyKeyStroke = KeyStroke.getInstance("Ctrl+c"); //$NON-NLS-1$
			getViewer().getControl().addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (copyKeyStroke != null && 
							(copyKeyStroke.getNaturalKey() == e.keyCode) &&
							((copyKeyStroke.getModifierKeys() & e.stateMask) == copyKeyStroke.getModifierKeys())) {
						copyToClipboard();
					} 
				}
			});
		} catch (ParseException e) {
			// do nothing
		}
	}
	
	/**
	 * Each call opens and disposes its own Clipboard; for empty selection text nothing is set, so
	 * the clipboard keeps its previous contents.
	 */
	private void copyToClipboard() {
		Clipboard clipboard = new Clipboard(Display.getDefault());
		String selectionText = getSelectionTextContent();
		if(selectionText.length() > 0) {
			clipboard.setContents(new Object[] { selectionText }, new Transfer[] { TextTransfer.getInstance() });
		}
		clipboard.dispose();
	}

	
	protected CustomImageHyperlink getButton(int type) {
		return buttonMap.get(type);
	}
	
	abstract protected void setAllChecked(boolean checked);
	
	/**
	 * After the subclass changes check states, updateActions re-evaluates which buttons and menu
	 * items are enabled.
	 */
	private void internalSetAllChecked(boolean checked) {
		setAllChecked(checked);
		updateActions();
	}
	
	/**
	 * Does nothing without a datasource. When connect is true and the datasource is disconnected,
	 * it asks the editor to connect, and for a SQL Server datasource it also clears the results
	 * page messages.
	 */
	protected void refresh(boolean connect, boolean fullRefresh) {
		IETDatasource ds = analysisPage.getTuningJobManager().getDatasource();
		if(ds != null) {
			if(connect && !isDatasourceConnected()) {
				analysisPage.getEditor().connectToProvider(true, true, null);
				if(ds.getServerType() == EnumServerType.SQLSERVER) {
					ETTuningJobEditorResultsPage resultsPage = ((ETTuningJobEditorResultsPage)analysisPage.getEditor().findPage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage")); //$NON-NLS-1$
					resultsPage.clearMessages(null);
				}
			}
		}
	}

	/**
	 * False without a datasource; otherwise TunerUIUtils decides by the datasource's unique
	 * identifier.
	 */
	protected boolean isDatasourceConnected() {
		IETDatasource ds = analysisPage.getTuningJobManager().getDatasource();
		if(ds != null) {
			return TunerUIUtils.isDataSourceConnected(ds.getUniqueIdentifier());
		}
		return false;
	}

	
	/**
	 * The wizard is built from the current execution script and the subclass labels, and the
	 * dialog blocks until closed. On OK, wizard.isExecute chooses between execute and
	 * sendToEditor; any other result does nothing.
	 */
	protected void apply() {
		
		AnalysisApplyWizard wizard = new AnalysisApplyWizard(analysisPage
				.getTuningJobManager().getDatasourceID(),
				getExecutionScript(),
				getLabelForApplyWizard(), getLabelForApplyWizardPage(), getLabelForApplyWizardPageDescription());
		WizardDialog wizardDialog = new WizardDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), wizard);

		wizardDialog.setBlockOnOpen(true);
		wizardDialog.setPageSize(WIDTH, HEIGHT);
		wizard.init();

		if (wizardDialog.open() == IDialogConstants.OK_ID) {
			if (wizard.isExecute()) {
				execute();
			} else {
				sendToEditor();
			}
		}

	}
	
	protected abstract void execute();
	
	protected void edit() {
		// to be overriden to support edit
	}
	
	protected abstract String getLabelForApplyWizard();
	
	protected abstract String getLabelForApplyWizardPage();
	
	protected abstract String getLabelForApplyWizardPageDescription();

	protected abstract String getExecutionScript();
	
	/**
	 * Requires a selected tuning case, since its name is appended to the prefix message.
	 */
	protected String getEditorName() {
		return new StringBuilder().append(ETMessages.BaseAnalysisTab_0).append(analysisPage.getSelectedTuningCase().getName()).toString();
	}
	
	/**
	 * Opens nothing for an empty script. The same string serves as name and tooltip, and the
	 * editor is created later on the UI thread, bound to the tuning job's datasource id.
	 */
	protected void sendToEditor() {
		final String pContent = getExecutionScript();
		if(pContent.length() == 0) {
			return;
		}
		final String name = getEditorName();
		final String tooltip = getEditorName();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				SQLEditorManager.createNewSQLEditor(
					ETWorkbenchUtil.getActiveWorkbenchWindow(),
					name,
					pContent,
					tooltip,
					analysisPage.getTuningJobManager().getDatasourceID(),
					false,
					false);
			}
		});
	}
	
	protected Image getCachedImage(ETSharedImageEnum image) {
		Image img = ETIconManager.getSharedCachedImage(image);
		return img;
	}

	/**
	 * Gives the control the page toolkit's form look; the two false arguments turn off focus and
	 * keyboard tracking.
	 */
	protected void adapt(Control control) {
		analysisPage.getToolkit().adapt(control, false, false);
	}
	
	abstract public Viewer getViewer();
	
	/**
	 * ColorUtil.blend weights the first RGB by the ratio percent: each channel is (ratio*c1 +
	 * (100-ratio)*c2)/100. A border channel of 200 blended at 15 with white gives (3000 +
	 * 21675)/100 = 246, a pale tint; the mouse-down colour is 96% of the toolbar background with
	 * 4% black, slightly darker.
	 */
	protected GridViewerConfiguration getViewerConfiguration() {
		FormColors formColors = getFormColors();
		Display display = Display.getDefault();
		RGB whiteRGB = display.getSystemColor(SWT.COLOR_WHITE).getRGB();
		RGB blackRGB = display.getSystemColor(SWT.COLOR_BLACK).getRGB();
		RGB bgRGB = formColors.getColor(IFormColors.TB_BG).getRGB();
		RGB borderRGB = formColors.getColor(IFormColors.BORDER).getRGB();
		
		GridViewerConfiguration viewerConfiguration = new GridViewerConfiguration();
		viewerConfiguration.setHeaderBackgroundColor(getCachedColor(ColorUtil.blend(borderRGB, whiteRGB, 15)));
		viewerConfiguration.setHeaderHoverColor(getCachedColor(ColorUtil.blend(bgRGB, whiteRGB, 10)));
		viewerConfiguration.setHeaderMouseDownColor(getCachedColor(ColorUtil.blend(bgRGB, blackRGB, 96)));
		return viewerConfiguration;
	}

	protected FormColors getFormColors() {
		return analysisPage.getEditor().getToolkit().getColors();
	}

	/**
	 * An RGB is got from the resource manager once and recorded in colors, so dispose unregisters
	 * it; later calls, such as each paint of a cell, reuse it.
	 */
	protected Color getCachedColor(RGB rgb) {
		return TunerUIUtils.getCachedColor(colors, rgb);
	}

	/**
	 * Same blend as the header background, so renderer cells match the grid header.
	 */
	protected Color getBackgroundColorForRenderer() {
		RGB borderRGB = getFormColors().getColor(IFormColors.BORDER).getRGB();
		RGB whiteRGB = Display.getDefault().getSystemColor(SWT.COLOR_WHITE).getRGB();
		return getCachedColor(ColorUtil.blend(borderRGB, whiteRGB, 15));
	}

	/**
	 * Only the colours gathered by getCachedColor are released here; buttons and menus are not
	 * disposed by this method.
	 */
	public void dispose() {
		ETResourceManager.unregisterColors(colors);
	}
	
}
