/* Stand-in for the host platform's com.lanronia.talon.core.utils.ETTalonCore (not available): SQL projects,
 * folders and files in the workspace, and the SQL statement log. A SQL project is a workspace project; its
 * platform (the server type picked when it was created) is kept as a persistent property. */
package com.lanronia.talon.core.utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;

import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.talon.core.sqllog.ETSQLLogManager;
import com.lanronia.talon.core.sqllog.IETSQLLogManager;

public final class ETTalonCore
{
    /** Persistent property of a SQL project: the name of its platform's server type. */
    public static final QualifiedName PROJECT_PLATFORM = new QualifiedName("com.lanronia.talon.core", "platform"); //$NON-NLS-1$ //$NON-NLS-2$

    private static final IETSQLLogManager SQL_LOG_MANAGER = new ETSQLLogManager();

    private ETTalonCore()
    {
    }

    /** @return the log of the SQL statements run on datasources */
    public static IETSQLLogManager getSQLLogManager()
    {
        return SQL_LOG_MANAGER;
    }

    public static IWorkspace getWorkspace()
    {
        return ResourcesPlugin.getWorkspace();
    }

    /** @return the open projects of root */
    public static IProject[] getOpenedProjects(IWorkspaceRoot root)
    {
        List<IProject> opened = new ArrayList<IProject>();
        for (IProject project : root.getProjects())
        {
            if (project.isOpen())
            {
                opened.add(project);
            }
        }
        return opened.toArray(new IProject[opened.size()]);
    }

    /**
     * Creates and opens a SQL project.
     *
     * @param name the project's name
     * @param osLocation the directory it goes in: the workspace's location for the default place, else the
     *            project's own directory
     * @param platform the project's platform, or null
     */
    public static IProject createNewProject(String name, String osLocation, EnumServerType platform)
            throws CoreException
    {
        IProject project = getWorkspace().getRoot().getProject(name);
        IProjectDescription description = getWorkspace().newProjectDescription(name);
        IPath location = osLocation == null ? null : new Path(osLocation);
        if (location != null && !location.equals(Platform.getLocation()))
        {
            description.setLocation(location);
        }
        project.create(description, null);
        project.open(null);
        if (platform != null)
        {
            project.setPersistentProperty(PROJECT_PLATFORM, platform.name());
        }
        return project;
    }

    /** Creates the folders of a workspace path (project first) that do not exist yet. */
    public static void createFolder(IPath path) throws CoreException
    {
        IWorkspaceRoot root = getWorkspace().getRoot();
        IProject project = root.getProject(path.segment(0));
        if (!project.exists())
        {
            project.create(null);
        }
        if (!project.isOpen())
        {
            project.open(null);
        }
        for (int i = 2; i <= path.segmentCount(); i++)
        {
            IFolder folder = root.getFolder(path.uptoSegment(i));
            if (!folder.exists())
            {
                folder.create(true, true, null);
            }
        }
    }

    /** Creates an empty file name in the folder (or project) at a workspace path, unless it exists. */
    public static IFile createFile(IPath folder, String name) throws CoreException
    {
        IFile file = getWorkspace().getRoot().getFile(folder.append(name));
        if (!file.exists())
        {
            file.create(new ByteArrayInputStream(new byte[0]), true, null);
        }
        return file;
    }

    /** @return whether the local file system tells names apart by case */
    public static boolean isCaseSensitiveFileSystem()
    {
        return EFS.getLocalFileSystem().isCaseSensitive();
    }

    /** @return whether container holds a member named name in another case */
    public static boolean fileExistsUnderDifferentCase(String name, IContainer container) throws CoreException
    {
        if (!container.exists())
        {
            return false;
        }
        for (IResource member : container.members())
        {
            if (member.getName().equalsIgnoreCase(name) && !member.getName().equals(name))
            {
                return true;
            }
        }
        return false;
    }
}
