package com.lanronia.sqltuner.ui.tuningjobeditor.results.grid;

import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.talon.epl.nebula.grid.ColorManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.internal.DefaultCellRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Renderer used to show the solution quality in the Grid. This renderer shows
 * an imagem like this: |##########|##########| where the percentage of the
 * first bar is equivalent to the solution quality in the second bar.<br/>
 * This cell renderer consider the following aspects: <br/>
 * <li>The 1st bar will never be bigger than the 2nd one, since the solution
 * will not be better than the original quality. The solution will not exceed
 * 100% of the original quality.</li>
 * <li>If the solution has cost equals 0 (Zero) the renderer must show this
 * results is 100% better than the original.
 * <li>The few unwanted aspect is to allow the 1st bar to be almost zero, even
 * if the solution is not zero in the best case.
 * 
 */
public class QualityBarChartCellRenderer extends DefaultCellRenderer {

	/**
	 * Values are percentages from 0 to 100. MIN_LIMIT and MAX_LIMIT clamp the bar on that scale,
	 * and 50 is the midpoint used for colour selection.
	 */
	protected static final int COLOR_MIDLE_VALUE = 50;
	private static final int GRADIENT_COLOR_DIFFERENCE = 40;
	private static final int MIN_LIMIT = 5;
	private static final int MAX_LIMIT = 100;

	/**
	 * One entry is appended per distinct colour looked up, and later paints reuse it. disposeColors
	 * hands the whole list back to the ColorManager.
	 */
	private List<Color> colors = new ArrayList<Color>();

	@Override
	public void paint(final GC gc, final Object value) {
		super.paint(gc, value);
		if (value instanceof GridItem) {
			GridItem item = (GridItem) value;
			Rectangle cellBounds = getBounds();

			// this method is called every time the dialog is created and the
			// value is null, so the rending is not necessary here.
			if (item.getData() == null) {
				return;
			}

			// Cell data is stored on the item under the column index as a string and holds a
			// BigDecimal percentage.
			BigDecimal propertyValue = (BigDecimal) item.getData(String.valueOf(getColumn()));
			if (propertyValue != null) {
				int costWidth = getRelativeWidth(propertyValue.doubleValue(), cellBounds.width);

				// ensures that the baseline is not too small or too big. Those
				// bounds are allowed just to show the comparison.
				if (costWidth < getRelativeWidth(MIN_LIMIT, cellBounds.width)) {
					costWidth = getRelativeWidth(MIN_LIMIT, cellBounds.width);
				}
				if (costWidth >= getRelativeWidth(MAX_LIMIT, cellBounds.width)) {
					costWidth = getRelativeWidth(MAX_LIMIT, cellBounds.width);
				}

				// To avoid situations where the found solution is better than
				// the
				// original
				// query (better than zero, (0)) it is necessary to ensure that
				// the
				// solution
				// will have a width bigger than the original query (second
				// bar).
				// For the children tuning cases, the condition is satisfied by
				// verifying the root cost value.
				GridItem root = getRootItem(item);
				if (root != null) {

					BigDecimal parentPropertyValue = (BigDecimal) root.getData(String.valueOf(getColumn()));
					if (parentPropertyValue != null) {

						// When the root's value is zero but this row's value is not, the bar is
						// drawn at full width.
						if (parentPropertyValue.doubleValue() == 0 && propertyValue.doubleValue() != 0) {
							costWidth = getRelativeWidth(MAX_LIMIT, cellBounds.width);
						}
					}
				}

				Color foreground = gc.getForeground();
				Color background = gc.getBackground();

				// The bar is half the cell height and centred vertically. For example, a height of
				// 20 gives a 10 px bar starting at y + 5.
				int barHeight = cellBounds.height / 2;
				int yPosition = cellBounds.y + cellBounds.height / 4;

				RGB baseColor = getBaseColor(costWidth, cellBounds.width);
				RGB intenseColor = new RGB(getUpperComponent(baseColor.red), getUpperComponent(baseColor.green), getUpperComponent(baseColor.blue));
				RGB lessIntenseColor = new RGB(getLowerComponent(baseColor.red), getLowerComponent(baseColor.green), getLowerComponent(baseColor.blue));

				gc.setBackground(getColorFromManager(lessIntenseColor));
				gc.setForeground(getColorFromManager(intenseColor));
				gc.fillGradientRectangle(cellBounds.x, yPosition, costWidth, barHeight, true);

				RGB rgb = new RGB(200, 200, 200);
				gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
				gc.setForeground(getColorFromManager(rgb));
				// The remainder of the cell, to the right of the coloured bar, gets a
				// grey-to-white gradient, so together the two bars always span the full cell
				// width.
				gc.fillGradientRectangle(cellBounds.x + costWidth, yPosition, cellBounds.width - costWidth, barHeight, true);

				// The GC's original colours are restored so that later painting on the same GC is
				// unaffected.
				gc.setForeground(foreground);
				gc.setBackground(background);
			}
		}
	}

