package com.lanronia.sqltuner.ui.icons;

/**
 * The {@link IETImageInfo} that the digester rules of the shared-image configuration fill.
 */
public class ETImageInfo implements IETImageInfo {

    private String imageID;

    private String imageFile;

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getImageFile() {
        return imageFile;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }
}
