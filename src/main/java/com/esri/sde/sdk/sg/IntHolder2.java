package com.esri.sde.sdk.sg;

/**
 * Mutable int box letting a callee return a value through an argument.
 */
class IntHolder2 {
    int value;

    IntHolder2(int value) {
        this.value = value;
    }
}
