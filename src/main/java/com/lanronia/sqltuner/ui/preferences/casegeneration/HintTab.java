/*
 * Builds a preference tab that lists the hints and setups available for one server type in a
 * checkable grid tree, with an editable parameter column, a read-only description pane, select-all
 * and deselect-all buttons and a selected/total count label. The constructor loads each
 * parameterised hint's parameter string from the preference store, and createContents must then
 * run once to create the widgets, fill the viewer, restore check marks from the store and show the
 * count. The map hintsParam is shared by the parameter column's label provider, the cell modifier,
 * setDefaultPrefs and getParameters. The counter noSelectedHints is reset or recomputed by each
 * path that changes check marks, and the count label is redrawn from it.
 */
package com.lanronia.sqltuner.ui.preferences.casegeneration;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.sqltuner.core.casegeneration.CaseGenerationOptions;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintCategory;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.InvalidParameterException;
import com.lanronia.sqltuner.core.casegeneration.setups.EnumSetupType;
import com.lanronia.talon.epl.nebula.grid.viewer.CustomGridTreeViewer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.nebula.jface.gridviewer.GridViewerColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;

public class HintTab {

	/** Preference store */
	private IPreferenceStore store;

	/** Hints viewer */
	private CustomGridTreeViewer allHintsViewer;
	/**
	 * Filled in by setNoSelectedHintsText with the checked count and the total number of hints and
	 * setups.
	 */
	private Label noSelectedHintsLbl;
	/**
	 * Read-only pane that shows the description of the hint or setup selected in the viewer.
	 */
	private Text descriptionText;

	/** Select and deselect all buttons */
	private Button selectAllButton;
	private Button deselectAllButton;

	/** Server type */
	protected EnumServerType serverTypeEnum;

	/** Hint parameters */
	private Map<Object, String> hintsParam; //Can contain EnumHintTypes and EnumSetupTypes

	/** Number of selected hints */
	private int noSelectedHints;

	/**
	 * Constructor
	 *
	 * @param preferenceStore the preference store
	 * @param serverType the selected server type
	 */
	public HintTab(IPreferenceStore preferenceStore, EnumServerType serverType) {
		store = preferenceStore;
		// May be null, in which case populateHintsViewer leaves the viewer without input.
		serverTypeEnum = serverType;
		// Keys are enum constants, and values are raw parameter strings as typed or loaded.
		hintsParam = new HashMap<Object, String>();

		List<EnumHintCategory> categories = EnumHintCategory.getCategoriesByServer(serverType);
		// Only hint types that report parameters get an entry, so setups and parameterless hints
		// map to null. IPreferenceStore.getString yields the empty string when the store holds
		// neither a value nor a default for the key.
		for (EnumHintType hintType : EnumHintType.getHintsByCategories(categories.toArray(new EnumHintCategory[categories.size()]))) {
			if (hintType.hasParameters()) {
				hintsParam.put(hintType, store.getString(hintType.name() + ".params"));
			}
		}
	}

	/**
	 * Inits the info area
	 *
	 * @param parent
	 * @return the created control
	 */
	public Control createContents(Composite parent) {
		Font font = parent.getFont();

		// create the composite to hold the widgets
		Composite mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		mainComposite.setFont(font);

		// create the layout for the widgets
		GridLayout layout = new GridLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		layout.verticalSpacing = 10;
		mainComposite.setLayout(layout);

		// Reset first because updateHintsViewerSelection only increments the counter.
		noSelectedHints = 0;
		createHintsViewerArea(mainComposite);
		createDescriptionArea(mainComposite);
		// The description area is created after the hints area so the pane can copy the grid's
		// colours and match it visually.
		descriptionText.setBackground(allHintsViewer.getControl().getBackground());
		descriptionText.setForeground(allHintsViewer.getControl().getForeground());
		// The viewer must have input before its items can be read, so population comes before
		// restoring check marks and before computing the count label.
		populateHintsViewer();
		updateHintsViewerSelection(allHintsViewer.getGrid().getItems());
		setNoSelectedHintsText();
		return mainComposite;
	}

	/*
	 * Hint viewer label provider
	 */
	public static class HintsViewerLabelProvider extends LabelProvider implements ILabelProvider {
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
		 */
		@Override
		public String getText(Object element) {
			// Hints and setups show their enum constant name, and categories show their display
			// name. Any other element gets an empty label.
			if (element instanceof EnumHintType) {
				return ((EnumHintType) element).name();
			} else if (element instanceof EnumSetupType) {
				return ((EnumSetupType) element).name();
			} else if (element instanceof EnumHintCategory) {
				return ((EnumHintCategory) element).getName();
			}
			return "";
		}
	}

