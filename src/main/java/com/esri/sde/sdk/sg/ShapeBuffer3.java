package com.esri.sde.sdk.sg;

/**
 * Holds start and end states; length and count begin at zero.
 */
class ShapeBuffer3
{
    ShapeState2 start = new ShapeState2();
    ShapeState2 end   = new ShapeState2();
    double length = 0.0;
    int count = 0;

}
