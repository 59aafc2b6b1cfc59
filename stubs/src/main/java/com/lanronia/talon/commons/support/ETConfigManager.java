/*
 * Stand-in for the host platform's com.lanronia.talon.commons.support.ETConfigManager (not available):
 * reads an XML configuration file with Commons Digester rules, both loaded through the caller's class loader.
 */
package com.lanronia.talon.commons.support;

import java.net.URL;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.xmlrules.DigesterLoader;

public final class ETConfigManager {

    private ETConfigManager() {
    }

    /**
     * Builds the object that the digester rules in rulesPath make of configPath; both are class-path
     * resources of the given loader. Returns null when either is missing or cannot be read.
     */
    public static Object digestInternalXMLFile(ClassLoader loader, String rulesPath, String configPath) {
        URL rules = loader.getResource(rulesPath);
        URL config = loader.getResource(configPath);
        if (rules == null || config == null) {
            return null;
        }
        try {
            Digester digester = DigesterLoader.createDigester(rules);
            digester.setClassLoader(loader);
            return digester.parse(config);
        } catch (Exception e) {
            org.apache.commons.logging.LogFactory.getLog(ETConfigManager.class).error("cannot read " + configPath, e);
            return null;
        }
    }
}
