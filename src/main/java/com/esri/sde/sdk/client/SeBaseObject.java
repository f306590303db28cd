/*
 * Defines the read and write pair that every transferred object implements.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * Base of the objects that travel between client and server. Each subclass reads and writes its
 * own fields, in one order, through SeDataInput and SeDataOutput.
 */
public abstract class SeBaseObject
{
    /**
     * Handle of the packet stream that last read or wrote this object.
     */
    int streamHandle;

    /**
     * The version lets a subclass choose its layout; read must consume fields in the same order
     * that write produced them.
     */
    abstract void read(SeDataInput in, int version) throws IOException;

    abstract void write(SeDataOutput out, int version) throws IOException;
}
