// Stands in for the instance administration of the spatial data server that the client package
// talks to; it is not that administration: it answers SeInstance from the stand-in server's own
// sessions and settings.
package com.esri.sde.sdk.client;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The instance administration of one stand-in server. An administration connection sends a
 * header with command -1, then a unit with the command id (the CMD_ ids of SeInstance); it gets
 * its answer and is closed. Status, configuration, users and variables begin with a check string,
 * which the client answers with a nullable string. Pause, resume, shutdown and the kills carry
 * the administration password (the server's configured password) encoded as the client encodes
 * it, and are answered with a status alone. While paused, the server refuses new sessions.
 * Statistics are what each session has done (Counts); the lock lists are the locks live sessions
 * hold in the stand-in's own lock collections.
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
     * What each session has done, counted from when its connection was opened.
     */
    private final Map<StandInSession, Counts> counts = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The units and bytes that passed a session's socket one way: a unit ends with the packet whose
     * 4-byte header has bit 31 set.
     */
    static final class Traffic
    {
        private int header;
        private int headerBytes;
        private int body;
        volatile int units;
        volatile long bytes;

        void pass(byte[] b, int off, int len)
        {
            bytes += len;
            for (int i = off; i < off + len; )
            {
                if (body > 0)
                {
                    int skipped = Math.min(body, off + len - i);
                    body -= skipped;
                    i += skipped;
                    continue;
                }
                header = header << 8 | b[i++] & 0xff;
                if (++headerBytes == 4)
                {
                    body = header & 0xffffff;
                    if (header < 0)
                        units++;
                    header = headerBytes = 0;
                }
            }
        }
    }

    /**
     * What a session has done: the units it read from its client (reads) and wrote to it (writes),
     * the replies it sent (each one buffer), the requests it made (operations), and the shapes sent
     * to it in rows, those in rows too large for a block, which go on their own, also counted as
     * partial.
     */
    static final class Counts
    {
        final Traffic read = new Traffic();
        final Traffic written = new Traffic();
        volatile int buffers;
        volatile int operations;
        volatile int shapes;
        volatile int partialShapes;
    }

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
     * The administration of a server.
     */
    private static StandInAdmin of(StandInServer server)
    {
        synchronized (ADMINS)
        {
            return ADMINS.computeIfAbsent(server, StandInAdmin::new);
        }
    }

    /**
     * The counts of a session.
     */
    static Counts counts(StandInSession session)
    {
        return of(session.server).counts.computeIfAbsent(session, s -> new Counts());
    }

    /**
     * The input of a session's socket, counting what the session reads (in blocks, as a buffered
     * stream reads it).
     */
    static InputStream counted(StandInSession session, InputStream in)
    {
        Traffic traffic = counts(session).read;
        return new FilterInputStream(in)
        {
            @Override
            public int read(byte[] b, int off, int len) throws IOException
            {
                int n = in.read(b, off, len);
                if (n > 0)
                    traffic.pass(b, off, n);
                return n;
            }
        };
    }

    /**
     * The output of a session's socket, counting what the session writes (each reply in one block).
     */
    static OutputStream counted(StandInSession session, OutputStream out)
    {
        Counts counts = counts(session);
        return new FilterOutputStream(out)
        {
            @Override
            public void write(byte[] b, int off, int len) throws IOException
            {
                out.write(b, off, len);
                if (len > 0)
                    counts.buffers++;
                counts.written.pass(b, off, len);
            }
        };
    }

    /**
     * Counts the shapes of a stream's current row, just sent to the client; partial when the row
     * went on its own, too large for a block.
     */
    static void sent(StandInSession session, StandInSession.Stream stream, boolean partial) throws SQLException
    {
        Counts counts = counts(session);
        for (int i = 0; i < stream.columns.length; i++)
            if (stream.columns[i].type == 8 && stream.rows.getObject(i + 1) != null)
            {
                counts.shapes++;
                if (partial)
                    counts.partialShapes++;
            }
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
        StandInAdmin admin = of(server);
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
            admin.command(server, session, in.read().readInt(), header.release, in, reply, out);
        reply.flushTo(out);
        return true;
    }

    private void command(StandInServer server, StandInSession connection, int command, int version,
        Units in, GrowableWriter reply, OutputStream out) throws IOException, SQLException, SeException
    {
        List<int[]> locks;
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
        case 503:  // statistics: one entry per session, what it has done and the locks it holds
            locks = new ArrayList<>();
            for (int kind : new int[] { 504, 505, 507, 508, 509 })
                locks.addAll(locks(connection, kind));
            reply.writeInt(server.sessions.size());
            for (StandInSession session : server.sessions)
            {
                Counts done = counts(session);
                int held = 0;
                for (int[] lock : locks)
                    if (lock[0] == session.id)
                        held++;
                reply.startPacket();
                reply.writeInt(session.id);
                reply.writeInt(done.read.units);
                reply.writeInt(done.written.units);
                reply.writeInt(done.operations);
                reply.writeInt(held);
                reply.writeInt(done.partialShapes);
                reply.writeInt(done.buffers);
                reply.writeInt(done.shapes);
                reply.writeInt((int) ((done.read.bytes + done.written.bytes) / 1024));
            }
            break;
        case 504: case 505: case 507: case 509:  // locks of one kind: pid, object id and type each
            locks = locks(connection, command);
            reply.writeInt(locks.size());
            for (int[] lock : locks)
            {
                reply.startPacket();
                for (int value : lock)
                    reply.writeInt(value);
            }
            break;
        case 508:  // row locks: the client reads the whole list (count, then each lock) once per lock
            locks = locks(connection, command);
            reply.writeInt(locks.size());
            for (int i = 0; i < locks.size(); i++)
            {
                reply.startPacket();
                reply.writeInt(locks.size());
                for (int[] lock : locks)
                    for (int value : lock)
                        reply.writeInt(value);
            }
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
            control(server, command, in, reply, out);
            break;
        default:
            throw new IOException("administration command " + command + " is not served");
        }
    }

    /**
     * Checks the encoded password (and reads the pid of 603), pauses, resumes, shuts the server
     * down (the administration connection is not one of its sessions; the status is sent once it
     * stops listening, before its sessions end) or ends one or all sessions, and answers the status.
     */
    private void control(StandInServer server, int command, Units in, GrowableWriter reply,
        OutputStream out) throws IOException, SQLException, SeException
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
        {
            // no session starts once the status is sent, and main ends only after the server closed
            synchronized (server)
            {
                server.listener.close();
                reply.writeInt(status);
                reply.flushTo(out);
                server.close();
            }
            return;
        }
        else if (command == 603)
            killed.close();
        else
            for (StandInSession session : server.sessions)
                session.close();
        reply.writeInt(status);
    }

    /**
     * The locks of one kind (the command that lists them) that live sessions hold, each as pid,
     * object id (layer, state, registration, row or version) and lock type. The stand-in holds a
     * state or a row for one session alone: exclusively.
     */
    private static List<int[]> locks(StandInSession connection, int command)
    {
        StandInServer server = connection.server;
        List<int[]> locks = new ArrayList<>();
        if (command == 505 || command == 509)
        {
            StandInVersions tree = StandInVersions.of(server);
            synchronized (tree)
            {
                for (StandInVersions.State state : tree.states.values())
                    if (command == 505 && server.sessions.contains(state.locker))
                        locks.add(new int[] { state.locker.id, state.id,
                            SeInstance.SeInstanceStateLocks.SE_STATE_EXCLUSIVE_LOCK });
                for (StandInVersions.Version version : tree.versions)
                    for (Map.Entry<StandInSession, Integer> lock : version.locks.entrySet())
                        if (command == 509 && server.sessions.contains(lock.getKey()))
                            locks.add(new int[] { lock.getKey().id, version.id, lock.getValue() });
            }
            return locks;
        }
        synchronized (server.catalogue)
        {
            if (command == 504)
                for (StandInCatalogue.Layer layer : server.catalogue.layers)
                    for (Map.Entry<StandInSession, StandInLayers.Lock> lock
                        : new StandInLayers(connection).locks(layer).entrySet())
                    {
                        boolean write = lock.getValue().type == SeLayer.SE_WRITE_LOCK;
                        int type = lock.getValue().area == null
                            ? write ? SeInstance.SeInstanceLocks.SE_INSTANCE_LAYER_WRITE_LOCK
                                : SeInstance.SeInstanceLocks.SE_INSTANCE_LAYER_READ_LOCK
                            : write ? SeInstance.SeInstanceLocks.SE_INSTANCE_AREA_WRITE_LOCK
                                : SeInstance.SeInstanceLocks.SE_INSTANCE_AREA_READ_LOCK;
                        locks.add(new int[] { lock.getKey().id, layer.id, type });
                    }
            else
            {
                StandInTables tables = new StandInTables(connection);
                for (StandInCatalogue.Table table : server.catalogue.tables.values())
                {
                    // locks(table) also drops the table and row locks of closed sessions
                    for (Map.Entry<StandInSession, Integer> lock : tables.locks(table).entrySet())
                        if (command == 507)
                            locks.add(new int[] { lock.getKey().id, table.registrationId, lock.getValue() });
                    for (Map.Entry<Integer, StandInSession> row : tables.extra(table).rowLocks.entrySet())
                        if (command == 508)
                            locks.add(new int[] { row.getValue().id, row.getKey(), 1 });  // 1: exclusive
                }
            }
        }
        return locks;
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
        reply.writeInt(StandInServer.DBMS_FLAGS);
        reply.writeInt(server.sessions.size());
        // state caching, keep-alive, read-only
        for (int i = 0; i < 3; i++)
            reply.writeInt(0);
    }
}
