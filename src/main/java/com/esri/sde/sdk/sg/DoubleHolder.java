/*
 * A new holder and a reset one both hold 0.0; the one-argument constructor sets another starting
 * value.
 */
package com.esri.sde.sdk.sg;

/**
 * Mutable double box letting a callee return a value through an argument.
 */
class DoubleHolder
{
    double value;

    DoubleHolder()
    {
    }

    DoubleHolder(double value)
    {
        this.value = value;
    }

    void reset()
    {
        value = 0.0;
    }
}
