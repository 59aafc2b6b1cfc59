/*
 * Shows two SQL texts side by side in a read-only compare dialog. The texts are wrapped as a
 * DiffNode and rendered by SQLTextMergeViewer with the datasource ID. The style picks the left
 * icon and the shell title. Labels must be set before the dialog area is created, because they are
 * read only then. Every icon loaded is recorded and unregistered when the compare pane is
 * disposed.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.compare;

import com.lanronia.powersql.plan.ui.compare.SQLTextMergeViewer;
import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareViewerPane;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

public class ETBaseSQLCompareDialog extends TrayDialog
{
	private String firstText;
	private String secondText;
	private String leftLabel = "";
	private String rightLabel = "";
	/**
	 * Defaults to COMPARE_TO_ORIGINAL; a value that matches neither constant leaves the left image
	 * unset.
	 */
	private int style = 1;

	public static final int COMPARE_TO_ORIGINAL = 1;
	public static final int COMPARE_CHILDRED = 2;
	
	/**
	 * @return the firstText
	 */
	public String getFirstText()
	{
		return firstText;
	}

	/**
	 * @return the secondText
	 */
	public String getSecondText()
	{
		return secondText;
	}

	/**
	 * Every image fetched through getCachedImage is stored here so that dispose can unregister it.
	 */
	protected List<Image> images = new ArrayList<Image>();

	private String datasourceID;
	
	/**
	 * @param parentShell
	 * @param style - {@link #COMPARE_TO_ORIGINAL} or {@link #COMPARE_CHILDRED}
	 */
	public ETBaseSQLCompareDialog( final Shell parentShell, final String first, final String second, int style, String dsID  )
	{
		super( parentShell );
		// Adds resizing and the full trim to whatever style the parent dialog already uses.
		super.setShellStyle( super.getShellStyle() | SWT.RESIZE | SWT.SHELL_TRIM );
		firstText = first;
		secondText = second;
		this.style = style;
		datasourceID = dsID;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea( final Composite parent )
	{
		final Composite composite = (Composite) super.createDialogArea( parent );

		CompareConfiguration configuration = new CompareConfiguration();
		configuration.setLeftEditable( false );
		configuration.setRightEditable( false );
		// Only the left icon depends on style; the right side always shows the CODE icon.
		if( this.style == COMPARE_TO_ORIGINAL )
			configuration.setLeftImage( getCachedImage( ETSharedImageEnum.SQL_EDITOR ) );
		if( this.style == COMPARE_CHILDRED )
			configuration.setLeftImage( getCachedImage( ETSharedImageEnum.CODE ) );
		

		configuration.setRightImage( getCachedImage( ETSharedImageEnum.CODE ) );
		configuration.setLeftLabel( leftLabel );
		configuration.setRightLabel( rightLabel );

		final CompareViewerPane pane = new CompareViewerPane( composite, SWT.BORDER | SWT.FLAT );

		final SQLTextMergeViewer viewer = new SQLTextMergeViewer( pane, SWT.BORDER,
				configuration, datasourceID );
		// The first text goes on the left and the second on the right, and both sides are set not
		// editable.
		viewer.setInput( new DiffNode( new CompareDialogInput( firstText ), new CompareDialogInput( secondText ) ) );
		
		pane.setContent( viewer.getControl() );
		pane.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		// The pane is disposed together with the dialog, so the icons are released when the dialog
		// closes.
		pane.addDisposeListener( new DisposeListener()
		{
			public void widgetDisposed( final DisposeEvent e )
			{
				dispose();
			}
		} );

		applyDialogFont( parent );

		final IWorkbench wb = PlatformUI.getWorkbench();
		final IWorkbenchHelpSystem ihs = wb.getHelpSystem();
		ihs.setHelp( composite, "com.lanronia.sqltuner.help.tuner_compare_to_parent_dialog" );

		return composite;
	}

	protected Image getCachedImage( final ETSharedImageEnum image )
	{
		// Each call appends to the list, so requesting the same icon twice, as COMPARE_CHILDRED
		// does with CODE, adds it twice.
		final Image img = ETIconManager.getPluginImage( SQLTunerUIPlugin.getSharedImageInfo( image ).getImageFile() );
		images.add( img );
		return img;
	}

	/**
	 * @param left
	 * @param right
	 */
	public void setLabels( final String left, final String right )
	{
		leftLabel = left;
		rightLabel = right;
	}
	
	protected Point getInitialSize()
	{
		// The dialog opens at 600 by 400 pixels.
		return new Point( 600, 400 );
	}

	private void dispose()
	{
		for( Image image : images )
		{
			// Skips entries that are null or already disposed.
			if( image != null && !image.isDisposed() )
			{
				ETIconManager.unregisterImage( image );
			}
		}
	}

	public int getStyle() {
		return style;
	}

	/**
	 * Images and title are chosen when the dialog is built, so changing style afterwards does not
	 * alter an open dialog.
	 */
	public void setStyle(int style) {
		this.style = style;
	}
}
