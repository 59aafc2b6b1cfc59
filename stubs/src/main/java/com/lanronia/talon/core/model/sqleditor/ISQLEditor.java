/* Stand-in for the host platform's com.lanronia.talon.core.model.sqleditor.ISQLEditor (not available): a SQL
 * text editor (its implementations are TextEditors). */
package com.lanronia.talon.core.model.sqleditor;

import com.lanronia.talon.core.support.IETContentProvider;
import org.eclipse.jface.text.IDocument;

public interface ISQLEditor {

    /** @return the content provider of the datasource the editor works on, or null */
    IETContentProvider getContentProvider();

    IDocument getDocument();
}
