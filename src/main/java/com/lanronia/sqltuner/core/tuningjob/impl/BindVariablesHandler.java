package com.lanronia.sqltuner.core.tuningjob.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.lanronia.sqltuner.core.model.ETBindVariable;
import com.lanronia.sqltuner.core.model.ETCaseSource;
import com.lanronia.sqltuner.core.model.ETTuningCase;
import com.lanronia.sqltuner.core.model.ETTuningFactory;
import com.lanronia.sqltuner.core.model.ETTuningJob;
import com.lanronia.sqltuner.core.utils.TunerDatatypeUtils;
import com.lanronia.sqltuner.core.utils.TuningCaseUtils;

/**
 * Keeps a case's bind variables in step with its statement: one per {@code :name} reference, in order of
 * first use. A variable the case already has keeps its type and value; a new one takes those of the
 * source's global variable of that name (or, for a global with no name, of that position), or else the
 * datasource's type for variables of unknown type.
 */
public final class BindVariablesHandler {

    private static final BindVariablesHandler INSTANCE = new BindVariablesHandler();

    private BindVariablesHandler() {
    }

    public static BindVariablesHandler getInstance() {
        return INSTANCE;
    }

    public void updateGlobalBindVariables(ETTuningCase tuningCase) {
        Set<String> names = getReferencedNames(tuningCase.getStatement());
        List<ETBindVariable> variables = new ArrayList<ETBindVariable>();
        int position = 0;
        for (String name : names) {
            ETBindVariable variable = TuningCaseUtils.getBindVariable(tuningCase, name);
            if (variable == null) {
                ETBindVariable global = getGlobal(tuningCase.getSource(), name, position);
                if (global != null) {
                    variable = EcoreUtil.copy(global);
                    variable.setName(name);
                } else {
                    variable = ETTuningFactory.eINSTANCE.createETBindVariable();
                    variable.setName(name);
                    variable.setType(TunerDatatypeUtils.getUndefinedType(getDatasourceID(tuningCase)));
                }
            }
            variable.setPosition(position++);
            variables.add(variable);
        }
        if (!variables.equals(tuningCase.getBindVariables())) {
            tuningCase.getBindVariables().clear();
            tuningCase.getBindVariables().addAll(variables);
        }
    }

    /** The names of the bind references in a statement, in order of first use. */
    public static Set<String> getReferencedNames(String statement) {
        Set<String> names = new LinkedHashSet<String>();
        if (statement != null) {
            Matcher matcher = TuningCaseUtils.BIND_VARIABLE.matcher(blankLiterals(statement));
            while (matcher.find()) {
                names.add(matcher.group(1));
            }
        }
        return names;
    }

    /** The statement with its quoted literals and comments blanked, so their text is not scanned. */
    private static String blankLiterals(String statement) {
        char[] chars = statement.toCharArray();
        int i = 0;
        while (i < chars.length) {
            char c = chars[i];
            char next = i + 1 < chars.length ? chars[i + 1] : 0;
            int end;
            if ((c == '\'') || (c == '"')) {
                end = statement.indexOf(c, i + 1);
            } else if ((c == '-') && (next == '-')) {
                end = statement.indexOf('\n', i);
            } else if ((c == '/') && (next == '*')) {
                end = statement.indexOf("*/", i + 2); //$NON-NLS-1$
                end = end < 0 ? end : end + 1;
            } else {
                i++;
                continue;
            }
            int stop = end < 0 ? chars.length - 1 : end;
            for (int j = i; j <= stop; j++) {
                chars[j] = ' ';
            }
            i = stop + 1;
        }
        return new String(chars);
    }

    /** The datasource of the job that holds the case's source (or the case), or null. */
    private static String getDatasourceID(ETTuningCase tuningCase) {
        EObject owner = tuningCase.getSource() != null ? tuningCase.getSource().eContainer() : EcoreUtil.getRootContainer(tuningCase);
        return owner instanceof ETTuningJob ? ((ETTuningJob) owner).getDatasourceID() : null;
    }

    /**
     * The source's global variable of that name; one with no name (captured from the server) matches by its
     * position, which counts from 1.
     */
    private static ETBindVariable getGlobal(ETCaseSource source, String name, int position) {
        if (source != null) {
            for (ETBindVariable global : source.getGlobalBindVariables()) {
                if (global.getName() == null ? global.getPosition() == position + 1 : name.equalsIgnoreCase(global.getName())) {
                    return global;
                }
            }
        }
        return null;
    }
}
