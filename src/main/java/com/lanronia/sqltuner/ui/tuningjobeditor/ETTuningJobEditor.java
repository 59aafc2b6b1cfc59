/*
 * Provides a multi-page form editor for a saved tuning job and keeps it in step with its file, its
 * data source and the workbench. init loads the job, either from the editor input or from the
 * file, and checks the license and server type. Only when both checks pass does it create the
 * shared ETTuningJobManager and register the listeners. addPages then picks a limited-license
 * page, an invalid-input page, or the results and analysis pages. createButtons draws one
 * hyperlink button per page in place of the hidden tab headers. Saving goes through
 * EMFPersistenceUtil and rebuilds the file's problem markers from the case markers. A workspace
 * listener follows the file when it is moved and closes the editor when it is deleted.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor;

import com.lanronia.common.datasource.core.ETDatasourceEnum;
import com.lanronia.common.datasource.core.ETRootManager;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dboptimizer.core.ui.forms.limitedlicense.LimitedLicenseFormPage;
import com.lanronia.dboptimizer.core.ui.forms.widgets.TabImageHyperlink;
import com.lanronia.dboptimizer.core.ui.forms.widgets.TabSpacer;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.EnumUITransformationType;
import com.lanronia.sqltuner.core.SQLTunerCorePlugin;
import com.lanronia.sqltuner.core.casegeneration.CaseGenerationOptions;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.manager.EMFPersistenceUtil;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.IDataSourceChangedListener;
import com.lanronia.sqltuner.core.tuningjob.manager.IDirtyStateListener;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.contributor.TuningJobEditorContributor;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.ETTuningJobEditorAnalysisPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.breadcrumb.TuningJobEditorBreadcrumb;
import com.lanronia.sqltuner.ui.tuningjobeditor.dialogs.TunerSQLEditorDialog;
import com.lanronia.sqltuner.ui.tuningjobwizard.ETSaveTuningJobWizard;
import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.license.ETLicenseManager;
import com.lanronia.talon.core.model.ILinkableEditor;
import com.lanronia.talon.core.model.sqleditor.IMultiPageSQLEditor;
import com.lanronia.talon.core.model.sqleditor.ISQLEditor;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.ETDatasourceSelectionStrategy;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.utils.ETTalonCore;
import com.lanronia.talon.epl.ui.dialogs.ETSaveAsDialog;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.ui.internal.breadcrumb.IBreadcrumb;
import com.lanronia.ui.internal.sqlerrorsview.SQLErrorNavigateAction;
import com.lanronia.ui.sqleditor.SQLEditor;
import com.idera.sql.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.UIJob;

/**
 * Serves as the workbench part, as the listener for the manager's dirty state, and as the listener
 * for workspace resource changes. The data source and SQL editor behaviour comes from the linkable
 * and multi-page SQL editor contracts.
 */
