/*
 * Builds the tuning model's Ecore metadata in code at first use. init constructs the package once,
 * build creates every class, enum and data type and then their attributes and references, freeze
 * closes it, and the registry entry makes it findable by namespace URI. Model classes resolve
 * their EClass through eClass, and their accessors address features by id, so both lists depend on
 * the creation order in build. Small helpers create classes, enums, attributes and references with
 * shared defaults, so the settings that differ, such as containment, multiplicity, defaults,
 * unsettable and transient, are written per feature.
 */
package com.lanronia.sqltuner.core.model.impl;

import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.idera.sql.model.ifaces.IStatementContainer;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETEnumCaseExecution;
import com.lanronia.sqltuner.core.model.ETEnumExecutionMetrics;
import com.lanronia.sqltuner.core.model.ETEnumIndexOptimizationState;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETEnumOptimizationState;
import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETOracleSGASourceType;
import com.lanronia.sqltuner.core.model.ETOutline;
import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import com.lanronia.sqltuner.core.model.ETTuningSourceType;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import com.lanronia.sqltuner.core.model.TableColumnInfoElementBase;
import com.lanronia.sqltuner.core.model.TableModificationElement;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;

/**
 * The tuning model's package, built in code (no .ecore file). Classifiers and features are created in the order of
 * the ids in {@link ETTuningPackage}; {@link #init()} registers the package under its namespace URI so that XMI
 * resources can load it.
 */
public class ETTuningPackageImpl extends EPackageImpl implements ETTuningPackage {

    /**
     * Guards against building the package twice; later calls read the package back from the
     * registry instead.
     */
    private static boolean isInited = false;

    private ETTuningPackageImpl() {
        // Hands the tuning factory to EPackageImpl, so that factory is the one that creates
        // objects and converts data-type text for XMI.
        super(eNS_URI, ETTuningFactory.eINSTANCE);
    }

    public static ETTuningPackage init() {
        if (isInited) {
            return (ETTuningPackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);
        }
        ETTuningPackageImpl thePackage = new ETTuningPackageImpl();
        // The flag is set before building, so an init call reached during build takes the registry
        // branch.
        isInited = true;
        thePackage.build();
        // Freezing comes after build because it marks the metadata as complete; put then makes
        // this package the registry's answer for eNS_URI.
        thePackage.freeze();
        EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
        return thePackage;
    }

    /** The class with the given classifier id. */
    static EClass eClass(int classifierID) {
        // List position is used as the id, which holds only while every classifier is created in
        // ascending id order with none skipped; e.g. get(ET_TUNING_CASE) returns the case class
        // only if it was the classifier created at that position.
        return (EClass) ETTuningPackage.eINSTANCE.getEClassifiers().get(classifierID);
    }

