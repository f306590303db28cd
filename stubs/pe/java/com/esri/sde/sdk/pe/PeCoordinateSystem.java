// Stands in for the projection library that the code calls; it is not that library. Apache SIS
// reads the text and does the math.
package com.esri.sde.sdk.pe;

import java.text.ParseException;

import org.apache.sis.io.wkt.Convention;
import org.apache.sis.io.wkt.WKTFormat;
import org.apache.sis.util.Utilities;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A coordinate system read from WKT 1 text. toString gives the text back as it was read.
 */
public abstract class PeCoordinateSystem implements Cloneable
{
    final String text;
    final CoordinateReferenceSystem crs;

    PeCoordinateSystem(String text, CoordinateReferenceSystem crs) {
        this.text = text;
        this.crs = crs;
    }

    /**
     * WKT 1 with the units of the common dialect (PRIMEM in degrees). AXIS elements are ignored,
     * so geographic values are always longitude first.
     */
    static WKTFormat format() {
        WKTFormat format = new WKTFormat();
        format.setConvention(Convention.WKT1_IGNORE_AXES);
        format.setIndentation(WKTFormat.SINGLE_LINE);
        return format;
    }

    static CoordinateReferenceSystem parse(String text) throws PeProjectionException {
        try {
            return (CoordinateReferenceSystem) format().parseObject(text);
        } catch (ParseException e) {
            throw new PeProjectionException(-2025, e.getMessage());
        }
    }

    /** A PROJCS or GEOGCS read from text; null for any other text. */
    public static PeCoordinateSystem fromString(String text) throws PeProjectionException {
        if (text.startsWith("PROJCS["))
            return new PeProjectedCS(text);
        if (text.startsWith("GEOGCS["))
            return new PeGeographicCS(text);
        return null;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** Nothing to release: the objects are left to the garbage collector. */
    public void delete() throws PeProjectionException {
    }

    /** Same definition, names aside (datum names still count, as SIS compares them). */
    public boolean isEqual(PeCoordinateSystem cs) throws PeProjectionException {
        return Utilities.equalsIgnoreMetadata(crs, cs.crs);
    }

    public String toString() {
        return text;
    }
}
