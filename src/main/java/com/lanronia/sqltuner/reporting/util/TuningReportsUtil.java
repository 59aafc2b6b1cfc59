package com.lanronia.sqltuner.reporting.util;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.tuningjob.manager.ETTuningJobManager;
import com.lanronia.sqltuner.core.utils.EnumTuningCaseCategory;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The cases a tuning job's report lists, kept per job manager: every root case and, below it, the cases the
 * results grid shows. As in the grid's category filter, a simple case of one of the filter categories is left
 * out together with its descendants.
 */
public final class TuningReportsUtil {

    private static final Map<ETTuningJobManager, List<ETTuningCase>> FILTERED_CASES = Collections
            .synchronizedMap(new WeakHashMap<ETTuningJobManager, List<ETTuningCase>>());

    private TuningReportsUtil() {
    }

    /**
     * Recomputes the job's reported cases, depth first, parents first.
     *
     * @param categories the categories the results grid hides; null hides none
     */
    public static void updateFilteredCases(ETTuningJobManager manager, List<EnumTuningCaseCategory> categories) {
        List<ETTuningCase> cases = new ArrayList<ETTuningCase>();
        for (ETTuningCase root : manager.getRootCases()) {
            cases.add(root);
            addShownChildren(root, categories, cases);
        }
        FILTERED_CASES.put(manager, cases);
    }

    /** @return the cases of the last update, or an empty list when there was none */
    public static List<ETTuningCase> getFilteredCases(ETTuningJobManager manager) {
        List<ETTuningCase> cases = FILTERED_CASES.get(manager);
        return cases == null ? Collections.<ETTuningCase> emptyList() : cases;
    }

    private static void addShownChildren(ETTuningCase parent, List<EnumTuningCaseCategory> categories, List<ETTuningCase> cases) {
        for (ETTuningCase child : parent.getChildrenCases()) {
            if ((categories != null) && (child.getType() == ETTuningCaseType.SIMPLE)
                    && !Collections.disjoint(categories, TuningCaseUtils.getCategories(child))) {
                continue;
            }
            cases.add(child);
            addShownChildren(child, categories, cases);
        }
    }
}
