/* Stand-in for the host platform's com.lanronia.talon.datasource.explorer.ui.views.dbexplorer.ETNodeTransfer (not
 * available): the drag-and-drop transfer of database explorer nodes (an IETTreeNode[]) inside this program. The
 * nodes stay in memory; only a marker goes through the native transfer. */
package com.lanronia.talon.datasource.explorer.ui.views.dbexplorer;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public final class ETNodeTransfer extends ByteArrayTransfer
{
    private static final String TYPE_NAME = "com.lanronia.talon.dbexplorer.nodes" //$NON-NLS-1$
            + System.currentTimeMillis();

    private static final int TYPE_ID = registerType(TYPE_NAME);

    private static final ETNodeTransfer INSTANCE = new ETNodeTransfer();

    private Object nodes;

    private ETNodeTransfer()
    {
    }

    public static ETNodeTransfer getInstance()
    {
        return INSTANCE;
    }

    @Override
    protected int[] getTypeIds()
    {
        return new int[] {TYPE_ID};
    }

    @Override
    protected String[] getTypeNames()
    {
        return new String[] {TYPE_NAME};
    }

    @Override
    protected void javaToNative(Object object, TransferData transferData)
    {
        nodes = object;
        super.javaToNative(TYPE_NAME.getBytes(), transferData);
    }

    @Override
    protected Object nativeToJava(TransferData transferData)
    {
        return super.nativeToJava(transferData) != null ? nodes : null;
    }
}
