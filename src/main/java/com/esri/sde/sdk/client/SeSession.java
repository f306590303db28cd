/*
 * Performs the connection-opening exchange on a raw socket before normal traffic starts.
 * sendHandshake must run first, because it fixes goal, and readHandshakeResponse reuses goal to
 * decode the reply. Each step reads exactly one framed unit through readUnit. readUnit wraps the
 * stream in an unbuffered DataInputStream and reads exact lengths.
 */
package com.esri.sde.sdk.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The handshake that opens a session on a connection's socket. Every message is one unit framed
 * as PacketStream frames it, and nothing past the handshake is read, so the connection's
 * PacketStream takes the socket over from there.
 */
final class SeSession
{
    private Socket socket;

    /**
     * The release the handshake asks for: 81000, or 3020 after the server refused it.
     */
    private int goal;

    SeSession(Socket socket)
    {
        this.socket = socket;
    }

    /**
     * Sends the user, the password encoded as PacketStream.decodeString encodes it, and the
     * database, and reads the server's status for the release asked for (-88 if it refuses it).
     */
    void sendHandshake(SeConnection connection) throws IOException, SeException
    {
        // A connection that already has a description available asks for 3020 directly; otherwise
        // 81000 is tried.
        goal = connection.isDescAvailable() ? 3020 : 81000;
        SeRequestHeader header = new SeRequestHeader(connection.getUserName());
        // The password is encoded for the same release the header is laid out for, because goal
        // feeds both.
        header.password = PacketStream.decodeString(connection.getPassword(), goal);
        header.database = connection.getCachedDatabase();

        GrowableWriter out = new GrowableWriter(256);
        out.writeBytes(header.toBytes(goal));
        out.writeHeader(header, goal);
        out.flushTo(socket.getOutputStream());

        // The first int of the reply unit is the status. Any non-zero value, such as -88, becomes
        // an SeException carrying the connection's locale.
        int status = readUnit().readInt();
        if (status != 0)
            throw new SeException(connection.getLocale(), status, "");
    }

    HandshakeResponse readHandshakeResponse(SeConnection connection) throws IOException
    {
        HandshakeResponse response = new HandshakeResponse();
        // Decodes with the goal fixed by sendHandshake, so this call must follow it.
        readUnit().readObject(response, goal);
        return response;
    }

    void close() throws IOException
    {
        socket.close();
    }

    /**
     * Reads the packets of one unit, up to the one with bit 31 set in its header.
     */
    private ByteArrayReader readUnit() throws IOException
    {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        ByteArrayOutputStream unit = new ByteArrayOutputStream();
        int header;
        do
        {
            // A negative header means bit 31 is set, which marks the last packet. The low 24 bits
            // give the body length, so header 0x80000010 reads a final body of 16 bytes.
            header = in.readInt();
            byte[] body = new byte[header & 0xffffff];
            in.readFully(body);
            unit.write(body);
        } while (header >= 0);
        return new ByteArrayReader(unit.toByteArray());
    }
}
