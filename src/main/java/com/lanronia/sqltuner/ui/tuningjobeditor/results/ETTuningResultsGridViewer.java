/*
 * Shows tuning cases as a tree in a grid and adds case-specific behaviour on top of the base
 * viewer. addCasesItems builds the compare, stored outline and plan guide menu items once, and a
 * menu-detect listener re-evaluates their labels and enabled state from the current selection
 * every time the menu opens. Expanding a non-simple, unprocessed case starts child case generation
 * on a background thread; the busy flag and icon it sets are re-applied in doUpdateItem. Refresh,
 * collapse and expand each create child items for the children of expanded rows, and remove keeps
 * a neighbouring row selected.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.outlines.OutlinesUtil;
import com.lanronia.sqltuner.core.planguides.PlanGuidesUtil;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.ETTuningJobEditorResultsPage;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.CreateStoredOutlineAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.CreateStoredPlanGuideAction;
import com.lanronia.sqltuner.ui.tuningjobeditor.compare.ETSQLCompareDialog;
import com.lanronia.talon.core.support.ETConfigurationManager;

import java.util.Arrays;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

/**
 * Grid Viewer used to display a list of ETTuningCase objects in a tree.
 */
public class ETTuningResultsGridViewer extends ResultsBaseGridViewer
{

    public ETTuningResultsGridViewer(ETTuningJobEditorResultsPage page,
            Composite parent, int style)
    {
        super(page, parent, style);
    }

