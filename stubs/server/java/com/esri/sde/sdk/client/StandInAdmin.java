// Stands in for the instance administration of the spatial data server that the client package
// talks to; it is not that administration: it answers SeInstance from the stand-in server's own
// sessions and settings.
package com.esri.sde.sdk.client;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The instance administration of one stand-in server. An administration connection sends a
 * header with command -1, then a unit with the command id (the CMD_ ids of SeInstance); it gets
 * its answer and is closed. Status, configuration, users and variables begin with a check string,
 * which the client answers with a nullable string. Pause, resume, shutdown and the kills carry
 * the administration password (the server's configured password) encoded as the client encodes
 * it, and are answered with a status alone. While paused, the server refuses new sessions.
 */
final class StandInAdmin
{
    /**
     * Reads the next unit of a connection.
     */
    interface Units
    {
        ByteArrayReader read() throws IOException;
    }

    /**
     * The administration of each server. An administration holds no reference to its server, so
     * a server that is no longer used leaves the map.
     */
    private static final Map<StandInServer, StandInAdmin> ADMINS = new WeakHashMap<>();

    private volatile boolean paused;

    /**
     * The time each session connected, in seconds since 1970.
     */
    private final Map<StandInSession, Integer> started =
        Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The settings answered to getVariables, each as NAME=value.
     */
    private final Map<String, String> variables = new LinkedHashMap<>();

    private StandInAdmin(StandInServer server)
    {
        variables.put("PORT", String.valueOf(server.getPort()));
        variables.put("DATABASE", server.database);
        variables.put("RELEASE", String.valueOf(StandInServer.RELEASE));
        variables.put("TMPDIR", System.getProperty("java.io.tmpdir"));
    }

    /**
     * Takes over a connection whose header was just read: answers an administration command, or,
     * while paused, refuses a session with SE_LOGIN_NOT_ALLOWED in its handshake response. False
     * when the connection is a session to be served.
     */
    static boolean answers(StandInServer server, StandInSession session, SeRequestHeader header,
        Units in, GrowableWriter reply, OutputStream out)
        throws IOException, SQLException, SeException
    {
        StandInAdmin admin;
        synchronized (ADMINS)
        {
            admin = ADMINS.computeIfAbsent(server, StandInAdmin::new);
        }
        admin.started.put(session, (int) (System.currentTimeMillis() / 1000));
        if (header.command == 0 && !admin.paused)
            return false;
        if (header.command == 0)
        {
            HandshakeResponse response = new HandshakeResponse();
            response.error = new SeError(SeError.SE_LOGIN_NOT_ALLOWED, "the instance is paused");
            reply.writeInt(0);
            reply.startPacket();
            reply.writeObject(response, header.release);
        }
        else if (header.command == -1)
            admin.command(server, in.read().readInt(), header.release, in, reply, out);
        reply.flushTo(out);
        return true;
    }

    private void command(StandInServer server, int command, int version, Units in,
        GrowableWriter reply, OutputStream out) throws IOException, SQLException, SeException
    {
        switch (command)
        {
        case 500:  // status: the release, the number of sessions, 1 accepting or 2 blocking
            check(in, reply, out);
            server.getRelease().write(reply, version);
            reply.writeInt(server.sessions.size());
            reply.writeInt(paused ? 2 : 1);
            break;
        case 501:
            check(in, reply, out);
            writeConfiguration(server, reply);
            break;
        case 502:  // users: the sessions connected
            check(in, reply, out);
            reply.writeInt(server.sessions.size());
            for (StandInSession session : server.sessions)
            {
                reply.startPacket();
                reply.writeInt(session.id);
                reply.writeInt(started.getOrDefault(session, 0));
                reply.writeInt(1);  // local: the server listens on 127.0.0.1 only
                reply.writeString(System.getProperty("os.name"));
                reply.writeString("127.0.0.1");
                reply.writeString(session.user);
            }
            break;
        case 503:  // statistics: one entry per session; the stand-in counts no reads or writes
            reply.writeInt(server.sessions.size());
            for (StandInSession session : server.sessions)
            {
                reply.startPacket();
                reply.writeInt(session.id);
                for (int i = 0; i < 8; i++)
                    reply.writeInt(0);
            }
            break;
        case 504: case 505: case 507: case 508: case 509:  // locks: the stand-in keeps none yet
            reply.writeInt(0);
            break;
        case 506:  // variables, each a tagged string (the client skips the tag)
            check(in, reply, out);
            reply.writeInt(variables.size());
            for (Map.Entry<String, String> variable : variables.entrySet())
            {
                reply.startPacket();
                reply.writeInt(0);
                reply.writeString(variable.getKey() + "=" + variable.getValue());
            }
            break;
        case 600: case 601: case 602: case 603: case 604:
            control(server, command, in, reply);
            break;
        default:
            throw new IOException("administration command " + command + " is not served");
        }
    }

    /**
     * Checks the encoded password (and reads the pid of 603), pauses, resumes, shuts the server
     * down (the administration connection is not one of its sessions) or ends one or all
     * sessions, and answers the status.
     */
    private void control(StandInServer server, int command, Units in, GrowableWriter reply)
        throws IOException, SQLException, SeException
    {
        ByteArrayReader raw = in.read();
        raw.readInt();  // the raw string's length, which its string carries again
        String password = raw.readString();
        int pid = command == 603 ? in.read().readInt() : 0;
        StandInSession killed = null;
        for (StandInSession session : server.sessions)
            if (session.id == pid)
                killed = session;
        int status = 0;
        if (!PacketStream.decodeString(server.password, StandInServer.RELEASE).equals(password))
            status = SeError.SE_INVALID_DBA_PASSWORD;
        else if (command == 603 && killed == null)
            status = SeError.SE_PROCESS_NOT_FOUND;
        else if (command == 600 || command == 601)
            paused = command == 600;
        else if (command == 602)
            server.close();
        else if (command == 603)
            killed.close();
        else
            for (StandInSession session : server.sessions)
                session.close();
        reply.writeInt(status);
    }

    /**
     * Sends the check string and reads the client's answer to it.
     */
    private static void check(Units in, GrowableWriter reply, OutputStream out) throws IOException
    {
        reply.writeString("running");
        reply.flushTo(out);
        in.read();
    }

    /**
     * The configuration in the layout SeInstanceConfiguration reads for 81000. Limits the
     * stand-in does not have are 0; the buffer sizes are those of a new session's stream spec.
     */
    private static void writeConfiguration(StandInServer server, GrowableWriter reply)
        throws IOException
    {
        SeConnection.SeStreamSpec spec = server.getStreamSpec();
        // connections, locks, state locks, table locks, object locks, child timeout
        for (int i = 0; i < 6; i++)
            reply.writeInt(0);
        reply.writeInt(spec.getMinBufSize());
        reply.writeInt(spec.getMaxBufSize());
        reply.writeInt(spec.getMinObjects());
        reply.writeInt(0);  // memory for dissolves
        reply.writeInt(spec.getMaxSizePerBlob());
        reply.writeInt(spec.getBlobArraySize());
        reply.writeInt(1);  // autocommit frequency: a session starts committing each change
        // initial features, distinct values, streams
        for (int i = 0; i < 3; i++)
            reply.writeInt(0);
        reply.writeInt(spec.getStreamPoolSize());
        // layers, registrations, raster columns
        for (int i = 0; i < 3; i++)
            reply.writeInt(0);
        reply.writeInt(spec.getShapePointArraySize());
        reply.writeInt(spec.getAttributeArraySize());
        reply.writeInt(spec.getBlobArraySize());
        reply.writeInt(spec.getRasterBufSize());
        reply.writeInt(spec.getMaxArraySize());
        reply.writeInt(0);  // array bytes
        reply.writeInt(0);  // time difference
        reply.writeString(System.getProperty("user.dir"));
        reply.writeString(System.getProperty("java.io.tmpdir"));
        reply.writeString(System.getProperty("java.io.tmpdir"));
        reply.writeInt(StandInServer.DBMS_ID);
        reply.writeInt(server.sessions.size());
        reply.writeInt(StandInServer.DBMS_FLAGS);
        // state caching, keep-alive, read-only
        for (int i = 0; i < 3; i++)
            reply.writeInt(0);
    }
}
