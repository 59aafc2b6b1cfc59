/* Stand-in for the host platform's com.lanronia.dboptimizer.core.ui.forms.widgets.TabImageHyperlink (not
 * available): a workflow button of a form editor, a hyperlink with an arrow image that changes when selected. */
package com.lanronia.dboptimizer.core.ui.forms.widgets;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class TabImageHyperlink extends ImageHyperlink
{
    private Image arrowImage;

    private Image selectedArrowImage;

    private boolean selected;

    public TabImageHyperlink(Composite parent, int style, FormToolkit toolkit)
    {
        super(parent, style);
        toolkit.adapt(this, true, true);
    }

    public void setArrowImage(Image image)
    {
        arrowImage = image;
        updateImage();
    }

    public void setSelectedArrowImage(Image image)
    {
        selectedArrowImage = image;
        updateImage();
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
        updateImage();
    }

    private void updateImage()
    {
        setImage(selected ? selectedArrowImage : arrowImage);
        redraw();
    }
}
