/*
 * Defines named, integer-numbered image constants as instances of a type built on ValuedEnum, with
 * a thin lookup layer over the superclass. The int fields are compile-time constants. The static
 * instances pair a name string with a number, which for the images comes from those int fields in
 * every case except STRUCTURED_TYPE. Class initialisation creates the instances in textual order,
 * each through the single constructor, which hands the name and number to the superclass. The
 * static methods at the end all pass ETSharedImageEnum.class to the matching superclass method.
 * The two getEnum methods turn a null result into the NOTFOUND sentinel, so callers never receive
 * null from them.
 */
package com.lanronia.sqltuner.ui.icons;

import com.lanronia.common.datasource.commons.support.ValuedEnum;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The class is final and every static method passes ETSharedImageEnum.class to the superclass, so
 * each lookup is keyed to this one class and no subclass can add a separate set. The constructor
 * stays public, though, so further instances can still be created outside this file.
 */
@SuppressWarnings("unchecked")
public final class ETSharedImageEnum extends ValuedEnum {
   /**
    * Fixed serialization identifier: Java compares this number when reading a serialized instance,
    * so changing it makes streams written with the old number fail with an InvalidClassException.
    */
   private static final long serialVersionUID = -7129650521543709117L;

   /**
    * Static final int fields with constant initialisers are compile-time constants, so they can
    * serve as switch case labels and are copied into the class files of code that uses them. After
    * a number here changes, every class referring to it must be recompiled, or it keeps the old
    * number.
    */
   public static final int DATASOURCE_CONNECTED_VALUE = 42; 
   public static final int DATASOURCE_NOT_CONNECTED_VALUE = 43; 
   
   
   /**
    * The numbers follow neither declaration order nor a continuous range: ALIAS_VALUE is 31 while
    * the two constants above it are 42 and 43, and 67 appears nowhere. Nothing in this class
    * rejects two constants sharing a number, so a new value has to be checked against the whole
    * list by hand.
    */
   public static final int ALIAS_VALUE = 31; 
   public static final int CHECK_CONSTRAINT_VALUE = 32; 
   public static final int CLUSTER_VALUE = 33; 
   public static final int CODE_VALUE = 34; 
   public static final int COLUMN_VALUE = 35; 
   public static final int COMMENT_VALUE = 36;
   public static final int DATA_VALUE = 37; 
   public static final int DATABASE_VALUE = 38; 
   public static final int DATABASES_VALUE = 39; 
   public static final int DATABASE_LINK_VALUE = 40; 
   public static final int DATASOURCE_GROUP_VALUE = 41;
   public static final int EDIT_DATASOURCE_VALUE = 4;
   public static final int REFRESH_NODE_VALUE = 6;
   public static final int REGISTER_DATASOURCE_VALUE = 7;
   public static final int REMOVE_DATASOURCE_GROUP_VALUE = 8;
   public static final int RENAME_DATASOURCE_GROUP_VALUE = 9;
   public static final int FILTER_VALUE = 29;
   public static final int DEFAULT_VALUE = 44; 
   public static final int DIRECTORY_VALUE = 45; 
   public static final int FOREIGN_KEY_VALUE = 46; 
   public static final int FUNCTION_VALUE = 47; 
   public static final int INDEX_VALUE = 48; 
   public static final int JAVA_CLASS_VALUE = 49;
   public static final int JAVA_RESOURCE_VALUE = 50;
   public static final int JAVA_SOURCE_VALUE = 51;
   public static final int JOB_VALUE = 52;
   public static final int LIBRARY_VALUE = 53;
   public static final int LOGIN_VALUE = 54;
   public static final int MATERIALIZED_VIEW_VALUE = 55;
   public static final int MATERIALIZED_VIEW_LOG_VALUE = 56;
   public static final int PACKAGE_VALUE = 57;
   public static final int PACKAGE_BODY_VALUE = 58;
   public static final int PARTITION_VALUE = 59;
   public static final int PRIMARY_KEY_INDEX_VALUE = 60;
   public static final int PRIVILEGE_VALUE = 61;
   public static final int PROCEDURE_VALUE = 62; 
   public static final int PROFILE_VALUE = 63;
   public static final int ROLE_VALUE = 64;
   public static final int ROLLBACK_SEGMENT_VALUE = 65;
   public static final int RULE_VALUE = 66; 
   public static final int STORED_OUTLINE_VALUE = 68; 
   public static final int SYNONYM_VALUE = 69;
   public static final int TABLE_VALUE = 70;
   public static final int TABLE_SPACE_VALUE = 71;
   public static final int TRIGGER_VALUE = 72; 
   public static final int TYPE_VALUE = 73;
   public static final int TYPE_BODY_VALUE = 74;
   public static final int UNIQUE_KEY_INDEX_VALUE = 75;
   public static final int USER_VALUE = 76;
   public static final int USER_DEFINED_DATATYPE_VALUE = 77;
   public static final int VIEW_VALUE = 78;
   public static final int SCHEMA_VALUE = 84;
   public static final int REMOVE_VALUE = 85;
   public static final int REMOVE_DISABLED_VALUE = 86;
   
