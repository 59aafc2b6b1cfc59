/*
 * Creates tuning-model objects by classifier id and turns the model's custom data types into and
 * out of the text stored in XMI. create dispatches each class id to a constructor call, except the
 * statistics entry, which gets a dynamic map entry. createFromString and convertToString handle
 * paths, the two enum types and object identifiers themselves and pass any other type, any other
 * package's type and null values to the EMF defaults. Each method reads back what the other
 * writes, except that an empty catalog, schema or name comes back as null.
 */
package com.lanronia.sqltuner.core.model.impl;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETOracleSGASourceType;
import com.lanronia.sqltuner.core.model.ETOutline;
import com.lanronia.sqltuner.core.model.ETPlanGuide;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.model.ETTuningPackage;
import com.lanronia.sqltuner.core.model.ETTuningSourceType;
import com.lanronia.sqltuner.core.model.TableColumnInfoElement;
import com.lanronia.sqltuner.core.model.TableModificationElement;
import com.lanronia.sqltuner.core.model.TableStatisticsElement;

/**
 * The factory of the tuning model; also converts the model's data types (enums, {@link IPath}, {@link ObjectIdentifier})
 * from and to their XMI text.
 */
public class ETTuningFactoryImpl extends EFactoryImpl implements ETTuningFactory {

    public static ETTuningFactory init() {
        // Reuses the factory the registry already holds for the namespace URI and builds a new one
        // only when none is registered.
        ETTuningFactory factory = (ETTuningFactory) EPackage.Registry.INSTANCE.getEFactory(ETTuningPackage.eNS_URI);
        return factory != null ? factory : new ETTuningFactoryImpl();
    }

