/* Stand-in for the host platform's com.lanronia.powersql.plan.ui.contrib.ExtendedColumnNamesContributor (not
 * available): contributes extra columns to the execution-plan grid. */
package com.lanronia.powersql.plan.ui.contrib;

import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.lanronia.plan.core.model.PlanTableColumn;
import java.util.List;

public interface ExtendedColumnNamesContributor {

    /** @return the header of the group holding the extra columns */
    String retrieveGroupName();

    /** @return the extra columns for plans of that dialect, possibly none */
    List<PlanTableColumn> getExtendedTableColumnNames(EnumParserVersion parserVersion);
}
