// Stands in for one connection of the spatial data server that the client package talks to; it is
// not that server: it answers the client's requests from an embedded H2 database.
package com.esri.sde.sdk.client;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * One client connection of the stand-in server. It frames as PacketStream does: a unit is one or
 * more packets, each a 4-byte header (body length, bit 31 set on the last packet) and a body.
 * Every value the client writes arrives as a unit of its own, and every client read call takes
 * exactly one unit, so each reply value is sent as one unit holding just the bytes that call
 * reads. After the handshake each request is a unit with its request code (the codes of
 * SeRequest), then its argument units; the handler registered for the code reads those and
 * sends the reply.
 */
final class StandInSession implements Runnable
{
    /**
     * Serves one request. A handler runs its SQL before it sends its first unit, so a failing
     * statement is still answered with a status alone.
     */
    private interface Handler
    {
        void run() throws IOException, SQLException;
    }

    private final StandInServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final GrowableWriter reply = new GrowableWriter(256);
    private final Map<Integer, Handler> handlers = new HashMap<>();

    /**
     * The release the client asked for in its handshake; objects are written for it.
     */
    private int version;
    private int id;
    private String user;

    /**
     * The session's own JDBC connection. It never commits by itself: the session commits when a
     * transaction ends or the client closes the connection.
     */
    Connection sql;
    private boolean inTransaction;

    /**
     * The number of changes after which changes made outside a transaction are to be committed,
     * as the client set it (1: each change).
     */
    private int autoCommit = 1;
    private SeConnection.SeStreamSpec spec;
    private boolean open = true;

    /**
     * The last error, answered to connectionErrorFunction.
     */
    private int error;
    private int extError;
    private String errorMessage = "";
    private String extErrorMessage = "";

    StandInSession(StandInServer server, Socket socket) throws IOException
    {
        this.server = server;
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = socket.getOutputStream();
    }

    public void run()
    {
        try
        {
            if (handshake())
            {
                while (open)
                {
                    int op = readUnit().readInt();
                    Handler handler = handlers.get(op);
                    if (handler == null)
                        throw new IOException("request " + op + " is not served");
                    try
                    {
                        handler.run();
                    }
                    catch (SQLException e)
                    {
                        fail(SeError.SE_DB_IO_ERROR, "");
                        extError = e.getErrorCode();
                        extErrorMessage = e.getMessage();
                    }
                    reply.flushTo(out);
                }
            }
        }
        catch (EOFException e)
        {
            // the client went away
        }
        catch (Exception e)
        {
            System.err.println("stand-in session " + id + ": " + e);
        }
        finally
        {
            close();
        }
    }

    /**
     * Reads the header unit (the SeRequestHeader as a length-prefixed block) and answers the status
     * of the release asked for (-88 below 81000), then a HandshakeResponse: the session id, or
     * SE_INVALID_USER when the user or the encoded password does not match. An admitted client
     * gets the release unasked; it sends SET_CLIENT_LEVEL with its level and gets the protocol
     * level and the initial statement capacity. Only session headers (command 0) are served.
     */
    private boolean handshake() throws IOException, SQLException, SeException
    {
        SeRequestHeader header = new SeRequestHeader("");
        new ByteArrayReader(readUnit().readBytes()).readObject(header, 0);
        version = header.release;
        if (header.command != 0)
            return false;
        if (version < 81000)
        {
            send(SeError.SE_INVALID_RELEASE);
            reply.flushTo(out);
            return false;
        }
        send(0);

        HandshakeResponse response = new HandshakeResponse();
        if (server.admits(header.user, header.password, version))
        {
            id = server.nextSessionId();
            user = header.user;
            sql = server.openSql();
            sql.setAutoCommit(false);
            server.sessions.add(this);
            response.sessionId = id;
            response.port = socket.getLocalPort();
        }
        else
        {
            response.error = new SeError(SeError.SE_INVALID_USER, "");
        }
        send(response);
        reply.flushTo(out);
        if (response.error != null)
            return false;

        spec = server.getStreamSpec();
        // The request codes are the named codes of SeRequest, from the table a client of 81000 or
        // later uses; that SeRequest only lends its codes and reads and writes nothing.
        serve(new SeRequest(false, socket));
        send(server.getRelease());
        reply.flushTo(out);

        readUnit();  // SET_CLIENT_LEVEL
        send(Math.min(readUnit().readInt(), StandInServer.PROTOCOL_LEVEL), spec.getStreamPoolSize());
        reply.flushTo(out);
        return true;
    }

