/*
 * A mutable box around one Object, kept in a reassignable field.
 */
package com.esri.sde.sdk.sg;

class ObjectHolder {
    Object value;

    ObjectHolder(Object value) {
        this.value = value;
    }
}
