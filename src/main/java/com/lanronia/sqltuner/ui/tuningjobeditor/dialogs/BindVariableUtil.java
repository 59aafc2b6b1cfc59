package com.lanronia.sqltuner.ui.tuningjobeditor.dialogs;

import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class manages the information related to the bind variables. VARIABLE_MAP contains information
 * of the name of bind variable, related tuning case and modifiability of the variable in the tuning case.
 *
 */
final class BindVariableUtil {

	/**
	 * Shared by the whole application: bind variable name, then tuning case, then modifiable flag.
	 * Entries here are only added or replaced, never removed, and access is unsynchronized.
	 */
	public static final HashMap<String, Map<ETTuningCase, Boolean>> VARIABLE_MAP = new HashMap<>();

	private BindVariableUtil() {}

	/**
	 *
	 * Add the bind variable from a tuning case to the VARIABLE_MAP.
	 *
	 * @param bindVariableName
	 *            name of the bind variable
	 * @param tuningCase
	 *            related tuning case
	 * @param modifiable
	 *            the modifiability of the variable inside the tuning case
	 */
	public static void addBindVariable(String bindVariableName, ETTuningCase tuningCase, Boolean modifiable) {
		// Adding the same name and case again overwrites the earlier flag.
		if (VARIABLE_MAP.containsKey(bindVariableName)) {
			Map<ETTuningCase, Boolean> tuningCases = VARIABLE_MAP.get(bindVariableName);
			tuningCases.put(tuningCase, modifiable);
		} else {
			HashMap<ETTuningCase, Boolean> tuningCasesForVariable = new HashMap<>();
			tuningCasesForVariable.put(tuningCase, modifiable);
			VARIABLE_MAP.put(bindVariableName, tuningCasesForVariable);
		}
	}

	/**
	 * Gets the the list of tuningCases where has a same bind variable against other bind variables.
	 * The variable is one of the argument values, modifiable or not modifiable in the base tuning case.
	 *
	 * @param bindVariableName
	 *            name of the bind variable
	 * @param modifiable
	 *            true, if bind variable is modifiable inside the base tuning case False, if the bind variable is
	 *            constant inside the base tuning case
	 * @return a list of tuningCases where bind variable is the same against other bind variables
	 */
	public static List<ETTuningCase> getSourceCases(String bindVariableName, Boolean modifiable) {
		// Returns the cases whose stored flag equals modifiable, in HashMap order. An unknown name
		// gives an empty list. A null argument or null stored flag throws on unboxing.
		ArrayList<ETTuningCase> sourceCases = new ArrayList<ETTuningCase>();
		Map<ETTuningCase, Boolean> map = VARIABLE_MAP.get(bindVariableName);
		if (map != null) {
			for (ETTuningCase etTuningCase : map.keySet()) {
				if (modifiable) {
					if (map.get(etTuningCase)) {
						sourceCases.add(etTuningCase);
					}
				} else if (!map.get(etTuningCase)) {
					sourceCases.add(etTuningCase);
				}
			}
			return sourceCases;
		}
		return sourceCases;
	}

	/**
	 * Copy an ETBindVariable to a new one
	 *
	 * @param variable
	 *            bind variable
	 * @return copied ETBindVariable
	 */
	public static ETBindVariable copy(ETBindVariable variable) {
		// Only name and type are carried over. Every other attribute keeps the factory default.
		ETBindVariable bindVariable = ETTuningFactory.eINSTANCE.createETBindVariable();
		bindVariable.setName(variable.getName());
		bindVariable.setType(variable.getType());
		return bindVariable;
	}
}
