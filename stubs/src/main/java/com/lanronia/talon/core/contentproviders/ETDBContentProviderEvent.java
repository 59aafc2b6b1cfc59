/*
 * Stand-in for the host platform's com.lanronia.talon.core.contentproviders.ETDBContentProviderEvent (not
 * available): a database content provider connected (CONNECTED, 0) or disconnected (DISCONNECTED, 1; not sent
 * by this stand-in, which keeps its connection open).
 */
package com.lanronia.talon.core.contentproviders;

import com.lanronia.talon.core.support.IETModelChangeEvent;

public class ETDBContentProviderEvent implements IETModelChangeEvent {

    public static final int CONNECTED = 0;
    public static final int DISCONNECTED = 1;

    private final int eventType;

    public ETDBContentProviderEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
