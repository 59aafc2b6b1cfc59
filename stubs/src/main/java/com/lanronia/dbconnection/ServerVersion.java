/*
 * Stand-in for the host platform's com.lanronia.dbconnection.ServerVersion (not available): a server version
 * parsed from its dotted text ("11.2.0.1", "15.4"), ordered part by part.
 */
package com.lanronia.dbconnection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerVersion implements Comparable<ServerVersion> {

    public static final ServerVersion V9_0 = new ServerVersion("9.0");
    public static final ServerVersion V9_7 = new ServerVersion("9.7");
    public static final ServerVersion V10_2 = new ServerVersion("10.2");
    public static final ServerVersion V11_1 = new ServerVersion("11.1");

    private final String text;
    private final int[] parts;

    /** Reads the first dotted number of the text ("PostgreSQL 15.18" gives 15.18). */
    public ServerVersion(String version) {
        text = version == null ? "" : version.trim();
        Matcher m = Pattern.compile("\\d+(\\.\\d+)*").matcher(text);
        String[] numbers = m.find() ? m.group().split("\\.") : new String[0];
        parts = new int[numbers.length];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = Integer.parseInt(numbers[i]);
        }
    }

    @Override
    public int compareTo(ServerVersion other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ServerVersion && compareTo((ServerVersion) obj) == 0;
    }

    @Override
    public int hashCode() {
        int h = 0;
        int len = parts.length;
        while (len > 0 && parts[len - 1] == 0) {
            len--;
        }
        for (int i = 0; i < len; i++) {
            h = 31 * h + parts[i];
        }
        return h;
    }

    @Override
    public String toString() {
        return text;
    }
}
