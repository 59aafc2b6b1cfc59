/*
 * Supplies the status column's icon and tooltip for tuning cases. getImage picks a base icon from
 * the root case's source type. Cases that are not optimized get an overlay from
 * CaseStatusLabelDecorator. The resulting image is cached in a static map under a key built by
 * getKeyForCase. The tooltip walks the marker types in enum order and stops at the first type that
 * produces text. When the data source is disconnected, checked types are replaced by a single
 * not-connected message.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETEnumOptimizationState;
import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.support.thunderbolt.ETTypeTranslator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class CaseStatusLabelProvider extends SummaryColumnLabelProvider {
	
	/**
	 * Static, so it is shared by every instance and data source. Its key holds the connection
	 * state but not the data source id, and entries are never removed.
	 */
	private static Map<String, Image> imageMap = new HashMap<String, Image>();
	private static final String LINE_SEP = System.getProperty("line.separator");//$NON-NLS-1$
	
	public CaseStatusLabelProvider(String dataSourceId) {
		super(dataSourceId);
	}
	
	@Override
	public Image getImage(Object element) {
		if(element instanceof ETTuningCase) {
			ETTuningCase tcase = (ETTuningCase)element;
			int enumValue = getEnumValue(tcase);
			
			// One image per key: icon, flags and connection state, or the optimized state, icon and
			// connection state.
			String key = getKeyForCase(tcase, enumValue);
			
			// A hit returns the exact Image stored earlier, including decorated images that were
			// created on first use.
			if(imageMap.containsKey(key))
				return imageMap.get(key);
			
	
			Image image;
			// Optimized cases show the plain base icon with no status overlay.
			if(ETEnumOptimizationState.OPTIMIZED.equals(tcase.getOptimizationState())) {
				image = getImage(enumValue);
			}
			else {
				CaseStatusLabelDecorator decorator = new CaseStatusLabelDecorator(dataSourceId);
				image = decorator.decorateImage(getImage(enumValue), element) ;
			}
			imageMap.put(key, image);
			return image;
		}
		// Any element that is not a tuning case gets the UNDEFINED icon and is not cached.
		return ETIconManager.getSharedCachedImage(ETSharedImageEnum.UNDEFINED);
	}
	
	private Image getCachedImage(ETSharedImageEnum image) {
		// Loads the icon through the plugin image path registered for this shared image, not
		// through the shared cache that getTunerCachedImage uses.
		Image img = ETIconManager.getPluginImage(
            SQLTunerUIPlugin.getSharedImageInfo(image).getImageFile());
		return img;
	}
	
	private Image getTunerCachedImage(ETSharedImageEnum image) {
		Image img = ETIconManager.getSharedCachedImage(image);
		return img;

	}
	
	@Override
	public String getToolTipText(Object element) {
		StringBuilder tooltip = new StringBuilder();
		boolean isNotConnectedMessage = true;
		
		// The element must be an ETTuningCase; any other type fails on this cast.
		ETTuningCase tcase = (ETTuningCase)element;
		for(ETEnumMarkerType markerType : ETEnumMarkerType.values()) {
			
			// Applicable transformations never appear in the tooltip.
			if(markerType == ETEnumMarkerType.APPLICABLE_TRANSFORMATION) {
				continue;
			}
			else if(!isDataSourceConnected() && checkMarkerType(markerType)) {
				// The not-connected message is added at most once. The loop then goes on, so the
				// next type that reaches appendToTooltip finds the tooltip non-empty and ends the
				// loop.
				if(isNotConnectedMessage) {
					tooltip.append(ETMessages.CaseStatusLabelProvider_6);
					isNotConnectedMessage = false;
				}
			}
			else {
				appendToTooltip(tooltip, tcase, markerType);
				// The first type that leaves any text ends the walk, so at most one marker section
				// follows the optional not-connected message.
				if(tooltip.length() > 0) {
					break;
				}
			}
			
		}
		
		// Returning null rather than an empty string means no tooltip is shown.
		return tooltip.length() == 0 ? null : tooltip.toString();
	}
	
	/**
	 * When the type has markers, this adds a blank line after any earlier text, then the type's
	 * header (types without a case get none), then a line break and the marker list. With no
	 * markers, the list is empty and nothing is added.
	 */
	private void appendToTooltip(StringBuilder tooltip, ETTuningCase tuningCase, ETEnumMarkerType markerType) {
		Collection<CaseMarker> markers = TunerUIUtils.getMarkers(tuningCase, markerType);
		if(markers.size() > 0) {
			if(tooltip.length() > 0) {
				tooltip.append(LINE_SEP);
				tooltip.append(LINE_SEP);
			}
			switch(markerType) {
			case BIND_VARIABLE:
			case SEMANTIC:
			case SEMANTIC_TABLE:
				tooltip.append(ETMessages.CaseStatusLabelProvider_0);
				break;
			case CACHE_FAIL:
				tooltip.append(ETMessages.CaseStatusLabelProvider_3);
				break;
			case EXECUTION_FAIL:
				tooltip.append(ETMessages.CaseStatusLabelProvider_2);
				break;
			case NO_STATS:
				tooltip.append(ETMessages.CaseStatusLabelProvider_4);
				break;
			case NOT_APPLICABLE_TRANSFORMATION:
				tooltip.append(ETMessages.CaseStatusLabelProvider_1);
				break;
			case SEMANTIC_COLUMN:
				tooltip.append(ETMessages.CaseStatusLabelProvider_5);
				break;
			default: break;
			}
			tooltip.append(LINE_SEP);
		}
		
		tooltip.append(createTooltipType(tuningCase, markerType, false));
}
	
	/**
	 * Each marker becomes " - " plus its message, with one trailing line feed stripped. Markers
	 * are joined by ";" and a line separator, and the last one ends with ".". For example,
	 * messages "A\n" and "B" give " - A;" + separator + " - B.". No markers gives "".
	 */
	protected String createTooltipType(ETTuningCase tuningCase, ETEnumMarkerType markerType, boolean actionsApplied) {
		Collection<CaseMarker> markers = TunerUIUtils.getMarkers(tuningCase, markerType);
		StringBuilder tooltip = new StringBuilder();
		String begining = " - "; //$NON-NLS-1$
		Iterator<CaseMarker> iterator = markers.iterator();
		while (iterator.hasNext()) {
			CaseMarker marker = iterator.next();
			tooltip.append(begining);
			tooltip.append(TunerUIUtils.getMessageFromMarker(marker));
			
			int lastNewLineIndex = tooltip.lastIndexOf("\n"); //$NON-NLS-1$
			if(lastNewLineIndex == tooltip.length() - 1) {
				tooltip.deleteCharAt(lastNewLineIndex);
			}
			
			if (iterator.hasNext()) {
				tooltip.append(new StringBuilder(";").append(LINE_SEP).toString()); //$NON-NLS-1$
			} else {
				tooltip.append("."); //$NON-NLS-1$
			}
		}
		return tooltip.toString();
	}
	
	/**
	 * A value of 0 maps to UNDEFINED. ACTIVESQL comes from the shared cache, and every other value
	 * is resolved through ETSharedImageEnum.getEnum and the plugin image file.
	 */
	private Image getImage(int enumValue) {
		if(enumValue  == 0) {
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.UNDEFINED);
		}
		else if(enumValue == ETSharedImageEnum.ACTIVESQL_VALUE) {
			return getTunerCachedImage(ETSharedImageEnum.ACTIVESQL);
		}
		else {
			return getCachedImage(ETSharedImageEnum.getEnum(enumValue));
		}
	}
	
	
	
	private int getEnumValue(ETTuningCase tuningCase) {
		// Only root cases that have a source get a source-type icon. Child cases, cases with no
		// source, and unmatched source types return 0, which getImage shows as UNDEFINED.
		if(tuningCase.getParent() == null && tuningCase.getSource() != null) {
			ETEnumSourceType sourceType = tuningCase.getSource().getSourceType().getType();

			// image values of the source types
			if(sourceType == ETEnumSourceType.SQLFILE) {
				return ETSharedImageEnum.SQL_EDITOR_VALUE;
			}
			else if(sourceType == ETEnumSourceType.CUSTOM) {
				return ETSharedImageEnum.GENERAL_SQL_VALUE;
			}
			else if(sourceType == ETEnumSourceType.DBOBJECT) {
				ObjectIdentifier objId = ((ETDBObjectSourceType)tuningCase.getSource().getSourceType()).getObjectIdentifier();
				
				// A database object's own type is translated to an element type and then mapped to
				// the matching image enum.
				ETElementTypeEnum typeEnum = ETTypeTranslator.toETElementTypeEnum(objId.getType_(), null);
				ETSharedImageEnum imageEnum = TunerUIUtils.getImageEnum(typeEnum);
				return imageEnum.getValue();
			}
			else if(sourceType == ETEnumSourceType.ORACLESGA) {
				return ETSharedImageEnum.ACTIVESQL_VALUE;
			}	
		}
		return 0;
	}
	
	/**
	 * For example, a non-optimized case with icon value 5, flags 2 and a disconnected data source
	 * gives "52false". An optimized case gives the state's text, then the icon value, then the
	 * connection flag.
	 */
	private String getKeyForCase(ETTuningCase tcase, int enumValue) {
		String key = ""; //$NON-NLS-1$
		if(ETEnumOptimizationState.OPTIMIZED.equals(tcase.getOptimizationState()) ) {
			key = ETEnumOptimizationState.OPTIMIZED.toString() + enumValue;
		}
		else {
			key = enumValue + "";  //$NON-NLS-1$
			key += TunerUtils.computeFlags(tcase);
		}
		key += isDataSourceConnected();
		return key;
	}
}
