/*
 * Gives each grid column index a named constant, so OutlinesViewerSorter can decide whether a
 * column compares boolean flags or label text. Each value equals the index of its column as
 * created in ETOutlinesGridViewer, so the column order and these values must change together.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.outlines;

import com.lanronia.common.datasource.commons.support.ValuedEnum;

/**
 * Outlines grid column enumeration.
 */
public class ETOutlinesPropertyEnum extends ValuedEnum {

	/**
	 * Serial.
	 */
	private static final long serialVersionUID = 1262885366297015320L;

	/**
	 * Column names.
	 */
	public static final String ENABLED_STRING = "Enabled"; //$NON-NLS-1$
	/**
	 * These names only identify the constants; the grid's header text comes from ETMessages.
	 */
	public static final String DROP_STRING = "Delete"; //$NON-NLS-1$
	public static final String NAME_STRING = "Name"; //$NON-NLS-1$
	public static final String CATEGORY_STRING = "Category"; //$NON-NLS-1$
	public static final String HINTS_STRING = "Hints"; //$NON-NLS-1$

	public static final int ENABLED_VALUE = 0;
	public static final int DROP_VALUE = 1;
	public static final int NAME_VALUE = 2;
	public static final int CATEGORY_VALUE = 3;
	public static final int HINTS_VALUE = 4;

	public static final ETOutlinesPropertyEnum ENABLED = new ETOutlinesPropertyEnum(ENABLED_STRING, ENABLED_VALUE);
	public static final ETOutlinesPropertyEnum DROP = new ETOutlinesPropertyEnum(DROP_STRING, DROP_VALUE);
	public static final ETOutlinesPropertyEnum NAME = new ETOutlinesPropertyEnum(NAME_STRING, NAME_VALUE);
	public static final ETOutlinesPropertyEnum CATEGORY = new ETOutlinesPropertyEnum(CATEGORY_STRING, CATEGORY_VALUE);
	public static final ETOutlinesPropertyEnum HINTS = new ETOutlinesPropertyEnum(HINTS_STRING, HINTS_VALUE);

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            enum name
	 * @param value
	 *            enum value
	 */
	public ETOutlinesPropertyEnum(String name, int value) {
		super(name, value);
	}

	/**
	 * Get enum object.
	 * 
	 * @param value
	 *            enum int value
	 * @return enum
	 */
	public static ETOutlinesPropertyEnum getEnum(int value) {
		// Resolves a column index to its constant through ValuedEnum's lookup for this class; the
		// sorter passes the index of the clicked column.
		return (ETOutlinesPropertyEnum) getEnum(ETOutlinesPropertyEnum.class, value);
	}
}
