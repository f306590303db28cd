/*
 * Exercises SeInstance's administration calls against a TestServer that is started before each
 * test and closed after it. The calls covered are status, configuration, user, statistic and lock
 * lists, process kills, pause and resume, and shutdown. Each test opens sessions with
 * server.connect() and checks that the instance-level reports match those sessions' counts, pids
 * and locks. Password-protected calls are tried with TestServer.PASSWORD and also with a wrong
 * password or an unknown process. Inside each test the order of steps matters, because list
 * lengths and null results depend on which sessions and locks exist at that moment.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Instance administration against the stand-in server, and the refusals it rests on:
 * a wrong administration password, and sessions while the instance is paused.
 */
class SeInstanceTest
{
    TestServer server;
    SeInstance instance;

    @BeforeEach
    void start() throws Exception
    {
        server = new TestServer();
        // The instance is reached on the loopback host at the port this test's own server bound,
        // so every test talks to a fresh server.
        instance = new SeInstance("127.0.0.1", server.server.getPort());
    }

    @AfterEach
    void stop() throws Exception
    {
        // JUnit runs this after every test, including failed ones, so each test's server and
        // sessions are gone before the next start().
        server.close();
    }

    @Test
    void administerTheInstance() throws Exception
    {
        // These two sessions are what the counts of 2 in the status, configuration and user list
        // below reflect.
        server.connect();
        server.connect();

        SeInstance.SeInstanceStatus status = instance.getStatus();
        assertEquals(92000, status.getSeRelease().getRelease());
        assertEquals(2, status.getNumConnections());
        assertTrue(status.isAccepting());

        SeInstance.SeInstanceConfiguration config = instance.getConfiguration();
        assertEquals(SeDBMSInfo.SE_DBMS_IS_ORACLE, config.getDbmsId());
        assertEquals(16, config.getStreamPoolSize());
        // The configuration's client count agrees with the status's connection count, since both
        // count the same two open sessions.
        assertEquals(2, config.getClientCount());
        assertTrue(config.getDbmsInfo().canRename);
        // written in the same layout, the configuration reads back the same
        GrowableWriter out = new GrowableWriter(64);
        // The configuration is written and read with the same layout number. The read fills a new
        // configuration object, so fields that match must have come from the bytes.
        config.write(out, 81000);
        SeInstance.SeInstanceConfiguration back = new SeInstance.SeInstanceConfiguration();
        new ByteArrayReader(out.toByteArray()).readObject(back, 81000);
        assertEquals(config.getTmpPath(), back.getTmpPath());
        assertEquals(2, back.getClientCount());

        SeInstance.SeInstanceUsers[] users = instance.getUsers();
        assertEquals(2, users.length);
        assertEquals(TestServer.USER, users[0].getUserName());
        assertEquals(2, instance.getStats().length);
        // The user and statistic lists report processes in the same order, so entry 1 of each is
        // the same server process.
        assertEquals(users[1].getServerPid(), instance.getStats()[1].getPid());
        // No session holds a lock yet, and an empty lock list comes back as null rather than as a
        // zero-length array.
        assertNull(instance.getLocks());
        assertTrue(Arrays.asList(instance.getVariables()).contains("DATABASE=memory"));

        // Killing by the first user's pid removes only that session. The survivor is then the
        // single entry in both the user and the statistic lists.
        instance.killProcess(users[0].getServerPid(), TestServer.PASSWORD);
        users = instance.getUsers();
        assertEquals(1, users.length);
        assertEquals(instance.getStats()[0].getPid(), users[0].getServerPid());
        // killAllProcesses ends the remaining session, and the now empty user list is null.
        instance.killAllProcesses(TestServer.PASSWORD);
        assertNull(instance.getUsers());

        // the instance stops listening (asked of the stand-in: another program may take the port)
        instance.shutdown(TestServer.PASSWORD);
        assertTrue(server.server.listener.isClosed());
    }

