/* Stand-in for the host platform's com.lanronia.ui.internal.breadcrumb.CustomBreadcrumb (not available): the
 * datasource breadcrumb of an editor. Its input is a datasource node; it shows the datasource, whose menu
 * lists the content provider's root elements (the datasources to choose from), then, when the content provider
 * says the datasource has children, the editor's catalog, whose menu lists the catalogs of the connection.
 * Subclasses hand the choices on to their editor. */
package com.lanronia.ui.internal.breadcrumb;

import com.lanronia.common.datasource.core.model.tree.IETDatasourceNode;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETModelChangeEvent;
import com.lanronia.talon.core.support.IETModelChangeListener;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorPart;

public abstract class CustomBreadcrumb implements IBreadcrumb, IETModelChangeListener {

    private final IEditorPart editor;
    private Composite composite;
    private BreadcrumbViewer viewer;
    private ITreeContentProvider contentProvider;
    private Object input;
    private Listener displayFocusListener;

    /** Server type the datasources must have; null for every supported one. */
    protected EnumServerType serverType;
    protected boolean fHasFocus;
    protected boolean fIsActive;

    public CustomBreadcrumb(IEditorPart editor) {
        this.editor = editor;
    }

    protected IEditorPart getEditor() {
        return editor;
    }

    /** @return the provider of the datasources to choose from (getElements) and of whether one has catalogs */
    protected abstract ITreeContentProvider getContentProvider();

    protected abstract Listener getDisplayFousListener();

    protected abstract IETDBContentProvider retrieveEditorContentProvider();

    protected abstract void onCatalogChange(String catalog, boolean dirty);

    protected abstract boolean isSameDatasource(String datasourceID);

    protected abstract void updateEditorConfiguration(String datasourceID);

    protected abstract boolean isCurrentSelectionNotAffected(IETDatasource affectedDatasource);

    protected abstract String getEditorCatalog();

    protected abstract void cleanEditorCatalog();

    /** @return the id of the datasource to use instead of a deleted one, or null */
    protected abstract String determineReplacerForDeletedDatasource(IETDatasource oldDatasource);

    public Control createContent(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);
        contentProvider = getContentProvider();
        viewer = createViewer(composite);
        viewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        displayFocusListener = getDisplayFousListener();
        composite.getDisplay().addFilter(SWT.FocusIn, displayFocusListener);
        return composite;
    }

    protected BreadcrumbViewer createViewer(Composite parent) {
        return new BreadcrumbViewer(parent, SWT.NONE);
    }

    public BreadcrumbViewer getViewer() {
        return viewer;
    }

    public void setInput(Object element) {
        input = element;
        refresh();
    }

    /** Rebuilds the crumbs from the input. */
    protected void refresh() {
        if (viewer == null || viewer.getControl().isDisposed() || !(input instanceof IETDatasourceNode)) {
            return;
        }
        final IETDatasourceNode node = (IETDatasourceNode) input;
        List<BreadcrumbViewer.ICrumb> crumbs = new ArrayList<BreadcrumbViewer.ICrumb>();
        crumbs.add(new BreadcrumbViewer.ICrumb() {
            public String getText() {
                return labelOf(node);
            }

            public String[] getChoices() {
                Object[] elements = contentProvider.getElements(input);
                String[] labels = new String[elements.length];
                for (int i = 0; i < elements.length; i++) {
                    labels[i] = labelOf(elements[i]);
                }
                return labels;
            }

            public void choose(String choice) {
                for (Object element : contentProvider.getElements(input)) {
                    if (labelOf(element).equals(choice)) {
                        chooseDatasource((IETDatasourceNode) element);
                        return;
                    }
                }
            }
        });
        if (contentProvider.hasChildren(node)) {
            crumbs.add(new BreadcrumbViewer.ICrumb() {
                public String getText() {
                    return getEditorCatalog();
                }

                public String[] getChoices() {
                    IETDBContentProvider provider = retrieveEditorContentProvider();
                    if (provider == null || !provider.isConnected()) {
                        return new String[0];
                    }
                    String[] catalogs = provider.getCachedCatalogNames(false);
                    return catalogs == null ? new String[0] : catalogs;
                }

                public void choose(String catalog) {
                    onCatalogChange(catalog, true);
                    refresh();
                }
            });
        }
        viewer.setCrumbs(crumbs.toArray(new BreadcrumbViewer.ICrumb[crumbs.size()]));
    }

    private void chooseDatasource(IETDatasourceNode node) {
        String id = ((IETDatasource) node.getData()).getUniqueIdentifier();
        if (!isSameDatasource(id)) {
            cleanEditorCatalog();
            updateEditorConfiguration(id);
            setInput(node);
        }
    }

    private static String labelOf(Object element) {
        if (element instanceof IETDatasourceNode && ((IETDatasourceNode) element).getData() instanceof IETDatasource) {
            return ((IETDatasource) ((IETDatasourceNode) element).getData()).getAlias();
        }
        return String.valueOf(element);
    }

    /** A change of the editor's datasource: a datasource that is gone is replaced, then the crumbs are rebuilt. */
    public void onModelChanged(IETModelChangeEvent event) {
        Display display = viewer == null ? null : viewer.getControl().getDisplay();
        if (display == null || display.isDisposed()) {
            return;
        }
        display.asyncExec(new Runnable() {
            public void run() {
                IETDBContentProvider provider = retrieveEditorContentProvider();
                if (provider != null && !isCurrentSelectionNotAffected(provider.getDatasource())
                        && ETConfigurationManager.getDatasourcebyID(provider.getDatasource().getUniqueIdentifier()) == null) {
                    String replacer = determineReplacerForDeletedDatasource(provider.getDatasource());
                    if (replacer != null) {
                        updateEditorConfiguration(replacer);
                    }
                }
                refresh();
            }
        });
    }

    /** @return true when the event's widget is inside the breadcrumb */
    protected boolean isBreadcrumbEvent(Event event) {
        if (composite == null || composite.isDisposed() || !(event.widget instanceof Control)) {
            return false;
        }
        for (Control control = (Control) event.widget; control != null; control = control.getParent()) {
            if (control == composite) {
                return true;
            }
        }
        return false;
    }

    protected void focusGained() {
        fHasFocus = true;
    }

    protected void focusLost() {
        fHasFocus = false;
    }

    public boolean isActive() {
        return fIsActive;
    }

    public void activate() {
        if (viewer != null && !viewer.getControl().isDisposed()) {
            viewer.getControl().setFocus();
        }
    }

    public void dispose() {
        if (composite != null && !composite.isDisposed()) {
            composite.getDisplay().removeFilter(SWT.FocusIn, displayFocusListener);
            composite.dispose();
        }
    }
}
