package com.esri.sde.sdk.client;

/**
 * The records that the raster, date and error classes share: SeBaseObject under another name.
 */
abstract class SeRasterRecord extends SeBaseObject {}
