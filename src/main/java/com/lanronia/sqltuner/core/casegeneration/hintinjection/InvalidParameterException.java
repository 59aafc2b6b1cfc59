package com.lanronia.sqltuner.core.casegeneration.hintinjection;

/**
 * Thrown when the parameter text given for a hint is not valid for it.
 */
public class InvalidParameterException extends Exception
{
    private static final long serialVersionUID = 1L;

    public InvalidParameterException(String message)
    {
        super(message);
    }
}
