/*
 * One status int decides which fields follow, both when reading and when writing. read and write
 * mirror each other, so a response written and read back at the same version carries the same
 * fields. isSuccessful relies only on error being null.
 */
package com.esri.sde.sdk.client;

import java.io.IOException;

/**
 * The server's answer to a session handshake: a status int; on success the session id, the
 * connection type (3: reconnect at the given port) and the port, otherwise the error.
 */
final class HandshakeResponse extends SeBaseObject
{
    int sessionId;
    int connectionType;
    int port;
    SeError error;

    boolean isSuccessful()
    {
        return error == null;
    }

    int getSessionId()
    {
        return sessionId;
    }

    int getConnectionType()
    {
        return connectionType;
    }

    int getPort()
    {
        return port;
    }

    SeError getError()
    {
        return error;
    }

    void read(SeDataInput in, int version) throws IOException
    {
        if (in.readInt() == 0)
        {
            sessionId = in.readInt();
            connectionType = in.readInt();
            port = in.readInt();
        }
        else
        {
            error = new SeError();
            // The non-zero status itself is not stored; the code is whatever the SeError reads.
            in.readObject(error, version);
        }
    }

    void write(SeDataOutput out, int version) throws IOException
    {
        if (error == null)
        {
            out.writeInt(0);
            out.writeInt(sessionId);
            out.writeInt(connectionType);
            out.writeInt(port);
        }
        else
        {
            // The error's own code serves as the status int, ahead of the error's full body.
            out.writeInt(error.getSdeError());
            out.writeObject(error, version);
        }
    }
}
