/*
 * Stand-in for the host platform's com.lanronia.talon.core.support.resources.SQLEditorConfigModel (not
 * available): the settings of each open SQL editor, by editor input id.
 */
package com.lanronia.talon.core.support.resources;

import java.util.HashMap;
import java.util.Map;

public class SQLEditorConfigModel {

    private final Map<String, SQLEditorConfigElement> elements = new HashMap<String, SQLEditorConfigElement>();

    /** The settings of that editor, made empty on first use. */
    public synchronized SQLEditorConfigElement getConfigElement(String editorInputId) {
        SQLEditorConfigElement element = elements.get(editorInputId);
        if (element == null) {
            element = new SQLEditorConfigElement();
            elements.put(editorInputId, element);
        }
        return element;
    }
}
