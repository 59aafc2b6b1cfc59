package com.lanronia.sqltuner.ui.icons;

import com.lanronia.common.datasource.core.support.ETElementTypeEnum;

/**
 * Maps the datasource tree's element types to the plug-in's shared images.
 */
public final class ETModelTypeUtils {

    private ETModelTypeUtils() {
    }

    /**
     * The image of the element type: the datasource shows as connected, a catalog as a database, any other
     * type as the image of the same name; UNDEFINED for null or a type with no image.
     */
    public static ETSharedImageEnum toETSharedImageEnum(ETElementTypeEnum elementType) {
        if (elementType == null) {
            return ETSharedImageEnum.UNDEFINED;
        }
        switch (elementType) {
        case DATASOURCE:
            return ETSharedImageEnum.DATASOURCE_CONNECTED;
        case CATALOG:
            return ETSharedImageEnum.DATABASE;
        default:
            ETSharedImageEnum image = ETSharedImageEnum.getEnum(elementType.name());
            return image == ETSharedImageEnum.NOTFOUND ? ETSharedImageEnum.UNDEFINED : image;
        }
    }
}
