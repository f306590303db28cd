package com.esri.sde.sdk.client;

/**
 * A helper that a stream keeps between calls (see SeStreamCore.getTileCacheLayer).
 */
interface SeStreamCallback
{
}
