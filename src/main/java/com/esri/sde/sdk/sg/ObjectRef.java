/*
 * A mutable box around one Object, built through a public constructor.
 */
package com.esri.sde.sdk.sg;

class ObjectRef {
    Object value;

    public ObjectRef(Object value) {
        this.value = value;
    }
}
