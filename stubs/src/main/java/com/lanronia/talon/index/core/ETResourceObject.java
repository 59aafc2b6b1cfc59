/*
 * Stand-in for the host platform's com.lanronia.talon.index.core.ETResourceObject (not available): a workspace
 * resource found by the index, with its resource type (an IResource type constant) and path.
 */
package com.lanronia.talon.index.core;

public class ETResourceObject {

    private final int type;
    private final String resourcePath;

    public ETResourceObject(int type, String resourcePath) {
        this.type = type;
        this.resourcePath = resourcePath;
    }

    public int getType() {
        return type;
    }

    public String getResourcePath() {
        return resourcePath;
    }
}
