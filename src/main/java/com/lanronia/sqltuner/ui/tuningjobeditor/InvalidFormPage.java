package com.lanronia.sqltuner.ui.tuningjobeditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * InvalidFormPage is a form page that displays a message for
 * tuning jobs that are 'invalid'.
 */
class InvalidFormPage 
	extends FormPage {

	// Base name of the page.
	private static final String BASE_PAGE_ID = "com.lanronia.sqltuner.ui.tuningjobeditor.InvalidFormPage."; //$NON-NLS-1$

	/**
	 * Constructor for InvalidFormPage.
	 */
	public InvalidFormPage(FormEditor editor) {
		// The page ID is a fixed constant with no suffix, so every instance has the same ID.
		super(editor, BASE_PAGE_ID,ETMessages.InvalidFormPage_0);
	}

	/**
	 * Initializes the page.
	 * 
	 * @param site the site
	 * @param input the input
	 * @see IEditorPart#init(IEditorSite, IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) {
		// We must call the base class's implementation first.
		super.init(site, input);
	}

	/**
	 * Creates the content of the form.
	 * 
	 * @param managedForm the managed form
	 */
	protected void createFormContent(IManagedForm managedForm) {
		// Initialize the form toolkit.
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		toolkit.decorateFormHeading(form.getForm());

		// Create the form page's body.
		Composite formBody = form.getBody();
		// A default GridLayout has one column, so the children stack vertically: an empty
		// composite, the separator, then the message label.
		GridLayout layout = new GridLayout();
        formBody.setLayout(layout);
        // The body fills the form in both directions.
        formBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      	toolkit.createComposite(formBody);
      	// Separator followed by the message label.
		Label lbl = new Label(formBody, SWT.SEPARATOR | SWT.HORIZONTAL);
		// The separator stretches horizontally but not vertically.
		lbl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));		
		toolkit.createLabel(formBody, ETMessages.InvalidFormPage_1);
	}
}
