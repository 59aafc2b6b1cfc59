/* Stand-in for the host platform's com.lanronia.ui.icons.FragmentIconUtil (not available): a 16x16 icon for
 * each statement kind (a coloured square with the kind's initial), made once per display and kept until it
 * is disposed. Callers must not dispose the images. */
package com.lanronia.ui.icons;

import com.idera.sql.model.infrastructure.EnumStatementType;
import java.util.EnumMap;
import java.util.Map;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public final class FragmentIconUtil {

    private static final Map<EnumStatementType, Image> IMAGES = new EnumMap<EnumStatementType, Image>(EnumStatementType.class);

    private FragmentIconUtil() {
    }

    public static synchronized Image getImageForFragment(EnumStatementType type) {
        EnumStatementType key = type == null ? EnumStatementType.OTHER : type;
        Image image = IMAGES.get(key);
        if (image == null || image.isDisposed()) {
            final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
            image = new Image(display, 16, 16);
            GC gc = new GC(image);
            gc.setBackground(display.getSystemColor(key.isDML() ? SWT.COLOR_DARK_BLUE : SWT.COLOR_DARK_GRAY));
            gc.fillRectangle(0, 0, 16, 16);
            gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
            String initial = key.name().substring(0, 1);
            int width = gc.stringExtent(initial).x;
            gc.drawString(initial, (16 - width) / 2, 1, true);
            gc.dispose();
            if (IMAGES.isEmpty()) {
                display.disposeExec(new Runnable() {
                    public void run() {
                        synchronized (FragmentIconUtil.class) {
                            for (Image each : IMAGES.values()) {
                                each.dispose();
                            }
                            IMAGES.clear();
                        }
                    }
                });
            }
            IMAGES.put(key, image);
        }
        return image;
    }
}
