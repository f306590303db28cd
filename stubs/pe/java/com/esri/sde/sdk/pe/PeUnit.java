// Stands in for the projection library that the code calls; it is not that library.
package com.esri.sde.sdk.pe;

/**
 * The angular unit of a geographic coordinate system.
 */
public class PeUnit
{
    private final double unitFactor;

    PeUnit(double unitFactor) {
        this.unitFactor = unitFactor;
    }

    /** Radians per unit. */
    public double getUnitFactor() {
        return unitFactor;
    }
}
