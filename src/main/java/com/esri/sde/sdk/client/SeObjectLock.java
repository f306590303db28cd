/*
 * Holds one lock record as three ints: pid, object id and lock type. Only read sets the fields,
 * the getters expose them read-only, and write sends them back in the same order.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * A lock that a process holds on a catalogue object. On the wire: pid, object id, lock type.
 */
public class SeObjectLock extends SeBaseObject
{
    private int pid;
    private int objectId;
    private int lockType;

    /**
     * The constructor is package-private, so only code in this package creates these objects, and
     * read then fills them.
     */
    SeObjectLock()
    {
    }

    /**
     * The pid.
     * @return int
     */
    public int getPid()
    {
        return pid;
    }

    /**
     * The id of the locked object.
     * @return int
     */
    public int getObjectId()
    {
        return objectId;
    }

    /**
     * The lock type.
     * @return int
     */
    public int getLockType()
    {
        return lockType;
    }

    void read(SeDataInput in, int version) throws IOException
    {
        this.pid = in.readInt();
        this.objectId = in.readInt();
        this.lockType = in.readInt();
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeInt(this.pid);
        out.writeInt(this.objectId);
        out.writeInt(this.lockType);
    }
}
