/*
 * Draws a base image and, depending on the flag bits it was given, overlays an error or a warning
 * badge in its top-right corner. The size is fixed when the descriptor is built. Equality and
 * hashing use the base image and the flags, not the size.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

public class CaseStatusCompositeImageDescriptor extends CompositeImageDescriptor {

	private Image fBaseImage;
	private int fFlags;
	private Point fSize;

	public CaseStatusCompositeImageDescriptor(Image baseImage, int flags, Point size) {
		fBaseImage= baseImage;
		fFlags= flags;
		fSize= size;
	}
	
	@Override
	protected void drawCompositeImage(int width, int height) {
		// If the base image yields no data, the descriptor's inherited default image data is drawn
		// instead.
		ImageData bg= fBaseImage.getImageData();
		if (bg == null) {
			bg= DEFAULT_IMAGE_DATA;
		}
		drawImage(bg, 0, 0);
	
		// An error takes precedence: when both the ERROR and WARNING bits are set, only the error
		// badge is drawn.
		if ((fFlags & TunerUtils.ERROR) != 0) {
			Image errorImg = ETIconManager.getSharedCachedImage(ETSharedImageEnum.DESC_OVR_ERROR);
			addTopRightImage(errorImg.getImageData());
			// The overlay's pixel data has already been copied by getImageData, so it has been
			// drawn before the image goes to unregisterImage.
			ETIconManager.unregisterImage(errorImg);
		}
		else if ((fFlags & TunerUtils.WARNING) != 0) {
			Image errorImg = ETIconManager.getSharedCachedImage(ETSharedImageEnum.DESC_OVR_WARNING);
			addTopRightImage(errorImg.getImageData());
			ETIconManager.unregisterImage(errorImg);
		}
	}
	
	private void addTopRightImage(ImageData data) {
		Point pos= new Point(getSize().x, 0);
		// Right-aligns the overlay. For example, a 16-pixel-wide base and a 7-pixel-wide badge
		// give x = 16 - 7 = 9.
		int x = pos.x - data.width;
		int y= pos.y;
		if ((x+data.width <= getSize().x) && (y >= 0)) {
			drawImage(data, x, y);
		}
	}
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof CaseStatusCompositeImageDescriptor)) {
			return false;
		}
		CaseStatusCompositeImageDescriptor other= (CaseStatusCompositeImageDescriptor) object;
		return (fBaseImage.equals(other.fBaseImage) && fFlags == other.fFlags);
	}
	
	@Override
	public int hashCode() {
		// The base image's hash is shifted right by 5 bits and ORed with the flag bits, so a
		// different flag set usually changes the hash.
		return fBaseImage.hashCode() >> 5 | fFlags;
	}
	@Override
	protected Point getSize() {
		return fSize;
	}

}
