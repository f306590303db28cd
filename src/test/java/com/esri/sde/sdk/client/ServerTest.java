/*
 * Starts a fresh in-process server and one connection before each test, then closes the connection
 * and the server after it, so no state passes between tests.
 */
package com.esri.sde.sdk.client;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * A server job test: each test gets the stand-in server in this process and one connection to it.
 */
abstract class ServerTest
{
    TestServer server;
    SeConnection conn;

    @BeforeEach
    void start() throws Exception
    {
        server = new TestServer();
        conn = server.connect();
    }

    @AfterEach
    void stop() throws Exception
    {
        // The connection is closed before the server it talks to.
        conn.close();
        server.close();
    }
}
