/*
 * Plain pair of a RingSegment reference and a double scale.
 */
package com.esri.sde.sdk.sg;

class ScaledValue {
    RingSegment shapeRef;
    double scale;
}