   public static final int MASTER_KEY_VALUE = 96;
   public static final int SYMMETRIC_KEY_VALUE = 97;
   public static final int ASSEMBLY_VALUE = 98;
   public static final int ASYMMETRIC_KEY_VALUE = 99;
   public static final int BUSY_VALUE = 101;
   public static final int CERTIFICATE_VALUE = 102;
   public static final int SQL_EDITOR_VALUE = 107;
public static final int SELECT_VALUE=112;
public static final int DELETE_VALUE=113;
public static final int GENERAL_SQL_VALUE=115;   
public static final int BIND_VAR_VALUE=117;
public static final int CUSTOM_TUNINGCASE_VALUE=116;
public static final int DESC_OVR_WARNING_VALUE = 126;
public static final int DESC_OVR_ERROR_VALUE = 127;

	public static final int COLLAPSEALL_VALUE = 150;
public static final int EXPANDALL_VALUE = 152;
    public static final int EXPLAIN_PLAN_VALUE = 154;
    public static final int REFRESH_VALUE = 155;
    public static final int REFRESH_DISABLED_VALUE = 156;
	public static final int APPLY_CHANGE_VALUE = 181;
	public static final int COMPARE_STATEMENTS_VALUE = 182;
	public static final int STORED_OUTLINE_WIZARD_VALUE = 183;
	public static final int CLEAR_RESULTS_VALUE = 184;
	public static final int CLEAR_RESULTS_DISABLED_VALUE = 185;
    public static final int TUNINGJOB_EDITOR_VALUE = 186;
    public static final int AND_EQUAL_VALUE = 187;
    public static final int FIRST_ROW_VALUE = 188;
    public static final int CONNECT_BY_VALUE = 189;
    public static final int RECEIVE_VALUE = 190;

    /**
     * PENDING, IN_PROGRESS and COMPLETED take 201 to 203, but CHECKMARK_FAILED_VALUE is 225, so
     * the four checkmark states do not form one numeric run and a range test on 201 to 203 covers
     * only three of them.
     */
    public static final int CHECKMARK_PENDING_VALUE = 201;
    public static final int CHECKMARK_IN_PROGRESS_VALUE = 202;
    public static final int CHECKMARK_COMPLETED_VALUE = 203;

    public static final int RUN_JOB_VALUE = 204;
    public static final int STOP_JOB_VALUE = 206;

    public static final int SCRIPT_IMG_VALUE = 208;
    public static final int SCRIPT_IMG_DISABLED_VALUE = 209;

    public static final int CHECKALL_VALUE = 217;
    public static final int UNCHECKALL_VALUE = 218;

    /**
     * An _ENABLED number is not a fixed offset from its base constant. CHECKALL goes from 217 to
     * 221 and UNCHECKALL from 218 to 222, a step of 4, but CLEARALL goes from 226 to 227 and
     * FILTER from 29 to 223. Each pair has to be referred to by name, not computed.
     */
    public static final int CHECKALL_ENABLED_VALUE = 221;
    public static final int UNCHECKALL_ENABLED_VALUE = 222;
    public static final int FILTER_ENABLED_VALUE = 223;
    public static final int CHECKMARK_FAILED_VALUE = 225;
    public static final int CLEARALL_VALUE = 226;
    public static final int CLEARALL_ENABLED_VALUE = 227;

    public static final int ACTIVESQL_VALUE=229;
    public static final int ACTIVESQL_WIZARD_VALUE=230;
    public static final int APPLY_WIZARD_VALUE=231;
    public static final int INDEX_WIZARD_VALUE=232;
    
