package com.lanronia.sqltuner.core.tuningjob.manager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.ui.ide.IDE;

import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.model.ETTuningPackage;

/** Reads and writes a tuning job as XMI in its .tun file. */
public final class EMFPersistenceUtil {

    private static final Map<String, Object> OPTIONS = Collections.singletonMap(XMLResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$

    private EMFPersistenceUtil() {
    }

    /** @return the job in a workspace file */
    public static ETTuningJob load(IFile file) throws IOException, CoreException {
        try (InputStream in = file.getContents(true)) {
            return read(in, URI.createPlatformResourceURI(file.getFullPath().toString(), true));
        }
    }

    /** @return the job in a file of the file system */
    public static ETTuningJob load(String osPath) throws IOException {
        try (InputStream in = new java.io.FileInputStream(osPath)) {
            return read(in, URI.createFileURI(osPath));
        }
    }

    /**
     * Writes the manager's job to a workspace file, creating the file when it does not exist yet; the
     * editor id, when given, becomes the file's default editor.
     */
    public static void save(IFile file, ETTuningJobManager manager, boolean fileExists, String editorId)
            throws IOException, CoreException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(manager.getTuningJob(), out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        if (fileExists || file.exists()) {
            file.setContents(in, true, true, null);
        } else {
            file.create(in, true, null);
        }
        if (editorId != null) {
            file.setPersistentProperty(IDE.EDITOR_KEY, editorId);
        }
        file.refreshLocal(IResource.DEPTH_ZERO, null);
    }

    /** Writes a job as XMI. */
    public static void write(ETTuningJob job, OutputStream out) throws IOException {
        Resource resource = createResourceSet().createResource(URI.createURI("job.tun")); //$NON-NLS-1$
        Resource previous = job.eResource();
        resource.getContents().add(job);
        try {
            resource.save(out, OPTIONS);
        } finally {
            resource.getContents().remove(job);
            if (previous != null) {
                previous.getContents().add(job);
            }
        }
    }

    private static ETTuningJob read(InputStream in, URI uri) throws IOException {
        Resource resource = createResourceSet().createResource(uri);
        resource.load(in, OPTIONS);
        return (ETTuningJob) resource.getContents().get(0);
    }

    private static ResourceSet createResourceSet() {
        ResourceSet resourceSet = new ResourceSetImpl();
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(Resource.Factory.Registry.DEFAULT_EXTENSION,
                new XMIResourceFactoryImpl());
        resourceSet.getPackageRegistry().put(ETTuningPackage.eNS_URI, ETTuningPackage.eINSTANCE);
        return resourceSet;
    }
}
