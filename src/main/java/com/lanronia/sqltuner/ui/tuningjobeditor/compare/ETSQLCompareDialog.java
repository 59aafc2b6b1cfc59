/*
 * Compare dialog that shows only an OK button and takes its title from style. Message _0 is used
 * for comparison with the original and _1 for children. Any other style leaves the title unset.
 */
package com.lanronia.sqltuner.ui.tuningjobeditor.compare;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class ETSQLCompareDialog extends ETBaseSQLCompareDialog
{
	/**
	 * @param parentShell
	 * @param style - 1 or 2
	 */
	public ETSQLCompareDialog( final Shell parentShell, final String first, final String second ,int style, String datasourceID )
	{
		super( parentShell, first, second, style, datasourceID );
	}

	@Override
	protected Button createButton( final Composite parent, final int id, final String label,
			final boolean defaultButton )
	{
		// Returning null for every id except OK means only the OK button is shown.
		if( id != IDialogConstants.OK_ID )
		{
			return null;
		}
		else
		{
			return super.createButton( parent, id, label, defaultButton );
		}
	}

	@Override
	protected void configureShell( final Shell newShell )
	{
		super.configureShell( newShell );
		// configureShell runs when the shell is created, after the constructor has stored style.
		if(this.getStyle() == ETBaseSQLCompareDialog.COMPARE_TO_ORIGINAL)
			newShell.setText( ETMessages.ETSQLCompareDialog_0 );
		if(this.getStyle() == ETBaseSQLCompareDialog.COMPARE_CHILDRED)
			newShell.setText( ETMessages.ETSQLCompareDialog_1 );
	}
}
