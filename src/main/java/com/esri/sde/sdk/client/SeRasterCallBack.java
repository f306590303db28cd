/*
 * A single-method interface that an import calls for scan lines, passing back the user data
 * registered with the callback.
 */
package com.esri.sde.sdk.client;

/**
 * A source of raster scan lines for an import: each call returns the next lines, and a
 * SeRasterData with no lines ends the data.
 */
public interface SeRasterCallBack
{
    SeRasterData getSeRasterData(Object userData);
}