	/**
	 * Given the base color component, returns a new component with less
	 * intensity.<br/>
	 * This method always try to subtract a predefined weight from the color
	 * component, but the result never goes below 0.
	 * 
	 * @param base
	 *            the color component (R, G or B)
	 */
	private int getLowerComponent(final int base) {
		return base - GRADIENT_COLOR_DIFFERENCE > 0 ? base - GRADIENT_COLOR_DIFFERENCE : 0;
	}

	/**
	 * Given the base color component, returns a new component with more
	 * intensity.<br/>
	 * This method always try to add a predefined weight to the color component,
	 * but the result never goes above 255.
	 * 
	 * @param base
	 *            the color component (R, G or B)
	 */
	private int getUpperComponent(final int base) {
		return base + GRADIENT_COLOR_DIFFERENCE < 255 ? base + GRADIENT_COLOR_DIFFERENCE : 255;
	}

	/**
	 * Get the color object corresponding to the RGB definition.
	 * 
	 * @param rgb
	 */
	private Color getColorFromManager(final RGB rgb) {
		for (Color existing : colors) {
			if (existing.getRGB().equals(rgb)) {
				return existing;
			}
		}
		Color c = ColorManager.getColor(rgb);
		colors.add(c);
		return c;
	}

	/**
	 * Unregister all the colors used in this renderer.
	 */
	public void disposeColors() {
		ColorManager.unregisterColors(colors);
		colors.clear();
	}

	/**
	 * Gets the Color related to the cost between the best and worse cost
	 * preference. This method is the default color scheme to the cost values in
	 * the application.
	 * 
	 * @param cost
	 * @param cellWidth
	 */
	protected static RGB getBaseColor(final int cost, final int cellWidth) {

		IPreferenceStore store = SQLTunerUIPlugin.getDefault().getPreferenceStore();
		int best = store.getInt("BEST_COST_LIMIT");
		int worse = store.getInt("WORSE_COST_LIMIT");

		// Thresholds are offsets from the midpoint. With best = 10, worse = 10 and a width of 200,
		// widths below 80 px use the best colour and widths above 120 px use the worse colour.
		// Everything in between uses COST_COLOR.
		if (cost < getRelativeWidth((COLOR_MIDLE_VALUE - best), cellWidth)) {
			return PreferenceConverter.getColor(store, "BEST_COST_COLOR");
		}

		if (cost > getRelativeWidth((COLOR_MIDLE_VALUE + worse), cellWidth)) {
			return PreferenceConverter.getColor(store, "WORSE_COST_COLOR");
		}

		return PreferenceConverter.getColor(store, "COST_COLOR");
	}

	/**
	 * Gets the width corresponding to the given percentage (0 to 100) of the
	 * cell width.
	 * 
	 * @param value
	 * @param cellWidth
	 */
	private static int getRelativeWidth(final double value, final int cellWidth) {
		// The product is truncated to int before the division, and the division is integer
		// division. For example, 37.5 at width 200 gives 7500 / 100 = 75.
		return (int) (value * cellWidth) / MAX_LIMIT;
	}

	/**
	 * Gets the width related to the cost, specially in tuning case having
	 * children tuning cases..
	 * 
	 * @param parentPropertyValue
	 * @param cellBoundsWidth
	 * @param propertyValue
	 */
	public static int getComputedCostWidth(BigDecimal parentPropertyValue, int cellBoundsWidth, BigDecimal propertyValue) {
		// This mirrors the clamping in paint, but takes the parent value directly instead of
		// looking up the root item. Keep both in step.
		int costWidth = getRelativeWidth(propertyValue.doubleValue(), cellBoundsWidth);
		// ensures that the baseline is not too small or too big. Those
		// bounds are allowed just to show the comparison.
		if (costWidth < getRelativeWidth(MIN_LIMIT, cellBoundsWidth)) {
			costWidth = getRelativeWidth(MIN_LIMIT, cellBoundsWidth);
		}

		if (costWidth >= getRelativeWidth(MAX_LIMIT, cellBoundsWidth)) {
			costWidth = getRelativeWidth(MAX_LIMIT, cellBoundsWidth);
		}

		// To avoid situations where the found solution is better than the
		// original query (better than zero, (0)) it is necessary to ensure
		// that the solution will have a width bigger than the original
		// query (second bar).
		// For the children tuning cases, the condition is satisfied by
		// verifying the root cost value.
		if (parentPropertyValue != null && parentPropertyValue.doubleValue() == 0 && propertyValue.doubleValue() != 0) {
			costWidth = getRelativeWidth(MAX_LIMIT, cellBoundsWidth);
		}

		return costWidth;
	}

	/**
	 * Gets the bar chart base color related to the cost.
	 * 
	 * @param parentPropertyValue
	 * @param cellBoundsWidth
	 * @param propertyValue
	 */
	public static RGB getBaseColor(BigDecimal parentPropertyValue, int cellBoundsWidth, BigDecimal propertyValue) {
		int costwidth = getComputedCostWidth(parentPropertyValue, cellBoundsWidth, propertyValue);
		return getBaseColor(costwidth, cellBoundsWidth);
	}

}
