package com.lanronia.sqltuner.core.casegeneration;

import com.lanronia.sqltuner.core.casegeneration.hintinjection.EnumHintType;
import com.lanronia.sqltuner.core.casegeneration.hintinjection.InvalidParameterException;
import com.lanronia.sqltuner.core.casegeneration.setups.EnumSetupType;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Preferences;

/**
 * The case-generation settings in effect: whether cases are generated automatically, which hints and setups
 * are enabled (keyed by their names) and the hints' parameters (keyed by hint name, with or without the
 * ".params" suffix the preference store uses). The UI pushes them in and keeps them current by registering
 * this object as a listener of its preferences.
 */
@SuppressWarnings({ "nls", "deprecation" })
public final class CaseGenerationOptions implements Preferences.IPropertyChangeListener
{
    private static final String GENERATE_AUTOMATICALLY = "GENERATE_AUTOMATICALLY";
    public static final Boolean GENERATE_AUTOMATICALLY_DEFAULT = Boolean.TRUE;
    private static final String PARAMS_SUFFIX = ".params";

    private static final CaseGenerationOptions INSTANCE = new CaseGenerationOptions();

    private final Map<String, Boolean> preferences = new LinkedHashMap<String, Boolean>();
    private final Map<String, String> parameters = new LinkedHashMap<String, String>();

    private CaseGenerationOptions()
    {
        setPreferences(getDefaultPreferences());
        setParameters(getDefaultParameters());
    }

    public static CaseGenerationOptions getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return GENERATE_AUTOMATICALLY and every hint and setup name, with its default flag
     */
    public Map<String, Boolean> getDefaultPreferences()
    {
        Map<String, Boolean> defaults = new LinkedHashMap<String, Boolean>();
        defaults.put(GENERATE_AUTOMATICALLY, GENERATE_AUTOMATICALLY_DEFAULT);
        for (EnumHintType hint : EnumHintType.values())
        {
            defaults.put(hint.name(), hint.isEnabledByDefault());
        }
        for (EnumSetupType setup : EnumSetupType.values())
        {
            defaults.put(setup.name(), setup.isEnabledByDefault());
        }
        return defaults;
    }

    /**
     * @return "&lt;HINT&gt;.params" for every hint with parameters, with its default parameter
     */
    public Map<String, String> getDefaultParameters()
    {
        Map<String, String> defaults = new LinkedHashMap<String, String>();
        for (EnumHintType hint : EnumHintType.values())
        {
            if (hint.hasParameters())
            {
                defaults.put(hint.name() + PARAMS_SUFFIX, hint.getDefaultParameter());
            }
        }
        return defaults;
    }

    /** Takes over the given flags; names not given keep their current value. */
    public synchronized void setPreferences(Map<String, Boolean> prefs)
    {
        for (Map.Entry<String, Boolean> entry : prefs.entrySet())
        {
            if (entry.getValue() != null)
            {
                preferences.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** Takes over the given parameters; null values are ignored. */
    public synchronized void setParameters(Map<String, String> params)
    {
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            if (entry.getValue() != null)
            {
                parameters.put(hintName(entry.getKey()), entry.getValue());
            }
        }
    }

    public void validateParameters(EnumHintType hint, String parameters) throws InvalidParameterException
    {
        hint.validateParameter(parameters);
    }

    public synchronized boolean isEnabled(EnumHintType hint)
    {
        return Boolean.TRUE.equals(preferences.get(hint.name()));
    }

    public synchronized boolean isEnabled(EnumSetupType setup)
    {
        return Boolean.TRUE.equals(preferences.get(setup.name()));
    }

    /**
     * @return the hint's parameter, the default one when the set one is not valid
     */
    public synchronized String getParameter(EnumHintType hint)
    {
        String value = parameters.get(hint.name());
        try
        {
            hint.validateParameter(value);
            return value;
        }
        catch (InvalidParameterException e)
        {
            return hint.getDefaultParameter();
        }
    }

    /**
     * Follows a change of a flag or parameter in the UI's preferences.
     */
    @Override
    public synchronized void propertyChange(Preferences.PropertyChangeEvent event)
    {
        String key = event.getProperty();
        Object value = event.getNewValue();
        if (key.endsWith(PARAMS_SUFFIX))
        {
            if (value != null)
            {
                parameters.put(hintName(key), value.toString());
            }
        }
        else if (preferences.containsKey(key) && value != null)
        {
            preferences.put(key, Boolean.valueOf(value.toString()));
        }
    }

    private static String hintName(String key)
    {
        return key.endsWith(PARAMS_SUFFIX) ? key.substring(0, key.length() - PARAMS_SUFFIX.length()) : key;
    }
}
