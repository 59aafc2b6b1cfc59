package com.lanronia.sqltuner.core.model;

import com.lanronia.dbobject.generic.ObjectIdentifier;

/** A source read from a database object. */
public interface ETDBObjectSourceType extends ETTuningSourceType {

    ObjectIdentifier getObjectIdentifier();

    void setObjectIdentifier(ObjectIdentifier value);
}