    @Override
    protected void addCasesItems(Menu menu)
    {
        // The datasource may be null; then no stored outline or plan guide item is created, only
        // compare.
        IETDatasource ds = ETConfigurationManager
                .getDatasourcebyID(getDatasourceID());

        final MenuItem itemCompare = new MenuItem(menu, SWT.PUSH);
        MenuItem itemStoredOutline = null;
        MenuItem itemPlanGuide = null;
        itemCompare.setImage(getCachedImage(ETSharedImageEnum.COMPARE_STATEMENTS));
        itemCompare.setText(ETMessages.ETTuningResultsGridViewer_0);
        itemCompare.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                Object[] selectedElements =
                        ((ITreeSelection) getSelection()).toArray();
                ETSQLCompareDialog dialog = createCompareDialog(selectedElements);
                if (dialog != null)
                {
                    dialog.open();
                }
            }
        });

        // Oracle below 11.1 gets a stored outline item; otherwise only SQL Server at 9.0 or above
        // gets a plan guide item, so at most one of the two exists. The two version checks use
        // different ServerVersion classes, the SQL Server one parsed from the version string.
        if (ds != null && ds.getServerType() == EnumServerType.ORACLE
                && ds.getServerVersionNumber().compareTo(ServerVersion.V11_1) < 0)
        {
            itemStoredOutline = new MenuItem(menu, SWT.PUSH);
        }
        else
        {
            boolean isSqlServer90Plus = false;
            if (ds != null)
            {
                isSqlServer90Plus =
                        ds.getServerType() == EnumServerType.SQLSERVER
                                && new com.lanronia.db2command.util.ServerVersion(
                                        ds.getServerVersion()).compareTo(com.lanronia.db2command.util.ServerVersion.V9_0) >= 0;
            }
            itemPlanGuide = isSqlServer90Plus ? new MenuItem(menu, SWT.PUSH)
                    : null;

        }

        if (itemStoredOutline != null)
        {
            itemStoredOutline.setText(ETMessages.ResultsBaseGridViewer_16);
            itemStoredOutline.setImage(getCachedImage(ETSharedImageEnum.STORED_OUTLINE));
            itemStoredOutline.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    new CreateStoredOutlineAction(page.getEditor(),
                            ((IStructuredSelection) getSelection()).toList()).run();
                }
            });
        }

        if (itemPlanGuide != null)
        {
            itemPlanGuide.setText(ETMessages.ETTuningResultsGridViewer_1);
            itemPlanGuide.setImage(getCachedImage(ETSharedImageEnum.STORED_OUTLINE));
            itemPlanGuide.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    new CreateStoredPlanGuideAction(page.getEditor(),
                            ((IStructuredSelection) getSelection()).toList(),
                            null, null).run();
                }
            });
        }

        // Separates the case items from whatever the base class adds to the menu after them.
        new MenuItem(menu, SWT.SEPARATOR);

        // Effectively-final copies for the listener below; either may be null when its item was
        // not created.
        final MenuItem itemStoredOutlineFinal = itemStoredOutline;
        final MenuItem itemPlanGuideFinal = itemPlanGuide;

        // Runs on every menu open, so enablement always reflects the selection at that moment
        // rather than when the menu was built.
        getGrid().addMenuDetectListener(new MenuDetectListener()
        {
            @Override
            public void menuDetected(MenuDetectEvent e)
            {
                Object[] selectedElements =
                        ((ITreeSelection) getSelection()).toArray();
                // A selected case with a null statement is a placeholder row; any such row
                // disables compare and creation. The loop casts every selected element, so the
                // selection must contain only ETTuningCase objects.
                boolean selectionDoesNotContainFakeNodes = true;

                for (Object selectedElement : selectedElements)
                {
                    ETTuningCase selectedTuningCase =
                            (ETTuningCase) selectedElement;
                    if (selectedTuningCase.getStatement() == null)
                    {
                        selectionDoesNotContainFakeNodes = false;
                    }
                }

                // Anything but a single selection disables outline and plan guide creation.
                // Exactly two rows switch compare to its pairwise label; zero or three or more
                // rows disable it.
                if (selectedElements.length == 0
                        || selectedElements.length > 1)
                {
                    if (itemStoredOutlineFinal != null)
                    {
                        itemStoredOutlineFinal.setEnabled(false);
                    }
                    if (itemPlanGuideFinal != null)
                    {
                        itemPlanGuideFinal.setEnabled(false);
                    }

                    if (selectedElements.length == 2)
                    {
                        itemCompare.setText(ETMessages.ETTuningResultsGridViewer_2);
                        // If any node in the selection doesn't
                        // represent a real statement, disable
                        // comparison
                        itemCompare.setEnabled(selectionDoesNotContainFakeNodes);
                    }
                    else
                    {
                        itemCompare.setText(ETMessages.ETTuningResultsGridViewer_0);
                        itemCompare.setEnabled(false);
                    }

                    return;
                }

                ETTuningCase tuningCase = (ETTuningCase) selectedElements[0];

                // Compare only applies for children
                if (tuningCase.getParent() != null)
                {
                    // With one row the dialog compares the case against its parent, so a root case
                    // has nothing to compare with.
                    itemCompare.setEnabled(selectionDoesNotContainFakeNodes);
                }
                else
                {
                    itemCompare.setEnabled(false);
                }
                // Resets the label, which a previous menu opening with two selected rows may have
                // changed.
                itemCompare.setText(ETMessages.ETTuningResultsGridViewer_0);

                // Only SIMPLE cases qualify; a plan guide is allowed for a root case too, a stored
                // outline only for a child.
                boolean canCreateStoredOutline = false;
                boolean canCreatePlanGuides = false;
                if (tuningCase.getType() == ETTuningCaseType.SIMPLE)
                {
                    if (tuningCase.getParent() != null)
                    {
                        // Stored outlines can't be generated for original
                        // statement case
                        canCreateStoredOutline = selectionDoesNotContainFakeNodes;
                    }
                    canCreatePlanGuides = selectionDoesNotContainFakeNodes;
                }

                if (itemStoredOutlineFinal != null)
                {
                    if (canCreateStoredOutline
                            && OutlinesUtil.shouldApply(tuningCase))
                    {
                        itemStoredOutlineFinal.setEnabled(true);
                    }
                    else
                    {
                        itemStoredOutlineFinal.setEnabled(false);
                    }
                }
                if (itemPlanGuideFinal != null)
                {
                    // Starts disabled, then enables for a root case, a child without a hint type,
                    // or a child whose hint type PlanGuidesUtil accepts.
                    itemPlanGuideFinal.setEnabled(false);
                    if (canCreatePlanGuides
                            && (tuningCase.getParent() == null
                                    || tuningCase.getHintType() == null || PlanGuidesUtil.shouldApply(tuningCase.getHintType())))
                    {
                        itemPlanGuideFinal.setEnabled(true);
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog for one or two cases, or returns null when the count is neither or when a
     * single selected case has no parent. One case compares its parent (left) with it using style
     * 1; two cases use style 2 in selection order, swapped only when the first is a child of the
     * second so the original is on the left.
     */
    private ETSQLCompareDialog createCompareDialog(Object[] selectedElements)
    {
        String sql1 = ""; //$NON-NLS-1$
        String sql2 = ""; //$NON-NLS-1$
        int style = 1;
        ETTuningCase tcase1 = null;
        ETTuningCase tcase2 = null;

        if (selectedElements.length == 1)
        {
            tcase2 = (ETTuningCase) selectedElements[0];
            tcase1 = tcase2.getParent(); // Compare child statement
                                         // with its original case
        }
        else if (selectedElements.length == 2)
        {
            tcase1 = (ETTuningCase) selectedElements[0];
            tcase2 = (ETTuningCase) selectedElements[1];
            style = 2;

            // Compare original statement with one of its children.
            // Place the original statement at the left side.
            if (tcase1.getParent() == tcase2)
            {
                ETTuningCase tmp = tcase1;
                tcase1 = tcase2;
                tcase2 = tmp;
            }
        }

        ETSQLCompareDialog dialog = null;
        if (tcase1 != null && tcase2 != null)
        {
            sql1 = getSQLDisplayText(tcase1);
            sql2 = getSQLDisplayText(tcase2);
            dialog =
                    new ETSQLCompareDialog(Display.getDefault().getActiveShell(),
                            sql1, sql2, style, getDatasourceID());

            dialog.setLabels(getLabelForComparison(tcase1),
                    getLabelForComparison(tcase2));
        }

        return dialog;
    }

    /**
     * Appends the ancestor path for child cases, e.g. case "Alt1" under "Orig" under "Batch" gives
     * "Alt1 (Batch/Orig):"; a root case gives just its name and a colon.
     */
    private String getLabelForComparison(ETTuningCase tcase)
    {
        String name = tcase.getName();
        if (tcase.getParent() != null)
        {
            name += " (" + getFullParentName(tcase) + ")"; //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$
        }
        name += ":"; //$NON-NLS-1$
        return name;
    }

    /**
     * Walks up the ancestors, prepending each name and adding "/" only between names, so the
     * topmost ancestor comes first; a root case yields an empty string.
     */
    private String getFullParentName(ETTuningCase tcase)
    {
        String name = ""; //$NON-NLS-1$

        while (tcase.getParent() != null)
        {
            tcase = tcase.getParent();
            if (name.length() > 0)
            {
                name = "/" + name; //$NON-NLS-1$
            }

            name = tcase.getName() + name;
        }

        return name;
    }

    @Override
    protected void addListeners()
    {
        // Keeps the base class listeners before adding the tree, dispose and key handlers.
        super.addListeners();
        final Grid grid = getGrid();
        grid.addTreeListener(new TreeListener()
        {
            @Override
            public void treeCollapsed(TreeEvent e)
            {
                // Nothing to do.
            }

            @Override
            public void treeExpanded(TreeEvent e)
            {
                // A row without child items has nothing to expand into, so generation is not
                // started.
                GridItem item = (GridItem) e.item;
                if (item.getItemCount() < 1)
                {
                    return;
                }

                populateItem(item);

                // Scrolling to the last child and then back to the parent brings as many children
                // into view as fit while keeping the parent visible.
                GridItem lastChildItem =
                        item.getItem(item.getItemCount() - 1);
                if (lastChildItem != null && !lastChildItem.isDisposed())
                {
                    grid.showItem(lastChildItem);
                }
                grid.showItem(item);
            }
        });
        // Disposing the grid disposes the viewer, which detaches the model change listener in
        // dispose.
        grid.addDisposeListener(new DisposeListener()
        {

            @Override
            public void widgetDisposed(DisposeEvent e)
            {
                dispose();
            }

        });
        // Connect the Ctrl+C key stroke with copying the selected items
        try
        {
            // If the keystroke cannot be parsed, the exception is swallowed and the copy shortcut
            // is simply not installed.
            final KeyStroke copyKeyStroke = KeyStroke.getInstance("Ctrl+c"); //$NON-NLS-1$
            grid.addKeyListener(new KeyAdapter()
            {
                @Override
                public void keyPressed(KeyEvent e)
                {
                    // Matches when the key code is equal and all of the stroke's modifiers are
                    // held; extra modifiers such as Shift still match.
                    if (copyKeyStroke != null
                            && copyKeyStroke.getNaturalKey() == e.keyCode
                            && (copyKeyStroke.getModifierKeys() & e.stateMask) == copyKeyStroke.getModifierKeys())
                    {
                        copyFromSelectedItems();
                    }
                }
            });
        }
        catch (ParseException ex)
        {
        }
    }

    /**
     * Skips null data, processed cases, SIMPLE cases and cases without children. Otherwise the row
     * is marked busy with the busy icon in column 1, and generateCases runs on a new thread so the
     * UI thread is not blocked.
     */
    private void populateItem(final GridItem item)
    {
        final ETTuningCase tuningCase = (ETTuningCase) item.getData();
        if (tuningCase == null || tuningCase.isProcessed()
                || tuningCase.getType() == ETTuningCaseType.SIMPLE
                || tuningCase.getChildrenCases().isEmpty())
        {
            return;
        }

        setBusyItem(item, true);
        item.setImage(1, this.getCachedImage(ETSharedImageEnum.BUSY));

        Runnable target = new Runnable()
        {
            @Override
            public void run()
            {
                getTuningJobManager().generateCases(
                        new ETTuningCase[] { tuningCase });
            }
        };

        // Run the generation of child statements in a separate thread
        new Thread(target).start();
    }

    /**
     * Checks run in order: non-case elements and busy cases are rejected first, then any of the
     * allow rules below is enough.
     */
    @Override
    protected boolean canEdit(Object element)
    {
        if (!(element instanceof ETTuningCase))
        {
            return false;
        }

        ETTuningCase tuningCase = (ETTuningCase) element;

        if (isExecuteBusy(tuningCase))
        {
            return false;
        }

        ETTuningCase parentCase = tuningCase.getParent();

        // An unprocessed group case with exactly one child may still be edited.
        if (tuningCase.getType() != ETTuningCaseType.SIMPLE
                && !tuningCase.isProcessed()
                && tuningCase.getChildrenCases().size() == 1)
        {
            // Allow edit Group executing cases
            return true;
        }

        if (tuningCase.isProcessed())
        {
            // Allow edit of executed cases
            return true;
        }

        // An unprocessed root with no children means the original statement was deleted, so
        // editing it lets the user replace it.
        if (!tuningCase.isProcessed() && tuningCase.getParent() == null
                && tuningCase.getChildrenCases().size() == 0)
        {// original statement has been deleted, allow replacing it
            return true;
        }

        // Generated children are editable only while no sibling is executing or busy, and only
        // under a processed or SIMPLE parent.
        if (parentCase != null && !isChildrenBusy(parentCase)
                && parentCase.isProcessed())
        {
            // Allow edit of generated cases whose parent case is not busy.
            return true;
        }

        if (parentCase != null && !isChildrenBusy(parentCase)
                && parentCase.getType() == ETTuningCaseType.SIMPLE)
        {
            // Allow edit of generated cases whose parent case is a simple case.
            return true;
        }

        return false;
    }

    /**
     * Returns true as soon as one child is executing or marked busy; a case with no children
     * returns false.
     */
    private boolean isChildrenBusy(Object element)
    {
        for (Object child : ((ETTuningCase) element).getChildrenCases())
        {
            ETTuningCase childCase = (ETTuningCase) child;
            if (childCase.getExecutionState() == ETEnumCaseExecution.EXECUTING
                    || isBusyElement(childCase))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void doUpdateItem(Item item, Object element)
    {
        // The base update runs first, so the busy icon set afterwards takes its place for
        // unprocessed group cases still marked busy.
        super.doUpdateItem(item, element);

        if (!(item instanceof GridItem))
        {
            return;
        }

        GridItem gridItem = (GridItem) item;

        ETTuningCase tuningCase = (ETTuningCase) element;
        if (tuningCase == null)
        {
            return;
        }

        if (tuningCase.getType() != ETTuningCaseType.SIMPLE
                && !tuningCase.isProcessed() && isBusyItem(gridItem))
        {
            gridItem.setImage(1, getCachedImage(ETSharedImageEnum.BUSY));
        }

    }

    @Override
    public void dispose()
    {
        // Detaches the model listener before the base class tears the viewer down.
        getTuningJobManager().removeModelChangeListener(updater);
        super.dispose();
    }

    @Override
    public ITreeContentProvider getContentProvider()
    {
        // The cast requires the viewer to have been given a tree content provider.
        return (ITreeContentProvider) super.getContentProvider();
    }

    /**
     * Requires at least one selected row, since indices[0] is read. The lowest selected index is
     * captured before removal.
     */
    @Override
    public void remove(Object[] elementsOrTreePaths)
    {
        // Custom remove so that a neighbouring item is selected after the
        // removal
        int[] indices = getGrid().getSelectionIndices();
        Arrays.sort(indices);
        int selectionIndex = indices[0];

        super.remove(elementsOrTreePaths);

        // When the first row was removed and a single row remains, the selection is left as it is.
        if (selectionIndex == 0 && getGrid().getItemCount() == 1)
        {
            return;
        }

        // Steps back one row near the end, e.g. removing index 4 of 5 rows leaves 4 rows, and 4 >=
        // 3 selects index 3; removing index 1 selects index 1, the row that was below it.
        if (selectionIndex >= getGrid().getItemCount() - 1)
        {
            selectionIndex--;
        }

        getGrid().setSelection(selectionIndex);
        // Show the selection, select again and move the focus to the
        // selected item
        getGrid().showSelection();
        getGrid().setSelection(selectionIndex);
        getGrid().setFocusItem(getGrid().getItem(selectionIndex));
    }

    /**
     * Overridden to generate the child cases before expanding
     */
    @Override
    protected void internalExpandToLevel(Widget widget, int level)
    {
        // Child generation is started before the base class expands, so the children exist when
        // the row opens.
        if (widget instanceof GridItem)
        {
            populateItem((GridItem) widget);
        }
        super.internalExpandToLevel(widget, level);
    }

    @Override
    public void collapseAll()
    {
        super.collapseAll();
        // Recreates content for rows still expanded after the base collapse.
        doSelectiveRefresh();
    }

    private void doSelectiveRefresh()
    {
        for (GridItem item : getGrid().getItems())
        {
            if (!item.isDisposed() && item.isExpanded())
            {
                // Refreshes each expanded row, then creates items for its children's children so
                // those rows are ready for expansion.
                super.refresh(item);

                for (GridItem child : item.getItems())
                {
                    createChildren(child);
                }
            }
        }

    }

    @Override
    public void refresh()
    {
        super.refresh();

        // After a full refresh, creates child items one level below the children of each expanded
        // row.
        for (GridItem item : getGrid().getItems())
        {
            if (!item.isDisposed() && item.isExpanded())
            {
                for (GridItem child : item.getItems())
                {
                    createChildren(child);
                }
            }
        }
    }

    @Override
    protected void handleTreeExpand(TreeEvent event)
    {
        super.handleTreeExpand(event);
        // Creates items for each new child's children right after expansion, one level ahead of
        // what is shown.
        for (GridItem child : ((GridItem) event.item).getItems())
        {
            createChildren(child);
        }
    }
}
