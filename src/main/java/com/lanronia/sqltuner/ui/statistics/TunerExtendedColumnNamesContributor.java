package com.lanronia.sqltuner.ui.statistics;

import com.lanronia.plan.core.model.PlanTableColumn;
import com.lanronia.powersql.plan.ui.contrib.ExtendedColumnNamesContributor;
import com.lanronia.sqltuner.ui.ETMessages;
import com.idera.sql.model.infrastructure.EnumParserVersion;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Adds extra plan table columns for the Oracle parser versions listed in getColumnsString. Other
 * versions get none.
 */
public class TunerExtendedColumnNamesContributor implements
		ExtendedColumnNamesContributor {

	/* (non-Javadoc)
	 * @see com.lanronia.powersql.plan.ui.contrib.ExtendedColumnNamesContributor#retrieveGroupName()
	 */
	@Override
	public String retrieveGroupName() {
		return ETMessages.GROUP_NAME;
	}

	/* (non-Javadoc)
	 * @see com.lanronia.powersql.plan.ui.contrib.ExtendedColumnNamesContributor#getExtendedTableColumnNames(com.idera.sql.model.infrastructure.EnumParserVersion)
	 */
	@Override
	public List<PlanTableColumn> getExtendedTableColumnNames(EnumParserVersion parserVersion) {
		String columnsString = getColumnsString(parserVersion);
		// Versions without extended columns end here with an empty list.
		if (columnsString == "") {
			return Collections.emptyList();
		}
		//split up our format string, which looks like "Table Name:left,Object:right:2"
		String[] columnDefs = columnsString.split(",");
				
		List<PlanTableColumn> tableColumns = new LinkedList<PlanTableColumn>();
		for (int i = 0; i < columnDefs.length; i++){
			//split up our column definition to get the label, alignment and decimal count (if applicable)
			String colStr = columnDefs[i];
			// Each definition is a label, then an optional alignment, then an optional decimal
			// count. For example, "Object:right:2" gives label Object, right alignment and 2
			// decimals.
			String[] colDef =  colStr.split(":");
			// create a new PlanTableColumn with a column label, an optional alignment, and an optional decimal count
			PlanTableColumn planTableColumn = new PlanTableColumn();
			planTableColumn.setColumnLabel(colDef[0]);
			if (colDef.length > 1) {
				planTableColumn.setAlign(colDef[1]);
			}
			if (colDef.length > 2) {
				try {
					planTableColumn.setDecimalCount(Integer.parseInt(colDef[2]));
				}
				catch (NumberFormatException e) {
					// an invalid decimal count leaves the column's default
				}
			}
			tableColumns.add(planTableColumn);
		}
		return tableColumns;
	}

	/**
	 * Returns a comma separated set of extended column names, or an empty
	 * string if the parser version has none.
	 */
	private static String getColumnsString(EnumParserVersion version) {
		// Only these Oracle versions have extended columns. Another version needs its own case
		// here to get them.
		switch (version) {
		case ORACLE_10:
		case ORACLE_11:
		case ORACLE_12:
		case ORACLE_92:
			return ETMessages.ORACLE_EXTENDED_EXECUTION_COLUMNS;
		default:
			return ""; //$NON-NLS-1$
		}
	}

}
