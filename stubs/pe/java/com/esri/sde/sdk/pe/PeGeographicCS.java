// Stands in for the projection library that the code calls; it is not that library. Apache SIS
// reads the text and does the math.
package com.esri.sde.sdk.pe;

import org.apache.sis.measure.Units;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A geographic coordinate system (GEOGCS[...]), longitude first, in its own angular unit.
 */
public class PeGeographicCS extends PeCoordinateSystem
{
    public PeGeographicCS(String wkt) throws PeProjectionException {
        super(wkt, parse(wkt));
    }

    PeGeographicCS(String wkt, CoordinateReferenceSystem crs) {
        super(wkt, crs);
    }

    public PeUnit getUnit() {
        return new PeUnit(Units.toStandardUnit(crs.getCoordinateSystem().getAxis(0).getUnit()));
    }
}
