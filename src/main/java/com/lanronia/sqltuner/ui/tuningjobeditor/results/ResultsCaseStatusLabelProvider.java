/*
 * Supplies the status column's icon and tooltip for tuning cases. getImage builds a string key
 * from the case's optimization and execution state, then resolves the shared image once per key
 * and caches it in a static map. getToolTipText walks the marker types in enum order and skips
 * APPLICABLE_TRANSFORMATION. While the data source is disconnected, any type accepted by
 * checkMarkerType adds one not-connected message. Any other type goes to appendToTooltip, which
 * adds a header and the per-marker list from createTooltipType, and the first type that adds text
 * ends the walk.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETEnumOptimizationState;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class ResultsCaseStatusLabelProvider extends ResultsColumnLabelProvider {
	
	private static final String LINE_SEP = System.getProperty("line.separator"); //$NON-NLS-1$


	/**
	 * Keyed by getKeyForCase; static, so every instance shares one cache, and nothing here ever
	 * removes entries.
	 */
	private static Map<String, Image> imageMap = new HashMap<String, Image>();

	public ResultsCaseStatusLabelProvider(String datasourceProfileID) {
		super(datasourceProfileID) ;
	}

	public Image getImage(Object element) {
		if (element instanceof ETTuningCase) {
			ETTuningCase tcase = (ETTuningCase) element;

			// Every optimized case shares one key, and all others share a key per execution state,
			// so a lookup hit returns the same image getImageForCase would choose.
			String key = getKeyForCase(tcase);
			if (imageMap.containsKey(key)) {
				return imageMap.get(key);
			}
			Image image = getImageForCase(tcase);
			imageMap.put(key, image);
			return image;
		}
		// Elements that are not tuning cases get the undefined icon and are not cached.
		return ETIconManager.getSharedCachedImage(ETSharedImageEnum.UNDEFINED);
	}

	@Override
	public String getToolTipText(Object element) {

		
		StringBuilder tooltip = new StringBuilder();
		// Several marker types can trigger the disconnected branch, and this flag keeps the
		// message to a single copy.
		boolean isNotConnectedMessage = true; 
		//loop through the list of markers and return the tooltip
		ETTuningCase tcase = (ETTuningCase) element;
		
		ETEnumMarkerType[] values = ETEnumMarkerType.values();
		for (ETEnumMarkerType markerType : values) {
			//Ignore APPLICABLE_TRANSFORMATION since it doesn't signal a warning/error
			if ( markerType != ETEnumMarkerType.APPLICABLE_TRANSFORMATION ) { 
				if (!isDataSourceConnected() && checkMarkerType(markerType)){
					if(isNotConnectedMessage) {
						tooltip.append(ETMessages.CaseStatusLabelProvider_6);
						isNotConnectedMessage = false;
					}
				}
				else {
					// Comparing the length before and after the call is how the loop learns
					// whether this marker type had any markers.
					int lengthBefore = tooltip.length();
					appendToTooltip(tooltip,tcase,markerType);
					// Once a marker type adds text, the loop stops. So the tooltip holds at most the
					// not-connected message plus one marker type's details.
					if(tooltip.length() > lengthBefore) 	// if this marker type added something to the buffer, get out of the loop
						break;
				}
			}
		}

		// Returns null rather than an empty string when no marker type contributed text.
		return tooltip.length() == 0 ? null : tooltip.toString();

	}
	
	/**
	 * Add some header text and call code to append details 
	 * @param tooltip
	 * @param tuningCase
	 * @param markerType
	 */
	private void appendToTooltip(StringBuilder tooltip, ETTuningCase tuningCase, ETEnumMarkerType markerType) 
	{
		Collection<CaseMarker> markers = TunerUIUtils.getMarkers(tuningCase, markerType);
		// The header is written only when markers exist; a blank line first separates it from text
		// already present, such as the not-connected message.
		if (markers.size() > 0) {
			if (tooltip.length() > 0) {
				tooltip.append(LINE_SEP);
				tooltip.append(LINE_SEP);
			}
			// There is no default branch, so a marker type not listed still gets the trailing
			// separator and its marker list, but no header text.
			switch (markerType) {
			case SEMANTIC:
			case BIND_VARIABLE:
			case SEMANTIC_TABLE:
				tooltip.append(ETMessages.CaseStatusLabelProvider_0);
				break;
			case EXECUTION_FAIL:
				tooltip.append(ETMessages.CaseStatusLabelProvider_2);
				break;
			case CACHE_FAIL:
				tooltip.append(ETMessages.CaseStatusLabelProvider_3);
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
			}
			tooltip.append(LINE_SEP);
		}
		// Runs even with no markers, in which case createTooltipType returns an empty string and
		// nothing is added.
		tooltip.append(createTooltipType(tuningCase, markerType, false));
	}
	
	/**
	 * Each marker becomes " - " plus its message, followed by ";" and a line separator, or by "."
	 * for the last one; markers A and B give " - A;<sep> - B.".
	 */
	protected String createTooltipType(ETTuningCase tuningCase, ETEnumMarkerType markerType, boolean actionsApplied) {
		Collection<CaseMarker> markers = TunerUIUtils
				.getMarkers(tuningCase, markerType);
		StringBuilder tooltip = new StringBuilder();
		String begining = " - "; //$NON-NLS-1$
		for(Iterator<CaseMarker> iterator = markers.iterator(); iterator.hasNext();){
			CaseMarker marker = iterator.next();
			tooltip.append(begining);
			tooltip.append(TunerUIUtils.getMessageFromMarker(marker));
			// Drops a single trailing newline from the message so the ";" or "." ends the
			// message's own line.
			int lastNewLineIndex = tooltip.lastIndexOf("\n"); //$NON-NLS-1$
			if(lastNewLineIndex == tooltip.length()-1)
				tooltip.deleteCharAt(lastNewLineIndex);
			if(iterator.hasNext())
				tooltip.append(";" +LINE_SEP); //$NON-NLS-1$
			else
				tooltip.append("."); //$NON-NLS-1$
		}
		return tooltip.toString();
	}


	private Image getImageForCase(ETTuningCase tcase) {
		// The optimized state takes precedence over any execution state.
		if (ETEnumOptimizationState.OPTIMIZED.equals(tcase.getOptimizationState())) {
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.SELECT);
		}
		// Execution-state values 0 to 3 each pick a checkmark icon; any other value falls back to
		// the same icon as 0.
		switch (tcase.getExecutionState().getValue()) {
		case 0:
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.CHECKMARK_PENDING);			
		case 1:
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.CHECKMARK_IN_PROGRESS);
		case 2:
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.CHECKMARK_COMPLETED);
		case 3:
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.CHECKMARK_FAILED);	
		default:
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.CHECKMARK_PENDING);
		}
	}

	/**
	 * The key must change whenever getImageForCase's choice changes, or a stale cached image would
	 * be returned for the new state.
	 */
	private String getKeyForCase(ETTuningCase tcase) {
		String key = ""; //$NON-NLS-1$
		if (ETEnumOptimizationState.OPTIMIZED.equals(tcase.getOptimizationState())) {
			key = ETEnumOptimizationState.OPTIMIZED.toString();
		} else {
			key = new StringBuilder().append(tcase.getExecutionState()).toString();
		}
		return key;
	}
}