    public static final int WORKFLOW_ARROW_VALUE=233;
    public static final int WORKFLOW_ARROW_SELECTED_VALUE=234;
    /**
     * _DISABLED numbers follow no rule either: REFRESH is 155 with its disabled form at 156,
     * APPLY_CHANGE is 181 with 235, and SQL_EDITOR is 107 with 238, so an enabled number cannot be
     * derived from a disabled one.
     */
    public static final int APPLY_CHANGE_DISABLED_VALUE=235;
    public static final int REFRESH_GREEN_VALUE=236;
    public static final int ROLLBACK_SEGMENT_DISABLED_VALUE=237;
    public static final int SQL_EDITOR_DISABLED_VALUE=238;
    public static final int RUN_JOB_SMALL_VALUE=239;
    public static final int RUN_JOB_DISABLED_SMALL_VALUE=240;
    public static final int AUTO_REFRESH_VALUE=241;
    public static final int AUTO_REFRESH_DISABLED_VALUE=242;
    public static final int GENERATE_CASES_VALUE=243;
    public static final int GENERATE_CASES_DISABLED_VALUE=244;
    public static final int NEW_INDEX_VALUE=245;
    public static final int REDUNDANT_INDEX_VALUE=246;
    public static final int GOOD_INDEX_VALUE=247;
    public static final int CANDIDATE_INDEX_VALUE=248;
    public static final int CANDIDATE_INDEX2_VALUE=249;
    public static final int UNUSED_INDEX_VALUE=250;
    public static final int LEGEND_ICON_VALUE=251;
    public static final int TUNING_CASE_VALUE=252;
    public static final int COPY_VALUE=253;
	/**
	 * PASTE_VALUE, 256, is declared between COPY_VALUE at 253 and GENERATE_CASES_SMALL_VALUE at
	 * 254, with EXECUTE_SQL_VALUE at 255 after it, so source order in this block does not track
	 * the numbers.
	 */
	public static final int PASTE_VALUE=256;
    public static final int GENERATE_CASES_SMALL_VALUE=254;
    public static final int EXECUTE_SQL_VALUE=255;
    
    //Image names
    public static final ETSharedImageEnum BUSY = new ETSharedImageEnum("BUSY", BUSY_VALUE);
    /**
     * The instances are built during class initialisation in the order written. Their _VALUE
     * arguments are compile-time constants, so they are already set wherever their declarations
     * sit. Each image's name string matches its field name, except for CANDIDATE_INDEX2; the two
     * sentinels use underscore names.
     */
    public static final ETSharedImageEnum DATASOURCE_CONNECTED = new ETSharedImageEnum("DATASOURCE_CONNECTED", DATASOURCE_CONNECTED_VALUE);
    public static final ETSharedImageEnum EDIT_DATASOURCE = new ETSharedImageEnum("EDIT_DATASOURCE", EDIT_DATASOURCE_VALUE);
    public static final ETSharedImageEnum FILTER = new ETSharedImageEnum("FILTER", FILTER_VALUE);
    public static final ETSharedImageEnum PROCEDURE = new ETSharedImageEnum("PROCEDURE", PROCEDURE_VALUE);
    public static final ETSharedImageEnum REMOVE_DATASOURCE_GROUP = new ETSharedImageEnum("REMOVE_DATASOURCE_GROUP", REMOVE_DATASOURCE_GROUP_VALUE);
    public static final ETSharedImageEnum RENAME_DATASOURCE_GROUP = new ETSharedImageEnum("RENAME_DATASOURCE_GROUP", RENAME_DATASOURCE_GROUP_VALUE);
    public static final ETSharedImageEnum SQL_EDITOR = new ETSharedImageEnum("SQL_EDITOR", SQL_EDITOR_VALUE);
    public static final ETSharedImageEnum REMOVE = new ETSharedImageEnum("REMOVE", REMOVE_VALUE);
    
    
    public static final ETSharedImageEnum REMOVE_DISABLED = new ETSharedImageEnum("REMOVE_DISABLED", REMOVE_DISABLED_VALUE);
    
    
   /**
    * Sentinel that both getEnum methods return in place of null. Integer.MAX_VALUE sits far above
    * every image value here, the highest being 256, so it cannot meet a real number. The leading
    * underscore keeps its name apart from the upper-case names the image instances use.
    */
   public static final ETSharedImageEnum NOTFOUND = new ETSharedImageEnum("_NOT_FOUND", Integer.MAX_VALUE);
   /**
    * Second sentinel, one below NOTFOUND's number, so the two differ by number as well as by name.
    * The getEnum methods here substitute only NOTFOUND, never this one, so UNDEFINED reaches a
    * caller only when something asks for it explicitly.
    */
   public static final ETSharedImageEnum UNDEFINED = new ETSharedImageEnum("_UNDEFINED", Integer.MAX_VALUE - 1);

