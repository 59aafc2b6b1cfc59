package com.lanronia.sqltuner.core.model.impl;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Base of the model's implementations, as generated with dynamic feature delegation: no feature is stored in a
 * field, so the reflective settings hold them all and EMF's setting delegates do the notification, the unsettable
 * state, the containment and the inverse (parent / children) updates.
 */
public abstract class ETModelObjectImpl extends MinimalEObjectImpl.Container {

    @Override
    protected int eStaticFeatureCount() {
        return 0;
    }
}
