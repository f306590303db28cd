package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job S17 (instance administration) against the stand-in server, and the refusals it rests on:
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
        instance = new SeInstance("127.0.0.1", server.server.getPort());
    }

    @AfterEach
    void stop() throws Exception
    {
        server.close();
    }

    @Test
    void administerTheInstance() throws Exception
    {
        server.connect();
        server.connect();

        SeInstance.SeInstanceStatus status = instance.getStatus();
        assertEquals(92000, status.getSeRelease().getRelease());
        assertEquals(2, status.getNumConnections());
        assertTrue(status.isAccepting());

        SeInstance.SeInstanceConfiguration config = instance.getConfiguration();
        assertEquals(SeDBMSInfo.SE_DBMS_IS_ORACLE, config.getDbmsId());
        assertEquals(16, config.getStreamPoolSize());
        assertEquals(2, config.getClientCount());
        assertTrue(config.getDbmsInfo().canRename);

        SeInstance.SeInstanceUsers[] users = instance.getUsers();
        assertEquals(2, users.length);
        assertEquals(TestServer.USER, users[0].getUserName());
        assertEquals(2, instance.getStats().length);
        assertEquals(users[1].getServerPid(), instance.getStats()[1].getPid());
        assertNull(instance.getLocks());
        assertTrue(Arrays.asList(instance.getVariables()).contains("DATABASE=memory"));

        instance.killProcess(users[0].getServerPid(), TestServer.PASSWORD);
        users = instance.getUsers();
        assertEquals(1, users.length);
        assertEquals(instance.getStats()[0].getPid(), users[0].getServerPid());
        instance.killAllProcesses(TestServer.PASSWORD);
        assertNull(instance.getUsers());

        instance.shutdown(TestServer.PASSWORD);
        SeException refused = assertThrows(SeException.class, instance::getStatus);
        assertEquals(SeError.SE_INSTANCE_NOT_AVAILABLE, refused.getSeError().getSdeError());
    }

    @Test
    void wrongPasswordIsRefused() throws Exception
    {
        SeException refused = assertThrows(SeException.class, () -> instance.shutdown("wrong"));
        assertEquals(SeError.SE_INVALID_DBA_PASSWORD, refused.getSeError().getSdeError());
        refused = assertThrows(SeException.class, () -> instance.killProcess(99, TestServer.PASSWORD));
        assertEquals(SeError.SE_PROCESS_NOT_FOUND, refused.getSeError().getSdeError());
        assertTrue(instance.getStatus().isAccepting());
    }

    @Test
    void pausedInstanceRefusesSessions() throws Exception
    {
        SeConnection before = server.connect();
        instance.pause(TestServer.PASSWORD);
        assertTrue(instance.getStatus().isBlocking());
        SeException refused = assertThrows(SeException.class, () -> server.connect());
        assertEquals(SeError.SE_LOGIN_NOT_ALLOWED, refused.getSeError().getSdeError());
        assertEquals(TestServer.USER, before.getUser());

        instance.resume(TestServer.PASSWORD);
        assertTrue(instance.getStatus().isAccepting());
        server.connect().close();
        before.close();
    }
}
