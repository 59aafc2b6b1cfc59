/*
 * Stand-in for the host platform's com.lanronia.sqlengine.FactoryEngineManager (not available).
 */
package com.lanronia.sqlengine;

public final class FactoryEngineManager {

    private FactoryEngineManager() {
    }

    public static EngineManager createEngineManager() {
        return new EngineManager();
    }
}
