/*
 * Single int field, 0 by default or set by the constructor.
 */
package com.esri.sde.sdk.sg;

/**
 * Mutable int box letting a callee return a value through an argument.
 */
class IntHolder {
    int value;

    IntHolder() {
    }

    IntHolder(int value) {
        this.value = value;
    }
}
