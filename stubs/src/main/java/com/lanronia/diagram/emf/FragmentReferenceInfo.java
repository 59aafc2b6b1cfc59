/* Stand-in for the host platform's com.lanronia.diagram.emf.FragmentReferenceInfo (not available): where an element
 * of the query model is written in the statement text. */
package com.lanronia.diagram.emf;

public class FragmentReferenceInfo {

    private final int start;
    private final int end;

    /**
     * @param start position of the first character in the unformatted statement
     * @param end position of the last character (inclusive)
     */
    public FragmentReferenceInfo(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
