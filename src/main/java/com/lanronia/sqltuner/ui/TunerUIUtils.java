package com.lanronia.sqltuner.ui;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerVersion;
import com.lanronia.dboptimizer.core.util.OptimizerUtils;
import com.lanronia.sqleditor.core.transformations.EnumTransformationType;
import com.lanronia.sqleditor.core.transformations.EnumUITransformationType;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETEnumIndexOptimizationState;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETEnumOptimizationState;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.tuningjob.impl.BindVariablesHandler;
import com.lanronia.sqltuner.core.utils.EnumTuningCaseCategory;
import com.lanronia.sqltuner.ui.icons.ETModelTypeUtils;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.EnumUITuningCaseCategory;
import com.lanronia.talon.core.commands.IConnectCallback;
import com.lanronia.talon.core.contentproviders.IETDBContentProvider;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.core.utils.ETParserVersionSupport;
import com.lanronia.talon.ui.actions.ETDatasourceConnectProgress;
import com.lanronia.talon.ui.support.ETResourceManager;
import com.lanronia.ui.SQLEditorPlugin;
import com.idera.sql.facilities.describe.SQLObjectDescription;
import com.idera.sql.facilities.format.SQLFormatOptions;
import com.idera.sql.facilities.format.SQLFormatter;
import com.idera.sql.facilities.format.SQLFormatterFactory;
import com.idera.sql.model.ifaces.IFragmentManager;
import com.idera.sql.model.ifaces.IStatementContainer;
import com.idera.sql.model.infrastructure.EnumParserVersion;
import com.idera.sql.model.infrastructure.FragmentManagerFactory;
import com.idera.sql.parsingframework.ifaces.IErrorEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Class for handling various application's operations
 */
public final class TunerUIUtils
{
    /**
     * Read once at class load. The value depends on the platform, for example "\r\n" on Windows
     * and "\n" on Unix-like systems.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$
    
    /**
     * Log used within the UI
     */
    private static Log log = ETLogFactory.getLog(SQLTunerUIPlugin.getDefault(), TunerUIUtils.class);
    
    /**
     * Creates a new instance of this class
     */
    private TunerUIUtils()
    {
      
    }
    
    /**
     * The color of the RGB among those a user holds, or else got from the resource manager and added
     * to them, so the user gets each color once and gives it back once when it is disposed.
     */
    public static Color getCachedColor(List<Color> colors, RGB rgb)
    {
        for (Color color : colors)
        {
            if (!color.isDisposed() && color.getRGB().equals(rgb))
            {
                return color;
            }
        }
        Color color = ETResourceManager.getColor(rgb);
        colors.add(color);
        return color;
    }
    
