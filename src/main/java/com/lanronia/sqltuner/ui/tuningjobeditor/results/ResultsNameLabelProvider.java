/*
 * Supplies the name column of the results grid: the text, icon and tooltip for each tuning case.
 * Text is the case name, or a display name for transformation cases. Icons are chosen only for
 * root cases, from their source type. Tooltips join a bracketed source name with a hint
 * description, transformation marker messages or the case display text, then rewrap long results
 * on word boundaries. Every image handed out is recorded in images so that dispose can unregister
 * them all.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;
import com.lanronia.dbobject.generic.ObjectIdentifier;
import com.lanronia.sqltuner.core.model.CaseMarker;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETDBObjectSourceType;
import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETEnumSourceType;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.talon.core.support.thunderbolt.ETTypeTranslator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.graphics.Image;

/**
 * The Results grid
 */
public class ResultsNameLabelProvider extends ResultsColumnLabelProvider {

	/**
	 * Character count beyond which the tooltip is rewrapped; it is also the running line length
	 * past which the next word starts a new line.
	 */
	private static final int MAX_TOOLTIP_WIDTH = 80;

	private static final String LEFT_P = "["; //$NON-NLS-1$
	private static final String RIGHT_P = "]"; //$NON-NLS-1$

	private static final String WHITE_SPACE = " "; //$NON-NLS-1$
	/**
	 * Platform line separator, used both to split the raw tooltip into lines and to join wrapped
	 * lines and marker entries.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$

	private static final String PERIOD = "."; //$NON-NLS-1$


	/**
	 * Holds every image returned by the two cached-image helpers; dispose passes the whole list to
	 * the icon manager.
	 */
	protected List<Image> images = new ArrayList<Image>();


	public ResultsNameLabelProvider(String dataSourceId) {
		super(dataSourceId);
	}
	
	@Override
	public String getText(Object element) {
		ETTuningCase tcase = (ETTuningCase)element;
		if(tcase.getType()==ETTuningCaseType.TRANSFORMATION) {
			return TunerUIUtils.getDisplayNameForTransformationCase(tcase);
		}
		return tcase.getName();
	}

	public Image getImage(Object element) {
		ETTuningCase tuningCase = (ETTuningCase) element;
		// Child cases never get an icon. A root case gets one only when it has a source of one of
		// the four handled types; otherwise the result is null.
		if (tuningCase.getParent() == null) {
			// at case level
			if (tuningCase.getSource() != null) {
				// case is associated with a named source
				ETEnumSourceType sourceType = tuningCase.getSource().getSourceType().getType();
				if (sourceType == ETEnumSourceType.SQLFILE) {
					return getCachedImage(ETSharedImageEnum.SQL_EDITOR);
				} else if (sourceType == ETEnumSourceType.CUSTOM) {
					return getCachedImage(ETSharedImageEnum.GENERAL_SQL);
				} else if (sourceType == ETEnumSourceType.DBOBJECT) {
					// For database object sources the icon follows the object's type: the
					// identifier's type is translated to an element type, which is then mapped to
					// a shared image.
					ETDBObjectSourceType type = (ETDBObjectSourceType) tuningCase.getSource().getSourceType();
					ObjectIdentifier objId = type.getObjectIdentifier();
					final ETElementTypeEnum typeEnum = ETTypeTranslator
							.toETElementTypeEnum(objId.getType_(), null);
					ETSharedImageEnum imageEnum = TunerUIUtils.getImageEnum(typeEnum);
					return getCachedImage(imageEnum);
				} else if (sourceType == ETEnumSourceType.ORACLESGA) {
					return getTunerCachedImage(ETSharedImageEnum.ACTIVESQL);
				}
			}
		}
		return null;
	}

	@Override
	public String getToolTipText(Object element) {
		String tooltip = null;
		ETTuningCase tcase = (ETTuningCase)element;
		if(tcase != null) {
			tooltip = getFormattedTooltip(tcase);
		}
		return tooltip;
	}


