/* Stand-in for the host platform's com.lanronia.talon.ui.support.ETResourceManager (not available): a
 * reference-counted colour registry. Each getColor must be matched by one unregisterColor; the colour is
 * disposed when its last user unregisters it. A user may also dispose a colour itself: it is then ignored when
 * unregistered and made anew on the next request. Called on the UI thread. */
package com.lanronia.talon.ui.support;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class ETResourceManager
{
    private static final Map<RGB, Color> colors = new HashMap<RGB, Color>();

    private static final Map<RGB, Integer> counts = new HashMap<RGB, Integer>();

    private ETResourceManager()
    {
    }

    public static Color getColor(int red, int green, int blue)
    {
        return getColor(new RGB(red, green, blue));
    }

    public static Color getColor(RGB rgb)
    {
        Color color = colors.get(rgb);
        if (color == null || color.isDisposed())
        {
            color = new Color(Display.getCurrent(), rgb);
            colors.put(rgb, color);
            counts.put(rgb, 0);
        }
        counts.put(rgb, counts.get(rgb) + 1);
        return color;
    }

    public static void unregisterColor(Color color)
    {
        if (color == null || color.isDisposed())
        {
            return;
        }
        RGB rgb = color.getRGB();
        Integer count = counts.get(rgb);
        if (count == null || colors.get(rgb) != color)
        {
            return;
        }
        if (count > 1)
        {
            counts.put(rgb, count - 1);
        }
        else
        {
            counts.remove(rgb);
            colors.remove(rgb).dispose();
        }
    }

    public static void unregisterColors(List<Color> list)
    {
        for (Color color : list)
        {
            unregisterColor(color);
        }
    }
}
