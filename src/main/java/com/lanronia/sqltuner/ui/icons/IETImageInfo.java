package com.lanronia.sqltuner.ui.icons;

/**
 * One shared image of the plug-in as the image configuration file declares it: its ID, equal to the name of an
 * {@link ETSharedImageEnum}, and its image file relative to the plug-in root.
 */
public interface IETImageInfo {

    String getImageID();

    String getImageFile();
}
