// Stands in for the projection library that the code calls; it is not that library.
package com.esri.sde.sdk.pe;

/**
 * The valid domain of a projection as one envelope (kind 0) in geographic units: xmin, ymin,
 * xmax, ymax. Replicate 3 says the envelope repeats one full turn east and west.
 */
public class PeHorizon
{
    private final double[] coord;
    private final int replicate;

    PeHorizon(double[] coord, int replicate) {
        this.coord = coord;
        this.replicate = replicate;
    }

    public int getKind() {
        return 0;
    }

    /** The number of horizons in the list: PeProjectedCS.generateHorizon gives one. */
    public int getNump() {
        return 1;
    }

    public int getReplicate() {
        return replicate;
    }

    public double[] getCoord() {
        return coord;
    }

    /** Nothing to release: the objects are left to the garbage collector. */
    public static void delete(PeHorizon[] horizons) {
    }
}
