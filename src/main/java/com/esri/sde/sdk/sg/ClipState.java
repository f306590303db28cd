/*
 * A single field that a callee sets so its caller can branch on it.
 */
package com.esri.sde.sdk.sg;

/**
 * What a measure-range step yields: 1 a line piece, 0 a single point.
 */
class ClipState
{
    int mode;
}
