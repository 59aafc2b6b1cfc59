package com.lanronia.sqltuner.ui.tuningjobeditor.actions;

/**
 * Bit flags meant to be combined with OR; values start at 1<<1, so bit 0 is never set.
 */
public final class TuningCaseFilters {
	/**
	 * Used to show cases with worse plan cost.
	 */
	public static final int WORSE_PLAN_COST = 1<<1;
	/**
	 * Used to show cases with worse elapsed time.
	 */
	public static final int WORSE_ELAPSED_TIME = 1<<2;
	/**
	 * Used to show cases with which are non-optimizable.
	 */
	public static final int NON_OPTIMIZABLE = 1<<3;
	/**
	 * Used to show all cases which are sucessfully optimized.
	 */
	public static final int OPTIMIZED = 1<<4;
	/**
	 * Used to show all cases with equal plan cost to best plan cost.
	 */
	public static final int ALL_BUT_BEST_COST = 1<<5;
	/**
	 * Used to show all cases with different plans but similar time and cost
	 */
	public static final int SAME_PLAN = 1<<6;
	
	/**
	 * No instances for you. 
	 */
	private TuningCaseFilters() {
		
	}
}
