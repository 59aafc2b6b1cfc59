/* Stand-in for the host platform's com.lanronia.talon.ui.actions.thunderbolt.generic.ETExtractAction (not
 * available): extracts the DDL of the selected database objects and opens it in a new SQL editor. The DDL is read
 * over JDBC from the server's catalogue (PostgreSQL pg_get_*def, Oracle DBMS_METADATA.GET_DDL, SQL Server
 * OBJECT_DEFINITION). The editor is open when the job ends. */
package com.lanronia.talon.ui.actions.thunderbolt.generic;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.facilities.actions.Action;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.talon.ui.ETWorkbenchUtil;
import com.lanronia.talon.ui.actions.ETSimpleActionSelection;
import com.lanronia.talon.ui.support.SQLEditorManager;

public class ETExtractAction
{
    private static final String PLUGIN_ID = "com.lanronia.sqltuner.stubs"; //$NON-NLS-1$

    private ETSimpleActionSelection selection;

    private final Job job = new Job("Extract") //$NON-NLS-1$
    {
        @Override
        protected IStatus run(IProgressMonitor monitor)
        {
            return extract();
        }
    };

    /**
     * @param action the "Extract" action of the objects' type on their server
     * @param selection the objects to extract
     */
    public void initialize(Action action, ETSimpleActionSelection selection)
    {
        this.selection = selection;
    }

    /** @return the job that extracts; it ends once the SQL editor is open */
    public Job getJob()
    {
        return job;
    }

    public void run()
    {
        job.schedule();
    }

    private IStatus extract()
    {
        ServerIdentifier server = selection.getContentProvider().getNativeDatasource();
        StringBuilder ddl = new StringBuilder();
        String title = null;
        try (Connection connection = server.openConnection())
        {
            for (ObjectRoot object : selection.getObjects())
            {
                ObjectIdentifier id = object.getObjectIdentifier();
                title = title == null ? id.getName() : title;
                String text = readDDL(connection, server.getServerType(), id);
                if (text == null)
                {
                    return new Status(IStatus.ERROR, PLUGIN_ID, "No source found for " + id); //$NON-NLS-1$
                }
                ddl.append(text.trim()).append("\n\n"); //$NON-NLS-1$
            }
        }
        catch (SQLException e)
        {
            return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
        }
        final String name = title;
        final String content = ddl.toString();
        final String dsId = selection.getContentProvider().getDatasource().getUniqueIdentifier();
        Display.getDefault().syncExec(() -> SQLEditorManager.createNewSQLEditor(
                ETWorkbenchUtil.getActiveWorkbenchWindow(), name, content, name, dsId, false, false));
        return Status.OK_STATUS;
    }

    /** @return the object's DDL, or null when the server has no such object */
    private static String readDDL(Connection connection, EnumServerType serverType, ObjectIdentifier id)
            throws SQLException
    {
        EnumObjectType type = id.getType();
        String sql;
        String[] params;
        if (serverType == EnumServerType.POSTGRESQL)
        {
            params = new String[] {id.getSchema(), id.getName()};
            if (type == EnumObjectType.VIEW)
            {
                sql = "SELECT 'CREATE OR REPLACE VIEW ' || quote_ident(n.nspname) || '.' || quote_ident(c.relname)" //$NON-NLS-1$
                        + " || ' AS' || chr(10) || pg_get_viewdef(c.oid, true) FROM pg_class c" //$NON-NLS-1$
                        + " JOIN pg_namespace n ON n.oid = c.relnamespace WHERE n.nspname = ? AND c.relname = ?"; //$NON-NLS-1$
            }
            else if (type == EnumObjectType.TRIGGER)
            {
                sql = "SELECT pg_get_triggerdef(t.oid, true) FROM pg_trigger t JOIN pg_class c ON c.oid = t.tgrelid" //$NON-NLS-1$
                        + " JOIN pg_namespace n ON n.oid = c.relnamespace WHERE n.nspname = ? AND t.tgname = ?"; //$NON-NLS-1$
            }
            else
            {
                sql = "SELECT pg_get_functiondef(p.oid) FROM pg_proc p JOIN pg_namespace n ON n.oid = p.pronamespace" //$NON-NLS-1$
                        + " WHERE n.nspname = ? AND p.proname = ? ORDER BY p.oid"; //$NON-NLS-1$
            }
        }
        else if (serverType == EnumServerType.ORACLE)
        {
            sql = "SELECT DBMS_METADATA.GET_DDL(?, ?, ?) FROM DUAL"; //$NON-NLS-1$
            params = new String[] {type.name(), id.getName(), id.getSchema()};
        }
        else if (serverType == EnumServerType.SQLSERVER)
        {
            sql = "SELECT OBJECT_DEFINITION(OBJECT_ID(?))"; //$NON-NLS-1$
            String qualified = id.getSchema() + "." + id.getName(); //$NON-NLS-1$
            params = new String[] {id.getCatalog() != null ? id.getCatalog() + "." + qualified : qualified}; //$NON-NLS-1$
        }
        else
        {
            throw new SQLException("Extract is not available for " + serverType.getName()); //$NON-NLS-1$
        }
        try (PreparedStatement statement = connection.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
            {
                statement.setString(i + 1, params[i]);
            }
            StringBuilder ddl = null;
            try (ResultSet rs = statement.executeQuery())
            {
                while (rs.next())
                {
                    if (rs.getString(1) != null)
                    {
                        ddl = ddl == null ? new StringBuilder() : ddl.append("\n\n"); //$NON-NLS-1$
                        ddl.append(rs.getString(1));
                    }
                }
            }
            return ddl == null ? null : ddl.toString();
        }
    }
}
