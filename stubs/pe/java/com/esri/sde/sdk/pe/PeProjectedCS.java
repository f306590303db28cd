// Stands in for the projection library that the code calls; it is not that library. Apache SIS
// reads the text and does the math.
package com.esri.sde.sdk.pe;

import org.apache.sis.referencing.operation.transform.DomainDefinition;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.crs.ProjectedCRS;
import org.opengis.referencing.operation.TransformException;

/**
 * A projected coordinate system (PROJCS[...]).
 */
public class PeProjectedCS extends PeCoordinateSystem
{
    public PeProjectedCS(String wkt) throws PeProjectionException {
        super(wkt, parse(wkt));
    }

    /** The GEOGCS[...] element of the text. */
    public PeGeographicCS getGeogCoordSys() {
        int start = text.indexOf("GEOGCS["), end = start + 6, depth = 0;
        do {
            char c = text.charAt(end++);
            if (c == '[')
                depth++;
            else if (c == ']')
                depth--;
        } while (depth > 0);
        return new PeGeographicCS(text.substring(start, end), ((ProjectedCRS) crs).getBaseCRS());
    }

    /**
     * The domain SIS gives for the projection, or null if it gives none. A domain no wider than
     * a full turn is also valid one turn east and west of it.
     */
    public PeHorizon[] generateHorizon() throws PeProjectionException {
        DomainDefinition domain = new DomainDefinition();
        try {
            domain.estimate(((ProjectedCRS) crs).getConversionFromBase().getMathTransform());
        } catch (TransformException e) {
            throw new PeProjectionException(-2026, e.getMessage());
        }
        Envelope envelope = domain.result().orElse(null);
        if (envelope == null)
            return null;
        double[] coord = {envelope.getMinimum(0), envelope.getMinimum(1), envelope.getMaximum(0), envelope.getMaximum(1)};
        double turn = 2 * Math.PI / getGeogCoordSys().getUnit().getUnitFactor();
        return new PeHorizon[] {new PeHorizon(coord, coord[2] - coord[0] <= turn ? 3 : 0)};
    }
}
