package com.lanronia.sqltuner.ui.icons;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;

/**
 * Images of the plug-in. Shared cached images live in the plug-in's image registry and are never disposed by
 * callers. Images from {@link #getPluginImage(String)} and {@link #getImage(ImageDescriptor)} are counted:
 * each call takes one reference, {@link #unregisterImage(Image)} gives one back, and the image is disposed when
 * none is left. Giving back an image this class did not count does nothing.
 */
public final class ETIconManager {

    private static final Map<Object, Image> IMAGES = new HashMap<Object, Image>();

    private static final Map<Image, Object> KEYS = new HashMap<Image, Object>();

    private static final Map<Image, Integer> COUNTS = new HashMap<Image, Integer>();

    private ETIconManager() {
    }

    /** The descriptor of a shared image's file, or null when the image is not configured. */
    public static ImageDescriptor getPluginImageDescriptor(ETSharedImageEnum image) {
        IETImageInfo info = SQLTunerUIPlugin.getSharedImageInfo(image);
        return info == null ? null : getPluginImageDescriptor(info.getImageFile());
    }

    /** The descriptor kept in the plug-in's image registry for a shared image. */
    public static ImageDescriptor getSharedCachedImageDescriptor(ETSharedImageEnum image) {
        return getSharedCachedImage(image) == null ? null : registry().getDescriptor(image.getName());
    }

    /** The shared image, cached in the plug-in's image registry; callers must not dispose it. */
    public static Image getSharedCachedImage(ETSharedImageEnum image) {
        ImageRegistry registry = registry();
        if (registry.getDescriptor(image.getName()) == null) {
            ImageDescriptor descriptor = getPluginImageDescriptor(image);
            if (descriptor == null) {
                return null;
            }
            registry.put(image.getName(), descriptor);
        }
        return registry.get(image.getName());
    }

    /** A counted image of a file relative to the plug-in root. */
    public static Image getPluginImage(String imageFile) {
        ImageDescriptor descriptor = getPluginImageDescriptor(imageFile);
        return descriptor == null ? null : take(imageFile, descriptor);
    }

    /** A counted image of a descriptor. */
    public static Image getImage(ImageDescriptor descriptor) {
        return descriptor == null ? null : take(descriptor, descriptor);
    }

    public static synchronized void unregisterImage(Image image) {
        Integer count = COUNTS.get(image);
        if (count == null) {
            return;
        }
        if (count > 1) {
            COUNTS.put(image, count - 1);
            return;
        }
        COUNTS.remove(image);
        IMAGES.remove(KEYS.remove(image));
        if (!image.isDisposed()) {
            image.dispose();
        }
    }

    public static void unregisterImages(Collection<Image> images) {
        if (images != null) {
            for (Image image : images) {
                unregisterImage(image);
            }
        }
    }

    private static synchronized Image take(Object key, ImageDescriptor descriptor) {
        Image image = IMAGES.get(key);
        if (image == null || image.isDisposed()) {
            image = descriptor.createImage();
            IMAGES.put(key, image);
            KEYS.put(image, key);
            COUNTS.put(image, 1);
        } else {
            COUNTS.put(image, COUNTS.get(image) + 1);
        }
        return image;
    }

    private static ImageDescriptor getPluginImageDescriptor(String imageFile) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(SQLTunerUIPlugin.PLUGIN_ID, imageFile);
    }

    private static ImageRegistry registry() {
        return SQLTunerUIPlugin.getDefault().getImageRegistry();
    }
}
