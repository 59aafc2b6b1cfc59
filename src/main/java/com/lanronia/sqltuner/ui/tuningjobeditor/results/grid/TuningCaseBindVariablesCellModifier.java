/*
 * Edits the bind variables grid, where each property string is a column index: 1 is the use-null
 * flag, 2 is the position of the datatype in supportedDatatypes, and 3 is the value text. modify
 * writes into the ETBindVariable held by the GridItem, converts the value again for the current
 * datatype, and then asks the viewer to validate its input tuning case with the changed variable.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results.grid;

import com.lanronia.dbobject.generic.Datatype;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.utils.TunerDatatypeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.nebula.widgets.grid.GridItem;

class TuningCaseBindVariablesCellModifier implements ICellModifier {

	private List<Datatype>							supportedDatatypes;
	private TuningCaseBindVariablesTableViewer		viewer;

	TuningCaseBindVariablesCellModifier(List<Datatype> supportedDatatypes, TuningCaseBindVariablesTableViewer viewer) {
		this.supportedDatatypes = supportedDatatypes;
		this.viewer = viewer;
	}

	public boolean canModify(Object element, String property) {
		// canModify and getValue receive the bind variable itself, while modify receives the
		// GridItem that wraps it.
		ETBindVariable variable = (ETBindVariable) element;
		int propertyIndex = Integer.valueOf(property).intValue();

		// 1: use null, 2: datatype, 3: value
		switch (propertyIndex) {
			case 1:
			case 2:
				return true;

			case 3:
				// The value column is locked while use-null is set.
				return !variable.isUseNull();

			default:
				return false;
		}
	}

	public Object getValue(Object element, String property) {
		int propertyIndex = Integer.valueOf(property).intValue();
		ETBindVariable bindVariable = (ETBindVariable) element;

		switch (propertyIndex) {
			case 1:
				return bindVariable.isUseNull();

			case 2:
				String type = bindVariable.getType();
				// A type name missing from the supported list falls back to index 0, the first
				// datatype.
				for (int i = 0; i < supportedDatatypes.size(); i++) {
					if (supportedDatatypes.get(i).getName().equals(type)) {
						return i;
					}
				}
				return 0;

			case 3:
				return getVariableValue(bindVariable.getValue());

			default:
				return null;
		}
	}

	private String getVariableValue(Object value) {
		if (value instanceof Date) {
			return TunerDatatypeUtils.DATEFORMAT.format((Date) value);
		} else if (value instanceof byte[]) {
			// Bytes are decoded with the platform default charset.
			return new String((byte[]) value);
		} else {
			return (value == null) ? "" : value.toString(); //$NON-NLS-1$
		}
	}

	/**
	 * Use-null gives null. If conversion throws, the raw string is stored as it is.
	 */
	private Object extractVariableValue(ETBindVariable bindVariable, String value) {
		if (bindVariable.isUseNull()) {
			return null;
		} else {
			try {
				// The datatype is found through getValue, so an unknown type name converts with
				// the first supported datatype.
				Datatype datatype = supportedDatatypes.get((Integer) getValue(bindVariable, String.valueOf(2)));
				return TunerDatatypeUtils.string2Datatype(datatype, value.toString(), null);
			} catch (Exception e) {
			}
		}

		return value;
	}

	public void modify(Object element, String property, Object value) {
		boolean modified = false;

		int propertyIndex = Integer.valueOf(property).intValue();
		ETBindVariable bindVariable = (ETBindVariable) ((GridItem) element).getData();

		switch (propertyIndex) {
			case 1:
				bindVariable.setUseNull(((Boolean) value).booleanValue());
				// Setting use-null clears the value to null. Clearing it again converts the empty
				// string that a null value yields, and keeps "" if that conversion fails.
				Object val = extractVariableValue(bindVariable, getVariableValue(bindVariable.getValue()));
				bindVariable.setValue(val);
				modified = true;
				break;

			case 2:
				bindVariable.setType(supportedDatatypes.get(((Integer) value).intValue()).getName());
				modified = true;

				// After a type change, the existing value is converted again from its text form.
				val = extractVariableValue(bindVariable, getVariableValue(bindVariable.getValue()));
				bindVariable.setValue(val);
				break;

			case 3:
				modified = true;
				val = extractVariableValue(bindVariable, getVariableValue(value));
				bindVariable.setValue(val);
				break;
		}

		// An unknown column index leaves modified false and only refreshes the row.
		if (modified) {
			List<ETBindVariable> bvList = new ArrayList<ETBindVariable>();
			bvList.add(bindVariable);
			viewer.validateCase((ETTuningCase) viewer.getInput(), bvList, true);
		} else {
			viewer.refresh(bindVariable, true);
		}
	}
}
