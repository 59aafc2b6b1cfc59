/* Stand-in for the host platform's com.lanronia.talon.ui.support.NonExistingFileEditorInput (not available): the
 * input of a SQL editor whose text is not yet saved to a file. It holds the text and the path the file would
 * have. */
package com.lanronia.talon.ui.support;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

public class NonExistingFileEditorInput extends PlatformObject implements IStorageEditorInput
{
    private final IPath filePath;

    private final String name;

    private final String toolTipText;

    private final String content;

    public NonExistingFileEditorInput(IPath filePath, String name, String toolTipText, String content)
    {
        this.filePath = filePath;
        this.name = name;
        this.toolTipText = toolTipText;
        this.content = content;
    }

    /** @return the path the text would be saved to */
    public IPath getFilePath()
    {
        return filePath;
    }

    @Override
    public IStorage getStorage()
    {
        return new IStorage()
        {
            @Override
            public InputStream getContents()
            {
                return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public IPath getFullPath()
            {
                return filePath;
            }

            @Override
            public String getName()
            {
                return name;
            }

            @Override
            public boolean isReadOnly()
            {
                return false;
            }

            @Override
            public <T> T getAdapter(Class<T> adapter)
            {
                return null;
            }
        };
    }

    @Override
    public boolean exists()
    {
        return false;
    }

    @Override
    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public IPersistableElement getPersistable()
    {
        return null;
    }

    @Override
    public String getToolTipText()
    {
        return toolTipText;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof NonExistingFileEditorInput && ((NonExistingFileEditorInput) obj).filePath.equals(filePath);
    }

    @Override
    public int hashCode()
    {
        return filePath.hashCode();
    }
}