	/*
	 * Hint viewer content provider
	 */
	public static class HintsViewerContentProvider implements ITreeContentProvider {

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		@Override
		public Object[] getChildren(Object parentElement) {
			// Array inputs are returned as they are, so they become the root elements.
			if (parentElement instanceof EnumHintCategory[]) {
				return (EnumHintCategory[]) parentElement;
			} else if (parentElement instanceof EnumHintType[]) {
				return (EnumHintType[]) parentElement;
			} else if (parentElement instanceof EnumSetupType[]) {
				return (EnumSetupType[]) parentElement;
			} else if (parentElement instanceof EnumHintCategory) {
				// A category's children are its hints followed by its setups. For example, 3 hints
				// and 1 setup yield a 4-element array with the setup last.
				List<EnumHintType> hintList = EnumHintType.getHintsByCategories(new EnumHintCategory[]{(EnumHintCategory) parentElement});
				List<EnumSetupType> setupList = EnumSetupType.getSetupsByCategories(new EnumHintCategory[]{(EnumHintCategory) parentElement});
				Object[] inputs = new Object[hintList.size() + setupList.size()];
				int i = 0;
				for (EnumHintType hint : hintList) {
					inputs[i++] = hint;
				}
				for (EnumSetupType setup : setupList) {
					inputs[i++] = setup;
				}
				return inputs;
			}
			// Hints and setups are leaves, so they have no children array.
			return null;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		@Override
		public Object getParent(Object element) {
			return null;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		@Override
		public boolean hasChildren(Object element) {
			// Only a category that has at least one hint or setup shows an expander. Every other
			// element reports no children.
			if (element instanceof EnumHintCategory) {
				List<EnumHintType> hintList = EnumHintType.getHintsByCategories(new EnumHintCategory[]{(EnumHintCategory) element});
				List<EnumSetupType> setupList = EnumSetupType.getSetupsByCategories(new EnumHintCategory[]{(EnumHintCategory) element});
				if (hintList.size() + setupList.size() > 0) {
					return true;
				}
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		@Override
		public void dispose() {
			//Nothing to dispose
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			//Nothing to do here
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof EnumHintType[]) {
				return (EnumHintType[]) inputElement;
			} else if (inputElement instanceof EnumSetupType[]) {
				return (EnumSetupType[]) inputElement;
			} else if (inputElement instanceof EnumHintCategory[]) {
				return (EnumHintCategory[]) inputElement;
			}
			// Any other input is cast to Object[], which covers the mixed hint/setup array built
			// by populateHintsViewer.
			return (Object[]) inputElement;
		}
	}

	/**
	 * Creates the selected number of elements text
	 *
	 * @param mainComposite the main composite
	 */
	private void createSelectedNumberLabel(Composite mainComposite) {
		Font mainFont = mainComposite.getFont();
		Composite textComposite = new Composite(mainComposite, SWT.NONE);
		// Aligned to the end, so the count label sits at the bottom of the buttons column.
		textComposite.setLayoutData(new GridData(SWT.FILL, GridData.END, true, true));
		GridLayout textLayout = new GridLayout();
		textLayout.marginWidth = 0;
		textLayout.marginHeight = 0;
		textComposite.setLayout(textLayout);
		textComposite.setFont(mainFont);

		noSelectedHintsLbl = new Label(textComposite, SWT.NONE);
		noSelectedHintsLbl.setFont(mainFont);
	}

	/*
	 * Create description panel
	 */
	private void createDescriptionArea(Composite mainComposite) {
		Font mainFont = mainComposite.getFont();
		Composite textComposite = new Composite(mainComposite, SWT.NONE);
		textComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayout textLayout = new GridLayout();
		textLayout.marginWidth = 0;
		textLayout.marginHeight = 0;
		textComposite.setLayout(textLayout);
		textComposite.setFont(mainFont);

		// Create the description label
		Label descriptionLabel = new Label(textComposite, SWT.NONE);
		descriptionLabel.setText(ETMessages.CaseGenerationPreferencePage_0);
		descriptionLabel.setFont(mainFont);

		// Create the description text
		descriptionText = new Text(textComposite, SWT.BORDER | SWT.V_SCROLL
				| SWT.MULTI | SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Fixed at 70 pixels so long descriptions scroll instead of growing the page.
		gd.heightHint = 70;
		descriptionText.setLayoutData(gd);
		descriptionText.setFont(mainFont);
	}

	/**
	 * Populates the hints viewer with requested hints and setups.
	 */
	private void populateHintsViewer() {
		if (serverTypeEnum != null) {
			List<EnumHintCategory> categList = EnumHintCategory.getCategoriesByServer(serverTypeEnum);
			List<EnumHintType> hintList = EnumHintType.getHintsByCategories(categList.toArray(new EnumHintCategory[categList.size()]));
			List<EnumSetupType> setupList = EnumSetupType.getSetupsByCategories(categList.toArray(new EnumHintCategory[categList.size()]));
			// With zero or one category the tree level is skipped, and a flat array lists all
			// hints first and then all setups. With more categories the categories become roots
			// and are expanded.
			if (categList.size() <= 1) {
				Object[] inputs = new Object[hintList.size() + setupList.size()];
				int i = 0;
				for (EnumHintType hint : hintList) {
					inputs[i++] = hint;
				}
				for (EnumSetupType setup : setupList) {
					inputs[i++] = setup;
				}
				allHintsViewer.setInput(inputs);
			} else {
				allHintsViewer.setInput(categList.toArray(new EnumHintCategory[categList.size()]));
				expandCategories();
			}
		}
	}

	/**
	 * Creates the hint area of the dialog.
	 *
	 * @param mainComposite the main composite
	 */
	private void createHintsViewerArea(Composite mainComposite) {
		Font mainFont = mainComposite.getFont();

		Composite hintsComposite = new Composite(mainComposite, SWT.NONE);
		hintsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout hintsLayout = new GridLayout(2, false);
		hintsLayout.marginWidth = 0;
		hintsLayout.marginHeight = 0;
		hintsComposite.setLayout(hintsLayout);
		hintsComposite.setFont(mainFont);

		// add label to the layout
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		Label hintsLabel = new Label(hintsComposite, SWT.NONE);
		hintsLabel.setLayoutData(gd);
		hintsLabel.setText(ETMessages.CaseGenerationPreferencePage_1);
		hintsLabel.setFont(mainFont);

		// create new table viewer
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		// A height hint of 1 stops the grid's preferred height from driving the page size.
		// FILL_BOTH then stretches it over the space that is left.
		gd.heightHint = 1;
		allHintsViewer = new CustomGridTreeViewer(hintsComposite, SWT.SINGLE | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		allHintsViewer.getGrid().setLayoutData(gd);
		allHintsViewer.getGrid().setFont(mainFont);
        allHintsViewer.getGrid().setLinesVisible(false);
        allHintsViewer.getGrid().setHeaderVisible(true);
        GridViewerColumn column = new GridViewerColumn(allHintsViewer, SWT.CHECK);
        column.getColumn().setText(ETMessages.HintTab_2);
        column.getColumn().setWidth(250);
        // Tree expanders are shown only when there is more than one category, which matches the
        // category-rooted input chosen in populateHintsViewer.
        column.getColumn().setTree(EnumHintCategory.getCategoriesByServer(serverTypeEnum).size() > 1);
        column.setLabelProvider(new ColumnLabelProvider());
        column = new GridViewerColumn(allHintsViewer, SWT.NONE);
        column.getColumn().setText(ETMessages.HintTab_3);
        column.getColumn().setWidth(50);
        column.setLabelProvider(new ColumnLabelProvider(){
        	@Override
        	public String getText(Object element) {
        		// HashMap.get returns null for categories, setups and parameterless hints, so
        		// their parameter cell stays blank.
        		return hintsParam.get(element);
        	}
        });

        int columnCount = allHintsViewer.getGrid().getColumnCount();
        String[] columnProperties = new String[columnCount];
        // Column properties are the column indices as strings ("0", "1"), so the cell modifier
        // receives the column index as its property.
        for( int i = 0; i < columnCount; i++ ){
            columnProperties[ i ] = String.valueOf( i );
        }
        allHintsViewer.setColumnProperties( columnProperties );
        // Only column 1 gets an editor. The check column's slot stays null, so it is not
        // text-editable.
        CellEditor[] editors =  new TextCellEditor[ columnCount ];
        editors[ 1 ] = new TextCellEditor( allHintsViewer.getGrid() );
        allHintsViewer.setCellEditors( editors );
        allHintsViewer.setCellModifier( new ICellModifier(){

			@Override
			public boolean canModify(Object element, String property) {
				// Only hints that report parameters can be edited. Categories and setups are
				// refused.
				if( element instanceof EnumHintType && ((EnumHintType) element).hasParameters()){
					return true;
				}
				return false;
			}

			@Override
			public Object getValue(Object element, String property) {
        		return hintsParam.get(element);
			}

			@Override
			public void modify(Object element, String property, Object value) {
				// The grid passes the item rather than its element to modify, so the element is
				// unwrapped before being used as a map key.
				if( element instanceof Item ){
					element = ((Item)element).getData();
				}
				// A null editor value is stored as the empty string.
				String newValue = (value == null)?"":value.toString();
				if (element instanceof EnumHintType){
						try {
							// When validation fails, a message box shows the reason and the method
							// returns early, so the map and the cell keep the previous value.
							CaseGenerationOptions.getInstance().validateParameters((EnumHintType)element, newValue);
						} catch (InvalidParameterException ex) {
							MessageBox validationError = new MessageBox(allHintsViewer.getControl().getShell());
							validationError.setText(ETMessages.HintTab_0);
							validationError.setMessage(MessageFormat.format(ETMessages.HintTab_1,ex.getMessage()));
							validationError.open();
							return;
					}
				}
				hintsParam.put(element, newValue);
				// Refresh with label updates so the parameter column shows the new value at once.
				allHintsViewer.refresh( element, true );
			}
        });

        // Create the content provider for the hints viewer
        allHintsViewer.setContentProvider(new HintsViewerContentProvider());
        allHintsViewer.setSorter(new ViewerSorter(){

        	@Override
        	public int category(Object element) {
        		// Categories rank 1 and hints and setups rank 2. Categories therefore sort before
        		// leaves, and items within a rank are ordered by the sorter's default label
        		// comparison.
        		if (element instanceof EnumHintType || element instanceof EnumSetupType) {
        			return 2;
        		} else if (element instanceof EnumHintCategory) {
        			return 1;
        		}
        		return super.category(element);
        	}
        });


        allHintsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
            public void selectionChanged(SelectionChangedEvent event) {
            	// Hints and setups show their own description. Categories and empty selections
            	// clear the pane.
            	if (event.getSelection() instanceof IStructuredSelection) {
            		IStructuredSelection sel = (IStructuredSelection) event.getSelection();
            		if (sel.getFirstElement() instanceof EnumHintType) {
            			EnumHintType hint = (EnumHintType) sel.getFirstElement();
            			if (hint == null) {
                    		clearDescription();
            			} else {
	                    	showDescription(hint.getDescription());
                    	}
            		} else if (sel.getFirstElement() instanceof EnumSetupType) {
            			EnumSetupType setup = (EnumSetupType) sel.getFirstElement();
            			if (setup == null) {
                    		clearDescription();
            			} else {
	                    	showDescription(setup.getDescription());
                    	}
            		} else {
            			clearDescription();
            		}
                }
            }
        });

        // Hints selection is changed
        allHintsViewer.getGrid().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only check-box toggles are handled here. Plain row selection goes to the
                // selection-changed listener above.
                if (e.detail == SWT.CHECK && e.item != null && e.item instanceof GridItem) {
                	GridItem item = (GridItem) e.item;
                	// Toggling a category applies its new state to all its descendants. Then the
                	// parent is updated, and the count is recomputed from scratch instead of
                	// adjusted.
                	recursiveCheck(new GridItem[]{item}, item.getChecked());
                	checkParentSelection(item);
                	noSelectedHints = getCheckedItems(allHintsViewer.getGrid().getItems());
                	setNoSelectedHintsText();
                }
            }
        });

