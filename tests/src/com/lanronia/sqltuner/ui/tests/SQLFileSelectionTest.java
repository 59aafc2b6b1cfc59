/*
 * Builds a project whose scripts folder holds query.sql and notes.txt. It then puts these
 * resources to the filter and the validator behind the workspace file dialog. The filter is asked
 * about one parent and element pair at a time, and the validator about one selection array at a
 * time. After the test the project is deleted with its contents, so the next run can create it
 * again.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanronia.sqltuner.ui.tuningjobeditor.file.SQLFileExtensionFilter;
import com.lanronia.sqltuner.ui.tuningjobeditor.file.SQLFileValidator;

/** The workspace dialog shows folders and .sql files, and accepts only .sql files. */
public class SQLFileSelectionTest {

    private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SQLFileSelectionTest");

    @AfterEach
    public void deleteProject() throws Exception {
        // true forces deletion even when the workspace and file system disagree.
        project.delete(true, null);
    }

    @Test
    public void onlySqlFilesAreShownAndAccepted() throws Exception {
        // The project must be created and then opened before any folder or file can be made inside
        // it.
        project.create(null);
        project.open(null);
        IFolder folder = project.getFolder("scripts");
        folder.create(true, true, null);
        IFile sql = folder.getFile("query.sql");
        sql.create(new ByteArrayInputStream("select 1".getBytes()), true, null);
        IFile text = folder.getFile("notes.txt");
        text.create(new ByteArrayInputStream("x".getBytes()), true, null);

        SQLFileExtensionFilter filter = new SQLFileExtensionFilter();
        // A folder passes the filter, so the user can open it to reach the .sql files it holds.
        assertTrue(filter.select(null, project, folder));
        assertTrue(filter.select(null, folder, sql));
        assertFalse(filter.select(null, folder, text));

        SQLFileValidator validator = new SQLFileValidator();
        assertEquals(IStatus.OK, validator.validate(new Object[] { sql }).getSeverity());
        // A single non-.sql item spoils the whole selection. A folder alone is an error, and so is
        // an empty selection.
        assertEquals(IStatus.ERROR, validator.validate(new Object[] { sql, text }).getSeverity());
        assertEquals(IStatus.ERROR, validator.validate(new Object[] { folder }).getSeverity());
        assertEquals(IStatus.ERROR, validator.validate(new Object[0]).getSeverity());
    }
}
