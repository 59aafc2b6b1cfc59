/*
 * Checks the running workbench for the plug-in's bundle state and its registrations. The first
 * test walks every shared image constant: a name starting with an underscore must have no image
 * info, and any other name must load from the icon cache. The second test looks up the editor
 * bound to a job.tun file name, the new-job wizard and two preference pages. The case-generation
 * page is found by a path nested under the general page.
 */
package com.lanronia.sqltuner.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

import com.lanronia.sqltuner.ui.SQLTunerUIPlugin;
import com.lanronia.sqltuner.ui.icons.ETIconManager;
import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;

/** The plug-in starts in the workbench, with its shared images, editor, wizard and preference pages. */
public class PluginStartTest {

    @Test
    public void pluginIsActiveAndEveryImageResolves() {
        Bundle bundle = Platform.getBundle(SQLTunerUIPlugin.PLUGIN_ID);
        // ACTIVE means the bundle has started, not only resolved.
        assertEquals(Bundle.ACTIVE, bundle.getState());
        assertNotNull(SQLTunerUIPlugin.getDefault());
        for (ETSharedImageEnum image : (List<ETSharedImageEnum>) ETSharedImageEnum.getEnumList()) {
            if (image.getName().startsWith("_")) {
                assertNull(SQLTunerUIPlugin.getSharedImageInfo(image));
            } else {
                // The image's name is the assertion message, so a failure names the image that did
                // not load.
                assertNotNull(ETIconManager.getSharedCachedImage(image), image.getName());
            }
        }
    }

    @Test
    public void editorWizardAndPreferencePagesAreRegistered() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        assertEquals("com.lanronia.sqltuner.ui.tuningjob.editor",
                workbench.getEditorRegistry().getDefaultEditor("job.tun").getId());
        assertNotNull(workbench.getNewWizardRegistry().findWizard(
                "com.lanronia.sqltuner.ui.tuningjobwizard.ETNewTuningJobWizard"));
        assertNotNull(workbench.getPreferenceManager().find("com.lanronia.sqltuner.general.preferences"));
        // The slash-separated path finds the case-generation page only as a child of the general
        // page.
        assertNotNull(workbench.getPreferenceManager().find(
                "com.lanronia.sqltuner.general.preferences/com.lanronia.sqltuner.casegeneration.preferences"));
    }
}