		// add buttons
        Composite buttonsComp = new Composite(hintsComposite, SWT.NONE);
		GridLayout buttonsGL = new GridLayout();
		buttonsGL.marginWidth = 0;
		buttonsComp.setLayout(buttonsGL);
		buttonsComp.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		buttonsComp.setFont(mainFont);
		// Create the button for selecting all hints
		selectAllButton = new Button(buttonsComp, SWT.PUSH);
		selectAllButton.setFont(buttonsComp.getFont());
		selectAllButton.setText(ETMessages.CaseGenerationPreferencePage_2 );
		setButtonLayoutData(selectAllButton);

		selectAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                // Categories are checked too but not counted. For example, 2 categories holding 5
                // hints give a count of 5.
                noSelectedHints = 0;
                for (GridItem item: allHintsViewer.getGrid().getItems()){
					item.setChecked(true);
					if (item.getData() instanceof EnumHintType || item.getData() instanceof EnumSetupType) {
						noSelectedHints++;
					}
                }
				setNoSelectedHintsText();
            }
		});

		// Create the button for selecting none of the hints
		deselectAllButton = new Button(buttonsComp, SWT.PUSH);
		deselectAllButton.setFont(buttonsComp.getFont());
		deselectAllButton.setText(ETMessages.CaseGenerationPreferencePage_3 );
		setButtonLayoutData(deselectAllButton);
		deselectAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
			public void widgetSelected(SelectionEvent e) {
                for (GridItem item: allHintsViewer.getGrid().getItems()){
					item.setChecked(false);
                }
                noSelectedHints = 0;
				setNoSelectedHintsText();
            }
		});
		// The count label is placed under the buttons, in the buttons column.
		createSelectedNumberLabel(buttonsComp);
	}

	/**
	 * Checks parent selection based on the checking status of the child.
	 *
	 * @param item child node
	 */
	private void checkParentSelection(GridItem item) {
		GridItem parent = item.getParentItem();
		if (parent != null) {
			// A parent is checked as soon as any child is checked. It is unchecked only when none
			// of its hint or setup children remain checked.
			if (item.getChecked()) {
				parent.setChecked(true);
			} else if (getCheckedItems(parent.getItems()) == 0) {
				parent.setChecked(false);
			}
		}
	}

	/**
	 *
	 * @param items
	 * @return checked hints
	 */
	private int getCheckedItems(GridItem[] items) {
		// Counts only checked hint and setup items among those given, so category rows never add
		// to the total.
		int checked = 0;
		for (GridItem item : items) {
			if ((item.getData() instanceof EnumHintType || item.getData() instanceof EnumSetupType) && item.getChecked()) {
				checked++;
			}
		}
		return checked;
	}

	/**
	 * Sets every given item and, through categories, every descendant to the given state. Returns
	 * how many hint and setup items were touched.
	 */
	private int recursiveCheck(GridItem[] items, boolean check){
		int checked = 0;
		for(GridItem gridItem:items){
			gridItem.setChecked(check);
			if (gridItem.getData() instanceof EnumHintType || gridItem.getData() instanceof EnumSetupType) {
				checked++;
			}
			if (gridItem.getData() instanceof EnumHintCategory) {
				checked += recursiveCheck(gridItem.getItems(),check);
			}
		}
		return checked;
	}

	private void expandCategories() {
		// Expansion is needed only for category-rooted input. The refresh afterwards lets the
		// viewer create the newly shown child rows.
		if (allHintsViewer.getInput() instanceof EnumHintCategory[]) {
			for (GridItem item : allHintsViewer.getGrid().getItems()) {
				item.setExpanded(true);
			}
			allHintsViewer.refresh();
		}
    }

    /**
     * Set up the button layout data for the button
     * @param button Button that is currently being updated
     * @return Returns the Grid Data object generated
     */
	protected GridData setButtonLayoutData(Button button) {
		// The width is the larger of 61 dialog units in the dialog font and the button's own
		// preferred width. With an average character width of 7 pixels, JFace converts this to
		// (7*61+2)/4 = 107 pixels.
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);

		try {
			GC gc = new GC(button);
			gc.setFont(JFaceResources.getDialogFont());
			FontMetrics fontMetrics = gc.getFontMetrics();
			gc.dispose();

			int widthHint = Dialog.convertHorizontalDLUsToPixels(fontMetrics, 61);

			Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			data.widthHint = Math.max(widthHint, minSize.x);

			button.setLayoutData(data);
		} catch (Exception e) {
			// ignore
		}
		return data;
    }

	/**
	 * Updates the hints viewer selection from the preference store
	 *
	 * @param children the grid items
	 */
	private void updateHintsViewerSelection(GridItem[] children) {
		for (int i = 0; i < children.length; i++) {
			GridItem item = children[i];

			// The item's displayed text is the preference key, and a missing key reads as false.
			if (store.getBoolean(item.getText())) {
				noSelectedHints++;
			}

			item.setChecked(store.getBoolean(item.getText()));

			// Parents are re-checked after each child so that a category ends up checked when any
			// of its items is stored as selected.
			checkParentSelection(item);
		}
	}
	/**
	 * Checks the checked hints
	 *
	 * @return the checked hints or setups
	 */
	public List<Object> getCheckedHints() {
		List<GridItem> checkedItems = new ArrayList<GridItem>();
		// Collects the checked rows first, then keeps only hint and setup data, so checked
		// categories are never returned.
		for (GridItem item : allHintsViewer.getGrid().getItems()) {
			if (item.getChecked()) {
				checkedItems.add(item);
			}
		}
		List<Object> checkedHintTypes = new ArrayList<Object>();
		for (int i = 0; i < checkedItems.size(); i++) {
			if (checkedItems.get(i).getData() instanceof EnumHintType || checkedItems.get(i).getData() instanceof EnumSetupType) {
				checkedHintTypes.add(checkedItems.get(i).getData());
			}
		}
		return checkedHintTypes;
	}

	/**
	 * Gets the hint parameters
	 *
	 * @return an {@link EnumHintType}/{@link EnumSetupType} to String map of all hints parameters
	 */
	public Map<Object, String> getParameters(){
		// Returns the same map this tab edits, so later cell edits show through to any holder of
		// it.
		return hintsParam;
	}

	/**
	 * Sets default selection for hints
	 */
	public void setDefaultPrefs() {
		noSelectedHints = 0;
		// Defaults are keyed by item text for check state and by "<name>.params" for parameters,
		// the same key form the constructor reads from the store.
		Map<String, Boolean> prefs = CaseGenerationOptions.getInstance().getDefaultPreferences();
		Map<String, String> params = CaseGenerationOptions.getInstance().getDefaultParameters();
		for (GridItem item : allHintsViewer.getGrid().getItems()) {
			if (item.getData() instanceof EnumHintType || item.getData() instanceof EnumSetupType) {
				if (prefs.get(item.getText())) {
					noSelectedHints++;
				}
				item.setChecked(prefs.get(item.getText()));
				checkParentSelection(item);
				// Only parameterised hints get their default parameter restored and their row
				// refreshed. Setups keep whatever the map held.
				if (item.getData() instanceof EnumHintType) {
					EnumHintType hint = (EnumHintType) item.getData();
					if (hint.hasParameters()) {
						hintsParam.put(hint, params.get(hint.name() + ".params"));
						allHintsViewer.refresh(hint, true);
					}
				}
			}
		}

		setNoSelectedHintsText();
	}

	/**
	 * Clear the hint description
	 */
	private void clearDescription() {
		// Guards against calls that arrive before the pane is created or after it is disposed.
		if (descriptionText == null || descriptionText.isDisposed()) {
			return;
		}
		descriptionText.setText("");
	}

	/**
	 * Show the provided description
	 *
	 * @param description the hint description
	 */
	private void showDescription(String description) {
		if (descriptionText == null || descriptionText.isDisposed()) {
			return;
		}
		// A blank or null description is replaced by a standard message, so the pane never looks
		// empty for a real selection.
		if (StringUtils.isBlank(description)) {
			descriptionText.setText(ETMessages.CaseGenerationPreferencePage_4);
		} else {
			descriptionText.setText(description);
		}
	}

	/**
	 * Sets the text for the number of selected hints along with the maximum number of hints available
	 */
	private void setNoSelectedHintsText() {
		int maxNumber = 0;
		// With category input, the total sums the hints and setups in each category. For example,
		// categories with 3 hints plus 1 setup and 2 hints give a total of 6. With a flat array it
		// is the array length, and with no input it stays 0.
		if (allHintsViewer.getInput() instanceof EnumHintCategory[]) {
			for (EnumHintCategory cat : (EnumHintCategory[]) allHintsViewer.getInput()) {
				maxNumber += EnumHintType.getHintsByCategories(new EnumHintCategory[]{cat}).size();
				maxNumber += EnumSetupType.getSetupsByCategories(new EnumHintCategory[]{cat}).size();
			}
		} else if (allHintsViewer.getInput() instanceof Object[]) {
			maxNumber = ((Object[]) allHintsViewer.getInput()).length;
		}
		String labelText = MessageFormat.format(ETMessages.CaseGenerationPreferencePage_6, noSelectedHints, maxNumber);
		noSelectedHintsLbl.setText(labelText);
	}
}