    /**
     * Simple connect operation. The current tuning job along with an instance of
     * an {@link IConnectCallback} can be passed in to associate a listener 
     * during connect operations
     * 
     * @param 	displayPromptOnConnect					specifies if the user is prompted on connect
     * @param 	isConnectBlocking 						specifies if the connection is blocking (synchronous)
     * @param 	currentTuningJob						the current tuning job being operated on
     * @param  	callback								callback for connect results
     * @return	<code>true</code>						if the datasource has no provider or is already connected or connecting,
     * 												<code>false</code> otherwise
     * @see	{@link ETDatasourceConnectProgress}
     * @see	{@link IConnectCallback}
     */
    public static boolean connectToProvider(final boolean displayPromptOnConnect, final boolean isConnectBlocking, final ETTuningJob currentTuningJob, final IConnectCallback callback) 
    {
        IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(currentTuningJob.getDatasourceID());
        // True here means there is nothing to do: there is no provider, or a connection is already
        // established or in progress.
        if (provider == null || provider.isConnected() || provider.isConnecting()) 
        {
            return true;
        }
        
        IPreferenceStore prefs = SQLTunerUIPlugin.getDefault().getPreferenceStore();
        boolean autoConnect = prefs.getBoolean("AUTO_CONNECT_DATASOURCE"); //$NON-NLS-1$
        boolean displayPrompt = displayPromptOnConnect;
        
        
        // With auto-connect off and no prompt requested, no connection is attempted.
        if (autoConnect || displayPrompt) 
        {
            ETDatasourceConnectProgress action = new ETDatasourceConnectProgress();
            Properties props = new Properties();
            // Properties hold only strings, so the flags are stored as "true" or "false".
            String autoConnectValue = autoConnect ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
            String displayPromptValue = displayPrompt ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
            props.setProperty("promt.user.on.connect", displayPromptValue); //$NON-NLS-1$
            props.setProperty("block.on.connect", Boolean.toString(isConnectBlocking)); //$NON-NLS-1$
            props.setProperty("auto.connect", autoConnectValue); //$NON-NLS-1$
            action.setDatasourceID(provider.getDatasource().getUniqueIdentifier());
            action.setProperties(props);
            if (callback != null) 
            {
                // Wraps the caller's callback so that the job's catalog and parsing user are
                // corrected before the caller is notified.
                IConnectCallback metaCallback = new IConnectCallback() 
                {

                    public void onConnect() 
                    {
                        String catalog = currentTuningJob.getCatalog();
                        if (!StringUtils.isEmpty(catalog)) 
                        {
                            boolean catalogExist = false;
                            // Assumes the datasource's provider is an IETDBContentProvider. Any
                            // other provider type fails here with ClassCastException.
                            IETDBContentProvider dbProvider = (IETDBContentProvider) ETConfigurationManager.getContentProviderforDatasource(
                                    currentTuningJob.getDatasourceID());
                            String[] catalogs = dbProvider.getCachedCatalogNames(false);
                            for (String catalogName : catalogs) 
                            {
                                // Exact, case-sensitive match against the cached catalog names.
                                if (catalogName.equals(catalog)) 
                                {
                                    catalogExist = true;
                                    break;
                                }
                            }
                            if (!catalogExist) 
                            {
                                catalog = null;
                            }
                        }
                        // An empty or unknown catalog is replaced by the datasource default. The
                        // parsing user always follows the default schema of the resulting catalog.
                        catalog = (StringUtils.isEmpty(catalog)) ? OptimizerUtils.getDefaultCatalog(currentTuningJob.getDatasourceID()) : catalog;
                        currentTuningJob.setCatalog(catalog);
                        currentTuningJob.setParsingUser(OptimizerUtils.getDefaultSchema(catalog, currentTuningJob.getDatasourceID()));
                        callback.onConnect();
                    }
                };
                action.setCallback(metaCallback);
            }
            if (displayPrompt) 
            {
                // The toggle is cleared before a prompt, so the value read after execute reflects
                // only what happened during this connect.
                action.setToogleState(false);
            }
            action.execute();
            boolean remember = action.isToogleState();
            // When the choice is to be remembered, auto-connect is stored as enabled unless the
            // user cancelled, and prompting is turned off for later connects.
            if (remember) 
            {
                prefs.setValue("AUTO_CONNECT_DATASOURCE", !action.isCanceled()); //$NON-NLS-1$
                prefs.setValue("PROMPT_ON_CONNECT_DATASOURCE", false); //$NON-NLS-1$
            }
        }
        // False is returned whenever a provider exists but was not yet connected. That includes a
        // connect started here, and the case where neither auto-connect nor prompting is enabled,
        // so callers that need the outcome must use the callback.
        return false;
    }
    
    
    /**
     * Get the display name of a given tuning case depending on the specified
     * application transformations in its markers.
     * 
     * @param 	tcase		the given tuning case containing the transformations
     * @return	the display name of the tuning case
     */
    public static String getDisplayNameForTransformationCase(final ETTuningCase tcase)
    {
        String name = null;
        Iterator<CaseMarker> iter = getMarkers(tcase, ETEnumMarkerType.APPLICABLE_TRANSFORMATION).iterator();
        // Without any applicable-transformation marker, the plain case name is used.
        if(iter.hasNext())
        {
            StringBuilder displayName = new StringBuilder();
            
            displayName.append("["); //$NON-NLS-1$
            while(iter.hasNext())
            {
                CaseMarker caseMarker = iter.next();
                EnumTransformationType type = getTransformationType(caseMarker);
                String nameToAppend = EnumUITransformationType.getTransformationUIType(type).getName();
                // A name is skipped when it already occurs anywhere in the text built so far, so
                // several markers of the same transformation show it once. Because this is a
                // substring test, a name contained in a longer name already appended is skipped
                // too.
                if(!displayName.toString().contains(nameToAppend))
                {
                    if(displayName.length() > 1)
                    {
                        displayName.append(", "); //$NON-NLS-1$
                    }
                    displayName.append(nameToAppend);
                }
            }
            displayName.append("] " + ETMessages.TunerUIUtils_0); //$NON-NLS-1$
            name = displayName.toString();
        }
        else
        {
            name = tcase.getName();
        }
        return name;
    }
    
