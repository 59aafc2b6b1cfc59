/* Stand-in for the host platform's com.lanronia.diagram.emf.ReferredElement (not available): an element of the
 * query model that is written somewhere in the statement text. */
package com.lanronia.diagram.emf;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public abstract class ReferredElement {

    private final EList<FragmentReferenceInfo> referenceInfos = new BasicEList<FragmentReferenceInfo>();

    /** @return the places in the statement that name this element */
    public EList<FragmentReferenceInfo> getReferenceInfos() {
        return referenceInfos;
    }
}