    private void build() {
        setName(eNAME);
        setNsPrefix(eNS_PREFIX);
        setNsURI(eNS_URI);
        // Gives the package a resource under its namespace URI, so references to its classifiers
        // from model files can be written and resolved through that URI.
        createResource(eNS_URI);

        EClass job = cls(ET_TUNING_JOB, ETTuningJob.class);
        EClass tcase = cls(ET_TUNING_CASE, ETTuningCase.class);
        EClass source = cls(ET_CASE_SOURCE, ETCaseSource.class);
        EClass sourceType = cls(ET_TUNING_SOURCE_TYPE, ETTuningSourceType.class);
        // The three source kinds extend the generic source type, so the case source's sourceType
        // reference can hold any of them.
        EClass sqlFile = cls(ET_SQL_FILE_SOURCE_TYPE, ETSQLFileSourceType.class, sourceType);
        EClass dbObject = cls(ET_DB_OBJECT_SOURCE_TYPE, ETDBObjectSourceType.class, sourceType);
        EClass sga = cls(ET_ORACLE_SGA_SOURCE_TYPE, ETOracleSGASourceType.class, sourceType);
        EClass bindVariable = cls(ET_BIND_VARIABLE, ETBindVariable.class);
        EClass marker = cls(CASE_MARKER, CaseMarker.class);
        EClass outline = cls(ET_OUTLINE, ETOutline.class);
        EClass planGuide = cls(ET_PLAN_GUIDE, ETPlanGuide.class);
        EClass tableStats = cls(TABLE_STATISTICS_ELEMENT, TableStatisticsElement.class);
        EClass columnInfoBase = cls(TABLE_COLUMN_INFO_ELEMENT_BASE, TableColumnInfoElementBase.class);
        EClass columnInfo = cls(TABLE_COLUMN_INFO_ELEMENT, TableColumnInfoElement.class, columnInfoBase);
        EClass modification = cls(TABLE_MODIFICATION_ELEMENT, TableModificationElement.class);
        // Given Map.Entry as instance class and, below, features named key and value, this class
        // makes the statistics reference an EMap keyed by execution metric.
        EClass statisticsEntry = createEClass(ET_STATISTICS_ENTRY);
        initEClass(statisticsEntry, Map.Entry.class, "ETStatisticsEntry", false, false, false); //$NON-NLS-1$
        EEnum caseType = enm(ET_TUNING_CASE_TYPE, ETTuningCaseType.values());
        EEnum caseExecution = enm(ET_ENUM_CASE_EXECUTION, ETEnumCaseExecution.values());
        EEnum metrics = enm(ET_ENUM_EXECUTION_METRICS, ETEnumExecutionMetrics.values());
        EEnum markerType = enm(ET_ENUM_MARKER_TYPE, ETEnumMarkerType.values());
        EEnum optimizationState = enm(ET_ENUM_OPTIMIZATION_STATE, ETEnumOptimizationState.values());
        EEnum indexOptimizationState = enm(ET_ENUM_INDEX_OPTIMIZATION_STATE, ETEnumIndexOptimizationState.values());
        // Created in its place in the sequence, so that the classifiers after it keep list
        // positions equal to their ids.
        enm(ET_ENUM_SOURCE_TYPE, ETEnumSourceType.values());
        // The four data types marked serializable are written as text through the tuning factory;
        // IStatementContainer is not, and the one attribute using it is transient.
        EDataType path = initEDataType(createEDataType(IPATH), IPath.class, "IPath", true); //$NON-NLS-1$
        EDataType serverType = initEDataType(createEDataType(ENUM_SERVER_TYPE), EnumServerType.class, "EnumServerType", true); //$NON-NLS-1$
        EDataType hintType = initEDataType(createEDataType(ENUM_HINT_TYPE), EnumHintType.class, "EnumHintType", true); //$NON-NLS-1$
        EDataType objectIdentifier = initEDataType(createEDataType(OBJECT_IDENTIFIER), ObjectIdentifier.class, "ObjectIdentifier", true); //$NON-NLS-1$
        EDataType statementContainer = initEDataType(createEDataType(STATEMENT_CONTAINER), IStatementContainer.class, "IStatementContainer", false); //$NON-NLS-1$

        EcorePackage e = EcorePackage.eINSTANCE;
        EDataType string = e.getEString();
        EDataType bool = e.getEBoolean();

        // Features are appended in the order of these calls and each class's feature ids follow
        // that order, so adding, removing or reordering a call here changes what the accessors'
        // ids select.
        attrs(job, string, "name", "datasourceID", "datasourceAlias", "serverName", "serverVersion", "catalog", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "schema", "parsingUser"); //$NON-NLS-1$ //$NON-NLS-2$
        attr(job, "filterStyle", e.getEInt()); //$NON-NLS-1$
        attrs(job, bool, "generateCases", "detailAnalysis", "executionIterations", "sameCount", "sameOrder"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        // The default literal is parsed into the attribute's default, so an unset iterationsNumber
        // reads -1.
        attr(job, "iterationsNumber", e.getEInt()).setDefaultValueLiteral("-1"); //$NON-NLS-1$ //$NON-NLS-2$
        ref(job, "tuningCases", tcase, true, true); //$NON-NLS-1$
        ref(job, "sources", source, true, true); //$NON-NLS-1$
        attr(job, "serverType", serverType); //$NON-NLS-1$

        attr(tcase, "processed", bool); //$NON-NLS-1$
        attrs(tcase, string, "name", "id", "statement", "executableStatement", "displayText"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        attr(tcase, "type", caseType); //$NON-NLS-1$
        attr(tcase, "cost", e.getEFloatObject()); //$NON-NLS-1$
        attrs(tcase, string, "catalog", "schema"); //$NON-NLS-1$ //$NON-NLS-2$
        attrs(tcase, bool, "valid", "transformable"); //$NON-NLS-1$ //$NON-NLS-2$
        // Unsettable adds the set/unset state that the case's isSetExecutionState and
        // unsetExecutionState read and clear.
        attr(tcase, "executionState", caseExecution).setUnsettable(true); //$NON-NLS-1$
        attr(tcase, "selected", bool); //$NON-NLS-1$
        ref(tcase, "markers", marker, true, true); //$NON-NLS-1$
        ref(tcase, "statistics", statisticsEntry, true, true).setUnsettable(true); //$NON-NLS-1$
        attr(tcase, "optimizationState", optimizationState); //$NON-NLS-1$
        attr(tcase, "indexOptimizationState", indexOptimizationState); //$NON-NLS-1$
        // parent and childrenCases are each other's opposites; with childrenCases a containment,
        // parent acts as the container reference, and it is transient because the containing list
        // already records the tree when saved.
        EReference parent = ref(tcase, "parent", tcase, false, false); //$NON-NLS-1$
        EReference children = ref(tcase, "childrenCases", tcase, true, true); //$NON-NLS-1$
        parent.setEOpposite(children);
        parent.setTransient(true);
        children.setEOpposite(parent);
        ref(tcase, "source", source, false, false); //$NON-NLS-1$
        ref(tcase, "bindVariables", bindVariable, true, true); //$NON-NLS-1$
        attr(tcase, "sqlId", string); //$NON-NLS-1$
        attr(tcase, "childNo", e.getEIntegerObject()); //$NON-NLS-1$
        // Upper bound -1 turns the single-valued attribute created by attr into a list.
        attr(tcase, "setupStatements", string).setUpperBound(-1); //$NON-NLS-1$
        attr(tcase, "cleanupStatements", string).setUpperBound(-1); //$NON-NLS-1$
        ref(tcase, "tableStats", tableStats, true, true); //$NON-NLS-1$
        ref(tcase, "columnStats", columnInfo, true, true); //$NON-NLS-1$
        ref(tcase, "outlines", outline, true, true); //$NON-NLS-1$
        ref(tcase, "planGuides", planGuide, true, true); //$NON-NLS-1$
        attr(tcase, "hintType", hintType); //$NON-NLS-1$

        attrs(source, string, "name", "statement", "catalog", "schema", "sqlId"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        attr(source, "childNo", e.getEIntegerObject()); //$NON-NLS-1$
        // Single-valued containment: each case source owns one source-type object, which may be
        // any of the three subclasses.
        ref(source, "sourceType", sourceType, false, true); //$NON-NLS-1$
        ref(source, "globalBindVariables", bindVariable, true, true); //$NON-NLS-1$

        attr(sqlFile, "path", path); //$NON-NLS-1$
        attr(sqlFile, "lastModified", e.getELong()); //$NON-NLS-1$
        attr(dbObject, "objectIdentifier", objectIdentifier); //$NON-NLS-1$
        // Transient because IStatementContainer has no text form; this value is not saved and is
        // unset after a reload.
        attr(sga, "statement", statementContainer).setTransient(true); //$NON-NLS-1$

        attrs(bindVariable, string, "name", "type"); //$NON-NLS-1$ //$NON-NLS-2$
        attr(bindVariable, "value", e.getEJavaObject()); //$NON-NLS-1$
        attr(bindVariable, "position", e.getEInt()); //$NON-NLS-1$
        attr(bindVariable, "useNull", bool); //$NON-NLS-1$

        attr(marker, "type", markerType); //$NON-NLS-1$
        attrs(marker, string, "message", "variableName"); //$NON-NLS-1$ //$NON-NLS-2$

        attrs(outline, string, "name", "category", "hints"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        attrs(outline, bool, "enabled", "dropped"); //$NON-NLS-1$ //$NON-NLS-2$

        attrs(planGuide, string, "name", "sqlStatement", "moduleOrBatch", "params", "hints", "validationMsg"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        attrs(planGuide, bool, "disabled", "dropped"); //$NON-NLS-1$ //$NON-NLS-2$

        attrs(tableStats, string, "datasourceID", "status", "modificationStatus"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        attrs(tableStats, bool, "canAccessStatistics", "monitoring"); //$NON-NLS-1$ //$NON-NLS-2$
        ref(tableStats, "modificationMapList", modification, true, true); //$NON-NLS-1$

        // The base class contains a list of its own type, giving column info a tree;
        // TableColumnInfoElement inherits the list as a subclass.
        ref(columnInfoBase, "subElements", columnInfoBase, true, true); //$NON-NLS-1$
        // Same -1 default mechanism as iterationsNumber.
        attr(columnInfo, "daysValue", e.getEInt()).setDefaultValueLiteral("-1"); //$NON-NLS-1$ //$NON-NLS-2$
        attr(columnInfo, "indexed", bool); //$NON-NLS-1$

        // Modification elements nest the same way through their own subElements list.
        ref(modification, "subElements", modification, true, true); //$NON-NLS-1$

        // The names key and value are what EMF looks for in a map entry class; renaming them
        // breaks the statistics map.
        attr(statisticsEntry, "key", metrics); //$NON-NLS-1$
        attr(statisticsEntry, "value", e.getEBigDecimal()); //$NON-NLS-1$
    }

    private EClass cls(int id, Class<?> instanceClass, EClass... superTypes) {
        EClass eClass = createEClass(id);
        // Classes are concrete, not interfaces, and named after the interface's simple name, e.g.
        // ETTuningCase.
        initEClass(eClass, instanceClass, instanceClass.getSimpleName(), false, false, true);
        for (EClass superType : superTypes) {
            eClass.getESuperTypes().add(superType);
        }
        return eClass;
    }

    /**
     * The enum's Java class is read from the array's component type, e.g.
     * ETTuningCaseType.values() gives ETTuningCaseType, and literals are added in declaration
     * order.
     */
    private EEnum enm(int id, Enumerator[] literals) {
        EEnum eEnum = createEEnum(id);
        initEEnum(eEnum, literals.getClass().getComponentType(), literals.getClass().getComponentType().getSimpleName());
        for (Enumerator literal : literals) {
            addEEnumLiteral(eEnum, literal);
        }
        return eEnum;
    }

    private void attrs(EClass owner, EDataType type, String... names) {
        for (String name : names) {
            attr(owner, name, type);
        }
    }

    private EAttribute attr(EClass owner, String name, EClassifier type) {
        EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
        // Attributes start single-valued; callers widen them afterwards where needed.
        return add(owner, attribute, name, type, false);
    }

    private EReference ref(EClass owner, String name, EClass type, boolean many, boolean containment) {
        EReference reference = EcoreFactory.eINSTANCE.createEReference();
        reference.setContainment(containment);
        // Proxy resolution is off, so getters return referenced objects as stored without trying
        // to load proxies from other resources.
        reference.setResolveProxies(false);
        return add(owner, reference, name, type, many);
    }

    private <T extends EStructuralFeature> T add(EClass owner, T feature, String name, EClassifier type, boolean many) {
        feature.setName(name);
        feature.setEType(type);
        // -1 is Ecore's unbounded multiplicity.
        feature.setUpperBound(many ? -1 : 1);
        owner.getEStructuralFeatures().add(feature);
        return feature;
    }
}