    /**
     * Get the collection of markers of a given tuning case based on its type
     * 
     * @param 	tcase		the tuning case to iterate over markers
     * @param	type		the type of the marker to retrieve
     * @return	a collection of those markers which match the given type
     */
    public static Collection<CaseMarker> getMarkers(final ETTuningCase tcase, final ETEnumMarkerType type)
    {
        // This is always a new list, in the tuning case's marker order, and it is empty when no
        // marker matches.
        Collection<CaseMarker> markers = new ArrayList<CaseMarker>();
        
        Iterator<CaseMarker> errorMarkers = tcase.getMarkers().iterator();
        while(errorMarkers.hasNext())
        {
            CaseMarker marker = errorMarkers.next();
            if(marker.getType() == type)
            {
                markers.add(marker);
            }
        }
        return markers;
    }
    
    /**
     * Formats the script using the preference settings of the SQL editor,
     * so that the identation behavior and, in general, the formatting of users are respected.
     *
     * @param script the SQL text to beautify
     * @param datasourceID The datasource id for which the script should be formatted
     * @return the transformed SQL
     * @see {@link SQLFormatterFactory}
     * @see {@link SQLFormatOptions}
     */
    public static String formatScript(final String script, final String datasourceID) 
    {
        // Formats the whole text. A null script throws NullPointerException here.
        return formatScript(script, 0, script.length(), datasourceID);
    }
    
     /**
     * Formats the script using the preference settings of the SQL editor,
     * so that the identation behavior and, in general, the formatting of users are respected.
     *
     * @param script the SQL text to beautify
     * @param offset The offset at which to begin the formatting
     * @param length The end bound of the text to format
     * @param datasourceID The datasource id for which the script should be formatted
     * @return the transformed SQL
     * @see {@link SQLFormatterFactory}
     * @see {@link SQLFormatOptions}
     */
    public static String formatScript(final String script, final int offset, final int length, final String datasourceID) 
    {
        SQLFormatter formatter = SQLFormatterFactory.create(ETParserVersionSupport.getParserVersion(ETConfigurationManager.getContentProviderforDatasource(datasourceID)),
                getFormatterOptions());
        try
        {
            // offset and length are passed to the formatter unchanged.
            return (String)formatter.format(script, offset, length).getFormattedObject();
        }
        catch (IOException e)
        {
            // not able to format script so give back the original script
            log.error(e.getMessage(),e);
            // On failure the caller gets the input text back unchanged, so a returned value does
            // not prove that the script was formatted.
            return script;
        }
    }
    
    /**
     * Formats the script using the preference settings of the Visual SQLTuner
     *
     * @param script the SQL text to beautify
     * @param datasourceID The datasource id for which the script should be formatted
     * @return the transformed SQL
     * @see {@link SQLFormatterFactory}
     * @see {@link SQLFormatOptions}
     */
    public static String formatVSTScript(final String script, final String datasourceID) 
    {
        SQLFormatter formatter = SQLFormatterFactory.create(ETParserVersionSupport.getParserVersion(ETConfigurationManager.getContentProviderforDatasource(datasourceID)),
                getVSTFormatterOptions());
        try
        {
            return (String)formatter.format(script, 0, script.length()).getFormattedObject();
        }
        catch (IOException e)
        {
            // not able to format script so give back the original script
            log.error(e.getMessage(),e);
            return script;
        }
    }
    
    
    
  
    /**
     * Retrieves the formatter options.
     *
     * @return the formatter options
     */
    @SuppressWarnings("unchecked")
    private static SQLFormatOptions getFormatterOptions()
    {
        IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
        SQLFormatOptions options = SQLFormatOptions.getDefaultSettings();
        // The default settings supply only the option keys. Every value is then replaced from the
        // SQL editor preference store.
        Map<String, String> properties = (Map<String, String>)options.getMap();
        for (String option : properties.keySet())
        {
            String value = prefStore.getString(option);
            // Only keys already in the map are overwritten, so the key set being iterated does not
            // change.
            properties.put(option, value);
        }
        options.set(properties);
        return options;
    }
    
    @SuppressWarnings({"unchecked","rawtypes"})
    private static SQLFormatOptions getVSTFormatterOptions()
    {
        IPreferenceStore prefStore = SQLEditorPlugin.getDefault().getPreferenceStore();
        SQLFormatOptions options = SQLFormatOptions.getDefaultSettings();
        Map<String, String> properties = (Map<String, String>)options.getMap();
        for (String option : properties.keySet())
        {
            // The right margin is fixed to 250 instead of the editor preference
            if (option.equals("SQLFormatter.right_margin")) //$NON-NLS-1$
            {
                properties.put(option, "250"); //$NON-NLS-1$
                continue;
            }
            String value = prefStore.getString(option);
            properties.put(option, value);
        }
        options.set(properties);
        return options;
    }
    
