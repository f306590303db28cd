/*
 * Each test starts a fresh TestServer and closes it afterwards, so no state passes between tests.
 * The tests connect and read the release, DBMS and session facts. They then check commit and
 * rollback visibility, the auto-commit interval, and the pooled-stream drop in setStreamSpec. They
 * also check a session the server has ended and the refused logins. Visibility is checked from a
 * second JDBC connection on the server, which sees only committed rows.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Connecting, reading the server facts and transactions against the stand-in server,
 * and the refused logins they rest on.
 */
class SeConnectionTest
{
    TestServer server;

    @BeforeEach
    void start() throws Exception
    {
        // A new server for each test keeps the session list predictable, including the index 0
        // that transactions() relies on.
        server = new TestServer();
    }

    @AfterEach
    void stop() throws Exception
    {
        server.close();
    }

    @Test
    void connectAndReadServerFacts() throws Exception
    {
        SeConnection conn = server.connect();
        // The release is read back both as one number and as its major part: 92000 gives major 9.
        assertEquals(92000, conn.getRelease().getRelease());
        assertEquals(9, conn.getRelease().getMajor());
        SeDBMSInfo dbms = conn.getDBMSInfo();
        assertEquals(SeDBMSInfo.SE_DBMS_IS_ORACLE, dbms.dbmsId);
        assertTrue(dbms.canRename && dbms.isPasswordCaseSensitive && !dbms.isUserCaseSensitive);
        assertEquals(TestServer.USER, conn.getUser());
        assertEquals("DBA", conn.getSdeDbaName());
        // The server offers a single database and a single keyword, DEFAULTS.
        assertArrayEquals(new String[] { "memory" }, conn.getDatabaseList());
        conn.databaseUse("memory");
        assertArrayEquals(new String[] { "DEFAULTS" }, conn.getKeywordInfo());
        assertEquals("UPPER", conn.getSQLInfo(SeDBMSInfo.SE_DBMS_FUNCTION_UPPERCASE));
        // The server time must be within five seconds of the local clock, which leaves room for a
        // slow run.
        assertTrue(Math.abs(conn.getServerTime().getTime() - System.currentTimeMillis()) < 5000);

        SeConnection.SeStreamSpec spec = conn.getStreamSpec();
        // Adding one guarantees a value different from the current one, so reading it back shows
        // that the set took effect.
        spec.setMaxArraySize(spec.getMaxArraySize() + 1);
        conn.setStreamSpec(spec);
        assertEquals(spec.getMaxArraySize(), conn.getStreamSpec().getMaxArraySize());

        conn.close();
        assertTrue(conn.isClosed());
    }

    /**
     * The session's changes (written here on its JDBC connection, as its row requests will) are
     * seen by another connection after a commit and never after a rollback.
     */
    @Test
    void transactions() throws Exception
    {
        // The observer is a separate SQL connection, so it sees only what the session has
        // committed.
        try (Connection observer = server.server.openSql())
        {
            observer.createStatement().execute("CREATE TABLE T (ID INT)");
            SeConnection conn = server.connect();
            // The first session on a fresh server belongs to this connection, so index 0 gives its
            // JDBC connection.
            Connection session = server.server.sessions.get(0).sql;

            conn.startTransaction();
            insert(session, 1);
            // Inside the open transaction, the insert is not yet visible to the observer.
            assertEquals(List.of(), ids(observer));
            conn.commitTransaction();
            assertEquals(List.of(1), ids(observer));

            conn.startTransaction();
            insert(session, 2);
            conn.rollbackTransaction();
            assertEquals(List.of(1), ids(observer));

            // setTransactionAutoCommit returns the previous interval: 1 on the first call, then
            // the 10 just set.
            assertEquals(1, conn.setTransactionAutoCommit(10));
            assertEquals(10, conn.setTransactionAutoCommit(1));
            conn.close();
        }
    }

