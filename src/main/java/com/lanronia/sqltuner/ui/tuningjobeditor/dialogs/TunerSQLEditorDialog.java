/*
 * Dialog for writing a new SQL statement, or for editing an existing tuning case's statement and
 * bind variable values, with the SQL editor above a bind variable table in a vertical sash. An
 * existing case is copied into a working case, so edits stay off the original until changes are
 * handled. A text listener keeps tuningCaseStatement and the Apply/OK enablement in step with the
 * editor. handleChanges runs on a background thread: it pushes the working bind variables into the
 * original, asks the tuning job manager to refresh it, waits for the matching refresh event, then
 * reloads the table on the UI thread.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.dialogs;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.tuningjob.impl.TuningJobControllerEvent;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.tuningjob.manager.IModelChangeListener;
import com.lanronia.sqltuner.core.tuningjob.manager.TuningCaseDeltaChangeEnum;
import com.lanronia.sqltuner.core.utils.TunerDatatypeUtils;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditor;
import com.lanronia.sqltuner.ui.tuningjobeditor.analysis.CustomSashForm;
import com.lanronia.sqltuner.ui.tuningjobeditor.results.grid.TuningCaseBindVariablesTableViewer;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.epl.nebula.grid.viewer.GridViewerConfiguration;
import com.lanronia.talon.ui.support.ETResourceManager;
import com.lanronia.ui.text.sql.SQLProjectionViewer;
import com.lanronia.ui.text.sql.SQLSourceViewerConfiguration;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.MarkerAnnotationPreferences;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.themes.ColorUtil;

@SuppressWarnings("restriction")
public class TunerSQLEditorDialog extends BindVariableTitleAreaDialog
		{

	/**
	 * Values reported by caseChanged(): NO_CHANGE until handleChanges runs, then VALUE_CHANGE when
	 * only bind variable values differ, otherwise TEXT_CHANGE.
	 */
	public static final int	NO_CHANGE		= 0;
	public static final int	TEXT_CHANGE	= 1;
	public static final int	VALUE_CHANGE= 2;

	private int caseChanged = NO_CHANGE;

	private KeyStroke							undoKeyStroke;
	private KeyStroke							redoKeyStroke;
	private KeyStroke							formatKeyStroke;
	private SQLProjectionViewer	textViewer;
	private String								tuningCaseStatement;
	private IDocument							document;
	private String								dataSourceID;
	/**
	 * Size that PageLayout always reports for the editor page, whatever the hints.
	 */
	private Point									fixedPageSize		= new Point(500, 310);

	/**
	 * Copy of originalTcase that the table edits; null when the dialog was opened for new SQL.
	 */
	private ETTuningCase					workingTcase;
	/**
	 * Case passed in by the caller; it receives the bind variables and statement only inside
	 * handleChanges.
	 */
	private final ETTuningCase		originalTcase;
	private TuningCaseBindVariablesTableViewer	bindVariablesViewer;
	/**
	 * Set before the refresh request and cleared by the listener on the matching CASE_REFRESHED
	 * event; the background thread polls it.
	 */
	private boolean								waitingForRefresh;
	/**
	 * Lets updateButtons skip its first call, so the initial validation does not override the
	 * enablement set in createButtonBar.
	 */
	private boolean								firstValidate = true;
	/**
	 * Every color handed out by getColorFromManager is also recorded here.
	 */
	private List<Color>						colors;
	private CustomSashForm						sashForm;
	/**
	 * True exactly when no case was passed in; it disables Apply and the bind variable pane
	 * throughout.
	 */
	private boolean								newSQLText;

	public TunerSQLEditorDialog (ETTuningJobEditor tuningJobEditor)
	{
		this(tuningJobEditor.getSite().getShell(), tuningJobEditor.getTuningJob().getDatasourceID(), null, tuningJobEditor.getTuningJobManager());
	}

	public TunerSQLEditorDialog (Shell shell, String dataSourceID, ETTuningCase tcase, ETTuningJobManager tuningJobManager)
	{
		super(shell, tuningJobManager);

		this.dataSourceID = dataSourceID;
		this.originalTcase = tcase;
		if (tcase != null)
		{
			// Edits go to a copy, so cancelling leaves the original case untouched.
			workingTcase = copyTuningCase(tcase);
			// The trimmed statement is formatted over its full length, starting at offset 0,
			// before it reaches the editor.
			tuningCaseStatement = TunerUIUtils.formatScript(workingTcase.getStatement().trim(), 0, workingTcase.getStatement().trim().length(), dataSourceID);
		}
		else
		{
			workingTcase = null;
			tuningCaseStatement = ""; //$NON-NLS-1$
			newSQLText		= true;
		}
		colors = new ArrayList<Color>();

		try
		{
			// If any stroke fails to parse, it stays null and the key listener skips it.
			undoKeyStroke = KeyStroke.getInstance("Ctrl+z");//$NON-NLS-1$
			redoKeyStroke = KeyStroke.getInstance("Ctrl+y");//$NON-NLS-1$
			formatKeyStroke	= KeyStroke.getInstance("Ctrl+Shift+f");//$NON-NLS-1$
		}
		catch (ParseException e)
		{
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents (Composite parent)
	{
		// Once the dialog is built, an existing case's bind variables are validated right away;
		// for new SQL there is nothing to validate.
		Control control = super.createContents(parent);
		if (bindVariablesViewer != null && workingTcase != null)
			bindVariablesViewer.validateCase(workingTcase, workingTcase.getBindVariables(), true);
		return control;
	}

	/**
	 * @see Window#isResizable()
	 */
	@Override
	protected boolean isResizable ()
	{
		return true;
	}

	@Override
	protected void configureShell (Shell newShell)
	{
		super.configureShell(newShell);
		// Edit mode puts the case name into the title pattern; new SQL uses a fixed title.
		newShell.setText(workingTcase != null ? MessageFormat.format(Messages.TunerSQLEditorDialog_EditCase, workingTcase.getName()) : Messages.TunerSQLEditorDialog_0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea (Composite parent)
	{
		setTitleImage(ETIconManager.getSharedCachedImage(ETSharedImageEnum.TUNING_CASE));
		// Title and message are set before the dialog area is built; for an existing case the
		// message depends on whether it has any bind variables.
		if (newSQLText)
		{
			setTitle(Messages.TunerSQLEditorDialog_12);
			setMessage(Messages.TunerSQLEditorDialog_11);
		}
		else
		{
			setTitle(Messages.TunerSQLEditorDialog_9);
			if (workingTcase.getBindVariables().size() == 0)
				setMessage(Messages.TunerSQLEditorDialog_10);
			else
				setMessage(Messages.TunerSQLEditorDialog_8);
		}
		Composite composite = (Composite) super.createDialogArea(parent);

		sashForm = new CustomSashForm(composite, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite editorComposite = new Composite(sashForm, SWT.DOUBLE_BUFFERED);
		editorComposite.setLayout(new PageLayout());
		editorComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		document = new Document(tuningCaseStatement);

		int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION;
		textViewer = new SQLProjectionViewer(editorComposite, null, null, true, style);
		textViewer.setDocument(document);

		StyledText styledTextPreview = textViewer.getTextWidget();
		styledTextPreview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		Font font = JFaceResources.getTextFont();
		styledTextPreview.setFont(font);
		// A case that has a parent is shown read-only, greyed with the widget background, and its
		// message replaces the one set above.
		if (originalTcase != null && originalTcase.getParent() != null)
		{
			styledTextPreview.setEditable(false);
			styledTextPreview.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			setMessage(Messages.TunerSQLEditorDialog_13);
		}
		styledTextPreview.addKeyListener(new KeyAdapter()
		{

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.KeyAdapter#keyPressed(org.eclipse.swt.events.KeyEvent)
			 */
			@Override
			public void keyPressed (KeyEvent e)
			{
				// A stroke matches when the key code equals its natural key and all of its
				// modifier bits are held; extra modifiers are allowed. For example, Ctrl+Shift+z
				// still triggers undo, because (CTRL|SHIFT) & CTRL == CTRL.
				if (undoKeyStroke != null && undoKeyStroke.getNaturalKey() == e.keyCode && ((undoKeyStroke.getModifierKeys() & e.stateMask) == undoKeyStroke.getModifierKeys()))
				{
					manageUndo();
				}
				if (redoKeyStroke != null && redoKeyStroke.getNaturalKey() == e.keyCode && ((redoKeyStroke.getModifierKeys() & e.stateMask) == redoKeyStroke.getModifierKeys()))
				{
					manageRedo();
				}
				if (formatKeyStroke != null && formatKeyStroke.getNaturalKey() == e.keyCode && ((formatKeyStroke.getModifierKeys() & e.stateMask) == formatKeyStroke.getModifierKeys()))
				{
					formatSQL();
				}
			}
		});
		textViewer.addTextListener(new ITextListener()
		{
			public void textChanged (TextEvent event)
			{
				// Only real document edits carry a document event; viewer-only updates are
				// ignored.
				if (event.getDocumentEvent() != null)
				{
					tuningCaseStatement = textViewer.getDocument().get();
					// Apply needs pending bind variable edits or changed text on an existing case,
					// plus a non-blank statement. OK needs only a non-blank statement.
					boolean enabled		= bindVariablesEdited || (!newSQLText && textIsChanged());
					applyButton.setEnabled(enabled && tuningCaseStatement.trim().length() > 0);
					Button okButton = getButton(IDialogConstants.OK_ID);
					okButton.setEnabled(tuningCaseStatement.trim().length() > 0);
				}
			}
		});
		SQLSourceViewerConfiguration configuration = new SQLSourceViewerConfiguration();
		// The SQL configuration is tuned to the parser version of the dialog's datasource; with no
		// datasource ID, getDatasource passes null.
		EnumParserVersion parserVersion = ETParserVersionSupport.getParserVersionByDatasource(getDatasource());
		configuration.setParserVersion(parserVersion);
		textViewer.configure(configuration);

		// annotation decorations
		installViewerDecorationSupport(textViewer);

		createContextMenu();

		styledTextPreview.setFocus();

		// The bind variable table is the sash's second child, below the editor, and it is handed
		// the working case as its input.
		bindVariablesViewer = new TuningCaseBindVariablesTableViewer(sashForm, SWT.DOUBLE_BUFFERED | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER, dataSourceID);

		configureViewer();
		
		bindVariablesViewer.setupEditingSupport(TunerDatatypeUtils.getDataTypes(dataSourceID), dataSourceID);
		bindVariablesViewer.setInput(workingTcase);
		// Registers this dialog as the table's state handler; the sash is then sized by how many
		// bind variables the case has.
		bindVariablesViewer.setBindVariableStateHandler(this);
		
		sashForm.hookResizeListener();
		
		handleBindVariableState();

		return composite;
	}

	@Override
	protected Control createButtonBar (Composite parent)
	{

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// GridLayout columns begin at 0 and grow by one for each createButton call, so the button
		// sits in a single column.
		layout.numColumns = 0; 
		layout.marginWidth = convertHorizontalDLUsToPixels(7);
		layout.marginHeight = 0;
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = 0;
		layout.marginTop = 5;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, false, false));
		composite.setFont(parent.getFont());

		applyButton = createButton(
				composite,
				99,
				APPLY_LABEL,
				false);

		applyButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				performApply();
			}
		});
		// New SQL: workingTcase is null and the statement is "", so enabled becomes true, but
		// Apply is still disabled by newSQLText. OK stays disabled because "".trim() is empty.
		boolean enabled = bindVariablesEdited || (!newSQLText && textIsChanged() );
		if (workingTcase == null && tuningCaseStatement != null) 
			enabled = true;
		applyButton.setEnabled(!newSQLText && enabled);

		Composite bottomComposite = new Composite(parent, SWT.NONE);
		GridLayout bottomLayout = new GridLayout();
		bottomLayout.numColumns = 0; // this is incremented by createButton
		bottomLayout.makeColumnsEqualWidth = true;
		bottomLayout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		bottomLayout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		bottomLayout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		bottomLayout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		bottomComposite.setLayout(bottomLayout);
		GridData data = new GridData(SWT.END, SWT.CENTER, false, false);
		bottomComposite.setLayoutData(data);
		bottomComposite.setFont(parent.getFont());

		// Add the buttons to the button bar.
		createButtonsForButtonBar(bottomComposite);

		// OK is enabled only if the Apply condition held and the statement is not blank; after
		// this, the text listener drives OK from the text alone.
		getButton(IDialogConstants.OK_ID).setEnabled(enabled && tuningCaseStatement.trim().length() > 0);
		return bottomComposite;
	}
	
	@Override
	protected void performApply ()
	{
		// After the base apply, the sash is resized for the current bind variables and focus goes
		// back to the editor.
		super.performApply();
		handleBindVariableState();
		textViewer.getTextWidget().setFocus();

	}
	private void handleBindVariableState ()
	{
		// newSQLText is checked first, so a null workingTcase is never dereferenced. With no
		// variables, the weights {100, 0} give the editor all the room and lock the sash;
		// otherwise the split is 60/40 and the sash can be dragged.
		if (newSQLText || workingTcase.getBindVariables().size() == 0) 
		{
			sashForm.setSashEnabled(false);
			sashForm.setWeights(new int[] {100, 0});
		}
		else 
		{
			sashForm.setSashEnabled(true);
			sashForm.setWeights(new int[] {60, 40});
		}		
	}
	
	@Override
	protected void handleChanges ()
	{
		// All the work runs on a new thread, because it blocks while waiting for the refresh
		// event.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// With unchanged text on an existing case, the result is VALUE_CHANGE (2);
				// anything else is TEXT_CHANGE (1). After an earlier run has set caseChanged,
				// textIsChanged reports true, so later runs choose TEXT_CHANGE. For new SQL only
				// caseChanged is set.
				caseChanged = !textIsChanged() && !newSQLText ? VALUE_CHANGE : TEXT_CHANGE;
				if (!newSQLText)
				{
					// The original's bind variables are replaced wholesale by copies of the
					// working ones. The boolean passed to processCustomCaseChanges is true only
					// for a text change.
					originalTcase.getBindVariables().clear();
					originalTcase.getBindVariables().addAll(copyBindVariables(workingTcase.getBindVariables()));
					if (caseChanged == TEXT_CHANGE)
						TunerUIUtils.processCustomCaseChanges(originalTcase, dataSourceID, getStatement(), true);
					else
						TunerUIUtils.processCustomCaseChanges(originalTcase, dataSourceID, getStatement(), false);
					IModelChangeListener sqlTextListener = new IModelChangeListener()
					{
						public void modelChanged(Notification notification) 
						{
						}
						
						@Override				
						public void handlerChanged (TuningJobControllerEvent event)							
						{
							switch (event.getEventType())
							{
								case TuningJobControllerEvent.CASE_REFRESHED:
									// Only a refresh of this dialog's original case ends the wait;
									// refreshes of other cases are ignored.
									if (originalTcase.equals(event.getData()))
										waitingForRefresh = false;
									break;
							}
						}					
					};
					
					// The listener is registered and the flag is raised before refreshCases, so
					// even a refresh event sent during that call ends the wait.
					tuningJobManager.addModelChangeListener(sqlTextListener);
					waitingForRefresh = true;
					tuningJobManager.refreshCases(caseChanged == TEXT_CHANGE ? TuningCaseDeltaChangeEnum.TEXT : TuningCaseDeltaChangeEnum.VARIABLES_VALUE, new ETTuningCase[] {originalTcase});
					// Polls every 50 ms until the listener clears the flag; interruptions are
					// swallowed and polling goes on.
					while (waitingForRefresh) {try {Thread.sleep(50);} catch (InterruptedException e) {}}
					tuningJobManager.removeModelChangeListener(sqlTextListener);
					// The table is reloaded only if the dialog contents still exist. The reload
					// runs on the UI thread, because widgets can't be touched from this background
					// thread.
					if (!(getContents() == null || getContents().isDisposed()))
					{
						Display.getDefault().asyncExec(new Runnable() {
			
							@Override
							public void run() {
								// The refreshed original is copied again, so later edits still go
								// to a separate working case.
								workingTcase = copyTuningCase(originalTcase);
								bindVariablesViewer.setInput(workingTcase);
								bindVariablesViewer.validateCase(workingTcase, workingTcase.getBindVariables(), true);
								bindVariablesViewer.refresh();
							}
						});
					}
				}
			}
	
		};
		new Thread(runnable).start();
	}

	public String getStatement ()
	{
		// Holds the editor text once the user has typed; before that, it is the formatted initial
		// statement, or "" for new SQL.
		return tuningCaseStatement;
	}

	public void setStatement (String statement)
	{
		// The statement is formatted over its full length; a null statement throws, because
		// statement.length() is called on it. The editor document is not updated here.
		tuningCaseStatement = TunerUIUtils.formatScript(statement, 0, statement.length(), dataSourceID);
	}

	/**
	 * Layout that gives the editor page a fixed preferred size and stretches each child to the
	 * page's client area.
	 */
	private class PageLayout extends Layout
	{

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite, int, int, boolean)
		 */
		@Override
		public Point computeSize (Composite composite, int wHint, int hHint, boolean force)
		{
			// Width and height hints are ignored: the result is always 500 x 310, from
			// fixedPageSize.
			return new Point(fixedPageSize.x, fixedPageSize.y);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite, boolean)
		 */
		@Override
		public void layout (Composite composite, boolean force)
		{
			Rectangle rect = composite.getClientArea();
			Control[] children = composite.getChildren();
			for (int i = 0; i < children.length; i++)
			{
				// Only the size is set, so children keep their current location.
				children[i].setSize(rect.width, rect.height);
			}
		}
	}

	private void configureViewer() {
		Display display = Display.getDefault();
		RGB whiteRGB = display.getSystemColor(SWT.COLOR_WHITE).getRGB();
		RGB blackRGB = display.getSystemColor(SWT.COLOR_BLACK).getRGB();
		RGB bgRGB = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB();
		
		GridViewerConfiguration viewerConfiguration = new GridViewerConfiguration();
		viewerConfiguration.setHeaderBackgroundColor(getColorFromManager(bgRGB));
		// Header colors come from the widget background: hover mixes it with white at ratio 50,
		// mouse-down mixes it with black at ratio 96.
		viewerConfiguration.setHeaderHoverColor(getColorFromManager(ColorUtil.blend(bgRGB, whiteRGB, 50)));
		viewerConfiguration.setHeaderMouseDownColor(getColorFromManager(ColorUtil.blend(bgRGB, blackRGB, 96)));
		bindVariablesViewer.configure(viewerConfiguration);
	}

	protected Color getColorFromManager(RGB rgb)
	{
		// Colors come from ETResourceManager for the given RGB, and each one is also added to
		// colors.
		Color c = ETResourceManager.getColor(rgb);
		colors.add(c);
		return c;
	}

	private void installViewerDecorationSupport (SQLProjectionViewer textViewer)
	{
		// Adds annotation painting to the SQL viewer, using the shared editor colors and marker
		// annotation access.
		final SourceViewerDecorationSupport support = new SourceViewerDecorationSupport(textViewer, null, new DefaultMarkerAnnotationAccess(), EditorsUI.getSharedTextColors());

		MarkerAnnotationPreferences markerAnnotationPreferences = new MarkerAnnotationPreferences();
		Iterator<?> e = markerAnnotationPreferences.getAnnotationPreferences().iterator();

		// Every marker annotation preference is registered, so annotations are drawn as the editor
		// preference store directs.
		while (e.hasNext())
			support.setAnnotationPreference((AnnotationPreference) e.next());
		support.install(EditorsUI.getPreferenceStore());
		// The decoration support is disposed together with the text widget.
		textViewer.getTextWidget().addDisposeListener(new DisposeListener()
		{

			public void widgetDisposed (DisposeEvent event)
			{
				support.dispose();
			}
		});
	}

	private IETDatasource getDatasource ()
	{
		// A null datasource ID yields null, without a configuration lookup.
		return dataSourceID == null ? null : ETConfigurationManager.getDatasourcebyID(dataSourceID);
	}

	private void manageUndo ()
	{
		IUndoManager manager = textViewer.getUndoManager();
		// Does nothing when there is nothing to undo, so the key binding and the menu item are
		// safe to fire at any time.
		if (manager.undoable())
			manager.undo();
	}

	private void manageRedo ()
	{
		IUndoManager manager = textViewer.getUndoManager();
		if (manager.redoable())
			manager.redo();
	}

	private void createContextMenu ()
	{
		// The context menu is attached to the viewer control, and its item enablement is
		// recomputed each time it opens.
		Menu adHocMenu = new Menu(textViewer.getControl());
		final MenuItem itemFormat = new MenuItem(adHocMenu, SWT.PUSH);
		itemFormat.setText(Messages.TunerSQLEditorDialog_5);
		itemFormat.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				formatSQL();
			}
		});

		new MenuItem(adHocMenu, SWT.SEPARATOR);

		final MenuItem itemUndo = new MenuItem(adHocMenu, SWT.PUSH);
		itemUndo.setText(Messages.TunerSQLEditorDialog_6);
		itemUndo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				manageUndo();
			}
		});

		new MenuItem(adHocMenu, SWT.SEPARATOR);

		final MenuItem itemCut = new MenuItem(adHocMenu, SWT.PUSH);
		itemCut.setText(Messages.TunerSQLEditorDialog_1);
		itemCut.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				textViewer.getTextWidget().cut();
			}
		});

		final MenuItem itemCopy = new MenuItem(adHocMenu, SWT.PUSH);
		itemCopy.setText(Messages.TunerSQLEditorDialog_2);
		itemCopy.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				textViewer.getTextWidget().copy();
			}
		});

		final MenuItem itemPaste = new MenuItem(adHocMenu, SWT.PUSH);
		itemPaste.setText(Messages.TunerSQLEditorDialog_3);
		itemPaste.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				textViewer.getTextWidget().paste();
			}
		});
		// Paste starts disabled; menuShown sets it from editability before the menu is shown.
		itemPaste.setEnabled(false);

		final MenuItem itemDelete = new MenuItem(adHocMenu, SWT.PUSH);
		itemDelete.setText(Messages.TunerSQLEditorDialog_7);
		itemDelete.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				delete();
			}
		});

		new MenuItem(adHocMenu, SWT.SEPARATOR);

		final MenuItem itemSelectAll = new MenuItem(adHocMenu, SWT.PUSH);
		itemSelectAll.setText(Messages.TunerSQLEditorDialog_4);
		itemSelectAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected (SelectionEvent e)
			{
				textViewer.getTextWidget().selectAll();
			}
		});

		adHocMenu.addMenuListener(new MenuAdapter()
		{

			/*
			 * (non-Javadoc)
			 * 
			 * @see org.eclipse.swt.events.MenuAdapter#menuShown(org.eclipse.swt.events.MenuEvent)
			 */
			@Override
			public void menuShown (MenuEvent e)
			{

				// Recomputed on every open. For example, with 10 characters of text all selected,
				// Select All is disabled because 10 == 10. Cut, paste and delete also need an
				// editable widget, which a read-only child case lacks.
				StyledText textWidget = textViewer.getTextWidget();
				String selectionText = textWidget.getSelectionText();
				boolean hasSelection = selectionText.length() > 0;
				String text = textWidget.getText();
				boolean notEmptyText = text.length() > 0;
				boolean editable = textViewer.getTextWidget().getEditable();

				itemFormat.setEnabled(notEmptyText);
				
				IUndoManager manager = textViewer.getUndoManager();
				// Undo is offered when either undo or redo is possible.
				itemUndo.setEnabled(manager.redoable() || manager.undoable());

				itemCut.setEnabled(hasSelection && editable);
				itemCopy.setEnabled(hasSelection);
				itemPaste.setEnabled(editable);
				itemDelete.setEnabled(notEmptyText && editable);

				itemSelectAll.setEnabled(notEmptyText && text.length() != selectionText.length());

				super.menuShown(e);
			}
		});
		textViewer.getControl().setMenu(adHocMenu);
	}

	private void delete ()
	{
		// DELETE_NEXT removes the selection if there is one, otherwise the character after the
		// caret.
		textViewer.getTextWidget().invokeAction(ST.DELETE_NEXT);
	}

	private void formatSQL ()
	{
		// Formats only the selection if there is one, else the whole document, which is then
		// replaced only when the formatted text differs. This avoids an undo step and a text event
		// when the formatting changes nothing.
		Region selectedRegion = getSelectedRegion(textViewer);
		String formattedSQL = TunerUIUtils.formatScript(document.get(), selectedRegion.getOffset(), selectedRegion.getLength(), dataSourceID);
		if (formattedSQL != null && !formattedSQL.equals(document.get()))
			document.set(formattedSQL);
	}

	private Region getSelectedRegion (SourceViewer viewer)
	{
		int startOffset = 0;
		int length = viewer.getDocument().getLength();
		ISelection selection = viewer.getSelectionProvider().getSelection();
		ITextSelection textSelection = (selection instanceof ITextSelection) ? (ITextSelection) selection : null;
		// A bare caret (selection length 0) counts as no selection. With a 120-character document
		// and no selection, the result is (0, 120).
		if (textSelection != null && !textSelection.isEmpty() && textSelection.getLength() > 0)
		{
			startOffset = textSelection.getOffset();
			length = textSelection.getLength();
		}

		return new Region(startOffset, length);
	}

	public int caseChanged ()
	{
		// Returns NO_CHANGE until handleChanges has run.
		return caseChanged;
	}

	public boolean textIsChanged ()
	{
		// Once caseChanged is set, this reports true without comparing anything. Otherwise both
		// statements are trimmed and formatted the same way, starting at offset 1, then compared,
		// so differences the formatter evens out do not count. New SQL with no working case
		// reports false.
		boolean changed = caseChanged != NO_CHANGE;
		if (!changed && workingTcase != null)
		{
			String formattedCaseStatement = TunerUIUtils.formatScript(workingTcase.getStatement().trim(), 1, workingTcase.getStatement().trim().length(), dataSourceID);
			String formattedTuningCaseStatement = TunerUIUtils.formatScript(tuningCaseStatement.trim(), 1, tuningCaseStatement.trim().length(), dataSourceID);
			changed = !formattedCaseStatement.equals(formattedTuningCaseStatement);
		}
		return changed;
	}

	@Override
	public void updateButtons ()
	{
		// The first call only clears firstValidate. Later calls run the base update, then enable
		// Apply for an existing case whose page is valid.
		if (!firstValidate)
		{
			super.updateButtons();
			applyButton.setEnabled(!newSQLText && isPageValid());
		}
		else
			firstValidate = false;
	}

}
