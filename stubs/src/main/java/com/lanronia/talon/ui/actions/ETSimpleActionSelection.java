/* Stand-in for the host platform's com.lanronia.talon.ui.actions.ETSimpleActionSelection (not available): the
 * database objects an action works on, with the content provider of their datasource. */
package com.lanronia.talon.ui.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.lanronia.dbobject.generic.ObjectRoot;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;

public class ETSimpleActionSelection
{
    private final List<ObjectRoot> objects;

    private final IETDBContentProvider contentProvider;

    public ETSimpleActionSelection(Collection<ObjectRoot> objects, IETDBContentProvider contentProvider)
    {
        this.objects = new ArrayList<ObjectRoot>(objects);
        this.contentProvider = contentProvider;
    }

    public List<ObjectRoot> getObjects()
    {
        return objects;
    }

    public IETDBContentProvider getContentProvider()
    {
        return contentProvider;
    }
}
