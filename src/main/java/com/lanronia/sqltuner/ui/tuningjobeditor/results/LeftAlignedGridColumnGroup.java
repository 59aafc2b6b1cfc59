package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumnGroup;
import org.eclipse.nebula.widgets.grid.GridHeaderRenderer;
import org.eclipse.swt.graphics.Color;

/**
 * An extension of the standard Nebula GridColumnGroup.  This implementation
 * renders the header at the left-side of the group rather than default of 
 * centered.
 */
public class LeftAlignedGridColumnGroup extends GridColumnGroup
{
    /**
     * Field initializers run only after the superclass constructor returns.
     */
    private GridHeaderRenderer renderer = createHeaderRenderer();

    public LeftAlignedGridColumnGroup(Grid parent, int style, Color bkgColor)
    {
        super(parent, style);
        ((LeftAlignedColumnGroupHeaderRenderer) renderer).setBackground(bkgColor);
        setHeaderRenderer(renderer);
    }

    @Override
    public GridHeaderRenderer getHeaderRenderer()
    {
        // Lazy creation covers any call made during the superclass constructor, before the field
        // is initialised.
        if (renderer == null)
        {
            renderer = createHeaderRenderer();
        }
        return renderer;
    }

    private GridHeaderRenderer createHeaderRenderer()
    {
        return new LeftAlignedColumnGroupHeaderRenderer();
    }

}