   //Actions
    public static final ETSharedImageEnum SELECT = new ETSharedImageEnum("SELECT", SELECT_VALUE);
    public static final ETSharedImageEnum DELETE = new ETSharedImageEnum("DELETE", DELETE_VALUE);
    public static final ETSharedImageEnum GENERAL_SQL = new ETSharedImageEnum("GENERAL_SQL", GENERAL_SQL_VALUE);
    public static final ETSharedImageEnum BIND_VAR = new ETSharedImageEnum("BIND_VAR", BIND_VAR_VALUE);
    public static final ETSharedImageEnum CUSTOM_TUNINGCASE = new ETSharedImageEnum("CUSTOM_TUNINGCASE", CUSTOM_TUNINGCASE_VALUE);
    public static final ETSharedImageEnum DESC_OVR_WARNING = new ETSharedImageEnum("DESC_OVR_WARNING", DESC_OVR_WARNING_VALUE);
    public static final ETSharedImageEnum DESC_OVR_ERROR = new ETSharedImageEnum("DESC_OVR_ERROR", DESC_OVR_ERROR_VALUE);
    
    public static final ETSharedImageEnum COLLAPSEALL = new ETSharedImageEnum("COLLAPSEALL", COLLAPSEALL_VALUE);
	public static final ETSharedImageEnum EXPANDALL = new ETSharedImageEnum("EXPANDALL", EXPANDALL_VALUE);
	public static final ETSharedImageEnum EXPLAIN_PLAN = new ETSharedImageEnum("EXPLAIN_PLAN", EXPLAIN_PLAN_VALUE);
	public static final ETSharedImageEnum APPLY_CHANGE = new ETSharedImageEnum("APPLY_CHANGE", APPLY_CHANGE_VALUE);
	public static final ETSharedImageEnum COMPARE_STATEMENTS = new ETSharedImageEnum("COMPARE_STATEMENTS", COMPARE_STATEMENTS_VALUE);
	public static final ETSharedImageEnum STORED_OUTLINE_WIZARD = new ETSharedImageEnum("STORED_OUTLINE_WIZARD", STORED_OUTLINE_WIZARD_VALUE);
	public static final ETSharedImageEnum CLEAR_RESULTS = new ETSharedImageEnum("CLEAR_RESULTS", CLEAR_RESULTS_VALUE);
	public static final ETSharedImageEnum CLEAR_RESULTS_DISABLED = new ETSharedImageEnum("CLEAR_RESULTS_DISABLED", CLEAR_RESULTS_DISABLED_VALUE);
    public static final ETSharedImageEnum TUNINGJOB_EDITOR = new ETSharedImageEnum("TUNINGJOB_EDITOR", TUNINGJOB_EDITOR_VALUE);

