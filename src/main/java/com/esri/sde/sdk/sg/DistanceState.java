/*
 * Both staged shapes are created with the holder, so they are never null at first.
 */
package com.esri.sde.sdk.sg;

/**
 * Holds start and end states; length and count begin at zero.
 */
class DistanceState
{
    StagedShape start = new StagedShape();
    StagedShape end   = new StagedShape();
    double length = 0.0;
    int count = 0;

}
