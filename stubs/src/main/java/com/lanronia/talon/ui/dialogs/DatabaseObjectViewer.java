/* Stand-in for the host platform's com.lanronia.talon.ui.dialogs.DatabaseObjectViewer (not available): the list of
 * database objects found by a database object search, one DatabaseObjectRecord a row. */
package com.lanronia.talon.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.lanronia.dbobject.generic.FactoryObjectRoot;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;

public class DatabaseObjectViewer extends TableViewer
{
    /** One object found. */
    public static class DatabaseObjectRecord
    {
        private final ObjectRoot record;

        public DatabaseObjectRecord(ObjectIdentifier objectIdentifier)
        {
            record = FactoryObjectRoot.create(objectIdentifier);
        }

        public ObjectRoot getRecord()
        {
            return record;
        }

        @Override
        public String toString()
        {
            ObjectIdentifier id = record.getObjectIdentifier();
            StringBuilder text = new StringBuilder();
            if (id.getSchema() != null)
            {
                text.append(id.getSchema()).append('.');
            }
            text.append(id.getName()).append(" (").append(id.getType()).append(')'); //$NON-NLS-1$
            if (id.getCatalog() != null)
            {
                text.append(" - ").append(id.getCatalog()); //$NON-NLS-1$
            }
            return text.toString();
        }
    }

    public DatabaseObjectViewer(Composite parent, boolean multiple)
    {
        super(parent, (multiple ? SWT.MULTI : SWT.SINGLE) | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
        setContentProvider(ArrayContentProvider.getInstance());
        setLabelProvider(new LabelProvider());
    }

    /** Shows these objects. */
    public void setObjects(List<ObjectIdentifier> objects)
    {
        List<DatabaseObjectRecord> records = new ArrayList<DatabaseObjectRecord>();
        for (ObjectIdentifier id : objects)
        {
            records.add(new DatabaseObjectRecord(id));
        }
        setInput(records);
    }
}
