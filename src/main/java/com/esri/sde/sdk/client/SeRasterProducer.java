/*
 * The producer side of a raster import: consumers are added and removed, and startProduction
 * begins feeding one consumer through the SeRasterConsumer calls.
 */
package com.esri.sde.sdk.client;

/**
 * A source of raster pixels for an import (see SeRasterAttr.getRasterProducer). startProduction
 * must return at once and hand the data to the consumer from another thread, since the consumer
 * blocks until each batch is taken.
 */
public interface SeRasterProducer
{
    void addConsumer(SeRasterConsumer consumer);

    void removeConsumer(SeRasterConsumer consumer);

    void startProduction(SeRasterConsumer consumer);
}
