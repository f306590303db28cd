// Stands in for the spatial data server that the client package talks to; it is not that server:
// it speaks the client's own wire protocol and keeps rows and tables in an embedded H2 database.
package com.esri.sde.sdk.client;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in server: listens on 127.0.0.1, admits the one configured user with the configured
 * password, runs each connection in a StandInSession and keeps the data in H2 (in memory unless a
 * database path is given). Started with: port user password [database path].
 */
public final class StandInServer implements Runnable
{
    /**
     * Release 9.2.0: at or above 90000 and 81200, so the client takes its newest paths and sends
     * its client level.
     */
    static final int RELEASE = 92000;
    static final int PROTOCOL_LEVEL = 89002;

    /**
     * The DBMS the server reports: 1, whose SQL H2 takes in its Oracle mode. The flags say it can
     * rename tables (0x1), add and drop columns (0x2, 0x4), prefix tables with their owner (0x8),
     * delimit identifiers (0x20), compares text case-sensitively (0x40) and checks passwords
     * case-sensitively (0x100), but not user names (no 0x80).
     */
    static final int DBMS_ID = SeDBMSInfo.SE_DBMS_IS_ORACLE;
    static final int DBMS_FLAGS = 0x16f;
    static final String DBA = "DBA";

    /**
     * The name width and the separators (database, owner, column) of qualified names for DBMS 1.
     */
    static final int NAME_WIDTH = 53;
    static final String PADDING = " ..";

    /**
     * The H2 spelling of each function SeDBMSInfo numbers from SE_DBMS_FUNCTION_UPPERCASE (0) to
     * SE_DBMS_FUNCTION_USER (48); NONE where H2 has no such function.
     */
    static final String[] SQL_INFO = { "UPPER", "LOWER", "CONCAT", "ASCII", "LENGTH", "OCTET_LENGTH",
        "CHR", "LTRIM", "RTRIM", "SUBSTR", "NONE", "SOUNDEX", "TRANSLATE", "TRIM", "CEIL", "FLOOR",
        "ROUND", "LN", "LOG10", "LOG", "MOD", "POWER", "SIGN", "TRUNC", "SINH", "COSH", "TANH", "ASIN",
        "ACOS", "ATAN", "RAWTOHEX", "SIN", "COS", "TAN", "EXTRACT", "BIT_LENGTH", "POSITION", "ABS",
        "VARIANCE", "STDDEV", "AVG", "COUNT", "MAX", "MIN", "SUM", "COALESCE", "CONVERT", "CAST",
        "USER" };

    final ServerSocket listener;
    private final String user;
    final String password;
    private final String url;

    /**
     * The name of the one database served: the file name of the database path, or "memory".
     */
    final String database;

    /**
     * Keeps an in-memory database alive between sessions.
     */
    private final Connection keeper;
    final List<StandInSession> sessions = new CopyOnWriteArrayList<>();
    final StandInCatalogue catalogue = new StandInCatalogue();
    private final AtomicInteger lastSessionId = new AtomicInteger();

    StandInServer(int port, String user, String password, String path) throws IOException, SQLException
    {
        this.user = user;
        this.password = password;
        // Binds only to the loopback address, so unlike the real server, which clients reach over
        // the network, only clients on the same machine can connect.
        listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        database = path == null ? "memory" : new File(path).getName();
        url = "jdbc:h2:" + (path == null ? "mem:standin" + listener.getLocalPort()
            : new File(path).getAbsolutePath()) + ";MODE=Oracle";
        keeper = openSql();
    }

    public static void main(String[] args) throws Exception
    {
        if (args.length < 3)
        {
            System.err.println("usage: StandInServer port user password [database path]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), args[1], args[2],
            args.length > 3 ? args[3] : null);
        System.out.println("stand-in server listening on 127.0.0.1:" + server.getPort());
        server.run();
    }

    int getPort()
    {
        return listener.getLocalPort();
    }

    /**
     * Accepts connections until close() closes the listener.
     */
    public void run()
    {
        try
        {
            while (true)
            {
                Socket socket = listener.accept();
                Thread thread = new Thread(new StandInSession(this, socket), "stand-in session");
                thread.setDaemon(true);
                thread.start();
            }
        }
        catch (IOException e)
        {
            // the listener was closed: end once whoever closed it is done with the server
            synchronized (this)
            {
            }
        }
    }

    /**
     * A new JDBC connection to the server's database.
     */
    Connection openSql() throws SQLException
    {
        return DriverManager.getConnection(url, DBA, "");
    }

    /**
     * True when the user is the configured one (user names are not case-sensitive) and the
     * password arrived encoded as the client encodes the configured password for this release.
     */
    boolean admits(String user, String encodedPassword, int release) throws SeException
    {
        // Admits exactly one user, the one given at start-up, whereas the real server checks a
        // login against the users of its underlying database.
        return this.user.equalsIgnoreCase(user)
            && PacketStream.decodeString(password, release).equals(encodedPassword);
    }

    int nextSessionId()
    {
        return lastSessionId.incrementAndGet();
    }

    /**
     * The release sent to every client right after its handshake.
     */
    SeRelease getRelease()
    {
        SeRelease release = new SeRelease();
        release.major = 9;
        release.minor = 2;
        release.bugFix = 0;
        release.desc = "9.2.0 stand-in server on H2";
        release.release = RELEASE;
        return release;
    }

    /**
     * The stream specification a session starts with.
     */
    SeConnection.SeStreamSpec getStreamSpec()
    {
        SeConnection.SeStreamSpec spec = new SeConnection.SeStreamSpec();
        spec.setMinBufSize(16384);
        spec.setMaxBufSize(65536);
        spec.setMinObjects(512);
        spec.setMaxArraySize(100);
        spec.setAttributeArraySize(2097152);
        spec.setShapePointArraySize(400000);
        spec.setBlobArraySize(1048576);
        spec.setMaxSizePerBlob(1048576);
        spec.setStreamPoolSize(16);
        spec.setRasterBufSize(102400);
        return spec;
    }

    /**
     * Stops listening, ends every session and drops an in-memory database; run() ends after it.
     */
    synchronized void close() throws IOException, SQLException
    {
        listener.close();
        for (StandInSession session : sessions)
            session.close();
        keeper.close();
    }
}
