/*
 * bits starts at zero unless the int constructor supplies an initial value.
 */
package com.esri.sde.sdk.sg;

/**
 * Mutable set of relation bits that a callee fills in.
 */
class Mask
{
    int bits;

    Mask()
    {
    }

    Mask(int bits)
    {
        this.bits = bits;
    }
}
