/* Stand-in for the host platform's com.lanronia.talon.core.model.ILinkableEditor (not available): an editor
 * that host views can link to by a datasource id. */
package com.lanronia.talon.core.model;

public interface ILinkableEditor {

    /** @return the id of the datasource the editor works on, or null */
    String getUniqueIDLink();
}
