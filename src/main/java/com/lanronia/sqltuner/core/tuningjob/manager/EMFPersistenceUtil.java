package com.lanronia.sqltuner.core.tuningjob.manager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.common.util.WrappedException;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.ui.ide.IDE;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.model.ETTuningPackage;

/** Reads and writes a tuning job as XMI in its .tun file. */
public final class EMFPersistenceUtil {

    private static final Log log = ETLogFactory.getLog(null, EMFPersistenceUtil.class);

    private static final Map<String, Object> OPTIONS = Collections.singletonMap(XMLResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$

    private EMFPersistenceUtil() {
    }

    /** @return the job in a workspace file, or null when it can't be read */
    public static ETTuningJob load(IFile file) {
        try (InputStream in = file.getContents(true)) {
            return read(in, URI.createPlatformResourceURI(file.getFullPath().toString(), true));
        } catch (IOException | CoreException | RuntimeException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /** @return the job in a file of the file system, or null when it can't be read */
    public static ETTuningJob load(String osPath) {
        try (InputStream in = new FileInputStream(osPath)) {
            return read(in, URI.createFileURI(osPath));
        } catch (IOException | RuntimeException e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Writes the manager's job to a workspace file, creating the file when it does not exist yet; the
     * editor id, when given, becomes the file's default editor.
     *
     * @throws WrappedException when the file can't be written
     */
    public static void save(IFile file, ETTuningJobManager manager, boolean fileExists, String editorId) {
        try {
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
        } catch (IOException | CoreException e) {
            throw new WrappedException(e);
        }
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
