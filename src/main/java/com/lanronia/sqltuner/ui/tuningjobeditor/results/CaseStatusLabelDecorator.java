/*
 * Adds an error or warning overlay to a tuning case's icon. The flags come from
 * TunerUtils.computeFlags. Only the two-argument decorateImage does any work; the context-based
 * methods and decorateText return null or false. An error on a data source that is not connected
 * is downgraded to a warning. The overlay is rendered through CaseStatusCompositeImageDescriptor
 * into a newly created Image.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.results;

import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.utils.TunerUtils;
import com.lanronia.sqltuner.ui.TunerUIUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelDecorator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class CaseStatusLabelDecorator extends LabelDecorator {

	/**
	 * Checked on each decorateImage call, so the result reflects the connection state at that
	 * moment.
	 */
	private String datasourceId;
	
	public CaseStatusLabelDecorator(String datasourceId) {
		this.datasourceId = datasourceId;
	}
	
	@Override
	public Image decorateImage(Image image, Object element, IDecorationContext context) {
		return null;
	}

	/**
	 * A null descriptor falls back to the missing-image descriptor. createImage returns a new
	 * Image that the caller owns and must dispose.
	 */
	private Image getImage(ImageDescriptor descriptor) {
		if (descriptor == null) {
			descriptor = ImageDescriptor.getMissingImageDescriptor();
		}
		return descriptor.createImage();
	}

	@Override
	public String decorateText(String text, Object element, IDecorationContext context) {
		return null;
	}

	@Override
	public boolean prepareDecoration(Object element, String originalText, IDecorationContext context) {
		return false;
	}

	@Override
	public Image decorateImage(Image image, Object element) {
		int adornmentFlags = 0;
		Image resultImage = image;
		// Elements that are not tuning cases keep flags of 0 and fall through to the undecorated
		// return.
		if (element != null && element instanceof ETTuningCase) {
			ETTuningCase tuningCase = (ETTuningCase)element;
			adornmentFlags = TunerUtils.computeFlags(tuningCase);
		}
		
		// an error on a disconnected data source is shown as a warning
		if ((adornmentFlags & TunerUtils.ERROR) != 0 && !TunerUIUtils.isDataSourceConnected(datasourceId)) {
			// This replaces the whole flag set with WARNING, so any other bits that were set are
			// dropped too.
			adornmentFlags = TunerUtils.WARNING;
		}
		
		if (adornmentFlags == 0) {
			// With nothing to overlay, the caller's own image comes back, and no new resource is
			// created.
			return resultImage;
		}
		else {
			// The copy is drawn when createImage runs on the next line, so it can be disposed
			// right after. Its bounds set the composite's size.
			Image baseImage = new Image(Display.getDefault(), image, SWT.NONE);
			resultImage = getImage(new CaseStatusCompositeImageDescriptor(baseImage, adornmentFlags, new Point(baseImage.getBounds().width, baseImage.getBounds().height)));
			baseImage.dispose();
			return resultImage;
		}
	}

	@Override
	public String decorateText(String text, Object element) {
		// Delegates to the context variant, which returns null, so no text is ever changed.
		return decorateText(text, element, null);
	}

	@Override
	public void addListener(ILabelProviderListener listener) {}

	@Override
	public void dispose() {}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {}

	
}