    public static final ETSharedImageEnum CHECKMARK_PENDING = new ETSharedImageEnum("CHECKMARK_PENDING", CHECKMARK_PENDING_VALUE);
    public static final ETSharedImageEnum CHECKMARK_IN_PROGRESS = new ETSharedImageEnum("CHECKMARK_IN_PROGRESS", CHECKMARK_IN_PROGRESS_VALUE);
    public static final ETSharedImageEnum CHECKMARK_COMPLETED = new ETSharedImageEnum("CHECKMARK_COMPLETED", CHECKMARK_COMPLETED_VALUE);
    public static final ETSharedImageEnum CHECKMARK_FAILED = new ETSharedImageEnum("CHECKMARK_FAILED", CHECKMARK_FAILED_VALUE);
    public static final ETSharedImageEnum RUN_JOB = new ETSharedImageEnum("RUN_JOB", RUN_JOB_VALUE);
    public static final ETSharedImageEnum STOP_JOB = new ETSharedImageEnum("STOP_JOB", STOP_JOB_VALUE);
    public static final ETSharedImageEnum SCRIPT_IMG = new ETSharedImageEnum("SCRIPT_IMG", SCRIPT_IMG_VALUE);
    public static final ETSharedImageEnum SCRIPT_IMG_DISABLED = new ETSharedImageEnum("SCRIPT_IMG_DISABLED", SCRIPT_IMG_DISABLED_VALUE);
    public static final ETSharedImageEnum CHECKALL = new ETSharedImageEnum("CHECKALL", CHECKALL_VALUE);
    public static final ETSharedImageEnum UNCHECKALL = new ETSharedImageEnum("UNCHECKALL", UNCHECKALL_VALUE);
    public static final ETSharedImageEnum CLEARALL = new ETSharedImageEnum("CLEARALL", CLEARALL_VALUE);
    public static final ETSharedImageEnum CHECKALL_ENABLED = new ETSharedImageEnum("CHECKALL_ENABLED", CHECKALL_ENABLED_VALUE);
    public static final ETSharedImageEnum UNCHECKALL_ENABLED = new ETSharedImageEnum("UNCHECKALL_ENABLED", UNCHECKALL_ENABLED_VALUE);
    public static final ETSharedImageEnum FILTER_ENABLED = new ETSharedImageEnum("FILTER_ENABLED", FILTER_ENABLED_VALUE);
    public static final ETSharedImageEnum CLEARALL_ENABLED = new ETSharedImageEnum("CLEARALL_ENABLED", CLEARALL_ENABLED_VALUE);

    public static final ETSharedImageEnum ACTIVESQL = new ETSharedImageEnum("ACTIVESQL", ACTIVESQL_VALUE);
    public static final ETSharedImageEnum ACTIVESQL_WIZARD = new ETSharedImageEnum("ACTIVESQL_WIZARD", ACTIVESQL_WIZARD_VALUE);
    public static final ETSharedImageEnum APPLY_WIZARD = new ETSharedImageEnum("APPLY_WIZARD", APPLY_WIZARD_VALUE);
    public static final ETSharedImageEnum INDEX_WIZARD = new ETSharedImageEnum("INDEX_WIZARD", INDEX_WIZARD_VALUE);

