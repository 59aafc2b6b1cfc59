/*
 * Shows the index analysis of the selected tuning case in an editable grid, with a read-only text
 * panel that explains the selected row. Refreshing either rebuilds the diagram model in a
 * background job, or restores persisted data when no datasource is connected, and then reports the
 * generator's errors and warnings in a dialog. Only rows resolved as SUGGEST can be renamed or
 * given another type. Each edit refreshes that row and revalidates every suggested name on the UI
 * thread. Executing builds a script from the selected rows, asks before dropping redundant
 * indexes, runs the script in a job and passes the indexes that were created to removeIndexes,
 * even when only some statements succeeded.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheException;
import com.lanronia.dboptimizer.core.cache.DatabaseObjectCacheManager;
import com.lanronia.diagram.emf.ContainerNode;
import com.lanronia.diagram.emf.EnumIndexProperty;
import com.lanronia.diagram.emf.Index;
import com.lanronia.diagram.emf.RootQuery;
import com.lanronia.diagram.emf.TableContainer;
import com.lanronia.diagram.generator.ModelGeneratorFactory;
import com.lanronia.diagram.generator.ModelGeneratorJob;
import com.lanronia.diagram.util.Util;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.MessageCategoryEnum;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningDataJobTypeEnum;
import com.lanronia.sqltuner.core.utils.IndexConfig;
import com.lanronia.sqltuner.core.utils.IndexElementComparator.AnalysisResolution;
import com.lanronia.sqltuner.core.utils.SQLExecutionException;
import com.lanronia.sqltuner.core.variableanalysis.ProcessedStatement;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridViewerEditor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IMessageManager;

/**
 * Works on the indexViewer, executeJob and refreshJob state inherited from IndexAnalysisComposite
 * and adds a description panel, cell editing, validation and job handling on top of it.
 */
public class IndexAnalysisTab extends IndexAnalysisComposite {

	/**
	 * Created in createAdditionalComponents and written by updateDescription, apply and refresh,
	 * so it must exist before the first selection event or refresh.
	 */
	private Text descriptionText;

	public IndexAnalysisTab(ETTuningJobEditorAnalysisPage tuningJobEditorAnalysisPage) {
		super(tuningJobEditorAnalysisPage);
	}

