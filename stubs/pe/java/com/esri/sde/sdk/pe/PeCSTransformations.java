// Stands in for the projection library that the code calls; it is not that library. Apache SIS
// does the math.
package com.esri.sde.sdk.pe;

import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.NoninvertibleTransformException;
import org.opengis.referencing.operation.TransformException;

/**
 * Converts n points in place in xy (x,y interleaved; geographic values longitude first, in the
 * system's own angular unit). Each method returns how many points came out finite: SIS gives
 * NaN for a point it cannot convert.
 */
public class PeCSTransformations
{
    public static int projToGeog(PeProjectedCS cs, int n, double[] xy) throws PeProjectionException {
        return convert(((ProjectedCRS) cs.crs).getConversionFromBase().getMathTransform(), true, n, xy);
    }

    public static int geogToProj(PeProjectedCS cs, int n, double[] xy) throws PeProjectionException {
        return convert(((ProjectedCRS) cs.crs).getConversionFromBase().getMathTransform(), false, n, xy);
    }

    /** z: heights are not converted (the callers pass null). */
    public static int geog1ToGeog2(PeGeogTransformations gt, int n, double[] xy, double[] z) throws PeProjectionException {
        return convert(gt.transform, false, n, xy);
    }

    /** z: heights are not converted (the callers pass null). */
    public static int geog2ToGeog1(PeGeogTransformations gt, int n, double[] xy, double[] z) throws PeProjectionException {
        return convert(gt.transform, true, n, xy);
    }

    private static int convert(MathTransform transform, boolean inverse, int n, double[] xy) throws PeProjectionException {
        MathTransform step;
        try {
            step = inverse ? transform.inverse() : transform;
        } catch (NoninvertibleTransformException e) {
            throw new PeProjectionException(-2026, e.getMessage());
        }
        try {
            step.transform(xy, 0, xy, 0, n);
        } catch (TransformException e) {
            // SIS stops part way through the points, so none of them is known to be right.
            return 0;
        }
        int count = 0;
        for (int i = 0; i < n; i++) {
            if (Double.isFinite(xy[2 * i]) && Double.isFinite(xy[2 * i + 1]))
                count++;
        }
        return count;
    }
}
