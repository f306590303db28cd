// Stands in for the projection library that the code calls; it is not that library. Apache SIS
// does the math.
package com.esri.sde.sdk.pe;

import java.util.ArrayList;
import java.util.List;

import org.apache.sis.referencing.operation.transform.DefaultMathTransformFactory;
import org.apache.sis.referencing.operation.transform.MathTransformBuilder;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.util.FactoryException;

/**
 * A datum transformation between two geographic coordinate systems, read from
 * GEOGTRAN["name",GEOGCS[...],GEOGCS[...],METHOD["name"],PARAMETER["name",value],...]. SIS knows
 * the methods and parameters by these names (e.g. Geocentric_Translation, Position_Vector,
 * Coordinate_Frame, X_Axis_Translation, X_Axis_Rotation, Scale_Difference). Both systems must
 * use the Greenwich meridian.
 */
public class PeGeogTransformations implements Cloneable
{
    private final String text;
    private final PeGeographicCS geogCS1;
    private final PeGeographicCS geogCS2;
    /** From geogCS1 to geogCS2, in their own units, longitude first. */
    final MathTransform transform;

    private PeGeogTransformations(String text, PeGeographicCS geogCS1, PeGeographicCS geogCS2, MathTransform transform) {
        this.text = text;
        this.geogCS1 = geogCS1;
        this.geogCS2 = geogCS2;
        this.transform = transform;
    }

    public static PeGeogTransformations fromString(String text) throws PeProjectionException {
        if (!text.startsWith("GEOGTRAN[") || !text.endsWith("]"))
            throw new PeProjectionException(-2025, "not a GEOGTRAN: " + text);
        // the comma-separated elements inside the outer brackets
        List<String> parts = new ArrayList<>();
        int start = 9, depth = 0;
        for (int i = start; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (c == '[')
                depth++;
            else if (c == ']')
                depth--;
            else if (c == ',' && depth == 0) {
                parts.add(text.substring(start, i).trim());
                start = i + 1;
            }
        }
        parts.add(text.substring(start, text.length() - 1).trim());
        try {
            List<PeGeographicCS> gcs = new ArrayList<>();
            String method = "";
            for (String part : parts) {
                if (part.startsWith("GEOGCS["))
                    gcs.add(new PeGeographicCS(part));
                else if (part.startsWith("METHOD["))
                    method = quoted(part);
            }
            MathTransformBuilder builder = DefaultMathTransformFactory.provider().builder(method);
            for (String part : parts) {
                if (part.startsWith("PARAMETER["))
                    builder.parameters().parameter(quoted(part))
                            .setValue(Double.parseDouble(part.substring(part.lastIndexOf(',') + 1, part.length() - 1)));
            }
            GeographicCRS crs1 = (GeographicCRS) gcs.get(0).crs, crs2 = (GeographicCRS) gcs.get(1).crs;
            builder.setSourceAxes(crs1.getCoordinateSystem(), crs1.getDatum().getEllipsoid());
            builder.setTargetAxes(crs2.getCoordinateSystem(), crs2.getDatum().getEllipsoid());
            return new PeGeogTransformations(text, gcs.get(0), gcs.get(1), builder.create());
        } catch (FactoryException | IllegalArgumentException | IndexOutOfBoundsException e) {
            throw new PeProjectionException(-2025, e.getMessage());
        }
    }

    /** The first "..." of an element. */
    private static String quoted(String part) {
        int start = part.indexOf('"') + 1;
        return part.substring(start, part.indexOf('"', start));
    }

    public PeGeographicCS getGeogCS1() {
        return geogCS1;
    }

    public PeGeographicCS getGeogCS2() {
        return geogCS2;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Nothing to release: the objects are left to the garbage collector. */
    public void delete() throws PeProjectionException {
    }

    public String toString() {
        return text;
    }
}
