package com.esri.sde.sdk.sg;

/**
 * A PointArrayHolder2 under the name SgShape gives it.
 */
class SimplePointArrayHolder extends PointArrayHolder2
{
}
