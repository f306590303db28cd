/*
 * A callback interface that an import feeds: a producer passes hints, properties, scan lines with
 * their masks or whole tiles, then ends with rasterComplete.
 */
package com.esri.sde.sdk.client;

import java.util.Hashtable;

/**
 * Receives the scan lines or tiles that a SeRasterProducer makes for a raster import.
 */
public interface SeRasterConsumer
{
    void setHints(int hints);

    void setProperties(Hashtable props);

    void setScanLines(int nLines, byte[] data, byte[] mask);

    void setRasterTiles(SeRasterTile[] tiles);

    /**
     * Ends production: 2 marks the end of a band, 3 the end of the raster, 4 an abort and any
     * other value an error.
     */
    void rasterComplete(int type);
}
