/*
 * Pairs a server spatial-reference id with its coordinate reference. Both are serialized through
 * the SeBaseObject read and write pair, with the id first.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * A spatial reference the server knows, as SeConnection.getSpatialRefList reads it: its id, then
 * its coordinate reference.
 */
public class SeSpatialReference extends SeBaseObject
{
    int id;

    /**
     * Created up front so that read can fill it in place through readObject.
     */
    SeCoordinateReference coordRef = new SeCoordinateReference();

    /**
     * The list reader makes each one with the connection it reads on.
     */
    public SeSpatialReference(SeConnection connection)
    {
    }

    public SeObjectId getSrid()
    {
        // Wraps the id in a new SeObjectId on every call.
        return new SeObjectId(this.id);
    }

    public SeCoordinateReference getCoordRef()
    {
        return this.coordRef;
    }

    void read(SeDataInput in, int version) throws IOException
    {
        this.id = in.readInt();
        in.readObject(this.coordRef, version);
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        out.writeInt(this.id);
        out.writeObject(this.coordRef, version);
    }
}
