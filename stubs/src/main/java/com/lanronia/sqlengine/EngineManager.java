/*
 * Stand-in for the host platform's com.lanronia.sqlengine.EngineManager (not available): hands out engine units,
 * one per callback, and closes a unit's connection when its callback detaches.
 */
package com.lanronia.sqlengine;

import java.util.ArrayList;
import java.util.List;

import com.lanronia.dbconnection.ServerIdentifier;

public class EngineManager {

    private final List<EngineUnit> units = new ArrayList<EngineUnit>();

    EngineManager() {
    }

    /** A unit executing on {@code nativeDatasource} (a ServerIdentifier) for that callback. */
    public synchronized EngineUnit attach(Object nativeDatasource, RequestCallback callback) {
        EngineUnit unit = new EngineUnit((ServerIdentifier) nativeDatasource, callback);
        units.add(unit);
        return unit;
    }

    public synchronized void detach(RequestCallback callback) {
        for (EngineUnit unit : new ArrayList<EngineUnit>(units)) {
            if (unit.getCallback() == callback) {
                units.remove(unit);
                unit.close();
            }
        }
    }
}
