/*
 * Stand-in for the host platform's com.lanronia.talon.core.support.IETModelChangeListener (not available).
 */
package com.lanronia.talon.core.support;

public interface IETModelChangeListener {

    void onModelChanged(IETModelChangeEvent event);
}
