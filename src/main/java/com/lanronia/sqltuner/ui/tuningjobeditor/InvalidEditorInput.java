package com.lanronia.sqltuner.ui.tuningjobeditor;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The input of a tuning job editor opened on a .tun file that is missing on disk. It holds no tuning job,
 * so the editor shows its invalid page.
 */
public class InvalidEditorInput implements IEditorInput {

	private final String name;
	private final IPath location;

	/**
	 * @param name the file name
	 * @param location the missing file's location
	 */
	public InvalidEditorInput(String name, IPath location) {
		this.name = name;
		this.location = location;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	public String getName() {
		return name;
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return location.toOSString();
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(location)) {
			return adapter.cast(location);
		}
		return null;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof InvalidEditorInput && location.equals(((InvalidEditorInput) other).location);
	}

	@Override
	public int hashCode() {
		return location.hashCode();
	}
}
