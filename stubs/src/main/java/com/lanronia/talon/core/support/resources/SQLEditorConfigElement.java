/*
 * Stand-in for the host platform's com.lanronia.talon.core.support.resources.SQLEditorConfigElement (not
 * available): the settings of one SQL editor.
 */
package com.lanronia.talon.core.support.resources;

public class SQLEditorConfigElement {

    private String catalog;

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }
}
