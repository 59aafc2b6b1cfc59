/*
 * Produces a tuning case's label for a combo. The name is cut to 33 characters. A root is shown by
 * name in the "from" combo (comboType 0) and as " -> ROOT" otherwise. A descendant gets " - "
 * before its name plus two more spaces for each level below the root's direct children.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.ui.TunerUIUtils;

import org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider;

public class CasesNameLabelProvider extends GridColumnLabelProvider {
	/**
	 * 0 selects the "from" combo; any other value is treated as the "to" combo.
	 */
	private int comboType;
	private static int maxTextSize = 33;

	public CasesNameLabelProvider(int comboType) {
		this.comboType = comboType;
	}
	
	public String getText(Object element) {
		ETTuningCase tcase = (ETTuningCase)element;
		String name;
		// Transformation cases use their display name reworked by rename instead of getName.
		if (tcase.getType() == ETTuningCaseType.TRANSFORMATION) {
			name = rename(TunerUIUtils.getDisplayNameForTransformationCase(tcase));
		}
		else {
			name = tcase.getName();
		}
		
		// This also caps rename's output, whose prefix plus up to 33 characters can exceed the
		// limit.
		if(name.length() > maxTextSize) {
			name = name.substring(0,maxTextSize);
		}
		
		if(tcase.getParent() == null) { //root
			if(comboType == 0) { //From combo
				return name;
			}
			else { //to combo
				return " -> ROOT"; //$NON-NLS-1$
			}
		}
		else {
			return getTreeShape(tcase.getParent(), name);
		}
	
	}

	private String rename(String transCaseName) {
		// Uses the UI package's ETMessages, not this package's. split treats that text as a
		// regular expression, and only the part before its first match is kept, then prefixed
		// again.
		String transName = transCaseName.split(com.lanronia.sqltuner.ui.ETMessages.TunerUIUtils_0)[0];
		return com.lanronia.sqltuner.ui.ETMessages.TunerUIUtils_0 + (maxTextSize > transName.length() ? transName.substring(0, transName.length()) : transName.substring(0, maxTextSize));
	}

	/**
	 * This is called with the case's parent. For a direct child of a root the result is " - name".
	 * One level deeper, the walk adds "  " and then reaches the root, giving "   - name".
	 */
	private String getTreeShape(ETTuningCase tcase, String name) {
		if(tcase.getParent() == null) {
			return " - " + name; //$NON-NLS-1$
		}
		else {
			return "  " + getTreeShape(tcase.getParent(), name);  //$NON-NLS-1$
		}
	}
}