    /**
     * With an interval of 3, rows inserted outside a transaction are seen by another connection
     * after every third.
     */
    @Test
    void autoCommitInterval() throws Exception
    {
        SeConnection conn = server.connect();
        new SeTable(conn, "T").create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false) });
        // The first call returns the default interval, 1.
        assertEquals(1, conn.setTransactionAutoCommit(3));
        List<Integer> seen = new ArrayList<>();
        try (Connection observer = server.server.openSql())
        {
            SeInsert insert = new SeInsert(conn);
            insert.intoTable("T", new String[] { "ID" });
            for (int id = 1; id <= 4; id++)
            {
                insert.getRowToSet().setInteger(0, id);
                insert.execute();
                // Records how many rows the observer sees after each insert.
                seen.add(ids(observer).size());
            }
            insert.close();
        }
        // With an interval of 3, rows 1 and 2 stay uncommitted (0 seen), and the third insert
        // commits all three. The fourth waits for the next batch, giving 0, 0, 3, 3.
        assertEquals(List.of(0, 0, 3, 3), seen);
        // A negative interval is refused with an invalid parameter error.
        assertEquals(SeError.SE_INVALID_PARAM_VALUE,
            assertThrows(SeException.class, () -> conn.setTransactionAutoCommit(-1)).getSeError().getSdeError());
        conn.close();
    }

    static void insert(Connection sql, int id) throws Exception
    {
        // Writes directly on the given JDBC connection, without going through the SeConnection
        // API.
        try (PreparedStatement insert = sql.prepareStatement("INSERT INTO T VALUES (?)"))
        {
            insert.setInt(1, id);
            insert.execute();
        }
    }

    static List<Integer> ids(Connection sql) throws Exception
    {
        List<Integer> ids = new ArrayList<>();
        // Orders by ID so the result can be compared directly with List.of.
        try (ResultSet rows = sql.createStatement().executeQuery("SELECT ID FROM T ORDER BY ID"))
        {
            while (rows.next())
                ids.add(rows.getInt(1));
        }
        return ids;
    }

    /**
     * setStreamSpec drops every stream closed into the pool, also two in a row.
     */
    @Test
    void streamSpecDropsPooledStreams() throws Exception
    {
        // The Timeout runs this test on its own thread, so a call that never returns fails after
        // 20 seconds instead of hanging.
        SeConnection conn = server.connect();
        new SeTable(conn, "T").create(new SeColumnDefinition[] { new SeColumnDefinition("ID", 2, 10, 0, false) });
        SeQuery first = new SeQuery(conn, new String[] { "ID" }, new SeSqlConstruct("T", ""));
        SeQuery second = new SeQuery(conn, new String[] { "ID" }, new SeSqlConstruct("T", ""));
        first.close();
        second.close();
        // Closed queries stay as active statements in the pool until setStreamSpec drops them.
        // Closing two checks that no pooled stream is skipped.
        assertEquals(2, conn.countActiveStatements());
        // Setting the spec the connection already has is enough to drop the pooled streams.
        conn.setStreamSpec(conn.getStreamSpec());
        assertEquals(0, conn.countActiveStatements());
        conn.close();
    }

    /**
     * A session the server has ended fails its next call with a network failure.
     */
    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void endedSessionFailsItsNextCall() throws Exception
    {
        SeConnection conn = server.connect();
        // A separate instance handle ends every session on the server. The existing connection
        // learns of it only on its next call.
        new SeInstance("127.0.0.1", server.server.getPort()).killAllProcesses(TestServer.PASSWORD);
        assertEquals(SeError.SE_NET_FAILURE,
            assertThrows(SeException.class, conn::getUser).getSeError().getSdeError());
    }

    @Test
    void wrongPasswordIsRefused()
    {
        // A wrong password for a known user and the right password for an unknown user both give
        // SE_INVALID_USER.
        SeException e = assertThrows(SeException.class,
            () -> server.connect(TestServer.USER, "secret-1"));
        assertEquals(SeError.SE_INVALID_USER, e.getSeError().getSdeError());
    }

    @Test
    void wrongUserIsRefused()
    {
        SeException e = assertThrows(SeException.class,
            () -> server.connect("nobody", TestServer.PASSWORD));
        assertEquals(SeError.SE_INVALID_USER, e.getSeError().getSdeError());
    }
}
