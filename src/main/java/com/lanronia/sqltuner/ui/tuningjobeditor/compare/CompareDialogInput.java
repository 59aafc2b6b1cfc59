package com.lanronia.sqltuner.ui.tuningjobeditor.compare;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.compare.IEncodedStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.swt.graphics.Image;

/**
 * One side of the SQL compare dialog: a statement text, typed "sql".
 */
public class CompareDialogInput implements ITypedElement, IEncodedStreamContentAccessor {

	private final String text;

	public CompareDialogInput(String text) {
		// A missing statement compares as empty text.
		this.text = text == null ? "" : text; //$NON-NLS-1$
	}

	public String getName() {
		return text;
	}

	public Image getImage() {
		return null;
	}

	public String getType() {
		return "sql"; //$NON-NLS-1$
	}

	public InputStream getContents() {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	public String getCharset() {
		return StandardCharsets.UTF_8.name();
	}
}
