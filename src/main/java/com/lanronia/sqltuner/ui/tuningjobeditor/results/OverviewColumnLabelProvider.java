/*
 * Base label provider for result-grid columns. It paints a case's row background by case type and
 * caches the colors it creates so dispose can unregister them. It also judges whether a marker
 * value counts as an error, where one value depends on whether the column's data source is
 * connected. It shows no text unless a subclass overrides getText.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETEnumMarkerType;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningCaseType;
import com.lanronia.sqltuner.ui.TunerUIUtils;
import com.lanronia.talon.core.support.ETConfigurationManager;
import com.lanronia.talon.core.support.IETContentProvider;
import com.lanronia.talon.ui.support.ETResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.jface.gridviewer.GridColumnLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class OverviewColumnLabelProvider extends GridColumnLabelProvider
{
	protected List<Color> colors = new ArrayList<Color>();
	protected String dataSourceId;

	public OverviewColumnLabelProvider(String dataSourceId)
	{
		this.dataSourceId = dataSourceId;
	}

	@Override
	public String getText(Object element)
	{
		return null;
	}

	@Override
	public Color getBackground(Object element)
	{
		Color color = null;

		ETTuningCase tuningCase = (ETTuningCase)element;
		// Root cases start white, but any type-specific color below replaces it; a non-root simple
		// case returns null and keeps the grid's default background.
		if (tuningCase.getParent() == null)
		{
			color = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		}

		if (tuningCase.getType() == ETTuningCaseType.CHAINED_STATEMENT)
		{
			color = getCachedColor(new RGB(190, 190, 255));
		}
		else if (tuningCase.getType() == ETTuningCaseType.SQL_REWRITE)
		{
			color = getCachedColor(new RGB(245, 222, 179));
		}
		else if (tuningCase.getType() != ETTuningCaseType.SIMPLE)
		{
			color = getCachedColor(new RGB(255, 255, 190));
		}

		return color;
	}

	/**
	 * The color of the RGB. It is got from the resource manager once and recorded, so dispose can
	 * unregister it; later calls reuse it.
	 */
	protected Color getCachedColor(RGB rgb)
	{
		return TunerUIUtils.getCachedColor(colors, rgb);
	}

	@Override
	public void dispose()
	{
		// Colors are unregistered before the superclass disposes, releasing every color this
		// provider cached.
		ETResourceManager.unregisterColors(colors);
		super.dispose();
	}

	protected boolean isDataSourceConnected()
	{
		IETContentProvider contentProvider = ETConfigurationManager.getContentProviderforDatasource(this.dataSourceId);
		boolean isConnected = false;
		if (contentProvider != null)
		{
			// A data source that is still connecting counts as connected; with no content provider
			// for the id the result is false.
			isConnected = contentProvider.isConnected() || contentProvider.isConnecting();
		}

		return isConnected;
	}

	protected boolean checkMarkerType(ETEnumMarkerType markerType)
	{
		boolean error = false;

		// Values not listed here fall through and return false.
		switch (markerType.getValue())
		{
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 8:
			{
				error = true;
				break;
			}
			case 6:
			{
				error = false;
				break;
			}
			case 7:
			{
				// only an error while the data source is not connected
				error = !isDataSourceConnected();
				break;
			}
		}

		return error;
	}
}