	@Override
	protected void createIndexesViewer(Composite parent) {
		super.createIndexesViewer(parent);
		indexViewer.getControl().setToolTipText(ETMessages.IndexAnalysisTab_14);	
		
		// Only the first selected element is described; a null or empty selection clears the
		// panel.
		indexViewer.addSelectionChangedListener( new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				if (event.getSelection() != null && !event.getSelection().isEmpty()) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					updateDescription((Index) selection.getFirstElement());
				} else {
					updateDescription(null);
				}
			}
			
		});
	}

	/**
	 * The checks run in a fixed order: SUGGEST first, then REDUNDANT, then used, then candidate,
	 * with IndexAnalysisTab_26 as the fallback. A null element gives an empty text.
	 */
	public void updateDescription(Index element) {
		String message = ""; //$NON-NLS-1$
		if (element != null) {
			message = ETMessages.IndexAnalysisTab_26;
			if (AnalysisResolution.get(element) == AnalysisResolution.SUGGEST) {
				ObjectIdentifier dbObject = element.getParentIdentifiedObject().getObjectIdentifier();
				// A suggested index whose usage is guaranteed on an Oracle datasource gets a
				// message with a fourth argument, the index name; any other suggestion gets only
				// schema, table and DDL.
				if (element.isUsageGuaranteed() && 
						analysisPage.getTuningJobManager().getDatasource().getServerType() == EnumServerType.ORACLE) {
					message = MessageFormat.format(ETMessages.IndexAnalysisTab_12, dbObject.getSchema(), dbObject.getName(), element.getDdl(), element.getName());
				} else {
					message = MessageFormat.format(ETMessages.IndexAnalysisTab_33, dbObject.getSchema(), dbObject.getName(), element.getDdl());	
				}
			} else if (AnalysisResolution.get(element) == AnalysisResolution.REDUNDANT) {
				message = ETMessages.IndexAnalysisTab_27;
			} else if (element.isUsed()) {
				message = ETMessages.IndexAnalysisTab_24;
			} else if (element.isCandidate()) {
				message = ETMessages.IndexAnalysisTab_25;
			}
		}
		descriptionText.setText(message);
	}
	
    @Override
    protected void createAdditionalComponents(Composite parent) {
        	// The panel grabs extra width but not extra height, with a 200-pixel width hint, and
        	// takes the parent's background so it reads as a label rather than an input.
        	descriptionText= new Text(parent, SWT.MULTI| SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);		
    		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
            gd.widthHint = 200;
    		descriptionText.setLayoutData(gd);
    		descriptionText.setBackground(parent.getBackground());
    		adapt(descriptionText);
    }        

	@Override
	protected String getScript() {
		String datasourceId = analysisPage.getTuningJobManager().getDatasourceID();
		// The script covers only the selected indexes and is then formatted for the job's
		// datasource.
		String script = IndexScriptBuilder.getExecutionScript(getSelectedIndexes(), datasourceId);
		return TunerUIUtils.formatScript(script, datasourceId);
	}
	
	@Override
	protected void setupEditingSupport() {
		// Column properties are the column positions as strings ("0", "1", ...), which the cell
		// modifier turns back into ints, so they must stay numeric.
		int colCunt = indexViewer.getGrid().getColumnCount();
		
		String[] indexColProps= new String[colCunt];
		for (int i= 0; i< colCunt; i++) {
			indexColProps[i]= String.valueOf(i);
		}
		indexViewer.setColumnProperties(indexColProps);
		
		// Only column 1 (name, free text) and column 5 (index type, read-only combo) get editors;
		// every other entry stays null and cannot be edited.
		CellEditor[] editors = new CellEditor[colCunt];
		editors[1]= new TextCellEditor(indexViewer.getGrid());
		// The combo's item positions are used as positions in the IndexConfig array, both in
		// getValue and in modify, so the display texts and the configs must be in the same order.
		editors[5]= new ComboBoxCellEditor(indexViewer.getGrid(), 
				getSupportedIndexTypesDisplayTexts(), SWT.READ_ONLY) {
			@Override
			public void activate(ColumnViewerEditorActivationEvent activationEvent) {
				super.activate(activationEvent);
				// For a suggested row, preselects the first combo item whose text equals the
				// index's current display text; if none matches, the selection made during
				// activation is kept.
				if(activationEvent.getSource()!= null &&  activationEvent.getSource() instanceof ViewerCell &&
						((ViewerCell)activationEvent.getSource()).getElement()!= null && AnalysisResolution.get(((Index)((ViewerCell)
						activationEvent.getSource()).getElement())) == AnalysisResolution.SUGGEST){
					Index index= ((Index)((ViewerCell)activationEvent.getSource()).getElement());
					
					for(int i=0; i < ((CCombo)getControl()).getItemCount(); i++) {
						String val= ((CCombo)getControl()).getItem(i);
						if(val.equals(IndexConfig.getDisplayText(getServerType(), index))) {
							((CCombo)getControl()).select(i);
							break;
						}
					}
				}
			}
		};
		
		indexViewer.setCellEditors(editors);
		
		indexViewer.setCellModifier( new ICellModifier() {
			// The property is ignored, so every column that has an editor is editable on SUGGEST
			// rows and no column is editable on other rows.
			public boolean canModify(Object element, String property) {
				boolean canModify= false;
				if (AnalysisResolution.get((Index) element) == AnalysisResolution.SUGGEST) {
					// only suggested editable
					canModify= true;
				}
				return canModify;
			}

			// Column 1 yields the name. Column 5 yields the position of the first config whose
			// base type equals the index type; if that is the third config, it returns 2. With no
			// match it falls through to null.
			public Object getValue(Object element, String property) {
				
				int columnIndex= Integer.valueOf(property).intValue();
				
				Index indexElement= (Index) element;
				
				switch (columnIndex) {
					case 1 :
						return indexElement.getName();
					case 5:
						IndexConfig[] indexTypes= IndexConfig.getIndexConfigs(getServerType());
						for(int i=0; i< indexTypes.length; i++) {
							if(indexElement.getType() == indexTypes[i].getBaseType()) {
								return Integer.valueOf(i);
							}
						}
				}
				return null;
			}

			public void modify(Object element, String property, Object value) {

				int columnIndex= Integer.valueOf(property).intValue();
				
				// Unlike canModify and getValue, modify receives the grid item, so the Index has
				// to be unwrapped from its data.
				Object data= ((GridItem)element).getData();
				Index indexElement= ((Index)data);
				
				switch (columnIndex) {
					case 1 :
						
                        // A rename is also applied to the diagram: it finds the table container
                        // with the same identifier as the index's parent, then the index inside it
                        // with the same identifier, renames both its identifier and its name, and
                        // stops at the first match.
                        RootQuery query = analysisPage.getDiagramContents();
                        // The list is cast through EList<?> so that the container nodes can be
                        // iterated as ContainerNode; only TableContainer entries are examined.
                        @SuppressWarnings("unchecked") EList<ContainerNode> tables = (EList<ContainerNode>) (EList<?>) query.getContainerNodes(true, true, true, true);
                        tableLoop:
                        for (ContainerNode containerNode : tables) {
                			if(!(containerNode instanceof TableContainer)) {
                				continue;
                			}

                			TableContainer tbl = (TableContainer) containerNode;
                			if(!tbl.getObjectIdentifier().equals(indexElement.getParentIdentifiedObject().getObjectIdentifier())) {
                				continue;
                			}
                			
                			for(Object idxObj : tbl.getIndexes()) {
                            	Index idx = (Index) idxObj;
                            	if (!idx.getObjectIdentifier().equals(indexElement.getObjectIdentifier())) {
                            		continue;
                            	}
                            	idx.getObjectIdentifier().setName((String)value);
								idx.setName((String)value);
								break tableLoop;
                            }
                		}
                        
						// set name in index node
						indexElement.setName((String)value);
						break;
					case 5:
						// The value is the chosen combo position. The UNIQUE and CLUSTERED flags
						// are set or cleared to match that config, so switching from a unique
						// clustered type to a plain one removes both flags.
						int selectedIndex= ((Integer)value).intValue();
						IndexConfig indexType= IndexConfig.getIndexConfigs(getServerType())[selectedIndex];
						indexElement.setType(indexType.getBaseType());
						if(indexType.isUnique()) {
							indexElement.getIndexProperties().add(EnumIndexProperty.UNIQUE);
						} else {
							indexElement.getIndexProperties().remove(EnumIndexProperty.UNIQUE);
						}
						
						if(indexType.isClustered()) {
							indexElement.getIndexProperties().add(EnumIndexProperty.CLUSTERED);
						} else {
							indexElement.getIndexProperties().remove(EnumIndexProperty.CLUSTERED);
						}
						break;
				}
				
				// The row is redrawn first, then every suggested name is revalidated, because a
				// rename can create or resolve a duplicate.
				indexViewer.refresh(indexElement);
				validatePage();
			}
		});
		
		// Editors open only on a double-click, a programmatic activation or the Enter key; single
		// clicks and other keys do not start editing.
		ColumnViewerEditorActivationStrategy actSupport= new ColumnViewerEditorActivationStrategy(indexViewer) {
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				if (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
					|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
					|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == SWT.CR)) {
					return true;
				}
				return false;
			}
		};

		// Tab moves between editable cells across and down rows and cycles within a row, and
		// keyboard activation is enabled.
		CustomGridViewerEditor.create(indexViewer , actSupport, ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION
				| ColumnViewerEditor.TABBING_CYCLE_IN_ROW);
		
	}
	
	private EnumServerType getServerType() {
		// Reads the server type from the live datasource, while the combo texts come from the
		// tuning job's server type.
		return analysisPage.getTuningJobManager().getDatasource().getServerType();
	}
	
	private String[] getSupportedIndexTypesDisplayTexts() {
		IndexConfig[] indexConfigs = IndexConfig.getIndexConfigs(analysisPage.getEditor().getTuningJob().getServerType());
		
		String[] displayTypes = new String[indexConfigs.length];
		
		for (int i = 0; i < indexConfigs.length; i++) {
			displayTypes[i] = indexConfigs[i].getDisplayText();
		}
		
		return displayTypes;
	}
	
	@Override
	protected  void validatePage() {
		
		// Runs later on the UI thread and does nothing when the page has no managed form or is not
		// active. Automatic updates are paused while the INDEX_ANALYSIS messages are cleared and
		// rebuilt, then the manager is updated once.
		Display.getDefault().asyncExec( new Runnable() {
			@Override
			public void run() {
				if(analysisPage.getManagedForm() == null || !analysisPage.isActive()) {
					return;
				}

				IMessageManager manager = analysisPage.getManagedForm().getMessageManager();
				
				manager.setAutoUpdate(false);
				
				analysisPage.clearMessages(MessageCategoryEnum.INDEX_ANALYSIS);
				
				// Holds names already seen. A duplicate is reported at its second and every later
				// occurrence, whatever the schema: three suggestions named IX_A give two errors.
				// The comparison is exact and case-sensitive.
				Set<String> indexNames = new HashSet<String>();
				
				if(indexViewer.getInput() != null) {
					// The input is treated as an Object[] of Index, and only SUGGEST rows are
					// checked.
					for (Object element: (Object[])indexViewer.getInput()) {

						Index index = (Index) element;
						
						if (AnalysisResolution.get(index) != AnalysisResolution.SUGGEST) {
							continue;
						}
						
						String indexName= index.getName();
						String schemaName = index.getParentIdentifiedObject().getObjectIdentifier().getSchema();
						
						if (indexNames.contains(indexName)) {
							String message = NLS.bind(ETMessages.IndexAnalysisTab_18, new Object[] {indexName, schemaName});
							
							ETTuningCase tuningCase= analysisPage.getSelectedTuningCase();
		    			
							analysisPage.addMessage(tuningCase, IMessageProvider.ERROR, MessageCategoryEnum.INDEX_ANALYSIS, message);					
						}
						
						try {
							// Asks the object cache whether the name is free for the parent table
							// on this datasource; a cache exception skips this check and reports
							// nothing.
							if (!DatabaseObjectCacheManager.getInstance().isIndexNameAvailable(analysisPage.getTuningJobManager().getDatasourceID(), index.getParentIdentifiedObject().getObjectIdentifier().getCatalog(),index.getParentIdentifiedObject().getObjectIdentifier().getSchema(), index.getParentIdentifiedObject().getObjectIdentifier().getName(), indexName)) {
								String message = NLS.bind(ETMessages.IndexAnalysisTab_19, new Object[] {indexName, schemaName});
								
								ETTuningCase tuningCase = analysisPage.getSelectedTuningCase();
		    			
								analysisPage.addMessage(tuningCase, IMessageProvider.ERROR, MessageCategoryEnum.INDEX_ANALYSIS, message);
							}
						} catch (DatabaseObjectCacheException e) {
						}
						
						// Checks the name against the datasource's identifier rules.
						if(!Util.validateIdentifierName(analysisPage.getTuningJobManager().getDatasourceID(), indexName)) {
							String message = NLS.bind(ETMessages.IndexAnalysisTab_20, new Object[] {indexName});
							
							ETTuningCase tuningCase = analysisPage.getSelectedTuningCase();
		    			
							analysisPage.addMessage(tuningCase, IMessageProvider.ERROR, MessageCategoryEnum.INDEX_ANALYSIS, message);
						}
						
						// The name is added only after the checks, so its first occurrence is
						// never reported as a duplicate.
						indexNames.add(indexName);						
					}					
				}
				
				manager.setAutoUpdate(true); // Update manager for new errors
				manager.update();
			}
		});
	}	

    @Override
    protected String getLabelForExecute() {
	return ETMessages.CreateIndexesComposite_0;
    }

    @Override
    protected String getLabelForRefresh() {
	return ETMessages.IndexAnalysisTab_09;
    }
    
	/**
	 * Removes the toString of each selected index from the cache's recorded names for this
	 * datasource; cache errors are ignored. Runs before execute and sendToEditor.
	 */
	private void removeIndexsName(){
		try{
			Set<String> indexesName = new HashSet<String>();
			for(Index indexElement : getSelectedIndexes()) {
				indexesName.add(indexElement.toString());
			}
			DatabaseObjectCacheManager.getInstance().removeIndexesName(analysisPage.getTuningJobManager().getDatasourceID(), indexesName); 
		}catch (DatabaseObjectCacheException e) {
			/*ignore*/
		}
	}
	
    @Override
    protected void execute() {
    	// This runs before the empty-selection and running-job checks, so the names are removed
    	// even when execute returns early.
    	removeIndexsName();
    	final List<Index> indexes = getSelectedIndexes();
    	if(indexes.isEmpty()) {
    		return;
    	}
    	final String script = getScript();
    	
    	// Only one execute job at a time: any state other than NONE (waiting, sleeping or running)
    	// blocks a new one.
    	if (executeJob != null && executeJob.getState() != Job.NONE) {
    		return;
    	}
    	// Counting stops at two, because only "none", "one" or "more than one" matters for
    	// choosing the singular or plural question.
    	int dropIndexCommandsPresent = 0;
    	for (Index idx : indexes) {
			if(AnalysisResolution.get(idx) == AnalysisResolution.REDUNDANT) {
				dropIndexCommandsPresent++;
				if(dropIndexCommandsPresent > 1) {
					break;
				}
			}
    	}
    	if(dropIndexCommandsPresent > 0) {
			String question = ETMessages.IndexAnalysisTab_21;
			if(dropIndexCommandsPresent > 1) {
				question = ETMessages.IndexAnalysisTab_22;
			}
			if(!MessageDialog.openQuestion(indexViewer.getControl().getShell(), ETMessages.IndexAnalysisTab_23, question)) {
				return;
			}    		
    	}
    	// updateActions is called from the job thread when the job starts and again when it ends.
    	executeJob = new Job(ETMessages.IndexAnalysisTab_01) { 
    		protected IStatus run(IProgressMonitor monitor) { 
    			updateActions();
    			
				monitor.beginTask(ETMessages.IndexAnalysisTab_11, IProgressMonitor.UNKNOWN); 
    			
				// Statement numbers reported by SQLExecutionException are looked up as positions
				// in the selection, so statement i is taken to belong to the i-th selected index.
				Map<Integer, Index> indexesMap = new HashMap<Integer, Index>();
				
				Collection<Index> createdIndexes = Collections.emptyList();
				
				for (int i=0; i < indexes.size(); i++) {
					indexesMap.put(i, indexes.get(i));
				}
				
				try {
					runScript(script);
					// Full success: every selected index counts as created.
					createdIndexes = indexesMap.values();
					
				} catch (SQLExecutionException e) {
					
					// Partial failure: only the successful positions are kept. For [A, B, C] with
					// successes [0, 2], A and C are passed on. With no successes the list stays
					// empty.
					List<Integer> successObjectIndexes = e.getSuccessStatements();
					
					if (successObjectIndexes.size() > 0) {
						
						createdIndexes = new ArrayList<Index>(successObjectIndexes.size());
						
						for (Integer key : successObjectIndexes) {
							createdIndexes.add(indexesMap.get(key));
						}
					}
				}
				
				removeIndexes(createdIndexes);
			
				monitor.done(); 
				updateActions();
    			
				// The job always ends with OK; script failures are not reported through its
				// status.
				return Status.OK_STATUS;
			}
    	};
    	
    	// The job is registered as an ANALYSIS job while it runs and unregistered once it
    	// finishes.
    	executeJob.addJobChangeListener(new JobChangeAdapter() {
    		@Override
			public void aboutToRun(IJobChangeEvent event) {
    			analysisPage.getTuningJobManager().getTuningDataJobsManager().registerJob(TuningDataJobTypeEnum.ANALYSIS, executeJob);
    		}
    		@Override
			public void done(IJobChangeEvent event) {
    			analysisPage.getTuningJobManager().getTuningDataJobsManager().unregisterJob(TuningDataJobTypeEnum.ANALYSIS, executeJob);
    		}
    	});
    	
    	executeJob.schedule();
    		
    	
    }

    @Override
    protected void sendToEditor() {
    	// Clears the cached names of the selected indexes before handing them to the editor.
    	removeIndexsName();
    	super.sendToEditor();
    }

    @Override
    protected String getDescriptionText() {
        return ETMessages.IndexAnalysisTab_01;
    }
    
	@Override
	protected void apply() {
		IETDatasource ds = analysisPage.getTuningJobManager().getDatasource();
		// If a datasource exists but is disconnected and connecting succeeds, the stale rows and
		// description are cleared. The inherited apply then runs only with persisted data or a
		// live connection.
		if(ds != null && !isDatasourceConnected() && analysisPage.getEditor().connectToProvider(true, true, null)) {
			getViewer().setInput(null);
			descriptionText.setText(""); //$NON-NLS-1$
		}
		if(analysisPage.isLoadPersistedData() || isDatasourceConnected()) {
			super.apply();
		}
	}
	
	@Override
	protected void refresh(boolean connect, boolean fullRefresh) {	
		IETDatasource ds = analysisPage.getTuningJobManager().getDatasource();
		// Same as apply, except that a connection is attempted only when connect is true.
		if(ds != null && connect && !isDatasourceConnected() && analysisPage.getEditor().connectToProvider(true, true, null)) {
			getViewer().setInput(null);
			descriptionText.setText(""); //$NON-NLS-1$
		}
		if(analysisPage.isLoadPersistedData() || isDatasourceConnected()) {
			performRefresh(fullRefresh);
		}
	}
	
    /**
     * Does nothing without a selected tuning case. Otherwise it builds a model generator job for
     * the case's catalog, schema, statement, processed explain-plan statement and setup and
     * cleanup statements, then either restores persisted data or schedules that job.
     */
    private void performRefresh( boolean fullRefresh) {

    	final ETTuningCase tuningCase = analysisPage.getSelectedTuningCase();
    	
    	if(tuningCase== null) {
    		return;
    	}
    	
    	// Any earlier refresh still waiting or running is cancelled before refreshJob is replaced.
    	if (refreshJob != null && refreshJob.getState() != Job.NONE) {
    		refreshJob.cancel();
    	}

    	ETTuningJobManager tuningJobManager = analysisPage.getTuningJobManager();
    	
    	ProcessedStatement stmt = tuningJobManager.extractExplainPlanStatement(tuningCase);
    	
    	refreshJob = ModelGeneratorFactory.getModelGenerator(tuningJobManager,
    			tuningJobManager.getCatalog(tuningCase),
    			tuningJobManager.getSchema(tuningCase),
    			tuningCase.getStatement(),
    			stmt.getProcessedStatement(),
    			analysisPage.getEditor().getTitle(),
    			tuningCase.getSetupStatements(),
    			tuningCase.getCleanupStatements(),
    			fullRefresh);
    	
    	refreshJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void aboutToRun(IJobChangeEvent event) {
				ModelGeneratorJob modelJob = (ModelGeneratorJob) event.getJob();
				analysisPage.getTuningJobManager().getTuningDataJobsManager().registerJob(TuningDataJobTypeEnum.ANALYSIS, modelJob);
			}

			@Override
			public void done(IJobChangeEvent event) {
				final ModelGeneratorJob modelJob = (ModelGeneratorJob) event.getJob();
				// The page is filled only when the job produced a model and was not cancelled.
				// syncExec makes sure the page is filled before the report dialog is queued.
				if(modelJob.getModel() != null && !modelJob.isCancelled()) {
       				Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							analysisPage.populate(tuningCase, modelJob.getModel(), modelJob.getSuggestedIndexes(), false);
						}
       				});
       				
       				final int severity;       				
       				final String description;
       				final String title;
       				
       				// Severity is ERROR if there are any errors, WARNING if there are only
       				// warnings, and OK otherwise; OK uses the warning title. Both the ERROR and
       				// WARNING keys must be present in the error map.
       				if (!modelJob.getErrors().get(IStatus.ERROR).isEmpty()) {
       					severity = IStatus.ERROR;
						title = ETMessages.IndexAnalysisTab_34;
       				} else if (!modelJob.getErrors().get(IStatus.WARNING).isEmpty()) {
       					severity = IStatus.WARNING;
						title = ETMessages.IndexAnalysisTab_35;
       				} else {
       					severity = IStatus.OK;
						title = ETMessages.IndexAnalysisTab_35;
       				}
       				
       		    	// Picks one of three descriptions: errors and warnings, errors only, or
       		    	// anything else.
       		    	if(!modelJob.getErrors().get(IStatus.ERROR).isEmpty() && !modelJob.getErrors().get(IStatus.WARNING).isEmpty()) {
       		    		description = ETMessages.IndexAnalysisTab_36;
       		    	} else if(!modelJob.getErrors().get(IStatus.ERROR).isEmpty()) {
       		    		description = ETMessages.IndexAnalysisTab_37;
       		    	} else {
       		    		description = ETMessages.IndexAnalysisTab_38;
       		    	}
       				
    		    	final MultiStatus status = new MultiStatus("com.lanronia.sqltuner.ui", severity, description, null); //$NON-NLS-1$
    		    	
    		    	//generate correct IStatus for detail view
    		    	for(Map.Entry<Integer, Set<String>> entry :modelJob.getErrors().entrySet()) {
    		    		for(String message : entry.getValue()){
    		    			// Each message becomes a child status with the severity of its map
    		    			// key, which fills the dialog's details list.
    		    			status.add(new Status(entry.getKey(), "com.lanronia.sqltuner.ui" , message)); //$NON-NLS-1$
    		    		}
    		    	}
    		    	
    		    	Display.getDefault().asyncExec(new Runnable() {
    		    		
						@Override
						public void run() {
							// With the ERROR|WARNING mask, an OK status is not shown.
							// showDetailsArea opens the dialog with the message list already
							// expanded.
							ErrorDialog dialog = new ErrorDialog(Display.getDefault().getActiveShell(), title, null, status, IStatus.ERROR |  IStatus.WARNING) {
								@Override
				    			public void create() {
				    				super.create();
				    				showDetailsArea();
				    			}
							};
							dialog.open();					
							
						}
					});
    		    	
				}
				// Unregistered in every case, including cancellation or a missing model.
				analysisPage.getTuningJobManager().getTuningDataJobsManager().unregisterJob(TuningDataJobTypeEnum.ANALYSIS, modelJob);
			}
		});
    	
    	final RootQuery diagramQuery = tuningCase.getQuery();
    	
    	// With no persisted diagram there is nothing to restore, so the flag is cleared and the
    	// live generator runs instead.
    	if (diagramQuery == null) {
    		analysisPage.setLoadPersistedData(false);
    	}

    	// Offline restore: the saved diagram and indexes are set later on the UI thread, the flag
    	// is cleared so the next refresh regenerates, and the generator job is created but never
    	// scheduled.
    	if(analysisPage.isLoadPersistedData() && !isDatasourceConnected()) {
    		Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
		    		analysisPage.setDiagramContents(diagramQuery);
		    		setIndexes(tuningCase.getIndexes());
				}
    		});
    		analysisPage.setLoadPersistedData(false);
       		return;
    	} else {
    		// Before a live generation the diagram and index list are emptied, so no stale rows
    		// show while the job runs.
    		analysisPage.setDiagramContents(RootQuery.EMPTY_ROOT_QUERY);
			List<Index> emptyList = Collections.emptyList();
    		setIndexes(emptyList);
       	}
    	
		refreshJob.schedule();
    }

	/* UI label */
	@Override
	protected String getLabelForApplyWizard() {
		// The three wizard labels come from the IndexAnalysisCompositeImpl message keys.
		return ETMessages.IndexAnalysisCompositeImpl_0;
	}

	@Override
	protected String getLabelForApplyWizardPage() {
		return ETMessages.IndexAnalysisCompositeImpl_1;
	}

	@Override
	protected String getLabelForApplyWizardPageDescription() {
		return ETMessages.IndexAnalysisCompositeImpl_2;
	}

	
}
