package com.lanronia.sqltuner.core.planguides;

import com.lanronia.sqltuner.core.model.ETTuningCase;

/**
 * Told when the plan guides of the database changed (one was created, dropped, enabled or
 * disabled), so it can list them again.
 */
public interface IPlanGuidesListener {

    void update();

    ETTuningCase getCurrentTuningCase();
}
