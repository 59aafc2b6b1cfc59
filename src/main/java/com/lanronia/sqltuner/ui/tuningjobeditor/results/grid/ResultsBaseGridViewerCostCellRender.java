/*
 * Colours a cost cell's text by comparing the tuning case's value with its root item's value. The
 * ratio is scaled so that equal values land on the middle of the colour scale, and the colour
 * comes from QualityBarChartCellRenderer's width and colour rules. Subclasses override
 * getPropertyValue to compare another metric.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results.grid;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.talon.epl.nebula.grid.ColorManager;

import java.math.BigDecimal;

import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * This class defines the Cost column renderer behavior to the Grid. It
 * describes the bar chart with static 50% relation and solution image
 * identification.
 * 
 */
public class ResultsBaseGridViewerCostCellRender extends DefaultCellRenderer {

	@Override
	public Color getForeGroundColor(GridItem item) {
		Rectangle cellBounds = getBounds();

		if (item.getData() == null) {
			return null;
		}
		Float currentValue = getPropertyValue((ETTuningCase) item.getData());

		Float rootvalue = null;

		GridItem root = getRootItem(item);
		// A top-level item is its own root, so its ratio is 1 and it always maps to the middle
		// value 50.
		if (root == null) {
			root = item;
		}
		rootvalue = getPropertyValue((ETTuningCase) root.getData());

		if (currentValue != null && rootvalue != null) {

			// A zero root becomes 0.01 to avoid dividing by zero. If both values are zero, both
			// become 0.01 and give the middle value. Example: root 200 and current 100 give 0.5 *
			// 50 = 25.
			if (rootvalue == 0) {
				rootvalue = 0.01f;
				if (currentValue == 0) {
					currentValue = 0.01f;
				}
			}

			BigDecimal propertyValue = new BigDecimal((currentValue / rootvalue) * QualityBarChartCellRenderer.COLOR_MIDLE_VALUE);

			// The root's value stored under data key "4" feeds the zero-root check in
			// getComputedCostWidth.
			BigDecimal parentPropertyValue = (BigDecimal) root.getData(String.valueOf("4"));
			RGB baseColor = QualityBarChartCellRenderer.getBaseColor(parentPropertyValue, cellBounds.width, propertyValue);

			Color c = ColorManager.getColor(baseColor);

			return c;
		} else {
			return super.getForeGroundColor(item);
		}

	}

	/**
	 * Return the related propertie's value.
	 * 
	 * @param tuningCase
	 */
	protected Float getPropertyValue(ETTuningCase tuningCase) {
		if (tuningCase != null) {
			return tuningCase.getCost();
		}

		return null;
	}
}
