/*
 * Builds the object-index query for a database object search that is limited to the object types
 * the tuner supports. The search scope's datasources become an OR of server selections. The search
 * text is split into catalog, schema and a name prefix according to the server type. These are
 * then ANDed with an object type set selection.
 */
package com.lanronia.sqltuner.ui.search.dbobjects;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.common.datasource.core.support.IETDatasource;
import com.lanronia.dbconnection.EnumServerType;
import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.EnumObjectType;
import com.lanronia.dbobject.generic.GenericFactory;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.objectindex.selections.CompositeSelection;
import com.lanronia.objectindex.selections.ObjectIdentifierSelection;
import com.lanronia.objectindex.selections.ObjectTypeSetSelection;
import com.lanronia.objectindex.selections.Selection;
import com.lanronia.objectindex.selections.ServerIdentifierSelection;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.talon.core.objectlookup.DatabaseObjectFilter;
import com.lanronia.talon.core.objectlookup.IDatabaseSearchScope;
import com.lanronia.talon.core.support.thunderbolt.ETTypeTranslator;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.runtime.Assert;

public class TunerTypesFilter extends DatabaseObjectFilter
{

	public TunerTypesFilter( String subText, DatabaseObjectFilter parentFilter )
	{
		super( subText, parentFilter );
	}

	public TunerTypesFilter( String text, IDatabaseSearchScope scope )
	{
		super( text, scope );
	}

	/**
	 * Combines three conditions: a supported object type, a case-insensitive name pattern, and
	 * membership in one of the scope's servers. It returns null when there are no supported types.
	 */
	@Override
	public Selection getIndexSelection()
	{
        IETDatasource[] datasources = getSearchScope().enclosingDatasources();
        Assert.isNotNull(datasources);

		EnumServerType serverType = null;
		ServerIdentifier serverID = null;
		CompositeSelection.Or or =  new com.lanronia.objectindex.selections.CompositeSelection.Or();
		// Each datasource adds one ORed server selection. serverID and serverType end up holding
		// the last datasource's values, and only those decide how the text is split below. With no
		// datasources both stay null, so no catalog or schema is set.
		for(int i=0;i<datasources.length;i++) {
			IETDatasource datasource = datasources[i];
			serverID = (ServerIdentifier) datasource.getData();
			or.add(new ServerIdentifierSelection(serverID, true));
			serverType = serverID.getServerType();
		}
	
		// Decompose the subString, it's trivially a Catalog.Schema.Prefix 
		String searchText = getText();
		Assert.isNotNull(searchText);
		ObjectIdentifier objectIdentifier = GenericFactory.eINSTANCE.createObjectIdentifier();
		// A dot at index 0 does not split the text, so ".x" becomes the name pattern ".x*".
		if (searchText.indexOf('.')>0) {
			String schemaCatalog = searchText.substring(0, searchText.indexOf('.'));
			searchText = searchText.substring(searchText.indexOf('.')+1);

			// For these servers the first part is a catalog, and SQL Server also takes a second
			// part as the schema: "db.dbo.ord" gives catalog db, schema dbo and name "ord*". Other
			// servers treat the first part as a schema: "HR.EMP" gives schema HR and name "EMP*".
			if ((serverType == EnumServerType.SQLSERVER) || (serverType == EnumServerType.SYBASE) || (serverType == EnumServerType.MYSQL)) {
				objectIdentifier.setCatalog(schemaCatalog);
				if ((serverType == EnumServerType.SQLSERVER) && (searchText.indexOf('.')>0)) {
					objectIdentifier.setSchema(searchText.substring(0, searchText.indexOf('.')));
					searchText = searchText.substring(searchText.indexOf('.')+1);
				}
			} else {
				objectIdentifier.setSchema(schemaCatalog);
			}
		} else if ((serverType == EnumServerType.SQLSERVER) || (serverType == EnumServerType.SYBASE) || (serverType == EnumServerType.MYSQL)) {
			// Unqualified text on catalog-based servers searches within the catalog of the last
			// datasource's server identifier.
			objectIdentifier.setCatalog(serverID.getCatalog());
		} 
		// The appended '*' turns the remaining text into a prefix match.
		objectIdentifier.setName(searchText+'*');
	
		ETElementTypeEnum[] types = TunerUtils.getSupportedTypes();
		
		//Apply object type filter using only datatypes we care about
        Collection<EnumObjectType> obIDTypes = new LinkedList<EnumObjectType>();

        for (int i = 0; i < types.length; i++)
        {
            // One entry is added per supported type, so the list is empty only when
            // getSupportedTypes returns an empty array.
            obIDTypes.add(ETTypeTranslator.toEnumObjectType(types[i]));
        }

        if (obIDTypes.size() > 0)
		{
            Selection typeSel = new ObjectTypeSetSelection( obIDTypes );
            Selection nameSel = new ObjectIdentifierSelection( objectIdentifier );
            ((ObjectIdentifierSelection)nameSel).setCaseSensitive(false);
            return CompositeSelection.and(Arrays.asList( typeSel, nameSel, or));
		}
		else
		{
			return null;
		}
	}
}
