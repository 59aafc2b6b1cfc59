/*
 * Supplies the label and tooltip for a tuning case in a results column. The label is the case
 * name, or a derived display name for transformation cases. The tooltip puts an optional bracketed
 * source name before the case's display text. When that text is longer than 80 characters, it is
 * re-wrapped word by word with the platform line separator.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETSQLFileSourceType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.ui.TunerUIUtils;

import org.apache.commons.lang.StringUtils;

public class NameLabelProvider extends SummaryColumnLabelProvider
{
	/**
	 * Character limit per tooltip line; a single word longer than this still sits alone on its own
	 * line.
	 */
	private static final int MAX_TOOLTIP_WIDTH = 80;
	private static final String LEFT_P = "["; //$NON-NLS-1$
	private static final String RIGHT_P = "]"; //$NON-NLS-1$
	private static final String WHITE_SPACE = " "; //$NON-NLS-1$
	
	public NameLabelProvider(String dataSourceId)
	{
		super(dataSourceId);
	}

	@Override
	public String getText(Object element)
	{
		ETTuningCase tcase = (ETTuningCase)element;
		
		if (tcase.getType() == ETTuningCaseType.TRANSFORMATION)
		{
			return TunerUIUtils.getDisplayNameForTransformationCase(tcase);
		}
		
		return tcase.getName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.CellLabelProvider#getToolTipText(java.lang.Object)
	 */
	@Override
	public String getToolTipText(Object element)
	{
		String tooltip = null;
		ETTuningCase tcase = (ETTuningCase)element;
		
		// A null element yields a null tooltip rather than an empty string.
		if (tcase != null)
		{
			tooltip = getFormattedTooltip(tcase);
		}
		
		return tooltip;
	}
	
	private String getFormattedTooltip(ETTuningCase tcase)
	{
		StringBuilder tooltip = new StringBuilder();
		String formattedTooltip = null;
		String sourceName = getSourceName(tcase);
		
		if (sourceName != null)
		{
			tooltip.append(LEFT_P);
			tooltip.append(sourceName);
			tooltip.append(RIGHT_P);
		}

		// The space is added even when there is no source name; the wrapped branch drops it
		// because split discards leading whitespace, but a short tooltip keeps it.
		tooltip.append(WHITE_SPACE);
		tooltip.append(tcase.getDisplayText());
		
		if (tooltip.toString().length() > MAX_TOOLTIP_WIDTH)
		{
			// format tooltip string to some maximum line length
			StringBuilder build = new StringBuilder();
			String separator = System.getProperty("line.separator"); //$NON-NLS-1$
			int lineSize = 0;
		
			String[] words = StringUtils.split(tooltip.toString());
			build.append(words[0]);
			lineSize += words[0].length();
			
			for (int i = 1; i < words.length; i++)
			{	
				// Counts the word plus the space before it. Example: with 75 characters on the
				// line, a 6-letter word makes 82, over 80, so the word starts a new line and the
				// count resets to 6.
				lineSize += words[i].length() + 1;
				
				if (lineSize > MAX_TOOLTIP_WIDTH)
				{
					build.append(separator + words[i]);
					lineSize = words[i].length();
				}
				else
				{
					build.append(WHITE_SPACE + words[i]);
				}
			}
			
			formattedTooltip = build.toString();
		}
		else
		{
			formattedTooltip = tooltip.toString();
		}
		
		return formattedTooltip;
	}
	
	private String getSourceName(ETTuningCase tcase)
	{
		String sourceName = null;
		ETCaseSource source = tcase.getSource();
		
		if (source != null)
		{
			// Custom sources return null, so the tooltip gets no bracketed prefix; SQL file
			// sources show their path made relative, and every other type shows the source's own
			// name.
			switch (source.getSourceType().getType())
			{

				case SQLFILE:
				{
					ETSQLFileSourceType sourceType = (ETSQLFileSourceType)source.getSourceType();
					sourceName = sourceType.getPath().makeRelative().toString();
					break;
				}
				case CUSTOM:
					// No name needed for custom source
					break;
				default:
					sourceName = source.getName();
			}
		}
		
		return sourceName;
	}
}