    @Override
    public EObject create(EClass eClass) {
        // The ids are ETTuningPackage's classifier ids, so each case must stay aligned with the
        // class created at that id in the package.
        switch (eClass.getClassifierID()) {
        case ETTuningPackage.ET_TUNING_JOB: return createETTuningJob();
        case ETTuningPackage.ET_TUNING_CASE: return createETTuningCase();
        case ETTuningPackage.ET_CASE_SOURCE: return createETCaseSource();
        case ETTuningPackage.ET_TUNING_SOURCE_TYPE: return createETTuningSourceType();
        case ETTuningPackage.ET_SQL_FILE_SOURCE_TYPE: return createETSQLFileSourceType();
        case ETTuningPackage.ET_DB_OBJECT_SOURCE_TYPE: return createETDBObjectSourceType();
        case ETTuningPackage.ET_ORACLE_SGA_SOURCE_TYPE: return createETOracleSGASourceType();
        case ETTuningPackage.ET_BIND_VARIABLE: return createETBindVariable();
        case ETTuningPackage.CASE_MARKER: return createCaseMarker();
        case ETTuningPackage.ET_OUTLINE: return createETOutline();
        case ETTuningPackage.ET_PLAN_GUIDE: return createETPlanGuide();
        case ETTuningPackage.TABLE_STATISTICS_ELEMENT: return createTableStatisticsElement();
        case ETTuningPackage.TABLE_COLUMN_INFO_ELEMENT: return createTableColumnInfoElement();
        case ETTuningPackage.TABLE_MODIFICATION_ELEMENT: return createTableModificationElement();
        // The entry class has Map.Entry as its instance class and no implementation of its own, so
        // a dynamic map entry is built from the EClass; this is what lets a case's statistics act
        // as an EMap.
        case ETTuningPackage.ET_STATISTICS_ENTRY: return new MinimalEObjectImpl.Container.Dynamic.BasicEMapEntry<Object, Object>(eClass);
        default:
            // Any EClass id without a case above, TABLE_COLUMN_INFO_ELEMENT_BASE among them, ends
            // here.
            throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object createFromString(EDataType eDataType, String value) {
        if (value != null && eDataType.getEPackage() == getEPackage()) {
            switch (eDataType.getClassifierID()) {
            case ETTuningPackage.IPATH:
                // Reads the form written by toPortableString, e.g. "sql/q1.sql" becomes a relative
                // path with two segments.
                return Path.fromPortableString(value);
            case ETTuningPackage.ENUM_SERVER_TYPE:
            case ETTuningPackage.ENUM_HINT_TYPE:
                // Matches the constant's name exactly, the same text convertToString writes with
                // name(); an unknown name throws IllegalArgumentException.
                return Enum.valueOf((Class<Enum>) eDataType.getInstanceClass(), value);
            case ETTuningPackage.OBJECT_IDENTIFIER:
                // The -1 limit keeps trailing empty parts, so "/sales/dbo/" still yields four
                // parts with an empty name; text with fewer than three slashes makes the indexing
                // below throw.
                String[] parts = value.split("/", -1); //$NON-NLS-1$
                ObjectIdentifier identifier = GenericFactory.eINSTANCE.createObjectIdentifier();
                // An empty first part means no type; otherwise it must be an EnumObjectType
                // constant name, e.g. "/sales/dbo/orders" gives type null, catalog sales, schema
                // dbo and name orders.
                identifier.setType(parts[0].isEmpty() ? null : EnumObjectType.valueOf(parts[0]));
                identifier.setCatalog(decode(parts[1]));
                identifier.setSchema(decode(parts[2]));
                identifier.setName(decode(parts[3]));
                return identifier;
            }
        }
        Object result = super.createFromString(eDataType, value);
        // the reflective default gives the literal; the model holds the Java enum constant
        return result instanceof EEnumLiteral ? ((EEnumLiteral) result).getInstance() : result;
    }

    @Override
    public String convertToString(EDataType eDataType, Object value) {
        if (value != null && eDataType.getEPackage() == getEPackage()) {
            switch (eDataType.getClassifierID()) {
            case ETTuningPackage.IPATH:
                return ((IPath) value).toPortableString();
            case ETTuningPackage.ENUM_SERVER_TYPE:
            case ETTuningPackage.ENUM_HINT_TYPE:
                return ((Enum<?>) value).name();
            case ETTuningPackage.OBJECT_IDENTIFIER:
                // type/catalog/schema/name, each part URI-encoded; an empty part is null
                ObjectIdentifier identifier = (ObjectIdentifier) value;
                // E.g. a null type, a null catalog, schema dbo and name a/b give "//dbo/a%2Fb",
                // since the slash inside the name is escaped and cannot be taken for a separator.
                return encode(identifier.getType()) + '/' + encode(identifier.getCatalog()) + '/'
                        + encode(identifier.getSchema()) + '/' + encode(identifier.getName());
            }
        }
        return super.convertToString(eDataType, value);
    }

    private static String encode(Object part) {
        // Passing false means even text that already looks escaped, like %2F, has its percent sign
        // escaped, so decode restores the exact original characters.
        return part == null ? "" : URI.encodeSegment(part.toString(), false); //$NON-NLS-1$
    }

    private static String decode(String part) {
        // Undoes encode; the empty part maps back to null.
        return part.isEmpty() ? null : URI.decode(part);
    }

    /**
     * Constructors such as ETTuningCaseImpl's are protected, so code outside this package and its
     * subclasses creates model objects through these methods.
     */
    public ETTuningJob createETTuningJob() {
        return new ETTuningJobImpl();
    }

    public ETTuningCase createETTuningCase() {
        return new ETTuningCaseImpl();
    }

    public ETCaseSource createETCaseSource() {
        return new ETCaseSourceImpl();
    }

    public ETTuningSourceType createETTuningSourceType() {
        return new ETTuningSourceTypeImpl();
    }

    public ETSQLFileSourceType createETSQLFileSourceType() {
        return new ETSQLFileSourceTypeImpl();
    }

    public ETDBObjectSourceType createETDBObjectSourceType() {
        return new ETDBObjectSourceTypeImpl();
    }

    public ETOracleSGASourceType createETOracleSGASourceType() {
        return new ETOracleSGASourceTypeImpl();
    }

    public ETBindVariable createETBindVariable() {
        return new ETBindVariableImpl();
    }

    public CaseMarker createCaseMarker() {
        return new CaseMarkerImpl();
    }

    public ETOutline createETOutline() {
        return new ETOutlineImpl();
    }

    public ETPlanGuide createETPlanGuide() {
        return new ETPlanGuideImpl();
    }

    public TableStatisticsElement createTableStatisticsElement() {
        return new TableStatisticsElementImpl();
    }

    public TableColumnInfoElement createTableColumnInfoElement() {
        return new TableColumnInfoElementImpl();
    }

    public TableModificationElement createTableModificationElement() {
        return new TableModificationElementImpl();
    }
}
