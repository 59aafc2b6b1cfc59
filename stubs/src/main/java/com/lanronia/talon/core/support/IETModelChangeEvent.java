/*
 * Stand-in for the host platform's com.lanronia.talon.core.support.IETModelChangeEvent (not available): a
 * change of a content provider's model.
 */
package com.lanronia.talon.core.support;

public interface IETModelChangeEvent {

    int getEventType();
}