public class ETTuningJobEditor extends FormEditor implements IDirtyStateListener, IResourceChangeListener, ILinkableEditor, IMultiPageSQLEditor,
		IPropertyChangeListener
{
	private static Log log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), ETTuningJobEditor.class);

	public static final String EDITOR_ID = "com.lanronia.sqltuner.ui.tuningjob.editor"; //$NON-NLS-1$
	public static final String TUNING_JOB_EXTENSION = "tun"; //$NON-NLS-1$
	
	/**
	 * Handed to every analysis page this editor creates, both in addPages and after a data source
	 * change.
	 */
	private ETTuningCase selectedCase;
	/**
	 * Created only in init, and only after both the license check and the server check pass; it
	 * stays null otherwise. isDirty and dispose test it for null before use.
	 */
	private ETTuningJobManager tuningJobManager;
	/**
	 * The creation time in milliseconds, boxed, which getObjectID returns as this instance's
	 * identity.
	 */
	protected final Object objectID = System.currentTimeMillis();
	/**
	 * licenseValid and serverSupported are set by init and together choose which pages addPages
	 * creates.
	 */
	private boolean licenseValid;
	private boolean serverSupported;
	/**
	 * Every image fetched through getCachedImage is added here so that dispose can unregister them
	 * together. Each call to createButtons adds two entries per button.
	 */
	protected List<Image> images = new ArrayList<Image>();
	/**
	 * Holds one hyperlink per form page; each link's data is the page it selects.
	 */
	private List<TabImageHyperlink> workflowButtons = new ArrayList<TabImageHyperlink>();
	private Composite buttonParent;
	/**
	 * Set when the input file no longer exists on disk. The editor then runs with a placeholder
	 * input and never creates a manager.
	 */
	private boolean invalidPage;
	/**
	 * The server type's display name. It is assigned only after both init checks pass.
	 */
	private String platformType;
	/**
	 * This composite sits above the workflow buttons. It is excluded from layout until
	 * showBreadcrumb reveals it, and the breadcrumb draws its content inside it.
	 */
	private Composite fBreadcrumbComposite;
	private IBreadcrumb fBreadcrumb;
	
	/**
	 * Creates the overall layout of this editor pane:
	 * <p>
	 * <b>Breadcrumb area:</b><br>
	 * Hidden until the breadcrumb is shown.
	 * <p>
	 * <b>Workflow button area:</b><br>
	 * Holds one button per page.
	 * <p>
	 * <b>Page area:</b><br>
	 * Holds the editor pages.
	 */
	@Override
	protected Composite createPageContainer(Composite parent)
	{
		// The outer single-column grid stacks three rows with no margins: the breadcrumb, the
		// button strip and the page area.
		GridLayout layout = new GridLayout();
		initLayout(layout);
		parent.setLayout(layout);

		// Create the breadcrumb composite
		fBreadcrumbComposite = new Composite(parent, SWT.NONE);
		// The breadcrumb row grabs horizontal space only, so it never takes height from the page
		// area.
		GridData layoutData = new GridData(SWT.FILL, SWT.TOP, true, false);
		fBreadcrumbComposite.setLayoutData(layoutData);
		GridLayout breadCrumbLayout = new GridLayout(1, false);
		breadCrumbLayout.marginHeight = 0;
		breadCrumbLayout.marginWidth = 0;
		breadCrumbLayout.horizontalSpacing = 0;
		breadCrumbLayout.verticalSpacing = 0;
		// exclude makes GridLayout give this row no space at all; showBreadcrumb clears the flag
		// and lays out again.
		layoutData.exclude = true;
		fBreadcrumbComposite.setLayout(breadCrumbLayout);				
				
		// Create tab building
		Composite par = new Composite(parent, SWT.NONE);
		// Fixes the button strip at 30 pixels high while it still fills the full width.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.heightHint = 30;
		par.setLayoutData(gd);

		layout = new GridLayout();
		initLayout(layout);
		par.setLayout(layout);

		// createButtons replaces this composite wholesale, so the wrapper created above must stay
		// its parent.
		buttonParent = new Composite(par, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		buttonParent.setLayoutData(gd);

		// A five-column grid with columns of unequal width, holding the buttons and then the
		// trailing spacer.
		layout = new GridLayout(5, false);
		initLayout(layout);
		buttonParent.setLayout(layout);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		layout = new GridLayout();
		initLayout(layout);
		composite.setLayout(layout);

		// FormEditor builds its own page container inside the last composite, so the pages fill
		// all the space left below the buttons.
		return super.createPageContainer(composite);
	}

	/**
	 * Set the layout sizes
	 * 
	 * @param layout
	 *            GridLayout
	 */
	private void initLayout(GridLayout layout)
	{
		// Zeroes every margin and every gap so that the nested composites sit flush against each
		// other.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
	}
	
	/**
	 * Shows the Tuning Job Editor breadcrumb.
	 */
	private void showBreadcrumb()
	{
		// The breadcrumb is built lazily, only once. Later calls skip straight to revealing it,
		// and nothing happens once the composite is disposed.
		if (fBreadcrumb == null && !fBreadcrumbComposite.isDisposed())
		{
			fBreadcrumb= createBreadcrumb();
			
			// This call may rebind the manager to another data source id whose alias, server name
			// and server type match the job.
			final IETContentProvider contentProvider = retrieveContentProvider();
			
			if (contentProvider == null) {
				// We don't have a content provider, search for one... e.g. check for a content
				// provider without the original data source...
				ETDatasourceSelectionStrategy selectionStratgy = new ETDatasourceSelectionStrategy();
				// Asks the selection strategy with the true argument first. When that gives an
				// empty id, it falls back to the strategy's no-argument pick.
				String datasourceId = selectionStratgy.pickDatasourceID(true);
				
				// If no other choice then use the selected choice...
				if( StringUtils.isEmpty(datasourceId)) {
					datasourceId = selectionStratgy.pickDatasourceID();
				}
				
				IETContentProvider iceDocProvider = ETConfigurationManager.getContentProviderforDatasource(datasourceId);
				// The manager switches to the picked id, and the breadcrumb gets an input, only
				// when a provider exists for that id. Otherwise the breadcrumb stays without
				// input.
				if (iceDocProvider != null) {
					getTuningJobManager().setDatasourceUniqueIdentifier(datasourceId);
					setBreadcrumbInput(ETRootManager.getInstance().getNodebyElement(null, ETDatasourceEnum.DATASOURCE, iceDocProvider.getDatasource()));
				}
			} else {
				IETDatasource datasource = retrieveContentProvider().getDatasource();
				setBreadcrumbInput(ETRootManager.getInstance().getNodebyElement(null, ETDatasourceEnum.DATASOURCE, datasource));
			}
		}
		// Reveals the row by clearing exclude and making it visible. It then lays out the parent
		// and all its descendants so the rows below shift down.
		if (!fBreadcrumbComposite.isDisposed()) {
			((GridData)fBreadcrumbComposite.getLayoutData()).exclude= false;												
			fBreadcrumbComposite.setVisible(true);
			fBreadcrumbComposite.getParent().layout(true, true);
		}
	}
	
	/**
	 * Runs only when no provider is registered for the manager's current id. It scans the
	 * configured data sources for one whose alias and server name equal the job's, ignoring case,
	 * and whose server type is the same. The first such match with a different id is adopted. A
	 * match that already has the current id is skipped and the scan goes on. The result is looked
	 * up again afterwards and is still null when nothing matched.
	 */
	private IETContentProvider retrieveContentProvider() {

		// check if we need to relocate the content provider to one with the
		// same datasource info
		if (getContentProvider() == null) {
			// use the stored info to reacquire it.
			ETTuningJob job = getTuningJob();
			String alias = job.getDatasourceAlias();
			String server = job.getServerName();

			IETDatasource[] datasources = ETConfigurationManager.getDatasources();
			for (IETDatasource datas : datasources) {
				if (datas.getAlias().equalsIgnoreCase(alias) && datas.getServerName().equalsIgnoreCase(server) && datas.getServerType() == job.getServerType()) {
					if (!datas.getUniqueIdentifier().equalsIgnoreCase(getTuningJobManager().getDatasourceID())) {
						getTuningJobManager().setDatasourceUniqueIdentifier(datas.getUniqueIdentifier());
						break;
					}
				}
			}
		}
		return getContentProvider();			
	}	
	
	
	/**
	 * Sets the input of the breadcrumb
	 * 
	 * @param element
	 *            The starting point for the breadcrumb
	 */
	public void setBreadcrumbInput(final Object element) {
		// Calls made before showBreadcrumb has created the breadcrumb are ignored.
		if (fBreadcrumb == null) {
			return;
		}		
		fBreadcrumb.setInput(element);			
	}
	

	/**
	 * Records each fetch, even a repeat of the same image, so the list can hold duplicates;
	 * dispose unregisters every entry.
	 */
	protected Image getCachedImage(ETSharedImageEnum image)
	{
		Image img = ETIconManager.getSharedCachedImage(image);
		images.add(img);
		return img;
	}

	/**
	 * Matches buttons to pages by identity. A null page, or one with no button, leaves every
	 * button unselected.
	 */
	public void updateButtons(IFormPage page)
	{
		for (TabImageHyperlink lnk : workflowButtons)
		{
			if (page == lnk.getData())
			{
				lnk.setSelected(true);
			}
			else
			{
				lnk.setSelected(false);
			}
		}
	}

	/**
	 * Finds the page's index by identity and switches to it only when the manager has a data
	 * source. Without one, a click on a workflow button does nothing.
	 */
	private void changePage(IFormPage page)
	{
		for (int pageIndex = 0; pageIndex < getPageCount(); pageIndex++)
		{
			if (pages.get(pageIndex) == page)
			{
				IETDatasource datasource = tuningJobManager.getDatasource();
				if (datasource != null)
				{
                    if (TunerUIUtils.isDataSourceConnected(getTuningJobManager().getDatasourceID()) == false
                            && "com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage".equals(page.getId())) { //$NON-NLS-1$
                        // actual page change fires before connecting to the provider and
                        // setting the required calls to the parent. do the page swich in async mode
                        final int pageIndexToChange = pageIndex;
                        Display.getDefault().asyncExec(new Runnable() {
                            @Override
                            public void run() {
                                ((CTabFolder)getContainer()).setSelection(pageIndexToChange);
                                pageChange(pageIndexToChange);
                            }
                        });

                    } else {
                        ((CTabFolder)getContainer()).setSelection(pageIndex);
                        // Setting the CTabFolder selection does not fire its selection event, so
                        // pageChange is called directly to activate the page and notify the
                        // page-changed listeners.
                        pageChange(pageIndex);
                    }
				}
				break;
			}
		}
	}

	/**
	 * Throws away the old buttons and their composite, then builds a fresh composite in the same
	 * parent. It adds one bold hyperlink per form page, in page order, followed by a spacer that
	 * takes up the rest of the row. It runs from addPages and again after every data source
	 * change, so the buttons always mirror the current page list.
	 */
	private void createButtons()
	{
		for (TabImageHyperlink button : workflowButtons)
		{
			button.dispose();
			button = null;
		}
		workflowButtons.clear();

		// Recreate the button parent from scratch
		Composite parent = buttonParent.getParent();
		buttonParent.dispose();
		buttonParent = null;
		// Lays the parent out after the old composite is gone, before its replacement is added.
		parent.layout();

		buttonParent = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		buttonParent.setLayoutData(gd);

		GridLayout layout = new GridLayout(5, false);
		initLayout(layout);
		buttonParent.setLayout(layout);

		for (int i = 0; i < getPageCount(); i++)
		{
			// Safety check to ignore non-IFormPage pages
			if (pages.get(i) instanceof IFormPage)
			{
				final IFormPage page = (IFormPage) pages.get(i);

				TabImageHyperlink link = new TabImageHyperlink(buttonParent, SWT.NONE, getToolkit());
				link.setText(page.getTitle());
				link.setArrowImage(getCachedImage(ETSharedImageEnum.WORKFLOW_ARROW));
				link.setSelectedArrowImage(getCachedImage(ETSharedImageEnum.WORKFLOW_ARROW_SELECTED));
				link.setData(page);

				// Copies the link's current font data and ORs the bold bit into each entry,
				// keeping its face and size.
				FontData[] fontDatas = link.getFont().getFontData();
				for (int j = 0; j < fontDatas.length; j++)
				{
					fontDatas[j].setStyle(fontDatas[j].getStyle() | SWT.BOLD);
				}

				// Each button gets its own SWT Font. This is an operating-system resource, so the
				// dispose listener below releases it together with the button.
				final Font font = new Font(Display.getDefault(), fontDatas);

				link.setFont(font);

				// The buttons do not grab horizontal space, so each keeps its natural width and
				// the spacer absorbs the rest.
				link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
				link.addHyperlinkListener(new HyperlinkAdapter()
				{
					public void linkActivated(HyperlinkEvent e)
					{
						changePage(page);
					}
				});
				link.addDisposeListener(new DisposeListener()
				{
					public void widgetDisposed(DisposeEvent e)
					{
						font.dispose();
					}
				});
				workflowButtons.add(link);
			}
		}

		TabSpacer spacer = new TabSpacer(buttonParent, 1050624, getToolkit());
		// The spacer alone grabs horizontal space, which pushes the buttons to the left.
		spacer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		parent.layout(true);
		// When no page is active, getActivePageInstance gives null and every button ends up
		// unselected.
		updateButtons(getActivePageInstance());
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		
		// An input whose file is missing on disk is swapped for a placeholder built from the file
		// name and path. No manager, preference map or listener is set up on this path.
		if (input instanceof FileEditorInput
				&& ((FileEditorInput) input).getFile().getLocation().toFile().exists() == false) {
			// The input file doesn't exist, so open it with an invalid input
			IPath path = ((FileEditorInput) input).getFile().getLocation();
			super.init(site, new InvalidEditorInput(path.lastSegment(), path));
			invalidPage = true;
		} else {
			super.init(site, input);

			// Loads the case generation options into the shared singleton before the job is
			// loaded.
			initCaseGenerationPreferences();
			// POST_CHANGE deltas arrive once a workspace change is complete; dispose removes this
			// listener again.
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);

			// Try and get the tuning job object from the edit input
			IEditorInput editorInput = getEditorInput();
			// An input that already carries a job counts as a new job. It is marked dirty below so
			// that closing it prompts a save, while a job loaded from a file starts clean.
			ETTuningJob tuningJob = editorInput.getAdapter(ETTuningJob.class);
	
			// If it's null, attempt to load a tuning job object
			boolean isNewJob = true;
			if (tuningJob == null)
			{
				// Load the tuning job from file resources
				IFile file = editorInput.getAdapter(IFile.class);
	
				// An input outside the workspace has no IFile adapter, so the job is loaded from
				// its file-system path instead.
				if (file == null && input instanceof FileStoreEditorInput)
				{
					IPath path = URIUtil.toPath(((FileStoreEditorInput) input).getURI());
					tuningJob = EMFPersistenceUtil.load(path.toOSString());
				}
				else
				{
					tuningJob = EMFPersistenceUtil.load(file);
				}
	
				isNewJob = false;
			}
	
			// Fails with an assertion error when neither the adapter nor the loader produced a
			// job.
			Assert.isNotNull(tuningJob);
	
			// Check license
			licenseValid = ((SQLTunerCorePlugin.getDefault().isTunerLicensed(tuningJob.getServerType()) && (ETLicenseManager
					.isPlatformLicensed(tuningJob.getServerType()) || tuningJob.getServerType() == EnumServerType.NOTFOUND)));
	
			// Check server
			serverSupported = SQLTunerCorePlugin.getSupportedServerTypes().contains(tuningJob.getServerType());
	
			// if not licensed then stop initializing
			if (licenseValid == false)
			{
				// An early return here or below leaves the manager null and registers no
				// listeners; addPages then shows only the limited-license page.
				return;
			}
			// if server is other than supported then stop initializing
			if (serverSupported == false)
			{
				return;
			}
	
			this.platformType = tuningJob.getServerType().getName();
	
			// Create the tuning job manager
			tuningJobManager = new ETTuningJobManager(tuningJob);
			tuningJobManager.addDirtyStateListener(this);
			tuningJobManager.markDirty(isNewJob);
			// On a data source change, drops any analysis page and adds a results page if one is
			// missing. When a data source is present it also refreshes the grid's extended
			// statistics and appends a fresh analysis page. Buttons are rebuilt even if adding a
			// page failed.
			tuningJobManager.addDataSourceChangedListener(new IDataSourceChangedListener()
			{

				public void dataSourceChanged(String newDataSourceID)
				{
					if (findPage("com.lanronia.sqltuner.ui.tuningjobeditor.analysisPage") != null) //$NON-NLS-1$
					{
						ETTuningJobEditor.this.removePage(ETTuningJobEditor.this.findPage("com.lanronia.sqltuner.ui.tuningjobeditor.analysisPage") //$NON-NLS-1$
								.getIndex());
					}
					try
					{
						if (findPage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage") == null) //$NON-NLS-1$
						{
							ETTuningJobEditor.this.addPage(new ETTuningJobEditorResultsPage(ETTuningJobEditor.this));
						}
						IETDatasource datasource = tuningJobManager.getDatasource();
						if (datasource != null)
						{
							ETTuningJobEditorResultsPage page = (ETTuningJobEditorResultsPage) findPage("com.lanronia.sqltuner.ui.tuningjobeditor.resultsPage"); //$NON-NLS-1$
							// refresh the status bar to show the extended stats bar
							if( page.getCasesGridViewer() != null) {
								page.getCasesGridViewer().setExtendedStatisticsEnabled(
										TunerUIUtils.isExtendedStatisticsEnable(datasource), datasource.getServerType());
							}
	
							// Added after the results page, so the analysis button always comes
							// second.
							ETTuningJobEditor.this.addPage(new ETTuningJobEditorAnalysisPage(ETTuningJobEditor.this, selectedCase));
							// The results page drops its link to the old analysis page, which has
							// just been replaced.
							page.resetAnalysisPageReference();
						}
					}
					catch (PartInitException e)
					{
						log.error(e.getMessage(), e);
					}
	
					createButtons();
				}
	
			});
	
			// Keeps the button highlight in step with the page shown and refreshes the analysis
			// page's case combos each time it is shown. The cast assumes every page is a form
			// page.
			addPageChangedListener(new IPageChangedListener()
			{
	
				public void pageChanged(PageChangedEvent event)
				{
					IFormPage page = (IFormPage) event.getSelectedPage();
	
					updateButtons(page);
					// make sure the analysisPage subpage grid is refreshed
					if (page instanceof ETTuningJobEditorAnalysisPage)
					{
						((ETTuningJobEditorAnalysisPage) page).refreshCasesCombos();
					}
	
				}
	
			});
	
			// Fires for the activation of any part, not just this one. The first activation while
			// at least one data source is configured shows the breadcrumb and removes the
			// listener. Closing this editor also removes it.
			getSite().getPage().addPartListener(new IPartListener()
			{
				@Override
				public void partOpened(IWorkbenchPart part)
				{
				}
				
				@Override
				public void partDeactivated(IWorkbenchPart part)
				{				
				}
				
				@Override
				public void partClosed(IWorkbenchPart part)
				{
					if (part == ETTuningJobEditor.this) {
						getSite().getPage().removePartListener(this);
					}
				}
				
				@Override
				public void partBroughtToTop(IWorkbenchPart part)
				{
				}
	
				@Override
				public void partActivated(IWorkbenchPart part)
				{
					if( ETConfigurationManager.getDatasources().length > 0) {
						showBreadcrumb();
						getSite().getPage().removePartListener(this);
					}
				}
			});
		}
	}
	
	/**
	 * Create the Tuning Job Editor breadcrumb.
	 *
	 * @return Breadcrumb
	 */
	protected IBreadcrumb createBreadcrumb()
	{
		// The content goes into fBreadcrumbComposite, so this must run after createPageContainer.
		TuningJobEditorBreadcrumb breadcrumb = new TuningJobEditorBreadcrumb(this);
		breadcrumb.createContent(fBreadcrumbComposite);
		return breadcrumb;
	}

	/**
	 * Builds the option maps from the preference store and puts them into the shared
	 * CaseGenerationOptions instance, which is then registered to follow later preference changes.
	 * Hint flags are keyed by each hint's toString, and hint parameters by its name, read from the
	 * key name plus ".params". Hints absent from the store are left out.
	 */
	private void initCaseGenerationPreferences()
	{
		IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
		Map<String, Boolean> caseGenerationPrefs = new LinkedHashMap<String, Boolean>();

		// A LinkedHashMap keeps the automatic-generation flag first, followed by the hints in enum
		// order.
		caseGenerationPrefs.put("GENERATE_AUTOMATICALLY", store.getBoolean("GENERATE_AUTOMATICALLY")); //$NON-NLS-1$ //$NON-NLS-2$

		Map<String, String> caseGenerationParams = new LinkedHashMap<String, String>();

		// Load the preference values.
		for (EnumHintType hint : EnumHintType.values())
		{
			if (store.contains(hint.toString()))
			{
				caseGenerationPrefs.put(hint.toString(), store.getBoolean(hint.toString()));
			}

			if (store.contains(hint.name() + ".params")) { //$NON-NLS-1$
				caseGenerationParams.put(hint.name(), store.getString(hint.name() + ".params")); //$NON-NLS-1$
			}
		}

		CaseGenerationOptions.getInstance().setPreferences(caseGenerationPrefs);
		CaseGenerationOptions.getInstance().setParameters(caseGenerationParams);

		SQLTunerUIPlugin.getPreferences().addPropertyChangeListener(CaseGenerationOptions.getInstance());
	}

	/**
	 * Creates the pages of the multi-page editor.
	 */
	protected void addPages()
	{
		try
		{
			boolean supportsServer = false;
			// Tells the limited-license page which check failed. License false with server true
			// gives true, license true with server false gives false, and both false gives false.
			if (licenseValid == false && serverSupported == true)
			{
				supportsServer = true;
			}
			if ((licenseValid && serverSupported) == false)
			{
				// show the information page for limited user license or not supported server
				addPage(new LimitedLicenseFormPage(this, 0, "tuning", platformType, supportsServer)); //$NON-NLS-1$
			}
			else //licenseValid && serverSupported
			{
				if (invalidPage)
				{
					// add invalid page
					addPage(new InvalidFormPage(this));
				}
				else
				{
					// Only add the pages once a data source is assigned
					if (tuningJobManager.getDatasourceID() != null)
					{
						ETTuningJobEditorResultsPage page2 = new ETTuningJobEditorResultsPage(this);
						addPage(page2);
			
						ETTuningJobEditorAnalysisPage page = new ETTuningJobEditorAnalysisPage(this, selectedCase);
						addPage(page);
					}	
				}
			}
		}
		catch (PartInitException e)
		{
			log.error(e.getMessage(), e);
		}

		// Buttons are built even when page creation threw, so the strip matches whatever pages
		// exist.
		createButtons();
		// make tab headers invisible
		((CTabFolder) getContainer()).setTabHeight(0);
	}

	public boolean connectToProvider(boolean promptUser, boolean isBlocking, IConnectCallback callback)
	{
		return TunerUIUtils.connectToProvider(promptUser, isBlocking, getTuningJob(), callback);
	}

	/**
	 * Returns -1 when the active editor is not in the page list.
	 */
	public int getActivePageIndex()
	{
		return pages.indexOf(getActiveEditor());
	}

	/**
	 * Each request for the error-navigation adapter returns a new action bound to this editor.
	 */
	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter)
	{
		if (adapter == SQLErrorNavigateAction.class)
		{
			SQLErrorNavigateAction action = new SQLErrorNavigateAction();
			action.setETMultiPageSQLEditor(this);
			return action;
		}

		return super.getAdapter(adapter);
	}

	/**
	 * Returns the dialog's caseChanged value, read after open returns.
	 */
	public int openSQLEditor(ETTuningCase tcase)
	{
		TunerSQLEditorDialog dialog = new TunerSQLEditorDialog(getSite().getShell(), getTuningJob().getDatasourceID(), tcase, getTuningJobManager());
		dialog.open();
		return dialog.caseChanged();
	}

	/**
	 * Looks up the provider by the manager's current data source id and returns null when none is
	 * registered. It needs the manager to exist.
	 */
	public IETDBContentProvider getContentProvider()
	{
		return (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(tuningJobManager.getDatasourceID());
	}

	/**
	 * Helper method for accessing the action contributor.
	 * 
	 * @return The action bar contributor.
	 */
	public TuningJobEditorContributor getActionBarContributor()
	{
		return (TuningJobEditorContributor) getEditorSite().getActionBarContributor();
	}

	@Override
	public void doSave(IProgressMonitor monitor)
	{
		IFile file = getEditorInput().getAdapter(IFile.class);
		boolean fileExists = true;

		// A job with no workspace file is placed through the save wizard first. Cancelling marks
		// the monitor canceled and returns, so nothing is written and the editor stays dirty.
		if (file == null)
		{
			IWorkbenchWindow window = ETWorkbenchUtil.getActiveWorkbenchWindow();

			ETSaveTuningJobWizard wizard = new ETSaveTuningJobWizard();
			wizard.init(window.getWorkbench(), new StructuredSelection(this));

			WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
			dialog.create();

			if (dialog.open() == Window.CANCEL)
			{
				monitor.setCanceled(true);
				return;
			}

			file = wizard.getFile();
			// Tells the persistence call that the target file is new.
			fileExists = false;
		}

		monitor.beginTask(ETMessages.ETTuningJobEditor_4, IProgressMonitor.UNKNOWN);
		// getEditorID gives null unless the active page is a SQL editor.
		EMFPersistenceUtil.save(file, tuningJobManager, fileExists, getEditorID());
		getTuningJobManager().setCurrentFilePath(file.getFullPath());

		monitor.done();

		// Clearing the dirty flag triggers dirtyStateChanged, which refreshes the dirty marker in
		// the UI.
		tuningJobManager.markDirty(false);

		// Rebinding the input to the saved file lets later saves write to it directly and updates
		// the part name.
		setInput(new FileEditorInput(file));
		
		// Synchronize the file's problem markers with the case markers
		if (file != null) {
			try {
				// Deletes the problem and transformation markers on the file itself (depth zero),
				// then recreates problem markers from the cases' markers.
				file.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
				file.deleteMarkers("com.lanronia.sqleditor.transformations.marker", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
				
				// Iterates over a copy of the root cases and of each case's markers.
				Collection<ETTuningCase> cases = new ArrayList<ETTuningCase>(getTuningJobManager().getRootCases());
				for (ETTuningCase tuningCase : cases) {
					List<CaseMarker> markers = new ArrayList<CaseMarker>(tuningCase.getMarkers());
					
					IMarker[] imarkers = null;
					if( file != null ) {
						final int depth = IResource.DEPTH_INFINITE;
						try {
							// Markers are queried again for each case, so markers created for
							// earlier cases count when deciding whether one already exists.
							imarkers = file.findMarkers(IMarker.PROBLEM, true, depth);
						} catch (CoreException exception) {
							// Ignore file does not exist
						}
					}
					
					for (CaseMarker cm : markers) {
						boolean foundiMarker = false;
							for (IMarker imarker : imarkers) {
								// A case marker is skipped when a problem marker with an equal
								// message is already present.
								if (imarker.getAttribute(IMarker.MESSAGE).equals(cm.getMessage())){
									foundiMarker = true;
									break;
								}
							}
						if (foundiMarker == false){	
							IMarker imarker = file.createMarker(IMarker.PROBLEM);
							String message = ""; //$NON-NLS-1$
							// Transformation markers store an ordinal in their message. That
							// number is turned into the transformation's UI name, while any other
							// marker keeps its message text.
							if(cm.getType() == ETEnumMarkerType.APPLICABLE_TRANSFORMATION || 
								cm.getType() == ETEnumMarkerType.NOT_APPLICABLE_TRANSFORMATION ){
								EnumTransformationType transformationType = getTransformationType(cm);
								message += EnumUITransformationType.getTransformationUIType(transformationType).getName();
							} else {
								message += cm.getMessage();
							}
							imarker.setAttribute(IMarker.MESSAGE, message);
							imarker.setAttribute(IMarker.LINE_NUMBER, 1);
							imarker.setAttribute(IMarker.SOURCE_ID, tuningJobManager.getTuningJob().getName());
							imarker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
						}
					}
				}
			} catch (CoreException e) {
				// do nothing
			}
		}
		//--- End Case Markers Synchronization
	}
	
	/**
	 * Parses the marker message as an int and returns the constant with that ordinal. For example,
	 * "2" gives the third constant, while a number with no matching ordinal, or a
	 * non-transformation marker type, gives NONE. A non-numeric message throws
	 * NumberFormatException.
	 */
	public static EnumTransformationType getTransformationType(CaseMarker caseMarker)
	{
		EnumTransformationType count = EnumTransformationType.NONE;
		//Check if the enumerated marker type is Applicable or Unapplicable Transforamtion. 
		//Only Applicable and Unapplicable Transformation types store integer values.
		if(caseMarker.getType() == ETEnumMarkerType.APPLICABLE_TRANSFORMATION 
				|| caseMarker.getType() == ETEnumMarkerType.NOT_APPLICABLE_TRANSFORMATION ){
			int value = Integer.parseInt(caseMarker.getMessage());
			for(EnumTransformationType type : EnumTransformationType.values()){
				if(type.ordinal() == value){
					count = type;
					break;
				}
			}
		}
		return count;
	}

	/**
	 * Save the content to another file.
	 */
	public void doSaveAs()
	{
		// When no project is open, the job is saved through the same wizard that doSave uses, and
		// the workspace dialog is never shown.
		if (ETTalonCore.getOpenedProjects(ETTalonCore.getWorkspace().getRoot()).length == 0)
		{
			IWorkbenchWindow window = ETWorkbenchUtil.getActiveWorkbenchWindow();

			ETSaveTuningJobWizard wizard = new ETSaveTuningJobWizard();
			wizard.init(window.getWorkbench(), new StructuredSelection(this));

			WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
			dialog.create();

			if (dialog.open() == Window.OK)
			{
				IFile file = wizard.getFile();
				// The file is always treated as new here, and no marker sync follows on this path.
				EMFPersistenceUtil.save(file, tuningJobManager, false, getEditorID());
				tuningJobManager.markDirty(false);
				setInput(new FileEditorInput(file));
				
				getTuningJobManager().setCurrentFilePath(file.getFullPath());
			}
			
			return;
		}
		
		ETSaveAsDialog dialog = new ETSaveAsDialog(getEditorSite().getShell());
		
		dialog.setDefaultResourceExtension(TUNING_JOB_EXTENSION);
		// Suggests the job name plus the extension, so a job named Orders is offered as
		// Orders.tun.
		dialog.setOriginalName(getTuningJob().getName() + "." + TUNING_JOB_EXTENSION); //$NON-NLS-1$
		dialog.create();

		dialog.setMessage(ETMessages.ETTuningJobEditor_1);

		if (dialog.open() == Window.OK)
		{
			IPath path = dialog.getResult();
			// The dialog returns a workspace path, which is turned into a file handle in the
			// workspace root.
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			
			EMFPersistenceUtil.save(file, tuningJobManager, false, getEditorID());
			tuningJobManager.markDirty(false);

			setInput(new FileEditorInput(file));

			getTuningJobManager().setCurrentFilePath(file.getFullPath());
			
			// Synchronize the file's problem markers with the case markers
			if (file != null) {
				try {
					// The marker sync repeats the doSave steps: clear the file's markers, then
					// create one error marker per case marker whose message is not already
					// present.
					file.deleteMarkers(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);
					file.deleteMarkers("com.lanronia.sqleditor.transformations.marker", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
					
					Collection<ETTuningCase> cases = new ArrayList<ETTuningCase>(getTuningJobManager().getRootCases());
					for (ETTuningCase tuningCase : cases) {
						List<CaseMarker> markers = new ArrayList<CaseMarker>(tuningCase.getMarkers());
						
						IMarker[] imarkers = null;
						if( file != null ) {
							final int depth = IResource.DEPTH_INFINITE;
							try {
								imarkers = file.findMarkers(IMarker.PROBLEM, true, depth);
							} catch (CoreException exception) {
								// Ignore file does not exist
							}
						}
						
						for (CaseMarker cm : markers) {
							boolean foundiMarker = false;
								for (IMarker imarker : imarkers) {
									if (imarker.getAttribute(IMarker.MESSAGE).equals(cm.getMessage())){
										foundiMarker = true;
										break;
									}
								}
							if (foundiMarker == false){	
								IMarker imarker = file.createMarker(IMarker.PROBLEM);
								String message = ""; //$NON-NLS-1$
								if(cm.getType() == ETEnumMarkerType.APPLICABLE_TRANSFORMATION || 
									cm.getType() == ETEnumMarkerType.NOT_APPLICABLE_TRANSFORMATION ){
									EnumTransformationType transformationType = getTransformationType(cm);
									message += EnumUITransformationType.getTransformationUIType(transformationType).getName();
								} else {
									message += cm.getMessage();
								}
								imarker.setAttribute(IMarker.MESSAGE, message);
								imarker.setAttribute(IMarker.LINE_NUMBER, 1);
								imarker.setAttribute(IMarker.SOURCE_ID, tuningJobManager.getTuningJob().getName());
								imarker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
							}
						}
					}
				} catch (CoreException e) {
					// do nothing
				}
			}
			//--- End Case Markers Synchronization
				
		}
	}

	@Override
	protected void setInput(IEditorInput input)
	{
		super.setInput(input);
		// Keeps the editor tab title equal to the input name, for example the new file name after
		// Save As or a move.
		setPartName(input.getName());
	}

	@Override
	public void setFocus()
	{
		// Reactivates the breadcrumb if it was active, then lets the results page restore its
		// selection.
		if(fBreadcrumb != null && fBreadcrumb.isActive()){
			fBreadcrumb.activate(); 
		}
		super.setFocus();
		IFormPage page = getActivePageInstance();
		if (page != null && page instanceof ETTuningJobEditorResultsPage)
		{
			((ETTuningJobEditorResultsPage) page).updateFormSelection();
		}
	}

	@Override
	public boolean isDirty()
	{
		// Reports clean whenever the license failed, the input is invalid or there is no manager;
		// otherwise it returns the manager's flag.
		return ((licenseValid && invalidPage == false) ? ((tuningJobManager != null) ? tuningJobManager.isDirty() : false) : false);
	}

	@Override
	public boolean isSaveAsAllowed()
	{
		// Save As is offered in every state.
		return true;
	}

	@Override
	public void dispose()
	{

		if( getTuningJobManager() != null) {
			// Running data jobs are cancelled before the manager itself is disposed.
			getTuningJobManager().getTuningDataJobsManager().cancelAllRunningJobs();		
		}
		
		// The manager is disposed only under the conditions isDirty uses.
		if (licenseValid && invalidPage == false && tuningJobManager != null)
		{
			tuningJobManager.dispose();
		}
		
		if (fBreadcrumb != null) {
			fBreadcrumb.dispose();
			fBreadcrumb= null;
		}
		
		if (fBreadcrumbComposite != null && !fBreadcrumbComposite.isDisposed()) {
			fBreadcrumbComposite.dispose();
		}
		
		// Disposing each button also frees its bold font through the listener added in
		// createButtons.
		for (TabImageHyperlink button : workflowButtons)
		{
			button.dispose();
			button = null;
		}

		workflowButtons.clear();

		ETIconManager.unregisterImages(images);
		
		// Workspace listener removal has no effect when the listener was never added, as on the
		// invalid-input path.
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);

		super.dispose();
	}

	@Override
	public void dirtyStateChanged()
	{
		// The manager may report a change from any thread. The UIJob moves the
		// editorDirtyStateChanged call onto the UI thread, which makes the workbench ask isDirty
		// again.
		UIJob uiJob = new UIJob(ETMessages.ETTuningJobEditor_0)
		{
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				editorDirtyStateChanged();
				return Status.OK_STATUS;
			}
		};

		// Runs at the low DECORATE priority.
		uiJob.setPriority(Job.DECORATE);
		uiJob.schedule();
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event)
	{
		try
		{
			// Walks the delta tree looking for the removal of this editor's own file. A move
			// rebinds the input to the new path, and a plain deletion closes the editor without
			// saving. Both are posted with asyncExec.
			event.getDelta().accept(new IResourceDeltaVisitor()
			{
				public boolean visit(IResourceDelta delta)
				{
					// For input outside the workspace there is no IFile, so no delta ever matches.
					IFile currentEditorFile = getEditorInput().getAdapter(IFile.class);
					IFile deltaResourceFile = delta.getResource().getAdapter(IFile.class);

					if (delta.getKind() == IResourceDelta.REMOVED && currentEditorFile != null && currentEditorFile.equals(deltaResourceFile))
					{
						// If move then set the new input, otherwise close the editor
						if ((delta.getFlags() & IResourceDelta.MOVED_TO) != 0)
						{
							Display display = getSite().getShell().getDisplay();
							final IFile newInputFile = ResourcesPlugin.getWorkspace().getRoot().getFile(delta.getMovedToPath());

							display.asyncExec(new Runnable()
							{
								public void run()
								{
									setInput(new FileEditorInput(newInputFile));
								}
							});
						}
						else
						{
							Display display = getSite().getShell().getDisplay();
							display.asyncExec(new Runnable()
							{
								public void run()
								{
									getSite().getPage().closeEditor(ETTuningJobEditor.this, false);
								}
							});
						}

						// false stops the walk below the matched node, and true keeps descending.
						return false;
					}

					return true;
				}
			});
		}
		catch (CoreException ex)
		{
			log.error(ex.getLocalizedMessage(), ex);
		}
	}
	
	public ETTuningJob getTuningJob()
	{
		// Needs the manager; it is null when either init check failed or the input was invalid.
		return tuningJobManager.getTuningJob();
	}

	public ETTuningJobManager getTuningJobManager()
	{
		return tuningJobManager;
	}

	@Override
	public String getUniqueIDLink()
	{
		try
		{
			// A missing manager surfaces here as a NullPointerException, which is turned into a
			// null link.
			return getTuningJobManager().getDatasourceID();
		}
		catch (NullPointerException e)
		{
			return null;
		}
	}

	@Override
	public String getEditorID()
	{
		// Returns an id only while the active page is a SQL editor; the save calls pass the result
		// on.
		if (getActiveEditor() instanceof SQLEditor)
		{
			return ((SQLEditor) getActiveEditor()).getEditorID();
		}
		return null;
	}

	@Override
	public Object getObjectID()
	{
		return objectID;
	}

	@Override
	public ISQLEditor getSQLEditor()
	{
		IEditorPart editor = getActiveEditor();
		// Returns null unless the active nested editor is a SQL editor.
		if (editor instanceof ISQLEditor)
		{
			return (ISQLEditor) editor;
		}
		return null;
	}

	@Override
	public boolean isDisposed()
	{
		// Any call throws UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// do nothing for now
	}

	@Override
	public void setNewActivePage(int pageIndex)
	{
		// do nothing for now
	}
	
	/**
	 * Always returns 0.
	 * @return the mode
	 */
	@Override
	public int getMode()
	{
		return 0;
	}

	@Override
	public void update()
	{
	}

	@Override
	public boolean checkAndReconfigureResultsOutput(boolean reconfigureIfNeeded)
	{
		// Reports false without reconfiguring anything, whatever the argument.
		return false;
	}
}
