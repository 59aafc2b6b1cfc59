package com.lanronia.sqltuner.ui.tuningjobeditor.analysis;

import com.lanronia.dboptimizer.core.ui.forms.widgets.CustomImageHyperlink;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Static helpers that build the analysis tab's buttons and separators. The class cannot be
 * instantiated.
 */
public final class AnalysisTabButtonManager {

	/**
	 * These constants select the image and tooltip in both switches below. Any other value gets
	 * the UNDEFINED image and an empty tooltip.
	 */
	public static final int REFRESH = 0;

	public static final int EXECUTE = 1;

	public static final int CHECK_ALL = 4;

	public static final int UNCHECK_ALL = 5;

	private AnalysisTabButtonManager() {
		// Just making sure that no instances are being created.
	}

	/**
	 * Creates a button and adds it to the given composite
	 * 
	 * @param comp
	 *            The composite where the Button is being added.
	 * @param type
	 *            The Button being created should be set in here
	 * @return the created button
	 */
	public static CustomImageHyperlink createButton(Composite comp, int type) {
		CustomImageHyperlink button = new CustomImageHyperlink(comp, 2);
		
		button.setImage(getImageForButton(type));
		button.setToolTipText(getLabelForButton(type));
		
		GridData gd = new GridData(GridData.FILL, GridData.FILL,
				false, false);
		button.setLayoutData(gd);
		// Gives back to ETIconManager whatever image the button holds when it is disposed. The
		// shared image fetched in getImageForButton is released this way.
		button.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				ETIconManager.unregisterImage(((CustomImageHyperlink)e.widget).getImage());
			}
		});
		return button;
	}

	/**
	 * Adds a vertical separator to the given composite
	 * 
	 * @param comp
	 *            The composite where the separator is being added.
	 */
	public static void addSeparator(Composite comp) {
		Label separator = new Label(comp, SWT.SEPARATOR | SWT.VERTICAL);

		GridData gd = new GridData(GridData.FILL, GridData.FILL,
				false, false);

		// Fixes the separator's preferred height at 10 pixels. It does not grab extra space.
		gd.heightHint = 10;

		separator.setLayoutData(gd);
	}

	/**
	 * Creates the image which is shown on the button depending on the button
	 * type given as parameter.
	 * 
	 * @param type
	 *            The Button Type
	 * @return Image
	 */
	public static Image getImageForButton(int type) {

		switch (type) {
		case REFRESH:
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.REFRESH);
		case EXECUTE:
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.APPLY_CHANGE);
		case CHECK_ALL:
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.CHECKALL_ENABLED);
		case UNCHECK_ALL:
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.UNCHECKALL_ENABLED);
		default:
			return ETIconManager.getSharedCachedImage(ETSharedImageEnum.UNDEFINED);
		}
	}

	/**
	 * Tooltip text for a button type. Unknown types get an empty string.
	 */
	public static String getLabelForButton(int type) {

		switch (type) {
		case REFRESH:
			return ETMessages.AnalysisTabButtonManager_0;
		case EXECUTE:
			return ETMessages.AnalysisTabButtonManager_2;
		case CHECK_ALL:
			return ETMessages.AnalysisTabButtonManager_4;
		case UNCHECK_ALL:
			return ETMessages.AnalysisTabButtonManager_5;
		default:
			return ""; //$NON-NLS-1$
		}
	}
}