    /**
     * Get the message of a given marker depending on the its marker type.
     * 
     * @param 	marker		the given marker
     * @return	the message of the marker
     */
    public static String getMessageFromMarker(final CaseMarker marker)
    {
        String message = "";
        if(marker.getType() == ETEnumMarkerType.APPLICABLE_TRANSFORMATION
                || marker.getType() == ETEnumMarkerType.NOT_APPLICABLE_TRANSFORMATION)
        {
            EnumTransformationType transformationType = getTransformationType(marker);
                // Transformation markers store an ordinal rather than text, so it is translated
                // into the UI name.
                message += EnumUITransformationType.getTransformationUIType(transformationType).getName();
        }
        else
        {
            message += marker.getMessage();
        }
        return message;
    }
    
    /**
     * Returns the Transformation type associated with the case marker
     * @param caseMarker
     * @return the transformation type or EnumTransformationType.NONE if the marker type is not
     * APPLICABLE_TRANSFORMATION nor NOT_APPLICABLE_TRANSFORMATION
     */
    public static EnumTransformationType getTransformationType(final CaseMarker caseMarker)
    {
        if(caseMarker.getType() == ETEnumMarkerType.APPLICABLE_TRANSFORMATION
                || caseMarker.getType() == ETEnumMarkerType.NOT_APPLICABLE_TRANSFORMATION)
        {
            // The marker message of a transformation marker holds the ordinal of an
            // EnumTransformationType as decimal text, so "3" maps to the fourth constant.
            // Reordering that enum changes which type stored markers resolve to, and a non-numeric
            // message throws NumberFormatException.
            int value = Integer.parseInt(caseMarker.getMessage());
            for (EnumTransformationType type : EnumTransformationType.values())
            {
                if (type.ordinal() == value)
                    return type;
            }
        }
        // Reached for any other marker type, and for an ordinal outside the enum's range.
        return EnumTransformationType.NONE;
    }
    
    
    /**
     * Converts a EnumTuningCaseCategory into a EnumUITuningCaseCategory
     * @param category - the category to convert
     * @return The equivalent EnumUITuningCaseCategory.
     * Null if no such relation exists
     */
    public static EnumUITuningCaseCategory convertEnumCategory(final EnumTuningCaseCategory category)
    {
        for(EnumUITuningCaseCategory enumUICategory : EnumUITuningCaseCategory.values())
        {
            if(enumUICategory.getCoreCategory().equals(category))
            {
                return enumUICategory;
            }
        }
        // Null when no UI category maps to the given core category. If several do, the first in
        // declaration order wins.
        return null;
    }
    
    /**
     * Converts a EnumUITuningCaseCategory into a EnumTuningCaseCategory
     * @param category - the category to convert
     * @return The equivalent EnumTuningCaseCategory.
     * Null if no such relation exists
     */
    public static EnumTuningCaseCategory convertToCoreCategory(final EnumUITuningCaseCategory category)
    {
        for(EnumTuningCaseCategory enumCoreCategory : EnumTuningCaseCategory.values())
        {
            // The constant returned is the one equal to category.getCoreCategory(). A null
            // category throws NullPointerException.
            if(category.getCoreCategory().equals(enumCoreCategory))
            {
                return enumCoreCategory;
            }
        }
        return null;
    }
    
    /**
     * Return the shared image mapped to the given element type.
     * 
     * @param elementType		an element type 
     * @return	the mapped {@link ETSharedImageEnum}
     */
    public static ETSharedImageEnum getImageEnum(final ETElementTypeEnum elementType)
    {
        return ETModelTypeUtils.toETSharedImageEnum(elementType);
    }
    