    /**
     * Registers the handler of each request served.
     */
    private void serve(SeRequest codes)
    {
        handlers.put(codes.CLOSE_CONNECTION, this::closeConnection);
        handlers.put(codes.connectionErrorFunction, this::connectionError);

        // S1: server facts
        handlers.put(codes.GET_DBMS_INFO,
            () -> send(0, StandInServer.DBMS_ID, StandInServer.DBMS_FLAGS));
        handlers.put(codes.GET_USER, () -> send(user));
        handlers.put(codes.GET_DBA_NAME, () -> send(StandInServer.DBA));
        // current database first, admin database last: the server has one
        handlers.put(codes.GET_DATABASES, () -> send(0, 1, server.database));
        handlers.put(codes.DATABASE_USE, this::databaseUse);
        handlers.put(codes.GET_KEYWORDS, () -> sendList(StandInServer.KEYWORDS));
        handlers.put(codes.GET_SQL_INFO, () -> sendList(StandInServer.SQL_INFO));
        handlers.put(codes.GET_SERVER_TIME, () -> send((int) (System.currentTimeMillis() / 1000)));
        handlers.put(codes.GET_STREAM_SPEC, this::getStreamSpec);
        handlers.put(codes.SET_STREAM_SPEC, this::setStreamSpec);

        // S2: transactions
        handlers.put(codes.START_TRANSACTION, this::startTransaction);
        handlers.put(codes.COMMIT_TRANSACTION, this::commitTransaction);
        handlers.put(codes.ROLLBACK_TRANSACTION, this::rollbackTransaction);
        handlers.put(codes.SET_AUTOCOMMIT, this::setAutoCommit);
    }

    private void closeConnection() throws SQLException
    {
        if (inTransaction)
            sql.rollback();
        else
            sql.commit();
        open = false;
    }

    private void connectionError() throws IOException
    {
        send(error);
        if (error != 0)
            send(extError, errorMessage, extErrorMessage);
    }

    private void databaseUse() throws IOException
    {
        String name = readUnit().readString();
        if (name.equalsIgnoreCase(server.database))
            send(0);
        else
            fail(SeError.SE_INVALID_DATABASE, name);
    }

    /**
     * The ten values in the order SeConnection reads them, with no status.
     */
    private void getStreamSpec() throws IOException
    {
        send(spec.getMinBufSize(), spec.getMaxBufSize(), spec.getMinObjects(),
            spec.getMaxArraySize(), spec.getAttributeArraySize(), spec.getShapePointArraySize(),
            spec.getBlobArraySize(), spec.getMaxSizePerBlob(), spec.getStreamPoolSize(),
            spec.getRasterBufSize());
    }

    private void setStreamSpec() throws IOException
    {
        spec.setMinBufSize(readUnit().readInt());
        spec.setMaxBufSize(readUnit().readInt());
        spec.setMinObjects(readUnit().readInt());
        spec.setMaxArraySize(readUnit().readInt());
        spec.setAttributeArraySize(readUnit().readInt());
        spec.setShapePointArraySize(readUnit().readInt());
        spec.setBlobArraySize(readUnit().readInt());
        spec.setMaxSizePerBlob(readUnit().readInt());
        spec.setStreamPoolSize(readUnit().readInt());
        spec.setRasterBufSize(readUnit().readInt());
        send(0);
    }

    /**
     * Commits what was changed before, then holds every change until commit or rollback.
     */
    private void startTransaction() throws IOException, SQLException
    {
        if (inTransaction)
        {
            fail(SeError.SE_TRANS_IN_PROGRESS, "");
            return;
        }
        sql.commit();
        inTransaction = true;
        send(0);
    }

    private void commitTransaction() throws IOException, SQLException
    {
        sql.commit();
        inTransaction = false;
        send(0);
    }

    private void rollbackTransaction() throws IOException, SQLException
    {
        sql.rollback();
        inTransaction = false;
        send(0);
    }

    /**
     * Sets the number of changes after which the session commits outside a transaction, and
     * answers the number set before.
     */
    private void setAutoCommit() throws IOException
    {
        int previous = autoCommit;
        autoCommit = readUnit().readInt();
        send(previous);
    }

    /**
     * Answers a failed request with its status and keeps the error for connectionErrorFunction.
     */
    private void fail(int code, String message) throws IOException
    {
        error = code;
        errorMessage = message;
        extError = 0;
        extErrorMessage = "";
        send(code);
    }

    /**
     * Status 0, the count, and one unit per name.
     */
    private void sendList(String[] names) throws IOException
    {
        send(0, names.length);
        send((Object[]) names);
    }

    /**
     * Sends each value as a unit of its own: an int, a string, or an object laid out by its own
     * write for the client's release.
     */
    private void send(Object... values) throws IOException
    {
        for (Object value : values)
        {
            if (value instanceof Integer)
                reply.writeInt((Integer) value);
            else if (value instanceof String)
                reply.writeString((String) value);
            else
                reply.writeObject((SeBaseObject) value, version);
            reply.startPacket();
        }
    }

    /**
     * Reads the packets of one unit, up to the one with bit 31 set in its header.
     */
    private ByteArrayReader readUnit() throws IOException
    {
        ByteArrayOutputStream unit = new ByteArrayOutputStream();
        int header;
        do
        {
            header = in.readInt();
            byte[] body = new byte[header & 0xffffff];
            in.readFully(body);
            unit.write(body);
        } while (header >= 0);
        return new ByteArrayReader(unit.toByteArray());
    }

    /**
     * Ends the session; an open transaction is rolled back.
     */
    void close()
    {
        server.sessions.remove(this);
        try
        {
            if (sql != null)
                sql.close();
            socket.close();
        }
        catch (SQLException | IOException e)
        {
            System.err.println("stand-in session " + id + ": " + e);
        }
    }
}
