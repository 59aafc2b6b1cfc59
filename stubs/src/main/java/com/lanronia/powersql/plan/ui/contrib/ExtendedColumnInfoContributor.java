/* Stand-in for the host platform's com.lanronia.powersql.plan.ui.contrib.ExtendedColumnInfoContributor (not
 * available): contributes the values of the extra plan columns. */
package com.lanronia.powersql.plan.ui.contrib;

import java.util.List;
import java.util.Map;

public interface ExtendedColumnInfoContributor {

    /** @return for each plan step id, the values of the extra columns in their order */
    Map<Integer, List<Object>> getExtendedPlanStep(String statementId, String datasourceID);
}