    @Test
    void statisticsAndLockListsFollowTheSessions() throws Exception
    {
        server.connect();
        SeConnection conn = server.connect();
        // This snapshot is taken before any work, so the checks below compare each session's
        // counts before and after.
        SeInstance.SeInstanceStats[] before = instance.getStats();
        SeLayer layer = SeLayerTest.createLayer(conn);
        SeTable table = new SeTable(conn, "ROADS");
        table.lock(SeTable.SE_TABLE_SHARED_SCHEMA_LOCK);
        table.addRowLocks(2, new SeObjectId[] { new SeObjectId(5), new SeObjectId(7) }, new SeObjectId(1));
        layer.lockArea(SeLayer.SE_WRITE_LOCK, new SeExtent(0, 0, 100, 100));
        SeState state = SeStateTest.child(conn, new SeState(conn, new SeObjectId(0)));
        state.lock();
        SeVersion version = SeVersionTest.create(conn, "EDITS");
        version.lock(SeVersion.SE_VERSION_EXCLUSIVE_LOCK);

        SeInstance.SeInstanceStats[] stats = instance.getStats();
        int pid = stats[1].getPid();
        // The first session does nothing in between, so its operation count must not move.
        assertEquals(before[0].getOperationCount(), stats[0].getOperationCount());
        // These are lower bounds only, because the exact counts depend on how many requests the
        // helpers above send.
        assertTrue(stats[1].getOperationCount() >= before[1].getOperationCount() + 10);
        assertTrue(stats[1].getReadCount() > before[1].getReadCount() + 10);
        assertTrue(stats[1].getWriteCount() > before[1].getWriteCount() + 10);
        // The six locks are the shared schema lock on ROADS, the two row locks on objects 5 and 7,
        // the layer's area lock, the state lock and the version lock. All of them are held by the
        // second session.
        assertEquals(6, stats[1].getNumLocks());
        assertEquals(0, stats[0].getNumLocks());

        // Each lock list holds only the one lock of its kind taken above, so element 0 is that
        // lock.
        SeInstance.SeInstanceTableLocks tableLock = instance.getTableLocks()[0];
        assertEquals(pid, tableLock.getPid());
        // A table lock is reported by the registration id of the table, not by the table's name.
        assertEquals(new SeRegistration(conn, "ROADS").getId().longValue(), tableLock.getRegistrationId());
        assertEquals(SeTable.SE_TABLE_SHARED_SCHEMA_LOCK, tableLock.getLockType());
        SeInstance.SeInstanceLocks layerLock = instance.getLocks()[0];
        assertEquals(layer.getID().longValue(), layerLock.getLayerId());
        assertEquals(SeInstance.SeInstanceLocks.SE_INSTANCE_AREA_WRITE_LOCK, layerLock.getLockType());
        assertEquals(state.getId().longValue(), instance.getStateLocks()[0].getStateId());
        SeInstance.SeInstanceVersionLocks versionLock = instance.getVersionLocks()[0];
        assertEquals(version.getId().longValue(), versionLock.getVersionId());
        assertEquals(SeVersion.SE_VERSION_EXCLUSIVE_LOCK, versionLock.getLockType());
        SeObjectLock[] rowLocks = instance.getObjectLocks();
        assertEquals(2, rowLocks.length);
        for (SeObjectLock rowLock : rowLocks)
        {
            assertEquals(pid, rowLock.getPid());
            assertEquals(1, rowLock.getLockType());
        }
        // The two row locks are compared as sets, so the test does not depend on their order in
        // the list.
        assertEquals(Set.of(5, 7), Set.of(rowLocks[0].getObjectId(), rowLocks[1].getObjectId()));
        // Freeing the version lock empties that list, which again reads as null.
        version.freeLock();
        assertNull(instance.getVersionLocks());
    }

    /**
     * Layer and version ids above 32767 come back whole in the lock lists.
     */
    @Test
    void lockListsCarryLargeIds() throws Exception
    {
        SeConnection conn = server.connect();
        // Raising the last issued ids to 40000 makes the next layer id 40001 and the next version
        // id greater than 40000. Both are past 32767, the largest signed 16-bit value.
        server.server.catalogue.lastLayerId = 40000;
        StandInVersions.of(server.server).lastVersionId = 40000;
        SeLayer layer = SeLayerTest.createLayer(conn);
        layer.lockArea(SeLayer.SE_WRITE_LOCK, new SeExtent(0, 0, 100, 100));
        SeVersion version = SeVersionTest.create(conn, "EDITS");
        version.lock(SeVersion.SE_VERSION_EXCLUSIVE_LOCK);
        assertEquals(40001, layer.getID().longValue());
        assertEquals(layer.getID().longValue(), instance.getLocks()[0].getLayerId());
        assertEquals(version.getId().longValue(), instance.getVersionLocks()[0].getVersionId());
        // Only a lower bound is checked for the version id, because its exact next value is not
        // asserted.
        assertTrue(version.getId().longValue() > 40000);
    }

    @Test
    void wrongPasswordIsRefused() throws Exception
    {
        SeException refused = assertThrows(SeException.class, () -> instance.shutdown("wrong"));
        assertEquals(SeError.SE_INVALID_DBA_PASSWORD, refused.getSeError().getSdeError());
        // With the right password, the unknown pid 99 gives a process-not-found error instead of a
        // password error.
        refused = assertThrows(SeException.class, () -> instance.killProcess(99, TestServer.PASSWORD));
        assertEquals(SeError.SE_PROCESS_NOT_FOUND, refused.getSeError().getSdeError());
        // After both refusals the instance still accepts sessions, so neither refused call changed
        // its state.
        assertTrue(instance.getStatus().isAccepting());
    }

    @Test
    void pausedInstanceRefusesSessions() throws Exception
    {
        SeConnection before = server.connect();
        // Pausing blocks new logins but leaves sessions that are already open in place.
        instance.pause(TestServer.PASSWORD);
        assertTrue(instance.getStatus().isBlocking());
        SeException refused = assertThrows(SeException.class, () -> server.connect());
        assertEquals(SeError.SE_LOGIN_NOT_ALLOWED, refused.getSeError().getSdeError());
        assertEquals(TestServer.USER, before.getUser());

        instance.resume(TestServer.PASSWORD);
        assertTrue(instance.getStatus().isAccepting());
        // After resume a new session logs in again. It is closed at once, and the session opened
        // before the pause is closed last.
        server.connect().close();
        before.close();
    }
}
