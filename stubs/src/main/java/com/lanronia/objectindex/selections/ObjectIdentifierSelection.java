/*
 * Stand-in for the host platform's com.lanronia.objectindex.selections.ObjectIdentifierSelection (not
 * available): the objects whose catalog, schema and name match the pattern's parts that are set; '*' in a part
 * matches any text. Case-sensitive unless told otherwise.
 */
package com.lanronia.objectindex.selections;

import java.util.regex.Pattern;

import com.lanronia.dbconnection.ServerIdentifier;
import com.lanronia.dbobject.generic.ObjectIdentifier;

public class ObjectIdentifierSelection extends Selection {

    private final ObjectIdentifier pattern;
    private boolean caseSensitive = true;

    public ObjectIdentifierSelection(ObjectIdentifier pattern) {
        this.pattern = pattern;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    public boolean matches(ServerIdentifier server, ObjectIdentifier object) {
        return part(pattern.getCatalog(), object.getCatalog()) && part(pattern.getSchema(), object.getSchema())
                && part(pattern.getName(), object.getName());
    }

    private boolean part(String wanted, String actual) {
        if (wanted == null || wanted.isEmpty()) {
            return true;
        }
        if (actual == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (String piece : wanted.split("\\*", -1)) {
            regex.append(regex.length() > 0 ? ".*" : "").append(Pattern.quote(piece));
        }
        int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        return Pattern.compile(regex.toString(), flags | Pattern.DOTALL).matcher(actual).matches();
    }
}