    // Object images
    public static final ETSharedImageEnum DATASOURCE_NOT_CONNECTED = new ETSharedImageEnum("DATASOURCE_NOT_CONNECTED", DATASOURCE_NOT_CONNECTED_VALUE);
    public static final ETSharedImageEnum ALIAS = new ETSharedImageEnum("ALIAS", ALIAS_VALUE);
    public static final ETSharedImageEnum CHECK_CONSTRAINT = new ETSharedImageEnum("CHECK_CONSTRAINT", CHECK_CONSTRAINT_VALUE);
    public static final ETSharedImageEnum FOREIGN_KEY = new ETSharedImageEnum("FOREIGN_KEY", FOREIGN_KEY_VALUE);
    public static final ETSharedImageEnum FUNCTION = new ETSharedImageEnum("FUNCTION", FUNCTION_VALUE);
    public static final ETSharedImageEnum INDEX = new ETSharedImageEnum("INDEX", INDEX_VALUE);
    public static final ETSharedImageEnum PACKAGE = new ETSharedImageEnum("PACKAGE", PACKAGE_VALUE);
    public static final ETSharedImageEnum PRIMARY_KEY_INDEX = new ETSharedImageEnum("PRIMARY_KEY_INDEX", PRIMARY_KEY_INDEX_VALUE);
    /**
     * Takes the literal 6 instead of a _VALUE constant. 6 is also the number of
     * REFRESH_NODE_VALUE, so passing REFRESH_NODE_VALUE to getEnum(int) asks for the same number
     * this image carries.
     */
    public static final ETSharedImageEnum STRUCTURED_TYPE = new ETSharedImageEnum("STRUCTURED_TYPE", 6);
    public static final ETSharedImageEnum TABLE = new ETSharedImageEnum("TABLE", TABLE_VALUE);
    public static final ETSharedImageEnum TABLE_SPACE = new ETSharedImageEnum("TABLE_SPACE", TABLE_SPACE_VALUE);
    public static final ETSharedImageEnum TRIGGER = new ETSharedImageEnum("TRIGGER", TRIGGER_VALUE);
    public static final ETSharedImageEnum UNIQUE_KEY_INDEX = new ETSharedImageEnum("UNIQUE_KEY_INDEX", UNIQUE_KEY_INDEX_VALUE);
    public static final ETSharedImageEnum USER = new ETSharedImageEnum("USER", USER_VALUE);
    public static final ETSharedImageEnum USER_DEFINED_DATATYPE = new ETSharedImageEnum("USER_DEFINED_DATATYPE", USER_DEFINED_DATATYPE_VALUE);
    public static final ETSharedImageEnum VIEW = new ETSharedImageEnum("VIEW", VIEW_VALUE);
    public static final ETSharedImageEnum CODE = new ETSharedImageEnum("CODE", CODE_VALUE);
    public static final ETSharedImageEnum PRIVILEGE = new ETSharedImageEnum("PRIVILEGE", PRIVILEGE_VALUE);
    public static final ETSharedImageEnum COLUMN = new ETSharedImageEnum("COLUMN", COLUMN_VALUE);
    public static final ETSharedImageEnum COMMENT = new ETSharedImageEnum("COMMENT", COMMENT_VALUE);
    public static final ETSharedImageEnum DATA = new ETSharedImageEnum("DATA", DATA_VALUE);
    public static final ETSharedImageEnum SYNONYM = new ETSharedImageEnum("SYNONYM", SYNONYM_VALUE);
    public static final ETSharedImageEnum DATABASE = new ETSharedImageEnum("DATABASE", DATABASE_VALUE);
    public static final ETSharedImageEnum CLUSTER = new ETSharedImageEnum("CLUSTER", CLUSTER_VALUE);
    public static final ETSharedImageEnum DATABASE_LINK = new ETSharedImageEnum("DATABASE_LINK", DATABASE_LINK_VALUE);
    public static final ETSharedImageEnum DIRECTORY = new ETSharedImageEnum("DIRECTORY", DIRECTORY_VALUE);
    public static final ETSharedImageEnum JAVA_CLASS = new ETSharedImageEnum("JAVA_CLASS", JAVA_CLASS_VALUE);
    public static final ETSharedImageEnum JAVA_RESOURCE = new ETSharedImageEnum("JAVA_RESOURCE", JAVA_RESOURCE_VALUE);
    public static final ETSharedImageEnum JAVA_SOURCE = new ETSharedImageEnum("JAVA_SOURCE", JAVA_SOURCE_VALUE);
    public static final ETSharedImageEnum LIBRARY = new ETSharedImageEnum("LIBRARY", LIBRARY_VALUE);
    public static final ETSharedImageEnum MATERIALIZED_VIEW = new ETSharedImageEnum("MATERIALIZED_VIEW", MATERIALIZED_VIEW_VALUE);
    public static final ETSharedImageEnum MATERIALIZED_VIEW_LOG = new ETSharedImageEnum("MATERIALIZED_VIEW_LOG", MATERIALIZED_VIEW_LOG_VALUE);
    public static final ETSharedImageEnum JOB = new ETSharedImageEnum("JOB", JOB_VALUE);
    public static final ETSharedImageEnum STORED_OUTLINE = new ETSharedImageEnum("STORED_OUTLINE",STORED_OUTLINE_VALUE);
    public static final ETSharedImageEnum PACKAGE_BODY = new ETSharedImageEnum("PACKAGE_BODY", PACKAGE_BODY_VALUE);
    public static final ETSharedImageEnum PROFILE = new ETSharedImageEnum("PROFILE", PROFILE_VALUE);
    public static final ETSharedImageEnum ROLE = new ETSharedImageEnum("ROLE", ROLE_VALUE);
    public static final ETSharedImageEnum TYPE_BODY = new ETSharedImageEnum("TYPE_BODY", TYPE_BODY_VALUE);
    public static final ETSharedImageEnum TYPE = new ETSharedImageEnum("TYPE", TYPE_VALUE);
    public static final ETSharedImageEnum ROLLBACK_SEGMENT = new ETSharedImageEnum("ROLLBACK_SEGMENT", ROLLBACK_SEGMENT_VALUE);
    public static final ETSharedImageEnum LOGIN = new ETSharedImageEnum("LOGIN", LOGIN_VALUE);
    public static final ETSharedImageEnum DEFAULT = new ETSharedImageEnum("DEFAULT", DEFAULT_VALUE);
    public static final ETSharedImageEnum RULE = new ETSharedImageEnum("RULE", RULE_VALUE);
    public static final ETSharedImageEnum PARTITION = new ETSharedImageEnum("PARTITION", PARTITION_VALUE);
    public static final ETSharedImageEnum ASSEMBLY = new ETSharedImageEnum("ASSEMBLY", ASSEMBLY_VALUE);
    public static final ETSharedImageEnum ASYMMETRIC_KEY = new ETSharedImageEnum("ASYMMETRIC_KEY", ASYMMETRIC_KEY_VALUE);
    public static final ETSharedImageEnum CERTIFICATE = new ETSharedImageEnum("CERTIFICATE", CERTIFICATE_VALUE);
    public static final ETSharedImageEnum MASTER_KEY = new ETSharedImageEnum("MASTER_KEY", MASTER_KEY_VALUE);
    public static final ETSharedImageEnum SCHEMA = new ETSharedImageEnum("SCHEMA", SCHEMA_VALUE);
    public static final ETSharedImageEnum SYMMETRIC_KEY = new ETSharedImageEnum("SYMMETRIC_KEY", SYMMETRIC_KEY_VALUE);