    /**
     * Get an array of ETEnumExecutionMetrics to compare. DO NOT CHANGE THE 
     * ORDER OF THIS LIST.
     * 
     * @return ETEnumExecutionMetrics[]
     */
    public static ETEnumExecutionMetrics[] getOrderedExecutionMetrics()
    {
        // A new array is built on each call, so a caller may modify it without affecting other
        // callers.
        ETEnumExecutionMetrics[] metrics = new ETEnumExecutionMetrics[]{
            ETEnumExecutionMetrics.ELAPSED_TIME,
            ETEnumExecutionMetrics.PHYSICAL_READS,
            ETEnumExecutionMetrics.LOGICAL_READS,
            ETEnumExecutionMetrics.CPU_TIME,
            ETEnumExecutionMetrics.DIRECT_READS,
            ETEnumExecutionMetrics.SORTS,
            ETEnumExecutionMetrics.SORT_TIME,
            ETEnumExecutionMetrics.SORT_OVERFLOWS,
            ETEnumExecutionMetrics.CONSISTENT_GETS,
            ETEnumExecutionMetrics.BLOCK_GETS,
            ETEnumExecutionMetrics.ROWS_RETURNED,
            ETEnumExecutionMetrics.PARSE_CPU_TIME,
            ETEnumExecutionMetrics.ROW_SORTS,
            ETEnumExecutionMetrics.MEMORY_SORTS,
            ETEnumExecutionMetrics.DISK_SORTS,
            ETEnumExecutionMetrics.WRITES,
            ETEnumExecutionMetrics.MEMORY_USAGE
        };
        return metrics;
    }
    
    /**
     * Processes a custom case changes.
     *
     * @param tuningCase The tuning case for which the statement text changed.
     * @param datasourceID the datasource ID of the tuning case
     * @param sqlText the built sql text
     * @param dirty True if the case is dirty, false otherwise.
     */
    @SuppressWarnings("unchecked")
    public static void processCustomCaseChanges(ETTuningCase tuningCase, String datasourceID, String sqlText, boolean dirty)
    {
        IFragmentManager fragmentManager = FragmentManagerFactory.createFragmentManager(getParserVersion(datasourceID));
        IErrorEvent error = null;
        boolean parseExceptionOccured = false;
        try
        {
            // An IOException from parsing is handled the same way as a parse result that reports
            // failure.
            parseExceptionOccured = !fragmentManager.parse(sqlText).isSuccess();
        }
        catch (IOException e)
        {
            parseExceptionOccured = true;
        }
        if (parseExceptionOccured)
        {
            // Only the first reported parse error is kept. If there is none, the generic message
            // is used instead.
            if (fragmentManager.getErrors().size() > 0)
            {
                error = (IErrorEvent) fragmentManager.getErrors().iterator().next();
            }
            // The case is still reinitialised with the text that failed to parse, so it keeps what
            // the user entered.
            initCustomCase(tuningCase, datasourceID, sqlText, null);
            // The marker is created and added only after initCustomCase, because initCustomCase
            // resets the case and clears its markers. A marker added before it would be lost.
            CaseMarker marker = ETTuningFactory.eINSTANCE.createCaseMarker();
            tuningCase.setDisplayText(ETMessages.TunerUIUtils_6);
            marker.setMessage((error != null) ? error.getMessage() : ETMessages.TunerUIUtils_1);
            marker.setType(ETEnumMarkerType.SEMANTIC);
            tuningCase.getMarkers().add(marker);
            
        }
        else
        {
            // This is a fixed-size list view of the returned array.
            List<IStatementContainer> statements = Arrays.asList(fragmentManager.getStatements());
            // A single statement is accepted if it is unresolved or a DML statement
            if (statements.size() == 1 && (statements.get(0) == null || statements.get(0).getStatement() == null || OptimizerUtils.isDMLStatement(statements.get(0).getStatement())))
            {
                // A case that is not dirty keeps its statement, markers and states. Only the
                // global bind variables are refreshed from it.
                if (dirty)
                {
                    IStatementContainer statement = statements.get(0);
                    initCustomCase(tuningCase, datasourceID, sqlText, statements);
                    if (statement != null && statement.getStatement() != null)
                    {
                        tuningCase.setDisplayText(SQLObjectDescription.getDisplayText(statement.getStatement()));
                    }
                }
                else
                {
                    BindVariablesHandler.getInstance().updateGlobalBindVariables(tuningCase);
                }
            }
            else
            {
                // The case is reinitialised with the new text even when it is rejected. It ends up
                // non-optimizable and ready to execute, with a semantic marker explaining why.
                initCustomCase(tuningCase, datasourceID, sqlText, statements);
                CaseMarker marker = ETTuningFactory.eINSTANCE.createCaseMarker();
                // More than one statement. The else branch covers zero statements or one non-DML
                // statement.
                if (statements.size() > 1)
                {
                    tuningCase.setDisplayText(ETMessages.TunerUIUtils_3);           
                    marker.setMessage(ETMessages.TunerUIUtils_3);
                }
                else
                {
                    tuningCase.setDisplayText(ETMessages.TunerUIUtils_5);
                    marker.setMessage(ETMessages.TunerUIUtils_6);
                }
                marker.setType(ETEnumMarkerType.SEMANTIC);
                tuningCase.getMarkers().add(marker);                
            }
            
        }                    
    }
    
