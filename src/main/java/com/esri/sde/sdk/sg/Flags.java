/*
 * A Flags made with no argument starts with no bits set.
 */
package com.esri.sde.sdk.sg;

/**
 * Mutable set of flag bits that a callee sets and the caller tests.
 */
class Flags
{
    int value;

    Flags()
    {
    }

    Flags(int value)
    {
        this.value = value;
    }
}
