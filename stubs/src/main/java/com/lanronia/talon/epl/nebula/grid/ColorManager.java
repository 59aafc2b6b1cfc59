/*
 * Stand-in for the host platform's com.lanronia.talon.epl.nebula.grid.ColorManager (not available): a shared,
 * counted cache of SWT colours for the grid renderers. getColor hands out one Color per RGB and counts the users;
 * unregisterColors gives each back and disposes a colour when its last user has gone.
 */
package com.lanronia.talon.epl.nebula.grid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public final class ColorManager {

    private static final Map<RGB, Color> COLORS = new HashMap<RGB, Color>();
    private static final Map<RGB, Integer> USERS = new HashMap<RGB, Integer>();

    private ColorManager() {
    }

    public static synchronized Color getColor(RGB rgb) {
        Color color = COLORS.get(rgb);
        if (color == null || color.isDisposed()) {
            color = new Color(Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault(), rgb);
            COLORS.put(rgb, color);
            USERS.put(rgb, 0);
        }
        USERS.put(rgb, USERS.get(rgb) + 1);
        return color;
    }

    /** Gives back one use of each colour in the list (a colour may be listed as often as it was got). */
    public static synchronized void unregisterColors(List<Color> colors) {
        for (Color color : colors) {
            RGB rgb = color.isDisposed() ? null : color.getRGB();
            Integer users = rgb == null ? null : USERS.get(rgb);
            if (users == null) {
                continue;
            }
            if (users <= 1) {
                USERS.remove(rgb);
                COLORS.remove(rgb).dispose();
            } else {
                USERS.put(rgb, users - 1);
            }
        }
        colors.clear();
    }
}
