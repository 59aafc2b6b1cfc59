package com.lanronia.sqltuner.ui.tuningjobeditor.results.grid;

import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningCase;

/**
 * This interface defines a bind variable state handler.<br/>
 * 
 */
public interface BindVariableStateHandler {

	/**
	 * Validate a bind variable within a tuning case. If need, the tuning case
	 * will be updated at the end of this method.
	 * 
	 * @param tuningCase
	 *            the tuning case to be inspected
	 * @param bindVariable
	 *            the variable to be inspected
	 */
	public void validate(final ETTuningCase tuningCase, final ETBindVariable bindVariable);

	/**
	 * This method should invalidate the tuning case. In order to the validation
	 * be possible again, {@link #resetStateForTuningCase(ETTuningCase)} should
	 * be called.
	 * 
	 * @param tuningCase
	 *            The tuning case to be invalidated
	 * @param bindVariable
	 * @param status
	 *            a message about the reason to invalidation
	 */
	public boolean invalidate(final ETTuningCase tuningCase, final ETBindVariable bindVariable, final String status);

	/**
	 * Resets the state of a Tuning Case.
	 * 
	 * @param tuningCase
	 *            The tuning case to be reset
	 */
	public void resetStateForTuningCase(ETTuningCase tuningCase);
}