	/**
	 * Builds the text first and wraps it only if it exceeds MAX_TOOLTIP_WIDTH characters. A hint
	 * type takes precedence over the case type. A SQL rewrite case without a hint has no tooltip,
	 * even when a source prefix was built.
	 */
	private String getFormattedTooltip(ETTuningCase tcase) {
		String formattedTooltip = null;
		String sourceName = getSourceName(tcase);
		StringBuilder tooltip = new StringBuilder();

		// Only root cases with a non-custom source have a source name, which is shown as a prefix
		// such as "[scripts/a.sql] ".
		if (sourceName != null) {
			tooltip.append(LEFT_P);
			tooltip.append(sourceName);
			tooltip.append(RIGHT_P);
			tooltip.append(WHITE_SPACE);
		}

		if (tcase.getHintType() != null) {
			// A hint with no description adds nothing beyond the prefix.
			tooltip.append(tcase.getHintType().getDescription() != null ? tcase.getHintType().getDescription() : "");
		}
		else if (tcase.getType() == ETTuningCaseType.SQL_REWRITE){
			return null;
		}
		else if (tcase.getType() == ETTuningCaseType.TRANSFORMATION) {
			// Marker types are tried in declaration order until the builder is non-empty. When a
			// source prefix is already present, this stops after the first type.
			for (ETEnumMarkerType markerType : ETEnumMarkerType.values()) {
				tooltip.append(createTooltipType(tcase, markerType, true));
				if (tooltip.length() > 0) {
					break;
				}
			}
		} else {
			tooltip.append(tcase.getDisplayText());
		}
					
		//format tooltip value into multi line
		if(tooltip.toString().length()> MAX_TOOLTIP_WIDTH){
			StringBuilder build = new StringBuilder();
			// StringUtils.split treats each character of the separator as a delimiter and drops
			// empty tokens, so blank lines disappear from the wrapped result.
			final String[] lines = StringUtils.split(tooltip.toString(),NEW_LINE);
			for (int i = 0; i < lines.length; i++) {
				final String[] words = StringUtils.split(lines[i]);
				StringBuilder line = new StringBuilder(words.length > 0 ? words[0] : ""); //$NON-NLS-1$
				int lineLength = line.length(); 
				for (int j = 1; j < words.length; j++) {
					if(lineLength > MAX_TOOLTIP_WIDTH){
						line.append(NEW_LINE+words[j]);
						lineLength = words[j].length();				
					}
					else{
						line.append(WHITE_SPACE+words[j]);
						lineLength=lineLength+words[j].length()+1;		
					}		
				}
				// Every output line, including the last, ends with a separator.
				build.append(line+NEW_LINE);
			}
			formattedTooltip = build.toString();
			
		}
		else{
			formattedTooltip = tooltip.toString();
			
		}
		
		return formattedTooltip;
	}

	/**
	 * Gets the transformations marker.
	 * 
	 * @param tuningCase the tuning case
	 * @return String the type marker string
	 */
	protected String createTooltipType(ETTuningCase tuningCase, ETEnumMarkerType markerType, boolean actionsApplied) {
		// Returns an empty string unless the marker type is one of the two transformation kinds
		// and the case has at least one such marker. Otherwise it starts from a fixed message and
		// adds each marker's lowercased message on its own line after "- ". A message already
		// contained anywhere in the text is skipped.
		StringBuilder tooltip;
		Collection<CaseMarker> markers = TunerUIUtils.getMarkers(tuningCase, markerType);
		if (markers.size() >= 1 && (markerType == ETEnumMarkerType.APPLICABLE_TRANSFORMATION || markerType == ETEnumMarkerType.NOT_APPLICABLE_TRANSFORMATION)) {
			tooltip = new StringBuilder(ETMessages.ResultsNameLabelProvider_0);
			boolean altersResultSet = false;
			
			for (Iterator<CaseMarker> iterator = markers.iterator(); iterator.hasNext();) {
				final CaseMarker marker =  iterator.next();
				final String toAppend = TunerUIUtils.getMessageFromMarker(marker).toLowerCase();
				
				if (!tooltip.toString().contains(toAppend)) {
					tooltip.append(NEW_LINE+"- "+toAppend); //$NON-NLS-1$
					
					// One marker whose transformation alters the result set is enough to add the
					// closing warning message.
					if (!altersResultSet && TunerUIUtils.getTransformationType(marker).isAlteringResultSet()) {
						altersResultSet = true;
					}
					
					// A period separates entries while more markers remain to be read.
					if(iterator.hasNext())
						tooltip.append(PERIOD);
				}
			}
			
			if (altersResultSet) {
				// The warning follows a period and a line break, below the list.
				tooltip.append(PERIOD+NEW_LINE);
				tooltip.append(ETMessages.ResultsNameLabelProvider_1);
			}

			return tooltip.toString();
		}
		return "";
	}

	private String getSourceName(ETTuningCase tcase) {
		String sourceName = null;
		ETCaseSource source = tcase.getSource();
		// Only root cases have a source name; child cases yield null and so get no prefix.
		if (tcase.getParent() == null) { // at the root case level
			if(source != null){
				switch (source.getSourceType().getType()) {
					case SQLFILE:
						ETSQLFileSourceType sourceType = (ETSQLFileSourceType)source.getSourceType();
						// SQL file sources show their path without a leading separator, so
						// "/proj/a.sql" becomes "proj/a.sql".
						sourceName = sourceType.getPath().makeRelative().toString();
						break;
					case CUSTOM:
						// Custom sources leave the name null, so their tooltips have no bracketed
						// prefix.
						break;
					default:
						sourceName = tcase.getSource().getName();
						break;
				}
			}
		}
		return sourceName;
	}
	
	/**
	 * Loads the image from the plugin's shared image file and records it for dispose.
	 */
	protected Image getCachedImage(ETSharedImageEnum image) {
		Image img = ETIconManager.getPluginImage(SQLTunerUIPlugin.getSharedImageInfo(image).getImageFile());		
		images.add(img);
		return img;
	}
	
	protected Image getTunerCachedImage(ETSharedImageEnum image) {
		Image img = ETIconManager.getSharedCachedImage(image);
		images.add(img);
		return img;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ColumnLabelProvider#dispose()
	 */
	@Override
	public void dispose() {
		// Images are unregistered before the superclass disposes its own resources.
		ETIconManager.unregisterImages(images);
		super.dispose();
	}
}
