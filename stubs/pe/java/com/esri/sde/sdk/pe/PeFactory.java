// Stands in for the projection library that the code calls; it is not that library. Apache SIS
// builds the systems.
package com.esri.sde.sdk.pe;

import org.apache.sis.metadata.iso.citation.Citations;
import org.apache.sis.referencing.CRS;
import org.apache.sis.referencing.IdentifiedObjects;
import org.opengis.metadata.Identifier;
import org.opengis.util.FactoryException;

/**
 * Coordinate systems by EPSG code. Only the codes SIS defines without the EPSG database are known
 * (e.g. 4326, 4269, 4267, 3857, the UTM zones 326xx and 327xx).
 */
public class PeFactory
{
    public static Object factory(int code) throws PeProjectionException {
        try {
            return PeCoordinateSystem.fromString(PeCoordinateSystem.format().format(CRS.forCode("EPSG:" + code)));
        } catch (FactoryException e) {
            throw new PeProjectionException(-2024, e.getMessage());
        }
    }

    /** The EPSG code in the system's AUTHORITY element, or 0 if it has none. */
    public static int getCode(PeCoordinateSystem cs) throws PeProjectionException {
        Identifier id = IdentifiedObjects.getIdentifier(cs.crs, Citations.EPSG);
        return id == null ? 0 : Integer.parseInt(id.getCode());
    }
}
