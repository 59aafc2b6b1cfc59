/*
 * Stand-in for the host platform's com.lanronia.dboptimizer.core.tunermanager.IETSQLTunerManager (not
 * available): what other tools call to open SQL in the tuner.
 */
package com.lanronia.dboptimizer.core.tunermanager;

import java.util.List;

public interface IETSQLTunerManager {

    void tune(String dsID, String parsingUser, String defaultDatasource, String sqlId, Long childNo,
            List<ISimpleBindVariable> bindVariables, String... statements);

    void tune(String dsID, String parsingUser, String defaultDatasource, String sqlId, boolean isDBObject,
            Long childNo, String procedureName, List<ISimpleBindVariable> bindVariables, String... statements);
}
