/* Stand-in for the host platform's com.lanronia.dboptimizer.core.ui.forms.limitedlicense.LimitedLicenseFormPage
 * (not available): the only page of an editor whose workflow is not licensed for the platform, or whose server
 * type is not supported. It tells which of the two is the case. */
package com.lanronia.dboptimizer.core.ui.forms.limitedlicense;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

import com.lanronia.dboptimizer.core.ui.license.Messages;

public class LimitedLicenseFormPage extends FormPage
{
    public static final String ID = "com.lanronia.dboptimizer.core.ui.forms.limitedlicense"; //$NON-NLS-1$

    private final String workflow;

    private final String platformType;

    private final boolean serverSupported;

    /**
     * @param editor the editor the page belongs to
     * @param style unused (0)
     * @param workflow the refused workflow, e.g. "tuning"
     * @param platformType the platform's name, or null when not known
     * @param serverSupported true when the server type is supported but not licensed, false when the server type
     *            is not supported
     */
    public LimitedLicenseFormPage(FormEditor editor, int style, String workflow, String platformType,
            boolean serverSupported)
    {
        super(editor, ID, Messages.LimitedLicenseFormPage_title);
        this.workflow = workflow;
        this.platformType = platformType;
        this.serverSupported = serverSupported;
    }

    /** @return the text the page shows */
    public String getMessage()
    {
        String platform = platformType != null ? platformType : Messages.LimitedLicenseFormPage_thisPlatform;
        return serverSupported ? NLS.bind(Messages.LimitedLicenseFormPage_notLicensed, workflow, platform)
                : NLS.bind(Messages.LimitedLicenseFormPage_notSupported, workflow, platform);
    }

    @Override
    protected void createFormContent(IManagedForm managedForm)
    {
        ScrolledForm form = managedForm.getForm();
        FormToolkit toolkit = managedForm.getToolkit();
        form.setText(Messages.LimitedLicenseFormPage_title);
        form.getBody().setLayout(new GridLayout());
        toolkit.createLabel(form.getBody(), getMessage(), SWT.WRAP)
                .setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }
}
