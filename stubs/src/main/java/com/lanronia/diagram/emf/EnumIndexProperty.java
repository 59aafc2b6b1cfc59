/* Stand-in for the host platform's com.lanronia.diagram.emf.EnumIndexProperty (not available): properties of an
 * index. */
package com.lanronia.diagram.emf;

public enum EnumIndexProperty {
    UNIQUE, CLUSTERED
}
