package com.lanronia.sqltuner.core.tuningjob.impl;

import com.lanronia.sqltuner.core.model.ETTuningCase;

/**
 * An event of a tuning job manager's processing, sent to its model-change listeners. The UI reads the
 * types 0-4 and 9 as progress text, 6 as a case finished, 7 as generation finished, 10 as the reparse of
 * all cases done and 11 as one case refreshed.
 */
public class TuningJobControllerEvent {

    /** A source's SQL is being parsed into root cases. */
    public static final int PARSING = 0;

    /** A root case's statement is being analysed (cost, validity). */
    public static final int ANALYZING = 1;

    /** A case's children are being generated. */
    public static final int GENERATING = 2;

    /** A case is being executed. */
    public static final int EXECUTING = 3;

    /** A case is being reparsed. */
    public static final int REPARSING = 4;

    /** The processing of a case finished. */
    public static final int CASE_DONE = 6;

    /** The generation of a case's children finished. */
    public static final int GENERATION_DONE = 7;

    /** A case is being refreshed. */
    public static final int REFRESHING = 9;

    /** The reparse of all cases finished. */
    public static final int REPARSE_DONE = 10;

    /** One case was refreshed. */
    public static final int CASE_REFRESHED = 11;

    private final int eventType;

    private final ETTuningCase data;

    private final String message;

    public TuningJobControllerEvent(int eventType, ETTuningCase data, String message) {
        this.eventType = eventType;
        this.data = data;
        this.message = message;
    }

    public int getEventType() {
        return eventType;
    }

    public ETTuningCase getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
