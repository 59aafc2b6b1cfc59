/*
 * Shows the analysis of a selected tuning case as a form page. The upper part holds a read-only
 * SQL preview and a query diagram. Below them is a tab folder with index analysis, table
 * statistics, column statistics and either plan guides (SQL Server 9.0 or later) or stored
 * outlines (Oracle before 11.1). Two tool-bar combos pick a root case and a case from its tree; a
 * background thread debounces their selection events and then, on the UI thread, sets the shared
 * selectedTuningCase and reloads every section through updateGridSelection. Model-change
 * notifications keep the combos and a cached child-case list in step, and populate stores analysis
 * results on a case, pushing them to the tabs only when that case is the one shown.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dboptimizer.core.ui.forms.widgets.ETControlContribution;
import com.lanronia.diagram.emf.Column;
import com.lanronia.diagram.emf.ContainerNode;
import com.lanronia.diagram.emf.Index;
import com.lanronia.diagram.emf.RootQuery;
import com.lanronia.diagram.emf.TableContainer;
import com.lanronia.diagram.part.CustomScalableFreeformRootEditPart;
import com.lanronia.diagram.part.CustomZoomManager;
import com.lanronia.diagram.ui.editor.DiagramLegend;
import com.lanronia.diagram.ui.editor.GraphicalViewerCreator;
import com.lanronia.sqltuner.core.model.ETOutline;
import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobControllerEvent;
import com.lanronia.sqltuner.core.tuningjob.manager.IModelChangeListener;
import com.lanronia.sqltuner.core.utils.IndexConfig;
import com.lanronia.sqltuner.core.utils.IndexElementComparator;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.AbstractMessagingFormPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ExtractColumnStatiscticsAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.ExtractTableStatiscticsAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.PopulateOutlinesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.PopulatePlanGuidesAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.outlines.OutlinesTab;
import com.lanronia.sqltuner.ui.tuningjobeditor.planguides.PlanGuidesTab;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.CasesNameLabelProvider;
import com.lanronia.sqltuner.ui.tuningjobeditor.selection.CrossSelectionManager;
import com.lanronia.talon.core.ETTalonCorePlugin;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTableViewer;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTreeViewer;
import com.lanronia.talon.epl.nebula.grid.viewer.GridViewerConfiguration;
import com.lanronia.talon.ui.support.ETResourceManager;
import com.lanronia.ui.SQLEditorPlugin;
import com.lanronia.ui.text.sql.SQLEditorEnvironment;
import com.lanronia.ui.text.sql.SQLProjectionViewer;
import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.nebula.jface.gridviewer.GridTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.themes.ColorUtil;

@SuppressWarnings("restriction")
public class ETTuningJobEditorAnalysisPage extends AbstractMessagingFormPage implements IModelChangeListener {
	
	/**
	 * Identifier of this page in the editor; it also prefixes the contribution ids of the two case
	 * combos built in createToolBar.
	 */
	public static final String PAGE_ID = "com.lanronia.sqltuner.ui.tuningjobeditor.analysisPage"; //$NON-NLS-1$
	
	/** Milliseconds to wait for selection. */
	private static final long SELECTIONPAUSE = 300;

	/** Key for identifying the form in the layout. */
	private static final String FORM = "form"; //$NON-NLS-1$
	
	private FormToolkit toolkit;
	private CTabFolder tabFolder;
	private StackLayout fNotebookLayout;
	private Composite fNotebook;
	private Composite indexSection;
	private Composite tableStatisticsSection;
	private Composite columnStatisticsSection;
	private Composite outlinesSection;
	private Composite planguideSection;
	private Composite legendParent;
	private Composite legend;
	private ComboViewer rootCasesViewer;
	private ComboViewer childCasesViewer;
	/**
	 * Combo type flags: ROOT means the root-case combo and CHILD the case-tree combo, in
	 * createCasesViewer, getCasesForCombo, the content provider and ComboWatcher.
	 */
	public static final int ROOT=0;
	public static final int CHILD=1;
	private GraphicalViewerCreator viewerCreator;
	private SQLProjectionViewer textViewer;
	private Document document;
	private ETTuningCase selectedTuningCase;
	/**
	 * When true, the automatic refreshes from setActive and refreshAllTabs pass connect=false to
	 * performRefresh; the manual refresh actions always pass true.
	 */
	private boolean loadPersistedData;
	private IndexAnalysisTab indexAnalysisTab;
	private ColumnStatisticsTab columnStatisticsTab;
	private TableStatisticsTab tableStatisticsTab;
	private OutlinesTab outlinesTab;
	private PlanGuidesTab planGuideTab;
	protected List<Color> colors = new ArrayList<Color>();
	protected List<Image> images = new ArrayList<Image>();
	private CrossSelectionManager crossSelectionManager;
	/**
	 * Set first thing in dispose; ends the ComboWatcher loop and makes setActive and both refresh
	 * actions skip their work.
	 */
	private boolean disposed;
	private ComboWatcher comboWatcher;
	/**
	 * Cache of the child combo's elements; getCasesForCombo rebuilds it when null or empty, and it
	 * is set to null whenever the root selection or a case in the model changes so the next read
	 * rebuilds it.
	 */
	private List<ETTuningCase> childCasesComboList;
	private Log log;
	
	public ETTuningJobEditorAnalysisPage(FormEditor editor, ETTuningCase persistedTuningCase) {
		
		super(editor, PAGE_ID, ETMessages.ETTuningJobEditorAnalysisPage_0 );
		// Statistics tabs exist only for Oracle or for SQL Server 9.0 and later; because the two
		// checks require different server types, at most one of planGuideTab and outlinesTab is
		// created, and Oracle 11.1 or later gets neither.
		if ((addOracleTabs()) || (addSQLServerTabs())) {
		    columnStatisticsTab = new ColumnStatisticsTab(this);
		    tableStatisticsTab = new TableStatisticsTab(this);
		    
		    if (addSQLServerTabs()) {
                planGuideTab = new PlanGuidesTab(this);
            }
		    else if (useOracleOutlines()) {
		        outlinesTab = new OutlinesTab(this);
		    }
		}
		// createIndexSection builds another IndexAnalysisTab when the controls are made, and that
		// newer instance replaces this one in the field.
		indexAnalysisTab = new IndexAnalysisTab(this);
		document = new Document();
		if (persistedTuningCase != null) {
			selectedTuningCase = persistedTuningCase;
		}
		// A persisted case becomes the initial selection, and the automatic refreshes run without
		// connecting until setLoadPersistedData clears the flag.
		loadPersistedData = persistedTuningCase != null;
        log = ETLogFactory.getLog(ETTalonCorePlugin.getDefault(), ETTalonCorePlugin.class);
	}
	
	private boolean addOracleTabs(){
		// Yields false when the manager has no datasource, so such a page gets only the index tab.
		boolean addable = getTuningJobManager().getDatasource() != null ? 
				getTuningJobManager().getDatasource().getServerType() == EnumServerType.ORACLE : false;
		return addable;
	}

	private boolean addSQLServerTabs(){
	    // True only for SQL Server whose version, parsed into a ServerVersion, compares at or
	    // above V9_0; no datasource also gives false.
	    boolean addable = getTuningJobManager().getDatasource() != null ?
	            getTuningJobManager().getDatasource().getServerType() == EnumServerType.SQLSERVER
	                    && (new ServerVersion(getTuningJobManager().getDatasource().getServerVersion()).compareTo(ServerVersion.V9_0) >= 0)
	           : false;
    return addable;
	}
	
	   private boolean useOracleOutlines(){
           // Oracle servers whose version number compares below V11_1 get the outlines tab; unlike
           // addSQLServerTabs this reads getServerVersionNumber directly.
           if (getTuningJobManager().getDatasource() != null &&
        		   getTuningJobManager().getDatasource().getServerType() == EnumServerType.ORACLE &&
                   getTuningJobManager().getDatasource().getServerVersionNumber().compareTo(ServerVersion.V11_1) < 0) {
               return true;
        }
        return false;
    }	

	/**
	 * @see org.eclipse.ui.forms.editor.FormPage#createFormContent(org.eclipse.ui.forms.IManagedForm)
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {

		ScrolledForm form= managedForm.getForm();
		toolkit= managedForm.getToolkit();

		form.setText(ETMessages.ETTuningJobEditorAnalysisPage_1);
		form.setImage(getCachedImage( ETSharedImageEnum.INDEX));

		IToolBarManager manager= form.getToolBarManager();

		// The tool bar is built first; creating its combos wraps them in viewers, starts the
		// ComboWatcher and gives the combos their first input.
		createToolBar(manager);
		getEditor().getActionBarContributor().contributeToToolBar(manager);

		toolkit.decorateFormHeading(form.getForm());

		GridLayout formLayout = new GridLayout();
		formLayout.marginWidth = 0;
		formLayout.marginHeight = 0;

		form.getBody().setLayout(new GridLayout());
		// Create the main composite for the designer
		Composite comp = toolkit.createComposite(form.getBody(), SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		comp.setLayout(gridLayout);

		// Create the Outer Form
		CustomSashForm sash = new CustomSashForm(comp, SWT.VERTICAL);
		// The managed form is attached to the sash under the FORM key.
		sash.setData(FORM, managedForm);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The upper pane (SQL text and diagram) is created before the lower tab pane, so the 60/40
		// weights give the upper pane 60 percent of the height.
		createCaseSection(sash, managedForm);
		createTabs(sash, managedForm);
		
		sash.hookResizeListener();
		sash.setWeights(new int[] { 60, 40 });
		toolkit.adapt(sash);
		
		// Runs after both panes exist, so the SQL text, diagram and every tab viewer can be reset
		// and then refilled for the current case; afterwards the page registers for model changes.
		updateGridSelection();
		
		// Listen for changes of the tuning job model
		getTuningJobManager().addModelChangeListener(this);
		
		// Must follow createCaseSection and createTabs, because the selectors wrap the index grid
		// viewer, the diagram viewer and the SQL text viewer those methods create.
		createCrossSelectionManager();

		// add the help
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
                form.getContent(), "com.lanronia.sqltuner.help.tuner_job_analysis_tab"); //$NON-NLS-1$
	}
	
	/**
	 * Links the index grid, the diagram and the SQL preview through one CrossSelectionManager,
	 * each wrapped in its own selector; the cast assumes the index tab's viewer is a
	 * GridTableViewer.
	 */
	private void createCrossSelectionManager() {
		
		crossSelectionManager = new CrossSelectionManager();
		
		IndexAnalysisTabSelector indexSelector = 
			new IndexAnalysisTabSelector((GridTableViewer) indexAnalysisTab.getViewer());
		
		// Register the index selector with the cross-selection manager
		crossSelectionManager.registerSelectionProvider(indexSelector);
		
		DiagramSelector diagramSelector = 
			new DiagramSelector(this.viewerCreator.getGraphicalViewer());
		
		// Register the Diagram selector with the cross-selection manager
		crossSelectionManager.registerSelectionProvider(diagramSelector);
		
		SQLProjectionViewerSelector sqlSelector =
			new SQLProjectionViewerSelector(this.textViewer, this);
		
		// Register the SQL selector with the cross-selection manager
		crossSelectionManager.registerSelectionProvider(sqlSelector);
	
	}
	
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		
		if (active) {
			// update the diagram zoom when the page becomes active
			if (viewerCreator != null) {
				CustomZoomManager zoomManager = 
					((CustomScalableFreeformRootEditPart )viewerCreator.getGraphicalViewer().getRootEditPart()).getZoomManager();
				
				// Zoom is first set to 1 to fire the update of the zoom list and actions, the
				// levels are rebuilt, and zoom drops to the minimum level, capped at 1; for
				// example a minimum of 1.5 ends at 1, while 0.6 stays 0.6.
				zoomManager.setZoom(1); // trigger the event which updates zoom list, current zoom and actions
				zoomManager.initializeZoomLevels();
				zoomManager.setZoom(zoomManager.getMinZoom());
				if (zoomManager.getZoom() > 1) {
					// never zoom in beyond 100%
					zoomManager.setZoom(1);
				}
				// A selected case that has no query yet is then loaded with a full refresh that
				// connects unless persisted data is being loaded; all of this runs only once the
				// diagram exists.
				ETTuningCase tuningCase = getSelectedTuningCase();
				if(tuningCase == null || disposed  ) {
					return;
				}
				
				if (tuningCase.getQuery() == null) {
					performRefresh(loadPersistedData ? false : true, true);
				}
			}
		}
	}
	
	/**
	 * Creates the sections for a composite.
	 * 
	 * @param parentComposite the composite to add the section
	 */
	private void createTabs(final Composite parentComposite,
				final IManagedForm managedForm) {
		
		// The tab folder gets a height hint of 0 and only shows the tab headers; the page bodies
		// live in fNotebook, whose StackLayout shows one section at a time.
		Composite sectionClient = new Composite(parentComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginTop = 2;
		gridLayout.marginBottom = 0;
		sectionClient.setLayout(gridLayout);
		GridData sectionData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sectionClient.setLayoutData(sectionData);
		sectionClient.setBackground(getCachedColor(new RGB(0xff, 0xff, 0xff)));
		toolkit.adapt(sectionClient, false, false);
		
		tabFolder = new CTabFolder(sectionClient, SWT.TOP);
		toolkit.getColors().initializeSectionToolBarColors();
		Color selectedColor = toolkit.getColors().getColor(
				IFormColors.TB_BG);
		// The selected tab is painted as a gradient from the tool-bar background to the form
		// background across its full height.
		tabFolder.setSelectionBackground(
				new Color[] { selectedColor,
						toolkit.getColors().getBackground() },
				new int[] { 100 }, true);
		toolkit.adapt(tabFolder, true, true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.heightHint = 0;
		gd.horizontalSpan = 3;
		tabFolder.setLayoutData(gd);
		// Switching tabs only swaps which notebook section is on top; no data is reloaded.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateTabSelection();
			}
		});
		
		fNotebook = toolkit.createComposite(sectionClient);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 3;
		gd.heightHint = 140;
		gd.widthHint = 140;
		fNotebook.setLayoutData(gd);
		fNotebookLayout = new StackLayout();
		fNotebook.setLayout(fNotebookLayout);
		
		// Tabs are added in a fixed order that updateTabSelection relies on: 0 indexes, 1 table
		// statistics, 2 column statistics, 3 plan guides or outlines.
		CTabItem indexIitem = new CTabItem(tabFolder, SWT.DROP_DOWN);
		indexIitem.setText(ETMessages.ETTuningJobEditorAnalysisPage_4);
		indexIitem.setImage(getCachedImage( ETSharedImageEnum.INDEX));
		if ((addOracleTabs()) || addSQLServerTabs()){
			CTabItem tableItem = new CTabItem(tabFolder, SWT.DROP_DOWN);
			tableItem.setText(ETMessages.ETTuningJobEditorAnalysisPage_5);
			tableItem.setImage(getCachedImage( ETSharedImageEnum.TABLE));
			CTabItem columnItem = new CTabItem(tabFolder, SWT.DROP_DOWN);
			columnItem.setText(ETMessages.ETTuningJobEditorAnalysisPage_6);
			columnItem.setImage(getCachedImage( ETSharedImageEnum.COLUMN));
			if (addSQLServerTabs()) {
	            CTabItem planGuideItem = new CTabItem(tabFolder, SWT.DROP_DOWN);
	            planGuideItem.setText(ETMessages.ETTuningJobEditorAnalysisPage_24);
	            planGuideItem.setImage(getCachedImage( ETSharedImageEnum.STORED_OUTLINE));				
			}
            else if (useOracleOutlines()) {
	            CTabItem outlineItem = new CTabItem(tabFolder, SWT.DROP_DOWN);
	            outlineItem.setText(ETMessages.ETTuningJobEditorAnalysisPage_22);
	            outlineItem.setImage(getCachedImage( ETSharedImageEnum.STORED_OUTLINE));  
			}				
		}
		
		// Sections are created under the same conditions as their tabs, so each selectable tab
		// index has a section to show.
		createIndexSection(fNotebook, managedForm);
		if ((addOracleTabs()) || addSQLServerTabs()){
			createTableStatsSection(fNotebook);
			createColumnStatsSection(fNotebook);
			if (addSQLServerTabs()) {
	            createPlanguideSection(fNotebook);			    
			}
	        else if (useOracleOutlines()) {
	            createOutlinesSection(fNotebook);
	        }
		}
		// Selecting a tab from code does not fire the selection listener, so updateTabSelection is
		// called directly to set the first top control.
		tabFolder.setSelection(0);
		updateTabSelection(); 
	}

	/**
	 * Maps the selected tab index to its notebook section; index 3 picks planguideSection on SQL
	 * Server 9.0 or later, otherwise outlinesSection, and any other index leaves the top control
	 * as it was.
	 */
	private void updateTabSelection() {
		int index = tabFolder.getSelectionIndex();
		Control oldPage = fNotebookLayout.topControl;
		switch (index) {
			case 0 :
				fNotebookLayout.topControl = indexSection;
				break;
			case 1 :
				fNotebookLayout.topControl = tableStatisticsSection;
				break;
			case 2 :
				fNotebookLayout.topControl = columnStatisticsSection;
				break;
			case 3 :
				if (addSQLServerTabs()) {
					fNotebookLayout.topControl = planguideSection;
				}
				else {
					fNotebookLayout.topControl = outlinesSection;
				}
				break;
		}
		// A StackLayout shows a new top control only after a layout pass, which is skipped when
		// the visible section did not change.
		if (oldPage != fNotebookLayout.topControl) {			
			fNotebook.layout();
		}
	}

	private void createCaseSection(Composite parentComposite, final IManagedForm managedForm){
		
		int caseSectionHeight=150;
		
		Composite sectionClient = new Composite(parentComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		sectionClient.setLayout(gridLayout);
		GridData sectionData = new GridData(SWT.FILL, SWT.FILL, true, true);
		sectionClient.setLayoutData(sectionData);
		sectionClient.setBackground(getCachedColor(new RGB(0xff, 0xff, 0xff)));
		
		// Splits the upper pane horizontally; the preview is created first, so it takes the 40
		// weight on the left and the diagram the 60 weight on the right.
		CustomSashForm sash = new CustomSashForm(sectionClient, SWT.HORIZONTAL);
		sash.setData(FORM, managedForm);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = caseSectionHeight;
		gd.widthHint = 100;
		sash.setLayoutData(gd);
		sash.setBackground(getCachedColor(new RGB(0xff, 0xff, 0xff)));
		
		// Create text widget on left
		createSQLPreview(sash);
		
		// Create diagram widget on right
		createSQLDiagram(sash);
		sash.hookResizeListener();
		
		sash.setWeights(new int[] { 40, 60 });
	}
	
	private Composite createSQLDiagram(Composite composite){
		
		// Two-column grid: the diagram area in the first column and the DiagramLegend in the
		// second, which the legend action hides and shows.
		legendParent = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(2,false);
		layout.marginWidth = 0;
		layout.marginTop = 0;
		legendParent.setLayout(layout);
		legendParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.adapt(legendParent, false, false);
		
		Composite diagramSection = new Composite(legendParent, SWT.BORDER);
		diagramSection.setLayout(new FillLayout());
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalIndent = 5;
		diagramSection.setLayoutData(data);
		// viewerCreator is the diagram that setDiagramContents, the zoom handling in setActive and
		// the cross-selection manager work with.
		viewerCreator = new GraphicalViewerCreator();
		viewerCreator.createGraphicalViewer(diagramSection, getTuningJobManager());
		legend = DiagramLegend.getDiagramLegend(legendParent);
		getToolkit().adapt(diagramSection, false, false);
		return diagramSection;
	}
	
	private Composite createSQLPreview(Composite composite){
		
		Composite comp = new Composite(composite, SWT.NONE);
		comp.setLayout(new GridLayout());
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.adapt(comp, false, false);
		
		Composite textSection = new Composite(comp, SWT.BORDER);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		textSection.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		textSection.setLayoutData(data);
		createStyledText(textSection);
		getToolkit().adapt(textSection, false, false);
		return textSection;
	}
	
	private void createStyledText(Composite composite){
		
		// Read-only viewer without rulers; the parser version taken from the datasource configures
		// both the viewer and the document so their SQL handling agrees.
		textViewer = new SQLProjectionViewer(composite, null, null, true, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersionByDatasource(getTuningJobManager().getDatasource());
		textViewer.setDocument(document);
		StyledText styledTextPreview = textViewer.getTextWidget();
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.horizontalSpan = 2;
		styledTextPreview.setLayoutData(gridData);
		styledTextPreview.setKeyBinding(65 | SWT.MOD1, ST.SELECT_ALL);
		Font font = JFaceResources.getTextFont();
		styledTextPreview.setFont(font);
		SQLSourceViewerConfiguration configuration = new SQLSourceViewerConfiguration();
		configuration.setParserVersion(parserVersion);
		textViewer.configure(configuration);
		// The document set up here is the same one updateSQLText and ComboWatcher later fill with
		// each case's statement.
		SQLEditorEnvironment.setupDocument(document,parserVersion, SQLEditorPlugin.getDefault().getPreferenceStore());
		// Editing is switched off on the viewer as well as through the READ_ONLY widget style.
		textViewer.setEditable(false);
	}
	
	/**
	 * Creates the toolbar actions.
	 * 
	 * @param manager the tool bar manager to add the items to
	 */
	private void createToolBar(IToolBarManager manager) {

		// add a label for the cases combo
	    IContributionItem casesLabel = new ControlContribution(this.getContentDescription()) {
            // The label sits in a zero-margin composite with a 5-pixel right margin, which
            // separates it from the root combo.
            @Override
            protected Control createControl(Composite parent) {
                Composite comp = new Composite(parent, SWT.NONE);
                GridLayout layout = new GridLayout();
                layout.marginWidth = 0;
                layout.marginHeight = 0;
                layout.marginRight = 5;
                comp.setLayout(layout);
                
                Label label = new Label(comp, SWT.CENTER);
                label.setText(ETMessages.ETTuningJobEditorAnalysisPage_17);
                label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true));
                
                return comp;
            }
	    };
		
		// add the root cases combo
		ETControlContribution rootCasesCombo = new ETControlContribution(PAGE_ID + ".rootCasesCombo") { //$NON-NLS-1$
			@Override
			protected Control createControl(Composite parent) {
				
				Composite comp = new Composite(parent, SWT.NONE);
				GridLayout layout = new GridLayout();
				layout.marginWidth = 0;
				layout.marginHeight = 0;
				layout.marginRight = 3;
				comp.setLayout(layout);
				
				Combo combo = new Combo(comp, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
				GridData data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
				data.minimumWidth = 120;
				combo.setLayoutData(data);
				// The root combo's drop-down shows up to 40 entries and the child combo's up to
				// 10.
				combo.setVisibleItemCount(40);
				// Builds and stores rootCasesViewer; it has to exist before the child combo is
				// made, because the child's first input reads the root selection.
				createCasesViewer(ROOT, combo);
				return comp;
			}
		};

		// add the child cases combo
		ETControlContribution childCasesCombo = new ETControlContribution(PAGE_ID + ".childCasesCombo") { //$NON-NLS-1$
			@Override
			protected Control createControl(Composite parent) {
				
				Composite comp = new Composite(parent, SWT.NONE);
				GridLayout layout = new GridLayout();
				layout.marginWidth = 0;
				layout.marginHeight = 0;
				layout.marginRight = 3;
				comp.setLayout(layout);
				
				Combo combo = new Combo(comp, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
				
				GridData data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
				data.minimumWidth = 120;
				combo.setLayoutData(data);
				combo.setVisibleItemCount(10);
				
				createCasesViewer(CHILD, combo);
				return comp;
			}
		};

		// -------------- Refresh --------------------------------		
		final Action refreshAction = new Action(ETMessages.ETTuningJobEditorAnalysisPage_15) {
			@Override
			public void run() {
				// Both refresh actions connect; this plain one passes refreshAll false and the
				// full refresh passes true, and neither runs without a selected case or after
				// dispose.
				ETTuningCase tuningCase = getSelectedTuningCase();
				if(tuningCase != null && !disposed) {
					performRefresh(true, false);					  
				}
			}
		};
		refreshAction.setImageDescriptor(ImageDescriptor.createFromImage(getCachedImage( ETSharedImageEnum.REFRESH)));
		
		// -------------- Full Refresh --------------------------------
		final Action fullRefreshAction = new Action(ETMessages.ETTuningJobEditorAnalysisPage_18) {			
			@Override
			public void run() {				
				ETTuningCase tuningCase = getSelectedTuningCase();
				if(tuningCase != null && !disposed) {
					performRefresh(true, true);					  
				}
			}
		};
		fullRefreshAction.setImageDescriptor(ImageDescriptor.createFromImage(getCachedImage( ETSharedImageEnum.REFRESH_GREEN)));		

		// ---------  refresh toolbar item with pulldown menu ---------
		IContributionItem refreshToolBarItem = new ContributionItem() {
		    
		    @Override
		    public void fill(final ToolBar parent, int index) {		        		        
		        // Clicking the drop-down arrow (event.detail == SWT.ARROW) opens a menu with both
		        // refresh actions; clicking the button itself runs the plain refresh.
		        final ToolItem toolItem = new ToolItem(parent, SWT.DROP_DOWN);
                toolItem.setToolTipText(ETMessages.ETTuningJobEditorAnalysisPage_15); 
                toolItem.setImage(getCachedImage(ETSharedImageEnum.REFRESH));	     
                
                toolItem.addListener(SWT.Selection, new Listener() {
                    @Override
                    public void handleEvent(Event event) {
                        if (event.detail == SWT.ARROW) {
                            // The menu is built anew on each arrow click from the two actions.
                            Menu menu = new Menu (parent);
                            ActionContributionItem refreshContributionItem = new ActionContributionItem(refreshAction);
                            refreshContributionItem.fill(menu, SWT.NULL);
                            ActionContributionItem fullRefreshContributionItem = new ActionContributionItem(fullRefreshAction);
                            fullRefreshContributionItem.fill(menu, -1);
                            
                            // show the pull-down menu
                            Rectangle bounds = toolItem.getBounds ();
                            // The item's bottom-left corner is converted from tool-bar to display
                            // coordinates, so the menu opens just below the button.
                            Point point = parent.toDisplay (bounds.x, bounds.y + bounds.height);
                            menu.setLocation (point);
                            menu.setVisible (true);
                        } else {
                            refreshAction.run();
                        }
                    }
                });		
		    }      		    
		};				

		// add the legend item
		final Action legendAction = new Action(ETMessages.ETTuningJobEditorAnalysisPage_23) {
			@Override
			public void run() {
				// exclude is set to the current visibility before flipping it: a legend being
				// hidden is also dropped from the grid layout so the diagram can take the width,
				// and when shown again exclude is false; the relayout is deferred with asyncExec.
				if(legend != null){
					((GridData)legend.getLayoutData()).exclude = legend.isVisible();
					legend.setVisible(!legend.isVisible());
					Display.getDefault().asyncExec(new Runnable() {
						
						public void run() {
							legendParent.layout(false);
						}
					});
				}
			}
		};
		legendAction.setImageDescriptor(ETIconManager.getSharedCachedImageDescriptor(ETSharedImageEnum.LEGEND_ICON));
		
		// Tool-bar order: label, root combo, child combo, refresh drop-down, legend toggle.
		manager.add(casesLabel);
		manager.add(rootCasesCombo);
		manager.add(childCasesCombo);
		manager.add(refreshToolBarItem);
		manager.add(legendAction);
	}
	
	private void createCasesViewer(int comboType, Combo combo){
		
		ComboViewer comboViewer = new ComboViewer(combo) {
			@Override
			protected void inputChanged(Object input, Object oldInput) {
				super.inputChanged(input, oldInput);
				// A list input reconciles the selection with selectedTuningCase: an empty list
				// clears it; otherwise, when no case is selected yet or the combo shows another
				// case, the selected case is kept if it is in the list, else the first entry is
				// chosen. For example, selectedTuningCase null and input [A, B] selects A, and
				// each such setSelection also reaches the ComboWatcher through the listener.
				if (input instanceof List) {
					List<ETTuningCase> cases = (List<ETTuningCase>) input;
					if (cases.isEmpty()) {
						setSelection(StructuredSelection.EMPTY);
					} else {
						// restore the selected case if it is still in the list, otherwise select the first case
						if (selectedTuningCase == null
								|| selectedTuningCase != ((StructuredSelection) getSelection()).getFirstElement()) {
							setSelection(cases.contains(selectedTuningCase) ? new StructuredSelection(selectedTuningCase) : new StructuredSelection(cases.get(0)), true);
						}
					}
				}
			}
		};

		// Elements come from CasesNameContentProvider, which ignores the input and calls
		// getCasesForCombo, so the list given to setInput only matters for the reconciliation in
		// inputChanged.
		comboViewer.setLabelProvider(new CasesNameLabelProvider(comboType));
		comboViewer.setContentProvider(new CasesNameContentProvider(comboType));
		// Selection changes are not applied here; they restart the ComboWatcher's delay, so a
		// burst of changes leads to one update.
		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// the selection is handled by the combo watcher thread
				comboWatcher.fireSelection(comboType);
			}
		});
		configureViewer(comboViewer);
		// One watcher thread serves both combos; it is created and started on the first call,
		// before that call stores its viewer in rootCasesViewer or childCasesViewer.
		if (comboWatcher == null) {
			comboWatcher = new ComboWatcher();
			comboWatcher.start();			
		}
		
		if(comboType==ROOT){
			// While the tuning job has tasks in process both combos get an empty list, which
			// clears their selection.
			rootCasesViewer = comboViewer;
			// show no cases while the tuning job has tasks in process
			rootCasesViewer.setInput(getTuningJobManager().hasTasksInProcess() ? new ArrayList<ETTuningCase>() : getAllValidRootCases());
		}else{
			// The child combo's input is the root-selected case followed by its analyzable
			// descendants, which needs rootCasesViewer to be set already.
			childCasesViewer = comboViewer;
			// show no cases while the tuning job has tasks in process
			childCasesViewer.setInput(getTuningJobManager().hasTasksInProcess() ? new ArrayList<ETTuningCase>() : getCaseTree((ETTuningCase) ((IStructuredSelection) rootCasesViewer.getSelection()).getFirstElement()));
		}
	}
	
	/**
	 * Root cases that TunerUtils finds analyzable and that also pass every filter of the results
	 * page's cases grid.
	 */
	public List<ETTuningCase> getAllValidRootCases() {

		return filterCases(TunerUtils.filterAnalyzableCases(getTuningJobManager().getRootCases(), getTuningJobManager()));
		
	}
	
	/**
	 * Returns the given case followed by its descendants in getChildCases order; null gives an
	 * empty list. For example root R with children A (cost 5), B (no cost) and C (cost 2) gives R,
	 * C and its subtree, A and its subtree, then B and its subtree.
	 */
	private List<ETTuningCase> getCaseTree(ETTuningCase tuningCase) {
		List<ETTuningCase> allCases = new ArrayList<ETTuningCase>();
		if (tuningCase == null) {
			return allCases;
		}
		allCases.add(tuningCase);
		allCases.addAll(getChildCases(tuningCase.getChildrenCases()));
		return allCases;
	}
	
	/**
	 * Depth-first: siblings are sorted by costResultOrder and each analyzable one is followed by
	 * its own subtree, while a child that is not analyzable is dropped together with all its
	 * descendants. The sort works on a copy, so the case's own children list keeps its order.
	 */
	private List<ETTuningCase> getChildCases(List<ETTuningCase> rootCases) {
		if (rootCases.isEmpty()) {
			return new ArrayList<ETTuningCase>();
		}
		
		List<ETTuningCase> filterAnalyzableCases = TunerUtils.filterAnalyzableCases(rootCases, getTuningJobManager());
		
		// sort the cases
		List<ETTuningCase> cases = new ArrayList<ETTuningCase>(rootCases);
		Collections.sort(cases, costResultOrder);
		List<ETTuningCase> allCases = new ArrayList<ETTuningCase>();
		
		for (ETTuningCase childCase : cases) {
			if (filterAnalyzableCases.contains(childCase)) {
				allCases.add(childCase);
				allCases.addAll(getChildCases(childCase.getChildrenCases()));
			}
		}
		return allCases;
	}

	/**
	 * Ascending by cost with missing costs last, and two missing costs compare equal; for example
	 * costs 3, none and 1 sort to 1, 3, none.
	 */
	private Comparator<ETTuningCase> costResultOrder = new Comparator<ETTuningCase>() {

		public int compare(ETTuningCase e1, ETTuningCase e2) {

			if (e1.getCost() == null) {
				return e2.getCost() == null ? 0 : 1;
			}

			if (e2.getCost() == null) {
				return -1;
			}

			return e1.getCost().compareTo(e2.getCost());
		}
	};
				
	/**
	 * Refresh all the tabs in the analysis tab.
	 */
	private void refreshAllTabs() {

		ETTuningCase tuningCase = getSelectedTuningCase();
		if(tuningCase == null) { return; }
		
		RootQuery query = tuningCase.getQuery();	
		
		// A case that already has a query is shown from its stored indexes, statistics and plan
		// guides or outlines; otherwise performRefresh loads it, connecting unless persisted data
		// is being loaded.
		if (query != null) {
			
			setDiagramContents(query);
			indexAnalysisTab.setIndexes(tuningCase.getIndexes());
			
            if ((addOracleTabs()) || addSQLServerTabs()){				
				List<TableStatisticsElement> tableStats = tuningCase.getTableStats();
				tableStatisticsTab.setTabelsStatistics(tuningCase, tableStats);
				List<TableColumnInfoElement> columnStats = tuningCase.getColumnStats();
				columnStatisticsTab.setTableColumnInfo(tuningCase, columnStats);
				
                if (addSQLServerTabs()) {
                    List<ETPlanGuide> planGuides = tuningCase.getPlanGuides();
                    planGuideTab.setInput(planGuides);
                }
                else if (useOracleOutlines()) {
                    List<ETOutline> outlines = tuningCase.getOutlines();
                    outlinesTab.setInput(outlines);
                }
			
            }
		} 
		else {
			performRefresh(loadPersistedData ? false : true, true);
		}		
	}

	private void performRefresh(boolean connect, boolean refreshAll) {
		
		// Each tab's running refresh is cancelled before a new one starts. Only the index tab
		// receives the connect flag; the statistics, plan guide and outline tabs always refresh
		// with connect false.
		indexAnalysisTab.cancelRefresh();
		indexAnalysisTab.refresh(connect, refreshAll);
		
		if ((addOracleTabs()) || addSQLServerTabs()){	
			tableStatisticsTab.cancelRefresh();
			tableStatisticsTab.refresh(false, refreshAll);		
			columnStatisticsTab.cancelRefresh();
			columnStatisticsTab.refresh(false, refreshAll);
            if (addSQLServerTabs()) {
                planGuideTab.cancelRefresh();
                planGuideTab.refresh(false, refreshAll);
            }
         else if (useOracleOutlines()) {
                outlinesTab.cancelRefresh();
                outlinesTab.refresh(false, refreshAll);
            }		
		}
	}	
	
	private void configureViewer(Viewer viewer) {
		
		// Header colors are derived from form colors: the background blends the border color with
		// white, the hover color blends the tool-bar background with white, and the mouse-down
		// color blends it with black. Each blend goes through getCachedColor so dispose releases
		// it, and only the two custom grid viewer types accept the configuration.
		FormColors formColors = getManagedForm().getToolkit().getColors();
		Display display = Display.getDefault();
		RGB whiteRGB = display.getSystemColor(SWT.COLOR_WHITE).getRGB();
		RGB blackRGB = display.getSystemColor(SWT.COLOR_BLACK).getRGB();
		RGB bgRGB = formColors.getColor(IFormColors.TB_BG).getRGB();
		RGB borderRGB = formColors.getColor(IFormColors.BORDER).getRGB();
		GridViewerConfiguration viewerConfiguration = new GridViewerConfiguration();
		viewerConfiguration.setHeaderBackgroundColor(getCachedColor(ColorUtil.blend(borderRGB, whiteRGB, 15)));
		viewerConfiguration.setHeaderHoverColor(getCachedColor(ColorUtil.blend(bgRGB, whiteRGB, 10)));
		viewerConfiguration.setHeaderMouseDownColor(getCachedColor(ColorUtil.blend(bgRGB, blackRGB, 96)));
		
		if (viewer instanceof CustomGridTableViewer) {
			((CustomGridTableViewer)viewer).configure(viewerConfiguration);
		}		
		if (viewer instanceof CustomGridTreeViewer) {
			((CustomGridTreeViewer)viewer).configure(viewerConfiguration);
		}
	}
	
	/**
	 * Simply registers the new color with the resource manager. Using this 
	 * method will ensure that all of the colors requested get disposed when 
	 * dispose() is called on this page.
	 * 
	 * @param rgb
	 * @return
	 */
	private Color getCachedColor(RGB rgb) {
		
		// Each request, repeats of the same RGB included, adds an entry to colors; dispose hands
		// the whole list to ETResourceManager.unregisterColors.
		Color color = ETResourceManager.getColor(rgb);
		colors.add(color);
		return color;
	}
	
	/**
	 * Registers an image with the resource manager. All images that need to be
	 * disposed when this view is disposed must be registered.
	 * 
	 * @param image
	 */
	protected Image getCachedImage(ETSharedImageEnum image) {
		
		// Loads the image file registered for the shared image enum and records the image in
		// images so dispose can unregister it.
		Image img = ETIconManager.getPluginImage(SQLTunerUIPlugin.getSharedImageInfo(image).getImageFile());
		images.add(img);
		return img;
	}
	
	/**
	 * Updates all sections for the currently selected tuning case.
	 */
	private void updateGridSelection() {
		
		// Update sql text
		updateSQLText();
		
		// Update diagram
		setDiagramContents(RootQuery.EMPTY_ROOT_QUERY);
		
		// Update the Tree. 
		if (indexAnalysisTab != null &&
				indexAnalysisTab.getViewer() != null) {

			// Before this, the SQL text is rewritten for the selected case and the diagram is
			// emptied; every tab viewer is then cleared so the previous case's data is gone before
			// refreshAllTabs refills them.
			indexAnalysisTab.getViewer().setInput(null);
			indexAnalysisTab.updateDescription(null);
			
			if ((addOracleTabs()) || addSQLServerTabs()){				
				tableStatisticsTab.getViewer().setInput(null);
				columnStatisticsTab.getViewer().setInput(null);
                if (addSQLServerTabs()) {
                    planGuideTab.getViewer().setInput(null);
                }
            else if (useOracleOutlines()) {
                outlinesTab.getViewer().setInput(null);
            }				
			}

			// Update the selected actions
			indexAnalysisTab.updateActions();
			// Action enablement in each tab is recomputed after its input has been cleared.
			if ((addOracleTabs()) || addSQLServerTabs()){				
				tableStatisticsTab.updateActions();
                columnStatisticsTab.updateActions();
                if (addSQLServerTabs()) {
                    planGuideTab.updateActions();
                }
            else if (useOracleOutlines()) {
                outlinesTab.updateActions();
            }				
            }
		}
		
		// Update tabs
		if(tabFolder != null) {
		    // Refilling waits until the tab folder exists; refreshAllTabs shows the case's stored
		    // data or starts a refresh.
		    refreshAllTabs();
		}	
	}
	
	/**
	 * Updates the text box with the selected sql.
	 */
	private void updateSQLText() {
		
		if (selectedTuningCase != null &&
				selectedTuningCase.getStatement() != null) {
				
			// The statement is trimmed and formatted for the datasource; with no case or no
			// statement an empty script goes through the same formatter.
			document.set(TunerUIUtils.formatVSTScript(
					selectedTuningCase.getStatement().trim(), getTuningJobManager().getDatasourceID()));
		}

		else {
			document.set(TunerUIUtils.formatVSTScript("", getTuningJobManager().getDatasourceID())); //$NON-NLS-1$
		}
	}
	
	/**
	 * Creates the sections for a composite.
	 * 
	 * @param composite the composite to add the section
	 */
	private void createIndexSection(Composite composite, IManagedForm managedForm) {

		indexSection = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginTop = 5;
		layout.marginBottom = 5;
		indexSection.setLayout(layout);
		// Replaces the instance built in the constructor; the viewer created on this one is what
		// configureViewer styles and what createCrossSelectionManager wraps.
		indexAnalysisTab = new IndexAnalysisTab(this);
		indexAnalysisTab.createControl(indexSection, managedForm);
		configureViewer(indexAnalysisTab.getViewer());
		toolkit.adapt(indexSection, false, false);		
	}

	/**
	 * Creates the sections for a composite.
	 * 
	 * @param composite the composite to add the section
	 */
	private void createTableStatsSection(Composite composite) {
		
		// Builds the tab lazily if the constructor did not; the section composite comes from the
		// tab itself.
		if ((addOracleTabs() || addSQLServerTabs()) && tableStatisticsTab == null) {
			tableStatisticsTab = new TableStatisticsTab(this);
		}
		tableStatisticsSection = tableStatisticsTab.createContents(composite);
		configureViewer(tableStatisticsTab.getViewer());
		toolkit.adapt(tableStatisticsSection, false, false);
	}

	/**
	 * Creates the sections for a composite.
	 * 
	 * @param composite the composite to add the section
	 */
	private void createColumnStatsSection(Composite composite) {
		
		if ((addOracleTabs() || addSQLServerTabs()) && columnStatisticsTab == null) {
			columnStatisticsTab = new ColumnStatisticsTab(this);
		}
		columnStatisticsSection = columnStatisticsTab.createContents(composite);
		configureViewer(columnStatisticsTab.getViewer());
		toolkit.adapt(columnStatisticsSection, false, false);
	}

	/**
	 * Creates the sections for a composite.
	 * 
	 * @param composite the composite to add the section
	 */
	private void createOutlinesSection(Composite composite) {

        // Outline tab created lazily here for Oracle when the constructor did not make one.
        if (addOracleTabs() && outlinesTab == null) {
            outlinesTab = new OutlinesTab(this);
        }
        outlinesSection = outlinesTab.createContents(composite);
        configureViewer(outlinesTab.getViewer());
        toolkit.adapt(outlinesSection, false, false);
    }
	
	   /**
     * Creates the sections for a composite.
     * 
     * @param composite the composite to add the section
     */
    private void createPlanguideSection(Composite composite) {

        // Plan guide tab created lazily here for SQL Server 9.0 or later when the constructor did
        // not make one.
        if (addSQLServerTabs() && planGuideTab == null) {
            planGuideTab = new PlanGuidesTab(this);
        }
        planguideSection = planGuideTab.createContents(composite);
        configureViewer(planGuideTab.getViewer());
        toolkit.adapt(planguideSection, false, false);
    }	

	public ETTuningCase getSelectedTuningCase() {
		return selectedTuningCase;
	}

	public void handlerChanged(TuningJobControllerEvent event) {
		// do nothing - not needed to be notified of these
	}

	public void modelChanged(final Notification notification) {

		// The combo updates are posted to the UI thread and skipped while either combo viewer is
		// missing, the root combo is disposed, or the tuning job has tasks in process.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				
				if((rootCasesViewer == null) || childCasesViewer == null || rootCasesViewer.getControl().isDisposed() || getTuningJobManager().hasTasksInProcess()){
					return; }
				updateCombos(notification);
				}
			});
		}

	private void updateCombos(Notification notification) {
		// Only SET and REMOVE events matter. A SET updates the combos, the SQL text or the child
		// cache depending on its new value, and any other non-null value set on a tuning case just
		// drops the child cache. A REMOVE prunes a removed case from the child cache.
		if (notification.getEventType() == Notification.SET) {			
			// A String replacing a non-empty String: if no root case is selected yet, the first
			// valid root case is selected, and both combos then re-read their elements.
			if (notification.getNewValue() instanceof String && StringUtils.isNotEmpty((String) notification.getOldValue())) {
				List<ETTuningCase> allCases = getAllValidRootCases();
				if (!allCases.isEmpty()) {
					if(rootCasesViewer.getSelection().isEmpty()) { // nothing selected yet, so select the first case
						StructuredSelection selection = new StructuredSelection(allCases.get(0));
						rootCasesViewer.setSelection(selection, true);
					}
				}
				
				childCasesViewer.refresh();
		        rootCasesViewer.refresh();
			}
			else if (notification.getNewValue() instanceof RootQuery && notification.getNotifier() instanceof ETTuningCase) {								
				// A tuning case received a new RootQuery, so only the SQL text is refreshed here.
				updateSQLText();		
			} else if (notification.getNewValue() != null && notification.getNotifier() instanceof ETTuningCase) {
				// clear the cached child combo items
				childCasesComboList = null;
			}
		} else if (notification.getEventType() == Notification.REMOVE) {
			// A removed tuning case is taken out of the cached child list together with its
			// descendants. getCasesForCombo first rebuilds the cache if it is null or empty, and
			// the combos are not refreshed here.
			if (notification.getNewValue() == null && notification.getOldValue() instanceof ETTuningCase ) {						
				ETTuningCase removedCase = (ETTuningCase) notification.getOldValue();												
				// remove the case and its children from the cached child combo items
				childCasesComboList = deleteCases(removedCase, getCasesForCombo(CHILD));
			}
		}
	}

	/**
	 * Removes the case from the list in place and, only if it was present, its descendants
	 * recursively; the same list object is returned either way. For example [R, A, A1, B] with A1
	 * a child of A becomes [R, B] when A is removed.
	 */
	private List<ETTuningCase> deleteCases(ETTuningCase caseToRemove,List<ETTuningCase> allCases){
		if(allCases.remove(caseToRemove)){
			for (ETTuningCase child : caseToRemove.getChildrenCases()) {
				deleteCases(child, allCases);
			}
			return allCases;
		}
		else{
			return allCases;
		}
	}
	
	public void refreshCasesCombos(){
		// The root combo goes first because the child combo's elements come from the root
		// selection; a combo left without a selection gets its first element, if it has any.
		rootCasesViewer.refresh();
		childCasesViewer.refresh();
		if(rootCasesViewer.getSelection().isEmpty() && rootCasesViewer.getElementAt(0) != null){
			rootCasesViewer.setSelection(new StructuredSelection(rootCasesViewer.getElementAt(0)),true);
		}
		if(childCasesViewer.getSelection().isEmpty() && childCasesViewer.getElementAt(0) != null){
			childCasesViewer.setSelection(new StructuredSelection(childCasesViewer.getElementAt(0)),true);
		}
	}
	
	private List<ETTuningCase> filterCases(List<ETTuningCase> inputElement) {
		
		List<ETTuningCase> filteredElements = new ArrayList<ETTuningCase>();
		// A case is kept only if every filter of the results page's cases grid selects it, called
		// with a null viewer and parent; with no filters every case passes, and a null or empty
		// input gives an empty list. The editor must contain the results page with that id.
		if(inputElement != null && !inputElement.isEmpty()){
			ETTuningJobEditorResultsPage resultsPage = (ETTuningJobEditorResultsPage) getEditor().findPage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage"); //$NON-NLS-1$
			ViewerFilter[] filters = resultsPage.getCasesGridViewer().getFilters();
			for (ETTuningCase tcase : inputElement) {
				boolean passesFilter = true;
				for (ViewerFilter filter : filters) {
					passesFilter &= filter.select(null, null, tcase);	
				}
				if(passesFilter) {
					filteredElements.add(tcase);
				}
			}
			return filteredElements;
		}else{
			return filteredElements;
		}
	}
	
	private List<ETTuningCase> getCasesForCombo(int comboType){
		
		// While tasks are in process both combos show nothing.
		if(getTuningJobManager().hasTasksInProcess()){
			return new ArrayList<ETTuningCase>();
		}
		if(comboType==ROOT){
			List<ETTuningCase> rootCases = getAllValidRootCases();
			// With no valid root cases the child cache is dropped as well.
			if(rootCases.isEmpty()){
				childCasesComboList = null; // no valid root cases, so drop the cached child cases
			}
			return rootCases;
		
		}else{
			// An empty cache is rebuilt too, so a tree that was empty because no root was selected
			// is recomputed once one is.
			if (childCasesComboList == null || childCasesComboList.isEmpty()) {
				childCasesComboList = filterCases(getCaseTree((ETTuningCase) ((IStructuredSelection) rootCasesViewer.getSelection()).getFirstElement()));
			}
			return childCasesComboList;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.FormPage#dispose()
	 */
	@Override
	public void dispose() {		
			
		// Setting the flag first ends the watcher loop within one poll and stops later refresh
		// actions. Removing the listener stops modelChanged, and the colors and images recorded by
		// getCachedColor and getCachedImage are released.
		disposed = true;
		if(columnStatisticsTab != null){
			columnStatisticsTab.dispose();
		}
		if(tableStatisticsTab != null){
			tableStatisticsTab.dispose();
		}
		if (legend!= null){
			legend.dispose();
		}
	
		getTuningJobManager().removeModelChangeListener(this);
	
		ETResourceManager.unregisterColors(colors);
		ETIconManager.unregisterImages(images);
		super.dispose();
	}	
	
	public FormToolkit getToolkit() {
		return toolkit;
	}

	public void setDiagramContents(RootQuery query){
		// A no-op until createSQLDiagram has built the diagram.
		if (viewerCreator != null) {
			viewerCreator.setContents(query);
		}
	}
	
	public RootQuery getDiagramContents(){
		// Requires the diagram to exist; the cast assumes its contents model is a RootQuery.
		return (RootQuery)viewerCreator.getGraphicalViewer().getContents().getModel();
	}
	 
	/**
	 * Populates the models of a tuning case.
	 * 
	 * @param tuningCase
	 * @param query
	 * @param suggestedIndexes
	 * @param detailAnalysis
	 */
	public void populate(ETTuningCase tuningCase, RootQuery query, Collection<Index> suggestedIndexes, boolean detailAnalysis) {
		
		tuningCase.setQuery(query);
		// Gathers the indexes of every table container in the query, keeping one per pair of index
		// identifier and parent identifier. When two share both, the one IndexElementComparator
		// orders first wins: if the new index compares below the kept one, the kept one is removed
		// and the new one appended.
		List<Index> indexElements = new LinkedList<Index>();
		for (ContainerNode containerNode : query.getContainerNodes(true, true, true, true)) {
			if (containerNode instanceof TableContainer) {
				TableContainer table = (TableContainer) containerNode;
				for (Index index : table.getIndexes()) {
					
					boolean existsSimilar = false;
					for (Index element : indexElements) {
						
						if (! element.getObjectIdentifier().equals(index.getObjectIdentifier()) ||
								! element.getParentIdentifiedObject().getObjectIdentifier().equals(index.getParentIdentifiedObject().getObjectIdentifier())) {
							continue;
						}
						
						if (IndexElementComparator.instance().compare(index, element) < 0) {
							// The loop breaks right after changing the list, so the for-each never
							// continues over the modified list.
							indexElements.remove(element);
							indexElements.add(index);		
						}
						
						existsSimilar = true;
						break;
					}
					
					if (! existsSimilar) {
						indexElements.add(index);
					}
				}
			}
		}
		
		// Each suggested index gets the base type of the first IndexConfig for the server type and
		// is appended without the duplicate check. It is also linked into the query model's table
		// and columns; this step needs a datasource.
		for (Index index : suggestedIndexes) {
			EnumServerType serverType = getTuningJobManager().getDatasource().getServerType();
			index.setType(IndexConfig.getIndexConfigs(serverType)[0].getBaseType());
			indexElements.add(index);	
			addIndexToQueryModel(query, index);
		}
		
		// The case's index list is cleared and refilled in place rather than replaced.
		tuningCase.getIndexes().clear();
		tuningCase.getIndexes().addAll(indexElements);
		// The UI is only touched for the case currently shown; other cases only receive model
		// data.
		boolean isCurrentCase = getSelectedTuningCase() == tuningCase;
		if (detailAnalysis) {
			if ((addOracleTabs()) || addSQLServerTabs()){					
				// With detail analysis on a server that has statistics tabs, table statistics,
				// then column statistics, then plan guides or outlines are extracted on the
				// calling thread, with a NullProgressMonitor that reports no progress.
				ExtractTableStatiscticsAction extractTableStatiscticsAction = 
						new ExtractTableStatiscticsAction(getEditor(), tuningCase, new NullProgressMonitor());
				extractTableStatiscticsAction.run();
			
				ExtractColumnStatiscticsAction extractColumnStatiscticsAction = 
						new ExtractColumnStatiscticsAction(getEditor(), tuningCase, new NullProgressMonitor());
				extractColumnStatiscticsAction.run();
				
				if (addSQLServerTabs()) {
                    PopulatePlanGuidesAction populatePlanGuidesAction =
                            new PopulatePlanGuidesAction(getEditor(), tuningCase, new NullProgressMonitor());
                    populatePlanGuidesAction.run();

                    // For the shown case the plan guide tab gets the list only when the action
                    // produced one, but its actions are updated either way.
                    if (isCurrentCase) {
                        if (populatePlanGuidesAction.getPlanGuidesList() != null) {
                            planGuideTab.setInput(populatePlanGuidesAction.getPlanGuidesList());
                        }
                     planGuideTab.updateActions();
                    }
                }
                else if (useOracleOutlines()) {
                    PopulateOutlinesAction populateOutlinesAction =
                            new PopulateOutlinesAction(getEditor(), tuningCase, new NullProgressMonitor());
                    populateOutlinesAction.run();

                    if (isCurrentCase) {
                        if (populateOutlinesAction.getOutlinesList() != null) {
                            outlinesTab.setInput(populateOutlinesAction.getOutlinesList());
                        }
                        outlinesTab.updateActions();
                    }
                }

				// For the shown case the diagram, the index tab and both statistics tabs receive
				// the new results.
				if (isCurrentCase) {
				    setDiagramContents(query);
				    indexAnalysisTab.setIndexes(indexElements);
				    indexAnalysisTab.updateActions();

					tableStatisticsTab.setTabelsStatistics(tuningCase, extractTableStatiscticsAction.getTableStatisticsList());
		            tableStatisticsTab.updateActions();
				    columnStatisticsTab.setTableColumnInfo(tuningCase,extractColumnStatiscticsAction.getTableColumnInfoList());
		            columnStatisticsTab.updateActions();
				}			
			}
		} 
		else if (isCurrentCase) {
			setDiagramContents(query);
			indexAnalysisTab.setIndexes(indexElements);
			indexAnalysisTab.updateActions();
		}
	}
	
	private void addIndexToQueryModel(RootQuery query, Index index) {
		
		for (ContainerNode containerNode : query.getContainerNodes(true, true, true, true)) {
			// Finds the table container equal to the index's database object and adds the index to
			// it and to each of its columns the index covers; with no matching container the model
			// is unchanged.
			if (index.getDatabaseObject().equals(containerNode) && containerNode instanceof TableContainer) {
				
				((TableContainer) containerNode).getIndexes().add(index);
				for (Column column : containerNode.getColumns()) {
					
					if (index.getColumns().contains(column)) {
						column.getIndexes().add(index);
					}
				}
			}
		}
	}
	
	public void setLoadPersistedData(boolean b){
		loadPersistedData=b;
	}
	
	public boolean isLoadPersistedData(){
		return loadPersistedData;
	}
	
	/**
	 * Watches the combo viewer to prevent duplicate selection events from being
	 * fired.
	 */
	private class ComboWatcher extends Thread {

		/** Time when the last combo selection event was fired. */
		private long selectionTime;
		
		/** Combo viewer to watch. */
		private ComboViewer comboViewer;
		
		/** Remember the viewer that was selected. */
		private int selectedComboType = 0;
		
		/**
		 * Constructor.
		 */
		private ComboWatcher() {
			// When the root combo is created first, rootCasesViewer is still null here; run posts
			// nothing until fireSelection has set both selectionTime and comboViewer.
			comboViewer = rootCasesViewer;
		}

		/*
		 *  (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			
			// Polls every 75 ms until dispose. Each fireSelection restarts the clock, so only the
			// last of a burst of events is acted on, once SELECTIONPAUSE (300 ms) passes with no
			// new one. For example, events at 0 and 200 ms post nothing at 400 ms, and the update
			// is posted at the first poll after 500 ms.
			while (!disposed) {
				
				// If a selection was made and enough time has passed, then
				// fire the selection event
				if (selectionTime > 0
						&& (System.currentTimeMillis() - selectionTime) > SELECTIONPAUSE) {
					
					// The update runs on the UI thread, and selectionTime is reset right after
					// posting, so each burst posts only once.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							
							if (!comboViewer.getSelection().isEmpty() ) {
								// Acts only when the watched combo now shows a different case
								// object from selectedTuningCase.
								if (selectedTuningCase != (ETTuningCase) ((IStructuredSelection) comboViewer.getSelection()).getFirstElement()) {
									// A root choice makes that root the selected case, drops and
									// re-reads the child list, and selects the root in the child
									// combo, since it heads that list. This fires one more event,
									// but on that turn the child's case equals selectedTuningCase
									// and nothing repeats.
									if (selectedComboType == ROOT) {
										selectedTuningCase = (ETTuningCase) ((IStructuredSelection) rootCasesViewer.getSelection()).getFirstElement();
										childCasesComboList = null;
										childCasesViewer.refresh();
										childCasesViewer.setSelection(new StructuredSelection(selectedTuningCase));
									} else {
										selectedTuningCase = (ETTuningCase) ((IStructuredSelection) childCasesViewer.getSelection()).getFirstElement();
									}
									// The sections are reloaded only for a case with a statement;
									// otherwise only selectedTuningCase changes.
									if (selectedTuningCase.getStatement() != null) {
										updateGridSelection();
									}
								}
							}
							else if(rootCasesViewer.getSelection().isEmpty() ){
								// With the watched combo and the root combo both empty, the
								// selection, SQL text, diagram and every tab are cleared; the plan
								// guide and outline tabs get an empty list rather than null input.
								selectedTuningCase = null;
								document.set(""); //$NON-NLS-1$
								setDiagramContents(RootQuery.EMPTY_ROOT_QUERY);
								if (indexAnalysisTab.getViewer() != null) {
									indexAnalysisTab.getViewer().setInput(null);
								}
								if ((addOracleTabs()) || addSQLServerTabs()){
									if (tableStatisticsTab.getViewer() != null) {
										tableStatisticsTab.getViewer().setInput(null);
									}
						            if (columnStatisticsTab.getViewer() != null) {
						                columnStatisticsTab.getViewer().setInput(null);
						            }
                                    if (addSQLServerTabs()) {
                                        if (planGuideTab.getViewer() != null) {
                                            planGuideTab.setInput(Collections.<ETPlanGuide>emptyList());
                                        }
                                    }
                                else if (useOracleOutlines()) {
                                    if (outlinesTab.getViewer() != null) {
                                        outlinesTab.setInput(Collections.<ETOutline>emptyList());
                                    }
                                }
								}							
							}
						}
					});
					
					selectionTime = 0;
				}
				
				// Pause
				try {
					// An interruption is logged and the loop goes on; only the disposed flag ends
					// it.
					Thread.sleep(75);
				}
				catch (InterruptedException e) {
					log.error(e.getStackTrace());
				}
			}
		}
		
		/**
		 * Called when a selection event occurs, triggers the watcher to start
		 * waiting for the selection event to finalize.
		 * 
		 * @param comboType combo that was selected 
		 */
		public void fireSelection(int comboType) {
			// Called from the combos' selection listener; records when the selection happened and
			// which combo the update should read.
			selectionTime = System.currentTimeMillis();
			comboViewer = comboType == ROOT ? rootCasesViewer : childCasesViewer;
			selectedComboType = comboType;
		}
	}
	
	private class CasesNameContentProvider implements IStructuredContentProvider {
		
		private int selectedComboType;
		
		
		public CasesNameContentProvider(int type) {
			selectedComboType = type;
		}
	
		public Object[] getElements(Object inputElement) {
			// Elements are recomputed on every refresh from getCasesForCombo for this provider's
			// fixed combo type, whatever the viewer's input is.
			return getCasesForCombo(selectedComboType).toArray();
		}
		
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                        // no-op
                }

		public void dispose() { // no-op
                }
	}

    public GraphicalViewerCreator getViewerCreator() {
        return viewerCreator;
    }
	
	
}
