/* Stand-in for the host platform's com.lanronia.ui.internal.breadcrumb.BreadcrumbViewer (not available): a bar
 * of crumbs (a tool bar); each crumb shows a text and opens a drop-down menu of choices. */
package com.lanronia.ui.internal.breadcrumb;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class BreadcrumbViewer {

    /** Supplies the choices of a crumb when its menu opens and takes the one picked. */
    public interface ICrumb {
        String getText();

        /** @return the choices' labels */
        String[] getChoices();

        void choose(String choice);
    }

    private final ToolBar toolBar;

    public BreadcrumbViewer(Composite parent, int style) {
        toolBar = new ToolBar(parent, style | SWT.FLAT | SWT.RIGHT);
    }

    public Control getControl() {
        return toolBar;
    }

    /** Replaces the crumbs. */
    public void setCrumbs(ICrumb... crumbs) {
        for (ToolItem item : toolBar.getItems()) {
            item.dispose();
        }
        for (final ICrumb crumb : crumbs) {
            final ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
            item.setText(crumb.getText() == null ? "" : crumb.getText()); //$NON-NLS-1$
            item.setData(crumb);
            item.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    Menu menu = createMenu(crumb);
                    Rectangle bounds = item.getBounds();
                    Point location = toolBar.toDisplay(bounds.x, bounds.y + bounds.height);
                    menu.setLocation(location);
                    menu.setVisible(true);
                }
            });
        }
        toolBar.pack();
        toolBar.getParent().layout(true, true);
    }

    /** @return the drop-down menu of a crumb: one item per choice */
    public Menu createMenu(final ICrumb crumb) {
        Menu menu = new Menu(toolBar);
        for (final String choice : crumb.getChoices()) {
            MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
            menuItem.setText(choice);
            menuItem.setSelection(choice.equals(crumb.getText()));
            menuItem.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    crumb.choose(choice);
                }
            });
        }
        return menu;
    }
}
