/*
 * Stand-in for the host platform's com.lanronia.common.datasource.core.ETDatasourceEnum (not available): the
 * node types of the datasource tree.
 */
package com.lanronia.common.datasource.core;

public enum ETDatasourceEnum {
    DATASOURCE
}
