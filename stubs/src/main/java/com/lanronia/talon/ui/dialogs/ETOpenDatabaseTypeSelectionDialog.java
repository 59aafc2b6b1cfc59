/* Stand-in for the host platform's com.lanronia.talon.ui.dialogs.ETOpenDatabaseTypeSelectionDialog (not
 * available): picks database objects. The typed text goes to the filter the provider makes for the scope; the
 * objects it finds are listed (DatabaseObjectViewer). The result is the picked DatabaseObjectRecords. The last
 * text is kept in the dialog settings. */
package com.lanronia.talon.ui.dialogs;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.talon.core.objectlookup.DatabaseObjectFilter;
import com.lanronia.talon.core.objectlookup.ETAbstractDatabaseObjectFilterProvider;
import com.lanronia.talon.core.objectlookup.IDatabaseSearchScope;

public class ETOpenDatabaseTypeSelectionDialog extends SelectionStatusDialog
{
    private static final String PLUGIN_ID = "com.lanronia.sqltuner.stubs"; //$NON-NLS-1$

    private static final String SECTION = "ETOpenDatabaseTypeSelectionDialog"; //$NON-NLS-1$

    private static final String TEXT_KEY = "text"; //$NON-NLS-1$

    private final IDialogSettings settings;

    private final IDatabaseSearchScope scope;

    private final ETAbstractDatabaseObjectFilterProvider filterProvider;

    private boolean multiple;

    private Text text;

    private DatabaseObjectViewer viewer;

    public ETOpenDatabaseTypeSelectionDialog(Shell shell, IDialogSettings settings, IDatabaseSearchScope scope,
            ETAbstractDatabaseObjectFilterProvider filterProvider)
    {
        super(shell);
        this.settings = settings;
        this.scope = scope;
        this.filterProvider = filterProvider;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setAllowMultipleSelection(boolean multiple)
    {
        this.multiple = multiple;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout());
        new Label(area, SWT.NONE).setText("Object name prefix ([schema.]name):"); //$NON-NLS-1$
        text = new Text(area, SWT.SINGLE | SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        viewer = new DatabaseObjectViewer(area, multiple);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 300;
        data.widthHint = 450;
        viewer.getControl().setLayoutData(data);

        IDialogSettings section = settings == null ? null : settings.getSection(SECTION);
        String last = section == null ? null : section.get(TEXT_KEY);
        text.setText(last == null ? "" : last); //$NON-NLS-1$
        text.addModifyListener(e -> search());
        viewer.addSelectionChangedListener(e -> updateStatus(new Status(IStatus.OK, PLUGIN_ID, ""))); //$NON-NLS-1$
        viewer.addDoubleClickListener(e -> okPressed());
        search();
        return area;
    }

    /** Lists the objects the provider's filter finds for the text. */
    private void search()
    {
        final DatabaseObjectFilter filter = filterProvider.provide(text.getText(), scope);
        BusyIndicator.showWhile(getShell().getDisplay(), () -> {
            List<ObjectIdentifier> found;
            try
            {
                found = filter.search();
                updateStatus(new Status(IStatus.OK, PLUGIN_ID, "")); //$NON-NLS-1$
            }
            catch (SQLException e)
            {
                found = Collections.emptyList();
                updateStatus(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
            }
            viewer.setObjects(found);
        });
    }

    @Override
    protected void computeResult()
    {
        setResult(((IStructuredSelection) viewer.getSelection()).toList());
    }

    @Override
    public boolean close()
    {
        if (settings != null && text != null && !text.isDisposed())
        {
            IDialogSettings section = settings.getSection(SECTION);
            if (section == null)
            {
                section = settings.addNewSection(SECTION);
            }
            section.put(TEXT_KEY, text.getText());
        }
        return super.close();
    }
}
