/*
 * Checks the index selection that TunerTypesFilter builds from typed text and a single-datasource
 * scope. The text splits at dots into qualifiers and a name prefix. For PostgreSQL that is schema
 * and name, and for SQL Server it is catalog, schema and name. A match further needs a supported
 * object type and the scope's own server.
 */
package com.lanronia.sqltuner.ui.search.dbobjects;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.lanronia.common.datasource.core.support.ETDatasource;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.selections.Selection;
import com.lanronia.talon.core.objectlookup.ETSingleDatasourceDatabaseSearchScope;

/** The typed text becomes a name-prefix selection limited to supported types and the scope's server. */
class TunerTypesFilterTest {

    /**
     * Builds an identifier to test against. Catalog is null for the PostgreSQL objects.
     */
    private static ObjectIdentifier object(String catalog, String schema, String name, EnumObjectType type) {
        ObjectIdentifier id = GenericFactory.eINSTANCE.createObjectIdentifier();
        id.setCatalog(catalog);
        id.setSchema(schema);
        id.setName(name);
        id.setType(type);
        return id;
    }

    @Test
    void schemaDotPrefixSelectsSupportedObjectsOfTheScopeServer() {
        IETDatasource ds = new ETDatasource("pg", "pg", "jdbc:postgresql://h/db", "u", "p", EnumServerType.POSTGRESQL, "15");
        // The datasource's data is the ServerIdentifier that the selection is expected to accept.
        ServerIdentifier server = (ServerIdentifier) ds.getData();
        Selection selection = new TunerTypesFilter("HR.emp", new ETSingleDatasourceDatabaseSearchScope(ds)).getIndexSelection();

        // "HR.emp" matches schema hr and name EMPLOYEES, so both parts compare regardless of case,
        // and the name only has to start with the text.
        assertTrue(selection.matches(server, object(null, "hr", "EMPLOYEES", EnumObjectType.TABLE)));
        assertFalse(selection.matches(server, object(null, "sales", "EMPLOYEES", EnumObjectType.TABLE)));
        // DEPT_EMP contains EMP but does not start with it, so it is rejected.
        assertFalse(selection.matches(server, object(null, "hr", "DEPT_EMP", EnumObjectType.TABLE)));
        // The name matches, but INDEX is not among the accepted types.
        assertFalse(selection.matches(server, object(null, "hr", "EMP_IDX", EnumObjectType.INDEX)));
        // A separately built identifier with the same URL and user is still not accepted as the
        // scope's server.
        ServerIdentifier other = new ServerIdentifier(EnumServerType.POSTGRESQL, "jdbc:postgresql://h/db", "u", "p");
        assertFalse(selection.matches(other, object(null, "hr", "EMPLOYEES", EnumObjectType.TABLE)));
    }

    @Test
    void sqlServerTextSplitsIntoCatalogSchemaAndName() {
        IETDatasource ds = new ETDatasource("ss", "ss", "jdbc:sqlserver://h", "u", "p", EnumServerType.SQLSERVER, "10.0");
        ServerIdentifier server = (ServerIdentifier) ds.getData();
        // Three parts for SQL Server: catalog sales, schema dbo and name prefix Ord.
        Selection selection = new TunerTypesFilter("sales.dbo.Ord", new ETSingleDatasourceDatabaseSearchScope(ds)).getIndexSelection();

        assertTrue(selection.matches(server, object("sales", "dbo", "Orders", EnumObjectType.VIEW)));
        // Only the catalog differs here, and that alone rejects the object.
        assertFalse(selection.matches(server, object("hr", "dbo", "Orders", EnumObjectType.VIEW)));
    }
}