    // Object group images
    public static final ETSharedImageEnum DATABASES = new ETSharedImageEnum("DATABASES", DATABASES_VALUE);
    public static final ETSharedImageEnum DATASOURCE_GROUP = new ETSharedImageEnum("DATASOURCE_GROUP", DATASOURCE_GROUP_VALUE);
	public static final ETSharedImageEnum REFRESH = new ETSharedImageEnum("REFRESH", REFRESH_VALUE);
	public static final ETSharedImageEnum REFRESH_DISABLED = new ETSharedImageEnum("REFRESH_DISABLED", REFRESH_DISABLED_VALUE);
    
    public static final ETSharedImageEnum WORKFLOW_ARROW = new ETSharedImageEnum("WORKFLOW_ARROW", WORKFLOW_ARROW_VALUE);
    public static final ETSharedImageEnum WORKFLOW_ARROW_SELECTED = new ETSharedImageEnum("WORKFLOW_ARROW_SELECTED", WORKFLOW_ARROW_SELECTED_VALUE);
    public static final ETSharedImageEnum APPLY_CHANGE_DISABLED = new ETSharedImageEnum("APPLY_CHANGE_DISABLED", APPLY_CHANGE_DISABLED_VALUE);
    public static final ETSharedImageEnum REFRESH_GREEN = new ETSharedImageEnum("REFRESH_GREEN", REFRESH_GREEN_VALUE);
    public static final ETSharedImageEnum ROLLBACK_SEGMENT_DISABLED = new ETSharedImageEnum("ROLLBACK_SEGMENT_DISABLED", ROLLBACK_SEGMENT_DISABLED_VALUE);
    public static final ETSharedImageEnum SQL_EDITOR_DISABLED = new ETSharedImageEnum("SQL_EDITOR_DISABLED", SQL_EDITOR_DISABLED_VALUE);
    public static final ETSharedImageEnum RUN_JOB_SMALL = new ETSharedImageEnum("RUN_JOB_SMALL", RUN_JOB_SMALL_VALUE);
    public static final ETSharedImageEnum RUN_JOB_DISABLED_SMALL = new ETSharedImageEnum("RUN_JOB_DISABLED_SMALL", RUN_JOB_DISABLED_SMALL_VALUE);
    public static final ETSharedImageEnum AUTO_REFRESH = new ETSharedImageEnum("AUTO_REFRESH", AUTO_REFRESH_VALUE);
    public static final ETSharedImageEnum AUTO_REFRESH_DISABLED = new ETSharedImageEnum("AUTO_REFRESH_DISABLED", AUTO_REFRESH_DISABLED_VALUE);
    public static final ETSharedImageEnum GENERATE_CASES = new ETSharedImageEnum("GENERATE_CASES", GENERATE_CASES_VALUE);
    public static final ETSharedImageEnum NEW_INDEX = new ETSharedImageEnum("NEW_INDEX",NEW_INDEX_VALUE);
    public static final ETSharedImageEnum REDUNDANT_INDEX = new ETSharedImageEnum("REDUNDANT_INDEX",REDUNDANT_INDEX_VALUE);
    public static final ETSharedImageEnum GOOD_INDEX = new ETSharedImageEnum("GOOD_INDEX",GOOD_INDEX_VALUE);
    public static final ETSharedImageEnum CANDIDATE_INDEX = new ETSharedImageEnum("CANDIDATE_INDEX",CANDIDATE_INDEX_VALUE);
    /**
     * Registered under the name CANDIDATE2_INDEX, not under its field name. getEnum(String) has to
     * be given that spelling to find it by name; "CANDIDATE_INDEX2" is a name no instance here was
     * given.
     */
    public static final ETSharedImageEnum CANDIDATE_INDEX2 = new ETSharedImageEnum("CANDIDATE2_INDEX",CANDIDATE_INDEX2_VALUE);
    public static final ETSharedImageEnum UNUSED_INDEX = new ETSharedImageEnum("UNUSED_INDEX",UNUSED_INDEX_VALUE);
    public static final ETSharedImageEnum LEGEND_ICON = new ETSharedImageEnum("LEGEND_ICON",LEGEND_ICON_VALUE);
    public static final ETSharedImageEnum TUNING_CASE = new ETSharedImageEnum("TUNING_CASE",TUNING_CASE_VALUE);
    public static final ETSharedImageEnum COPY = new ETSharedImageEnum("COPY",COPY_VALUE);
    public static final ETSharedImageEnum PASTE = new ETSharedImageEnum("PASTE",PASTE_VALUE);
    public static final ETSharedImageEnum GENERATE_CASES_SMALL = new ETSharedImageEnum("GENERATE_CASES_SMALL",GENERATE_CASES_SMALL_VALUE);
    public static final ETSharedImageEnum EXECUTE_SQL = new ETSharedImageEnum("EXECUTE_SQL",EXECUTE_SQL_VALUE);



