/*
 * Typed constants for the eight plan guide table columns, each pairing a header label with the
 * column's zero-based index. getEnum maps an integer back to its constant through the ValuedEnum
 * lookup.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.planguides;

import com.lanronia.common.datasource.commons.support.ValuedEnum;

/**
 * Plan guide property enumeration
 *
 * Singleton classes representing plan guide table columns and enum values
 *
 */
public class ETPlanGuidesPropertyEnum extends ValuedEnum {

	private static final long serialVersionUID = 1262885366297015320L;

	//Header label strings for corresponding table columns
	public static final String ENABLED_STRING = "Enabled";
	public static final String DROP_STRING = "Delete";
	public static final String NAME_STRING = "Name";
	public static final String STATEMENT_STRING = "Statement";
	public static final String CATEGORY_STRING = "Type";
	public static final String BATCH_STRING = "Batch";
	public static final String PARAMETERS_STRING = "Parameters";
	public static final String HINTS_STRING = "Hints";
		
	//Enum value for each column, order here must reflect the order of the table columns!!
	public static final int ENABLED_VALUE         = 0;
	/**
	 * Each value is the previous one plus one, giving 0 for ENABLED through 7 for HINTS. Inserting
	 * a column here shifts every later value by one, so the table's column order must change with
	 * it.
	 */
	public static final int DROP_VALUE            = ENABLED_VALUE + 1;
	public static final int NAME_VALUE            = DROP_VALUE + 1;
	public static final int STATEMENT_VALUE       = NAME_VALUE + 1;
	public static final int CATEGORY_VALUE        = STATEMENT_VALUE + 1;
	public static final int BATCH_VALUE           = CATEGORY_VALUE + 1;
	public static final int PARAMETERS_VALUE      = BATCH_VALUE + 1;
	public static final int HINTS_VALUE           = PARAMETERS_VALUE + 1;
	
	//singleton instances
	public static final ETPlanGuidesPropertyEnum ENABLED = new ETPlanGuidesPropertyEnum(ENABLED_STRING, ENABLED_VALUE);
	public static final ETPlanGuidesPropertyEnum DROP = new ETPlanGuidesPropertyEnum(DROP_STRING, DROP_VALUE);
	public static final ETPlanGuidesPropertyEnum NAME = new ETPlanGuidesPropertyEnum(NAME_STRING, NAME_VALUE);	
	public static final ETPlanGuidesPropertyEnum STATEMENT = new ETPlanGuidesPropertyEnum(STATEMENT_STRING, STATEMENT_VALUE);
	public static final ETPlanGuidesPropertyEnum CATEGORY = new ETPlanGuidesPropertyEnum(CATEGORY_STRING, CATEGORY_VALUE);	
	public static final ETPlanGuidesPropertyEnum BATCH = new ETPlanGuidesPropertyEnum(BATCH_STRING, BATCH_VALUE);
	public static final ETPlanGuidesPropertyEnum PARAMETERS = new ETPlanGuidesPropertyEnum(PARAMETERS_STRING, PARAMETERS_VALUE);
	public static final ETPlanGuidesPropertyEnum HINTS = new ETPlanGuidesPropertyEnum(HINTS_STRING, HINTS_VALUE);

	public ETPlanGuidesPropertyEnum(String name, int value) {
		super(name, value);
	}
	
	/**
	 * Looks up the constant whose value equals objectType; for example, 2 returns NAME and 7
	 * returns HINTS. The cast holds because only this class is searched.
	 */
	public static ETPlanGuidesPropertyEnum getEnum(int objectType) {
		return (ETPlanGuidesPropertyEnum) ValuedEnum.getEnum(ETPlanGuidesPropertyEnum.class, objectType);
	}
}
