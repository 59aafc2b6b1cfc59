package com.lanronia.sqltuner.core.tuningjob.manager;

import java.util.HashSet;
import java.util.Set;

import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETTuningCase;

/**
 * Keeps the names of a job's root cases and sources unique: new ones get a free name and a rename is
 * accepted only to a name not in use.
 */
public class NamingManager {

    private final Set<String> caseNames = new HashSet<String>();

    private final ETTuningJobManager manager;

    NamingManager(ETTuningJobManager manager) {
        this.manager = manager;
        for (ETTuningCase rootCase : manager.getTuningJob().getTuningCases()) {
            caseNames.add(rootCase.getName());
        }
    }

    /** True when the name is not empty and no root case has it. */
    public synchronized boolean isValidName(String name) {
        return (name != null) && !name.trim().isEmpty() && !caseNames.contains(name);
    }

    public synchronized void modifyName(String oldName, String newName) {
        caseNames.remove(oldName);
        caseNames.add(newName);
    }

    synchronized void reserve(String name) {
        caseNames.add(name);
    }

    synchronized void release(String name) {
        caseNames.remove(name);
    }

    /** The name, or the name followed by the first free number. */
    public synchronized String getUniqueCaseName(String name) {
        return unique(name, caseNames);
    }

    synchronized String getUniqueSourceName(String name) {
        Set<String> sourceNames = new HashSet<String>();
        for (ETCaseSource source : manager.getTuningJob().getSources()) {
            sourceNames.add(source.getName());
        }
        return unique(name, sourceNames);
    }

    private static String unique(String name, Set<String> used) {
        String base = name == null ? "" : name; //$NON-NLS-1$
        String candidate = base;
        for (int i = 2; used.contains(candidate) || candidate.isEmpty(); i++) {
            candidate = base + ' ' + i;
        }
        return candidate;
    }
}
