package com.lanronia.sqltuner.ui;

import com.lanronia.sqltuner.ui.icons.ETSharedImageEnum;
import com.lanronia.sqltuner.ui.icons.IETImageInfo;
import com.lanronia.sqltuner.ui.tuningjobeditor.actions.EnumUITuningCaseCategory;
import com.lanronia.talon.commons.support.ETConfigManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SQLTunerUIPlugin extends AbstractUIPlugin {
    // The plug-in ID
    public static final String PLUGIN_ID = "com.lanronia.sqltuner.ui"; //$NON-NLS-1$

    // The shared instance
    private static SQLTunerUIPlugin plugin;

    private static final String CONFIG_FILE = "com/lanronia/sqltuner/ui/icons/config/SharedImagesConfig.xml";

    private static final String DIGESTER_FILE = "com/lanronia/sqltuner/ui/icons/config/SharedImagesConfigDigester.xml";

    public static final String TUNING_CASE_SELECTION_CATEGORIES = "tuningCaseSelectionCategories";

    /**
     * The constructor
     */
    public SQLTunerUIPlugin() {
        // getDefault returns null until the workbench constructs the plugin, and again after stop.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);

        // Images load only after super.start; getSharedImageInfo before this point dereferences a
        // null map.
        loadSharedImages();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // The instance is cleared before super.stop, so getDefault and getPreferences must not be
        // called during or after shutdown.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance.
     * 
     * @return The shared instance.
     */
    public static SQLTunerUIPlugin getDefault() {
        return plugin;
    }

    /**
     * Static and rebuilt on every start, keyed by image ID.
     */
    private static Map<String, IETImageInfo> sharedImagesMap;

    /**
     * Get ETImageInfo instance corresponding to shared image enumerator.
     * 
     * @param sharedImage enumerator
     * @return ETImageInfo instance for shared image
     */
    public static IETImageInfo getSharedImageInfo(ETSharedImageEnum sharedImage) {
        if (sharedImage == null) {
            return null;
        }

        // Lookup uses the enum name as key, so each name must equal an image ID from the config
        // file; an unknown name yields null.
        return sharedImagesMap.get(sharedImage.getName());
    }

    private void loadSharedImages() {
        sharedImagesMap = new HashMap<String, IETImageInfo>();

        // Load SharedImages from config XML file
        Collection<IETImageInfo> images = (Collection<IETImageInfo>) ETConfigManager.digestInternalXMLFile(getClass().getClassLoader(), DIGESTER_FILE,
                CONFIG_FILE);

        // Build images map
        if (images != null) {
            for (IETImageInfo imageInfo : images) {
                if (imageInfo != null) {
                    // Null entries are skipped; if two entries share an ID, the later one replaces
                    // the earlier.
                    sharedImagesMap.put(imageInfo.getImageID(), imageInfo);
                }
            }
        }
    }

    /**
     * Returns preference store that belongs to the plug-in.
     * 
     * @return the preference store
     */
    public static Preferences getPreferences() {
        return getDefault().getPluginPreferences();
    }

    /**
     * Gets dialog settings by unique ID per case generator.
     * 
     * @param category value of unique ID of generator.
     * @return dialog settings for the category.
     */
    public static IDialogSettings getDialogSettings(String category, Class<?> clazz) {
        // The section key joins category and simple class name, e.g. "abc" and "Foo" give
        // "abcFoo"; the section is created on first access.
        String id = category + clazz.getSimpleName();
        IDialogSettings workbenchSettings = getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection(id);
        if (section != null) {
            return section;
        } else {
            return workbenchSettings.addNewSection(id);
        }
    }

    /**
     * Gets selected categories for specific generator using generator unique ID. Never returns null.
     * 
     * @param category generator unique ID.
     * @return set of selected categories for the generator. Never returns null.
     */
    public static Set<EnumUITuningCaseCategory> getCategories(String category, Class<?> clazz) {
        Set<EnumUITuningCaseCategory> categories = new HashSet<EnumUITuningCaseCategory>();
        String[] states = getDialogSettings(category, clazz).getArray(TUNING_CASE_SELECTION_CATEGORIES);
        // With nothing stored, the default selection is SAME_EXPLAIN_PLAN alone.
        if (states == null || states.length < 1) {
            states = new String[EnumUITuningCaseCategory.values().length];
            for (int i = 0; i < states.length; i++) {
                states[i] = Boolean.FALSE.toString();
            }
            states[EnumUITuningCaseCategory.SAME_EXPLAIN_PLAN.ordinal()] = Boolean.TRUE.toString();
        }
        for (EnumUITuningCaseCategory category1 : EnumUITuningCaseCategory.values()) {
            // Saved flags are read by ordinal, so reordering or adding enum constants changes
            // which stored flag maps to which category.
            if (Boolean.parseBoolean(states[category1.ordinal()])) {
                categories.add(category1);
            }
        }
        return categories;
    }

    /**
     * Stores selected categories for specific generator using generator unique ID.
     * 
     * @param category generator unique ID.
     * @param categories set of selected categories.
     */
    public static void setCategories(String category, Class<?> clazz, Set<EnumUITuningCaseCategory> categories) {
        String[] states = new String[EnumUITuningCaseCategory.values().length];
        for (EnumUITuningCaseCategory category1 : EnumUITuningCaseCategory.values()) {
            // One "true" or "false" per constant, in ordinal order, matching how getCategories
            // reads them.
            states[category1.ordinal()] = Boolean.toString(categories.contains(category1));
        }
        getDialogSettings(category, clazz).put(TUNING_CASE_SELECTION_CATEGORIES, states);
    }
}
