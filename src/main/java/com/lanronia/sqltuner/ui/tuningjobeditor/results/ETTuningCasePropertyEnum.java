/*
 * Defines a fixed set of named properties for tuning-case results, each a ValuedEnum constant that
 * pairs a display string with a unique int code and a flag saying whether the property holds a
 * numeric value. Callers either use the static constants directly or turn a stored int code back
 * into its constant through getEnum, which delegates the lookup to the ValuedEnum base class.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.common.datasource.commons.support.ValuedEnum;

public class ETTuningCasePropertyEnum extends ValuedEnum
{
    /**
     * A fixed serial version keeps serialized constants compatible with this class as long as its
     * serializable fields do not change.
     */
    private static final long serialVersionUID = 3846086446231309660L;
    
    /**
     * Set once in the constructor and only read through isNumeric; it separates measured metrics
     * from the text or status properties.
     */
    private boolean numeric;

    /**
     * Name and value go to ValuedEnum, so each constant needs a distinct value for a lookup by
     * code to find exactly one constant.
     */
    public ETTuningCasePropertyEnum(String name, int value, boolean numeric)
    {
        super(name, value);
        this.numeric = numeric;
    }

    /**
     * These strings are the names handed to the base class for each constant below.
     */
    public static final String STATUS_STRING = "Status";
    public static final String NAME_STRING = "Name";
    public static final String SQLTEXT_STRING = "SQLText";
    
    public static final String INDEX_ANALYSIS_STRING = "IndexAnalysis";
    public static final String VIEW_STATISTICS_STRING = "ViewStatistics";

    /**
     * The relative cost is named plainly "Cost", while the absolute cost is named "AbsoluteCost";
     * the elapsed-time pair follows the same pattern.
     */
    public static final String REL_COST_STRING = "Cost";
    public static final String ABS_COST_STRING = "AbsoluteCost";
    public static final String REL_ELAPSED_TIME_STRING = "ElapsedTime";
    public static final String ABS_ELAPSED_TIME_STRING = "AbsoluteElapsedTime";
    public static final String CPU_TIME_STRING = "CPUtime";
    public static final String PHYSICAL_READS_STRING = "PhysicalReads";
    public static final String LOGICAL_READS_STRING = "LogicalReads";
    public static final String ROWS_RETURNED_STRING = "RowsReturned";
    
    public static final String CONSISTENT_GETS_STRING = "ConsistentGets";
    public static final String BLOCK_GETS_STRING = "BlockGets";
    public static final String PARSE_CPU_TIME_STRING = "ParseCPUtime";
    public static final String MEMORY_SORTS_STRING = "MemorySorts";
    public static final String DISK_SORTS_STRING = "DiskSorts";
    public static final String ROW_SORTS_STRING = "RowSorts";
    public static final String OPEN_CURSORS_STRING = "OpenCursors";
    
    /**
     * The codes run without gaps from 0x00 to 0x13, giving twenty distinct values, one for each
     * constant declared below.
     */
    public static final int STATUS_VALUE = 0x00;
    public static final int NAME_VALUE = 0x01;
    public static final int SQLTEXT_VALUE = 0x02;
    
    /**
     * Within each cost and elapsed-time pair, the absolute variant takes the lower code, for
     * example ABS_COST 0x03 before REL_COST 0x04, even though the relative constants are declared
     * first further down.
     */
    public static final int ABS_COST_VALUE = 0x03;
    public static final int REL_COST_VALUE = 0x04;
    public static final int ABS_ELAPSED_TIME_VALUE = 0x05;
    public static final int REL_ELAPSED_TIME_VALUE = 0x06;
    public static final int CPU_TIME_VALUE = 0x07;
    public static final int PHYSICAL_READS_VALUE = 0x08;
    public static final int LOGICAL_READS_VALUE = 0x09;
    public static final int ROWS_RETURNED_VALUE = 0x0A;
    
    public static final int CONSISTENT_GETS_VALUE = 0x0B;
    public static final int BLOCK_GETS_VALUE = 0x0C;
    public static final int PARSE_CPU_TIME_VALUE = 0x0D;
    public static final int MEMORY_SORTS_VALUE = 0x0E;
    public static final int DISK_SORTS_VALUE = 0x0F;
    public static final int ROW_SORTS_VALUE = 0x10;
    public static final int OPEN_CURSORS_VALUE = 0x11;
    
    /**
     * Index analysis and view statistics take the last two codes, 0x12 and 0x13, although their
     * constants are declared among the non-numeric ones near the top.
     */
    public static final int INDEX_ANALYSIS_VALUE = 0x12;
    public static final int VIEW_STATISTICS_VALUE = 0x13;
    
    /**
     * The first five constants (status, name, SQL text, index analysis, view statistics) are
     * created with numeric set to false.
     */
    public static final ETTuningCasePropertyEnum STATUS = new ETTuningCasePropertyEnum(STATUS_STRING, STATUS_VALUE, false);
    public static final ETTuningCasePropertyEnum NAME = new ETTuningCasePropertyEnum(NAME_STRING, NAME_VALUE, false);
    public static final ETTuningCasePropertyEnum SQLTEXT = new ETTuningCasePropertyEnum(SQLTEXT_STRING, SQLTEXT_VALUE, false);
    
    public static final ETTuningCasePropertyEnum INDEX_ANALYSIS = new ETTuningCasePropertyEnum(INDEX_ANALYSIS_STRING, INDEX_ANALYSIS_VALUE, false);
    public static final ETTuningCasePropertyEnum VIEW_STATISTICS = new ETTuningCasePropertyEnum(VIEW_STATISTICS_STRING, VIEW_STATISTICS_VALUE, false);
    
    /**
     * Every constant from here to the end of the list is created with numeric set to true; these
     * are the cost, timing, I/O and sort metrics.
     */
    public static final ETTuningCasePropertyEnum REL_COST = new ETTuningCasePropertyEnum(REL_COST_STRING, REL_COST_VALUE, true);
    public static final ETTuningCasePropertyEnum ABS_COST = new ETTuningCasePropertyEnum(ABS_COST_STRING, ABS_COST_VALUE, true);
    public static final ETTuningCasePropertyEnum REL_ELAPSED_TIME = new ETTuningCasePropertyEnum(REL_ELAPSED_TIME_STRING, REL_ELAPSED_TIME_VALUE, true);
    public static final ETTuningCasePropertyEnum ABS_ELAPSED_TIME = new ETTuningCasePropertyEnum(ABS_ELAPSED_TIME_STRING, ABS_ELAPSED_TIME_VALUE, true);
    public static final ETTuningCasePropertyEnum CPU_TIME = new ETTuningCasePropertyEnum(CPU_TIME_STRING, CPU_TIME_VALUE, true);
    public static final ETTuningCasePropertyEnum PHYSICAL_READS = new ETTuningCasePropertyEnum(PHYSICAL_READS_STRING, PHYSICAL_READS_VALUE, true);
    public static final ETTuningCasePropertyEnum LOGICAL_READS = new ETTuningCasePropertyEnum(LOGICAL_READS_STRING, LOGICAL_READS_VALUE, true);
    public static final ETTuningCasePropertyEnum ROWS_RETURNED = new ETTuningCasePropertyEnum(ROWS_RETURNED_STRING, ROWS_RETURNED_VALUE, true);
    
    public static final ETTuningCasePropertyEnum CONSISTENT_GETS = new ETTuningCasePropertyEnum(CONSISTENT_GETS_STRING, CONSISTENT_GETS_VALUE, true);
    public static final ETTuningCasePropertyEnum BLOCK_GETS = new ETTuningCasePropertyEnum(BLOCK_GETS_STRING, BLOCK_GETS_VALUE, true);
    public static final ETTuningCasePropertyEnum PARSE_CPU_TIME = new ETTuningCasePropertyEnum(PARSE_CPU_TIME_STRING, PARSE_CPU_TIME_VALUE, true);
    public static final ETTuningCasePropertyEnum MEMORY_SORTS = new ETTuningCasePropertyEnum(MEMORY_SORTS_STRING, MEMORY_SORTS_VALUE, true);
    public static final ETTuningCasePropertyEnum DISK_SORTS = new ETTuningCasePropertyEnum(DISK_SORTS_STRING, DISK_SORTS_VALUE, true);
    public static final ETTuningCasePropertyEnum ROW_SORTS = new ETTuningCasePropertyEnum(ROW_SORTS_STRING, ROW_SORTS_VALUE, true);
    public static final ETTuningCasePropertyEnum OPEN_CURSORS = new ETTuningCasePropertyEnum(OPEN_CURSORS_STRING, OPEN_CURSORS_VALUE, true);
    
    /**
     * Resolves an int code such as 0x07 to CPU_TIME by asking the base class for the constant of
     * this class with that value. The ternary runs the lookup a second time when the first lookup
     * succeeds, and it yields null when no constant has the code, for example 0x14.
     */
    public static ETTuningCasePropertyEnum getEnum(int objectType) 
    {
        return (ETTuningCasePropertyEnum) (getEnum(ETTuningCasePropertyEnum.class, objectType) != null ? getEnum(ETTuningCasePropertyEnum.class, objectType) : null);
    }
    
    /**
     * Is this property numeric
     * @return true if this property holds a numeric value
     */
    public boolean isNumeric()
    {
    	return numeric;
    }
}