    /**
     * Every instance, the sentinels included, comes through this constructor, which passes the
     * name and number unchanged to ValuedEnum. It adds no state and no checks of its own, so a
     * repeated name or number is not caught here. Being public, it can also be called from outside
     * this class to create objects beyond the fields declared above.
     */
    public ETSharedImageEnum(String theEnumName, int theValue) {
         super(theEnumName, theValue);
    }
    
    /**
     * Asks the superclass for the instance with this name and returns NOTFOUND when that lookup
     * yields null, so callers compare against NOTFOUND instead of checking for null. On a hit the
     * superclass lookup runs twice, once for the null test and once for the value returned, and
     * the cast narrows that result to this class. If nothing matches, as for "CANDIDATE_INDEX2",
     * the caller gets NOTFOUND, whose number is Integer.MAX_VALUE.
     */
    public static ETSharedImageEnum getEnum(String name) {
        return (ETSharedImageEnum)((getEnum(ETSharedImageEnum.class, name) == null)?NOTFOUND:getEnum(ETSharedImageEnum.class, name));
    }
    
    /**
     * Same pattern for a number. The numbers this class assigns are the ones passed to the
     * constructor, such as 70 for TABLE, not declaration positions: TABLE is the 57th instance
     * declared. If the superclass returns null, as for a number no instance here carries, NOTFOUND
     * is returned in its place. Passing Integer.MAX_VALUE asks for NOTFOUND's own number.
     */
    public static ETSharedImageEnum getEnum(int ordinal) {
         return (ETSharedImageEnum)((getEnum(ETSharedImageEnum.class, ordinal) == null)?NOTFOUND:getEnum(ETSharedImageEnum.class, ordinal));
    }
    
    /**
     * Returns the superclass's map for ETSharedImageEnum.class as a raw Map, so keys and values
     * need casts at the call site. NOTFOUND and UNDEFINED are built through the same constructor
     * as the images, so whatever the superclass holds for the images it holds for them too. Code
     * that walks this map, the list or the iterator to show images should therefore expect the two
     * sentinel entries.
     */
    public static Map getEnumMap() {
        return getEnumMap(ETSharedImageEnum.class);
    }
    
    /**
     * Raw List for the same class. Elements come back as Object and need a cast to
     * ETSharedImageEnum, and the sentinel entries noted for the map apply here as well.
     */
    public static List getEnumList() {
        return getEnumList(ETSharedImageEnum.class);
    }
    
    /**
     * Raw as well, so next() yields Object to be cast to ETSharedImageEnum. The parentheses around
     * the returned expression have no effect.
     */
    public static Iterator iterator() {
        return(iterator(ETSharedImageEnum.class));
    }

}