    /**
     * Init a custom case.
     *
     * @param tuningCase The tuning case for which the statement has changed
     * @param datasourceID the datasource ID of the case
     * @param statementText the statement text built
     * @param fragments the parsed statements (not used)
     */
    private static void initCustomCase(ETTuningCase tuningCase, String datasourceID, String statementText, Collection<IStatementContainer> fragments)
    {
        // Reset comes first, so markers, execution state, statistics and cost from the previous
        // statement never survive.
        resetTuningCase(tuningCase);
        // The stored text is the formatted form. If formatting fails, the raw text is stored.
        String newStatementText = TunerUIUtils.formatScript(statementText, datasourceID);
        tuningCase.setStatement(newStatementText);
        // Every custom case starts non-optimizable, not index-analyzed and ready to execute,
        // whatever the parse outcome.
        tuningCase.setOptimizationState(ETEnumOptimizationState.NON_OPTIMIZABLE);
        tuningCase.setIndexOptimizationState(ETEnumIndexOptimizationState.NOT_ANALYZED);
        tuningCase.setExecutionState(ETEnumCaseExecution.READY_TO_EXECUTE);
    }
    
    /**
     * Retrieves the parser version corresponding to the datasource with '@param datasourceID'
     * @param datasourceID the param for the corresponding  datasource
     * @return the parser version corresponding to the datasource with '@param datasourceID'
     * or the default Oracle parser version if this one is not found
     */
    private static EnumParserVersion getParserVersion(final String datasourceID)
    {
        if(datasourceID != null && ETConfigurationManager.getDatasourcebyID(datasourceID) != null)
        {
            return ETParserVersionSupport.getParserVersionByDatasource(ETConfigurationManager.getDatasourcebyID(datasourceID));
        }
        else
        {
            // A null or unknown datasource ID falls back to the default Oracle parser.
            return ETParserVersionSupport.getDefaultParser(EnumServerType.ORACLE);
        }
    }
    
    /**
     * Reset tuning case. 
     *
     * @param tuningCase the tuning case to reset
     */
    private static void resetTuningCase(ETTuningCase tuningCase)
    {
        tuningCase.getMarkers().clear();
        tuningCase.unsetExecutionState();
        tuningCase.unsetStatistics();
        tuningCase.setCost(null);
    }
    
    /**
     * Check if the content provider of the datasource is connected or connecting.
     *
     * @param datasourceId the datasource id
     * @return true, if is data source connected
     */
    public static boolean isDataSourceConnected(String datasourceId)
    {
       	IETContentProvider provider = ETConfigurationManager.getContentProviderforDatasource(datasourceId);
		// A provider that is still connecting counts as connected. A missing provider counts as
		// not connected.
		if (provider != null && (provider.isConnected() || provider.isConnecting())) 
		{
			return true;
		}
	    return false;
    }
    
    /**
     * Is extended statistics enable.
     *
     * @param dataSource the data source
     * @return true, if is extended statistics enable
     */
    public static boolean isExtendedStatisticsEnable(IETDatasource dataSource)
    {
    	// Oracle qualifies for every version.
    	if (dataSource.getServerType().equals(EnumServerType.ORACLE))
    	{
    		return true;
    	}
    	
    	// SQL Server 9.0 itself qualifies, since the comparison is inclusive.
    	if (dataSource.getServerType().equals(EnumServerType.SQLSERVER) && dataSource.getServerVersionNumber().compareTo(ServerVersion.V9_0) >= 0)
    	{
    		return true;
    	}
    	
    	// DB2 is only supported for versions above 9.7
        if (dataSource.getServerType().equals(EnumServerType.DB2) && ServerVersion.V9_7.compareTo(dataSource.getServerVersionNumber()) < 0)
    	{
    		// Reached only for DB2 versions strictly greater than 9.7. Version 9.7 itself returns
    		// false.
    		return true;
    	}
    	
    	// Any other server type, or an older SQL Server or DB2 version, has no extended
    	// statistics.
    	return false;
   
    }
    
}
